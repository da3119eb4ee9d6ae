package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.CryptoRuntimeException;

import java.util.Hashtable;

/**
 * Object ID와 그 값을 갖는 ASN.1 구조를 나타내는 클래스.
 */
public class AVA implements ASN1Structure {
	/** Object ID별 기본 값 타입 테이블 */
	private static Hashtable typesByOid = new Hashtable();
	/** 밸류 타입(string의 종류) 값을 구성하는 변수로서 -1는 알 수 없음 또는 정의되지 않음을 의미한다. */
	private int valueKind = -1;
	/** UTF8 여부 */
	private boolean needsUtf8 = false;
	/** Object ID */
	private ObjectID oid;
	/** ASN.1 객체의 내부 값(Value) */
	private Object value;

	static {
		typesByOid.put(ObjectID.pkcs9Email, ASN1Type.IA5_STRING);
		typesByOid.put(ObjectID.uniqueIdentifier, ASN1Type.BIT_STRING);
	}

	/**
	 * 입력된 ASN.1 데이터를 디코딩하여 이 객체를 생성한다.
	 * @param root ASN.1 root
	 * @throws ASN1Exception AVA에 대한 초기 디코딩 오류
	 */
	public AVA(ASN1 root) throws ASN1Exception {
		decode(root);
	}

	/**
	 * 기본 생성자로서 입력된 Object ID와 값에 따른 이 객체를 초기화한다.
	 * @param oid Object ID
	 * @param value 값
	 */
    public AVA(ObjectID oid, Object value) {
        this.oid = oid;
        this.value = value;
    }

	/**
     * Object ID 값과 string 형태의 값을 갖는 ASN.1 SEQUENCE 객체를 반환하기 위한 메쏘드.
     * @return ASN.1 root 객체
     */
	@Override
	public ASN1 toASN1() {
		SEQUENCE root;
		root = new SEQUENCE();

		// The OID must be added first; the value follows as the second component.
		root.addComponent(oid);
		try {
			// 설정할 타입을 선택.
			ASN1Type t = (ASN1Type)typesByOid.get(oid);
			if(valueKind > -1) {
				if(valueKind == 0)
					t = ASN1Type.PRINTABLE_STRING;
				else if(valueKind == 1)
					t = ASN1Type.IA5_STRING;
				else if(valueKind == 2)
					t = ASN1Type.T61_STRING;
				else if(valueKind == 3)
					t = ASN1Type.VISIBLE_STRING;
				else if(valueKind == 4)
					t = ASN1Type.UTF8_STRING;
				else if(valueKind == 5)
					t = ASN1Type.OCTET_STRING;
			} else if(t == null && valueKind == -1 && !(value instanceof VirtualID)) {
				// Here value must be a non-empty String. Other types or an empty string fail, and
				// the error is rethrown as CryptoRuntimeException. A decoded virtual ID encodes itself.
				byte[] chars = ((String)value).getBytes();
				int index = 0;
				do {
					// 문자열이 UTF8일 가능성이 있는지의 여부를 확인한다.
					needsUtf8 = (chars[index] & 0x80) == 0x80;
					index++;
				} while(!needsUtf8 && index < chars.length);
				if(needsUtf8) {
					t = ASN1Type.UTF8_STRING;
					char[] ch = ((String)value).toCharArray();
					// Each char needs at most three bytes, and chars.length is at least ch.length
					// here.
					byte buf[] = new byte[chars.length * 3];
					int len = 0;
					for(int i = 0; i < ch.length; ++i) {
						char c = ch[i];
						if(c < 0x80) {
							buf[len++] = (byte)c;
						} else if(c < 0x800) {
							// Two-byte form: 'é' (0xE9) becomes 0xC3 0xA9.
							buf[len++] = (byte)(0xC0 | (c >> 6) & 0x1F);
							buf[len++] = (byte)(0x80 | (c) & 0x3F);
						} else if(Character.isHighSurrogate(c) && i + 1 < ch.length && Character.isLowSurrogate(ch[i + 1])) {
							int cp = Character.toCodePoint(c, ch[++i]);
							buf[len++] = (byte)(0xF0 | (cp >> 18) & 0x07);
							buf[len++] = (byte)(0x80 | (cp >> 12) & 0x3F);
							buf[len++] = (byte)(0x80 | (cp >> 6) & 0x3F);
							buf[len++] = (byte)(0x80 | (cp) & 0x3F);
						} else {
							buf[len++] = (byte)(0xE0 | (c >> 12) & 0x0F);
							buf[len++] = (byte)(0x80 | (c >> 6) & 0x3F);
							buf[len++] = (byte)(0x80 | (c) & 0x3F);
						}
					}
					byte[] newbuf = new byte[len];
					System.arraycopy(buf, 0, newbuf, 0, len);

					// This overwrites the value field, so later equals, hashCode and encodings see
					// the rebuilt string.
					value = new String(newbuf, "UTF8");
				} else {
					t = ASN1Type.PRINTABLE_STRING;
				}
			}
			root.addComponent(value instanceof VirtualID ? ((VirtualID)value).toASN1() : ASN1Type.createWithValue(t, value));
			return root;
		} catch(Exception e) {
			throw new CryptoRuntimeException(e);
		}
	}

