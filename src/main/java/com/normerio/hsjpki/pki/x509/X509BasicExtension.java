package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ObjectID;

/**
 * One X.509 extension. Subclasses are created through their public no-argument constructor by
 * X509Extensions and filled by init from the DER value held in extnValue; toASN1Object gives that
 * value back.
 */
public abstract class X509BasicExtension {
	private boolean critical;

	public abstract ObjectID getObjectID();

	public abstract void init(ASN1 value) throws X509ExtensionException;

	public abstract ASN1 toASN1Object() throws X509ExtensionException;

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public boolean isCritical() {
		return critical;
	}

	/**
	 * The registered name of the extension's OID, or the dotted OID.
	 */
	public String getName() {
		return getObjectID().getDisplayName();
	}
}
