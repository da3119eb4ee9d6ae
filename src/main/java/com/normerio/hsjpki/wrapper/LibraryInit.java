/*
 * Runs a license check once, guarded by the static initialized flag; later calls to either method
 * skip the check.
 */
package com.normerio.hsjpki.wrapper;

import com.normerio.hsjpki.common.util.HsjpkiProvider;

import java.net.URL;

public final class LibraryInit {
	private static boolean initialized = false;

	public static void initialize(String licensePath) {
		if (!initialized) {
			HsjpkiProvider.checkLicenseIfEnabled(licensePath);
			initialized = true;
		}
	}

	public static void initializeWithCodeBase(URL codeBase, String licensePath) {
		// The host is printed on every call, even after setup is done, and a null codeBase throws
		// here.
		System.out.println("getCodeBase()=[" + codeBase.getHost() + "]");
		if (!initialized) {
			HsjpkiProvider.checkLicense(licensePath);
			initialized = true;
		}
	}
}
