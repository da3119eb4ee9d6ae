/*
 * Declares a byte codec contract: encode and decode take a byte range or a String, write their
 * output to a stream and return an int.
 */
package com.sa.minevo.security.util.encoders;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder
{
    int encode(byte[] data, int off, int length, OutputStream out)
        throws IOException;

    int decode(byte[] data, int off, int length, OutputStream out)
        throws IOException;

    int decode(String data, OutputStream out)
        throws IOException;
}
