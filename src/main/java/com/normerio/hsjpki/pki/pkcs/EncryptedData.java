package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * EncryptedData 형식의 PKCS7 객체 클래스.
 */
public class EncryptedData extends EncryptedDataStream
                           implements Content {
	/**
	 * Separate from the parent's private field, which stays null here. For that reason format and
	 * buildSequence are overridden to use this field.
	 */
	private EncryptedContentInfo contentInfo3;
	                              
	
	/**
	 * 주로 DER인코딩과 디코딩 과정에서 사용될 것이다.
	 * @param data EncryptedData 시퀀스
	 * @throws PKCSException EncryptedData를 초기화할 수 없는 경우
	 */
	public EncryptedData(ASN1 data) throws PKCSException {
		readASN1(data);
	}
	
	/**
	 * 암호화된 콘텐츠 정보를 지정하여 이 객체를 생성한다.
	 * @param contInfo2 암호화된 콘텐츠 정보
	 */
	public EncryptedData(EncryptedContentInfo contInfo2) {
		this();
		this.contentInfo3 = contInfo2;
	}

	protected EncryptedData() { }
	
	/**
	 * DER 인코딩된 스트림으로부터 이 객체를 생성한다.
	 */
	public EncryptedData(InputStream in) throws IOException, PKCSException {	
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
	 * @param detail 이 클래스에서는 사용하지 않는다.
	 */  
	public String format(boolean detail) {
		StringBuffer sb = new StringBuffer();
		sb.append("버전: " + version + "\n");
		sb.append("암호화된 내용 정보:\n" + contentInfo3.toString());
		return sb.toString();
	}

	/**
	 * ASN.1 객체로부터 PKCS7 객체를 생성한다.
	 * @param data EncryptedData 시퀀스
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
		
		DERInputStream es = ds.readSequence();
		
		version = es.readInteger().intValue();
		contentInfo3 = new EncryptedContentInfo();
		contentInfo3.parse(es);
	}

	protected ASN1 buildSequence(int chunkSize) throws PKCSException {
		// Non-positive sizes leave the content info's earlier chunk size in place.
		if(chunkSize > 0)
			contentInfo3.setChunkSize(chunkSize);
			
		SEQUENCE seq = new SEQUENCE();

		seq.addComponent(new INTEGER(version));
		seq.addComponent((ASN1)contentInfo3.toASN1());;

		return seq;
	}


	/**
	 * 데이터를 포함하는 암호화 정보를 얻는다. 
	 */
	public Object getContentInfo() { 
		return contentInfo3; 
	}
	
	public byte[] getEncoded() throws PKCSException {
			try {
				ByteArrayOutputStream stm = new ByteArrayOutputStream();
				// The inherited toASN1 calls buildSequence(-1), which resolves to the override
				// above.
				DERCoder.writeAndFlush(toASN1(), stm);
				return stm.toByteArray();
			}			
			catch(IOException e) {
				throw new PKCSException(e.getMessage());
			}
		}
	
}
