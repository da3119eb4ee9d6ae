/*
 * Holds the two skip-certificate counts of the X.509 policy constraints extension as ints, with -1
 * standing for an absent field. init reads each implicitly tagged element as an INTEGER and stores
 * it by its tag. toASN1Object writes back only counts that are zero or more. toString prints both
 * values as they are, including any -1.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

import java.math.BigInteger;

/**
 * PolicyConstraints ::= SEQUENCE { requireExplicitPolicy [0] SkipCerts OPTIONAL,
 * inhibitPolicyMapping [1] SkipCerts OPTIONAL }, tags IMPLICIT, SkipCerts ::= INTEGER
 */
public class PolicyConstraints extends X509BasicExtension {
	public static final ObjectID OID = new ObjectID("2.5.29.36", "PolicyConstraints");

	/** -1 when absent. */
	private int requireExplicitPolicy = -1;
	private int inhibitPolicyMapping = -1;

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		// Reset first, so a value that lacks a field leaves it absent rather than keeping an
		// earlier count.
		requireExplicitPolicy = -1;
		inhibitPolicyMapping = -1;
		try {
			for (int i = 0; i < value.countComponents(); i++) {
				ConSpec c = (ConSpec) value.getComponentAt(i);
				// The implicit tag hides the INTEGER type, so the type is applied before the
				// content is read as a BigInteger.
				c.applyTag(ASN1Type.INTEGER);
				// intValue keeps only the low 32 bits of the number. Tags other than 0 and 1 are
				// read, then ignored.
				int skip = ((BigInteger) ((ASN1) c.getValue()).getValue()).intValue();
				if (c.getType().getTag() == 0)
					requireExplicitPolicy = skip;
				else if (c.getType().getTag() == 1)
					inhibitPolicyMapping = skip;
			}
		} catch (Exception e) {
			throw new X509ExtensionException("PolicyConstraints: " + e);
		}
	}

	@Override
	public ASN1 toASN1Object() {
		SEQUENCE seq = new SEQUENCE();
		// Zero is a real count and is written. For example, requireExplicitPolicy 0 with
		// inhibitPolicyMapping -1 encodes as a SEQUENCE holding only [0] 0.
		if (requireExplicitPolicy >= 0)
			seq.addComponent(new ConSpec(0, new INTEGER(requireExplicitPolicy), true));
		if (inhibitPolicyMapping >= 0)
			seq.addComponent(new ConSpec(1, new INTEGER(inhibitPolicyMapping), true));
		return seq;
	}

	@Override
	public String toString() {
		return "requireExplicitPolicy=" + requireExplicitPolicy + ", inhibitPolicyMapping=" + inhibitPolicyMapping;
	}
}
