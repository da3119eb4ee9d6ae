/*
 * Holds one private key, plain or password-encrypted, with its certificates, and moves both to and
 * from one stream. The stream, byte and file constructors all end in the private parser. It
 * decodes one ASN.1 key structure, then reads certificates from the same stream. unlock and
 * encrypt swap the key field between EncPrivateKeyInfo and a plain key, and isEncrypted reports
 * which form is held, so writeTo emits the form held at call time.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.cert.CertPathException;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.pkcs.EncPrivateKeyInfo;
import com.normerio.hsjpki.pki.pkcs.PrivateKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Vector;

/**
 * 
 * PrivateKey와 인증서 정보가 저장된 bag입니다.
 */
public class KeyAndCertificate {
	/**
	 * An EncPrivateKeyInfo while locked, or the decrypted key after unlock; isEncrypted tests
	 * exactly this type.
	 */
	private PrivateKey2 key;
    private X509Certificate[] certificates;
    /**
     * Format code for the concatenated binary encoding in writeTo; any other value gives PEM.
     */
    private static final int BINARY_FORMAT = 1;
    private static final int ENCRYPTED_TAG = 2;
    
    public KeyAndCertificate(PrivateKey2 keyIn, X509Certificate[] certi) {
        key = keyIn;
        certificates = certi;
    }

    /**
     * Reads the whole stream into memory so parsing runs over a ByteArrayInputStream, whose
     * available() count of remaining bytes drives the certificate loop.
     */
    public KeyAndCertificate(InputStream in) throws IOException {
        this(ArrayUtils.readAll(in));
    }
    
    /**
     * 
     * @param in 개인키 정보와 그 뒤에 이어지는 인증서들이 저장된 스트림.
     * @param flag 사용되지 않습니다.
     * @throws IOException
     */
    private KeyAndCertificate(InputStream in, boolean flag) throws IOException {
        try {
        try {
            ASN1Info x = new ASN1Info(in);
            ASN1 asn = x.getRoot();

            // 구성요소가 2개이면 암호화된 개인키입니다.
            if (asn.countComponents() == 2) {
                // A root with two components is taken as the encrypted key form; any other count
                // is parsed as a plain PrivateKeyInfo.
                key = new EncPrivateKeyInfo(asn);
            }
            else {
                key = PrivateKeyInfo.fromASN1(asn);
            }
        } catch (InvalidKeyException2 e) {
            throw new IOException("개인키를 복호화할 수 없습니다: " + e.toString());
        } catch (ASN1Exception ase2) {
            throw new IOException("개인키를 복호화할 수 없습니다: " + ase2.toString());
        }

        Vector vector = new Vector();
        // Reads certificates while more than 10 bytes remain, so a tail of 10 bytes or fewer is
        // not parsed; no tail yields a zero-length array.
        while( in.available() > 10) {
            try {
                vector.addElement(new X509Certificate(in));
            } catch(CertPathException x509) {
                throw new IOException("인증서를 복호화할 수 없습니다: " + x509.toString());
            }
        }
        certificates = new X509Certificate[vector.size()];
        vector.copyInto(certificates);
        } finally {
            // Closes the stream on success and on every failure path, including the file stream
            // opened by the filename constructor.
            in.close();
        }
    }

    public KeyAndCertificate(String filename) throws IOException {
        this(new FileInputStream(filename), true);
    }

    public KeyAndCertificate(byte input[]) throws IOException {
        this(new ByteArrayInputStream(input), true);
    }
    
    /**
     * Set password for PrivateKey, 비밀번호로 복호화에 실패하면 null을 반환합니다.
     * @param passwd
     * @return raw data: PrivateKey2 -- PrivateKeyInfo
     * @throws AlgorithmException 
     */
    public PrivateKey2 unlock(char[] passwd) throws AlgorithmException{
    	PrivateKey2 result = null;
    	// Only an encrypted key is decrypted; a plain key is returned as is, whatever password is
    	// given.
    	if(isEncrypted()) {
    		try {
	    		EncPrivateKeyInfo encPrivateKeyInfo = (EncPrivateKeyInfo) key;
	    		PrivateKey2 rawData = encPrivateKeyInfo.decrypt(passwd);
	    		// Replaces the encrypted key with the decrypted one, so isEncrypted then returns
	    		// false and writeTo writes the unencrypted key.
	    		key = rawData;
	    		result = key;
    		} catch(AlgorithmException aex) {
    			throw aex;
    		} catch(Throwable trw) {
    			return result;
    		}
    	} else {
    		result = key;
    	}
    	return  result;
    }

    /**
     * 
     * @param out outputStream
     * @param format 포멧
     * <li>BER / DER
     * <li>PEM
     * @throws IOException
     */
    public void writeTo(OutputStream out, int format) throws IOException {
        try {
        if(format == BINARY_FORMAT) {
            // Writes the key encoding, then each certificate encoding, with no separator between
            // them.
            out.write(key.getEncoded());
            for(int i = 0; i < certificates.length; i++) {
                certificates[i].writeTo(out);
            }
        } else {
        	// PEM format
            out.write(ArrayUtils.encodePrivateKey(key).getBytes());
            
            for(int i = 0; i < certificates.length; i++) {
                out.write(ArrayUtils.encodeCertificate(certificates[i]).getBytes());
            }
        }
        } finally {
            out.close();
        }
    }

    public void writeToFile(String filename, int format) throws IOException {
        writeTo(new FileOutputStream(filename), format);
    }
    
    /**
     * Private Key 객체 저장시 비밀번호 적용하여 암호화.
     * @param pass password
     * @param algorithm PBE 알고리즘 적용 (null이면 AlgorithmID.pbeWithShaAnd3Des)
     * @param randomNumber 랜덤넘버.(Random number) 
     * @throws AlgorithmException
     */
    public void encrypt(char pass[], AlgorithmID algorithm, SecureRandom randomNumber) throws AlgorithmException {
        // Does nothing when the key is already encrypted, so the existing password stays in
        // effect.
        if(!isEncrypted()) {
            EncPrivateKeyInfo enp = new EncPrivateKeyInfo(key);
            enp.encrypt(pass,
            		algorithm == null  ? AlgorithmID.pbeWithShaAnd3Des : algorithm,
            		randomNumber == null ? new SecureRandom() : randomNumber);
            key = enp;
        }
    }

    public X509Certificate[] getCertificates() {
        return certificates;
    }

    public boolean isEncrypted() {
        return key instanceof EncPrivateKeyInfo;
    }
    
    public PrivateKey2 getPrivateKey() {
    	return key;
    }
}
