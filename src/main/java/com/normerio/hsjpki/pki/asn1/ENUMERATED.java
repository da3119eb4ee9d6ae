package com.normerio.hsjpki.pki.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ENUMERATED extends ASN1 {
    private int value = -1;

    protected ENUMERATED() {
        type = ASN1Type.ENUMERATED;
    }

    /**
     * 초기화된 인스턴스 변수들을 이용해 객체를 생성한다.
     * @param value ENUMERATED 값
     */
    public ENUMERATED(int value) {
        this();
        this.value = value;
    }

    /**
     * value 를 복호화한다.
     * @param in 입력 스트림
     * @param length ENUMERATED 타입으로 부호화된 값의 길이
     * @throws IOException 입력 스트림을 읽을 때 I/O 오류가 발생하는 경우
     * @throws ASN1Exception 스트림의 객체 값이 ENUMERATED 타입에서 복호화시킬 정도로 너무 큰 정수인 경우
     */
    @Override
    protected void decodeContent(InputStream in, int length) throws IOException, ASN1Exception {
        // 값이 int 형으로 담을 수 있는 범위를 넘는 경우
        if (length > 5) {
            throw new ASN1Exception("ASN.1 ENUMERATED 타입으로는 너무 큰 정수입니다. 현재 길이 =" + length);
        }
        // Bytes are accumulated big-endian into the int; with five bytes the first is shifted out,
        // which leaves room for a leading 00 before four value bytes.
        value = (--length >= 0) ? (byte) in.read() : 0;
        for (; --length >= 0;) {
            value = (value << 8) | (in.read() & 0xff);
        }
    }

    @Override
    protected void encodeContent(OutputStream out) throws IOException {
        byte b;
        int n = value;

        // Writes one byte per step until only sign bits remain in n, 0 or -1.
        do {
            out.write(n);
            b = (byte) n;
            n = n >> 8;
        } while (n != 0 && n != -1);

        // 부호 비트가 값과 맞지 않으면 부호 바이트를 덧붙인다.
        if (((n == 0) && (b < 0)) || ((n == -1) && (b >= 0))) {
            // Example: 128 ends with n = 0 and last byte 0x80, so 0x00 is added; -129 ends with n
            // = -1 and last byte 0x7F, so 0xFF is added.
            out.write(n);
        }
    }

    @Override
    public void setValue(Object value) {
        // Accepts only an Integer; anything else raises ClassCastException.
        this.value = ((Integer) value).intValue();
    }

    @Override
    public Object getValue() {
        return new Integer(value);
    }

    public String toString() {
        return super.toString() + value;
    }
}
