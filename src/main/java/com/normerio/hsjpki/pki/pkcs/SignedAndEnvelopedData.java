/*
 * Extends SignedData for the signed-and-enveloped form: content encrypted under a content key that
 * is wrapped for each RecipientInfo, together with digest algorithms, optional certificates and
 * CRLs, and signer infos. Parsing always ends in read, which consumes version, recipients, digest
 * algorithms and encrypted content info from the DER stream and then calls readContents; the ASN1
 * and byte-array constructors re-encode to DER and go through the same path. A recipient first
 * calls decryptForRecipient, which unwraps contentKey, decrypts the content and digests it, and
 * only then calls verifySignature, which also needs contentKey to decrypt the signer's encrypted
 * digest. On the sending side, encode wraps contentKey for every recipient and writes the fields
 * in order.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.crypto.KeyObject;
import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.Attribute;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public class SignedAndEnvelopedData extends SignedData implements Content, DigestProvider {
	/**
	 * Static cache filled the first time read runs, through SignedDataStream.loadClass, and shared
	 * by all instances afterwards.
	 */
	private static Class recipientInfoClass;
	private RecipientInfo recipientInfos[];
	EncryptedContentInfo encryptedContentInfo;
	KeyObject contentKey;

	protected SignedAndEnvelopedData() {
		version = 1;
	}

	public SignedAndEnvelopedData(ASN1 asn1) throws PKCSException {
		readASN1(asn1);
	}

	public SignedAndEnvelopedData(InputStream inputstream) throws PKCSException, IOException {
		try {
			ASN1Info asninfo = new ASN1Info(inputstream);
			readASN1(asninfo.getRoot());
		} catch (ASN1Exception asn1exception) {
			throw new PKCSException(asn1exception.getMessage());
		}
	}

	public SignedAndEnvelopedData(byte abyte0[]) throws PKCSException {
		ASN1 asn1;
		try {
			asn1 = new ASN1Info(abyte0).getRoot();
		} catch (ASN1Exception asn1exception) {
			throw new PKCSException(asn1exception.getMessage());
		}
		readASN1(asn1);
	}

	/**
	 * Sending-side constructor: keeps the plaintext in content2, wraps it as pkcs7Data encrypted
	 * content, and generates the content key under the given algorithm.
	 */
	public SignedAndEnvelopedData(byte abyte0[], AlgorithmID algorithmid) throws AlgorithmException {
		this();
		content2 = abyte0;
		contentType = ObjectID.pkcs7Data;
		encryptedContentInfo = new EncryptedContentInfo(ObjectID.pkcs7Data, abyte0);
		contentKey = encryptedContentInfo.generateKey(algorithmid);
	}

	@Override
	public ObjectID getContentType() {
		return ObjectID.pkcs7SignedAndEnvelopedData;
	}

	@Override
	public String format(boolean flag) {
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("버전: " + version + "\n");

		if (recipientInfos != null && recipientInfos.length > 0) {
			for (int i = 0; i < recipientInfos.length; i++) {
				stringbuffer.append("\n수신자 정보 " + (i + 1) + ": {\n");
				stringbuffer.append(recipientInfos[i].toString());
				stringbuffer.append("\n}");
			}

		}
		AlgorithmID aalgorithmid[] = digestAlgorithms.getAlgorithmIDs();
		if (aalgorithmid.length > 0) {
			stringbuffer.append("다이제스트 알고리즘: ");
			for (int i = 0; i < aalgorithmid.length; i++) {
				stringbuffer.append(aalgorithmid[i].getOid() + ",");
			}

			// Drops the trailing comma; for example "a,b," becomes "a,b". It only runs when at
			// least one ID was appended.
			stringbuffer.setLength(stringbuffer.length() - 1);
			stringbuffer.append("\n");
		}

		stringbuffer.append("\n암호화 내용 정보: {\n");
		stringbuffer.append(encryptedContentInfo.toString() + "}");
		stringbuffer.append("\n\n");
		if (certificates != null)
			stringbuffer.append("인증서: " + certificates.length + "\n");
		if (crls != null)
			stringbuffer.append("CRL: " + crls.length + "\n");
		if (flag) {
			Enumeration enumeration = signerInfos.elements();
			// The counter starts at 1 and is incremented at the end of the body, so signers are
			// numbered from 1.
			for (int i = 1; enumeration.hasMoreElements();) {
				SignerInfo signerinfo = (SignerInfo) enumeration.nextElement();
				stringbuffer.append("서명자 정보 " + i + ": {\n");
				stringbuffer.append(signerinfo.describe(flag) + "}");
				i++;
			}

		} else {
			stringbuffer.append("서명자 정보: " + signerInfos.size() + "\n");
		}
		return stringbuffer.toString();
	}

	@Override
	public void verifySignature(PublicKey2 publickey, int i) throws SignatureException {
		// The index is checked against signerInfos before use, so a bad index gives a
		// SignatureException rather than an array error.
		if (i < 0 || i >= signerInfos.size())
			throw new SignatureException("서명자 정보(SignerInfo)가 존재하지 않습니다. 잘못된 인덱스입니다.");
		SignerInfo signerinfo = (SignerInfo) signerInfos.elementAt(i);
		Attribute aattribute[] = signerinfo.getAuthenticatedAttributes();
		byte abyte2[] = null;
		try {
			AlgorithmID algorithmid = signerinfo.getDigestAlgorithm();
			byte abyte0[] = computeDigest(algorithmid);

			// With authenticated attributes, the content digest must first equal the signer's
			// message-digest attribute; after that, the value compared with the signature becomes
			// the digest of the DER-encoded attribute SET under the same algorithm.
			if (aattribute != null) {
				if (!ArrayUtils.areEqual(abyte0, getMessageDigest(i)))
					throw new SignatureException("서명 검증 오류 발생!");
				MessageDigest2 messagedigest = MessageDigest2.getInstance(algorithmid.getJavaName(), "hsjpki");
				abyte0 = messagedigest.digest(DERCoder.encode(new SET(aattribute)));
			}
			byte abyte1[] = signerinfo.encryptedDigest;

			// the encrypted digest is additionally encrypted with the content key; decrypt it temporarily
			AlgorithmID algorithmid1 = encryptedContentInfo.getAlgorithm();
			// The IV is taken from the content-encryption algorithm's parameters, which must hold
			// a byte array; mode 2 decrypts with the content key.
			IvParameterSpec ivparameterspec = new IvParameterSpec((byte[]) algorithmid1.getParameters().getValue());
			CipherWrapper cipher = CipherWrapper.getInstance(algorithmid1.getJavaName(), "hsjpki");
			cipher.init(2, contentKey, ivparameterspec, null);
			// decryptDigest reads the field, so the decrypted value is stored there briefly; the
			// finally block restores the original bytes even if decryption fails, leaving the
			// SignerInfo in its encoded form.
			signerinfo.encryptedDigest = cipher.doFinal(signerinfo.encryptedDigest);

			try {
				abyte2 = signerinfo.decryptDigest(publickey);
			} finally {
				signerinfo.encryptedDigest = abyte1;
			}
			if (!ArrayUtils.areEqual(abyte0, abyte2))
				throw new SignatureException("서명 검증 오류 발생!");
		} catch (Exception exception) {
			throw new SignatureException("서명 검증 오류: " + exception.getMessage());
		}
	}

	@Override
	public void readASN1(ASN1 asn1) throws PKCSException {
		try {
			read(new ByteArrayInputStream(DERCoder.encode(asn1)));
		} catch (IOException ioexception) {
			throw new PKCSException(ioexception.getMessage());
		}
	}

	@Override
	public void read(InputStream inputstream) throws IOException, PKCSException {
		if (!(inputstream instanceof DERInputStream))
			inputstream = new DERInputStream(inputstream);
		derInput = ((DERInputStream) inputstream).readSequence();
		version = derInput.readInteger().intValue();
		try {
			ASN1 asn1 = DERCoder.read(derInput);
			recipientInfos = (RecipientInfo[]) SEQUENCE.parseElements(asn1, recipientInfoClass == null ? (recipientInfoClass = SignedDataStream.loadClass("com.normerio.hsjpki.pki.pkcs.RecipientInfo")) : recipientInfoClass);
			DigestAlgorithms digestalgorithms = digestAlgorithms;
			ASN1 asn1_1 = DERCoder.read(derInput);
			// Parsed algorithms are added to the existing digestAlgorithms rather than replacing
			// them, so reading twice into one instance accumulates entries.
			digestalgorithms.addAlgorithms((AlgorithmID[]) SEQUENCE.parseElements(asn1_1, SignedDataStream.classRef == null ? (SignedDataStream.classRef = SignedDataStream.loadClass("com.normerio.hsjpki.pki.asn1.AlgorithmID")) : SignedDataStream.classRef));
		} catch (ASN1Exception asn1exception) {
			throw new PKCSException("수신자 정보 파싱 오류 발생!");
		}
		encryptedContentInfo = new EncryptedContentInfo();
		encryptedContentInfo.parse(derInput);
		// The inner content type comes from the encrypted content info before readContents
		// consumes the rest of the stream.
		contentType = encryptedContentInfo.getContentType();
		readContents();
	}

	@Override
	protected ASN1 encode(int chunk) throws PKCSException {
		// Runs before the signer check and on every call, re-wrapping contentKey for all
		// recipients and overwriting their stored encrypted keys.
		for (int i = 0; i < recipientInfos.length; i++) {
			recipientInfos[i].encryptKey(contentKey);
		}
		if (signerInfos == null)
			throw new PKCSException("서명자 정보가 명시되지 않았습니다.");

		encryptedContentInfo.setChunkSize(chunk);
		SEQUENCE sequence = new SEQUENCE();
		try {
			sequence.addComponent(new INTEGER(version));
			sequence.addComponent(new SET(recipientInfos));
			sequence.addComponent(new SET(digestAlgorithms.getAlgorithmIDs()));
			sequence.addComponent(encryptedContentInfo.toASN1());
			// Certificates and CRLs go into context-specific tags 0 and 1 and are left out when
			// null; signer infos always come last.
			if (certificates != null) {
				SET set = new SET(certificates);
				sequence.addComponent(new ConSpec(0, set, true));
			}
			if (crls != null) {
				SET set1 = new SET(crls);
				sequence.addComponent(new ConSpec(1, set1, true));
			}
			sequence.addComponent(new SET(signerInfos));
		} catch (ASN1Exception asn1exception) {
			throw new PKCSException(asn1exception.toString());
		}
		return sequence;
	}

	@Override
	public byte[] getContentBytes() {
		return encryptedContentInfo.getContent();
	}

	/**
	 * The index refers to the recipientInfos array; decrypting into content2 and then calling
	 * digestContent prepares the state that verifySignature relies on.
	 */
	public void decryptForRecipient(PrivateKey2 privatekey, int i) throws PKCSException, AlgorithmException, com.normerio.hsjpki.crypto.InvalidKeyException2 {
		RecipientInfo recipientinfo = recipientInfos[i];
		contentKey = recipientinfo.unwrapKey(privatekey);
		encryptedContentInfo.initCipher(contentKey);
		content2 = encryptedContentInfo.getContent();
		digestContent();
	}

	public void addRecipientInfo(RecipientInfo recipientinfo) {
		if (recipientinfo == null) {
			return;
		}

		if (recipientInfos == null) {
			recipientInfos = (new RecipientInfo[] {recipientinfo});
		} else {
			// Grows the array by copying into a new one that is one element longer; for example,
			// two existing entries produce a new array of three with the added one last. A null
			// argument is ignored.
			RecipientInfo arecipientinfo[] = new RecipientInfo[recipientInfos.length + 1];
			System.arraycopy(recipientInfos, 0, arecipientinfo, 0, recipientInfos.length);
			arecipientinfo[recipientInfos.length] = recipientinfo;
			recipientInfos = arecipientinfo;
		}
	}

	public void setRecipientInfos(RecipientInfo arecipientinfo[]) {
		recipientInfos = arecipientinfo;
	}

	public RecipientInfo[] getRecipientInfos() {
		// Returns the field's own array reference, the same one setRecipientInfos stored.
		return recipientInfos;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	@Override
	public String toString() {
		return format(false);
	}

	@Override
	public InputStream getContent() {
		return encryptedContentInfo.getStream();
	}

}
