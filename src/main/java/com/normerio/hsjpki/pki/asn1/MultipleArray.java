/*
 * Enumerates the first count entries of an array in index order. It makes a single pass, and
 * position only moves forward.
 */
package com.normerio.hsjpki.pki.asn1;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class MultipleArray implements Enumeration {
	private Object []values;
	private int count;
	private int position;

	public MultipleArray(Object []values) {
		this.values = values;
		this.count = values.length;
		this.position = 0;
	}

	/**
	 * Only indexes 0 to count-1 are returned, so a count smaller than the array length enumerates
	 * a prefix.
	 */
	public MultipleArray(Object []values, int count) {
		this.values = values;
		this.count = count;
		this.position = 0;
	}

	@Override
	public boolean hasMoreElements() {
		return position < count;
	}

	@Override
	public Object nextElement() {
		// Reading past count throws NoSuchElementException, which is what the Enumeration contract
		// requires.
		if (position >= count) {
			throw new NoSuchElementException("MultipleArray");
		}

		return values[position++];
	}

}
