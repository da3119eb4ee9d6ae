/*
 * Measures elapsed wall-clock time between start and end through one static start time shared by
 * all callers.
 */
package com.sa.minevo.util;

public final class TimeUtil {
	
	static long startTime;
	
	public static void start() {
		startTime = System.currentTimeMillis();
	}
	
	public static void end(String title) {
		long execTime = System.currentTimeMillis() - startTime;
		System.out.println( title + " " + execTime + " second" );
	}
}
