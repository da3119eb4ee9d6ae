/*
 * Holds one recipient entry (version, issuer and serial number, key-encryption algorithm,
 * encrypted content key) and maps it to and from a four-element SEQUENCE in that fixed order.
 * encryptKey RSA-encrypts a content key with the public key taken from a certificate, and
 * unwrapKey reverses this with the matching private key, returning the raw key bytes as a secret
 * key. Only the certificate constructor sets publicKey, so only instances built that way can
 * encrypt.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.crypto.KeyObject;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.cert.X509Certificate2;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.math.BigInteger;

public class RecipientInfo implements ASN1Structure {
	/**
	 * Assigned only by decode; every other constructor leaves it at 0.
	 */
	private int version;

	private PublicKey2 publicKey;
	private IssuerAndSerialNumber issuerAndSerialNumber;
	private AlgorithmID keyEncryptionAlgorithm;
	private byte encryptedKey[];

	public RecipientInfo() {
	}

	/**
	 * Any algorithm other than rsaEncryption is rejected with an AlgorithmException; because the
	 * exception aborts construction, no instance escapes with the rejected algorithm.
	 */
	public RecipientInfo(X509Certificate2 x509certificate2, AlgorithmID algorithmid) throws AlgorithmException {
		publicKey = x509certificate2.getPublicKey();
		issuerAndSerialNumber = new IssuerAndSerialNumber(x509certificate2);
		keyEncryptionAlgorithm = algorithmid;
		if (!keyEncryptionAlgorithm.equals(AlgorithmID.rsaEncryption)) {
			throw new AlgorithmException(keyEncryptionAlgorithm.getOid() + "는(은) 알 수 없는 키 암호화 알고리즘입니다.");
		} else {
			return;
		}
	}

	public RecipientInfo(ASN1 asn1) throws ASN1Exception {
		decode(asn1);
	}

	public RecipientInfo(IssuerAndSerialNumber issuerandserialnumber, AlgorithmID algorithmid, byte abyte0[]) {
		issuerAndSerialNumber = issuerandserialnumber;
		keyEncryptionAlgorithm = algorithmid;
		encryptedKey = abyte0;
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public AlgorithmID getKeyEncryptionAlgorithm() {
		return keyEncryptionAlgorithm;
	}

	public byte[] getEncryptedKey() {
		return encryptedKey;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Accepts both rsaAlgorithm and rsaEncryption, while encryptKey accepts only rsaEncryption.
	 */
	public KeyObject unwrapKey(PrivateKey2 privatekey) throws PKCSException, com.normerio.hsjpki.crypto.InvalidKeyException2 {
		byte abyte0[];
		try {
			if (keyEncryptionAlgorithm.equals(AlgorithmID.rsaAlgorithm) || keyEncryptionAlgorithm.equals(AlgorithmID.rsaEncryption)) {
				CipherWrapper cipher = CipherWrapper.getInstance("RSA/2/PKCS1Padding", "hsjpki");
				// mode 2: decrypt
				cipher.init(2, privatekey);
				abyte0 = cipher.doFinal(encryptedKey);
			} else {
				// This throw sits inside the try, so it reaches the catch clauses below instead of
				// leaving the method directly.
				throw new PKCSException(keyEncryptionAlgorithm.getOid() + "는(은) 알 수 없는 키 암호화 알고리즘입니다.");
			}
		} catch (AlgorithmException nosuchalgorithmexception) {
			throw new RuntimeException("\"RSA/2/PKCS1Padding\"의 구현이 없습니다.");
		} catch (CertificateException nosuchproviderexception) {
			throw new RuntimeException("\"RSA/2/PKCS1Padding\"을 지원하는 hsjpki 제공자가 없습니다.");
		} catch (Exception e) {
			throw new PKCSException(e.toString());
		}
		// The decrypted bytes become a raw secret key with format "RAW", with no check of their
		// length.
		return new RawSecretKey(abyte0, "RAW");
	}

	@Override
	public ASN1 toASN1() {
		SEQUENCE sequence = new SEQUENCE();
		sequence.addComponent(new INTEGER(version));
		sequence.addComponent(issuerAndSerialNumber.toASN1());
		sequence.addComponent(keyEncryptionAlgorithm.toASN1());
		sequence.addComponent(new OctetString(encryptedKey));
		return sequence;
	}

	/**
	 * For any algorithm other than rsaEncryption this does nothing and leaves encryptedKey as it
	 * was; every failure, including a missing publicKey, surfaces as one PKCSException without the
	 * cause attached.
	 */
	public void encryptKey(KeyObject key) throws PKCSException {
		if (keyEncryptionAlgorithm.equals(AlgorithmID.rsaEncryption)) {
			try {
				CipherWrapper cipher = CipherWrapper.getInstance("RSA/2/PKCS1Padding", "hsjpki");
				// mode 1: encrypt
				cipher.init(1, publicKey);
				encryptedKey = cipher.doFinal(key.getEncoded());
			} catch (Exception e) {
				throw new PKCSException("대칭키를 암호화할 수 없습니다.");
			}
		}
	}

	@Override
	public void decode(ASN1 asn1) throws ASN1Exception {
		// Components are read by fixed position: 0 must hold an integer whose value is a
		// BigInteger, 1 the issuer and serial number, 2 the algorithm, and 3 an octet string whose
		// value is the byte array.
		version = ((BigInteger) asn1.getComponentAt(0).getValue()).intValue();
		issuerAndSerialNumber = new IssuerAndSerialNumber(asn1.getComponentAt(1));
		keyEncryptionAlgorithm = new AlgorithmID(asn1.getComponentAt(2));
		encryptedKey = (byte[]) asn1.getComponentAt(3).getValue();
	}

	@Override
	public String toString() {
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("버전: " + version + "\n");
		stringbuffer.append(issuerAndSerialNumber);
		stringbuffer.append("키 암호화 알고리즘: " + keyEncryptionAlgorithm + "\n");
		// Only a leading range of the encrypted key (0 to 5 as passed) is printed, followed by an
		// ellipsis.
		stringbuffer.append("암호화된 키: " + ArrayUtils.toColonHexRange(encryptedKey, 0, 5) + "...");
		return stringbuffer.toString();
	}
}
