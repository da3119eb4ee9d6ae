/*
 * Holds a digested-data value in memory (a version number, a digest AlgorithmID, a ContentInfo and
 * the digest bytes) and converts it to and from DER. The ASN.1 and stream constructors fill it
 * through read, which readASN1 also reaches by re-encoding its argument. toASN1 and getEncoded
 * write the same four fields back in the same order. It shares the inherited algorithm field with
 * DigestedDataStream but keeps its own version, digest and ContentInfo fields, so format and
 * toASN1 here read only those.
 */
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 내용 정보와 그 다이제스트 값을 담는 DigestedData
 */
public class DigestedData extends DigestedDataStream implements Content{
	
	/**
	 * Only read assigns this, so it stays 0 for the two value constructors, and toASN1 then
	 * encodes version 0.
	 */
	private int version4;
	private byte[] digest2;
	private ContentInfo contentInfo2;


	/**
	 * 일반 생성자
	 */
	protected DigestedData(){}

	/**
	 * ASN.1 형식의 데이터로 만듦
	 */
	public DigestedData(ASN1 asn) throws PKCSException{
		readASN1(asn);
	}
	
	/**
	 * 내용 타입, 다이제스트 알고리즘, 다이제스트 값으로 만듦
	 */
	public DigestedData(ObjectID id, AlgorithmID algorithm, byte[] digest){
		this.contentInfo2 = new ContentInfo(id);
		this.algorithm = algorithm;
		this.digest2 = digest;
	}
	
	/**
	 * 내용, 다이제스트 알고리즘, 다이제스트 값으로 만듦
	 */
	public DigestedData(Content content, AlgorithmID id, byte[] digest) throws PKCSException{
		this.contentInfo2 = new ContentInfo(content);
		this.algorithm = id;
		this.digest2 = digest;
	}
	
	
	/**
	 * InputStream 생성자(InputStream으로부터 생성)
	 */
	public DigestedData(InputStream stream) throws IOException, PKCSException{
		read(stream);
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
			// Only the exception message survives; the IOException itself is not kept as a cause.
			throw new PKCSException(e.getMessage());
		}
	}

	
	
	/**
	 * 사람이 보기 쉽게 형식화된 문자열을 반환
	 */
	@Override
	public String format(boolean hasEncoded){
		StringBuffer sb = new StringBuffer();
		sb.append("버전: " + version4 + "\n");
		
		if (algorithm != null) 
			sb.append("다이제스트 알고리즘: " + algorithm.getOid() + "\n");

		sb.append("내용 정보: " + contentInfo2).append("\n");
		sb.append("다이제스트: " + ArrayUtils.toColonHex(digest2));
		return sb.toString();
	}
	
	
	
	
	

	/**
	 * ASN.1 형식의 데이터로부터 파싱
	 */
	@Override
	public void readASN1(ASN1 asn1) throws PKCSException{
		try {
			// The ASN1 tree is serialized to DER and reparsed through read, so both entry points
			// share one parser.
			read(new ByteArrayInputStream(DERCoder.encode(asn1)));
		} catch (IOException e) {
			throw new PKCSException(e.getMessage());
		}
	}
	
	
	
	/**
	 * 데이터를 DERInputStream으로부터 읽음
	 */
	@Override
	public void read(InputStream in) throws IOException, PKCSException{
		if (!(in instanceof DERInputStream))
			in = new DERInputStream(in);
			
		// Fields must be read in encoding order: version, algorithm, ContentInfo, then digest
		// octets. toASN1 writes them in the same order, and the two must change together.
		DERInputStream der = ((DERInputStream)in).readSequence();
		version4 = der.readInteger().intValue();
		algorithm = new AlgorithmID(der);
		contentInfo2 = new ContentInfo(der);
		digest2 = der.readOctets();
	}
	
	
	/**
	 * ASN.1 형태로 만듦
	 */
	@Override
	public ASN1 toASN1() throws PKCSException{
		SEQUENCE seq = new SEQUENCE();
		seq.addComponent(new INTEGER(version4));		
		seq.addComponent(algorithm.toASN1());
		seq.addComponent(contentInfo2.toASN1());
		seq.addComponent(new OctetString(digest2));		
		return seq;
	}	
		
	
	
	/**
	 * ContentInfo를 반환
	 */
	@Override
	public Object getContentInfo(){
		return contentInfo2;
	}

}
