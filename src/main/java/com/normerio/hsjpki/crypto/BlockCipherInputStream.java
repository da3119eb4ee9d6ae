/*
 * Runs an underlying stream through a CipherWrapper as it is read: fillBuffer reads raw bytes into
 * inputBuffer and passes them to the cipher's update, or to doFinal once the source ends. The read
 * methods then hand out the result from buffer. The cipher must already be initialized.
 */
package com.normerio.hsjpki.crypto;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 블록 암호 알고리즘을 쓸 때 사용하는 InputStream. FilterInputStream을 상속했다.
 *
 */
public class BlockCipherInputStream extends FilterInputStream {
    private CipherWrapper cipher;
    private byte[] inputBuffer;
    private byte[] buffer;
    /**
     * remaining is the number of unread bytes in buffer starting at position; filled is the count
     * of raw bytes waiting in inputBuffer.
     */
    private int remaining;
    private int filled;
    private int position;
    private boolean eof = false;

    public BlockCipherInputStream(InputStream input, CipherWrapper cipher) {
        this(input, cipher, 1024);
    }

    public BlockCipherInputStream(InputStream input,
                                  CipherWrapper cipher, int bufferSize) {
        // The buffer is rounded down to a whole number of blocks. With a 16-byte block, a size of
        // 1000 becomes 1000 - 8 = 992, and a size of 10 is raised to 16.
        super(input);
        this.cipher = cipher;
        // 버퍼 크기를 블록 크기의 배수로 맞춘다.
        inputBuffer = new byte[bufferSize < this.cipher.getBlockSize() ?
                this.cipher.getBlockSize() : bufferSize
                        - bufferSize % this.cipher.getBlockSize()];
    }

    /**
     * Returns the number of bytes now readable, which can be 0 when update gives no output yet, or
     * -1 after the end. It throws EOFException if ten reads in a row return 0.
     */
    private int fillBuffer() throws IOException {
        if (!eof) {
            int n = 0;
            // 데이터가 없으면 최대 10번까지 다시 읽는다.
            for (int i = 0; i < 10; i++) {
                n = in.read(inputBuffer, filled, inputBuffer.length - filled);
                if (n != 0)
                    break;
            }
            if (n == 0) {
                throw new EOFException("입력 스트림에 가용한 데이터가 없습니다.");
            }
            if (n == -1) {
                eof = true;
                n = 0;
            }
            filled += n;
            try {
                // doFinal flushes whatever the cipher still holds; every later call returns -1.
                if (eof)
                    buffer = cipher.doFinal();
                else {
                    buffer = cipher.update(inputBuffer, 0, filled);
                    filled = 0;
                }
            } catch (CipherException e) {
                throw new IOException("암복호화 오류: " + e.toString());
            }
            remaining = buffer.length;
            position = 0;
            return remaining;
        } else {
            return -1;
        }
    }

    public synchronized int available() throws IOException {
        return remaining;
    }

    public synchronized int read() throws IOException {
        // Loops because a refill can yield zero bytes.
        do {
            if (remaining > 0) {
                remaining--;
                return buffer[position++] & 0xff;
            }
        } while (fillBuffer() != -1);
        return -1;
    }

    public synchronized int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public synchronized int read(byte b[], int off, int len)
            throws IOException {
        int count = 0;
        do {
            // Drains buffer and refills until it holds at least len bytes. At the end it returns
            // the partial count, or -1 if nothing was copied.
            if (remaining >= len)
                break;
            if (remaining > 0) {
                System.arraycopy(buffer, position, b, off + count, remaining);
                int n = remaining;
                len -= n;
                count += n;
                remaining = 0;
            }
            if (fillBuffer() == -1)
                return count != 0 ? count : -1;
        } while (true);
        System.arraycopy(buffer, position, b, off + count, len);
        remaining -= len;
        position += len;
        count += len;
        return count;
    }

    /**
     * Skips by reading n bytes into a scratch array, and reports 0 instead of -1 at the end.
     */
    public synchronized long skip(long n) throws IOException {
        int count = read(new byte[(int) n]);
        return count < 0 ? 0 : count;
    }
}
