/*
 * Decodes and re-encodes the X.509 name constraints extension value as two GeneralSubtree arrays,
 * permitted and excluded, each null when its tagged element is absent. init rebuilds both arrays
 * from a parsed SEQUENCE. toASN1Object writes back only the non-null arrays, under tags 0 and 1.
 * toString prints one line per subtree. These two arrays are the only state the methods share;
 * before init runs, the object encodes as an empty SEQUENCE and prints as an empty string.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.GeneralSubtree;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * NameConstraints ::= SEQUENCE { permittedSubtrees [0] GeneralSubtrees OPTIONAL,
 * excludedSubtrees [1] GeneralSubtrees OPTIONAL }, tags IMPLICIT;
 * GeneralSubtrees ::= SEQUENCE SIZE (1..MAX) OF GeneralSubtree
 */
public class NameConstraints extends X509BasicExtension {
	public static final ObjectID OID = new ObjectID("2.5.29.30", "NameConstraints");

	private GeneralSubtree[] permittedSubtrees;
	private GeneralSubtree[] excludedSubtrees;

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		// Both arrays are cleared first, so reusing the object for a second value cannot keep a
		// list that the new value lacks.
		permittedSubtrees = null;
		excludedSubtrees = null;
		try {
			// Each component is one context-tagged element. One with a tag other than 0 or 1 is
			// still decoded, but its subtrees are then dropped.
			for (int i = 0; i < value.countComponents(); i++) {
				// The implicit SEQUENCE OF leaves the subtrees as the tagged element's children.
				ConSpec c = (ConSpec) value.getComponentAt(i);
				// The array is sized from the tagged element's child count, so an empty [0]
				// element gives a zero-length array rather than null.
				GeneralSubtree[] subtrees = new GeneralSubtree[c.countComponents()];
				for (int j = 0; j < subtrees.length; j++) {
					subtrees[j] = new GeneralSubtree();
					subtrees[j].decode(c.getComponentAt(j));
				}
				// If the same tag appears twice, the later element's array replaces the earlier
				// one.
				if (c.getType().getTag() == 0)
					permittedSubtrees = subtrees;
				else if (c.getType().getTag() == 1)
					excludedSubtrees = subtrees;
			}
		} catch (Exception e) {
			// Any failure, including a component that is not a ConSpec, is rewrapped with the
			// cause's text. A list assigned before the failure stays set.
			throw new X509ExtensionException("NameConstraints: " + e);
		}
	}

	@Override
	public ASN1 toASN1Object() throws X509ExtensionException {
		SEQUENCE seq = new SEQUENCE();
		try {
			// Absent lists are skipped, so a value decoded with only excluded subtrees re-encodes
			// with only the [1] element.
			if (permittedSubtrees != null)
				seq.addComponent(new ConSpec(0, new SEQUENCE(permittedSubtrees), true));
			if (excludedSubtrees != null)
				seq.addComponent(new ConSpec(1, new SEQUENCE(excludedSubtrees), true));
		} catch (Exception e) {
			throw new X509ExtensionException(e.getMessage());
		}
		return seq;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; permittedSubtrees != null && i < permittedSubtrees.length; i++)
			sb.append("permitted: " + permittedSubtrees[i] + "\n");
		for (int i = 0; excludedSubtrees != null && i < excludedSubtrees.length; i++)
			sb.append("excluded: " + excludedSubtrees[i] + "\n");
		// trim removes the last newline; with both arrays null the result is an empty string.
		return sb.toString().trim();
	}
}
