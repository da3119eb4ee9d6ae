package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.AlgorithmParametersService;
import com.normerio.hsjpki.crypto.BlockCipherInputStream;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.crypto.KeyGeneratorService;
import com.normerio.hsjpki.crypto.KeyObject;
import com.normerio.hsjpki.crypto.InvalidKeyException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.ParameterException;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.pki.util.CryptoRuntimeException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * PKCS7의 Encrypted Content 정보 클래스. 암호화되는 객체의 형식과 암호화 알고리즘을 지정한다.
 */ 
public class EncryptedContentInfoStream {
	ObjectID contentType;    // 객체 형식
	AlgorithmID algorithm;   // 객체를 암호화할 때 사용한 알고리즘
	
	// 콘텐츠를 암복호화하는 블럭 암호 객체
	CipherWrapper cipher;
	/**
	 * Passed unchanged to cipher.init in startCipher, so it must be 1 or 2 by then. The
	 * constructor that takes an AlgorithmID leaves it at -1.
	 */
	int mode = -1;       // -1: 설정되지 않음. 1: 콘텐츠를 암호화 2: 콘텐츠 복원
	
	/**
	 * Static, so all instances share one generator. It is created on first use in generateKey or
	 * setupCipher.
	 */
	private static SecureRandom secureRandom; // 난수 발생 객체
	
	InputStream content;   // 암호화 대상 또는 암호화된 콘텐츠 스트림
	/**
	 * With the default -1, toASN1 still encrypts in 1024-byte blocks but writes a single
	 * OctetString.
	 */
	int chunkSize = -1;      // OctetString 형태로 데이터 스트림을 기록할 때의 부분 크기.
										  // 0 이하: 하나의 OctetString으로 부호화한다.
	
	protected EncryptedContentInfoStream() { }
	
	public EncryptedContentInfoStream(ObjectID contentType, AlgorithmID algorithm) {
		this();
		this.contentType = contentType;
		this.algorithm = algorithm;
	}
	
	public EncryptedContentInfoStream(ObjectID contentType, InputStream data) {
		this();
		content = data;
		this.contentType = contentType;
		mode = 1;  // 암호화
	}
	
	public EncryptedContentInfoStream(InputStream data) throws IOException, PKCSException {
		this();
		parse(data);
	}

	/**
	 * 콘텐츠 암호화를 위해 무작위 대칭 키를 생성한다.암호화될 때마다 새로운키를 생성한다.
	 * @param alg ObjectIdentifier 형식으로 "알고리즘/모드/패딩"을 지정한다.
	 */
	public KeyObject generateKey(AlgorithmID alg) throws AlgorithmException {
		// The Java name must contain '/'. Only the text before the first '/' picks the key
		// generator, so a name like "X/CBC/PKCS5Padding" gives "X".
		String type = alg.getJavaName();
		int sl = type.indexOf('/');
		KeyGeneratorService keygen;
		try {
			keygen = KeyGeneratorService.getInstance(
					type.substring(0, sl), "hsjpki");
		}
		catch(CertificateException e) {
			throw new AlgorithmException("hsjpki 제공자가 지원되지 않습니다.");
		}
		if(secureRandom == null) {
			secureRandom = new SecureRandom();
		}
		keygen.init(secureRandom);
		KeyObject key = keygen.generateKey();
		
    	try {
			// A null spec lets the cipher create its own parameters, such as a random IV.
			// setupCipher then stores them in this.algorithm so they are encoded with the content.
			setupCipher(alg, key, null);
		}
		catch(InvalidKeyException2 e) {
			throw new CryptoRuntimeException("내부 키에 문제가 있습니다.");
		}
		catch(InvalidKeyException e) {
			 throw new CryptoRuntimeException("알고리즘 매개변수는 설정하지 않습니다.");
		}
		return key;
	}

	/**
	 * 부분 크기를 지정한다. 여기서 지정한 크기씩 콘텐츠 데이터를 복원하거나 부호화한다. 
	 * @param cb 부분 크기
	 */ 
	public void setChunkSize(int cb) {
		chunkSize = cb;
	}
	
	/**
	 * 콘텐츠 암복호화를 위한 암호 장치를 초기화한다. 콘텐츠 암호화 알고리즘에 필요한 매개변수를 사용한다.
	 * @param key 복호화를 위한 대칭 키
	 */ 
	public void initCipher(AlgorithmParams key) 
	   throws AlgorithmException, InvalidKeyException2, PKCSException 
	{
		AlgorithmParameterSpec params;
		try {
			// The algorithm parameters must hold the raw IV bytes. Any failure, such as absent
			// parameters or a value that is not byte[], becomes a PKCSException.
			ASN1 aparams = algorithm.getParameters();  
			params = new IvParameterSpec((byte[])aparams.getValue());
		}
		catch(Exception e) {
			throw new PKCSException("알고리즘 매개변수를 얻을 수 없습니다.");
		}
		
		try {
			startCipher(key, params);
		}
		catch(InvalidKeyException x) {
			throw new PKCSException("잘못된 알고리즘 매개변수입니다.");
		}
	}
	
	/**
	 * 지정한 키와 매개변수로 암호 장치를 초기화한다.
	 */ 
	public void startCipher(AlgorithmParams key, AlgorithmParameterSpec params) 
	  throws AlgorithmException, InvalidKeyException2, InvalidKeyException 
	{
		// The mode is set only by the data constructor (1) or by parse (2).
		if(mode == -1) throw new CryptoRuntimeException("객체가 암복호용으로 설정되지 않았습니다.");

		try {
			cipher = CipherWrapper.getInstance(algorithm.getJavaName(), "hsjpki");
			cipher.init(mode, key, params, null);
		}
		catch(ParameterException e) {
			throw new AlgorithmException("패딩 스킴이 구현되지 않았습니다.");
		}
		catch(CertificateException e) {
			throw new AlgorithmException("hsjpki 제공자가 지원되지 않습니다.");
		}
	}