	/**
     * 입력된 객체를 해석하여 Object ID와 값의 타입 및 값을 설정한다.
     * @param root 해석할 ASN.1 객체
     * @exception ASN1Exception 서브 컴포넌트를 구하는 과정에서 오류가 난 경우에 이 예외가 발생한다.
     */
	@Override
	public void decode(ASN1 root) throws ASN1Exception {
		// Component 0 must be an ObjectID, otherwise a ClassCastException is thrown.
		oid = (ObjectID)root.getComponentAt(0);
		ASN1 asn1Value = root.getComponentAt(1);
		if(asn1Value.isType(ASN1Type.PRINTABLE_STRING))
			valueKind = 0;
		else if(asn1Value.isType(ASN1Type.IA5_STRING))
			valueKind = 1;
		else if(asn1Value.isType(ASN1Type.T61_STRING))
			valueKind = 2;
		else if(asn1Value.isType(ASN1Type.VISIBLE_STRING))
			valueKind = 3;
		else if(asn1Value.isType(ASN1Type.UTF8_STRING))
			valueKind = 4;
		else if(asn1Value.isType(ASN1Type.OCTET_STRING))
			valueKind = 5;
		// A value that cannot be re-decoded as DER is kept as read; a virtual ID that fails parsing
		// is rethrown as ASN1Exception.
		if(oid.equals(ObjectID.uniqueIdentifier) && !asn1Value.isType(ASN1Type.PRINTABLE_STRING)) { // PrintableString이 아니면 값을 DER로 다시 디코딩한다.
			try{
				value = DERCoder.decode((byte[])asn1Value.getValue()).getValue();
			}catch(Exception e){
				value = asn1Value.getValue();
			}
		} else if(oid.equals(ObjectID.kisaVid)) {
			try{
				value = new VirtualID(asn1Value);
			}catch(Exception e){
				throw new ASN1Exception(e.toString());
			}
		} else
			value = asn1Value.getValue();
	}

	/**
     * 해당 AVA 클래스의 Object ID를 반환하기 위한 메쏘드.
     * @return 해당 AVA 클래스의 Object ID.
     */
	public ObjectID getOid() {
		return oid;
	}

	/**
     * 해당 AVA 클래스의 값을 반환하기 위한 메쏘드.
     * @return 해당 AVA 클래스의 값을 반환.
     */
	public Object getValue() {
		return value;
	}

	/**
	 * "이름=값" 형태의 문자열을 반환하기 위한 메쏘드.
	 * @param shortName true이면 {@link ObjectID#getDisplayName()}을, false이면 {@link ObjectID#getDisplayNameOrOid()}를 이름으로 사용한다.
	 * @return "이름=값" 형태의 문자열을 반환한다.
	 */
	public String toFormattedString(boolean shortName) {
		return new StringBuilder(String.valueOf(shortName ? oid.getDisplayName() : oid.getDisplayNameOrOid())).append("=").append(value).toString();
	}

	/**
     * 입력된 객체값과 현재 객체값을 비교하여 동일한지 판단한다.
     * @param obj 비교할 객체
     */
	public boolean equals(Object obj) {
		if(!(obj instanceof AVA))
			return false;
		if(!oid.equals(((AVA)obj).oid))
			return false;
		if(!value.equals(((AVA)obj).value))
			return false;
		return true;
	}

	/**
     * 해당 객체의 해쉬 코드를 반환하기 위한 메쏘드. 문자열 표현으로부터 hash code를 생성한다.
     * @return 해당 객체의 해쉬 코드.
     */
	public int hashCode() {
		// The hash comes from the "name=value" text, so an equal OID and value give an equal hash.
		return toString().hashCode();
	}

	/**
     * 해당 객체의 문자열 표현을 반환하기 위한 메쏘드.
     * @return 해당 객체의 문자열 표현.
     * @see #toFormattedString(boolean)
     */
	public String toString() {
		return toFormattedString(false);
	}
}
