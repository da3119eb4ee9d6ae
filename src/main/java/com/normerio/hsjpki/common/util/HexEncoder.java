/*
 * Hex codec: encode writes two lowercase ASCII digit bytes for each input byte, and decode and
 * decodeBytes read digit pairs into bytes. Both decoders skip whitespace before and between the
 * two digits, trim it from the end, and look each digit up in decodeTable. The constructor builds
 * digits first and then initDecodeTable fills decodeTable from it, so that order matters; upper
 * and lower case letters decode alike.
 */
package com.normerio.hsjpki.common.util;

import java.io.IOException;
import java.io.OutputStream;

public class HexEncoder
        implements Encoder
{

    public HexEncoder()
    {
        // ASCII codes of '0'-'9' then 'a'-'f', so digits[v] is the character for nibble v.
        digits = new byte[] {
                48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
                97, 98, 99, 100, 101, 102
        };
        // Indexed by ASCII code; characters that are not hex digits keep the value 0.
        decodeTable = new byte[128];
        initDecodeTable();
    }

    private boolean isWhitespace(char c)
    {
        return c == '\n' || c == '\r' || c == '\t' || c == ' ';
    }

    public int decode(String s, OutputStream o)
            throws IOException
    {
        int sLength = s.length();
        // Trailing whitespace is trimmed first so the loop does not begin a pair that has no
        // second digit.
        while(sLength > 0 && isWhitespace(s.charAt(sLength - 1)))
            sLength--;
        int i = 0;
        int retValue;
        int idx;
        for(retValue = 0; i < sLength; retValue++)
        {
            for(; i < sLength && isWhitespace(s.charAt(i)); i++);
            // A string with an odd number of digits makes the second read fall past the end and
            // throw.
            byte d1 = decodeTable[s.charAt(i++)];
            for(idx = i; idx < sLength && isWhitespace(s.charAt(idx)); idx++);
            byte d2 = decodeTable[s.charAt(idx++)];
            // "4f" gives d1 = 4 and d2 = 15, which writes 0x4F.
            o.write(d2 | d1 << 4);
            // i resumes just after the second digit; the postfix increment changes only idx.
            i = idx++;

        }

        // The count is the number of bytes written, one per digit pair.
        return retValue;
    }

    public int encode(byte to_encode[], int offset, int length, OutputStream o)
            throws IOException
    {
        for(int i = offset; i < offset + length; i++)
        {
            int v = to_encode[i] & 0xff;
            o.write(digits[v >>> 4]);
            o.write(digits[v & 0xf]);
        }

        // The count is the number of characters written, two per input byte.
        return length * 2;
    }

    protected void initDecodeTable()
    {
        for(int i = 0; i < digits.length; i++)
            decodeTable[digits[i]] = (byte)i;

        // Copies the values of 'a'-'f' to 'A'-'F' (codes 65-70).
        decodeTable[65] = decodeTable[97];
        decodeTable[66] = decodeTable[98];
        decodeTable[67] = decodeTable[99];
        decodeTable[68] = decodeTable[100];
        decodeTable[69] = decodeTable[101];
        decodeTable[70] = decodeTable[102];
    }

    public int decodeBytes(byte data[], int offset, int length, OutputStream o)
            throws IOException
    {
        // length becomes the end index of the data, trailing whitespace excluded
        for(length += offset; length > offset && isWhitespace((char)data[length - 1]); length--);
        int i = offset;
        int retValue;
        int idx;
        for(retValue = 0; i < length; retValue++)
        {
            for(; i < length && isWhitespace((char)data[i]); i++);
            // The same pairing as in decode, reading ASCII bytes of data between offset and the
            // trimmed end.
            byte d1 = decodeTable[data[i++]];
            for(idx = i; idx < length && isWhitespace((char)data[idx]); idx++);
            byte d2 = decodeTable[data[idx++]];
            o.write(d2 | d1 << 4);
            i = idx++;

        }

        return retValue;
    }

    protected final byte digits[];
    protected final byte decodeTable[];
}
