package com.normerio.hsjpki.pki.asn1;

/**
 * Told by an ASN1 object just before it encodes its content, with the index given to addNotifier.
 */
public interface ASN1Notifier {
	public abstract void onEncode(ASN1 asn1, int index) throws ASN1Exception;
}
