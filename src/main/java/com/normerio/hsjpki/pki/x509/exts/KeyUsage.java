package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * KeyUsage ::= BIT STRING { digitalSignature (0), nonRepudiation (1), keyEncipherment (2),
 * dataEncipherment (3), keyAgreement (4), keyCertSign (5), cRLSign (6), encipherOnly (7),
 * decipherOnly (8) }
 */
public class KeyUsage extends X509BasicExtension {
	public static final ObjectID OID = new ObjectID("2.5.29.15", "KeyUsage");

	private static final String[] NAMES = { "digitalSignature", "nonRepudiation", "keyEncipherment",
			"dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

	/** Named bit n of the BIT STRING is bit n (1 << n) here. */
	private int usageBits;

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		try {
			String bits = ((BitString) value).getBitString();
			usageBits = 0;
			for (int i = 0; i < bits.length(); i++)
				if (bits.charAt(i) == '1')
					usageBits |= 1 << i;
		} catch (Exception e) {
			throw new X509ExtensionException("KeyUsage: " + e);
		}
	}

	@Override
	public ASN1 toASN1Object() {
		// DER drops trailing zero bits, so the string ends at the highest bit set.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; (usageBits >> i) != 0; i++)
			sb.append((usageBits >> i & 1) != 0 ? '1' : '0');
		return new BitString(sb.toString());
	}

	public int getUsageBits() {
		return usageBits;
	}

	/**
	 * One entry per named bit, at least nine, true where the bit is set.
	 */
	public boolean[] getBits() {
		boolean[] bits = new boolean[Math.max(NAMES.length, 32 - Integer.numberOfLeadingZeros(usageBits))];
		for (int i = 0; i < bits.length; i++)
			bits[i] = (usageBits >> i & 1) != 0;
		return bits;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < NAMES.length; i++)
			if ((usageBits >> i & 1) != 0)
				sb.append(sb.length() > 0 ? ", " : "").append(NAMES[i]);
		return sb.toString();
	}
}
