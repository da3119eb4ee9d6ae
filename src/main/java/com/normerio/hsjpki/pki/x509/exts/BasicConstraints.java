/*
 * Reads and writes the BasicConstraints extension as a CA flag and a path length, with -1 marking
 * an absent path length. init classifies each SEQUENCE component by its type, and toASN1Object
 * leaves out whichever field holds its default.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.BOOLEAN;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

import java.math.BigInteger;

/**
 * BasicConstraints ::= SEQUENCE { cA BOOLEAN DEFAULT FALSE, pathLenConstraint INTEGER (0..MAX) OPTIONAL }
 */
public class BasicConstraints extends X509BasicExtension {
	public static final ObjectID OID = new ObjectID("2.5.29.19", "BasicConstraints");

	private boolean ca;
	/** -1 when absent. */
	private int pathLenConstraint = -1;

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		// Resetting to the defaults makes an empty SEQUENCE decode as CA=false with no path
		// length.
		ca = false;
		pathLenConstraint = -1;
		try {
			for (int i = 0; i < value.countComponents(); i++) {
				ASN1 c = value.getComponentAt(i);
				// Any component that isn't a BOOLEAN is taken as the path length. For example,
				// SEQUENCE { TRUE, 0 } gives ca true and pathLenConstraint 0, printed as "CA=true,
				// pathLen=0".
				if (c.isType(ASN1Type.BOOLEAN))
					ca = ((Boolean) c.getValue()).booleanValue();
				else
					pathLenConstraint = ((BigInteger) c.getValue()).intValue();
			}
		} catch (Exception e) {
			throw new X509ExtensionException("BasicConstraints: " + e);
		}
	}

	@Override
	public ASN1 toASN1Object() {
		SEQUENCE seq = new SEQUENCE();
		// cA is DEFAULT FALSE, so DER leaves a false value out.
		if (ca)
			seq.addComponent(new BOOLEAN(true));
		// Only non-negative values are written, so the -1 marker produces no INTEGER.
		if (pathLenConstraint >= 0)
			seq.addComponent(new INTEGER(pathLenConstraint));
		return seq;
	}

	public boolean isCa() {
		return ca;
	}

	public int getPathLenConstraint() {
		return pathLenConstraint;
	}

	@Override
	public String toString() {
		return "CA=" + ca + (pathLenConstraint >= 0 ? ", pathLen=" + pathLenConstraint : "");
	}
}
