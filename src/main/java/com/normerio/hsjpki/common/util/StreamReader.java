package com.normerio.hsjpki.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

public final class StreamReader {
	public static String readAll(InputStream in) {
		if (in == null) {
			return "";
		}
		BufferedReader b = new BufferedReader(new InputStreamReader(in));
		StringBuffer buffer = new StringBuffer();
		try {
			char[] s = new char[4096];
			int n;
			// Read in blocks, so line terminators stay as they are. Bytes decode with the platform
			// default charset.
			while ((n = b.read(s)) != -1) {
				buffer.append(s, 0, n);
			}
		} catch (IOException e) {
			// On a read error, the cause is passed on to the caller.
			throw new UncheckedIOException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buffer.toString();
	}
}
