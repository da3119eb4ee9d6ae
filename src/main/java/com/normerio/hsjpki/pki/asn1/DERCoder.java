package com.normerio.hsjpki.pki.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * DER(구별된 인코딩 규칙) 인코더/디코더 클래스
 */
public final class DERCoder {
	private static final int BUFFER_SIZE = 8192;
	private static boolean debug = false;
	/**
	 * Two zero bytes: the end-of-contents marker after indefinite content. They are symmetric, so
	 * the reversed stream needs no special handling.
	 */
	private static final byte[] EOC_BYTES = new byte[2];

	/**
	 * 인풋스트림을 읽어서 ASN1 객체로 만든다.
	 * 
	 * @param in
	 *            input stream
	 * @return 읽은 ASN1 객체
	 * @throws ASN1Exception
	 */
	public static ASN1 read(InputStream in) throws ASN1Exception, IOException {
		int[] lengthArray = new int[1];
		// readElement and Constructed rely on the position() and unread() of DERDecodeInputStream,
		// so the raw stream is wrapped.
		return readElement(new DERDecodeInputStream(in), lengthArray);
	};

	/**
	 * TLV 구조의 엘리먼트 하나를 읽어온다.
	 * 
	 * @param in
	 *            input stream
	 * @param readBytes
	 *            읽은 바이트 수를 돌려받을 배열
	 * @return 읽은 ASN1 객체
	 */
	static ASN1 readElement(InputStream in, int[] readBytes)
			throws IOException, ASN1Exception {
		try {
			ASN1 asn1 = null;
			int firstByte;
			int tagNumber;
			int constructedbit;
			int tagClass;
			int length;
			int semiBytes;
			int readedBytes;

			// Position before the tag. The difference at the end is the element's full size, tag
			// and length included, which the parent adds up against its declared length.
			readedBytes = ((DERDecodeInputStream) in).position();

			// TAG값을 읽어옴.
			firstByte = in.read() & 0xff;

			// 구조형(constructed) 비트
			constructedbit = firstByte & 0x20;

			// 태그 클래스(상위 2비트)를 읽어옴.
			switch (firstByte & 0xc0) {
			case 64:
				tagClass = 64;
				break;
			case 128:
				tagClass = 128;
				break;
			case 192:
				tagClass = 192;
				break;
			default:
				tagClass = 0;

			}

			if ((firstByte & 0x1f) == 0x1f) {
				// 하위 5비트가 모두 1이면 여러 바이트로 된 태그 번호다.
				// 각 바이트의 하위 7비트를 이어 붙인다.
				tagNumber = 0x00;
				// Example: bytes 0x81 0x48 give (1 << 7) | 0x48 = 200.
				do {
					tagNumber = tagNumber << 7;
					semiBytes = in.read();
					if (semiBytes < 0) {
						throw new IOException("태그 번호를 읽는 중 스트림이 끝났습니다.");
					}
					tagNumber = tagNumber | (semiBytes & 0x7f);
				} while ((semiBytes & 0x80) != 0);
			} else {
				// Tag bit(5bit)값을 그대로 사용한다.
				tagNumber = (firstByte & 0x1f);
			}

			// 길이 읽기
			length = readLength(in);

			if (debug && length < 0) {
				System.out.println("무한 길이 - 태그: "
						+ tagNumber);
			}
			// ASN 타입 정의
			try {
				asn1 = ASN1Type.create(new ASN1Type(tagNumber, "복호화된 값", tagClass));
			} catch (InstantiationException ie) {
				// Unknown application or private tags fall back to a generic type.
				if (tagClass == 192 || tagClass == 64) {
					asn1 = ASN1Type.create(new ASN1Type(0, "알 수 없는 태그", 0));
				}
			}

			// Set from the identifier byte so that decodeContent can pick primitive or constructed
			// parsing.
			asn1.constructed = constructedbit > 0;

			asn1.decodeContent(in, length);
			readBytes[0] = ((DERDecodeInputStream) in).position() - readedBytes;
			return asn1;
		} catch (Exception e) {
			// Every failure, IOException included, is rethrown as ASN1Exception.
			e.printStackTrace();
			throw new ASN1Exception("ASN.1 생성 오류 발생!!");
		}

	}

	public static ASN1 decode(byte[] binary) throws ASN1Exception {
		int[] lengthArray = new int[1];
		try {
			ByteArrayInputStream bin = new ByteArrayInputStream(binary);
			return readElement(new DERDecodeInputStream(bin), lengthArray);
		} catch (IOException ioe) {
			throw new ASN1Exception("ASN.1 데이터 구조 읽기 오류: " + ioe.getMessage());
		}
	}

	/**
	 * 주어진 길이를 주어진 아웃풋스트림으로 길이를 쓴다.
	 * 
	 * @param element
	 * @param length
	 * @param out
	 * @throws IOException
	 */
	static void writeLength(ASN1 element, int length, OutputStream out)
			throws IOException {
		// An indefinite element gets only 0x80; its content is closed by EOC_BYTES.
		if (element != null && element.isIndefinite()) {
			// 무한 길이인 요소다. 0x80 바이트만 쓴다.
			out.write(0x80);
		} else if (length >= 0 && length <= 127) {
			out.write(length);
		} else {
			// Long form: 0x80 | byte count, then the length big-endian without leading zero bytes.
			// Example: 300 gives 0x82 0x01 0x2C. The stream reverses this block and toByteArray
			// reverses it back, so the order holds.
			byte[] buf = new byte[5];
			int offset = 1;

			for (int i = 3; i >= 0; i--) {
				byte temp = (byte) (length >>> (i * 8));
				if (temp != 0 || offset != 1) {
					buf[offset++] = temp;
				}
			}
			buf[0] = (byte) ((offset - 1) | 0x80);
			out.write(buf, 0, offset);
		}
	}

