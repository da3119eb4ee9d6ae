/*
 * Runs Signer.main and checks that its captured standard output starts with the library banner.
 */
package com.minevo.app.security;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Signer's main prints the library banner. */
public class SignerTest {

	@Test
	public void mainPrintsTheBanner() throws Exception {
		String out = MainOutput.of(() -> Signer.main(new String[0]));
		assertTrue(out, out.startsWith("Hi!!! NormeRio Java PKI."));
	}
}
