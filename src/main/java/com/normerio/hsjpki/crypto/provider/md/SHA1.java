/*
 * Computes SHA-1 digests incrementally as a MessageDigest2 engine. engineUpdate gathers input into
 * a 64-byte buffer and runs processBlock on each full block, folding it into the five-word
 * chaining state, while byteCount tracks the total length. engineDigest pads the message through
 * the same update path, reads the state out big-endian, then resets so the object can hash a new
 * message. clone and deserialization carry over the state, buffer and count, and rebuild the
 * scratch arrays that are not serialized.
 */
package com.normerio.hsjpki.crypto.provider.md;

import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class SHA1 extends MessageDigest2 implements Serializable, Cloneable
{
    private static final int blockSize = 64;

    private static final int digestLength = 20;

    /**
     * One 0x80 byte (a single 1 bit) followed by zeros; its 64 bytes cover the longest padding
     * run, which is 64 bytes when 56 bytes are left over.
     */
    private static final byte padding[];

    /**
     * Bytes fed since the last reset; its low six bits give how much of buffer is in use, and it
     * supplies the bit length written during padding.
     */
    private long byteCount;

    /**
     * Scratch array for the single-byte update; it is transient, so readObject recreates it.
     */
    private transient byte singleByte[];

    /**
     * Five-word chaining value, updated in place by processBlock and read out by padAndGetDigest.
     */
    private int state[];

    /**
     * Holds the bytes of an incomplete block between calls; only the first byteCount mod 64 bytes
     * are meaningful.
     */
    private byte buffer[];

    /**
     * 80-word message schedule reused for every block; its contents matter only within one
     * processBlock call, so it is not serialized.
     */
    private transient int schedule[];

    public SHA1()
    {
        super("SHA-1");
        singleByte = new byte[1];
        state = new int[5];
        buffer = new byte[64];
        schedule = new int[80];
        // Must run after state and buffer are allocated, because engineReset writes into them.
        engineReset();
    }

    /**
     * Default deserialization leaves the transient arrays null, so they are rebuilt here before
     * any update or digest call.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        singleByte = new byte[1];
        schedule = new int[80];
    }

    /**
     * Captures the length before padding, appends 0x80 and zeros until the length is 56 mod 64,
     * then appends the 64-bit big-endian bit count so the final block is compressed, and
     * serializes the state. It leaves byteCount advanced, so the caller must reset afterwards.
     */
    private byte[] padAndGetDigest()
    {
        byte tail[] = new byte[8];
        // Taken before any padding is added, because the padding updates below also raise
        // byteCount; a count of 3 bytes gives 24 bits.
        long bitCount = byteCount << 3;
        for(int i = 0; i < 8; i++)
            tail[7 - i] = (byte)(int)(bitCount >>> i * 8);

        int leftOver = (int)(byteCount & 63L);
        // With 3 bytes left over, 53 padding bytes and the 8-byte length complete a 64-byte block;
        // with 60 left over, 56 is already passed, so 60 bytes are added and the length ends a
        // second block at 128.
        int minRequired = leftOver < 56 ? 56 - leftOver : 120 - leftOver;
        engineUpdate(padding, 0, minRequired);
        engineUpdate(tail, 0, 8);
        byte digest[] = new byte[20];
        int pos = 0;
        // Each state word becomes four digest bytes, most significant first.
        for(int i = 0; i < 20; i += 4)
        {
            digest[i] = (byte)(state[pos] >> 24);
            digest[i + 1] = (byte)(state[pos] >> 16);
            digest[i + 2] = (byte)(state[pos] >> 8);
            digest[i + 3] = (byte)state[pos];
            pos++;
        }

        return digest;
    }

    /**
     * Compresses one 64-byte block at offset into state: loads 16 big-endian words, expands them
     * to 80, runs 80 rounds in four stages of 20, each with its own boolean function and constant,
     * and adds the result into the chaining value. Instead of moving all five values each round,
     * each statement updates a different register.
     */
    private final void processBlock(byte block[], int offset)
    {
        for(int i = 0; i < 16; i++)
        {
            // Masking the three lower bytes stops sign extension; the top byte needs no mask
            // because shifting by 24 drops its extended bits.
            schedule[i] = 0xff & block[offset + 3] | (0xff & block[offset + 2]) << 8 | (0xff & block[offset + 1]) << 16 | block[offset] << 24;
            offset += 4;
        }

        int w0 = schedule[0];
        int w1 = schedule[1];
        int w2 = schedule[2];
        int w3 = schedule[3];
        int w4 = schedule[4];
        int w5 = schedule[5];
        int w6 = schedule[6];
        int w7 = schedule[7];
        int w8 = schedule[8];
        int w9 = schedule[9];
        int w10 = schedule[10];
        int w11 = schedule[11];
        int w12 = schedule[12];
        int w13 = schedule[13];
        int w14 = schedule[14];
        int w15 = schedule[15];
        // w0..w15 form a sliding window of the last 16 words, so w13, w8, w2 and w0 are the words
        // 3, 8, 14 and 16 back; their XOR is then rotated left by one bit.
        for(int pos = 16; pos < 80; pos++)
        {
            int wi = w13 ^ w8 ^ w2 ^ w0;
            wi = wi >>> 31 | wi << 1;
            schedule[pos] = wi;
            w0 = w1;
            w1 = w2;
            w2 = w3;
            w3 = w4;
            w4 = w5;
            w5 = w6;
            w6 = w7;
            w7 = w8;
            w8 = w9;
            w9 = w10;
            w10 = w11;
            w11 = w12;
            w12 = w13;
            w13 = w14;
            w14 = w15;
            w15 = wi;
        }

        // Each round adds the register playing a rotated left by 5, the stage function, a schedule
        // word and the stage constant into the register playing e, then rotates the register
        // playing b left by 30.
        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        int e = state[4];
        int pos = 0;
        // Rounds 0 to 17 use the choose function; pos takes the values 0, 6 and 12.
        while(pos < 18)
        {
            e += (a << 5 | a >>> 27) + (b & c | ~b & d) + schedule[pos] + 1518500249;
            b = b << 30 | b >>> 2;
            d += (e << 5 | e >>> 27) + (a & b | ~a & c) + schedule[pos + 1] + 1518500249;
            a = a << 30 | a >>> 2;
            c += (d << 5 | d >>> 27) + (e & a | ~e & b) + schedule[pos + 2] + 1518500249;
            e = e << 30 | e >>> 2;
            b += (c << 5 | c >>> 27) + (d & e | ~d & a) + schedule[pos + 3] + 1518500249;
            d = d << 30 | d >>> 2;
            a += (b << 5 | b >>> 27) + (c & d | ~c & e) + schedule[pos + 4] + 1518500249;
            c = c << 30 | c >>> 2;
            e += (a << 5 | a >>> 27) + (b & c | ~b & d) + schedule[pos + 5] + 1518500249;
            b = b << 30 | b >>> 2;
            // six rounds shift the register roles by one; move them back
            int temp = e;
            e = d;
            d = c;
            c = b;
            b = a;
            a = temp;
            pos += 6;
        }

        // Rounds 18 and 19 finish the first stage; each round outside a loop leaves the register
        // roles shifted by one.
        e += (a << 5 | a >>> 27) + (b & c | ~b & d) + schedule[pos] + 1518500249;
        b = b << 30 | b >>> 2;
        d += (e << 5 | e >>> 27) + (a & b | ~a & c) + schedule[pos + 1] + 1518500249;
        a = a << 30 | a >>> 2;
        // Rounds 20 to 37 use parity; i += 5 plus the loop increment makes i take 0, 6 and 12.
        for(int i = 0; i < 18; i++)
        {
            c += (d << 5 | d >>> 27) + (e ^ a ^ b) + schedule[i + 20] + 1859775393;
            e = e << 30 | e >>> 2;
            b += (c << 5 | c >>> 27) + (d ^ e ^ a) + schedule[i + 21] + 1859775393;
            d = d << 30 | d >>> 2;
            a += (b << 5 | b >>> 27) + (c ^ d ^ e) + schedule[i + 22] + 1859775393;
            c = c << 30 | c >>> 2;
            e += (a << 5 | a >>> 27) + (b ^ c ^ d) + schedule[i + 23] + 1859775393;
            b = b << 30 | b >>> 2;
            d += (e << 5 | e >>> 27) + (a ^ b ^ c) + schedule[i + 24] + 1859775393;
            a = a << 30 | a >>> 2;
            c += (d << 5 | d >>> 27) + (e ^ a ^ b) + schedule[i + 25] + 1859775393;
            e = e << 30 | e >>> 2;
            // six rounds shift the register roles by one; move them back
            int temp = e;
            e = d;
            d = c;
            c = b;
            b = a;
            a = temp;
            i += 5;
        }

        c += (d << 5 | d >>> 27) + (e ^ a ^ b) + schedule[38] + 1859775393;
        e = e << 30 | e >>> 2;
        b += (c << 5 | c >>> 27) + (d ^ e ^ a) + schedule[39] + 1859775393;
        d = d << 30 | d >>> 2;
        // Rounds 40 to 57 use the majority function.
        for(int i = 0; i < 18; i++)
        {
            a += (b << 5 | b >>> 27) + (c & d | c & e | d & e) + schedule[i + 40] - 1894007588;
            c = c << 30 | c >>> 2;
            e += (a << 5 | a >>> 27) + (b & c | b & d | c & d) + schedule[i + 41] - 1894007588;
            b = b << 30 | b >>> 2;
            d += (e << 5 | e >>> 27) + (a & b | a & c | b & c) + schedule[i + 42] - 1894007588;
            a = a << 30 | a >>> 2;
            c += (d << 5 | d >>> 27) + (e & a | e & b | a & b) + schedule[i + 43] - 1894007588;
            e = e << 30 | e >>> 2;
            b += (c << 5 | c >>> 27) + (d & e | d & a | e & a) + schedule[i + 44] - 1894007588;
            d = d << 30 | d >>> 2;
            a += (b << 5 | b >>> 27) + (c & d | c & e | d & e) + schedule[i + 45] - 1894007588;
            c = c << 30 | c >>> 2;
            // six rounds shift the register roles by one; move them back
            int temp = e;
            e = d;
            d = c;
            c = b;
            b = a;
            a = temp;
            i += 5;
        }

        a += (b << 5 | b >>> 27) + (c & d | c & e | d & e) + schedule[58] - 1894007588;
        c = c << 30 | c >>> 2;
        e += (a << 5 | a >>> 27) + (b & c | b & d | c & d) + schedule[59] - 1894007588;
        b = b << 30 | b >>> 2;
        // Rounds 60 to 77 use parity again.
        for(int i = 0; i < 18; i++)
        {
            d += (e << 5 | e >>> 27) + (a ^ b ^ c) + schedule[i + 60] - 899497514;
            a = a << 30 | a >>> 2;
            c += (d << 5 | d >>> 27) + (e ^ a ^ b) + schedule[i + 61] - 899497514;
            e = e << 30 | e >>> 2;
            b += (c << 5 | c >>> 27) + (d ^ e ^ a) + schedule[i + 62] - 899497514;
            d = d << 30 | d >>> 2;
            a += (b << 5 | b >>> 27) + (c ^ d ^ e) + schedule[i + 63] - 899497514;
            c = c << 30 | c >>> 2;
            e += (a << 5 | a >>> 27) + (b ^ c ^ d) + schedule[i + 64] - 899497514;
            b = b << 30 | b >>> 2;
            d += (e << 5 | e >>> 27) + (a ^ b ^ c) + schedule[i + 65] - 899497514;
            a = a << 30 | a >>> 2;
            // six rounds shift the register roles by one; move them back
            int temp = e;
            e = d;
            d = c;
            c = b;
            b = a;
            a = temp;
            i += 5;
        }

        d += (e << 5 | e >>> 27) + (a ^ b ^ c) + schedule[78] - 899497514;
        a = a << 30 | a >>> 2;
        c += (d << 5 | d >>> 27) + (e ^ a ^ b) + schedule[79] - 899497514;
        e = e << 30 | e >>> 2;
        // The eight rounds run outside the loops leave the roles rotated three places, so c holds
        // the new first word, d the second, e the third, a the fourth and b the fifth.
        state[0] += c;
        state[1] += d;
        state[2] += e;
        state[3] += a;
        state[4] += b;
    }

    @Override
    protected void engineReset()
    {
        // A zero count marks the buffer empty whatever it holds; the five words are the standard
        // SHA-1 initial chaining values.
        byteCount = 0L;
        state[0] = 1732584193;
        state[1] = -271733879;
        state[2] = -1732584194;
        state[3] = 271733878;
        state[4] = -1009589776;
        ArrayUtils.clear(buffer);
    }

    @Override
    protected void engineUpdate(byte b)
    {
        // Goes through the array update, so buffering and counting happen in one place.
        singleByte[0] = b;
        engineUpdate(singleByte, 0, 1);
    }

    @Override
    public Object clone()
    {
        // A fresh instance brings its own scratch arrays; copying buffer, count and state lets
        // copy and original go on hashing independently.
        SHA1 copy = new SHA1();
        ArrayUtils.copyBytes(buffer, 0, copy.buffer, 0, 64);
        copy.byteCount = byteCount;
        ArrayUtils.copyInts(state, 0, copy.state, 0, 5);
        return copy;
    }

    @Override
    protected int engineGetDigestLength()
    {
        return 20;
    }

    /**
     * byteCount is advanced first, so partial must be read before it. Example: with 10 bytes
     * buffered and 100 supplied, 54 complete the buffer and are compressed, the remaining 46 hold
     * no full block, and they go to the start of buffer, matching 110 mod 64 = 46.
     */
    @Override
    protected void engineUpdate(byte input[], int offset, int length)
    {
        int partial = (int)(byteCount & 63L);
        byteCount += length;
        int amount;
        if(partial != 0)
        {
            amount = 64 - partial;
            if(amount <= length)
            {
                ArrayUtils.copyBytes(input, offset, buffer, partial, amount);
                processBlock(buffer, 0);
                length -= amount;
                offset += amount;
            } else
            {
                ArrayUtils.copyBytes(input, offset, buffer, partial, length);
                length = 0;
            }
            if(length == 0)
                return;
        }
        // Full blocks are compressed straight from input without copying into buffer.
        for(; length >= 64; offset += 64)
        {
            processBlock(input, offset);
            length -= 64;
        }

        if(length > 0)
            ArrayUtils.copyBytes(input, offset, buffer, 0, length);
    }

    @Override
    protected byte[] engineDigest()
    {
        byte digestBytes[] = padAndGetDigest();
        // Returns the engine to its initial state for the next message.
        engineReset();
        return digestBytes;
    }

    /**
     * Hashes the first length bytes of input after any data already fed, then finishes and resets.
     */
    protected byte[] digestBytes(byte input[], int length)
    {
        engineUpdate(input, 0, length);
        return engineDigest();
    }

    protected int getBlockLength()
    {
        return 64;
    }

    static 
    {
        byte bytes[] = new byte[64];
        bytes[0] = -128;
        padding = bytes;
    }
}
