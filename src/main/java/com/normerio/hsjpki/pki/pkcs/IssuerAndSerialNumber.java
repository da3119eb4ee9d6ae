/*
 * Identifies a certificate by its issuer name and serial number. The values come from a
 * certificate, from a parsed SEQUENCE or from the two values directly, and toASN1 encodes them
 * back as a SEQUENCE of the name followed by the INTEGER. Both matches and equals compare the
 * issuer with Name equality and the serial number numerically with compareTo.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.cert.X509Certificate2;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.Name;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.math.BigInteger;

public class IssuerAndSerialNumber {
	private Name issuer;
	private BigInteger serialNumber;

	public IssuerAndSerialNumber(X509Certificate2 cert) {
		// The issuer DN is cast to Name, so a certificate that returns any other Principal type
		// throws ClassCastException.
		issuer = (Name) cert.getIssuerDN();
		serialNumber = cert.getSerialNumber();
	}

	public IssuerAndSerialNumber(ASN1 seq) throws ASN1Exception {
		issuer = new Name(seq.getComponentAt(0));
		// Component 0 must be the issuer name and component 1 an INTEGER whose value is a
		// BigInteger.
		serialNumber = (BigInteger) seq.getComponentAt(1).getValue();
	}

	public IssuerAndSerialNumber(Name issuer, BigInteger serialNum) {
		this.issuer = issuer;
		serialNumber = serialNum;
	}

	public ASN1 toASN1() {
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(issuer.toASN1());
		seq.addComponent(new INTEGER(serialNumber));
		return seq;
	}

	public boolean matches(X509Certificate2 cert) {
		return issuer.equals(cert.getIssuerDN()) && serialNumber.compareTo(cert.getSerialNumber()) == 0;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof IssuerAndSerialNumber) && issuer.equals(((IssuerAndSerialNumber) o).issuer)
				&& serialNumber.compareTo(((IssuerAndSerialNumber) o).serialNumber) == 0;
	}

	public Name getIssuer() {
		return issuer;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("일련번호: " + serialNumber + "\n");
		buf.append("발급자: " + issuer + "\n");
		return buf.toString();
	}
}
