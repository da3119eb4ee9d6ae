package com.minevo.app.security;

import com.normerio.hsjpki.wrapper.PkiUtil;
import com.normerio.hsjpki.wrapper.LibraryInit;
import com.normerio.hsjpki.cert.CertificateManager;

/*****************************************************************
 * 
 * 
 * 공동인증서(Signature Certification) 처리 클래스.
 * 
 *****************************************************************/
public class CertParser {

	/**
	 * Every getter reads from this reader, and its values mean something only after parseCertData
	 * has succeeded.
	 */
	private CertificateManager certReader = new CertificateManager();
	/**
	 * Only a successful parse sets this, and nothing resets it, so a later failed parse does not
	 * put the getters back to their empty results.
	 */
	private boolean parsed = false;
	
	/**
	 * Sample run that reads a DER file from a relative path, so it depends on the working
	 * directory.
	 */
	public static void main(String[] args) throws Exception {
		String certName = "./test/SignCert.der";
		
		byte[] certBytes = PkiUtil.readFileBytes(certName);
				
		CertParser certParser		= new CertParser();
		certParser.parseCertData(certBytes);
		
		System.out.println("getSubjectDN=[" + certParser.getSubjectDN() + "]");
		System.out.println("getIssuerDN=" + certParser.getIssuerDN());
		System.out.println("getSubjectCN=" + certParser.getSubjectCN());
		System.out.println("getIssuerCN=" + certParser.getIssuerCN());
		System.out.println("getNotAfterJustDate=" + certParser.getNotAfterJustDate());
	}
	
	
	/**
	 * 서명용 인증서 여부를 리턴한다.
	 * 
	 * 
	 * @return	인증서를 파싱하지 않은 경우 false.
	 * @throws Exception 
	 * */
	public boolean IsSignCert() throws Exception {
		
		// An unparsed certificate reports false instead of throwing.
		if( parsed == false )
			return false;
		
		// A signing certificate carries the digitalSignature key usage (bit 0).
		boolean[] keyUsage = certReader.getKeyUsage();
		return keyUsage != null && keyUsage[0];
	}
	
	/**
	 * 인증서 발급자의 이름을 리턴한다.
	 * 
	 * 
	 * @return		인증서 발급자의 이름
	 */
	public String getIssuerCN() {

		// Before a successful parse every String getter returns "" rather than null, so callers
		// can test isEmpty().
		if( parsed == false )
			return new String("");
		
		return certReader.getIssuerCommonName();
	}
	
	/**
	 * 인증서 발급자 DN을 리턴한다.
	 * 
	 * 
	 * @return		인증서의 발급자 DN
	 */
	public String getIssuerDN(){

		if( parsed == false )
			return new String("");
		
		return certReader.getIssuerName().toDisplayString();
	}
	
	
	/**
	 * 인증서 만료일을 리턴한다.
	 * 
	 * 
	 * @return		인증서 만료일
	 */
	public String getNotAfter() {
		
		if( parsed == false )
			return new String("");
		
		return certReader.getNotAfterText();
	}
	
	/**
	 * 인증서 만료일을 날짜만 리턴한다.
	 * 
	 * 
	 * @return		인증서 만료일	
	 */
	public String getNotAfterJustDate() {
		
		if( parsed == false )
			return new String("");
		
		return certReader.getNotAfterFormatted();
	}

	/**
	 * 인증서 유효기간 시작 일자를 리턴한다.
	 * 
	 * 
	 * @return		인증서 유효기간시작 일자	
	 * */
	public String getNotBefore() {
		
		if( parsed == false )
			return new String("");
		
		return certReader.getNotBeforeText();
	}
	
	/**
	 * 인증서 유효기간 시작 일자를 날짜만 리턴한다.
	 * 
	 * 
	 * @return	인증서 유효기간 시작 일자	
	 * */
	public String getNotBeforeJustDate() {
		
		if( parsed == false )
			return new String("");
		
		return certReader.getNotBeforeFormatted();
	}

	/**
	 * 인증서 OID를 리턴한다.
	 * 
	 * 
	 * @return  인증서 OID	
	 */
	public String getOID() {
		
		if( parsed == false )
			return new String("");
		
		return certReader.getPolicyOid(0);
	}
	
	/**
	 * 인증서 일련번호를 리턴한다.
	 * 
	 * 
     * @return  인증서 일련번호	
	 * */
	public byte[] getSerialNumberByte() {
		
		// An unparsed certificate gives a zero-length array, because "" encodes to no bytes.
		if( parsed == false )
			return new String("").getBytes();
		
		return certReader.getSerialNumberBytes();
	}

	/**
	 * 인증서 발급시 사용된 서명 알고리즘을 리턴한다.
	 * 
	 * 
	 * @return  인증서 발급시 사용된 알고리즘의 문자열	
	 * */
	public String getSignAlgo() {
		
		if( parsed == false )
			return new String("");  
		
		return certReader.getSignatureAlgorithm();
	}
	
	/**
	 * 인증서 소유자의 이름을 리턴한다.
	 * 
	 * 
	 * @return	인증서 소유자의 이름.
	 * */
    public String getSubjectCN() {
		if( parsed == false )
			return new String("");
		
		return certReader.getSubjectCommonName();
	}
	
    /**
     *  인증서 소유자의 DN을 리턴한다.
     *  
     *  
     * @return	인증서 소유자의 DN	
     * */
	public String getSubjectDN() {
		if( parsed == false )
			return new String("");
		
		return certReader.getSubject().toDisplayString();	
	}

	/**
	 * 인증서의 binary를 이용한 parsing
	 * 
	 *  
	 * @param bDn	인증서 바이너리
	 * @return 파싱 성공 여부
 	 * @throws Exception 	
	 * */
	public boolean parseCertData(byte[] bDn) throws Exception {

		// This is called with an empty string before every parse. SecureSession.getInstance makes
		// the same call.
		LibraryInit.initialize("");
		boolean result = false;
		
		// Only this branch sets result and parsed to true. A false return leaves the earlier
		// parsed state as it was.
		if( certReader.loadCertificateFromBytes(bDn) ) {
			parsed = true;
			result = true;
		}
	
		return result;
	}
}
