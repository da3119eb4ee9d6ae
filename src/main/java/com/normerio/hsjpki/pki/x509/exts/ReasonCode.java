/*
 * Keeps the CRL entry reason code as a plain int, read from an ENUMERATED value and written back
 * the same way. toString maps the code to a name through a table indexed by the code.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ENUMERATED;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * CRLReason ::= ENUMERATED { unspecified (0), keyCompromise (1), cACompromise (2),
 * affiliationChanged (3), superseded (4), cessationOfOperation (5), certificateHold (6),
 * removeFromCRL (8), privilegeWithdrawn (9), aACompromise (10) }
 */
public class ReasonCode extends X509BasicExtension {
	public static final ObjectID OID = new ObjectID("2.5.29.21", "ReasonCode");

	/**
	 * The index equals the code, so slot 7 holds its digit text to keep removeFromCRL at index 8.
	 * For example, code 8 prints removeFromCRL and code 7 prints 7.
	 */
	private static final String[] NAMES = { "unspecified", "keyCompromise", "cACompromise",
			"affiliationChanged", "superseded", "cessationOfOperation", "certificateHold", "7",
			"removeFromCRL", "privilegeWithdrawn", "aACompromise" };

	/**
	 * Zero until init sets it, which prints as unspecified.
	 */
	private int reason;

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		try {
			// If the value is not ENUMERATED, or its value is not an Integer, the cast throws, and
			// the error is rewrapped below.
			reason = ((Integer) ((ENUMERATED) value).getValue()).intValue();
		} catch (Exception e) {
			throw new X509ExtensionException("ReasonCode: " + e);
		}
	}

	@Override
	public ASN1 toASN1Object() {
		return new ENUMERATED(reason);
	}

	@Override
	public String toString() {
		// Codes outside 0 to 10, such as 11 or -1, fall back to their decimal text.
		return reason >= 0 && reason < NAMES.length ? NAMES[reason] : String.valueOf(reason);
	}
}
