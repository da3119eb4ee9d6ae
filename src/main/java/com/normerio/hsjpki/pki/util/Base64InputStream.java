/*
 * Decodes Base64 text from the wrapped stream as it is read. read collects four table-valid
 * characters into quad through the per-instance decodeTable, then hands out that group's 1 to 3
 * decoded bytes one by one, keeping decodedPos and decodedLength across calls. Invalid bytes throw
 * unless lenient is set, and a stream ending mid-group or with bad padding throws Base64Exception.
 * The table is built from the alphabet of Base64OutputStream, so the two classes share one
 * character set.
 */
package com.normerio.hsjpki.pki.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends FilterInputStream
	{
    /**
     * These values match the negative decodeTable entries tested in read: -1 rejects the byte
     * unless lenient, -2 is skipped, and -3 calls onPadding.
     */
    private static final int PAD_MARKER = -3;
    private static final int INVALID_MARKER = -1;
    private static final int WHITESPACE_MARKER = -2;
    private byte singleByte[] = new byte[1];
    private int decodedLength;
    private int decodedPos;
    private byte quad[] = new byte[4];
    private byte rawQuad[] = new byte[4];
    private boolean lenient;
    private boolean endOfInput;
    protected int decodeTable[];

    /**
     * BASE64 형태의 데이터를 디코드하여 읽어들인다.
     * <br />
     * <br />
     * 1) 사용자는 <strong>read() / read(byte[], int, int)</strong> 메소드를 호출하여
     * BASE64형태의 데이터에 대한 디코딩 데이터를 얻을수 있다.<br />
     * 
     * @param inputstream 입력 스트림
     */
    public Base64InputStream(InputStream inputstream)
        {
        super(inputstream);
        lenient = false;
        endOfInput = false;
        // One 256-entry table per instance, indexed by the unsigned input byte; being protected, a
        // subclass can change entries after construction.
        decodeTable = new int[256];
        initDecodeTable(decodeTable);
        }

    /**
     * BASE64 형태의 데이터를 디코드하여 읽는다
     * @param inputstream 
     * 	입력 스트림
     * @param flag true이면 BASE64에서 사용되지 않는 문자를 무시한다.
     */
    public Base64InputStream(InputStream inputstream, boolean flag)
        {
        super(inputstream);
        endOfInput = false;
        lenient = flag;
        decodeTable = new int[256];
        initDecodeTable(decodeTable);
        }

    /**
     * Rebuilds decoded byte i (1 to 3) from four 6-bit values; for example, values 19, 22, 5, 46
     * give 76|1=77, 96|1=97 and 64|46=110.
     */
    private static final int getDecodedByte(byte a[], int i)
        {
        int j = 0;
        switch(i)
            {
            default:
                break;

            case 1: // '\001'
                j = (a[0] & 0x3f) << 2 | (a[1] & 0x30) >>> 4;
                break;

            case 2: // '\002'
                j = (a[1] & 0xf) << 4 | (a[2] & 0x3c) >>> 2;
                break;

            case 3: // '\003'
                j = (a[2] & 3) << 6 | a[3] & 0x3f;
                break;
            }
        return j;
        }

    private void setLenient(boolean flag)
        {
        lenient = flag;
        }

    @Override
    public int read()
            throws IOException, Base64Exception
        {
            // Masks to 0–255 so a decoded 0xFF byte is not mistaken for the -1 end marker.
            return read(singleByte, 0, 1) >= 0 ? singleByte[0] & 0xff : -1;
        }

        @Override
        public int read(byte buffer[], int i, int len)
            throws IOException, Base64Exception
        {
            if(endOfInput)
                return -1;
            int pos = 0;
            int readed = 0;
            do
            {
                // decodedPos is pre-incremented, so a group's bytes come out as cases 1, 2, 3 of
                // getDecodedByte, and any leftovers carry over to the next call.
                if(decodedPos < decodedLength)
                {
                    buffer[readed + i] = (byte)getDecodedByte(quad, ++decodedPos);
                    if(++readed >= len)
                        return readed;
                    continue;
                }
                decodedPos = 0;
                while(pos < 4) 
                {
                    // Asks for at most 4 - pos bytes so quad cannot overflow; skipped characters
                    // leave pos short, and the loop reads again.
                    int readedByte = in.read(rawQuad, 0, 4 - pos);
                    if(readedByte == -1)
                    {
                        // End of input is accepted only on a group boundary; a partial group of 1
                        // to 3 characters is a length error.
                        if(pos == 0)
                        {
                            endOfInput = true;
                            return readed != 0 ? readed : -1;
                        }
                        throw new Base64Exception("길이가 유효하지 않습니다.");
                    }
                    for(int ii = 0; ii < readedByte; ii++)
                    {
                        int decodeInt = decodeTable[rawQuad[ii] & 0xff];
                        if(decodeInt >= 0)
                        {
                            quad[pos++] = (byte)decodeInt;
                        } 
                        else
                        {
                            if(decodeInt == -1 && !lenient)
                                throw new Base64Exception((new StringBuilder("Base64에서 사용되지 않는 문자 '")).append((char)rawQuad[ii]).append("'가 발견되었습니다.").toString());
                            if(decodeInt == -3)
                            {
                                if(pos != 0)
                                    throw new Base64Exception("Base64에서 사용되지 않는 문자 '" + (char)rawQuad[ii] + "'가 발견되었습니다.");
                                onPadding(rawQuad);
                                // This break leaves only the for loop, so the rest of that chunk
                                // is dropped, and with pos still 0 the while loop reads a fresh
                                // group.
                                break;
                            }
                        }
                    }

                }
                // index 64 of the alphabet is the '=' padding character
                if(quad[2] == 64)
                {
                    // Index 64 in the third slot requires it in the fourth as well and yields one
                    // byte; index 64 only in the fourth yields two; otherwise three.
                    if(quad[3] == 64)
                        decodedLength = 1;
                    else
                        throw new Base64Exception("패딩이 유효하지 않습니다.");
                } else
                if(quad[3] == 64)
                    decodedLength = 2;
                else
                    decodedLength = 3;
                pos = 0;
            } while(true);
        }

        /**
         * Sets every entry to -1, stores each alphabet index at that character's code (including
         * 64 for padding), then marks CR and LF as -2.
         */
        private static void initDecodeTable(int table[])
        {
            for(int i = 0; i < table.length; i++)
                table[i] = -1;

            for(int i = 0; i < Base64OutputStream.alphabet.length; i++)
                table[Base64OutputStream.alphabet[i]] = i;

            table[13] = -2;
            table[10] = -2;
        }

        /**
         * Hook that receives the raw chunk when a -3 entry starts a group; it does nothing here.
         */
        protected void onPadding(byte buffer[])
            throws IOException
        {
        }
}
