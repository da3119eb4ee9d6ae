package com.normerio.hsjpki.cert;

import com.normerio.hsjpki.pki.pkcs.EncPrivateKeyInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The test NPKI certificate of stubs/cert (made by stubs/cert/make-cert.sh): its files, password and IDN.
 */
public final class TestCert {

    public static byte[] bytes(String name) throws IOException {
        return Files.readAllBytes(Paths.get("stubs/cert", name));
    }

    public static String path(String name) {
        return Paths.get("stubs/cert", name).toString();
    }

    public static String password() throws IOException {
        return new String(bytes("password.txt")).trim();
    }

    public static String idn() throws IOException {
        return new String(bytes("idn.txt")).trim();
    }

    /** signPri.key decrypted: the PKCS#8 PrivateKeyInfo that the processors take as plain key bytes. */
    public static byte[] plainKey() throws Exception {
        return new EncPrivateKeyInfo(bytes("signPri.key")).decrypt(password().toCharArray()).getEncoded();
    }
}
