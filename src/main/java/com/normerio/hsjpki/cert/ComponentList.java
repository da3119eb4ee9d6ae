/*
 * Holds a list of byte-string pairs and converts it to and from one DER layout: a SEQUENCE made of
 * an INTEGER count followed by a SET. Each SET member is a SEQUENCE of exactly two OCTET STRINGs.
 * parse replaces the list with decoded data after checking the declared count against the real
 * one, and the add methods append pairs. getFirstBytes, getSecondBytes and getString read one half
 * of a pair by zero-based index, and toDer writes the list back out. The count field and the SET
 * are kept in step by every mutator, and the index checks and toDer depend on that.
 */
package com.normerio.hsjpki.cert;

import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;

import java.io.IOException;
import java.math.BigInteger;

/**
 * ASN1 배열에 대한 유틸리티 객체
 */

public final class ComponentList {
	/**
	 * One SEQUENCE of two OCTET STRINGs per pair, in insertion or decoded order; parse and clear
	 * replace it rather than edit it.
	 */
	private SET entries = new SET();
	/**
	 * Kept equal to the number of pairs in entries by add, parse and clear; all three getters
	 * bound their index by it.
	 */
	private int count = 0;
	/**
	 * Only parse writes this, so after clear or add it still reports the last parsed value, or 0
	 * if nothing was parsed.
	 */
	private int declaredCount = 0; // 배열에 선언된 개수

	public int getDeclaredCount() {
		return declaredCount;
	}
	
	/**
	 * 수신한 DER 데이터를 기반으로 해당 데이터를 SEQUENCE ASN.1 구조로 변환하여 
	 * 값을 배열 목록 리스트로 가져오는 작업을 한다
	 * @param pkcs7 DER 데이터
	 */
	public int parse(byte[] pkcs7) throws Exception {
		// Empty input returns here without decoding and leaves the current pairs as they are; a
		// null array throws NullPointerException.
		if( pkcs7.length < 1 ) return 0;		
	
		try {
			SEQUENCE seq= (SEQUENCE)DERCoder.decode(pkcs7);
			int cnt = seq.countComponents();
			
			if(cnt != 2)  {
				String msg = new String();
				msg = "2개의 COMPONENT 구조가 아닙니다. COUNT=" + cnt;
				throw new Exception(msg);
			}
			
			INTEGER countTemp = (INTEGER)seq.getComponentAt(0);
			BigInteger ibi = (BigInteger)countTemp.getValue();
			// The value passes through its decimal text, so a declared count outside int range
			// throws NumberFormatException, which the ASN1Exception handler below does not catch.
			declaredCount = (new Integer(ibi.toString())).intValue();
			entries = (SET)seq.getComponentAt(1);
			
			count= entries.countComponents();
			
			// entries and count have already been replaced when this check throws, so after a
			// mismatch the object holds the parsed set, for example declared 3 but 2 pairs gives
			// count 2.
			if(declaredCount != count ) {
				String msg = new String();
				msg = "첫번째 인자인 개수와 실제 포함하는 개수가 다릅니다. COUNT(COMPONENT 0)=" + declaredCount + ", COUNT(Parsing)=" + count;
				throw new Exception(msg);
			}
		}
		catch (ASN1Exception e) {
			throw new Exception("ASN.1 데이터 구조 읽기 오류(ASN1Exception): " + e.getMessage());
		}
		// The result is 0 both for empty input and for success; failures surface only as
		// exceptions.
		return 0; 		
	}
	
	public String getString(int index) throws Exception {
		String info="";
		
		if( index < 0 ) {
			throw new Exception("index is minus value (" + index + ")");
		}
		
		if( index >= count )  {
			throw new Exception("index is over(index start with 0 base) : your request=(" + index + "), my count=(" + count+")");
		}
		
		try {
			// A member that is not a SEQUENCE, or a half that is not an OCTET STRING, throws
			// ClassCastException, which is not wrapped like the ASN.1 errors.
			SEQUENCE seq= (SEQUENCE)entries.getComponentAt(index);
			int cnt = seq.countComponents();
			
			if(cnt != 2)  { 
				throw new Exception("TaxInvoiceData count is not 2"); 
			}			
			
			OctetString item2 = (OctetString)seq.getComponentAt(1); 
			// Decodes with the platform default charset, so it returns the text given to
			// add(byte[], String) only when both sides use the same default.
			info = new String(item2.toByteArray());
	  	}
		catch (IOException e) {
			throw new Exception("ASN.1 데이터 구조 읽기 오류(IOException): " + e.getMessage());
		}
		catch (ASN1Exception e) {
			throw new Exception("ASN.1 데이터 구조 읽기 오류(ASN1Exception): " + e.getMessage());
		}
	
		return info;
	}

