package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.pki.util.Base64InputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * ASN.1 문서와 메시지를 대변하는 객체로서 메시지와 관련된 문서를 파싱하고 인코딩하기 위한 메쏘드를 제공한다. 
 */
public class ASN1Info {
	/** ASN.1 문서를 DER로 인코딩한 방식의 ASN1을 나타내는 상수값 */
	private static final int FORMAT_DER = 1;
	/** ASN.1 문서를 BASE64로 인코딩한 방식의 ASN1을 나타내는 상수값 */
	private static final int FORMAT_BASE64 = 2;

	/** 해당 ASN.1 문서를 포함하고 있는 객체의 원래 형식으로서 기본형식값은 DER이며 BASE64 형식으로 변경될때도 있다. */
	private int format = FORMAT_DER;
	/**
	 * root is null after the empty constructor or a failed parse. getComponentAt, countComponents
	 * and toString then work on null.
	 */
	private ASN1 root;
	/** 파싱 또는 인코딩된 DER 바이트 배열 */
	private byte[] encoded;

	/**
	 * 기본으로 빈 생성자. 
	 */
	public ASN1Info() {
	}

	/**
	 * 입력된 root 객체를 DER로 인코딩하여 이 객체를 생성한다. 
	 * @param root ASN1 클래스의 root
	 * @exception ASN1Exception 인코딩에서 오류가 난 경우에 이 예외가 발생한다.
	 */
	public ASN1Info(ASN1 root) throws ASN1Exception {
		this.root = root;
		// encoded is a snapshot taken here. Later changes to root do not update it.
		this.encoded = DERCoder.encode(this.root);
	}
	
	/**
	 * {@link #parse(InputStream)}과 같은 기능을 수행한다. 
	 * @param inputStream DER 또는 DER의 BASE64 형태의 입력 스트림
	 * @exception IOException 던져진 inputstream으로부터 읽기 오류가 있는 경우에 던져진다.
	 * @exception ASN1Exception ASN.1 디코딩에서 오류가 난 경우에 이 예외가 발생한다.
	 */
	public ASN1Info(InputStream inputStream) throws IOException, ASN1Exception {
		parse(inputStream);
	}

	/**
	 * 생성자로서 입력된 바이트 배열이 ASN.1 DER 또는 ASN.1 DER을 BASE64로 인코딩 된 값이라고 가정하며 {@link #parse(InputStream)}과 같은 기능을 수행한다.
	 * @param encodedDer  ASN.1 DER 바이트 배열
	 * @exception ASN1Exception ASN.1 디코딩에 에러가 난 경우에 이 예외가 발생한다.
	 */
	public ASN1Info(byte[] encodedDer) throws ASN1Exception {
		try {
			parse(new ByteArrayInputStream(encodedDer));
		} catch(IOException e) {
			// Every IOException from the array stream is reported as an early end of data.
			throw new ASN1Exception("예상치 못한 ASN.1 객체의 마지막에 도달했습니다.");
		}
	}

