package com.minevo.app.security;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** What a main method prints (UTF-8), for the tests of the security layer's main methods. */
final class MainOutput {

	interface Main {
		void run() throws Exception;
	}

	static String of(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}
}
