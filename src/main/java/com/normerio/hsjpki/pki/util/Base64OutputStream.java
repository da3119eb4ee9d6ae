/*
 * Encodes bytes written to it as Base64 on the wrapped stream. encodeBytes stages input in an
 * 81920-byte buffer, turns each full 3-byte group into four alphabet characters, and keeps the 0
 * to 2 leftover bytes at the front for the next write. flush pads and emits those leftovers, so it
 * belongs after the last write. With line breaks on, linePosition counts characters on the current
 * line, and a CRLF is written before output that would pass 64.
 */
package com.normerio.hsjpki.pki.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream
{
	private static final int bufferSize = 81920;
    /**
     * Entries 0 to 63 are the characters for each 6-bit value, and entry 64 is the padding
     * character; Base64InputStream inverts this table for decoding.
     */
    static final byte alphabet[] = {
		65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 
        75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 
		85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 
		101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 
		111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 
		121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 
		56, 57, 43, 47, 61
	};
    private static final byte lineSeparator[] = {
		13, 10
	};
    private byte singleByte[] = new byte[1];
    private byte buffer[] = new byte[bufferSize];
    private int chunkLength = -1;
    /**
     * Number of unencoded bytes (0 to 2) held at the front of buffer between calls.
     */
    private int bufferPos = 0;
    private boolean lineBreaks;
    private int linePosition;

    public Base64OutputStream(OutputStream x)
        {
        super(x);

        lineBreaks = false;
        linePosition = 0;
        }

    public Base64OutputStream(OutputStream x, boolean y)
        {
        super(x);

        lineBreaks = y;
        linePosition = 0;
        }

    /**
     * Low 2 bits of the first byte above the high 4 bits of the second; for example, bytes 77, 97,
     * 110 give 16|6=22.
     */
    private final int getSecondIndex(byte data[], int offset)
        {
        return (data[offset] & 3) << 4 | (data[offset + 1] & 240) >>> 4;
        }

    private void encodeBytes(byte data[], int offset, int i)
        throws IOException
        {
        while(i > 0)
            {
            // Fills only the space after the carried-over bytes, so a large write is encoded in
            // several passes over the buffer.
            chunkLength = Math.min(bufferSize - bufferPos, i);
            System.arraycopy(data, offset, buffer, bufferPos, chunkLength);
            i -= chunkLength;
            offset += chunkLength;
            chunkLength += bufferPos;
            // Encodes complete groups only; for example, 5 buffered bytes give one group of four
            // characters and leave 2 bytes.
            for(bufferPos = 0; bufferPos + 3 <= chunkLength; bufferPos += 3)
                {
                int j = getFirstIndex(buffer, bufferPos);
                int k = getSecondIndex(buffer, bufferPos);
                int l = getThirdIndex(buffer, bufferPos);
                int m = getFourthIndex(buffer, bufferPos);
                if(lineBreaks)
                    {
                    // a CRLF is inserted after every 64 output characters
                    switch(linePosition)
                        {
                        // The line is already full, so the CRLF comes first and this group starts
                        // a new line of 4.
                        case 64: // '@'
                            out.write(lineSeparator);
                            out.write(alphabet[j]);
                            out.write(alphabet[k]);
                            out.write(alphabet[l]);
                            out.write(alphabet[m]);
                            linePosition = 4;
                            break;

                        default:
                            out.write(alphabet[j]);
                            out.write(alphabet[k]);
                            out.write(alphabet[l]);
                            out.write(alphabet[m]);
                            linePosition += 4;
                            break;

                        // Cases 63, 62 and 61 split a group so the line ends at exactly 64
                        // characters, carrying 3, 2 or 1 characters to the next line.
                        case 63: // '?'
                            out.write(alphabet[j]);
                            out.write(lineSeparator);
                            out.write(alphabet[k]);
                            out.write(alphabet[l]);
                            out.write(alphabet[m]);
                            linePosition = 3;
                            break;

                        case 62: // '>'
                            out.write(alphabet[j]);
                            out.write(alphabet[k]);
                            out.write(lineSeparator);
                            out.write(alphabet[l]);
                            out.write(alphabet[m]);
                            linePosition = 2;
                            break;

                        case 61: // '='
                            out.write(alphabet[j]);
                            out.write(alphabet[k]);
                            out.write(alphabet[l]);
                            out.write(lineSeparator);
                            out.write(alphabet[m]);
                            linePosition = 1;
                            break;
                        }
                    } 
                else
                    {
                    out.write(alphabet[j]);
                    out.write(alphabet[k]);
                    out.write(alphabet[l]);
                    out.write(alphabet[m]);
                    }
                }

            // keep the unencoded remainder at the start of the buffer
            for(int n = 0; n < 3; n++)
                buffer[n] = n >= chunkLength - bufferPos ? 0 : buffer[bufferPos + n];

            // The copy above zero-fills unused slots, so flush reads 0 bits past the last real
            // byte.
            bufferPos = chunkLength - bufferPos;
            }

        }

    /**
     * Low 4 bits of the second byte above the top 2 bits of the third; with 77, 97, 110 this is
     * 4|1=5.
     */
    private final int getThirdIndex(byte data[], int offset)
        {
        return (data[offset + 1] & 15) << 2 | (data[offset + 2] & 192) >>> 6;
        }

    /**
     * Top 6 bits of the first byte, so 77 gives 19; the mask keeps sign bits out of the shift.
     */
    private final int getFirstIndex(byte data[], int offset)
        {
        return (data[offset] & 252) >> 2;
        }

    /**
     * Low 6 bits of the third byte; 110 gives 46.
     */
    private static final int getFourthIndex(byte data[], int offset)
        {
        return data[offset + 2] & 63;
        }

    @Override
    public void flush()
        throws IOException
        {
        // A full line gets its CRLF before the padded group, matching case 64 in encodeBytes.
        if(lineBreaks && bufferPos > 0 && linePosition == 64)
            {
            out.write(lineSeparator);
            linePosition = 0;
            }
        // One leftover byte gives two characters and two padding bytes 61; two leftover bytes give
        // three characters and one. The wrapped stream itself is not flushed, and
        // FilterOutputStream.close calls this method.
        switch(bufferPos)
            {
            case 1: // '\001'
                out.write(alphabet[getFirstIndex(buffer, 0)]);
                out.write(alphabet[getSecondIndex(buffer, 0)]);
                out.write(61);
                out.write(61);
                break;

            case 2: // '\002'
                out.write(alphabet[getFirstIndex(buffer, 0)]);
                out.write(alphabet[getSecondIndex(buffer, 0)]);
                out.write(alphabet[getThirdIndex(buffer, 0)]);
                out.write(61);
                break;
            }
        // Resetting to 0 makes a repeated flush write nothing.
        bufferPos = 0;
        }

    @Override
    public synchronized void write(int i)
        throws IOException
        {
        singleByte[0] = (byte)i;
        encodeBytes(singleByte, 0, 1);
        }

    @Override
    public synchronized void write(byte data[], int i, int j)
        throws IOException
        {
        encodeBytes(data, i, j);
        }
}
