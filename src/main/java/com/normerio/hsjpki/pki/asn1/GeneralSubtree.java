/*
 * Holds one GeneralSubtree, made of a base GeneralName, a minimum distance and an optional maximum
 * distance, and converts it to and from an ASN1 tree. toASN1 leaves out the minimum when it is 0
 * and the maximum when it is -1. decode leaves a field at its initial value when its tagged
 * component is absent, so defaults and absences round-trip unchanged.
 */
package com.normerio.hsjpki.pki.asn1;

import java.math.BigInteger;

/**
 * GeneralSubtree     ::= SEQUENCE {
 * 	base                    GeneralName,
 * 	minimum         [0]             BaseDistance DEFAULT 0,
 * 	maximum         [1]             BaseDistance OPTIONAL }
 */
public class GeneralSubtree implements ASN1Structure {
	private int minimumDistance;
	/**
	 * -1 means no maximum is set, and toASN1 and toString both skip the field in that case.
	 */
	private int maximumDistance = -1;
	private GeneralName base;

	public GeneralSubtree() {
		super();
	}

	/**
	 * GeneralSubtree 생성
	 * @param base
	 */
	public GeneralSubtree(GeneralName base) {
		super();
		this.base = base;
	}

	/**
	 * getMaximumDistance
	 *
	 * @return maximumDistance
	 */
	public int getMaximumDistance() {
		return maximumDistance;
	}

	/**
	 * getBase
	 *
	 * @return base
	 */
	public GeneralName getBase() {
		return base;
	}

	/**
	 * getMinimumDistance
	 *
	 * @return minimumDistance
	 */
	public int getMinimumDistance() {
		return minimumDistance;
	}

	@Override
	public ASN1 toASN1() {
		SEQUENCE sequence = new SEQUENCE();
		// base is used without a null check, so a subtree made with the no-argument constructor
		// needs a base before it is encoded.
		sequence.addComponent(base.toASN1());
		// The minimum has a DEFAULT of 0, so it is only written when it differs from that default.
		if (minimumDistance != 0) {
			sequence.addComponent(new ConSpec(0, new INTEGER(minimumDistance)));
		}
		if (maximumDistance != -1) {
			sequence.addComponent(new ConSpec(1, new INTEGER(maximumDistance)));
		}
		return sequence;
	}

	/**
	 * setMinimumDistance
	 *
	 * @param minimumDistance
	 */
	public void setMinimumDistance(int minimumDistance) {
		this.minimumDistance = minimumDistance;
	}

	@Override
	public void decode(ASN1 asn1) throws ASN1Exception {
		base = new GeneralName(asn1.getComponentAt(0));
		// Component 0 is always the base, and each later component is cast to ConSpec and routed
		// by its context tag.
		for (int i = 1; i < asn1.countComponents(); i++) {
			ConSpec conSpec = (ConSpec) asn1.getComponentAt(i);
			switch (conSpec.getType().tag) {
			// The INTEGER inside the tag is read as a BigInteger and narrowed with intValue.
			case 0:	minimumDistance = ((BigInteger) ((ASN1) conSpec.getValue()).getValue()).intValue();	break;
			case 1:	maximumDistance = ((BigInteger) ((ASN1) conSpec.getValue()).getValue()).intValue();	break;
			}
		}
	}

	/**
	 * setMaximumDistance
	 *
	 * @param maximumDistance
	 */
	public void setMaximumDistance(int maximumDistance) {
		this.maximumDistance = maximumDistance;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The minimum is always printed, and the maximum only when it is set.
		sb.append("기저 = " + base);
		sb.append(" | 최소 거리 = " + minimumDistance);
		if (maximumDistance != -1) {
			sb.append(" | 최대 거리 = " + maximumDistance);
		}
		sb.append("\n");
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}
}