	/**
	 * 두 값을 한 쌍으로 배열에 추가 처리
	 */
	public void add(byte[] secretno, String cert) {
		SEQUENCE seq= new SEQUENCE();
		OctetString item1= new OctetString(secretno);
		OctetString item2= new OctetString(cert.getBytes());  
		
	 	seq.addComponent(item1);
		seq.addComponent(item2);

		entries.addComponent(seq);
		// Duplicates are not checked; adding the same pair twice stores two entries and raises
		// count by two.
		count++;
	}
	
	/**
	 * 두 값을 한 쌍으로 배열에 추가 처리
	 */
	public void add(byte[] secretno, byte[] cert) {
		SEQUENCE seq= new SEQUENCE();
		OctetString item1= new OctetString(secretno);
		OctetString item2= new OctetString(cert);  
		
	 	seq.addComponent(item1);
		seq.addComponent(item2);

		entries.addComponent(seq);
		count++;
	}

	/**
	 * 삭제 처럼 보이는 비우기
	 */
	public void clear() { 
		count= 0;
		entries = null;
		entries = new SET(); 
	}	
	
	/**
	 * 첫번째 데이터 추출
	 */
	public byte[] getFirstBytes(int index) throws Exception {
		byte[] secretno = null;
		
		if( index < 0 ) {
			throw new Exception("index is minus value (" + index + ")");
		}
		
		if( index >= count )  {
			throw new Exception("index is over(index start with 0 base) : your request=(" + index + "), my count=(" + count+")");
		}
		
		try {
			SEQUENCE seq= (SEQUENCE)entries.getComponentAt(index);
			int cnt = seq.countComponents();
			
			if(cnt != 2)  { 
				throw new Exception("TaxInvoiceData count is not 2"); 
			}			
			
			OctetString item1 = (OctetString)seq.getComponentAt(0);

			secretno = item1.toByteArray();
	  	}
		catch (IOException e) {
			throw new Exception("ASN.1 데이터 구조 읽기 오류(IOException): " + e.getMessage());
		}
		catch (ASN1Exception e) {
			throw new Exception("ASN.1 데이터 구조 읽기 오류(ASN1Exception): " + e.getMessage());
		}
		
		return secretno;
	}
	
	public int getCount() {
		return count;
	}

	/**
	 * 배열 구조체를 DER 형식으로 변경하는 메소드
	 */
	
	public byte[] toDer() throws Exception {
		byte[] bTemp;
		SEQUENCE seq = new SEQUENCE();
		INTEGER countTemp = new INTEGER(count);
		seq.addComponent(countTemp);
		
		// Enforces the count rule before count is written as the leading INTEGER; after two add
		// calls on a fresh object the result is SEQUENCE { INTEGER 2, SET of two pairs }.
		if( entries.countComponents() != count ) {
			throw new Exception("ASN1 error. count is not matched.");
		}
		
		seq.addComponent(entries);
		
		bTemp= DERCoder.encode(seq);
		return bTemp;
	}
	
	public byte[] getSecondBytes( int index ) throws Exception {
		byte[] cert = null;
		
		if( index < 0 ) {
			throw new Exception("index is minus value (" + index + ")");
		}
		
		if( index >= count )  {
			throw new Exception("index is over(index start with 0 base) : your request=(" + index + "), my count=(" + count+")");
		}

		try {
			SEQUENCE seq= (SEQUENCE)entries.getComponentAt(index);
			int cnt = seq.countComponents();
			
			if(cnt != 2)  { 
				throw new Exception("TaxInvoiceData count is not 2"); 
			}			
			
			OctetString item2 = (OctetString)seq.getComponentAt(1);
			cert = item2.toByteArray();
	  	}
		catch (IOException e) {
			throw new Exception("ASN.1 데이터 구조 읽기 오류(IOException): " + e.getMessage());
		}
		catch (ASN1Exception e) {
			throw new Exception("ASN.1 데이터 구조 읽기 오류(ASN1Exception): " + e.getMessage());
		}

		return cert;
	} 		
}
