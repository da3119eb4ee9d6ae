/*
 * Checks the text encoders against fixed values: Base64 and hex of four bytes, PEM of the stored
 * test certificate and StreamReader's reading of mixed line endings. It also checks that bad
 * Base64 and text without PEM markers are refused. One test compares a SHA-256 digest through
 * PkiUtil with the JDK's MessageDigest, after LibraryInit has run.
 */
package com.normerio.hsjpki.wrapper;

import static org.junit.Assert.*;

import com.minevo.app.security.CryptoException;
import com.normerio.hsjpki.cert.TestCert;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.StreamReader;
import com.sa.minevo.security.util.encoders.PemEncoder;

import org.junit.Test;

/** Encoders: Base64 and hex of PkiUtil/ByteArray, PemEncoder's one-line certificate PEM, and StreamReader's text. */
public class EncodersTest {

    @Test
    public void base64AndHex() throws Exception {
        // 0xE9 is above 127, so both encodings must treat bytes as unsigned.
        byte[] data = { 'h', 'i', '!', (byte) 0xE9 };
        assertEquals("aGkh6Q==", PkiUtil.base64Encode(data));
        assertArrayEquals(data, PkiUtil.base64DecodeBytes("aGkh6Q=="));
        assertEquals("686921e9", new ByteArray(data).hexEncode().toString());
        // Hex decoding accepts upper case, while encoding writes lower case.
        assertArrayEquals(data, PkiUtil.decodeBytes("686921E9"));
    }

    @Test
    public void digestsThroughTheProvider() throws Exception {
        LibraryInit.initialize("");
        byte[] data = "hello".getBytes();
        assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256").digest(data),
                PkiUtil.encryptWithCert(PkiUtil.HASH_SHA256, data));
    }

    @Test
    public void refusesBadBase64() throws Exception {
        assertFalse(PkiUtil.isBase64("aGk*6Q==".getBytes()));
        // Invalid Base64 decodes to null rather than throwing.
        assertNull(PkiUtil.base64DecodeBytes("aGk*6Q=="));
    }

    @Test
    public void pemRoundTrip() throws Exception {
        byte[] der = TestCert.bytes("signCert.der");
        String pem = PemEncoder.encode(der);
        // The PEM header is followed by "|", not by a line break.
        assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----|"));
        assertArrayEquals(der, PemEncoder.decode(pem));
    }

    @Test
    public void streamReaderKeepsTheLines() {
        String text = "line 1\r\nline 2\nline 3";
        assertEquals(text, StreamReader.readAll(new java.io.ByteArrayInputStream(text.getBytes())));
    }

    @Test(expected = CryptoException.class)
    public void refusesTextWithoutPemMarkers() throws Exception {
        PemEncoder.decode("MIIB...");
    }
}
