/*
 * Holds PKCS#7 enveloped data whose encrypted content is handled as a stream: a version, a vector
 * of RecipientInfo and an EncryptedContentInfoStream. To encrypt, the constructor that takes a
 * content stream and an algorithm generates the content-encryption key, recipients are added, and
 * writeTo or writeEncoded calls buildSequence, which wraps that key for each recipient before
 * encoding. To decrypt, read parses the structure, then decryptRecipient or decryptContent sets up
 * the cipher, and getContentStream yields the content. Recipients must be in place before writing,
 * because key wrapping happens only at encoding time.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.KeyObject;
import com.normerio.hsjpki.crypto.NoSuchAlgorithmException2;
import com.normerio.hsjpki.crypto.InvalidKeyException;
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

public class EnvelopedDataStream implements ContentStream {
	/**
	 * Last element of the encoding; when parsed, it is built from whatever remains of the input
	 * after the recipients.
	 */
	private EncryptedContentInfoStream contentInfo;
	/**
	 * Stays 0 unless read sets it, and is written back as the first INTEGER.
	 */
	int version;
	protected Vector recipients = new Vector();
	/**
	 * Content-encryption key; only the content-stream constructor sets it, and buildSequence wraps
	 * it for recipients only when it is non-null.
	 */
	protected KeyObject key;
	
	protected EnvelopedDataStream() {
	}

	public EnvelopedDataStream(InputStream in) throws PKCSException, IOException {
		read(in);
	}

	public EnvelopedDataStream(InputStream contentStream, AlgorithmID alg) throws NoSuchAlgorithmException2 {
		contentInfo = new EncryptedContentInfoStream(ObjectID.pkcs7Data, contentStream);
		// The generated key is kept in the field so that buildSequence can later wrap it for each
		// recipient.
		key = contentInfo.generateKey(alg);
	}

	public EnvelopedDataStream(RecipientInfo[] recipientInfos, EncryptedContentInfoStream encInfo) {
		recipients = ArrayUtils.toVector(recipientInfos);
		contentInfo = encInfo;
	}

	@Override
	public ObjectID getContentType() {
		return ObjectID.pkcs7EnvelopedData;
	}

	@Override
	public String format(boolean detail) {
		StringBuffer buf = new StringBuffer();

		buf.append("버전: " + version + "\n");
		if (detail) {
			// With detail, each recipient's toString is listed and numbered from 1; otherwise only
			// the recipient count is shown.
			for (int i = 0; i < recipients.size(); i++) {
				buf.append("\n수신자 정보 " + (i + 1) + ": {\n");
				buf.append(((RecipientInfo) recipients.elementAt(i)).toString());
				buf.append("\n}");
			}
		} else {
			buf.append("\n수신자 정보: " + recipients.size() + "\n");
		}

		buf.append("\n암호화된 내용 정보: {\n").append(contentInfo.toString() + "}");

		return buf.toString();
	}

	@Override
	public void read(InputStream in) throws IOException, PKCSException {
		// A stream that is already a DERInputStream is reused rather than wrapped a second time.
		DERInputStream din = (!(in instanceof DERInputStream)) ? new DERInputStream(in) : (DERInputStream) in;
		// Steps into the outer SEQUENCE; the reads below take its version, recipient SET and
		// encrypted content info in that order.
		din = din.readSequence();

		version = din.readInteger().intValue();
		try {
			ASN1 coded = DERCoder.read(din);
			// A malformed recipient entry raises ASN1Exception, which is reported as a
			// PKCSException that carries no detail.
			recipients = ArrayUtils.toVector((RecipientInfo[]) SEQUENCE.parseElements(coded, RecipientInfo.class));
		} catch (ASN1Exception x) {
			throw new PKCSException("수신자 정보 파싱 오류 발생!");
		}
		// Must come last, because the encrypted content info consumes the rest of the sequence
		// stream.
		contentInfo = new EncryptedContentInfoStream(din);
	}

	public void writeTo(OutputStream out) throws IOException {
		try {
			DERCoder.writeAndFlush(toASN1(), out);
		} catch (PKCSException x) {
			throw new IOException(x.toString());
		}
	}

	/**
	 * Works like writeTo but passes chunkSize on to the encrypted content info; a PKCSException
	 * from building is rethrown as an IOException with its text.
	 */
	public void writeEncoded(OutputStream out, int chunkSize) throws IOException {
		try {
			DERCoder.writeAndFlush(buildSequence(chunkSize), out);
		} catch (PKCSException x) {
			throw new IOException(x.toString());
		}
	}

	public void decryptRecipient(PrivateKey2 privateKey, int recipientIndex) throws PKCSException,
			NoSuchAlgorithmException2, InvalidKeyException {
		// recipientIndex follows the order returned by getRecipients; an index out of range throws
		// from Vector.elementAt.
		RecipientInfo recipient = (RecipientInfo) recipients.elementAt(recipientIndex);
		// This local key shadows the field, so the unwrapped key goes only to the cipher.
		KeyObject key = recipient.unwrapKey(privateKey);
		contentInfo.initCipher(key);
	}

	public void addRecipient(RecipientInfo recipient) {
		recipients.addElement(recipient);
	}
	
	public void setRecipients(RecipientInfo[] recipients) {
		this.recipients = ArrayUtils.toVector(recipients);
	}

	@Override
	public ASN1 toASN1() throws PKCSException {
		// Passes -1 as the chunk size to the content info.
		return buildSequence(-1);
	}
	
	/**
	 * Sets up the cipher directly with a known key, with no recipient unwrapping.
	 */
	public void decryptContent(AlgorithmParams key) throws PKCSException, NoSuchAlgorithmException2, InvalidKeyException {
		contentInfo.initCipher(key);
	}

	protected ASN1 buildSequence(int chunkSize) throws PKCSException {
		if (recipients == null)
			throw new PKCSException("수신자가 명시되지 않았습니다.");
		// wrap the content-encryption key for every recipient
		if (key != null) {
			Enumeration en = recipients.elements();
			while (en.hasMoreElements()) {
				RecipientInfo rec = (RecipientInfo) en.nextElement();
				rec.encryptKey(key);
			}
		}
		// The chunk size is set before contentInfo.toASN1 runs, so the encoding below uses it.
		contentInfo.setChunkSize(chunkSize);
		SEQUENCE seq = new SEQUENCE(true);
		try {
			seq.addComponent(new INTEGER(version));
			seq.addComponent(new SET(recipients));
			seq.addComponent(contentInfo.toASN1());
		} catch (ASN1Exception x) {
			throw new PKCSException(x.toString());
		}
		return seq;
	}
	
	public int getVersion() {
		return version;
	}

	public InputStream getContentStream() {
		return contentInfo.getStream();
	}
	
	public Object getContentInfo() {
		return contentInfo;
	}
	

	public RecipientInfo[] getRecipients() {
		return (RecipientInfo[]) ArrayUtils.toTypedArray(recipients, RecipientInfo.class);
	}

	@Override
	public String toString() {
		return format(false);
	}
}
