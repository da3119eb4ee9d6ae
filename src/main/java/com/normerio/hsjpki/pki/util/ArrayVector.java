package com.normerio.hsjpki.pki.util;

import java.util.Vector;

/**
 * A Vector holding the elements of an array, in order.
 */
public class ArrayVector extends Vector
	{
    public ArrayVector(Object array[])
        {
        super(array.length);
        for(int i = 0; i < array.length; i++)
            addElement(array[i]);
        }
	}
