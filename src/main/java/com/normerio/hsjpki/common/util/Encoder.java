/*
 * Declares a stream codec: each method writes decoded or encoded bytes to the given stream and
 * returns an int count.
 */
package com.normerio.hsjpki.common.util;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder
{

    public abstract int decode(String s, OutputStream out)
            throws IOException;

    public abstract int encode(byte data[], int offset, int length, OutputStream out)
            throws IOException;

    public abstract int decodeBytes(byte data[], int offset, int length, OutputStream out)
            throws IOException;
}
