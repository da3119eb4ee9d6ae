/*
 * A thin adapter over the one ComponentList created in the constructor. Parsing, adding text or
 * byte entries, indexed reads, clearing and encoding are all forwarded to it unchanged. size
 * reports getDeclaredCount, while position reports the separate getCount.
 */
package com.normerio.hsjpki.wrapper;

import com.normerio.hsjpki.cert.ComponentList;

public final class BufferWrapper {
	private ComponentList buffer;

	public int size() {
		return buffer.getDeclaredCount();
	}

	public int readAll(byte[] data) throws Exception {
		return buffer.parse(data);
	}

	public String readString(int index) throws Exception {
		return buffer.getString(index);
	}

	public void appendText(byte[] data, String text) {
		buffer.add(data, text);
	}

	public void appendBlock(byte[] data, byte[] block) {
		buffer.add(data, block);
	}

	public void clear() {
		buffer.clear();
	}

	public byte[] readBytes(int index) throws Exception {
		return buffer.getFirstBytes(index);
	}

	public int position() {
		return buffer.getCount();
	}

	public byte[] read() throws Exception {
		return buffer.toDer();
	}

	public byte[] readBlock(int index) throws Exception {
		return buffer.getSecondBytes(index);
	}

	public BufferWrapper() {
		buffer = new ComponentList();
	}
}