	/**
	 * ASN.1 DER 객체의 길이를 추출하기 위한 메쏘드. 
	 * @param data ASN.1 DER 바이트 배열.
	 * @param index 길이 필드의 시작 index.
	 * @param realIndex 길이 필드 다음의 index를 돌려받기 위한 배열
	 * @return ASN.1 DER 메시지에 포함된 길이값.
	 * @exception ASN1Exception 객체길이가 너무 길거나 무한 길이 형식의 해석에 실패한 경우에 이 예외가 발생한다.
	 */
	private int readLength(byte[] data, int index, int[] realIndex) throws ASN1Exception {
		if(index < 0 || index >= data.length) {
			throw new ASN1Exception("예상치 못한 ASN.1 객체의 마지막에 도달했습니다.");
		}
		// The first length octet decides the form. Below 128 it is the length itself. 128 means
		// indefinite length. Above 128 its low 7 bits give the number of length octets that
		// follow, so 0x82 0x01 0x00 gives 256.
		int i, len = (data[index++] & 0xFF);
		if(len <= 127) {
			realIndex[0] = index;
		} else if(len == 128) {
			// indefinite form
			realIndex[0] = index;
			i = index;
			try{
				// For indefinite length, the code scans for the first two consecutive zero bytes
				// and returns the distance to them, so the two-byte terminator is not counted.
				// Running off the array becomes an ASN1Exception.
				while(data[i] != 0 || data[i+1] != 0) {
					i++;
				}
			} catch(Exception e) {
				throw new ASN1Exception("ASN.1 무한 길이(indefinite length) 형식에 대한 복호화 오류 발생!");
			}
			len = i - index;
		}else{
			int byteCount = len & 0x7F;
			// More than four length octets cannot fit in an int.
			if(byteCount > 4) {
				throw new ASN1Exception("ASN.1 객체의 크기가 너무 큽니다.");
			}
			if(byteCount > data.length - index) {
				throw new ASN1Exception("예상치 못한 ASN.1 객체의 마지막에 도달했습니다.");
			}
			for(len = 0; --byteCount>=0; index++){
				len = (len << 8) | (data[index] & 0xFF);
			}
			// Four octets with the top bit set overflow to a negative value, for example 0x84 0x80
			// 0x00 0x00 0x00.
			if(len < 0) {
				throw new ASN1Exception("ASN.1 객체의 크기가 너무 큽니다.");
			}
			realIndex[0] = index;
		}
		return len;
	}

	/**
	 * ASN.1 객체를 트리 형태의 문자열로 출력하기 위한 메쏘드.
	 * @param asn DER로 인코딩과 디코딩이 가능한 객체의 ASN.1 root클래스
	 * @param indent tree의 indent
	 * @return ASN.1 객체를 나타내는 트리 문자열
	 */
	private static String dumpTree(ASN1 asn, String indent) {
		String nextIndent = indent + "    ";
		if(asn == null) {
			nextIndent.substring(2);
			return "";
		}

		StringBuffer buf = new StringBuffer(asn.toString());
		buf.append("\n");

		if(asn instanceof Constructed) {
			try{
				// countComponents is evaluated again on every pass of the loop.
				for(int i = 0; i < asn.countComponents(); i++) {
					buf.append(nextIndent);
					buf.append(dumpTree(asn.getComponentAt(i), nextIndent));
				}
			} catch(ASN1Exception e) {
				// toString cannot throw a checked exception, so the ASN1Exception is wrapped as a
				// RuntimeException.
				throw new RuntimeException(e.toString());
			}
		}
		nextIndent.substring(2);
		return buf.toString();
	}

