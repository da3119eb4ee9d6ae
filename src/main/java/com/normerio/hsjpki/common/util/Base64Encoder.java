/*
 * Converts bytes to and from the standard Base64 alphabet ('A'-'Z', 'a'-'z', '0'-'9', '+', '/')
 * with '=' padding. encode walks the input three bytes at a time and appends the four characters
 * that encodeGroup builds for each group. decode reads four characters at a time, packs their
 * sextets into 24 bits and unpacks up to three bytes, sizing its output from the string length
 * less the trailing '=' count.
 */
package com.normerio.hsjpki.common.util;

public class Base64Encoder
{

    public Base64Encoder()
    {
    }

    protected static char toBase64Char(int value)
    {
        // Maps a 6-bit value by range: 0-25 to 'A'-'Z', 26-51 to 'a'-'z', 52-61 to '0'-'9', 62 to
        // '+' and 63 to '/'; any other value gives '?'. For example, 30 gives 'a'+4, which is 'e'.
        return value < 0 || value > 25 ? value < 26 || value > 51 ? value < 52 || value > 61 ? value != 62 ? value != 63 ? '?' : '/' : '+' : (char)((value - 52) + 48) : (char)((value - 26) + 97) : (char)(value + 65);
    }

    protected static int fromBase64Char(char value)
    {
        // Inverse of toBase64Char, except that '=' reads as 0, so padded groups decode with no
        // special case; any other character gives -1.
        return value < 'A' || value > 'Z' ? value < 'a' || value > 'z' ? value < '0' || value > '9' ? value != '+' ? value != '/' ? value != '=' ? -1 : 0 : 63 : 62 : (value - 48) + 52 : (value - 97) + 26 : value - 65;
    }

    public static String encode(byte data[])
    {
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < data.length; i += 3)
            buf.append(encodeGroup(data, i));

        return buf.toString();
    }

    public static byte[] decode(String s)
    {
        int padding_chars = 0;
        for(int i = s.length() - 1; i >= 0 && s.charAt(i) == '='; i--)
            padding_chars++;

        // Each character carries 6 bits; "TWE=" gives 4*6/8 = 3, less 1 padding character, which
        // is 2 bytes. The loop below reads four characters per step, so the input length must be a
        // multiple of four.
        byte raw_bytes[] = new byte[(s.length() * 6) / 8 - padding_chars];
        int raw_index = 0;
        for(int i = 0; i < s.length(); i += 4)
        {
            int raw_bits = (fromBase64Char(s.charAt(i)) << 18) + (fromBase64Char(s.charAt(i + 1)) << 12) + (fromBase64Char(s.charAt(i + 2)) << 6) + fromBase64Char(s.charAt(i + 3));
            // The bound on raw_bytes.length drops the zero bytes that padding characters add in
            // the last group.
            for(int b = 0; b < 3 && raw_index + b < raw_bytes.length; b++)
                raw_bytes[raw_index + b] = (byte)(raw_bits >> (2 - b) * 8 & 0xff);

            raw_index += 3;
        }

        return raw_bytes;
    }

    protected static char[] encodeGroup(byte data[], int offset)
    {
        int last_index = data.length - offset - 1;
        // last_index is capped at 2: 0 means one byte remains from offset, 1 means two, and 2
        // means a full group.
        int num_bytes = last_index < 2 ? last_index : 2;
        int lump = 0;
        for(int b = 0; b <= num_bytes; b++)
        {
            int val = data[offset + b];
            // Java bytes are signed; adding 256 gives 0-255, so the shift below spreads no sign
            // bits.
            if(val < 0)
                val += 256;
            // The first byte fills bits 16-23, the second bits 8-15 and the third bits 0-7.
            lump += val << (2 - b) * 8;
        }

        char chr[] = new char[4];
        for(int sextet = 0; sextet < 4; sextet++)
            chr[sextet] = toBase64Char(lump >>> (3 - sextet) * 6 & 0x3f);

        // With one byte only two characters carry data, and with two bytes three do; one byte 0x4D
        // gives lump 0x4D0000, which is "TQ==".
        if(last_index < 1)
            chr[2] = '=';
        if(last_index < 2)
            chr[3] = '=';
        return chr;
    }
}
