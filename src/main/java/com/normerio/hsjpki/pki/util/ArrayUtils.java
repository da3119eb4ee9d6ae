/*
 * Static helpers for byte and object arrays and their text forms. Hex output is built one byte at
 * a time by toHex and joined with colons by toColonHexRange. Base64 output goes through
 * Base64OutputStream and Base64 input through Base64InputStream, and toPem puts encoded data
 * between BEGIN and END lines, which encodeCertificate and encodePrivateKey build on. The other
 * helpers copy, resize and convert arrays and Vectors, read streams to their end, and turn
 * BigInteger or big-endian byte data into other forms. No state is kept, and each method works
 * only on its arguments.
 */
package com.normerio.hsjpki.pki.util;

import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.pki.x509.X509Certificate;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.Vector;

/**
 * Copying, comparing, xor-ing and wiping of arrays, and their hex, Base64 and PEM text.
 */
public class ArrayUtils
	{
    /**
     * Gives the value of c as a digit in radix i: 0-9, then letters of either case as 10-35. It
     * returns -1 if c is none of these or its value reaches i, so 'f' in radix 16 gives 15 and 'g'
     * gives -1.
     */
    public static int digitValue(char c, int i)
        {
        int j = -1;
        if(c >= '0' && c <= '9')
            j = c - 48;
        else
        if(c >= 'A' && c <= 'Z')
            j = (c - 65) + 10;
        else
        if(c >= 'a' && c <= 'z')
            j = (c - 97) + 10;
        if(j < 0 || j >= i)
            j = -1;
        return j;
        }

    public static String toHex(byte value)
        {
        StringBuffer stringbuffer = new StringBuffer(2);
        // Masking with 240 before the shift keeps a negative byte's sign bits out of the high
        // digit. For (byte)0xA5 this gives 10 and 5, written as "A5" in capital letters.
        int i = (value & 240) >> 4;
        int j = value & 15;
        i = i <= 9 ? i + 48 : (65 + i) - 10;
        stringbuffer.append(new Character((char)i));
        j = j <= 9 ? j + 48 : (65 + j) - 10;
        stringbuffer.append(new Character((char)j));
        return stringbuffer.toString();
        }

    public static String intToHex(int i)
        {
        // Bytes are taken big-endian, so 0x1234ABCD becomes "12:34:AB:CD".
        byte bytes[] = new byte[4];
        bytes[0] = (byte)(i >> 24);
        bytes[1] = (byte)(i >> 16);
        bytes[2] = (byte)(i >> 8);
        bytes[3] = (byte)i;
        return toColonHex(bytes);
        }

    public static String longToHex(long l)
        {
        // Writes the high 32 bits, a colon, then the low 32 bits, giving eight colon-separated hex
        // bytes in all.
        return (new StringBuilder(String.valueOf(intToHex((int)(l >> 32))))).append(":").append(intToHex((int)l)).toString();
        }

    public static String encodeCertificate(com.normerio.hsjpki.crypto.cert.Certificate2 certificate)
        {
        // Null is returned when the certificate can't be encoded, because the exception is
        // swallowed.
        String s = null;
        try
            {
            s = toPem(certificate.getEncoded(), "CERTIFICATE", false);
            }
        catch(com.normerio.hsjpki.crypto.cert.CertificateEncodingException certificateencodingexception) { }
        return s;
        }

    public static String encodePrivateKey(PrivateKey2 privatekey)
        {
        String s = privatekey.getAlgorithm();
        // The PEM label is the key's algorithm name followed by " PRIVATE KEY", so an algorithm of
        // "RSA" gives "RSA PRIVATE KEY". The body is whatever getEncoded returns.
        return toPem(privatekey.getEncoded(), (new StringBuilder(String.valueOf(s))).append(" PRIVATE KEY").toString(), false);
        }

    public static String toColonHexRange(byte data[], int i, int j)
        {
        boolean flag = true;
        // A count reaching past the end is cut to the bytes left after i. The flag keeps a colon
        // from going before the first byte.
        if(data.length < i + j)
            j = data.length - i;
        StringBuffer stringbuffer = new StringBuffer(j * 2);
        for(int k = 0; k < j; k++)
            {
            if(flag)
                flag = false;
            else
                stringbuffer.append(":");
            stringbuffer.append(toHex(data[i + k]));
            }

        return stringbuffer.toString();
        }

    public static String toPem(byte data[], String s, boolean flag)
        {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(10240);
        try
            {
            String separator = System.getProperty("line.separator");
            // A null label becomes "PRIVACY-ENHANCED MESSAGE". With flag false the data are
            // Base64-encoded through encodeBase64Wrapped; with flag true they are written raw
            // between the two lines.
            String label = s != null ? s : "PRIVACY-ENHANCED MESSAGE";
            // Lines end with the platform line separator, and text is converted to bytes and back
            // in the platform default charset.
            bytearrayoutputstream.write(("-----BEGIN " + label + "-----" + separator).getBytes());
            if(!flag)
               bytearrayoutputstream.write(encodeBase64Wrapped(data, true));
            else
                bytearrayoutputstream.write(data);
            bytearrayoutputstream.write((new StringBuilder(String.valueOf(separator))).append("-----END ").append(label).append("-----").append(separator).toString().getBytes());
            }
        catch(IOException ioexception) { }
        return new String(bytearrayoutputstream.toByteArray());
        }

    public static String encodeBase64Text(byte data[], boolean flag)
        {
        byte encoded[] = encodeBase64(data);
        // With flag true the Base64 text is turned into Java string-literal lines by
        // toJavaStringLiteral; otherwise it is returned as plain text.
        return flag ? toJavaStringLiteral(encoded) : new String(encoded);
        }

    public static Vector toVector(Object array[])
        {
        return new ArrayVector(array);
        }

    public static void readFully(byte buffer[], InputStream inputstream)
        throws IOException
        {
        // Loops until the whole buffer is filled, because one read may return fewer bytes.
        // Reaching end of stream first throws EOFException and leaves the buffer partly filled.
        int i = buffer.length;
        int j = 0;
        int k;
        do
            {
            k = inputstream.read(buffer, j, i);
            if(k < 0)
                throw new EOFException();
            j += k;
            i -= k;
            }
        while(i > 0);
        }

    public static byte[] readAll(InputStream inputstream)
        throws IOException
        {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(10240);
        byte chunk[] = new byte[10240];
        do
            {
            // Reads in 10240-byte chunks until read returns -1. The stream is not closed here.
            int i = inputstream.read(chunk);
            if(i == -1)
                break;
            bytearrayoutputstream.write(chunk, 0, i);
            }
        while(true);
        return bytearrayoutputstream.toByteArray();
        }

    public static byte[] fromHex(String s)
        {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        int i = s.length();
        int j = -1;
        for(int k = 0; k < i; k++)
            {
            int l = -1;
            // j holds a pending high nibble. Characters that aren't hex digits are skipped without
            // resetting it, so "0a:FF" gives 0x0A, 0xFF, and a final unpaired digit is dropped.
            if(j == -1)
               j = digitValue(s.charAt(k), 16);
            else
                l = digitValue(s.charAt(k), 16);
            if(j == -1 || l == -1)
                continue;
            bytearrayoutputstream.write(l | j << 4);
            j = -1;
            }

        return bytearrayoutputstream.toByteArray();
        }

    public static byte[] toUnsignedBytes(BigInteger biginteger)
        {
        // toByteArray is two's complement and adds a leading zero byte when the top bit of a
        // positive value is set, so 255 gives 00 FF. That byte is removed here to leave FF. Zero,
        // encoded as a single 00, comes back as an empty array.
        byte bytes[] = biginteger.toByteArray();
        byte trimmed[] = new byte[bytes.length - 1];
        boolean flag = false;
        if(bytes[0] == 0)
            {
            ArrayUtils.copyBytes(bytes, 1, trimmed, 0, trimmed.length);
            flag = true;
            }
        return flag ? trimmed : bytes;
        }

    public static byte[] encodeBase64(byte data[])
        {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        com.normerio.hsjpki.pki.util.Base64OutputStream base64outputstream = new com.normerio.hsjpki.pki.util.Base64OutputStream(bytearrayoutputstream, false);
        try
            {
            base64outputstream.write(data);
            base64outputstream.flush();
            }
        catch(IOException ioexception)
            {
            throw new CryptoRuntimeException(ioexception);
            }
        return bytearrayoutputstream.toByteArray();
        }

    public static byte[] copyOf(byte source[], int i)
        {
        byte copy[] = new byte[i];
        // Truncates to length i, or pads with zero bytes when i exceeds the source length.
        System.arraycopy(source, 0, copy, 0, Math.min(i, source.length));
        return copy;
        }

    public static X509Certificate[] toX509Certificates(com.normerio.hsjpki.crypto.cert.Certificate2 certificates[])
        throws com.normerio.hsjpki.crypto.cert.CertPathException
        {
        if(certificates != null)
            {
            X509Certificate x509Certificates[] = new X509Certificate[certificates.length];
            // Elements that are already X509Certificate are reused; the others are parsed again
            // from their encoding, which may throw CertPathException. Null input gives null.
            for(int i = 0; i < certificates.length; i++)
               if(certificates[i] instanceof X509Certificate)
                    x509Certificates[i] = (X509Certificate)certificates[i];
                else
                    x509Certificates[i] = new X509Certificate(certificates[i].getEncoded());

            return x509Certificates;
            } 
        else
            return null;
        }

    public static Object[] toArray(Vector vector)
        {
        // The result is always Object[], whatever the element types are.
        Object array[] = new Object[vector.size()];
        vector.copyInto(array);
        return array;
        }

    public static Object[] toTypedArray(Vector vector, Class componentType)
        {
        // componentType sets the runtime array type, and an element not assignable to it makes
        // copyInto fail with ArrayStoreException.
        Object array[] = (Object[])Array.newInstance(componentType, vector.size());
        vector.copyInto(array);
        return array;
        }

    public static Object[] resizeArray(Object array[], int i)
        {
        // Keeps the input's runtime component type. Growing pads the end with nulls, and shrinking
        // drops the tail.
        Object resized[] = (Object[])Array.newInstance(array.getClass().getComponentType(), i);
        System.arraycopy(array, 0, resized, 0, Math.min(i, array.length));
        return resized;
        }

    /**
     * Strict decoding: CR and LF are skipped, and any other character outside the alphabet becomes
     * a Base64Exception.
     */
    public static byte[] decodeBase64(byte data[])
        throws Base64Exception
        {
        com.normerio.hsjpki.pki.util.Base64InputStream base64inputstream = new com.normerio.hsjpki.pki.util.Base64InputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        byte chunk[] = new byte[1024];
        try
            {
            int i;
            // Reading stops when read returns 0 as well as -1. A stream failure becomes a
            // Base64Exception carrying the same message.
            while((i = base64inputstream.read(chunk)) > 0) 
                {
                bytearrayoutputstream.write(chunk, 0, i);
                }
            }
        catch(IOException ioexception)
            {
            throw new Base64Exception(ioexception.getMessage());
            }
        return bytearrayoutputstream.toByteArray();
        }

    public static int[] decodeBase64ToInts(String s)
        {
        int ints[] = null;
        try
            {
            byte decoded[] = decodeBase64(s.getBytes());
            // Decoded bytes beyond a multiple of four are dropped, so 10 bytes give 2 ints.
            // Invalid Base64 gives null instead of an exception.
            ints = new int[decoded.length / 4];
            ArrayUtils.bytesToInts(decoded, 0, ints, 0, ints.length);
            }
        catch(Base64Exception base64exception)
            {
            ints = null;
            }
        return ints;
        }

    public static String toColonHex(byte data[])
        {
        return toColonHexRange(data, 0, data.length);
        }

    public static String encodeBase64String(byte data[])
        {
        return encodeBase64Text(data, false);
        }

    public static byte[] decodeBase64Quietly(String s)
        {
        // Null, not an exception, signals invalid Base64 input.
        byte decoded[] = null;
        try
            {
            decoded = decodeBase64(s.getBytes());
            }
        catch(Base64Exception base64exception) { }
        return decoded;
        }

    public static byte[] encodeBase64Wrapped(byte data[], boolean flag)
        {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        // flag is passed straight to Base64OutputStream; toPem calls this with true.
        Base64OutputStream base64outputstream = new Base64OutputStream(bytearrayoutputstream, flag);
        try
            {
            base64outputstream.write(data);
            base64outputstream.flush();
            }
        catch(IOException ioexception)
            {
            throw new CryptoRuntimeException(ioexception);
            }
        return bytearrayoutputstream.toByteArray();
        }

    private static String toJavaStringLiteral(byte data[])
        {
        String s = null;
        try
            {
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            PrintWriter printwriter = new PrintWriter(bytearrayoutputstream);
            // Each line is printed only after the next one is read, so every line but the last
            // ends with " +" and the last ends with ";". The lines ab and cd become "ab" +
            // followed by "cd";, and empty input becomes "";.
            String previousLine = null;
            do
                {
                String line = bufferedreader.readLine();
                if(line == null)
                    break;
                if(previousLine != null)
                    printwriter.println((new StringBuilder("\"")).append(previousLine).append("\" +").toString());
                previousLine = line;
                }
            while(true);
            printwriter.println((new StringBuilder("\"")).append(previousLine != null ? previousLine : "").append("\";").toString());
            printwriter.flush();
            return new String(bytearrayoutputstream.toByteArray());
            }
        catch(IOException ioexception) { }
        // Null is returned only if reading the lines fails.
        return s;
        }

    public static void copyBytes(byte src[], int srcPos, byte dst[], int dstPos, int len)
        {
        // This is plain System.arraycopy, so overlapping ranges in one array copy correctly and
        // bad bounds throw IndexOutOfBoundsException.
        System.arraycopy(src, srcPos, dst, dstPos, len);
        }

    public static void copyInts(int src[], int srcPos, int dst[], int dstPos, int len)
        {
        System.arraycopy(src, srcPos, dst, dstPos, len);
        }

    /**
     * Overwrites the whole array with zeros; null is ignored.
     */
    public static void clear(byte data[])
        {
        if(data != null)
            java.util.Arrays.fill(data, (byte)0);
        }

    /**
     * out[outPos + i] = a[aPos + i] ^ b[bPos + i] for i below len. out may be a or b.
     */
    public static void xor(byte a[], int aPos, byte b[], int bPos, byte out[], int outPos, int len)
        {
        for(int i = 0; i < len; i++)
            out[outPos + i] = (byte)(a[aPos + i] ^ b[bPos + i]);
        }

    /**
     * Xors the first out.length bytes of a and b into out.
     */
    public static void xor(byte a[], byte b[], byte out[])
        {
        xor(a, 0, b, 0, out, 0, out.length);
        }

    /**
     * Same length and content; two nulls are equal.
     */
    public static boolean areEqual(byte a[], byte b[])
        {
        return java.util.Arrays.equals(a, b);
        }

    /**
     * Big-endian: every 4 bytes from src[srcPos] make one int of dst, count ints in all.
     */
    public static void bytesToInts(byte src[], int srcPos, int dst[], int dstPos, int count)
        {
        for(int i = 0; i < count; i++)
            {
            int k = srcPos + i * 4;
            // Masking each byte with 0xff stops sign extension, so the bytes 01 02 03 FF give
            // 0x010203FF. src must hold srcPos + 4 * count bytes.
            dst[dstPos + i] = (src[k] & 0xff) << 24 | (src[k + 1] & 0xff) << 16 | (src[k + 2] & 0xff) << 8 | src[k + 3] & 0xff;
            }
        }
	}