	/**
	 * 입력된 인풋스트림으로부터 파싱하는 메쏘드.
	 * @param inputStream DER 또는 DER의 BASE64 형태
	 * @exception IOException 던져진 inputstream으로부터 읽기 오류가 있는 경우에 던져진다.
	 * @exception ASN1Exception DER 파싱에서 오류가 난 경우에 이 예외가 발생한다.
	 */
    private void parse(InputStream inputStream) throws IOException, ASN1Exception {
		// The pushback buffer must hold at least the 10 header bytes that are unread below.
		PushbackInputStream pushbackInputStream = new PushbackInputStream(inputStream, 20); // "-----BEGIN" 문자열을 확인하는 과정과 BASE64 형태를 확인하는 과정에서 스트림을 pushback 해야 한다.
		byte[] headers = new byte[10];
		int ch;
		InputStream derInputStream;
		boolean base64 = false;

		int headerCount = 0, readCount;
		while(headerCount < headers.length
				&& (readCount = pushbackInputStream.read(headers, headerCount, headers.length - headerCount)) > 0) {
			headerCount += readCount;
		}
		// Exactly "-----BEGIN" in the first 10 bytes marks armored Base64 input with header and
		// footer lines.
		if((new String(headers)).equals("-----BEGIN")) {
			// BASE64 형태의 입력 데이터로 간주한다.
			do{
				// This discards the rest of the BEGIN line. A CR is followed by one more read so
				// that a CRLF pair is consumed whole.
				ch = pushbackInputStream.read();
			} while(ch != 0x0D && ch != 0x0A && ch != -1);
			if(ch == 0x0D)
				pushbackInputStream.read();
			format = FORMAT_BASE64;
			derInputStream = new Base64InputStream(pushbackInputStream);
			base64 = true;	// 파싱 후 종료 헤더를 건너뛰기 위해 표시한다.
		} else {
			pushbackInputStream.unread(headers, 0, headerCount);
			ch = pushbackInputStream.read();
			pushbackInputStream.unread(ch);

			// A first character in 'A'-'M' or 'g'-'z' is taken as Base64. For example, DER
			// starting with 0x30 encodes to a leading 'M', while the raw 0x30 byte is '0' and
			// falls through to DER.
			if(ch >= 'A' && ch <= 'M' || ch >= 'g' && ch <= 'z') {
				// BASE64 형태의 입력 데이터로 간주한다.
				format = FORMAT_BASE64;
				derInputStream = new Base64InputStream(pushbackInputStream);
			} else {
				// DER 형태의 입력 데이터로 간주한다.
				format = FORMAT_DER;
				derInputStream = pushbackInputStream;
			}
		}

		// 입력 스트림이 준비되었다. 파싱하도록 한다.
		try {
            // Tracing records exactly the bytes DERCoder consumes. encoded therefore holds decoded
            // DER even for Base64 input.
            TraceInputStream tInputStream = new TraceInputStream(derInputStream);
			root = DERCoder.read(tInputStream);
            encoded = tInputStream.getTraced();
		} catch(ASN1Exception e) {
			// DER 파싱중 에러가 발생하였다. 모든 관련 객체를 모두 제거한다.
			root = null;
            // Only ASN1Exception clears the state. An IOException propagates and leaves root and
            // encoded as they were.
            encoded = null;
			throw e;
		}

		if(base64){	// 나머지 개행문자를 모두 pushback stream에서 제거한다.
			pushbackInputStream.skip(10);	// 종료 헤더의 앞 10바이트를 건너 뛴다.
			do{
				ch = pushbackInputStream.read();
			} while(ch != 0x0D && ch != 0x0A && ch != -1);	//TYPE의 나머지 구간과 개행문자까지를 무시한다.
			if(ch == 0x0D)
				pushbackInputStream.read();
		}
    }

	/**
	 * 해당 ASN.1 구조에서 입력 index값에 대해 root의 서브 컴포넌트를 돌려주는 메쏘드.
	 * @param index 엔트리의 index
	 * @return 입력 Index값의 ASN1 객체
	 * @exception ASN1Exception root 객체가 서브 컴포넌트를 지원하지 않는 경우 등에 던져진다.
	 */
	public ASN1 getComponentAt(int index) throws ASN1Exception {
		return root.getComponentAt(index);
	}

	/**
	 * 해당 ASN.1 구조의 인코딩된 바이트 배열을 출력하는 메쏘드
	 * @param outputStream 인코딩된 값을 출력할 OutputStream.
	 * @exception IOException 쓰기 오류가 있는 경우에 이 예외가 발생한다.
	 */
	public void write(OutputStream outputStream) throws IOException {
		outputStream.write(getEncoded());
	}

