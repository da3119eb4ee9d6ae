package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;

/**
 * Lengths are tracked in remaining: -2 marks the outermost stream, -1 a child of indefinite length
 * that ends at an end-of-contents marker, and zero or more the bytes left in a definite-length
 * child. Every child reads through its parent, so the root's pushback buffer serves the whole
 * chain.
 */
public class DERInputStream extends InputStream implements ASN1Constant {
    private InputStream source;    // 입력 소스
    private int remaining;    // 입력 소스에서 읽어야하는 바이트 수
    private int tag;    // 현재 스트림 내에서 가장 바깥쪽에 위치한 태그
    private boolean endOfContent = false;    // 마지막 부분을 다 읽었는지 여부

    /**
     * 인스턴스 변수들에 필요한 값들을 입력한 후, 새 <code>DERInputStream</code> 스트림을 생성한다.
     */
    private DERInputStream(DERInputStream source, int remaining, int tag) {
        this.remaining = remaining;
        this.tag = tag;
        this.source = source;
    }

    /**
     * 기본 생성자.
     * @param stream 입력 소스
     */
    public DERInputStream(InputStream stream) {
        // -2 tells readTag that there is no parent stream to notify at the end. The 32-byte
        // pushback buffer must hold every byte unread at once, including a tag of up to 10 bytes.
        remaining = -2;
        tag = -2;
        source = new PushbackInputStream(stream, 32);
    }

    /**
     * 다음 항목의 태그 바이트를 읽는다.
     * @param unread 다시 스트림에 태그 바이트를 쓸 것인지 여부
     * @return 읽은 태그 값
     * @throws IOException 태그 0이 잘못 나타나거나, 스트림 처리 과정 중 입출력 오류가 발생하는 경우
     */
    private int readTag(boolean unread) throws IOException {
        int tempByte;

        // Once the end has been seen, every later call returns -1 without reading.
        if (endOfContent) {
            return -1;
        }

        tempByte = read();
        if (tempByte == -1) {
            endOfContent = true;
        } else if (tempByte == 0) {    // 무한 길이 부호화
            // A 0 tag is accepted only where no byte count applies (remaining below 0, the root
            // included) and must be followed by a second 0 byte; the pair ends the content and is
            // reported as -1.
            if (remaining < 0) {
                endOfContent = true;
                if (read() != 0) {
                    throw new IOException("무한 길이 부호화의 두번째 바이트가 0이 아닙니다.");
                }
                tempByte = -1;
            } else {
                throw new IOException("태그 0이 발견되었지만 무한 길이 부호화가 아닙니다.");
            }
        } else if ((tempByte & 0x1f) == 0x1f) {
            int n = 10;
            byte[] bytes = new byte[n];
            bytes[0] = (byte) tempByte;
            int i = 1;
            int nextByte;
            tempByte = 0;

            // 여러 바이트로 된 태그 번호: 각 바이트의 하위 7비트를 이어 붙인다.
            do {
                nextByte = read();
                if (nextByte == -1 || i >= n) {
                    throw new IOException("잘못된 형식의 태그입니다.");
                }
                bytes[i++] = (byte) nextByte;
                tempByte = (tempByte << 7) | (nextByte & 0x7f);
            } while ((nextByte & 0x80) != 0);

            if (unread) {
                unreadBytes(bytes, i);
            }
        } else {
            if (unread) {
                unreadByte(tempByte);
            }
            // Only the tag number is returned; class and constructed bits are dropped, so 0x30
            // gives 16 and 0xA0 gives 0.
            tempByte &= 0x1f;
        }

        // When a child ends, the parent consumes any end-of-contents markers that follow at once,
        // so nested indefinite lengths close together. The cast holds because only the root has
        // remaining -2.
        if (endOfContent && remaining != -2) {    // 내부 무한 길이 부호화의 끝 부분에 도달하지만 입력 스트림은 끝나지 않은 경우
            ((DERInputStream) source).skipIndefiniteEnd();
        }
        return tempByte;
    }

    /**
     * 입력 스트림에 바이트를 다시 쓴다.
     * @param tempByte 다시 쓸 바이트
     * @throws IOException 스트림 처리 과정 중 입출력 오류가 발생하는 경우
     */
    private void unreadByte(int tempByte) throws IOException {
        // The byte travels back to the root's PushbackInputStream; each definite-length level on
        // the way gets its count back so the byte can be read again within its limit.
        if (source instanceof PushbackInputStream) {
            ((PushbackInputStream) source).unread(tempByte);
        } else {
            ((DERInputStream) source).unreadByte(tempByte);
        }
        if (remaining >= 0) {
            remaining++;
        }
    }

