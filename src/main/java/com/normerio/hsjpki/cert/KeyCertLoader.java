/*
 * Turns an encrypted RSA private key and X.509 certificates into standard java.security objects.
 * Each path overload reads the whole file with PkiUtil.readFileBytes and hands the bytes to its
 * byte-array twin, which does the parsing. The key path decrypts with the library's own PKCS#8
 * code, then rebuilds the key through the JCA so callers need no library types.
 */
package com.normerio.hsjpki.cert;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPrivateKey;
import com.normerio.hsjpki.pki.pkcs.EncPrivateKeyInfo;
import com.normerio.hsjpki.wrapper.PkiUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 키, 인증서 파일로 부터 키파일, 인증서를 메모리로 로딩
 */
public class KeyCertLoader {
	
	public static PrivateKey loadPrivateKey(String keyFile, String password) throws Exception {
        return (KeyCertLoader.loadPrivateKey(PkiUtil.readFileBytes(keyFile), password));
    }

    public static PrivateKey loadPrivateKey(byte[] keyBytes, String password) throws Exception {
        EncPrivateKeyInfo encPrivateKeyInfo = new EncPrivateKeyInfo(keyBytes);
        // The password string becomes a char array through ByteArray before it is given to the
        // decryption.
        char[] pass = new ByteArray(password).toCharArray();
        // The cast throws ClassCastException when the decrypted key is not the library's RSA key
        // type.
        PrivateKey2 aPrivateKey = (RSAPrivateKey) encPrivateKeyInfo.decrypt(pass);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The library key's encoding is passed to the JCA RSA KeyFactory as PKCS#8, producing a
        // plain java.security.PrivateKey.
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(aPrivateKey.getEncoded()));
    }

    public static Certificate loadCertificate(String certFile) throws Exception {
        return (KeyCertLoader.loadCertificate(PkiUtil.readFileBytes(certFile)));
    }

    public static Certificate loadCertificate(byte[] certBytes) throws Exception {
        InputStream in = new ByteArrayInputStream(certBytes);
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        // Only the first certificate in the stream is read; the factory accepts DER or the Base64
        // text form.
        X509Certificate aCert = (X509Certificate) certFactory.generateCertificate(in);
        return aCert;
    }
    
    public static X509Certificate loadX509Certificate(String certFile) throws Exception {
        return (KeyCertLoader.loadX509Certificate(PkiUtil.readFileBytes(certFile)));
    }

    /**
     * Same body as loadCertificate(byte[]); only the declared return type differs, which spares
     * callers a cast.
     */
    public static X509Certificate loadX509Certificate(byte[] certBytes) throws Exception {

        InputStream in = new ByteArrayInputStream(certBytes);
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        X509Certificate aCert = (X509Certificate) certFactory.generateCertificate(in);
        return aCert;
    }
}
