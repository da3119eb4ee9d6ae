/*
 * Wraps a PKCS#8 encrypted private key. The encoded form lives in asn1Info as a SEQUENCE whose
 * component 0 is the encryption AlgorithmID and component 1 the encrypted key octets, and the
 * plain key, when known, lives in privateKey. An instance either starts from a plain key and gets
 * its encoding from encrypt, or starts from encoded input, where parseAlgorithm reads component 0
 * and decrypt later fills privateKey. Both encrypt and decrypt derive the cipher key from a
 * password through createPbeKey. Java serialization writes and reads only the encoded form, so an
 * instance must be encrypted before it can be serialized.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.AlgorithmParametersService;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.CipherException;
import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.crypto.InvalidKeyException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.provider.key.PBEKey;
import com.normerio.hsjpki.crypto.provider.key.PBEKeyBMP;
import com.normerio.hsjpki.crypto.provider.pbe.PBEGenParameterSpec;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;
import com.normerio.hsjpki.crypto.spec.PBEParamSpec;
import com.normerio.hsjpki.crypto.spec.PBES2ParamSpec;
import com.normerio.hsjpki.pki.util.CryptoRuntimeException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.SecureRandom;

/**
 * PKCS#8 형식의 암호화된 개인키 정보
 */
public class EncPrivateKeyInfo implements Serializable, PrivateKey2, ASN1Structure{
	
	/**
	 * Set by parseAlgorithm from encoded input or by encrypt; createPbeKey and decrypt branch on
	 * it.
	 */
	private AlgorithmID algorithm;
	/**
	 * Holds either the key given to the constructor or the result of the last decrypt. It is null
	 * after parsing until a decrypt succeeds.
	 */
	private PrivateKey2 privateKey;
	/**
	 * Null until parsing or encrypt. getEncoded, toASN1 and writeTo need it, and toString uses its
	 * nullness to tell whether the key is encrypted.
	 */
	private ASN1Info asn1Info;
	
	
	/**
	 * 생성자
	 */
	public EncPrivateKeyInfo(PrivateKey2 privateKey){
		this.privateKey = privateKey;
	}
	
	/**
	 * 생성자
	 */
	public EncPrivateKeyInfo(ASN1 asn1) throws InvalidKeyException2{
		try{
			asn1Info = new ASN1Info(asn1);
			parseAlgorithm();
		} catch (ASN1Exception e){
			// Parse failures of the encoding surface as InvalidKeyException2 carrying the ASN.1
			// error text.
			throw new InvalidKeyException2("개인키 정보가 없습니다: " + e.toString());
		}
		
	}
	
	/**
	 * 생성자
	 */
	public EncPrivateKeyInfo(InputStream in) throws InvalidKeyException2, IOException{
		try{
			asn1Info = new ASN1Info(in);
			parseAlgorithm();
		} catch (ASN1Exception e){
			throw new InvalidKeyException2("개인키 정보가 없습니다: " + e.toString());
		}
		
	}
	
	
	/**
	 * 생성자
	 */
	public EncPrivateKeyInfo(byte[] encoded) throws InvalidKeyException2{
		try{
			asn1Info = new ASN1Info(encoded);
			parseAlgorithm();
		} catch (ASN1Exception e){
			throw new InvalidKeyException2("개인키 정보가 없습니다: " + e.toString());
		}
		
	}
	
	
	/**
	 * 암호화된 개인키 정보를 복호화
	 */
	private PrivateKey2 decryptKey(AlgorithmParametersService ap, char[] password)
		throws AlgorithmException, CipherException{
		PBEParamSpec spec;
		
		try {
			// The parameters must be PBE parameters; spec failures are reported as
			// InvalidKeyException.
			spec = (PBEParamSpec)ap.getParameterSpec(PBEParamSpec.class);
			spec.validate();
			spec.getSalt();
		} catch (InvalidParameterSpecException e) {
			throw new InvalidKeyException(e.getMessage());
		}
			
		CipherWrapper cipher;
		try {
			// This path always uses the PBEWithSHAAndSEED cipher from the hsjpki provider,
			// whatever algorithm is stored.
			cipher = CipherWrapper.getInstance("PBEWithSHAAndSEED", "hsjpki");
			cipher.init(2, createPbeKey(password), spec);
		} catch (CertificateException e) {
			throw new AlgorithmException(e.toString());
		}catch (InvalidKeyException2 e) {
			e.printStackTrace();
			throw new CryptoRuntimeException(e);
		}
		
		try {
			// Component 1 holds the encrypted PKCS#8 bytes. After decryption they are decoded as
			// PrivateKeyInfo and also cached in privateKey.
			privateKey = PrivateKeyInfo.decode(
				cipher.doFinal((byte[])asn1Info.getComponentAt(1).getValue()));
		} catch (ASN1Exception e) {
			throw new CipherException("암호화된 개인키를 파싱할 수 없습니다(ASN1Exception): " + e.toString());
		} catch (InvalidKeyException2 e) {
			throw new CipherException("암호화된 개인키를 파싱할 수 없습니다(InvalidKeyException): " + e.toString());
		}

		return privateKey;
	}
	
	
	
