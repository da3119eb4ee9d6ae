package com.normerio.hsjpki.common.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The low priority, spin-measuring random number generator
 *
 */
public class RandomUtil
{

	/**
	 * Measure the spin count on a thread suspend
	 * 
	 * @param howLongMillis
	 *            How long to measure for
	 * @return No of spins
	 */
	protected static int measureSpin(int howLongMillis) {
		// Counts yields until the sleeper thread ends; the count depends on CPU load and
		// scheduling, so it differs from run to run.
		int spin = 0;
		SleepThread sleepThread = new SleepThread(howLongMillis);
		sleepThread.start();
		while (sleepThread.isAlive()) {
			spin++;
			Thread.yield();
		}
		return spin;
	}

	/**
	 * Generate 20 random bytes with SHA1PRNG
	 * 
	 * @return random bytes, or null if SHA1PRNG is not available
	 */
	public static byte[] randomBytes() {
		byte[] outKey = null;
		try {
			// Returns null rather than throwing when SHA1PRNG is unavailable.
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			outKey = new byte[20];
			random.nextBytes(outKey);
			return outKey;
		} catch (NoSuchAlgorithmException e) {
			outKey = null;
		}
		return outKey;
	}

	/**
	 * Measure the spin count on a thread suspend for 100 ms
	 * 
	 * @return No of spins
	 */
	protected static int measureSpinDefault() {
		return measureSpin(100); // 100 ms
	}

	public static byte[] randomBytes(int nBytes) {
		byte[] outKey = null;
		try {
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			// A negative nBytes throws NegativeArraySizeException; zero gives an empty array.
			outKey = new byte[nBytes];
			random.nextBytes(outKey);
			return outKey;
		} catch (NoSuchAlgorithmException e) {
			outKey = null;
		}
		return outKey;
	}

}
