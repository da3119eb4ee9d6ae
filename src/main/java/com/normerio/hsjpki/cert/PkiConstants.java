package com.normerio.hsjpki.cert;

public class PkiConstants {
	/** The name the library's provider registers under (HsjpkiProvider). */
	public static final String PROVIDER_NAME = "hsjpki";
}
