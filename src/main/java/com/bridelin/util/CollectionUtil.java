/*
 * Generic factories that return an empty HashMap or ArrayList, with the type arguments inferred
 * from the call site.
 */
package com.bridelin.util;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectionUtil {
	public static <K,V> HashMap<K,V> newMap() {
		return new HashMap<K,V>();
	}
	
	public static <T> ArrayList<T> newList() {
		return new ArrayList<T>();
	}	
}
