package com.normerio.hsjpki.pki.asn1;

import java.nio.charset.StandardCharsets;

/**
 * One X.509 GeneralName choice; type is the context tag number 0 to 8, or -1 when unset.
 */
public class GeneralName {
    /**
     * 타입 식별 값
     */
    public final static int directoryNameType = 4;
    public final static int ipAddressType = 7;
    // Unsupported type constant
    public final static int ediPartyNameType = 5;
    public final static int x400AddressType = 3;
    // Supported type constant
    public final static int otherNameType = 0;
    public final static int rfc822NameType = 1;
    public final static int registeredIdType = 8;
    public final static int dNSNameType = 2;
    public final static int uriType = 6;

    private int type = -1;
    private Object value;

    private final static int TYPE_NOT_SET = -1;

    // 명시된 타입와 값 정보를 가진 인스턴스 변수를 초기화한다.

    /**
     * {@link GeneralName} 객체를 생성한다.
     * @param type 타입
     * @param value 값
     */
    public GeneralName(int type, Object value) {
        // A type outside 0 to 8 is ignored, leaving type -1 and value null.
        if (type >= 0 && type < 9) {
            this.value = value;
            this.type = type;
        }
    }

    // ASN1 데이터 구조를 이용하여 인스턴스 변수를 초기화한다.
    // ASN1 데이터는 ContextSpecfic 태그를 가진다.

    /**
     * DER 형식으로 부호화된 ASN.1 데이터 객체를 이용하여 {@link GeneralName} 객체를 생성한다.
     * @param asn ASN.1 데이터 객체
     * @throws ASN1Exception 그 타입이 CONTEXT-SPECIFIC 이 아닌 경우
     */
    public GeneralName(ASN1 asn) throws ASN1Exception {
        if (!asn.isType(ASN1Type.CONTEXT_SPECIFIC)) {
            throw new ASN1Exception("GeneralName 구조가 없습니다.");
        }

        // The context tag number selects the choice; a number above 8 matches no case and leaves
        // value null.
        type = asn.getType().tag;

        switch (type) {
            case otherNameType:
                value = new KisaName(asn);
                break;
            case rfc822NameType:
            case dNSNameType:
            case uriType:
                // These three are turned into a String with the platform default charset.
                value = new String((byte[]) asn.getValue());
                break;
            case ipAddressType:
                // Address bytes are kept as one char per byte.
                value = new String((byte[]) asn.getValue(), StandardCharsets.ISO_8859_1);
                break;
            case registeredIdType:
                value = (ObjectID) asn.getValue();
                break;
            case directoryNameType:
                value = new Name((ASN1) asn.getValue());
                break;
            case x400AddressType:
                // Types 3 and 5 are not parsed; the value is a fixed placeholder text.
                value = new String("구현 안됨!");
                break;
            case ediPartyNameType:
                value = new String("구현 안됨!");
                break;
        }
    }

    /**
     * {@link GeneralName} 객체의 ASN.1 타입을 가져온다.
     * @return {@link GeneralName} 객체의 ASN.1 타입
     */
    public int getType() {
        return type;
    }

    /**
     * 현재 인스턴스 변수들에 들어있는 값들을 DER 형식의 ASN.1 데이터 구조로 부호화한다.
     * @return 부호화된 {@link GeneralName} 결과 값
     */
    public ASN1 toASN1() {
        ASN1 temp = null;
        boolean implicit = false;

        switch (type) {
            case otherNameType:
                // otherName is returned as KisaName builds it, without the ConSpec wrapper added
                // below.
                return (ASN1) ((KisaName) value).toASN1();
            case rfc822NameType:
            case dNSNameType:
            case uriType:
                // These strings are encoded with the platform default charset and wrapped with the
                // implicit flag set; the other types are wrapped without it.
                temp = new OctetString(((String) value).getBytes());
                implicit = true;
                break;
            case ipAddressType:
                // The address is encoded one byte per char and also wrapped implicitly.
                temp = new OctetString(((String) value).getBytes(StandardCharsets.ISO_8859_1));
                implicit = true;
                break;
            case registeredIdType:
                temp = (ObjectID) value;
                break;
            case directoryNameType:
                temp = ((Name) value).toASN1();
                break;
        }

        return new ConSpec(type, temp, implicit);
    }

    /**
     * 현재 인스턴스 변수들이 가지고 있는 값을 가져온다.
     * @return {@link GeneralName} 객체의 값
     */
    public Object getValue() {
        return value;
    }

    /**
     * 인스턴스 변수들이 가진 값들을 스트링으로 변환한다.
     * @return {@link GeneralName} 객체의 값 문자열
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        switch (type) {
            case otherNameType:
                buf.append("Other Name: ");
                break;
            case rfc822NameType:
                buf.append("RFC822 Name: ");
                break;
            case dNSNameType:
                buf.append("DNS Name: ");
                break;
            case uriType:
                buf.append("URI: ");
                break;
            case directoryNameType:
                buf.append("Directory Name: ");
                break;
            case ediPartyNameType:
                buf.append("EDI Party Name: ");
                break;
            case x400AddressType:
                buf.append("X.400 Address: ");
                break;
            case registeredIdType:
                buf.append("Registered ID: ");
                break;
            case ipAddressType:
                buf.append("IP Address: ");
                break;
            default:
                buf.append("Undefined: ");
        }

        // An unset type or value prints only the label.
        if (type >= 0 && value != null) {
            buf.append(value.toString());
        }
        return buf.toString();
    }

}
