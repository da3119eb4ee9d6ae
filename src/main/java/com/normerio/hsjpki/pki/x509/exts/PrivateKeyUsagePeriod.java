/*
 * Reads and writes the X.509 private key usage period extension, keeping the optional start and
 * end times as ChoiceOfTime objects that are null when absent. init applies the GeneralizedTime
 * type to each implicitly tagged element and files it by tag. toASN1Object emits only the times
 * that are set, start before end.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.ChoiceOfTime;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * PrivateKeyUsagePeriod ::= SEQUENCE { notBefore [0] GeneralizedTime OPTIONAL,
 * notAfter [1] GeneralizedTime OPTIONAL }, tags IMPLICIT
 */
public class PrivateKeyUsagePeriod extends X509BasicExtension {
	public static final ObjectID OID = new ObjectID("2.5.29.16", "PrivateKeyUsagePeriod");

	private ChoiceOfTime notBefore;
	private ChoiceOfTime notAfter;

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		// Cleared before parsing, so a reused object does not keep a time that the new value
		// omits.
		notBefore = null;
		notAfter = null;
		try {
			for (int i = 0; i < value.countComponents(); i++) {
				ConSpec c = (ConSpec) value.getComponentAt(i);
				// Without this, the implicit [0] or [1] content could not be read as a time.
				c.applyTag(ASN1Type.GENERALIZED_TIME);
				ChoiceOfTime time = new ChoiceOfTime((ASN1) c.getValue());
				// Elements with tags other than 0 and 1 are parsed, then ignored.
				if (c.getType().getTag() == 0)
					notBefore = time;
				else if (c.getType().getTag() == 1)
					notAfter = time;
			}
		} catch (Exception e) {
			throw new X509ExtensionException("PrivateKeyUsagePeriod: " + e);
		}
	}

	@Override
	public ASN1 toASN1Object() {
		SEQUENCE seq = new SEQUENCE();
		// The output order is fixed here, [0] before [1], whatever order init saw them in.
		if (notBefore != null)
			seq.addComponent(new ConSpec(0, notBefore.toASN1(), true));
		if (notAfter != null)
			seq.addComponent(new ConSpec(1, notAfter.toASN1(), true));
		return seq;
	}

	@Override
	public String toString() {
		return "notBefore=" + notBefore + ", notAfter=" + notAfter;
	}
}
