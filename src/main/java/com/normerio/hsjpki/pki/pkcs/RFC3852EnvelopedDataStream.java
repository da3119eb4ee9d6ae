/*
 * Builds and parses an enveloped-data content whose encrypted payload lives in an
 * EncryptedContentInfoStream and whose content key is wrapped separately for each RecipientInfo.
 * To send, use the constructor taking a stream and an AlgorithmID, which generates the content
 * key, then add recipients before writing, because buildSequence wraps that key for every
 * recipient as it emits the version, recipient SET and encrypted content info. To receive, read
 * parses the same three fields; decryptRecipientKey then unwraps the key with a private key and
 * primes the cipher, after which getContentStream supplies the content.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.KeyObject;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class RFC3852EnvelopedDataStream implements ContentStream {
	/**
	 * Only read assigns this, so a freshly built instance encodes version 0.
	 */
	int version;
	protected Vector recipientInfos = new Vector();

	private EncryptedContentInfoStream encryptedContentInfo;

	/**
	 * Set only by the generating constructor; after read or the array constructor it stays null,
	 * and buildSequence then leaves each recipient's stored encrypted key untouched.
	 */
	protected KeyObject contentKey;

	protected RFC3852EnvelopedDataStream() {
	}

	public RFC3852EnvelopedDataStream(InputStream inputstream) throws PKCSException, IOException {
		read(inputstream);
	}

	/**
	 * The plain stream is tagged as id-data content; no recipients exist yet, so addRecipientInfo
	 * or setRecipientInfos must be called before writing.
	 */
	public RFC3852EnvelopedDataStream(InputStream inputstream, AlgorithmID algorithmid) throws AlgorithmException {
		encryptedContentInfo = new EncryptedContentInfoStream(ObjectID.idData, inputstream);
		contentKey = encryptedContentInfo.generateKey(algorithmid);
	}

	public RFC3852EnvelopedDataStream(RecipientInfo arecipientinfo[], EncryptedContentInfoStream encryptedcontentinfoasnstream) {
		recipientInfos = ArrayUtils.toVector(arecipientinfo);
		encryptedContentInfo = encryptedcontentinfoasnstream;
	}

	/**
	 * toASN1 passes -1 as the chunk size, while writeTo(OutputStream, int) passes the caller's
	 * value straight to setChunkSize.
	 */
	protected ASN1 buildSequence(int chunk) throws PKCSException {
		// Only a null vector is rejected; an empty recipient list still encodes, as an empty SET.
		if (recipientInfos == null) {
			throw new PKCSException("수신자가 명시되지 않았습니다.");
		}
		// Every call re-encrypts the same content key for all recipients, overwriting whatever
		// encrypted keys they held before.
		if (contentKey != null) {
			for (Enumeration enumeration = recipientInfos.elements(); enumeration.hasMoreElements();) {
				RecipientInfo recipientinfo1 = (RecipientInfo) enumeration.nextElement();
				recipientinfo1.encryptKey(contentKey);
			}
		}

		encryptedContentInfo.setChunkSize(chunk);

		SEQUENCE sequence = new SEQUENCE(true);
		try {
			sequence.addComponent(new INTEGER(version));
			sequence.addComponent(new SET(recipientInfos));
			sequence.addComponent(encryptedContentInfo.toASN1());
		} catch (ASN1Exception e) {
			throw new PKCSException(e.toString());
		}
		return sequence;
	}

	@Override
	public ObjectID getContentType() {
		return ObjectID.idEnvelopedData;
	}

	@Override
	public String format(boolean flag) {
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("버전: " + version + "\n");
		if (flag) {
			for (int i = 0; i < recipientInfos.size(); i++) {
				stringbuffer.append("\n수신자 정보 " + (i + 1) + ": {\n");
				stringbuffer.append(((RecipientInfo) recipientInfos.elementAt(i)).toString());
				stringbuffer.append("\n}");
			}

		} else {
			stringbuffer.append("\n수신자 정보: " + recipientInfos.size() + "\n");
		}
		stringbuffer.append("\n암호화된 내용 정보: {\n");
		stringbuffer.append(encryptedContentInfo.toString() + "}");
		return stringbuffer.toString();
	}

	/**
	 * The index follows the order of recipientInfos; the unwrapped key only initializes the cipher
	 * and is not stored in contentKey.
	 */
	public void decryptRecipientKey(PrivateKey2 privatekey, int i) throws PKCSException, AlgorithmException, com.normerio.hsjpki.crypto.InvalidKeyException2 {
		RecipientInfo recipientinfo = (RecipientInfo) recipientInfos.elementAt(i);
		KeyObject key = recipientinfo.unwrapKey(privatekey);
		encryptedContentInfo.initCipher(key);
	}

	/**
	 * Alternative to decryptRecipientKey that initializes the content cipher from caller-supplied
	 * parameters instead of an unwrapped recipient key.
	 */
	public void decryptContent(AlgorithmParams params) throws PKCSException, AlgorithmException, com.normerio.hsjpki.crypto.InvalidKeyException2 {
		encryptedContentInfo.initCipher(params);
	}

	public void addRecipientInfo(RecipientInfo recipientinfo) {
		recipientInfos.addElement(recipientinfo);
	}

	@Override
	public void read(InputStream inputstream) throws IOException, PKCSException {
		if (!(inputstream instanceof DERInputStream))
			inputstream = new DERInputStream(inputstream);
		// Fields are consumed strictly in order (version, recipient set, encrypted content info),
		// and the encrypted content info takes whatever remains of this sequence stream.
		DERInputStream derinputstream = ((DERInputStream) inputstream).readSequence();
		version = derinputstream.readInteger().intValue();
		try {
			ASN1 asn1 = DERCoder.read(derinputstream);
			RecipientInfo arecipientinfo[] = (RecipientInfo[]) SEQUENCE.parseElements(asn1, RecipientInfo.class);
			recipientInfos = ArrayUtils.toVector(arecipientinfo);
		} catch (ASN1Exception asn1exception1) {
			throw new PKCSException("수신자 정보 파싱 오류 발생!");
		}
		encryptedContentInfo = new EncryptedContentInfoStream(derinputstream);
	}

	public void writeTo(OutputStream outputstream) throws IOException {
		try {
			DERCoder.writeAndFlush(toASN1(), outputstream);
		} catch (PKCSException p) {
			throw new IOException(p.toString());
		}
	}

	/**
	 * Like writeTo(OutputStream) but with a caller-chosen chunk size; PKCSException is converted
	 * to IOException so callers deal with only one checked type.
	 */
	public void writeTo(OutputStream outputstream, int i) throws IOException {
		try {
			DERCoder.writeAndFlush(buildSequence(i), outputstream);
		} catch (PKCSException p) {
			throw new IOException(p.toString());
		}
	}

	public void setRecipientInfos(RecipientInfo arecipientinfo[]) {
		recipientInfos = ArrayUtils.toVector(arecipientinfo);
	}

	public int getVersion() {
		return version;
	}

	public InputStream getContentStream() {
		return encryptedContentInfo.getStream();
	}

	@Override
	public ASN1 toASN1() throws PKCSException {
		return buildSequence(-1);
	}

	public Object getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	/**
	 * Returns a new typed array built from the vector rather than the vector itself.
	 */
	public RecipientInfo[] getRecipientInfos() {
		return (RecipientInfo[]) ArrayUtils.toTypedArray(recipientInfos, RecipientInfo.class);
	}

	@Override
	public String toString() {
		return format(false);
	}
}
