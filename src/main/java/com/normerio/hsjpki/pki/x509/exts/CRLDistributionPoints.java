/*
 * Holds the CRLDistributionPoints extension as an array of DistributionPoint objects, one per
 * SEQUENCE element. They are decoded in init and re-encoded in the same order by toASN1Object.
 * init must run first, since the array is set only there.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.DistributionPoint;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * CRLDistributionPoints ::= SEQUENCE SIZE (1..MAX) OF DistributionPoint
 */
public class CRLDistributionPoints extends X509BasicExtension {
	public static final ObjectID OID = ObjectID.crlDistributionPoints;

	private DistributionPoint[] points;

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		try {
			points = new DistributionPoint[value.countComponents()];
			for (int i = 0; i < points.length; i++)
				points[i] = new DistributionPoint(value.getComponentAt(i));
		} catch (Exception e) {
			throw new X509ExtensionException("CRLDistributionPoints: " + e);
		}
	}

	@Override
	public ASN1 toASN1Object() throws X509ExtensionException {
		SEQUENCE seq = new SEQUENCE();
		try {
			// Encoding a point can fail with an ASN1Exception, which is rethrown carrying only its
			// message, without the extension-name prefix that init adds.
			for (int i = 0; i < points.length; i++)
				seq.addComponent(points[i].toASN1());
		} catch (ASN1Exception e) {
			throw new X509ExtensionException(e.getMessage());
		}
		return seq;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Points are printed one per line, with no trailing newline.
		for (int i = 0; i < points.length; i++)
			sb.append(i > 0 ? "\n" : "").append(points[i]);
		return sb.toString();
	}
}