	/**
	 * 패스워드로부터 암호화 키를 만들어줌
	 */
	private AlgorithmParams createPbeKey(char[] password){
		// The four listed algorithms get a PBEKey from the password; any other algorithm gets a
		// PBEKeyBMP instead.
		return (algorithm.equals(AlgorithmID.pbeWithMd5AndDes) || 
				algorithm.equals(AlgorithmID.pbeWithSha1AndSeed) ||
				algorithm.equals(AlgorithmID.pbes2) ||
				algorithm.equals(AlgorithmID.seedCbc))?
			new PBEKey(password): new PBEKeyBMP(password);
	}
	
	
	/**
	 * ASN.1 구조로부터 알고리즘 정보(AlgorithmID)를 파싱
	 */
	private void parseAlgorithm() throws InvalidKeyException2{
		try {
			// Component 0 of the encoded SEQUENCE is the algorithm identifier, as encrypt writes
			// it.
			algorithm = new AlgorithmID(asn1Info.getComponentAt(0));
		} catch (ASN1Exception e) {
			throw new InvalidKeyException2(e.toString());
		}
	}
	
	
	/**
	 * ObjectInputStream으로부터 개인키 정보를 복구
	 */
	private void restoreFrom(ObjectInputStream s) throws ClassNotFoundException, IOException{
		try {
			// Reads the DER structure straight from the object stream, the counterpart of storeTo
			// writing getEncoded bytes.
			asn1Info = new ASN1Info(s);
			parseAlgorithm();
		} catch (ASN1Exception e) {
			throw new IOException("개인키 정보를 복구할 수 없습니다: " + e.toString());
		} catch (InvalidKeyException2 e) {
			throw new IOException("개인키 정보를 복구할 수 없습니다: " + e.toString());
		}
	}
	

	/**
	 * ObjectOutputStream에 인코딩된 값을 씀
	 */
	private void storeTo(ObjectOutputStream s) throws IOException{
		// Only the encrypted form is serialized, so an instance built from a plain key must be
		// encrypted first.
		if (asn1Info == null)
			throw new IOException("개인키가 아직 암호화되지 않았습니다.");
		
		s.write(getEncoded());
	}
	
	/**
	 * Java serialization hook; the stream holds just the raw DER encoding.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException{
		storeTo(s);
	}
	
	private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException{
		restoreFrom(s);
	}
	
	
	/**
	 * asn1Info 필드 반환
	 */
	@Override
	public ASN1 toASN1(){
		// Requires asn1Info, which exists only after parsing or encrypt.
		return asn1Info.getRoot();
	}

	public ASN1 toAsn1(){
		return toASN1();
	}
	
	
	/**
	 * ASN1로부터 생성
	 */
	@Override
	public void decode(ASN1 asn1) throws ASN1Exception{
		// Replaces the encoding but leaves privateKey as it was.
		asn1Info = new ASN1Info(asn1);
		try {
			parseAlgorithm();
		} catch (InvalidKeyException2 e) {
			throw new ASN1Exception(e.toString());
		}
	}
	


	
	/**
	 *
	 * 개인키를 암호화
	 * 
	 * 
	 * @param password 패스워드
	 *
	 * @param alg 사용할 알고리즘
	 *
	 * @param random SecureRandom 인스턴스
	 * 
	 */
	public void encrypt(char[] password, int iterationCount, AlgorithmID alg, SecureRandom random) 
		throws AlgorithmException{

		// The parameters are later set on this clone, which becomes algorithm, rather than on the
		// caller's alg.
		algorithm = (AlgorithmID)alg.clone();
		byte[] encrypted;
		try {
			CipherWrapper cipher = CipherWrapper.getInstance(algorithm.getJavaName(), "hsjpki");
			PBEGenParameterSpec param = new PBEGenParameterSpec(8, iterationCount);

			cipher.init(1, createPbeKey(password), param, random);
			// Requires privateKey, so this works only on an instance built from a plain key or
			// after decrypt.
			encrypted = cipher.doFinal(privateKey.getEncoded());
			// Reads the parameters the cipher actually used back into algorithm, so the encoding
			// carries what decrypt will need.
			algorithm.setParametersFrom(cipher.getParameters());
			
		} catch (CertificateException e){
			throw new AlgorithmException(e.toString());
		} catch (InvalidKeyException2 e){
			throw new CryptoRuntimeException(e.toString());
		} catch (CipherException e){
			throw new CryptoRuntimeException(e.toString());
		}
		
		try {
			// Writes the algorithm first and the ciphertext second, the order that parseAlgorithm
			// and decrypt read by index.
			SEQUENCE sequence = new SEQUENCE();
			sequence.addComponent(algorithm.toASN1());
			sequence.addComponent(new OctetString(encrypted));
			asn1Info = new ASN1Info(sequence);
		} catch (ASN1Exception e) {
			throw new CryptoRuntimeException(e);
		}
	}
	

	
	
	
	