	/**
	 * 콘텐츠 암호화를 위한 Cipher 객체를 설정한다. 알고리즘 매개변수를 구체적인 클래스로 사용한다.
	 * @param algorithm 콘텐츠 암호화 알고리즘 식별자.
	 * @param key 콘텐츠 암호화 키
	 */ 
	public void setupCipher(AlgorithmID algorithm, AlgorithmParams key, 
			AlgorithmParameterSpec param) 
	   throws AlgorithmException, InvalidKeyException2, InvalidKeyException 
	{
		// Work on a copy so the parameters set below change this.algorithm, not the caller's
		// argument.
		this.algorithm = (AlgorithmID)algorithm.clone();
		  
        ASN1 params = algorithm.getParameters();  
        // A spec with no encoded parameters: encode its IV as an OctetString. Encoded parameters
        // with no spec: decode them into an IV spec. When both are present, the spec is used and
        // the encoding is kept.
        if(param != null && params == null) {
        	if(param instanceof IvParameterSpec) {
        		IvParameterSpec iv = (IvParameterSpec)param;
        		params = new OctetString(iv.getIV());
        		this.algorithm.setParameters(params);
        	}
        }
        else if(param == null && params != null) {
        	if(params instanceof OctetString) {
        		OctetString iv = (OctetString)params;
        		byte[] octets = null;
        		try { octets = iv.toByteArray(); }
        		catch(IOException e) { } // 변환에 실패하면 매개변수 없이 진행한다.
				if(octets != null) {
    				param = new IvParameterSpec(octets);
				}
        	}
        	else {
				throw new InvalidKeyException("부적당한 AlgorithmID 매개변수 부호화: OctetString이 필요합니다.");
        	}
        }  
        
        try {
        	if(secureRandom == null) {
        		secureRandom = new SecureRandom();
        	}
        
            cipher = CipherWrapper.getInstance(this.algorithm.getJavaName(), 
            		"hsjpki"); 
            // Always encrypt mode, whatever this.mode holds, because setupCipher only prepares
            // content encryption.
            cipher.init(1, key, param, secureRandom);  // 암호화
        }
        catch(CertificateException e) {
        	throw new AlgorithmException("hsjpki 제공자가 지원되지 않습니다.");
        }
        catch(ParameterException e) {
        	throw new AlgorithmException("패딩 스킴이 구현되지 않았습니다.");
        }
	  
        // Skipped when the encoding was made from a given spec above, because params is then no
        // longer null.
        if(params == null) {  // 매개변수가 없으면 생성된 매개 변수를 가져온다.
						// 무작위로 설정하는 IV 등이 여기 해당한다.
	        AlgorithmParametersService aps = cipher.getParameters();
	        if(aps != null) { 
	        	this.algorithm.setParametersFrom(aps);
	        }
	        else {
	        	byte[] iv = cipher.getIV();
	        	if(iv != null)
	        		this.algorithm.setParameters(new OctetString(iv));
	        }
        }
	}

	protected void parse(InputStream data) throws IOException, PKCSException {
   		// An object read from a stream can only be decrypted.
   		mode = 2;  // 복원
		
		DERInputStream stm;
		if(data instanceof DERInputStream)
			stm = ((DERInputStream)data).readSequence();
		else
			stm = new DERInputStream(data).readSequence();
		
		contentType = stm.readObjectID();
		algorithm = new AlgorithmID(stm);
		
		// The [0] content field is optional. At the end of the sequence, content stays null and
		// hasContent returns false.
		if(stm.peekTag() != -1) {
	   		int tag = stm.readContextSpecificTag(4);
	   		if(tag == 0) {
				content = stm.readOctetStringStream();
	   		}
	   		else {
	   			throw new IOException("암호화 내용 파싱 오류!");
	   		}
		}
	}

	public void writeTo(OutputStream out) throws IOException, PKCSException {
		DERCoder.writeAndFlush(toASN1(), out);
	}

	public boolean hasContent() { return content != null; }

	/**
	 * 암호화된 데이터의 복호화된 내용을 제공하는 스트림 객체를 반환한다.
	 */ 
	public InputStream getStream() {
		// The cipher must be initialised first through initCipher or startCipher.
		return new BlockCipherInputStream(content, cipher);
	}

	public ASN1 toASN1() throws PKCSException {
		SEQUENCE seq = new SEQUENCE(true);
		
		seq.addComponent(contentType);
		seq.addComponent(algorithm.toASN1());

		OctetString contObj;
		// 블럭 암호 객체를 구성한다.
		if(chunkSize > 0) {
			// content is replaced by the encrypting stream. A second toASN1 call would wrap it
			// again over an already consumed stream.
			if(content != null)  // 콘텐츠 데이터가 있을 때만 암호 스트림으로 감싼다.
				content = new BlockCipherInputStream(content, cipher, chunkSize);
			contObj = new OctetString(content, chunkSize);
		}
		else {
			if(content != null)  // 콘텐츠 데이터가 있을 때만 암호 스트림으로 감싼다.
				content = new BlockCipherInputStream(content, cipher, 1024);
			contObj = new OctetString(content);
		}
		
		// Tag [0] here matches the tag that parse requires when reading.
		seq.addComponent(new ConSpec(0, contObj, true));
		
		return seq;
	}

	public ObjectID getContentType() { return contentType; }
	public AlgorithmID getAlgorithm() { return algorithm; }

	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("내용 타입: " + contentType.getDisplayName() + "\n");
		
		sb.append("내용 암호화 알고리즘: " + algorithm + "\n");

		return sb.toString();
	}
}