	/**
	 * 해당 ASN.1 객체의 ToBeSigned 데이터(즉, 최상위 SEQUENCE 안의 첫 번째 SEQUENCE 요소 전체) 바이트 배열을 구하기 위한 메쏘드.
	 * @return  ToBeSigned 데이터 바이트 배열.
	 * @exception ASN1Exception 객체가 SEQUENCE가 아닌 경우나 길이가 indefinite length 형식의 경우 이 예외가 발생한다.
	 */
	public byte[] getTbsBytes() throws ASN1Exception {
		byte[] data = encoded;
		int i = 0, byteCount = 0;

		if(data.length < 2)
			throw new ASN1Exception("예상치 못한 ASN.1 객체의 마지막에 도달했습니다.");
		// 0x30 is SEQUENCE, tag 16 combined with the constructed bit 32.
		if(data[i++] != 0x30)
			throw new ASN1Exception("SEQUENCE 타입의 객체가 아닙니다.");
		// In long form, the loop steps over the length octets; short form has none. For 0x30 0x82
		// 0x01 0x0A, i moves to 4.
		if(((byteCount = (data[i++] & 0xFF)) == 128))
			throw new ASN1Exception("ASN.1 무한 길이(indefinite length) 형식은 지원하지 않습니다.");
		else if(byteCount > 128)
			byteCount &= 0x7F;
		else
			byteCount = 0;
		i += byteCount;

		// 첫 번째 SEQUENCE 요소를 찾는다.
		while(i < data.length && data[i] != 0x30) i++;
		if(i + 1 >= data.length)
			throw new ASN1Exception("예상치 못한 ASN.1 객체의 마지막에 도달했습니다.");
		int[] realindex = new int[1];
		// buf covers the inner element's tag, its length octets and its content. An element at i=4
		// starting 0x30 0x81 0xF0 gives realindex 7 and idx 240, so 243 bytes are copied.
		int idx = readLength(data, i+1, realindex);
		if(idx < 0 || idx > data.length - realindex[0])
			throw new ASN1Exception("예상치 못한 ASN.1 객체의 마지막에 도달했습니다.");

		byte[] buf = new byte[realindex[0] + idx - i];
		System.arraycopy(data, i, buf, 0, idx + realindex[0] - i);

		return buf;
	}

	/**
	 * 해당 객체의 root를 반환하기 위한 메쏘드.
	 * @return root 객체
	 */
	public ASN1 getRoot() {
		return root;
	}

	/**
	 * 해당 객체의 subcomponent count를 반환하는 메쏘드.
	 * @return Subcomponent count
	 * @exception ASN1Exception root 객체의 subcomponent count를 구하는 과정에서 에러가 난 경우에 이 예외가 발생한다.
	 */
	public int countComponents() throws ASN1Exception {
		return root.countComponents();
	}

	/**
	 * 인코딩된 해당 객체의 바이트 배열을 반환하는 메쏘드이다.
	 * @return 인코딩된 해당 객체의 바이트 배열
	 */
	public byte[] getEncoded() {
		return encoded;
	}
	
	/**
	 * 인코딩된 해당 객체의 MD5 해쉬값을 반환하는 메쏘드.
	 * @return MD5 해쉬값
	 */
	public byte[] md5Digest() { 
		MessageDigest2 messageDigest;
		try {
			messageDigest = MessageDigest2.getInstance("MD5", "hsjpki");
		} catch(AlgorithmException e) {
			// Lookup failures become unchecked, so md5Digest declares no exceptions.
			throw new RuntimeException("MD5 알고리즘을 찾을 수 없습니다.");
		} catch(CertificateException e) {
			throw new RuntimeException("hsjpki 제공자를 찾을 수 없습니다.");
		}
		messageDigest.update(encoded);
		return messageDigest.digest();
	}

	/**
	 * 해당 ASN.1 클래스에 대해 디버깅한 트리 문자열을 반환하는 메쏘드.
	 * @return ASN.1 클래스에 대해 디버깅한 트리 문자열을 반환한다.
	 */
	public String toString() {
		return dumpTree(root, "");
	}

    /**
     * 읽어 들인 바이트를 모두 기록해 두는 입력 스트림.
     */
    class TraceInputStream extends FilterInputStream
    {
        /**
         * 8192 is only the initial capacity; the buffer grows as needed.
         */
        private ByteArrayOutputStream traceBuffer = new ByteArrayOutputStream(8192);

        public TraceInputStream(InputStream inputStream)
        {
            super(inputStream);
        }

        public byte[] getTraced()
        {
            return traceBuffer.toByteArray();
        }

        /**
         * Only the read methods record bytes. skip() is inherited from FilterInputStream and
         * passes straight through, so skipped bytes are not traced.
         */
        @Override
        public int read() throws IOException
        {
            int ch;
            ch = in.read();
            if(ch != -1) {
                traceBuffer.write(ch);
            }
            return ch;
        }

        @Override
        public int read(byte[] values, int index, int length) throws IOException
        {
            int read;
            read = in.read(values, index, length);
            // An end of stream (-1) or a zero-length read records nothing.
            if(read > 0)
                traceBuffer.write(values, index, read);
            return read;
        }
    }
}
