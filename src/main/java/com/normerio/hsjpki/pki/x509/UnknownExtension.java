package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ObjectID;

/**
 * An extension with no registered class: its value is kept as decoded and written back unchanged.
 */
public class UnknownExtension extends X509BasicExtension {
	private ObjectID oid;
	private ASN1 value;

	public UnknownExtension(ObjectID oid) {
		this.oid = oid;
	}

	@Override
	public ObjectID getObjectID() {
		return oid;
	}

	@Override
	public void init(ASN1 value) {
		this.value = value;
	}

	@Override
	public ASN1 toASN1Object() {
		return value;
	}

	/**
	 * null, so that X509Extensions.toString lists it as an unknown extension.
	 */
	@Override
	public String getName() {
		return null;
	}

	@Override
	public String toString() {
		return oid.getOid() + " " + value;
	}
}
