/*
 * Builds, signs, parses and verifies PKCS#10 certificate requests. A new request starts from a
 * public key and a subject and may gain attributes. sign then encodes the request info (version,
 * subject, public key info, optional [0] attributes), signs its DER bytes and stores the full
 * sequence of info, algorithm and signature bits in encoded. A parsed request fills encoded from
 * bytes or a stream, and parseRequestInfo pulls the fields out of it. writeTo, getEncoded,
 * getRequestInfoBytes and isValid read encoded, so they need signing or parsing first, and later
 * changes to attributes show only after sign runs again.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.NoSuchAlgorithmException2;
import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.crypto.SignatureEngine;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.InvalidKeyException;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.Attribute;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.Name;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;
import com.normerio.hsjpki.pki.x509.X509PublicKeyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;

public class PKCS10CertRequest implements Serializable, CertificateRequest {
	private PublicKey2 publicKey;
	private Name subject;
	private AlgorithmID signatureAlgorithm;
	private int version = 0;
	private Attribute[] attributes;
	private SignatureEngine signer;
	/**
	 * Full encoded request; it is null for a request built from a key and subject until sign is
	 * called.
	 */
	private ASN1Info encoded;
	/**
	 * Attribute class, loaded the first time a parse meets attributes and then reused.
	 */
	private Class attributeClass;

	public PKCS10CertRequest(PublicKey2 publicKey, Name subject) throws InvalidKeyException {
		this.publicKey = publicKey;
		this.subject = subject;
	}

	public PKCS10CertRequest(InputStream in) throws IOException, PKCSException {
		try {
			encoded = new ASN1Info(in);
			parseRequestInfo();
		} catch (ASN1Exception x) {
			throw new PKCSException(x.toString());
		}
	}

	public PKCS10CertRequest(byte[] pkcs10) throws PKCSException {
		try {
			encoded = new ASN1Info(pkcs10);
			parseRequestInfo();
		} catch (ASN1Exception x) {
			throw new PKCSException(x.toString());
		}
	}

	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			// A missing class is rethrown as NoClassDefFoundError with the same message.
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

	private ASN1 buildRequestInfo() throws ASN1Exception {
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(new INTEGER(version));
		seq.addComponent(subject.toASN1());
		// The key's encoded form is decoded back into ASN.1 so it can be embedded as the public
		// key info component.
		seq.addComponent(DERCoder.decode(publicKey.getEncoded()));
		if (attributes != null)
			seq.addComponent(new ConSpec(0, new SET(attributes), true));
		return seq;
	}

	private void parseRequestInfo() throws PKCSException {
		ASN1 cri;

		try {
			// The request info is component 0 of the outer sequence; inside it, 0 is the version,
			// 1 the subject name and 2 the public key info.
			cri = encoded.getComponentAt(0);
			version = ((BigInteger) cri.getComponentAt(0).getValue()).intValue();
			subject = new Name(cri.getComponentAt(1));
		} catch (ASN1Exception x) {
			throw new PKCSException(x.toString());
		}

		try {
			publicKey = X509PublicKeyInfo.fromASN1(cri.getComponentAt(2));

			if (cri.countComponents() > 3) { // [0]Attributes 존재하는 경우.
				ASN1 optional = cri.getComponentAt(3);
				((ConSpec) optional).applyTag(ASN1Type.SEQUENCE);

				// Only context tag 0 is accepted; any other tag number is rejected with that
				// number in the message.
				if (optional.getType().getTag() != 0)
					throw new PKCSException(optional.getType().getTag() + "는 알 수 없는 ConSpec 태그입니다.");
				ASN1 attrs = (ASN1) optional.getValue();
				// attributeClass is loaded once and kept in the field for later parses.
				attributes = (Attribute[]) SEQUENCE.parseElements(attrs, attributeClass == null ? (attributeClass = loadClass("com.normerio.hsjpki.pki.asn1.Attribute")) : attributeClass);
			}
		} catch (ASN1Exception x) {
			// Every ASN1Exception in this block, including one from attribute parsing, is reported
			// as a failure to build the public key.
			throw new PKCSException("PublicKey를 생성할 수 없습니다: " + x.toString());
		} catch (InvalidKeyException x) {
			throw new PKCSException(x.toString());
		}
	}

	@Override
	public PublicKey2 getKey() {
		return publicKey;
	}

	public void sign(AlgorithmID algorithm, PrivateKey2 key) throws SignatureException, InvalidKeyException,
			NoSuchAlgorithmException2 {
		signatureAlgorithm = algorithm;
		// The algorithm's implementation must be a SignatureEngine, or the cast throws
		// ClassCastException.
		signer = (SignatureEngine) signatureAlgorithm.getImplementation();
		try {
			ASN1 info = buildRequestInfo();
			signer.initSign(key);
			// The signature covers the DER encoding of the request info alone.
			signer.update(new ASN1Info(info).getEncoded());
			byte[] signature = signer.sign();
			BitString bits = new BitString(signature);
			SEQUENCE pkcs10 = new SEQUENCE();
			pkcs10.addComponent(info);
			pkcs10.addComponent(signatureAlgorithm.toASN1());
			pkcs10.addComponent(bits);
			// encoded is replaced only after signing succeeds, while signatureAlgorithm and signer
			// are already updated if an exception occurs.
			encoded = new ASN1Info(pkcs10);
		} catch (ASN1Exception x) {
			throw new SignatureException("PKCS#10 인증서 요청을 서명할 수 없습니다.");
		}
	}

	public void addAttribute(Attribute attribute) {
		if (attributes == null) {
			// Each call copies the existing entries into an array one longer, so the order of
			// addition is kept.
			attributes = new Attribute[1];
			attributes[0] = attribute;
		} else {
			Attribute[] a = attributes;
			attributes = new Attribute[a.length + 1];
			System.arraycopy(a, 0, attributes, 0, a.length);
			attributes[a.length] = attribute;
		}
	}

	public void writeTo(OutputStream out) throws IOException {
		encoded.write(out);
	}

	public void setAttributes(Attribute[] attributes) {
		// Replaces the whole array; null leaves the [0] attributes out of a later sign.
		this.attributes = attributes;
	}

	public byte[] getEncoded() {
		return encoded.getEncoded();
	}

	public int getVersion() {
		return version;
	}

	public byte[] getRequestInfoBytes() {
		// Returns encoded.md5Digest(), which toString shows as the fingerprint.
		return encoded.md5Digest();
	}

	public Attribute[] getAttributes() {
		return attributes;
	}

	public AlgorithmID getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	@Override
	public boolean isValid() throws SignatureException {
		try {
			// The algorithm read from the encoding overwrites the signatureAlgorithm field, so a
			// parsed request reports its algorithm only after isValid.
			signatureAlgorithm = new AlgorithmID(encoded.getComponentAt(1));
			signer = (SignatureEngine) signatureAlgorithm.getImplementation();
			byte[] signature = (byte[]) ((BitString) encoded.getComponentAt(2)).getValue();
			byte[] tbs = encoded.getTbsBytes();
			// Verifies with the public key carried in the request itself, so true shows the
			// request was signed with the matching private key.
			signer.initVerify(publicKey);
			signer.update(tbs);
			return signer.verify(signature);
		} catch (ASN1Exception x) {
			// Failures from decoding, algorithm lookup or the key are all rethrown as
			// SignatureException with the same message.
			throw new SignatureException(x.getMessage());
		} catch (NoSuchAlgorithmException2 x) {
			throw new SignatureException(x.getMessage());
		} catch (InvalidKeyException x) {
			throw new SignatureException(x.getMessage());
		}
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("버전:" + version + "\n");
		if (subject != null)
			s.append("소유자 DN: " + subject + "\n");
		if (signatureAlgorithm != null)
			s.append("서명 알고리즘: " + signatureAlgorithm.toString() + "\n");
		if (publicKey != null)
			s.append("[공개키]\n" + publicKey);
		if (attributes != null) {
			s.append("[기타 정보]\n");
			for (int i = 0; i < attributes.length; i++)
				s.append(attributes[i].toString());
		}
		// getRequestInfoBytes reads encoded, so this line needs a signed or parsed request.
		s.append("Fingerprint: " + ArrayUtils.toColonHex(getRequestInfoBytes()) + "\n");
		return s.toString();
	}

	public Name getSubject() {
		return subject;
	}
}