    /**
     * 입력 스트림에 여러 바이트들을 다시 쓴다.
     * @param bytes 다시 쓸 바이트 버퍼
     * @param length 버퍼 내에서 다시 쓸 바이트들의 길이
     * @throws IOException 스트림 처리 과정 중 입출력 오류가 발생하는 경우
     */
    private void unreadBytes(byte[] bytes, int length) throws IOException {
        if (source instanceof PushbackInputStream) {
            ((PushbackInputStream) source).unread(bytes, 0, length);
        } else {
            ((DERInputStream) source).unreadBytes(bytes, length);
        }
        if (remaining >= 0) {
            remaining += length;
        }
    }

    /**
     * 현재 위치부터 내부 요소를 count 개 건너뛴다.
     * @param count 건너뛸 요소의 개수 (음수이면 끝까지)
     * @return 건너뛴 요소의 개수
     * @throws IOException 스트림 처리 과정 중 입출력 오류가 발생하는 경우
     */
    private int skipElements(int count) throws IOException {
        int tempByte, length, i = 0;

        // A negative count means skip until the end of this stream.
        if (count < 0) {
            count = Integer.MAX_VALUE;
        }

        // The loop also stops at an element whose tag number is 0, since readTag then returns 0.
        while (i < count && (tempByte = readTag(false)) > 0) {
            if ((length = readLength()) >= 0) {
                skip(length);
            } else {
                // An indefinite-length element is skipped by draining a child stream up to its own
                // end marker.
                new DERInputStream(this, length, tempByte).skipElements(-1);
            }
            i++;
        }
        return i;
    }

    /**
     * 데이터 객체의 무한한 길이 부호화의 끝 부분을 건넌다.
     * @throws IOException 데이터 객체의 무한한 길이 부호화가 아닌 경우 혹은 스트림의 끝이 이미 지난 경우
     */
    private void skipIndefiniteEnd() throws IOException {
        int tempByte;

        if (endOfContent) {
            throw new IOException("스트림이 이미 종료되었습니다.");
        }

        tempByte = read();
        // A positive byte starts another element and is pushed back. A 0 byte must be this level's
        // end marker; in that case, and when the source is exhausted, the enclosing stream is
        // checked the same way.
        if (tempByte > 0) {
            unreadByte(tempByte);
        } else {
            if (tempByte == 0) {
                if (remaining < 0) {
                    endOfContent = true;
                    if (read() != 0) {
                        throw new IOException("무한 길이 부호화의 두번째 바이트가 0이 아닙니다.");
                    }
                } else {
                    throw new IOException("태그 0이 발견되었지만 무한 길이 부호화가 아닙니다.");
                }
            }
            if (source instanceof DERInputStream) {
                ((DERInputStream) source).skipIndefiniteEnd();
            }
        }
    }

    /**
     * 스트림으로부터 데이터 객체의 길이를 나타내는 바이트를 읽는다.
     * @return 읽은 길이 값, 무한 길이 부호화이면 -1
     * @throws IOException 스트림 처리 과정 중 입출력 오류가 발생하는 경우
     */
    private int readLength() throws IOException {
        int length;
        int n;

        // Short form is the byte itself; 0x80 means indefinite length; 0x81 to 0x84 give the
        // number of big-endian length bytes that follow. Example: 82 01 F4 gives 500.
        length = read() & 0xff;
        if (length >= 0x80) {
            if (length == 0x80) {
                return -1;
            }
            n = length & 0x7f;

            if (n > 4) {
                throw new IOException("너무 큰 ASN.1 객체입니다. 현재 길이 = " + n);
            }
            length = 0;

            while (--n >= 0) {
                length = (length << 8) | (read() & 0xff);
            }
        }
        // A four-byte length with the top bit set turns negative and is rejected here, as is any
        // length beyond what a definite-length stream has left.
        if (length < 0 || (remaining >= 0 && length > remaining)) {
            throw new IOException("ASN.1 객체의 길이가 남은 데이터보다 깁니다. 현재 길이 = " + length);
        }
        return length;
    }