	/**
	 * 주어진 아웃풋스트림으로 Tag +Length 구조의 Tag 값을 쓴다.
	 * 
	 * @param element
	 * @param out
	 * @throws IOException
	 */
	static void writeTag(ASN1 element, OutputStream out) throws IOException {
		int tagnumber = element.getType().getTag();
		int constructed = 0;
		// Numbers above 30 use the long form, marked by 0x1f in the first byte.
		if (tagnumber > 30) {
			constructed = 0x1f;
		} else {
			constructed = tagnumber;
		}

		if (element.isConstructed()) {
			// 구조형일 경우 0x20 비트를 세운다.
			constructed = 0x20 | constructed;
		}

		constructed = constructed | element.getType().getTagClass();

		if (tagnumber > 30) {
			int x = tagnumber;
			int byteSemi = 0;
			// The low 7 bits are written first, without the continuation bit, so after reversal
			// they come out last. Example: 200 is written 0x48, 0x81 and read back as 0x81 0x48.
			while (x != 0) {
				out.write(byteSemi | (x & 0x7f));
				byteSemi = 0x80;
				x = x >>> 7;
			}
		}

		// 식별자의 첫 바이트를 쓴다 (역순 스트림이므로 마지막에 쓴다).
		out.write(constructed);

	}

	static void writeElement(ASN1 element, OutputStream out, boolean noTag)
			throws IOException {
		// The stream is reversed, so the end marker written first comes out after the content.
		// startlen is taken afterwards, so the length excludes it.
		writeEocIfIndefinite(element, out);
		int startlen = ((DEREncodeOutputStream) out).size();
		element.encode(out, false);
		// Length and tag are written after the content because the stream is reversed.
		if (!noTag) {
			writeLength(element, ((DEREncodeOutputStream) out).size()
					- startlen, out);
			writeTag(element, out);
		}
	}

	public static byte[] encode(ASN1 element) {
		DEREncodeOutputStream out = new DEREncodeOutputStream(BUFFER_SIZE);
		synchronized (element) {
			try {
				// DEREncodeOutputStream writes to memory and its write methods declare no
				// IOException.
				writeDer(element, out);
			} catch (IOException e) {
			}
		}

		return out.toByteArray();
	}

	static void writeDer(ASN1 element, OutputStream out) throws IOException {
		writeElement(element, out, false);
	}

	public static void writeAndFlush(ASN1 value, OutputStream out)
			throws IOException {
		writeEncoded(value, out, false);
		out.flush();
	}

	/**
	 * TLV 구조의 길이값을 읽어온다. 지정된길이를 값으로 읽어오거나 무한길이(0x80)로 된 값을 읽어온다.
	 * 
	 * @param in
	 *            input stream
	 * @return Length of DER encoded element.
	 */
	static int readLength(InputStream in) throws IOException, ASN1Exception {
		int length;
		int first;
		int lengthbytes;

		first = in.read() & 0xff;
		// 길이값이 127보다 크면 비트 1xxx xxxx 로 시작한다.
		// xxx = 이어지는 길이 바이트 갯수
		// 예 : 1000 0101 -> 길이 바이트 5개가 이어진다는 의미.
		if (first > 127) {
			// A lone 0x80 means indefinite length, returned as -1.
			if (first == 0x80) {
				// INDEFINITE LENGTH
				if (debug) {
					System.out.println("무한(indefinite) 길이 포맷이 검출되었습니다.");
				}
				// 무한 길이는 -1로 표시한다.
				length = -1;
			} else {
				lengthbytes = first & 0x7f;
				// int 범위를 넘는 길이는 거부한다.
				if (lengthbytes > 4) {
					throw new ASN1Exception(
							"너무 큰 ASN.1 객체입니다. 현재 길이 = " + lengthbytes);
				}

				// Example: 0x82 0x01 0x2C gives 0x012C = 300.
				length = 0;
				while (--lengthbytes >= 0) {
					length = (length << 8) | (in.read() & 0xff);
				}
				if (length < 0) {
					throw new ASN1Exception(
							"너무 큰 ASN.1 객체입니다. 현재 길이 = " + (length & 0xffffffffL));
				}
			}
		} else {
			length = first;
		}

		return length;
	}

	/**
	 * element가 indefinite 형일경우 eoc 바이트값을 쓴다.
	 * 
	 * @param element
	 * @param out
	 * @throws IOException
	 */
	static void writeEocIfIndefinite(ASN1 element, OutputStream out)
			throws IOException {
		if (element.isIndefinite()) {
			out.write(EOC_BYTES);
		}
	}

	/**
	 * 주어진 아웃풋스트림으로 엘리먼트를 쓴다(노태그 옵션)
	 * 
	 * @param element
	 * @param out
	 * @param noTag
	 * @throws IOException
	 */
	protected static void writeEncoded(ASN1 element, OutputStream out,
			boolean noTag) throws IOException {
		// Forward-order writer for indefinite elements: tag, 0x80, content, EOC. Definite elements
		// are encoded through the reversing stream and copied out.
		if (element.isIndefinite()) {
			if (!noTag) { // 태그가 없다면 길이값이 아무 의미가 없다.
				DEREncodeOutputStream tagOut = new DEREncodeOutputStream(BUFFER_SIZE);
				writeTag(element, tagOut);
				out.write(tagOut.toByteArray());
				out.write(0x80); // Indefinite length 의미
			}
			element.encode(out, true);
			if (!noTag) {
				out.write(EOC_BYTES);
			}
		} else {
			out.write(encode(element));
		}
	}

}
