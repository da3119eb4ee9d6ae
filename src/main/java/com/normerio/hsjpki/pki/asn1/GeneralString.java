/*
 * Holds an ASN.1 GeneralString as a Java String. decodeContent reads exactly the given number of
 * content bytes and turns them into text with the platform default charset. encodeContent writes
 * the string's bytes with that same default charset.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GeneralString extends ASN1 {
    protected GeneralString() {
        type = ASN1Type.GENERAL_STRING;
    }

    /**
     * value 변수를 초기화한다.
     * @param value GeneralString 값
     */
    public GeneralString(String value) {
        this();
        this.value = value;
    }

    /**
     * GeneralString value를 복호화한다.
     * @param in 입력 스트림
     * @param length GeneralString 객체 타입으로 부호화된 값의 길이
     * @throws IOException I/O 오류가 발생하는 경우
     */
    @Override
    protected void decodeContent(InputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("잘못된 길이입니다. 현재 길이 = " + length);
        }
        // The buffer is capped at 8192 bytes, so a large declared length is read in pieces. For
        // example, length 20000 needs at least three reads (8192, 8192, 3616). Length 0 skips the
        // loop and yields an empty string.
        int bufferSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
        byte[] buffer = new byte[bufferSize];
        int left = length;
        while (left > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, left));
            // If the stream ends before `length` bytes arrive, decoding fails instead of returning
            // a shortened string.
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            left -= n;
        }
        byte[] bytes = out.toByteArray();
        // Decoding and encoding both use the default charset, so a round trip keeps the text only
        // when that charset is the same at both ends.
        value = new String(bytes);
    }

    @Override
    protected void encodeContent(OutputStream out) throws IOException {
        out.write(value.getBytes());
    }

    @Override
    public void setValue(Object value) {
        this.value = (String) value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public String toString() {
        return super.toString() + '"' + value + '"';
    }

    private String value;
}
