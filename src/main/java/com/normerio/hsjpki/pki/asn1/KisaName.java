/*
 * Holds KISA identify data, which is a name string plus AVAs keyed by their ObjectID. toASN1
 * builds [0]{ kisaIdentifyData OID, [0]{ SEQUENCE { UTF8String name, SEQUENCE of AVAs } } }.
 * decode reads back the same layout, first checking the OID and then taking the name and any AVAs.
 * getEncoded and the byte[] constructor go through ASN1Info to turn that tree into bytes and back.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.CryptoRuntimeException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * KISA 식별 데이터(이름과 AVA 목록)에 대한 자료구조.
 */
public class KisaName implements ASN1Structure {
	private String name;
	/**
	 * Because the Hashtable keys on the AVA's OID, adding a second AVA with the same OID replaces
	 * the first.
	 */
	protected Hashtable avas = new Hashtable(); // AVA

	public KisaName() {

	}

	public KisaName(ASN1 asn1) throws ASN1Exception {
		decode(asn1);
	}

	public KisaName(byte[] encoded) throws ASN1Exception {
		this(new ASN1Info(encoded).getRoot());
	}

	public byte[] getEncoded() {
		try {
			// Any encoding failure is rethrown as an unchecked CryptoRuntimeException that carries
			// only the text of the original exception.
			return new ASN1Info(toASN1()).getEncoded();
		} catch (Exception e) {
			throw new CryptoRuntimeException(e.toString());
		}
	}

	public Enumeration avaElements() {
		return avas.elements();
	}

	public String getName() {
		return name;
	}

	public AVA firstAVA() {
		// The first AVA is whichever one the Hashtable enumerates first, not the first one added,
		// and an empty table throws NoSuchElementException.
		return (AVA) avas.elements().nextElement();
	}

	@Override
	public ASN1 toASN1() {
		SEQUENCE name = new SEQUENCE();
		name.addComponent(new UTF8String(this.name));

		// The AVA SEQUENCE is left out when there are no AVAs, and decode detects this by checking
		// for exactly two components.
		if (avas.size() != 0) {
			SEQUENCE rdns = new SEQUENCE();

			// The encoded AVA order follows Hashtable enumeration, so it may differ from the order
			// in which AVAs were added.
			for (Enumeration e = avas.elements(); e.hasMoreElements();) {
				rdns.addComponent(((AVA) e.nextElement()).toASN1());
			}
			name.addComponent(rdns);
		}

		ConSpec con_name = new ConSpec(0, name);

		ConSpec id_KISA_identifyData = new ConSpec(0, ObjectID.kisaIdentifyData);
		id_KISA_identifyData.addComponent(con_name);

		return id_KISA_identifyData;
	}

	public AVA getAva(ObjectID oid) {
		return (AVA) avas.get(oid);
	}

	@Override
	public void decode(ASN1 asn1) throws ASN1Exception {
		try {
			// Every failure inside this block, including a cast that fails on an unexpected
			// structure, is rethrown as ASN1Exception carrying the exception's text.
			ConSpec con_name = (ConSpec) asn1;

			if (!((ObjectID) con_name.getComponentAt(0)).equals(ObjectID.kisaIdentifyData)) {
				throw new ASN1Exception("ObjectID가 적당하지 않습니다.");
			}

			SEQUENCE name = (SEQUENCE) ((ConSpec) con_name.getComponentAt(1)).getComponentAt(0);
			this.name = (String) name.getComponentAt(0).getValue();

			if (name.countComponents() == 2) {
				SEQUENCE rdns = (SEQUENCE) name.getComponentAt(1);

				for (int i = 0; i < rdns.countComponents(); i++) {
					AVA ava = new AVA(rdns.getComponentAt(i));
					// Decoded AVAs are added to the existing table without clearing it first.
					avas.put(ava.getOid(), ava);
				}
			}
		} catch (Exception e) {
			throw new ASN1Exception(e.toString());
		}
	}

	public void addAva(AVA ava) {
		avas.put(ava.getOid(), ava);
	}

	public void addAva(ObjectID oid, Object value) {
		avas.put(oid, new AVA(oid, value));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof KisaName)) {
			return false;
		}
		KisaName cn = (KisaName) obj;
		if (!cn.getName().equals(name)) {
			return false;
		}
		// After the names match, equal sizes plus a matching AVA for every local OID are required.
		if (avas.size() != cn.avas.size()) {
			return false;
		}
		Enumeration e = avas.keys();
		while (e.hasMoreElements()) {
			ObjectID oid = (ObjectID) e.nextElement();
			if (!getAva(oid).equals(cn.getAva(oid))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		// The hash is derived from the toString text, which contains the name and each AVA.
		return toString().hashCode();
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(name);

		if (avas.size() > 0) {
			sb.append("(");
			for (Enumeration e = avas.elements(); e.hasMoreElements();) {
				sb.append(((AVA) e.nextElement()).toString());
				sb.append(", ");
			}
			// This trims the last ", ", so "n(a, b, " becomes "n(a, b)" before the closing
			// parenthesis is added.
			sb.setLength(sb.length() - 2);
			sb.append(")");
		}

		return sb.toString();
	}

}
