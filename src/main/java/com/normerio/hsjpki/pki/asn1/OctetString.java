/*
 * Holds an ASN.1 OCTET STRING value in one of three forms: a byte array, an InputStream source, or
 * child OctetString elements kept by Constructed. blockSize is set when a stream is to be sent in
 * fixed-size segments. decodeContent fills either the array or the children, and encodeContent
 * writes whichever form is present. encodeChunked, encodeTo and toByteArray instead walk the value
 * through encodeSegments, which recurses into children and either copies bytes straight through or
 * gathers them in a shared buffer that writeChunks emits as primitive segments. Encoding reads
 * stream sources to the end.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.util.CipherCopier;
import com.normerio.hsjpki.pki.util.CryptoRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class OctetString extends Constructed {
	/**
	 * Segment size for chunked output; -1 means none is set, and a positive value makes
	 * setIndefinite force indefinite length.
	 */
	private int blockSize;
	private InputStream source;
	/**
	 * Content of a primitive value; when set, getValue and encodeContent use it ahead of source.
	 */
	private byte[] data;
	
	public OctetString() {
		this.blockSize = -1;
		this.type = ASN1Type.OCTET_STRING;
	}
	
	/**
	 * A primitive string whose content is read from the stream when it is encoded.
	 */
	public OctetString(final InputStream is) {
		this();
		this.source = is;
		this.constructed = false;
	}
	
	/**
	 * A constructed, indefinite-length string backed by a stream and meant to be written in
	 * blockSize segments.
	 */
	public OctetString(final InputStream is, final int blockSize) {
		this();
		this.source = is;
		this.blockSize = blockSize;
		this.indefinite = true;
		this.constructed = true;
	}
	
	/**
	 * Keeps a reference to the array, not a copy.
	 */
	public OctetString(final byte[] data) {
		this();
		this.data = data;
		this.constructed = false;
	}
	
	/**
	 * Moves bytes one at a time into bs. A full buffer is written as a primitive segment (tag 4,
	 * length, bytes) only when one more byte arrives, so the last block, full or partial, stays in
	 * bs for the caller. With blockSize 3 and 7 bytes, two 3-byte segments are written and 1 byte
	 * is left in the buffer.
	 */
	private ByteArrayOutputStream writeChunks(final InputStream is, final OutputStream os, final ByteArrayOutputStream bs, final int blockSize) throws IOException {
		int c;
		while ((c = is.read()) != -1) {
			final int bytesRead = bs.size();
			if (bytesRead < blockSize) {
				bs.write(c);
			} else {
				os.write(4);
				DERCoder.writeLength(null, bytesRead, os);
				os.write(bs.toByteArray());
				bs.reset();
				bs.write(c);
			}
		}
		return bs;
	}
	
	/**
	 * Writes the content of s and its children in order. With blockSize 0 the bytes pass straight
	 * through; otherwise they go through the shared buffer, so one segment can span a child
	 * boundary.
	 */
	private ByteArrayOutputStream encodeSegments(final OutputStream os, final OctetString s,
			final ByteArrayOutputStream buffer, final int blockSize) throws IOException {
		if (!s.isConstructed()) {
			final byte[] data = s.data;
			if (data != null) {
				if (blockSize > 0) {
					return this.writeChunks(new ByteArrayInputStream(data), os, buffer, blockSize);
				}
				os.write(data);
				return buffer;
			} else {
				final InputStream is = s.source;
				final int nBytesAvailable = is.available();
				// A stream that reports no available bytes is taken as already read and rejected;
				// the constructed branch below makes the same check.
				if (nBytesAvailable == 0) {
					throw new IOException("입력 스트림을 이미 읽었으므로 데이터를 쓸 수 없습니다.");
				}
				if (blockSize > 0) {
					return this.writeChunks(is, os, buffer, blockSize);
				}
				this.copyStream(is, os);
				return buffer;
			}
		} else {
			final InputStream is = s.source;
			if (is == null) {
				final Enumeration elements = s.enumerateElements();
				while (elements.hasMoreElements()) {
					this.encodeSegments(os, (OctetString) elements.nextElement(), buffer, blockSize);
				}
				return buffer;
			}
			if (is.available() == 0) {
				throw new IOException("입력 스트림을 이미 읽었으므로 데이터를 쓸 수 없습니다.");
			}
			if (blockSize > 0) {
				return this.writeChunks(is, os, buffer, blockSize);
			}
			this.copyStream(is, os);
			return buffer;
		}
	}
	
	private String formatTo(final boolean trace, final String prefix) {
		final StringBuffer buf = new StringBuffer();
		buf.append(prefix + super.toString());
		if (this.constructed) {
			if (this.count > 0) {
				final String pre = prefix + " ";
				buf.append(this.count + " 개의 요소\n");
				for (int i = 0; i < this.count; ++i) {
					final OctetString element = (OctetString) this.elements[i];
					// Children are always printed with every byte, whatever trace the parent
					// received.
					buf.append(element.formatTo(true, pre));
				}
			} else {
				buf.append("블럭 크기: " + this.blockSize + " 출처: " + this.source + "\n");
			}
		} else if (this.data != null) {
			// trace shows every byte; otherwise only the first five are shown, followed by "..."
			// when there are more.
			if (trace) {
				buf.append(this.data.length + " 바이트: " + ArrayUtils.toColonHexRange(this.data, 0, this.data.length) + "\n");
			} else {
				buf.append(this.data.length + " 바이트: " + ArrayUtils.toColonHexRange(this.data, 0, 5));
				if (this.data.length > 5) {
					buf.append("...\n");
				} else {
					buf.append("\n");
				}
			}
		} else {
			buf.append(this.source + "\n");
		}
		return buf.toString();
	}
	
	/**
	 * Reads exactly len bytes using a read buffer capped at 8192 bytes, so a large declared length
	 * is not allocated up front. A stream that ends early throws EOFException, and len 0 returns
	 * an empty array.
	 */
	private static byte[] readContent(final InputStream is, final int len) throws IOException {
		final byte[] buf = new byte[Math.min(len, 8192)];
		final ByteArrayOutputStream bs = new ByteArrayOutputStream(buf.length);
		int remaining = len;
		while (remaining > 0) {
			final int n = is.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw new EOFException("DER 복호화 오류: 옥테트 문자열의 내용이 지정된 길이보다 짧습니다.");
			}
			bs.write(buf, 0, n);
			remaining -= n;
		}
		return bs.toByteArray();
	}
	
	private void copyStream(final InputStream is, final OutputStream os) throws IOException {
		final byte[] buf = new byte[1024];
		int nBytesCopied;
		do {
			nBytesCopied = is.read(buf);
			if (nBytesCopied <= 0) {
				break;
			}
			os.write(buf, 0, nBytesCopied);
		} while (nBytesCopied > 0);
	}
	
	/**
	 * Two nulls match. Streams match only when equals holds, which for InputStream means the same
	 * object unless a subclass overrides it. Byte arrays compare by content, and a mix of types
	 * never matches.
	 */
	private boolean valuesEqual(final Object obj1, final Object obj2, final OctetString oos1, final OctetString oos2) {
		if (obj1 == null && obj2 == null) {
			return true;
		}
		if (obj1 == null && obj2 != null) {
			return false;
		}
		if (obj1 != null && obj2 == null) {
			return false;
		}
		if (obj1 instanceof InputStream) {
			return obj2 instanceof InputStream && ((InputStream) obj1).equals((InputStream) obj2);
		}
		return obj2 instanceof byte[] && ArrayUtils.areEqual((byte[]) obj1, (byte[]) obj2);
	}
	
	@Override
	public synchronized void insertElement(final ASN1 element, final int index) {
		// Keeps the three value forms apart: children must be OctetStrings, and only a string with
		// no data or source can hold them.
		if (!(element instanceof OctetString)) {
			throw new CryptoRuntimeException("OctetString의 인스턴스만으로는 현재 객체에 추가할 수 없습니다.");
		}
		if (this.data != null || this.source != null) {
			throw new CryptoRuntimeException("단순히 OctetString 객체에 구성요소를 추가할 수는 없습니다.");
		}
		super.insertElement(element, index);
	}
	
	@Override
	protected void decodeContent(final InputStream is, final int len) throws IOException, ASN1Exception {
		// The base class parses a constructed string as child elements; a primitive one needs a
		// definite length, that is len >= 0.
		if (this.constructed) {
			super.decodeContent(is, len);
		} else {
			if (len < 0) {
				throw new IOException("DER 복호화 오류: 무한(indefinite) 길이의 부호화는 기본형(primitive) 옥테트 문자열에 허용되지 않습니다.");
			}
			this.data = readContent(is, len);
			this.constructed = false;
		}
	}
	
	@Override
	protected void encodeContent(final OutputStream os) throws IOException {
		// The branch order matters: data comes first, then children, then a constructed stream,
		// then a primitive stream.
		if (this.data != null) {
			os.write(this.data);
		} else if (this.constructed && this.source == null) {
			super.encodeContent(os);
		} else if (this.constructed) {
			// In tracing mode with a block size, each read becomes its own primitive segment; a
			// zero-byte read writes nothing, and the loop ends at -1.
			if (this.tracing && this.blockSize > 0) {
				final byte[] b = new byte[this.blockSize];
				int nBytesRead;
				while ((nBytesRead = this.source.read(b)) >= 0) {
					if (nBytesRead > 0) {
						os.write(4);
						DERCoder.writeLength(null, nBytesRead, os);
						os.write(b, 0, nBytesRead);
					}
				}
				return;
			}
			// Otherwise the whole source is buffered through CipherCopier, because the segment
			// length is known only after everything has been read.
			final ByteArrayOutputStream bs = new ByteArrayOutputStream();
			final CipherCopier cc = new CipherCopier(this.source, bs);
			cc.copy();
			final byte[] b2 = bs.toByteArray();
			// Content, length and tag are written in reverse order
			os.write(b2);
			DERCoder.writeLength(null, b2.length, os);
			os.write(4);
		} else if (this.tracing) {
			// Tracing mode passes the source straight to os; the other branch buffers it first and
			// writes it in one call.
			new CipherCopier(this.source, os).copy();
		} else {
			final ByteArrayOutputStream bs = new ByteArrayOutputStream();
			final CipherCopier cc = new CipherCopier(this.source, bs);
			cc.copy();
			os.write(bs.toByteArray());
		}
	}
	
	/**
	 * Writes 0x24 (constructed OCTET STRING) and 0x80 (indefinite length), then the content as
	 * primitive segments, then 00 00. A blockSize of 0 or less falls back to 1024, and the chosen
	 * size stays stored in the object. With blockSize 3 and 7 content bytes the segments hold 3, 3
	 * and 1 bytes.
	 */
	public void encodeChunked(final OutputStream os, final int blockSize) throws IOException {
		if (blockSize > 0) {
			this.blockSize = blockSize;
		} else {
			this.blockSize = 1024;
		}
		os.write(36);
		os.write(128);
		final ByteArrayOutputStream buf = new ByteArrayOutputStream(this.blockSize);
		final ByteArrayOutputStream result = this.encodeSegments(os, this, buf, this.blockSize);
		final int nBytesLeft = result.size();
		// writeChunks always leaves the last block in the buffer, so it is flushed here; an empty
		// value writes no segment at all.
		if (nBytesLeft > 0) {
			os.write(4);
			DERCoder.writeLength(null, nBytesLeft, os);
			os.write(result.toByteArray());
		}
		os.write(0);
		os.write(0);
	}
	
	@Override
	public void setValue(final Object obj) {
		// All three forms are cleared first, so a value of any other type leaves the string empty.
		this.data = null;
		this.source = null;
		this.elements = null;
		this.count = 0;
		if (obj instanceof byte[]) {
			this.data = (byte[]) obj;
			this.indefinite = false;
			this.constructed = false;
			this.blockSize = -1;
		} else if (obj instanceof InputStream) {
			this.source = (InputStream) obj;
			// A stream keeps the constructed, indefinite setup from the block-size constructor;
			// without a block size it becomes primitive with definite length.
			if (this.blockSize == -1) {
				this.indefinite = false;
				this.constructed = false;
			}
		}
	}
	
	@Override
	public void setIndefinite(final boolean indefinite) {
		// The later check wins: a positive block size forces indefinite length, but a primitive
		// string holding data or a stream always ends up definite.
		this.indefinite = indefinite;
		if (this.blockSize > 0) {
			this.indefinite = true;
		}
		if (!this.isConstructed() && (this.data != null || this.source != null)) {
			this.indefinite = false;
		}
	}
	
	@Override
	public Object getValue() {
		// Returns null for a string held only as children.
		if (this.data != null) {
			return this.data;
		}
		return this.source;
	}
	
	/**
	 * Writes only the joined content bytes, with no tag, length or segment headers.
	 */
	public void encodeTo(final OutputStream os) throws IOException {
		this.encodeSegments(os, this, null, 0);
	}
	
	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof OctetString)) {
			return false;
		}
		final OctetString s = (OctetString) o;
		// The form and the length encoding must match before any values are compared.
		if (this.isConstructed() != s.isConstructed()) {
			return false;
		}
		if (this.isIndefinite() != s.isIndefinite()) {
			return false;
		}
		if (!this.isConstructed()) {
			return this.valuesEqual(this.getValue(), s.getValue(), this, s);
		}
		final int nComponents = this.countComponents();
		if (nComponents != s.countComponents()) {
			return false;
		}
		// A constructed string with no children compares its block size and source.
		if (nComponents == 0) {
			return this.blockSize == s.getBlockSize() && this.valuesEqual(this.getValue(), s.getValue(), this, s);
		}
		boolean eq = true;
		for (int i = 0; i < nComponents; ++i) {
			final OctetString child1 = (OctetString) this.getComponentAt(i);
			final Object child2 = s.getComponentAt(i);
			eq &= child1.equals(child2);
			if (!eq) {
				return false;
			}
		}
		return true;
	}
	
	public int getBlockSize() {
		return this.blockSize;
	}
	
	public String toSummaryString(final boolean showPosition) {
		return this.formatTo(true, "");
	}
	
	/**
	 * The copy shares the array or stream instead of duplicating it, so reading one stream-backed
	 * copy drains the other; a string held as children is flattened into one primitive byte array.
	 */
	public OctetString copy() throws IOException {
		if (this.data != null) {
			return new OctetString(this.data);
		}
		if (this.source != null) {
			return new OctetString(this.source);
		}
		return new OctetString(this.toByteArray());
	}
	
	@Override
	public String toString() {
		final StringBuffer buf = new StringBuffer();
		buf.append(super.toString());
		if (this.constructed) {
			if (this.count > 0) {
				buf.append(this.count + " 개의 요소");
			} else {
				buf.append("블럭 크기: " + this.blockSize + " 스트림: " + this.source);
			}
		} else if (this.data != null) {
			buf.append(this.data.length + " 바이트: " + ArrayUtils.toColonHexRange(this.data, 0, 5));
			if (this.data.length > 5) {
				buf.append("...");
			}
		} else {
			buf.append(this.source);
		}
		return buf.toString();
	}
	
	/**
	 * Collects in memory the same flat content that encodeTo writes.
	 */
	public byte[] toByteArray() throws IOException {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		this.encodeSegments(output, this, null, 0);
		return output.toByteArray();
	}
}
