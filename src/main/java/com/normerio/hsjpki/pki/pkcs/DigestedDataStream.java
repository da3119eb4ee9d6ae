package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 내용 정보와 그 다이제스트 값을 담는 DigestedData의 스트림 형태
 */
public class DigestedDataStream implements ContentStream{
	
	private int version;
	/**
	 * Package-private because DigestedData assigns it directly; narrowing access breaks that
	 * class.
	 */
	AlgorithmID algorithm;
	private byte[] digest;
	private ContentInfoStream contentInfo;


	/**
	 * 일반 생성자
	 */
	protected DigestedDataStream(){}

	/**
	 * 내용 타입, 다이제스트 알고리즘, 다이제스트 값으로 만듦 
	 */
	public DigestedDataStream(ObjectID id, AlgorithmID algorithm, byte[] digest){
		this.contentInfo = new ContentInfoStream(id);
		this.algorithm = algorithm;
		// The array is stored by reference, not copied, so later changes by the caller change the
		// encoded digest.
		this.digest = digest;
	}
	
	/**
	 * 내용, 다이제스트 알고리즘, 다이제스트 값으로 만듦 
	 */
	public DigestedDataStream(ContentStream content, AlgorithmID id, byte[] digest) throws PKCSException{
		this.contentInfo = new ContentInfoStream(content);
		this.algorithm = id;
		this.digest = digest;
	}
	
	/**
	 * InputStream 생성자(InputStream으로부터 생성)
	 */
	public DigestedDataStream(InputStream in) throws IOException, PKCSException{
		read(in);
	}
	
	/**
	 * 이 스트림의 내용 타입을 반환
	 */
	@Override
	public ObjectID getContentType(){
		// Always the PKCS#7 digestedData type, whatever the stored content info holds.
		return ObjectID.pkcs7DigestedData;
	}
	
	/**
	 * 사람이 보기 쉽게 형식화된 문자열을 반환
	 */
	@Override
	public String format(boolean hasEncoded){
		StringBuffer sb = new StringBuffer();
		sb.append("버전: " + version + "\n");
		
		// algorithm is null after the protected no-arg constructor, and then its line is skipped.
		if (algorithm != null) 
			sb.append("다이제스트 알고리즘: " + algorithm.getOid() + "\n");

		sb.append("내용 정보: " + contentInfo).append("\n");
		sb.append("다이제스트: " + ArrayUtils.toColonHex(digest));
		return sb.toString();
	}
	
	
	
	
	
	/**
	 * 데이터를 InputStream으로부터 읽음
	 */
	@Override
	public void read(InputStream in) throws IOException, PKCSException{
		// Non-DER streams are wrapped first. readSequence then yields the sequence body, read as
		// version, algorithm, content info, digest.
		if (!(in instanceof DERInputStream))
			in = new DERInputStream(in);
			
		DERInputStream der = ((DERInputStream)in).readSequence();
		version = der.readInteger().intValue();
		algorithm = new AlgorithmID(der);
		contentInfo = new ContentInfoStream(der);
		digest = der.readOctets();
	}
	
	
	/**
	 * ASN.1 형태로 만듦
	 */
	@Override
	public ASN1 toASN1() throws PKCSException{
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(new INTEGER(version));		
		seq.addComponent(algorithm.toASN1());
		seq.addComponent(contentInfo.toASN1());
		seq.addComponent(new OctetString(digest));		
		return seq;
	}	
	
	
	/**
	 * DERCoder를 이용해서 이 스트림에 씀
	 */
	public void writeTo(OutputStream out) throws IOException{
		try {
			// Encoding errors surface as IOException carrying the PKCSException text, so callers
			// that handle only I/O also catch them.
			DERCoder.writeAndFlush(toASN1(), out);
		} catch (PKCSException e) {
			throw new IOException(e.toString());
		}
	}
	
	
	/**
	 * format(false)와 동일
	 */
	@Override
	public String toString(){
		return format(false);
	}
	
	
	/**
	 * digest 필드를 반환
	 */
	public byte[] getDigest(){
		// Returns the internal array itself, not a copy.
		return digest;
	}
	
	
	/**
	 * algorithm를 반환
	 */
	public AlgorithmID getAlgorithm(){
		return algorithm;
	}
	
	
	/**
	 * contentInfo 필드를 반환
	 */
	public Object getContentInfo(){
		return contentInfo;
	}
	
	/**
	 * 버전을 반환
	 */
	public int getVersion(){
		return version;
	}
}