	/**
	 * 반복횟수를 지정하지 않고 개인키를 암호화한다.
	 * 기본값은 1024이다.	
	 */
	public void encrypt(char[] password, AlgorithmID alg, SecureRandom random) 
		throws AlgorithmException{

		encrypt(password, 1024, alg, random);
	}
	
	
	
	
	
	
	
	/**
	 * 이 키의 포맷을 반환한다.
	 */
	@Override
	public String getAlgorithm(){
		return "ENCRYPTED";
	}
	
	/**
	 * 인코딩한 값을 반환한다.
	 */
	@Override
	public byte[] getEncoded(){
		return asn1Info.getEncoded();
	}
		
	
	/**
	 * 개인키의 평문 버전을 반환하거나,
	 * 암호화를 거치지 않은 경우는 입력 그대로 반환한다.	
	 */
	public PrivateKey2 getPrivateKey(){
		return privateKey;
	}
	
	
	
	/**
	 * 개인키 복호화
	 */
	public PrivateKey2 decrypt(char[] password) throws AlgorithmException, CipherException{
		AlgorithmParameterSpec spec;
		
		try{
			// pbes2 reads PBES2 parameters, seedCbc hands off to decryptKey and returns its
			// result, and every other id reads PBE parameters.
			if (algorithm.equals(AlgorithmID.pbes2)){
				AlgorithmParametersService ap = algorithm.createCrypto("PBES2");
				spec = ap.getParameterSpec(PBES2ParamSpec.class);
			}
			else if (algorithm.equals(AlgorithmID.seedCbc)){
				AlgorithmParametersService ap = algorithm.createCrypto("PBE");
				return decryptKey(ap, password);
			}
			else{
				AlgorithmParametersService ap = algorithm.createCrypto("PBE");
				spec = ap.getParameterSpec(PBEParamSpec.class);
			}
		} catch (InvalidParameterSpecException e) {
			throw new CryptoRuntimeException(e.toString());
		}
		

		CipherWrapper cipher;
		try {
			// The cipher is chosen by the algorithm's Java name and given the password key and the
			// parsed parameters.
			cipher = CipherWrapper.getInstance(algorithm.getJavaName(), "hsjpki");
			cipher.init(2, createPbeKey(password), spec);
		} catch (CertificateException e) {
			throw new AlgorithmException(e.toString());
		}catch (InvalidKeyException2 e) {
			e.printStackTrace();
			throw new CryptoRuntimeException(e);
		}
		
		try {
			// On success the decrypted key replaces privateKey, so getPrivateKey returns it
			// afterwards.
			privateKey = PrivateKeyInfo.decode(
				cipher.doFinal((byte[])asn1Info.getComponentAt(1).getValue()));
		} catch (ASN1Exception e) {
			throw new CipherException("암호화된 개인키를 파싱할 수 없습니다(ASN1Exception): " + e.toString());
		} catch (InvalidKeyException2 e) {
			throw new CipherException("암호화된 개인키를 파싱할 수 없습니다(InvalidKeyException): " + e.toString());
		}

		return privateKey;
		
	}
	
	
	
	
	/**
	 * "PKCS#8" 문자열을 반환
	 */
	@Override
	public String getFormat(){
		return "PKCS#8";
	}	
	
	
	/**
	 * 인코딩된 개인키 정보를 출력
	 */
	public void writeTo(OutputStream out) throws IOException{
		asn1Info.write(out);
	}
	
	
	/**
	 * 사람이 보기 쉽게 형식화해서 반환
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		
		// A non-null asn1Info means the key was encrypted or parsed; otherwise only the plain
		// key's algorithm name is shown.
		if (asn1Info != null)
			sb.append("개인키는 " + algorithm.getOid() + " 알고리즘으로 암호화되어 있습니다.");
		else
			sb.append(privateKey.getAlgorithm() + " 개인키가 아직 암호화되지 않았습니다.");
			
		return sb.toString();
	}
	
}
