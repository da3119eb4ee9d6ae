package com.normerio.hsjpki.pki.asn1;

/**
 * A structure that converts itself to and from its ASN.1 form.
 */
public interface ASN1Structure {
	public abstract ASN1 toASN1() throws ASN1Exception;

	public abstract void decode(ASN1 asn1) throws ASN1Exception;
}
