package com.sa.minevo.security.util.encoders;

/**
 * The standard Base64 alphabet with '=' padding. Subclasses may change the table and the padding,
 * then call initialiseDecodingTable().
 */
public class Base64Encoder extends org.bouncycastle.util.encoders.Base64Encoder implements Encoder {
}
