/*
 * Models a distinguished name as an ordered Vector of RDNs. toASN1 writes the RDNs in stored order
 * as a SEQUENCE, and toString and getName print them in reverse order separated by commas. equals
 * and hashCode ignore order, so two names holding the same RDNs in a different order compare
 * equal.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.crypto.Named;
import com.normerio.hsjpki.pki.util.CryptoRuntimeException;

import java.util.Enumeration;
import java.util.Vector;

public class Name implements Named, ASN1Structure {
	private Vector rdns = new Vector();

	public Name() {

	}

	public Name(ASN1 asn1) throws ASN1Exception {
		decode(asn1);
	}

	public Name(byte[] encoded) throws ASN1Exception {
		this(new ASN1Info(encoded).getRoot());
	}

	@Override
	public String getName() {
		// The name text is the toString output, so it lists RDNs from last to first.
		return toString();
	}

	public byte[] getEncoded() {
		try {
			return new ASN1Info(toASN1()).getEncoded();
		} catch (Exception e) {
			throw new CryptoRuntimeException(e.toString());
		}
	}

	public Enumeration rdnElements() {
		return rdns.elements();
	}

	@Override
	public ASN1 toASN1() {
		SEQUENCE sequence = new SEQUENCE();

		for (int i = 0; i < rdns.size(); i++) {
			sequence.addComponent(((RDN) rdns.elementAt(i)).toASN1());
		}
		return sequence;
	}

	@Override
	public void decode(ASN1 asn1) throws ASN1Exception {
		// A lone SET is read as a single RDN, and otherwise each component becomes one RDN, with
		// all of them appended after any RDNs already present.
		if (asn1.isType(ASN1Type.SET)) {
			RDN rdn = new RDN(asn1);
			rdns.addElement(rdn);
		} else {
			for (int i = 0; i < asn1.countComponents(); i++) {
				RDN rdn = new RDN(asn1.getComponentAt(i));
				rdns.addElement(rdn);
			}
		}
	}

	public void addRdn(RDN rdn) {
		rdns.addElement(rdn);
	}

	public String[] getValues(ObjectID type) {
		// Both "no RDNs" and "no matching values" return null rather than an empty array.
		if (rdns.size() == 0) {
			return null;
		}

		Vector values = new Vector();
		String value;
		AVA ava;

		for (int i = 0; i < rdns.size(); i++) {
			ava = ((RDN) rdns.elementAt(i)).getAVA(type);

			if (ava != null) {
				// AVA values are cast to String, and only non-null values are collected, one per
				// RDN that holds the type.
				value = (String) ava.getValue();

				if (value != null) {
					values.addElement(value);
				}
			}
		}

		if (values.size() == 0) {
			return null;
		}

		String valueArray[] = new String[values.size()];
		values.copyInto(valueArray);
		return valueArray;

	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Name)) {
			return false;
		}

		Name name = (Name) obj;

		if (rdns.size() != name.rdns.size()) {
			return false;
		}

		// every RDN must have its own equal counterpart in the other name
		boolean[] used = new boolean[name.rdns.size()];
		for (int i = 0; i < rdns.size(); i++) {
			RDN rdn = (RDN) rdns.elementAt(i);
			boolean found = false;
			for (int j = 0; j < name.rdns.size(); j++) {
				if (!used[j] && rdn.equals((RDN) name.rdns.elementAt(j))) {
					used[j] = true;
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}

		return true;
	}

	public RDN removeRdn(ObjectID type) {
		RDN rdn;

		// Only the first RDN, in stored order, that holds an AVA of the type is removed and
		// returned.
		for (int i = 0; i < rdns.size(); i++) {
			rdn = (RDN) rdns.elementAt(i);

			if (rdn.getAVA(type) != null) {
				rdns.removeElementAt(i);
				return rdn;
			}
		}

		return null;
	}

	@Override
	public int hashCode() {
		// Summing the hashes makes the result independent of order, which stays consistent with
		// the order-free equals.
		int hash = 0;
		for (int i = 0; i < rdns.size(); i++) {
			hash += rdns.elementAt(i).hashCode();
		}
		return hash;
	}

	public String getValue(ObjectID type) {
		String value = null;
		AVA ava;

		if (rdns.size() == 0) {
			return null;
		}

		// The search stops at the first RDN, in stored order, whose AVA for the type has a
		// non-null value.
		for (int i = 0; i < rdns.size(); i++) {
			ava = ((RDN) rdns.elementAt(i)).getAVA(type);
			if (ava != null) {
				value = (String) ava.getValue();
			}

			if (value != null) {
				break;
			}
		}
		return value;
	}

	public void addRdn(ObjectID oid, Object value) {
		rdns.addElement(new RDN(oid, value));
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Walking from the last RDN to the first means that stored RDNs [a, b, c] print as
		// "c,b,a".
		for (int i = rdns.size() - 1; i > -1; i--) {
			sb.append((RDN) rdns.elementAt(i));
			sb.append(",");
		}
		// This drops the trailing comma, and an empty name leaves an empty string untouched.
		if (sb.length() >= 2) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}
}
