/*
 * Passes reads through to the wrapped stream and feeds each byte actually returned into the
 * digest, so after reading to the end the digest covers exactly the bytes the caller saw.
 */
package com.normerio.hsjpki.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 읽어 들이는 모든 바이트로 주어진 MessageDigest2 를 갱신하는 입력 스트림.
 */
public class DigestInputStream extends FilterInputStream {
    protected MessageDigest2 digest;

    public DigestInputStream(InputStream in, MessageDigest2 digest) {
        super(in);
        this.digest = digest;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b != -1)
            digest.update((byte) b);
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        // Only the n bytes read are hashed; a result of 0 or -1 at end of stream leaves the digest
        // unchanged.
        if (n > 0)
            digest.update(b, off, n);
        return n;
    }
}
