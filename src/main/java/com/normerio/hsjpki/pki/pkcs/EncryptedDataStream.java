package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * EncryptedData 형식의 PKCS7 객체 클래스.
 */
public class EncryptedDataStream implements ContentStream {
	/**
	 * Subclasses cannot reach this field and keep their own content info.
	 */
	private EncryptedContentInfoStream contentInfo;
	
	/**
	 * Stays 0 unless read from input. No constructor sets it.
	 */
	int version;                     // 버전
	                              
	protected EncryptedDataStream() { }
	
	/**
	 * 암호화된 콘텐츠 정보를 지정하여 이 객체를 생성한다.
	 */
	public EncryptedDataStream(EncryptedContentInfoStream contInfo) {
		this();
		this.contentInfo = contInfo;
	}

	/**
	 * DER 인코딩된 스트림으로부터 이 객체를 생성한다.
	 */
	public EncryptedDataStream(InputStream in) throws IOException, PKCSException {
		read(in);
	} 

	public ObjectID getContentType() { return ObjectID.pkcs7EncryptedData; }

	/** 
	 * 이 객체의 내용을 문자열로 표현한다.
	 * @param detail 이 클래스에서는 사용하지 않는다.
	 */  
	public String format(boolean detail) {
		StringBuffer sb = new StringBuffer();
		sb.append("버전: " + version + "\n");
		sb.append("암호화 내용 정보:\n" + contentInfo.toString());
		return sb.toString();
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
		// The content info reads its own sequence from the remainder of es.
		contentInfo = new EncryptedContentInfoStream(es);
	}

	public void writeTo(OutputStream out) throws IOException {
		try {
			DERCoder.writeAndFlush(toASN1(), out);
		}
		catch(PKCSException e) {
			// Converted so the method keeps a plain IOException signature. toString keeps the
			// exception class name in the message.
			throw new IOException(e.toString());
		}
	}

	// 콘텐츠를 쓰는 스트림을 부분으로 분할하여 부호화한다.
	public void writeChunked(OutputStream out, int chunkSize) throws IOException {
		try {
			ASN1 seq = buildSequence(chunkSize);
			DERCoder.writeAndFlush(seq, out);
		}
		catch(PKCSException e) {
			throw new IOException(e.toString());
		}
	}

	public ASN1 toASN1() throws PKCSException { 
		// -1 keeps any chunk size set earlier.
		return buildSequence(-1);
	}

		   
	protected ASN1 buildSequence(int chunkSize) throws PKCSException {
		// Non-positive values leave the content info's setting unchanged.
		if(chunkSize > 0)
			contentInfo.setChunkSize(chunkSize);
			
		SEQUENCE seq = new SEQUENCE(true);

		seq.addComponent(new INTEGER(version));
		seq.addComponent(contentInfo.toASN1());;

		return seq;
	}


	public int getVersion() { return version; }
	public String toString() { return format(false); }
	
	/**
	 * 데이터를 포함하는 암호화 정보를 얻는다. 
	 */
	public Object getContentInfo() { 
		return contentInfo; 
	}
	
		
}
