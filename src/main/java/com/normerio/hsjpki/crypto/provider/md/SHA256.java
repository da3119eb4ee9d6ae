/*
 * Computes SHA-256 digests incrementally. engineUpdate buffers input in 64-byte blocks and calls
 * processBlock on each full one; processBlock expands a 64-word schedule with the small sigma
 * functions and runs 64 rounds with the big sigma, choose and majority functions and
 * roundConstants. engineDigest pads with 0x80, zeros and the 64-bit bit length, writes the eight
 * state words big-endian and resets. Serialization keeps state, buffer and count, and readObject
 * rebuilds the transient scratch arrays.
 */
package com.normerio.hsjpki.crypto.provider.md;

import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class SHA256 extends MessageDigest2 implements Serializable, Cloneable
{
    private static final int digestLength = 32;

    private static final int blockLength = 64;

    /**
     * 0x80 then zeros; 64 bytes covers the longest padding run padAndGetDigest requests.
     */
    private static final byte padding[];

    /**
     * One constant per round, indexed by round number in processBlock.
     */
    private static final int roundConstants[];

    /**
     * Bytes hashed since reset; the low six bits give how much of buffer is filled.
     */
    private long byteCount;

    private transient byte singleByte[];

    private int state[];

    private byte buffer[];

    /**
     * Overwritten for each block, so it is not serialized.
     */
    private transient int schedule[];

    public SHA256()
    {
        super("SHA-256");
        singleByte = new byte[1];
        state = new int[8];
        buffer = new byte[64];
        schedule = new int[64];
        engineReset();
    }

    /**
     * Default deserialization leaves the transient arrays null, so they are recreated here.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        singleByte = new byte[1];
        schedule = new int[64];
    }

    /**
     * Applied to the schedule word 15 back; the last term is a plain shift, so those bits are
     * dropped rather than rotated.
     */
    private static int smallSigma0(int i)
    {
        return rotateRight(i, 7) ^ rotateRight(i, 18) ^ shiftRight(i, 3);
    }

    private static int shiftRight(int i, int n)
    {
        return i >>> n;
    }

    private static int majority(int x, int y, int z)
    {
        // The XOR form equals a bitwise majority: with two bits set exactly one pair term is 1,
        // and with three set 1^1^1 is 1.
        return x & y ^ x & z ^ y & z;
    }

    private byte[] padAndGetDigest()
    {
        byte tail[] = new byte[8];
        // Computed before padding, because the engineUpdate calls below also advance byteCount.
        long bitCount = byteCount << 3;
        for(int i = 0; i < 8; i++)
            tail[7 - i] = (byte)(int)(bitCount >>> i * 8);

        int leftOver = (int)(byteCount & 63L);
        // Example: with 56 bytes left over, 64 padding bytes are needed, so the 8-byte length ends
        // a second block at 128.
        int minRequired = leftOver < 56 ? 56 - leftOver : 120 - leftOver;
        engineUpdate(padding, 0, minRequired);
        engineUpdate(tail, 0, 8);
        byte digest[] = new byte[32];
        int pos = 0;
        for(int i = 0; i < 32; i += 4)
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
     * Applied to the schedule word 2 back.
     */
    private static int smallSigma1(int i)
    {
        return rotateRight(i, 17) ^ rotateRight(i, 19) ^ shiftRight(i, 10);
    }

    private final void processBlock(byte block[], int offset)
    {
        for(int i = 0; i < 16; i++)
        {
            // Big-endian load; the lower bytes are masked to stop sign extension.
            schedule[i] = 0xff & block[offset + 3] | (0xff & block[offset + 2]) << 8 | (0xff & block[offset + 1]) << 16 | block[offset] << 24;
            offset += 4;
        }

        for(int i = 16; i < 64; i++)
            schedule[i] = smallSigma1(schedule[i - 2]) + schedule[i - 7] + smallSigma0(schedule[i - 15]) + schedule[i - 16];

        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        int e = state[4];
        int f = state[5];
        int g = state[6];
        int h = state[7];
        // Each round shifts every register down one place; T1 is added into the old d to form the
        // new e, and T1 + T2 becomes the new a.
        for(int i = 0; i < 64; i++)
        {
            int T1 = h + bigSigma1(e) + choose(e, f, g) + roundConstants[i] + schedule[i];
            int T2 = bigSigma0(a) + majority(a, b, c);
            h = g;
            g = f;
            f = e;
            e = d + T1;
            d = c;
            c = b;
            b = a;
            a = T1 + T2;
        }

        // Adding into the chaining value makes each block build on all earlier ones.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;
        state[5] += f;
        state[6] += g;
        state[7] += h;
    }

    private static int bigSigma1(int i)
    {
        return rotateRight(i, 6) ^ rotateRight(i, 11) ^ rotateRight(i, 25);
    }

    private static int bigSigma0(int i)
    {
        return rotateRight(i, 2) ^ rotateRight(i, 13) ^ rotateRight(i, 22);
    }

    private static int rotateRight(int i, int n)
    {
        // Valid for n from 1 to 31; subtraction binds tighter than the shift, so the left shift is
        // by 32 - n, and for n = 7 the low 7 bits move to the top.
        return i >>> n | i << 32 - n;
    }

    private static int choose(int x, int y, int z)
    {
        // Takes each bit from y where x is 1 and from z where x is 0.
        return x & y ^ ~x & z;
    }

    @Override
    protected void engineReset()
    {
        byteCount = 0L;
        // Standard SHA-256 initial chaining values; the zeroed count marks buffer empty.
        state[0] = 1779033703;
        state[1] = -1150833019;
        state[2] = 1013904242;
        state[3] = -1521486534;
        state[4] = 1359893119;
        state[5] = -1694144372;
        state[6] = 528734635;
        state[7] = 1541459225;
        ArrayUtils.clear(buffer);
    }

    @Override
    protected void engineUpdate(byte b)
    {
        singleByte[0] = b;
        engineUpdate(singleByte, 0, 1);
    }

    @Override
    public Object clone()
    {
        // The new instance has its own scratch arrays; buffer, count and state are copied so both
        // can continue independently.
        SHA256 copy = new SHA256();
        ArrayUtils.copyBytes(buffer, 0, copy.buffer, 0, 64);
        copy.byteCount = byteCount;
        ArrayUtils.copyInts(state, 0, copy.state, 0, 8);
        return copy;
    }

    protected int getBlockLength()
    {
        return 64;
    }

    @Override
    protected int engineGetDigestLength()
    {
        return 32;
    }

    protected byte[] digestBytes(byte input[], int length)
    {
        engineUpdate(input, 0, length);
        return engineDigest();
    }

    @Override
    protected void engineUpdate(byte input[], int offset, int length)
    {
        // Read before byteCount is advanced. Example: with 60 bytes buffered and 10 supplied, 4
        // complete and compress the block, and the other 6 go to the start of buffer, matching 70
        // mod 64 = 6.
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
        for(; length >= 64; offset += 64)
        {
            // Full blocks are compressed straight from input.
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
        // Resets so the next message starts from the initial values.
        engineReset();
        return digestBytes;
    }

    static 
    {
        byte bytes[] = new byte[64];
        bytes[0] = -128;
        padding = bytes;
        roundConstants = (new int[] {
            1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 
            607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 
            770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 
            113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, 
            -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 
            659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, 
            -1866530822, -1538233109, -1090935817, -965641998
        });
    }
}
