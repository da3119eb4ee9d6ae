/*
 * Wraps an input stream and, the first time the underlying read reports end of stream, calls
 * readContents on each registered EOFListener in the order added. From then on, reads return -1
 * without touching the underlying stream, so notification is attempted only once.
 */
package com.normerio.hsjpki.pki.pkcs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

class NotifyEOFInputStream extends FilterInputStream {
	private boolean eof = false;
	private Vector listeners = new Vector();

	public NotifyEOFInputStream(InputStream in) {
		super(in);
	}

	private void notifyListeners() throws IOException {
		Enumeration en = listeners.elements();
		while (en.hasMoreElements()) {
			EOFListener listener = (EOFListener) en.nextElement();
			listener.readContents();
		}
	}

	public void addListener(EOFListener listener) {
		listeners.addElement(listener);
	}

	@Override
	public int read() throws IOException {
		int b;
		if (eof)
			b = -1;
		else {
			b = in.read();
			if (b == -1) {
				// eof is set before the listeners run, so a listener that reads this stream again
				// gets -1 and does not trigger a second notification.
				eof = true;
				notifyListeners();
			}
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int read;
		if (eof)
			read = -1;
		else {
			read = in.read(b, off, len);
			if (read == -1) {
				eof = true;
				notifyListeners();
			}
		}
		return read;
	}
}
