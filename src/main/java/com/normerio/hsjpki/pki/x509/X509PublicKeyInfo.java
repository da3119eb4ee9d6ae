package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.KeyFactory2;
import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.X509EncodedKeySpec;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.util.CryptoRuntimeException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * 이 클래스는 X.509 방식의 공개키 정보를 구현한 추상 클래스이다.
 * <p>
 * 이 클래스를 확장하여 각 알고리즘별 구현클래스를 만든다.
 * 
 * @see com.normerio.hsjpki.crypto.spec.X509EncodedKeySpec
 */
public abstract class X509PublicKeyInfo 
		implements ASN1Structure, Serializable, PublicKey2 {
	/**
	 * Holds the whole SubjectPublicKeyInfo. getEncoded, toASN1, writeTo and equals all read from
	 * it rather than from algorithm or the key bits.
	 */
	private ASN1Info info; 
	protected AlgorithmID algorithm;
	
	protected X509PublicKeyInfo() {
		// do nothing
	}

	/**
	 * ASN.1 구조로부터 이 클래스를 생성한다.
	 * <p>
	 * 
	 * ASN.1 데이터 구조는 다음과 같다.
	 * 
	 * <blockquote><pre>
	 *    SubjectPublicKeyInfo ::= SEQUENCE { 
	 *         algorithm AlgorithmIdentifier, 
	 *         subjectPublicKey BIT STRING 
	 *   }
	 * </pre></blockquote>
	 * 
	 * @param asn
	 *            ASN.1로 구성된 데이터
	 * @throws InvalidKeyException2
	 *             입력값이 적절한 ASN.1 구조가 아니면 예외가 발생함. 상세한 예외 내용은 포함된 메시지를 참조할 것.
	 */
	public X509PublicKeyInfo(ASN1 asn) throws InvalidKeyException2 {
		super();

		try {
			info = new ASN1Info(asn);
			parseInfo();
		} catch (ASN1Exception e) {
			throw new InvalidKeyException2("공개키 정보가 없습니다: " + e.toString());
		}

	}

	public X509PublicKeyInfo(InputStream in) throws InvalidKeyException2,
			IOException {
		try {
			info = new ASN1Info(in);
			parseInfo();
		} catch (ASN1Exception e) {
			throw new InvalidKeyException2("공개키 정보가 없습니다: " + e.toString());
		}

	}

	public X509PublicKeyInfo(byte[] encoded) throws InvalidKeyException2 {
		super();

		try {
			info = new ASN1Info(encoded);
			parseInfo();
		} catch (ASN1Exception e) {
			throw new InvalidKeyException2("공개키 정보가 없습니다: " + e.toString());
		}

	}

	protected abstract void setKeyBits(byte[] bits) throws InvalidKeyException2;

	protected abstract byte[] getKeyBits();

	/**
	 * 공개키 정보 중 PublicKeyInfo 영역의 ASN.1 구조의 DER 부호화 데이터를 구한다.
	 * 
	 * @return SEQUENCE 구조의 DER 데이터
	 */
	@Override
	public byte[] getEncoded() {
		return info.getEncoded();
	}

	/**
	 * "X.509"를 반환한다.
	 */
	@Override
	public String getFormat() {
		return "X.509";
	}

	/**
	 * DER 부호화된 공개키 정보로부터 공개키를 생성한다.
	 * 
	 * @param encoded
	 *            DER 부호화된 공개키 정보
	 * @return 생성된 공개키 객체
	 * @throws InvalidKeyException2
	 *             입력 데이터를 해석할 수 없는 경우
	 */
	public static PublicKey2 fromEncoded(byte[] encoded) throws InvalidKeyException2 {
		try {
			return fromASN1(DERCoder.decode(encoded));
		} catch (ASN1Exception e) {
			throw new InvalidKeyException2("공개키 정보를 파싱할 수 없습니다.");
		}
	}

	/**
	 * Reads back what storeTo writes. DER carries its own length, so no length prefix is written
	 * or read.
	 */
	private void restoreFrom(ObjectInputStream in) throws IOException {
		try {
			info = new ASN1Info(in);
			parseInfo();
		} catch (ASN1Exception e) {
			throw new IOException("공개키 정보를 복구할 수 없습니다: " + e.toString());
		} catch (InvalidKeyException2 e) {
			throw new IOException("공개키 정보를 복구할 수 없습니다: " + e.toString());
		}

	}

	private void storeTo(ObjectOutputStream out) throws IOException {
		byte[] encoded = getEncoded();
		out.write(encoded);

	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		storeTo(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		restoreFrom(in);
	}

	public static PublicKey2 fromASN1(ASN1 asn) throws InvalidKeyException2{
		AlgorithmID pksalg = null;
		try {
			// The whole structure is re-encoded for the key spec. Component 0 is the
			// AlgorithmIdentifier, whose Java name selects the KeyFactory from the "hsjpki"
			// provider.
			byte[] encoded = DERCoder.encode(asn);
			// ASN.1 구조에서 알고리즘을 구함
			pksalg = new AlgorithmID(asn.getComponentAt(0));

			X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(encoded);
			KeyFactory2 keyFactory = KeyFactory2
					.getInstance(pksalg.getJavaName(), "hsjpki");

			PublicKey2 pubKey = keyFactory.generatePublic(pubSpec);

			return pubKey;
		} catch (AlgorithmException e) {
			throw new InvalidKeyException2("공개키 알고리즘 "+pksalg.getOid()+"이 구현되지 않았습니다.");
		} catch (CertificateException e) {
			// A CertificateException from getInstance is reported as the provider not being set.
			throw new InvalidKeyException2("hsjpki 제공자가 설정되지 않았습니다.");
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			throw new InvalidKeyException2("공개키 정보를 파싱할 수 없습니다.");
		} catch (ASN1Exception e) {
			throw new InvalidKeyException2("공개키 정보를 파싱할 수 없습니다.");
		}
	}
	
	

	/**
	 * 저장된 ASN.1 구조에서 알고리즘과 공개키 데이터를 읽어 설정한다.
	 * 
	 * @throws InvalidKeyException2
	 *             ASN.1 구조에서 공개키 정보를 읽을 수 없는 경우 발생
	 */
	private void parseInfo() throws InvalidKeyException2 {
		// Expects component 0 to be an AlgorithmIdentifier and component 1 a BIT STRING whose
		// value is the raw key bits. Any exception, including one from a wrong component type,
		// becomes InvalidKeyException2.
		try {
			// 공개키를 담고 있는 ASN.1 정보로부터 알고리즘 획득
			algorithm = new AlgorithmID(info.getComponentAt(0));

			// 공개키를 담고 있는 키로 공개키 생성
			setKeyBits((byte[]) info.getComponentAt(1).getValue());

		} catch (Exception e) {
			e.printStackTrace();
			throw new InvalidKeyException2("공개키 정보가 없습니다: " + e.toString());
		}

	}

	/**
	 * 현재 대상의 ASN.1 구조를 반환
	 * 
	 * @return ASN.1 구조
	 */
	@Override
	public ASN1 toASN1() {
		return info.getRoot();
	}

	/**
	 * 입력된 ASN.1 구조를 현재 대상의 ASN.1 구조로 적용한다.
	 * 
	 * @param asn
	 *            ASN.1 구조
	 * @throws ASN1Exception
	 *             ASN.1이 적절하지 않은 경우 발생
	 */
	@Override
	public void decode(ASN1 asn) throws ASN1Exception {
		info = new ASN1Info(asn);

		try {
			parseInfo();
		} catch (InvalidKeyException2 e) {
			throw new ASN1Exception(e.toString());
		}

	}

	/**
	 * 결과를 출력 스트림에 기록한다.
	 * <p>
	 * 기록되는 데이터는 온전한 ASN.1 구조의 DER 부호화 데이터이다.
	 * <p>
	 * 
	 * @param out
	 *            데이터를 기록할 출력스트림
	 */
	public void writeTo(OutputStream out) throws IOException {
		info.write(out);

	}

	/**
	 * Computes MD5 over the key bits only, without the AlgorithmIdentifier. A missing algorithm or
	 * provider is raised as an unchecked RuntimeException.
	 */
	public byte[] computeDigest(){
		MessageDigest2 md;
		try{
			md = MessageDigest2.getInstance("MD5","hsjpki");
		}catch(AlgorithmException e){
			throw new RuntimeException("MD5 알고리즘을 찾을 수 없습니다.");
		}catch(CertificateException e1){
			throw new RuntimeException("hsjpki 제공자를 찾을 수 없습니다.");
		}
		md.update(getKeyBits());
		
		return md.digest();
	}
	
	@Override
	public abstract String getAlgorithm();

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof PublicKey2){
			// Compares full DER encodings, so the same key bits with different algorithm
			// parameters are not equal. Accepts any PublicKey2, not only subclasses of this class.
			return ArrayUtils.areEqual(getEncoded(), ((PublicKey2)obj).getEncoded());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getEncoded());
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("현재 공개키 정보는 ");
		// algorithm is set by parseInfo or by a subclass and must be non-null here.
		if (algorithm.getOid().equals(AlgorithmID.rsaEncryption.getOid())) {
			sb.append("RSA 공개키를 포함하고 있습니다.");
		} else {
			sb.append(algorithm.getOid() + " 키를 포함하고 있습니다.");
		}

		return sb.toString();
	}
	
	/**
	 * Subclasses call this after setting algorithm and the key bits. Until they do, info, and so
	 * getEncoded, still reflects the old values.
	 */
	protected void buildInfo(){
		try {
			SEQUENCE seq = new SEQUENCE();
			seq.addComponent(algorithm.toASN1());
			seq.addComponent(new BitString(getKeyBits()));
			info = new ASN1Info(seq);
		} catch (ASN1Exception e) {
			throw new CryptoRuntimeException("ASN1Exception 발생!");
		}
	}
}
