package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.KeyObject;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * EnvelopedData 형식의 PKCS7 객체 클래스.
 */
public class EnvelopedData extends EnvelopedDataStream
                           implements Content {
	/**
	 * Separate from the parent's content info. All methods here use this field.
	 */
	private EncryptedContentInfo contentInfo4;
	                              
	
	/**
	 * 주로 DER인코딩과 디코딩 과정에서 사용될 것이다.
	 * @param data EnvelopedData 시퀀스
	 * @throws PKCSException EnvelopedData를 초기화할 수 없는 경우
	 */
	public EnvelopedData(ASN1 data) throws PKCSException {
		readASN1(data);
	}
	
	/**
	 * 공개 키로 암호화된 세션 키를 유지하는 수신자 정보들과 세션 키로 암호화된 콘텐츠를 지정하여 이 객체를 생성한다.
	 * @param encInfo 비대칭 키로 세션 키를 암호화할 수신자 정보
	 * @param contInfo 세션 키로 암호화된 콘텐츠 정보
	 */
	public EnvelopedData(RecipientInfo[] encInfo, EncryptedContentInfo contInfo) {
		this();
		recipients = ArrayUtils.toVector(encInfo);
		this.contentInfo4 = contInfo;
	}

	protected EnvelopedData() { }

	/**
	 * 콘텐츠를 지정된 알고리즘으로 부호화하는 EnvelopedData 객체를 생성한다. 
	 */
	public EnvelopedData(byte[] content, AlgorithmID algorithm) throws AlgorithmException {
		// The random session key is kept in key so buildSequence can encrypt it for every
		// recipient. Recipients must still be assigned, or buildSequence throws.
		contentInfo4 = new EncryptedContentInfo(ObjectID.pkcs7Data, content);
		key = contentInfo4.generateKey(algorithm);
	}
	
	/**
	 * DER 인코딩된 스트림으로부터 이 객체를 생성한다.
	 */
	public EnvelopedData(InputStream in) throws PKCSException, IOException {	
		try {
			ASN1Info info = new ASN1Info(in);
			
			ASN1 data = info.getRoot();
			readASN1(data);
		}
		catch(ASN1Exception e) {
			throw new PKCSException(e.getMessage());
		}
	} 

	/** 
	 * 이 객체의 내용을 문자열로 표현한다.
	 * @param detail RecipientInfo를 포함한 모든 정보를 보여줄 것인지 지정한다.
	 */  
	public String format(boolean detail) {
		StringBuffer sb = new StringBuffer();
		sb.append("버전: " + version + "\n");
		
		if(detail) {
			// Recipients are numbered from 1 in the output, while decryptRecipient indexes them
			// from 0.
			for(int i = 0; i < recipients.size(); i++) {
				sb.append("\n수신자 정보 " + (i+1) + ": {\n"); 
				sb.append(((RecipientInfo)recipients.elementAt(i)).toString());
				sb.append("\n}");
			}
		}
		else
			sb.append("수신자 정보: " + recipients.size() + "\n");
			
		sb.append("\n암호화 내용 정보: {\n");
		sb.append(contentInfo4.toString() + "}");
		
		return sb.toString();
	}

	/**
	 * ASN.1 객체로부터 PKCS7 객체를 생성한다.
	 * @param data EnvelopedData 시퀀스
	 * @throws PKCSException 파싱 오류가 발생한 경우
	 */ 
	public void readASN1(ASN1 data) throws PKCSException {
		try {
			ByteArrayInputStream bais = 
				new ByteArrayInputStream(DERCoder.encode(data));
			read(bais);
		}
		catch(IOException e) { throw new PKCSException(e.getMessage()); }
	}

	/**
	 * 입력 스트림으로부터 PKCS7 객체를 읽는다.
	 * @param in PKCS7 객체를 포함하는 DER인코딩된 스트림
	 */  
	public void read(InputStream in) throws IOException, PKCSException {
		DERInputStream ds = in instanceof DERInputStream ?
				(DERInputStream)in : new DERInputStream(in);
		
		DERInputStream s = ds.readSequence();
		
		version = s.readInteger().intValue();
		try {
			// The whole recipient SET is read as one element, then parsed into RecipientInfo
			// objects.
			ASN1 recs = DERCoder.read(s);
			recipients = ArrayUtils.toVector((RecipientInfo[])
				SEQUENCE.parseElements(recs, RecipientInfo.class));
		}			
		catch(ASN1Exception e) {
			throw new PKCSException("수신자 정보 파싱 오류 발생!");
		}
		
		contentInfo4 = new EncryptedContentInfo();
		contentInfo4.parse(s);
	}

	/**
	 * 콘텐츠를 복호하기 위한 개인 키를 지정한다. 개인 키를 이용하여 콘텐츠 암호화에 사용한 세션 키를 복원한다.
	 * @param key 수신자의 개인 키
	 * @param index 복원에 사용한 수신자 정보의 고유 번호
	 */
	public void decryptRecipient(PrivateKey2 key, int index) throws PKCSException, AlgorithmException, InvalidKeyException2
	{
		// index is the zero-based position in the order the recipients were read. An index outside
		// that range makes elementAt throw.
		RecipientInfo ri = (RecipientInfo)recipients.elementAt(index);
		// The session key is recovered with the private key. The IV then comes from the algorithm
		// parameters inside initCipher.
		KeyObject skey = ri.unwrapKey(key);
		contentInfo4.initCipher(skey);
	}

	/**
	 * 콘텐츠를 암복호화하기 위한 암호 장치를 초기화한다. 복호화에 사용할 키를 인수로 받는다.
	 */
	public void decryptContent(AlgorithmParams params)
	   throws PKCSException, AlgorithmException, InvalidKeyException2
	{
		contentInfo4.initCipher(params);
	}  
	
	protected ASN1 buildSequence(int chunkSize) throws PKCSException { 
		if(recipients == null)
			throw new PKCSException("수신자가 명시되지 않았습니다.");
			
		// key is set only when this object generated the content key. Each call encrypts it again
		// for every recipient, before the content is encoded.
		if(key != null) {   // 새로운 대칭 키로 수신자의 키를 암호화한다.
			Enumeration enu = recipients.elements();
			while(enu.hasMoreElements()) {
				RecipientInfo ri = (RecipientInfo)enu.nextElement();
				ri.encryptKey(key);
			}
		}
		
		// Unlike the parent, non-positive values are passed on as well, replacing any earlier
		// chunk size.
		contentInfo4.setChunkSize(chunkSize);
			
		SEQUENCE seq = new SEQUENCE();

		try {
			seq.addComponent(new INTEGER(version));
			seq.addComponent(new SET(recipients));
			seq.addComponent((ASN1)contentInfo4.toASN1());;
		}
		catch(ASN1Exception e) {
			throw new PKCSException(e.toString());
		}

		return seq;
	}

	
	/**
	 * 암호화된 데이터의 복호화된 내용을 제공하는 스트림 객체를 반환한다.
	 */  
	public InputStream getContentStream() {
		// Needs decryptRecipient or decryptContent first so the cipher is initialised.
		return contentInfo4.getStream();
	}
	
	public Object getContentInfo() { return contentInfo4; }
	
	public byte[] getEncoded() throws PKCSException {
			try {
				ByteArrayOutputStream stm = new ByteArrayOutputStream();
				DERCoder.writeAndFlush(toASN1(), stm);
				return stm.toByteArray();
			}			
			catch(IOException e) {
				throw new PKCSException(e.getMessage());
			}
		}
	
	public byte[] getContentBytes(){
		
		return contentInfo4.getContent();
	}
	
}
