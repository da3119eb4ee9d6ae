/*
 * Decodes and re-encodes the AuthorityKeyIdentifier extension, whose three fields are each
 * optional and told apart only by their context tag. init reads the tagged components into
 * nullable fields. toASN1Object writes back only the non-null ones, in tag order 0, 1, 2, and
 * toString prints whichever are present.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.GeneralNames;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

import java.math.BigInteger;

/**
 * AuthorityKeyIdentifier ::= SEQUENCE { keyIdentifier [0] KeyIdentifier OPTIONAL,
 * authorityCertIssuer [1] GeneralNames OPTIONAL, authorityCertSerialNumber [2] CertificateSerialNumber OPTIONAL },
 * all tags IMPLICIT.
 */
public class AuthorityKeyID extends X509BasicExtension {
	public static final ObjectID OID = new ObjectID("2.5.29.35", "AuthorityKeyIdentifier");

	private byte[] keyIdentifier;
	private GeneralNames authorityCertIssuer;
	private BigInteger authorityCertSerialNumber;

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		// Fields are cleared first, so a field missing from this value doesn't keep what an
		// earlier init on the same object stored.
		keyIdentifier = null;
		authorityCertIssuer = null;
		authorityCertSerialNumber = null;
		try {
			for (int i = 0; i < value.countComponents(); i++) {
				ConSpec c = (ConSpec) value.getComponentAt(i);
				// Components tagged other than 0, 1 or 2 match no case and are ignored.
				switch (c.getType().getTag()) {
				case 0:
					keyIdentifier = (byte[]) c.getValue();
					break;
				case 1:
					// The tag is IMPLICIT, so applyTag gives the content the universal SEQUENCE
					// type before it is read as GeneralNames. Tag 2 does the same with INTEGER.
					c.applyTag(ASN1Type.SEQUENCE);
					authorityCertIssuer = new GeneralNames((ASN1) c.getValue());
					break;
				case 2:
					c.applyTag(ASN1Type.INTEGER);
					authorityCertSerialNumber = (BigInteger) ((ASN1) c.getValue()).getValue();
					break;
				}
			}
		} catch (Exception e) {
			throw new X509ExtensionException("AuthorityKeyIdentifier: " + e);
		}
	}

	@Override
	public ASN1 toASN1Object() {
		SEQUENCE seq = new SEQUENCE();
		if (keyIdentifier != null)
			seq.addComponent(new ConSpec(0, new OctetString(keyIdentifier), true));
		if (authorityCertIssuer != null)
			seq.addComponent(new ConSpec(1, authorityCertIssuer.toASN1(), true));
		if (authorityCertSerialNumber != null)
			seq.addComponent(new ConSpec(2, new INTEGER(authorityCertSerialNumber), true));
		return seq;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (keyIdentifier != null)
			sb.append("keyIdentifier=" + ArrayUtils.toColonHex(keyIdentifier));
		if (authorityCertIssuer != null)
			sb.append(" issuer=" + authorityCertIssuer);
		if (authorityCertSerialNumber != null)
			sb.append(" serial=" + authorityCertSerialNumber);
		// trim drops the leading space left when keyIdentifier is absent. For example, only serial
		// 5 builds " serial=5", which is returned as "serial=5".
		return sb.toString().trim();
	}
}
