package com.bridelin.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Closers for finally blocks: a null argument is skipped and a failure to close is only logged.
 */
public class IOUtil {

	public static void closeInputStream(InputStream in) {
		close(in);
	}

	public static void closeOutputStream(OutputStream out) {
		close(out);
	}

	public static void closeReader(Reader reader) {
		close(reader);
	}

	public static void closeWriter(Writer writer) {
		close(writer);
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
