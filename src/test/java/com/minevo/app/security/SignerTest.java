package com.minevo.app.security;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** L14: Signer's main prints the library banner. */
public class SignerTest {

	@Test
	public void mainPrintsTheBanner() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Signer.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString(), out.toString().startsWith("Hi!!! NormeRio Java PKI."));
	}
}
