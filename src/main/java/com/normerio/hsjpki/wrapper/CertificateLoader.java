/*
 * Static entry points that hand each key or certificate request straight to KeyCertLoader, with
 * one overload taking a file path and one taking a byte array. The results use the standard
 * java.security types, and every exception from KeyCertLoader passes through unchanged.
 */
package com.normerio.hsjpki.wrapper;

import com.normerio.hsjpki.cert.KeyCertLoader;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public class CertificateLoader {
	public static PrivateKey loadPrivateKeyFromFile(String path, String password)
            throws Exception {
        return KeyCertLoader.loadPrivateKey(path, password);
    }

    public static PrivateKey loadPrivateKey(byte[] keyData, String password)
            throws Exception {
        return KeyCertLoader.loadPrivateKey(keyData, password);
    }

    public static Certificate loadCertificate(byte[] certData) throws Exception {
        return KeyCertLoader.loadCertificate(certData);
    }

    public static Certificate loadCertificateFile(String path) throws Exception {
        return KeyCertLoader.loadCertificate(path);
    }

    /**
     * The X509 variants return X509Certificate rather than the general Certificate type.
     */
    public static X509Certificate loadX509(byte[] certData) throws Exception {
        return KeyCertLoader.loadX509Certificate(certData);
    }

    public static X509Certificate loadX509File(String path) throws Exception {
        return KeyCertLoader.loadX509Certificate(path);
    }
}