    /**
     * 스트림으로부터 지정한 길이만큼의 내용 바이트를 읽는다.
     * @param len 읽을 바이트 수
     * @return 읽은 바이트 배열
     * @throws IOException 길이가 잘못되었거나 스트림이 먼저 끝나는 경우
     */
    private byte[] readContentBytes(int len) throws IOException {
        if (len < 0) {
            throw new IOException("DER 복호화 오류: 잘못된 길이입니다. 현재 길이 = " + len);
        }
        // The buffer is capped at 8192 bytes so a large declared length does not allocate up
        // front; length 0 returns an empty array, and an early end raises EOFException.
        int bufferSize = Math.min(len, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
        byte[] buffer = new byte[bufferSize];
        int left = len;
        while (left > 0) {
            int n = read(buffer, 0, Math.min(buffer.length, left));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            left -= n;
        }
        return out.toByteArray();
    }

    /**
     * 현재 위치의 데이터 객체가 OBJECT_IDENTIFIER 인지 판단하고, OBJECT_IDENTIFIER 라면 OBJECT IDENTIFIER 값을 읽어 반환한다.
     * 다른 형식의 데이터 객체라면 예외를 발생시킨다.
     * @return 읽은 OBJECT IDENTIFIER 값
     * @throws IOException 데이터 객체의 형식이 OBJECT_IDENTIFIER 가 아니거나, 스트림 처리 과정 중 입출력 오류가 발생하는 경우
     */
    public ObjectID readObjectID() throws IOException {
        int tag = readTag(false);

        if (tag != 6) {
            throw new IOException("다음 ASN.1 객체가 OBJECT IDENTIFIER가 아닙니다.");
        }
        final ObjectID temp = new ObjectID();
        temp.decodeContent(this, readLength());
        return temp;
    }

    /**
     * Returns remaining as it stands: -2 on the root and -1 on an indefinite-length child, not a
     * byte count.
     */
    @Override
    public int available() {
        return remaining;
    }

    /**
     * 현재 내장된 입력 스트림의 가장 바깥쪽 데이터 객체가 CONSTRUCTED 인지 판단한다.
     * @return CONSTRUCTED 이면 <code>true</code>, CONSTRUCTED 가 아니면 <code>false</code>
     * @throws IOException 스트림 처리 과정 중 입출력 오류가 발생하는 경우
     */
    public boolean isConstructed() throws IOException {
        // Peeks at the raw identifier byte; bit 0x20 marks the constructed form.
        int tag = readTagByte(true);
        return ((tag & 0x20) == 0x20);    // 0010 0000
    }

    /**
     * 현재 내장된 입력 스트림의 다음 TAG 형식을 반환한다.
     * @return TAG 의 첫번째 바이트
     * @throws IOException 스트림 처리 과정 중 입출력 오류가 발생하는 경우
     */
    public int peekTag() throws IOException {
        // Returns the tag number as readTag does, with every tag byte pushed back.
        return readTag(true);
    }

    /**
     * 현재 내장된 스트림의 데이터 객체가 CONTEXT-SPECIFIC 인지 판단한다.
     * @return CONTEXT-SPECIFIC 이면 <code>true</code>, CONTEXT-SPECIFIC 가 아니면 <code>false</code>
     * @throws IOException 스트림 처리 과정 중 입출력 오류가 발생하는 경우
     */
    public boolean isContextSpecific() throws IOException {
        int tag = readTagByte(true);
        // The top two bits 10 mark the context-specific class.
        return ((tag & 0xc0) == 0x80);    // 1100 0000 으로 앞의 2비트 판정
    }

    /**
     * 현재 위치의 데이터 객체가 OCTET STRING 인지 판단하고, OCTET STRING 이라면 OCTET STRING 의 값을 읽어 반환한다.
     * 다른 형식의 데이터 객체라면 예외를 발생시킨다.
     * @return 읽은 OCTET STRING 의 값
     * @throws IOException 데이터 객체의 형식이 OCTET STRING 이 아닌 경우, 데이터 객체가 무한 길이 부호화된 경우, 스트림 처리 과정 중 입출력 오류가 발생하는 경우
     */
    public byte[] readOctets() throws IOException {
        int tag, len;
        byte[] result;

        tag = readTag(false);
        // null signals that this stream's content has ended; OctetStringInputStream relies on it
        // to stop.
        if (tag == -1) {
            return null;
        }

        if (tag != 4) {
            throw new IOException("다음 ASN.1 객체가 BIT STRING이 아닙니다.");
        }

        len = readLength();
        if (len < 0) {
            throw new IOException("DER 복호화 오류: " + "무한 길이 부호화는 기본형 옥테트 문자열에 허용되지 않습니다.");
        }
        result = readContentBytes(len);
        return result;
    }

    /**
     * 현재 위치의 데이터 객체가 OCTET STRING 인지 판단하고, OCTET STRING 이라면 OCTET STRING 의 값을 읽어 그 값을 읽을 수 있는 새로운 스트림을 생성한다.
     * @return OCTET STRING 의 값을 읽을 수 있는 스트림
     * @throws IOException 데이터 객체의 형식이 OCTET STRING 이 아닌 경우, 스트림 처리 과정 중 입출력 오류가 발생하는 경우
     */
    public InputStream readOctetStringStream() throws IOException {
        InputStream stream;
        // The raw identifier byte is read instead of readTag so the constructed bit can be checked
        // below.
        int tag = read();
        if (tag == -1) {
            return null;
        }
        if ((tag & 0x1f) != 4) {
            throw new IOException("다음 ASN.1 객체가 OCTET STRING이 아닙니다.");
        }

        int len = readLength();
        if ((tag & 0x20) == 0) {    // FORM check
            byte[] octets = readContentBytes(len);
            // Peeking at the next tag consumes an end-of-contents marker that directly follows and
            // marks this stream ended; any other tag is pushed back.
            readTag(true);
            stream = new ByteArrayInputStream(octets);
        } else {
            if (len == -1) {
                // For indefinite length the first inner element decides: constructed segments come
                // back as a raw child stream, primitive ones are joined into one byte stream.
                if (isConstructed()) {
                    return new DERInputStream(this, len, tag);
                } else {
                    return new OctetStringInputStream(this, new DERInputStream(this, len, tag));
                }
            } else {
                return new DERInputStream(this, len, tag);
            }
        }
        return stream;
    }

    /**
     * 다음 데이터 객체가 CONTEXT-SPECIFIC 임을 판단하고, 그 태그 값을 반환한다.
     * @param expectedTag 기대하는 태그 값
     * @return 다음 데이터 객체의 실제 태그 값
     * @throws IOException 데이터 객체의 형식이 CONTEXT-SPECIFIC 이 아니거나, 스트림 처리 과정 중 입출력 오류가 발생하는 경우
     */
    public int readContextSpecificTag(int expectedTag) throws IOException {
        if (!isContextSpecific()) {
            throw new IOException("다음 ASN.1 객체가 CONTEXT-SPECIFIC이 아닙니다.");
        }

        // The tag just read is replaced in the stream by expectedTag as a single byte (with 0x20
        // added when constructed), so the next reader sees expectedTag as the identifier.
        expectedTag = isConstructed() ? expectedTag | 0x20 : expectedTag;
        int tag = readTag(false);
        unreadByte(expectedTag);
        return tag;
    }

    /**
     * 다음 Tag 를 읽는다.
     * @return 다음 태그 값
     * @param unread 다시 스트림에 태그 바이트를 쓸 것인지 여부
     * @throws IOException 스트림 처리 과정 중 입출력 오류가 발생하는 경우
     */
    public int readTagByte(boolean unread) throws IOException {
        int tag = read();
        // -1 at the end is never pushed back.
        if (unread && tag != -1) {
            unreadByte(tag);
        }
        return tag;
    }

    /**
     * 현재 위치의 데이터 객체(DER 구조의 데이터 객체)가 SEQUENCE 라면 SEQUENCE 의 내부 요소들에 접근할 수 있는 DERInputStream 을 반환한다.
     * 다른 형식의 데이터 객체라면 예외를 발생시킨다.
     * @throws IOException 데이터 객체의 형식이 SEQUENCE 가 아닌 경우, 스트림 처리 과정 중 입출력 오류가 발생하는 경우
     */
    public DERInputStream readSequence() throws IOException {
        int tag = readTag(false);
        if (tag != 16) {
            throw new IOException("다음 ASN.1 객체가 SEQUENCE가 아닙니다.");
        }
        // A length of -1 yields an indefinite-length child.
        return new DERInputStream(this, readLength(), tag);
    }

    /**
     * 다음과 같이 데이터를 DER 형식으로 복호화시킨다.
     * <ul>
     * <li> 현재 위치의 데이터 객체가 INTEGER 인지 판단한다.
     * <li> INTEGER 가 아니라면 예외를 발생시킨다.
     * <li> INTEGER 라면 길이만큼 다시 값을 읽는다.
     * </ul>
     * @return 읽은 INTEGER 값
     * @throws IOException 다음 ASN.1 객체의 타입이 INTEGER 가 아닌 경우, 스트림 처리 과정 중 입출력 오류가 발생하는 경우
     */
    public BigInteger readInteger() throws IOException {
        int tag;
        int len;
        byte[] bytes;

        tag = readTag(false);
        if (tag != 2) {
            throw new IOException("다음 ASN.1 객체가 INTEGER가 아닙니다.");
        }

        len = readLength();
        bytes = readContentBytes(len);
        // The content is read as big-endian two's complement; zero-length content makes the
        // BigInteger constructor throw NumberFormatException.
        return new BigInteger(bytes);
    }

    /**
     * A definite-length stream returns -1 once its count reaches 0, without touching the source.
     */
    @Override
    public int read() throws IOException {
        if (remaining < 0) {
            return source.read();
        }
        if (remaining > 0) {
            remaining--;
            return source.read();
        }
        return -1;
    }

    @Override
    public int read(byte[] bytes, int offset, int len) throws IOException {
        int n;
        int i;
        int control;

        if (remaining < 0) {
            n = source.read(bytes, offset, len);
        } else if (remaining > 0) {
            n = Math.min(len, remaining);
            remaining -= n;

            // Loops until exactly n bytes arrive, so a short read from the source does not shorten
            // the element; an early end raises EOFException.
            for (i = n; i > 0;) {
                control = source.read(bytes, offset, i);
                if (control < 0) {
                    throw new EOFException();
                }
                i -= control;
                offset += control;
            }
        } else {
            n = -1;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        if (remaining < 0) {
            return source.skip(n);
        } else {
            // A definite-length stream never asks the source to skip beyond its own remaining
            // count.
            int nBytes = Math.min((int) n, remaining);
            long skipped = source.skip(nBytes);
            remaining -= (int) skipped;
            return skipped;
        }
    }

    /**
     * 현재 위치의 데이터 객체가 CONTEXT-SPECIFIC 인지 판단하고, CONTEXT-SPECIFIC 라면 그 내부 객체들을 반환한다.
     * @return CONTEXT-SPECIFIC 의 내부 객체들을 읽을 수 있는 DERInputStream 스트림
     * @throws IOException 데이터 객체가 CONTEXT-SPECIFIC 이 아니거나, 스트림 처리 중 입출력 오류가 발생하는 경우
     */
    public DERInputStream openContextSpecific() throws IOException {
        int tag;
        int len;
        if (!isContextSpecific()) {
            throw new IOException("다음 ASN.1 객체가 CONTEXT-SPECIFIC이 아닙니다.");
        }
        // A length of -1 yields an indefinite-length child.
        tag = readTag(false);
        len = readLength();
        return new DERInputStream(this, len, tag);
    }

    /**
     * 무한 길이로 부호화된 CONSTRUCTED OCTET STRING 의 조각들을 이어서 읽는데 사용된다.
     */
    class OctetStringInputStream extends InputStream {
        /**
         * Joins the contents of consecutive primitive OCTET STRING segments into one stream.
         */
        private final DERInputStream owner;
        DERInputStream source;

        boolean finished;
        byte[] chunk;
        int chunkLength;
        int chunkOffset;

        public OctetStringInputStream(DERInputStream owner, DERInputStream source) {
            this.owner = owner;
            this.source = source;
            finished = false;
        }

        private int fillChunk() throws IOException {
            // finished stays true, so no segment is read after the end.
            if (finished) {
                return -1;
            }
            chunk = source.readOctets();
            if (chunk == null) {
                finished = true;
                return -1;
            } else {
                chunkLength = chunk.length;
                chunkOffset = 0;
                return chunkLength;
            }
        }

        @Override
        public int read() throws IOException {
            // Loops so that empty segments are passed over.
            while (chunkLength <= 0) {
                if (fillChunk() == -1) {
                    return -1;
                }
            }
            chunkLength -= 1;
            return chunk[chunkOffset++] & 0xff;
        }

        @Override
        public int read(byte[] bytes, int off, int len) throws IOException {
            int bytesRead = 0;
            // Copies what is left of the current segment and loads the next until the rest of the
            // request fits; returns a short count only at the end, or -1 when nothing was copied.
            // Example: segments of 3 and 5 bytes and a request of 6 copy 3 + 3 and leave 2.
            while (chunkLength < len) {
                if (chunkLength > 0) {
                    System.arraycopy(chunk, chunkOffset, bytes, off + bytesRead, chunkLength);
                    len -= chunkLength;
                    bytesRead += chunkLength;
                    chunkLength = 0;
                }

                if (fillChunk() == -1) {
                    return (bytesRead == 0) ? -1 : bytesRead;
                }
            }
            System.arraycopy(chunk, chunkOffset, bytes, off + bytesRead, len);
            chunkLength -= len;
            chunkOffset += len;
            bytesRead += len;
            return bytesRead;
        }

    }
}
