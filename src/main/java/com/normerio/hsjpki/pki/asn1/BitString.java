/*
 * Holds an ASN.1 BIT STRING as packed bytes plus a count of unused low-order bits in the last
 * byte. The constructors pack boolean arrays or strings of 0 and 1 characters, most significant
 * bit first. decodeContent reads the unused-bit count and then the data, and getBitString unpacks
 * the bytes back to text without the unused bits.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitString extends ASN1
{
    private int unusedBits;
    private byte[] bytes;

    protected BitString()
    {
        type = ASN1Type.BIT_STRING;
        bytes = null;
    }

    /**
     * Each bit is shifted into the low end of its byte, then the last partial byte is shifted left
     * by unusedBits so its bits sit at the high end. For example, {true,false,true} gives
     * unusedBits 5, builds one byte 0b101, and the final shift makes it 0xA0.
     */
    public BitString(boolean[] paramArrayOfBoolean)
    {
        this();

        int i = paramArrayOfBoolean.length;

        unusedBits = ((8 - (i % 8)) % 8);
        bytes = new byte[(i + 7) / 8];

        int j = 0;

        for (j = 0; j < i; j++)
        {
            bytes[(j / 8)] = (byte)(bytes[(j / 8)] << 1);

            if (paramArrayOfBoolean[j])
                bytes[(j / 8)] = (byte)(bytes[(j / 8)] + 1);
        }
        if (unusedBits > 0)
            bytes[(j / 8)] = (byte)(bytes[(j / 8)] << unusedBits);
    }

    /**
     * Packs the same way as the boolean constructor, and any character other than 1 counts as 0,
     * so "1x1" packs like "101".
     */
    public BitString(String paramString)
    {
        this();

        int i = paramString.length();

        unusedBits = ((8 - (i % 8)) % 8);
        bytes = new byte[(i + 7) / 8];

        int j = 0;

        for (j = 0; j < i; j++)
        {
            bytes[(j / 8)] = (byte)(bytes[(j / 8)] << 1);

            if (paramString.charAt(j) == '1')
                bytes[(j / 8)] = (byte)(bytes[(j / 8)] + 1);
        }
        if (unusedBits > 0)
            bytes[(j / 8)] = (byte)(bytes[(j / 8)] << unusedBits);
    }

    /**
     * The array is kept as given, and unusedBits is not checked against its length.
     */
    public BitString(byte[] paramArrayOfByte, int paramInt)
    {
        this();
        bytes = paramArrayOfByte;
        unusedBits = paramInt;
    }

    public BitString(byte[] paramArrayOfByte)
    {
        this();
        bytes = paramArrayOfByte;
        unusedBits = 0;
    }

    @Override
    protected void decodeContent(InputStream paramInputStream, int paramInt)
    throws IOException
    {
        if (paramInt < 1)
            throw new IOException("BitString의 길이가 올바르지 않음. 현재 길이 = " + paramInt);

        // The first content byte is the unused-bit count and the remaining length minus one bytes
        // are the data. A read result of -1 means the stream ended.
        unusedBits = paramInputStream.read();
        if (unusedBits < 0)
            throw new EOFException();

        bytes = readContent(paramInputStream, paramInt - 1);
    }

    private static byte[] readContent(InputStream in, int length)
    throws IOException
    {
        // Reads into a buffer of at most 8192 bytes and loops, because read may return fewer bytes
        // than asked. A declared length longer than the stream ends in EOFException rather than a
        // full-size allocation up front.
        byte[] buf = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        int remaining = length;

        while (remaining > 0)
        {
            int n = in.read(buf, 0, Math.min(remaining, buf.length));
            if (n < 0)
                throw new EOFException();
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    @Override
    protected void encodeContent(OutputStream paramOutputStream)
    throws IOException
    {
        paramOutputStream.write(bytes);
        paramOutputStream.write(unusedBits);
    }

    @Override
    public void setValue(Object paramObject)
    {
        bytes = ((byte[])paramObject);
    }

    public String getBitString()
    {
        StringBuffer localStringBuffer = new StringBuffer();

        int i = 0;
        int j = 0;

        // Every byte except the last gives eight characters, and the last byte gives only its top
        // 8 minus unusedBits bits. With 0xA0 and 5 unused bits, the second loop reads bits 7 to 5
        // and yields "101". An empty array yields an empty string.
        for (i = 0; i < bytes.length - 1; i++)
        {
            j = 7;
            while (j >= 0)
            {
                if ((bytes[i] & 1 << j) != 0)
                    localStringBuffer.append('1');
                else {
                    localStringBuffer.append('0');
                }
                j--;
            }
        }

        j = 7;
        while (bytes.length > 0 && j >= unusedBits)
        {
            if ((bytes[i] & 1 << j) != 0)
                localStringBuffer.append('1');
            else {
                localStringBuffer.append('0');
            }
            j--;
        }
        return localStringBuffer.toString();
    }

    public int getUnusedBits()
    {
        return unusedBits;
    }

    @Override
    public Object getValue()
    {
        return bytes;
    }

    @Override
    public String toString()
    {
        return super.toString() + bytes.length + " 바이트(" + unusedBits + " 비트 패딩 포함)";
    }
}
