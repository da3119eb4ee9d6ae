package com.normerio.hsjpki.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A class interface for the Hex encoder object.
 *
 */
public class HexCodec
{
    
    /**
     * All static methods delegate to this one shared instance.
     */
    private static final Encoder codec = new HexEncoder();

    /**
     * decode the Hex encoded String data writing it to the given OutputStream.
     *
     * @param data the Hex encoded String data.
     * @param out the OutputStream used to write the decoded data.
     * @return the number of bytes produced.
     */
    public static int decode(String data, OutputStream out) throws IOException {
        return codec.decode(data, out);
    }
    
    /**
     * encode the byte data writing it to the given OutputStream.
     *
     * @param data the byte data to be encoded.
     * @param off the start offset of the data.
     * @param length the number of bytes to encode.
     * @param out the OutputStream used to write the encoded data.
     * @return the number of bytes produced.
     */
    public static int encode(byte[] data, int off, int length, OutputStream out)
        throws IOException
    {
        return codec.encode(data, off, length, out);
    }
    
    /**
     * encode the byte data writing it to the given OutputStream.
     *
     * @param data the byte[] to be encoded
     * @param out the OutputStream used to write the encoded data.
     * @return the number of bytes produced.
     */
    public static int encode(byte[] data, OutputStream out)
        throws IOException {
            // A null data array throws NullPointerException here, before the codec is reached.
            return codec.encode(data, 0, data.length, out);
    }
    
    /**
     * A convenience method which decodes the passed in Hex String
     * into a byte array.
     *
     * @param data Hex encoded String
     * @return decoded byte array
     */
    public static byte[] decodeToBytes(String data){
        
        // IOException is rethrown unchecked so callers of these convenience methods need no try
        // block.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            codec.decode(data, bos);
        } catch (IOException e){
            throw new RuntimeException("exception decoding Hex string: " + e);
        }
        return bos.toByteArray();
    }
    
    /**
     * Treats msgByte as hex characters and decodes the whole array; a null array throws
     * NullPointerException at msgByte.length.
     */
    public static byte[] decodeToBytes(byte[] msgByte){
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            codec.decodeBytes(msgByte, 0, msgByte.length, bos);
        } catch (IOException e){
            throw new RuntimeException("exception decoding Hex string: " + e);
        }
        return bos.toByteArray();
    }

    /**
     * A convenience method that encodes the passed in data from a portion
     * of a byte array into a byte array.
     *
     * @param data byte array for encoding
     * @param off offset within the array of the data to be encoded.
     * @param length the number of bytes in the data block to be encoded.
     * @return byte[] encoded in Hex
     */
    public static byte[] encodeToString(byte[] data, int off, int length){
        
        // Although named encodeToString, this returns the encoded characters as a byte array, not
        // a String.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
            try{
                codec.encode(data, off, length, bos);
            } catch(IOException e) {
                throw new RuntimeException("exception encoding Hex string: " + e);
            }
        
        return bos.toByteArray();
    }

    /**
     * A convenience method that encodes the passed in data from a 
     * byte array into a byte array.
     *
     * @param data byte array for encoding
     * @return byte[] encoded in Hex
     */
    public static byte[] encodeToString(byte[] data){
        
        // Encodes the whole array; a null array fails with NullPointerException.
        return encodeToString(data, 0, data.length);
    }
}
