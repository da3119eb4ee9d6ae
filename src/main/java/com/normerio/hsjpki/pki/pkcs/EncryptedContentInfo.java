/*
 * Keeps an encrypted content info fully in memory on top of EncryptedContentInfoStream, holding
 * the plaintext and the ciphertext as byte arrays. startCipher encrypts plainContent into
 * encryptedContent once the parent has a cipher, and setupCipher decrypts encryptedContent into
 * plainContent. parse drains the parent's content stream into plainContent. The parsed flag, set
 * by every parsing path, decides which buffer getContent prefers, and toASN1 always encodes
 * plainContent.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.BadPaddingException;
import com.normerio.hsjpki.crypto.IllegalBlockSizeException;
import com.normerio.hsjpki.crypto.InvalidKeyException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.pki.util.CipherCopier;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 내용 타입, 암호 알고리즘, 암호화된 내용을 담는 EncryptedContentInfo.
 */
public class EncryptedContentInfo extends EncryptedContentInfoStream{
	
	/**
	 * True after fromAsn1 or parse, in which case getContent returns encryptedContent before
	 * plainContent; built instances prefer plainContent.
	 */
	private boolean parsed=false; // 직접 만들었는지, 파싱해서 만든 것인지 여부 검사
	private byte[] plainContent, encryptedContent;
	
	
	
	/**
	 * 일반 생성자
	 */
	protected EncryptedContentInfo(){}
	
	
	/**
	 * ASN.1 형식의 데이터로 만듦
	 */
	public EncryptedContentInfo(ASN1 asn) throws PKCSException{
		this();
		fromAsn1(asn);
		parsed = true;
	}
	
	
	
	/**
	 * 내용 타입과 암호 알고리즘으로 만드는 생성자
	 */
	public EncryptedContentInfo(ObjectID contentType, AlgorithmID alg){
		this();
		this.contentType = contentType;
		algorithm = alg;
		parsed = false;
	}

	/**
	 * 내용 타입과 암호화된 내용으로 만드는 생성자
	 */
	public EncryptedContentInfo(ObjectID contentType, byte[] encryptedContent){
		this();
		this.encryptedContent = encryptedContent;
		this.contentType = contentType;
		mode = 1;
		parsed = false;
	}
	
	
	/**
	 * InputStream 생성자(InputStream으로부터 생성)
	 */
	public EncryptedContentInfo(InputStream in) throws IOException, PKCSException{
		try {
			// Reads one ASN.1 structure from the stream, then parses it through fromAsn1, which
			// re-encodes it to DER.
			fromAsn1(new ASN1Info(in).getRoot());
		} catch (ASN1Exception e) {
			throw new PKCSException(e.getMessage());
		}
	}
	
	
	/**
	 * 암호화를 시작
	 */
	@Override
	public void startCipher(AlgorithmParams key,
			AlgorithmParameterSpec spec) 
		throws AlgorithmException, InvalidKeyException2, InvalidKeyException{
		// Encryption happens here only if plainContent is set; otherwise the cipher is just
		// initialized by the parent.
		super.startCipher(key, spec);
		
		if (plainContent != null){
			try {
				encryptedContent = cipher.doFinal(plainContent);
			}
			catch (BadPaddingException e){
				// Padding and block-size failures are both rethrown as InvalidKeyException with
				// the cause's message.
				throw new InvalidKeyException("패딩 오류: " + e.getMessage());
			}
			catch (IllegalBlockSizeException e){
				throw new InvalidKeyException("부적합한 블럭 크기: " + e.getMessage());
			}
		}
		
		return;
	}
	
	
	
	
	/**
	 * ASN.1 형식의 데이터로부터 파싱
	 */
	public void fromAsn1(ASN1 asn1) throws PKCSException{
		// parsed is set before parsing, so even a failing parse leaves the instance in parsed
		// mode.
		parsed = true;
		try {
			parse(new ByteArrayInputStream(DERCoder.encode(asn1)));
		} catch (IOException e) {
			throw new PKCSException(e.getMessage());
		}
	}
	
	
	
	/**
	 * 암호문 해독에 필요한 정보로 암호를 설정한 뒤
	 * 암호화된 내용을 해독
	 */
	@Override
	public void setupCipher(AlgorithmID algorithm, 
			AlgorithmParams key, AlgorithmParameterSpec spec) 
		throws AlgorithmException, InvalidKeyException2, InvalidKeyException{

		super.setupCipher(algorithm, key, spec);	
		
		// Decrypts only when both a cipher and ciphertext exist, and the whole result replaces
		// plainContent.
		if (cipher != null && encryptedContent != null){
			try {
				plainContent = cipher.doFinal(encryptedContent);
			}
			catch (BadPaddingException e){
				throw new InvalidKeyException("내용 부호화 과정에서 패딩 오류 발생: " + e.getMessage());
			}
			catch (IllegalBlockSizeException e){
				throw new InvalidKeyException("내용 부호화에 부적합한 블럭 크기: " + e.getMessage());
			}
		}
		
	}
	
	
	
	
	/**
	 * InputStream으로부터 데이터를 파싱하고, 내용을 plainContent에
	 * 저장.
	 */
	@Override
	protected void parse(InputStream in) throws IOException, PKCSException{		
		parsed = true;
		// The parent reads the structure and sets content, which is then copied fully through
		// CipherCopier into plainContent.
		super.parse(in);
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new CipherCopier(content, out).copy();
		plainContent = out.toByteArray();
	}
	
	
	
	/**
	 * 내용이 설정되었는지 여부를 반환
	 */
	@Override
	public boolean hasContent(){
		return encryptedContent != null || plainContent != null;
	}
	
	
	
	
	/**
	 * 내용 부분을 InputStream 형태로 반환
	 */
	@Override
	public InputStream getStream(){
		// Each call wraps a fresh stream around getContent, so a built instance holding only
		// ciphertext yields the ciphertext.
		return new ByteArrayInputStream(getContent());
	}
	
	
	
	
	/**
	 * ASN.1 형태로 만듦
	 */
	@Override
	public ASN1 toASN1() throws PKCSException{
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(contentType);	
		seq.addComponent(algorithm.toASN1());
		
		OctetString content;
		// A positive chunkSize encodes the content as an OctetString read from a stream in
		// chunkSize pieces; zero or less gives a single OctetString.
		if (chunkSize > 0)
			content = new OctetString(new ByteArrayInputStream(plainContent), chunkSize);
		else
			content = new OctetString(plainContent);
		seq.addComponent(new ConSpec(0, content, true));
		return seq;
	}
	
	
	/**
	 * 인코딩된 값을 반환
	 */
	public byte[] getEncoded() throws PKCSException{
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DERCoder.writeAndFlush(toASN1(), out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new PKCSException(e.getMessage());
		}
	}
	
	
	
	/**
	 * 설정된 데이터를 반환
	 */
	public byte[] getContent(){
		// For example, an instance built from a type and ciphertext has a null plainContent, so
		// the ciphertext comes back. After parse, with encryptedContent still null, plainContent
		// is returned.
		return (!parsed)? (plainContent != null)? plainContent : encryptedContent :
			(encryptedContent != null)? encryptedContent : plainContent;
	}
}
