/*
 * Declares the four extension queries implemented by X509Certificate2, X509Crl and X509CrlEntry.
 */
package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.collection.Extension;

public interface X509Extension {
	public abstract boolean hasUnsupportedCriticalExtension();
	public abstract Extension getCriticalExtensionOIDs();
	public abstract Extension getNonCriticalExtensionOIDs();
	public abstract byte[] getExtensionValue(String oid);

}
