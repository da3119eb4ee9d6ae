package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.Named;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.SignatureEngine;
import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.crypto.cert.CRLException;
import com.normerio.hsjpki.crypto.cert.Certificate2;
import com.normerio.hsjpki.crypto.cert.X509Crl;
import com.normerio.hsjpki.crypto.cert.X509CrlEntry;
import com.normerio.hsjpki.crypto.collection.Extension;
import com.normerio.hsjpki.crypto.collection.VectorSet;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.ChoiceOfTime;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.Name;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * X.509 v2 확장을 지원하는 CRL.
 * 
 */
public class X509CRL extends X509Crl implements ASN1Structure
{
	/**
	 * The to-be-signed part, taken from component 0 of crlInfo by parse() or rebuilt from the
	 * fields by rebuildTbs() before signing.
	 */
	private ASN1Info			tbsCertList; 

	private Name 				issuer;
	private ChoiceOfTime     	thisUpdate;
	private ChoiceOfTime     	nextUpdate;
    private AlgorithmID 		sigAlgorithm; 
    private X509Extensions		extensions;
    private SignatureEngine 	signatureEngine;
    /**
     * Held as the X.509 version number (1 or 2), which is one more than the INTEGER written in the
     * encoding; a CRL with no version field stays 1.
     */
    private int 				version = 1;
    /**
     * Keyed by serial number, so a second entry with the same serial replaces the first. Hashtable
     * enumeration order is unspecified, so entries may be written back in a different order than
     * they were read.
     */
    private Hashtable<BigInteger, RevokedCertificate> revokedTable	= new Hashtable<BigInteger, RevokedCertificate>();
    private ASN1Info			crlInfo;

    public X509CRL()
    {  
    	crlInfo = new ASN1Info();
    }  

    /**
     * ASN.1 형식의 CRL 정보를 가진 입력 스트림을 이용하여 생성자.
     * @param is ASN.1 형식의 CRL 정보가 들어 있는 입력 스트림
     * @throws IOException 입출력 오류시
     * @throws CRLException CRL 형식 오류시
     */
    public X509CRL(InputStream is) throws IOException, CRLException
    {  
    	try
    	{
    		crlInfo = new ASN1Info(is);
    	}
    	catch (ASN1Exception e)
    	{ 
    		throw new CRLException(e.toString()); 
    	}
    	
    	if (crlInfo != null) parse();	 
    }  

    /**
     * ASN.1 형식의 CRL 정보를 가진 바이트 배열을 이용하여 생성자.
     * @param der ASN.1 형식의 CRL 정보를 가진 바이트 배열
     * @throws CRLException CRL 형식 오류시
     */
    public X509CRL(byte[] der) throws CRLException
    {  
    	try
    	{
    		crlInfo = new ASN1Info(der);
    	}
    	catch (ASN1Exception e)
    	{ 
    		throw new CRLException(e.toString()); 
    	}
    	
    	if (crlInfo != null) parse();	 
    }  

    /**
     * ASN.1 형식으로 조립된 CRL 정보를 구문 분석한다.
     * @throws CRLException CRL 형식 오류시
     */
    private void parse() throws CRLException
    {	
    	ASN1			c;
    	int				i = 0;
    	
    	try
    	{
    		// i is still 0 here; the same counter is then reused to walk the components inside the
    		// TBS part.
    		tbsCertList = new ASN1Info(crlInfo.getComponentAt(i)); //TBS 부분 가져오기
        	
        	c = tbsCertList.getComponentAt(i++);			//먼저 버전정보 가져오기
    		// The version field is optional, so the first component is either the version or
    		// already the signature algorithm.
    		if(c.isType(ASN1Type.INTEGER))					//버전이 있을경우 세팅하고 다음 컴포넌트 가리키기
    		{
    			version = ((BigInteger)c.getValue()).intValue();
    			// An encoded 0 becomes version 1 and an encoded 1 becomes version 2.
    			++version;
    			c = tbsCertList.getComponentAt(i++);
    		}		

    		sigAlgorithm 	= new AlgorithmID(c);			//알고리즘 정보 가져오기
    		issuer 			= new Name(tbsCertList.getComponentAt(i++));	//발급자 정보 가져오기
    		thisUpdate		= new ChoiceOfTime(tbsCertList.getComponentAt(i++));	//현재 갱신시각가져오기 
    		    		
    
    		// The trailing components are sorted by type rather than position, so nextUpdate, the
    		// revoked list and the [0] extensions are accepted in any order.
    		for(;i<tbsCertList.countComponents();i++)			//남아있는 컴포넌트에 대해서...
    		{
    			c = tbsCertList.getComponentAt(i);				//폐지된 인증서 목록, 다음 갱신시각, 확장정보가 있을 것이다.
 
    			if(c.isType(ASN1Type.SEQUENCE))
    			{
    				addRevokedEntries(c); 	
			   	}
			   	else if(c.isType(ASN1Type.CONTEXT_SPECIFIC))
			   	{
			   		// Only context tag 0 is taken as extensions; any other tag fails the whole
			   		// parse.
			   		if(c.getType().getTag() == 0)
			   		{
			   			extensions = new X509Extensions((ASN1)c.getValue());
			   		}
			   		else
			   		{
			   			throw new CRLException("알 수 없는 CRL 포맷입니다.");
			    	}
    			}
    			else if (c.isType(ASN1Type.UTC_TIME) || c.isType(ASN1Type.GENERALIZED_TIME))
    			{
    				nextUpdate		= new ChoiceOfTime(tbsCertList.getComponentAt(i)); //선택적 컴포넌트인 다음 갱신시각을 가져오기
    			}
    			else
    			{
    				throw new CRLException("알 수 없는 CRL 포맷입니다.");
    			}
    		} 
    		
    	}
    	catch(ASN1Exception e)
    	{
    		throw new CRLException(e.getMessage());
    	}
    	catch (X509ExtensionException e)
    	{
    		throw new CRLException(e.getMessage());
    	}

    }
    
    /**
     * ASN.1으로 폐지된 인증서 정보를 조립한다.
     * @return 조립된 ASN.1 폐지인증서 정보
     * @throws CRLException CRL 형식 오류시
     */
    private ASN1 buildRevokedSequence() throws CRLException
    {
    	SEQUENCE asn1Revoked = new SEQUENCE();
    	RevokedCertificate	rCert;
    	
    	Enumeration<RevokedCertificate> rCerts = revokedTable.elements();
    	while(rCerts.hasMoreElements())
    	{
    		rCert = rCerts.nextElement();
    		
    		asn1Revoked.addComponent(rCert.toASN1());
    	}	
    	return asn1Revoked;
    }
    
    /**
     * 클래스 멤버 변수에 의하여 CRL 구문구조를 ASN.1 형식으로 재작성 함.
     * @throws CRLException CRL 형식 오류시
     */
    private void rebuildTbs() throws CRLException
    {

    	// All four fields are required before a TBS part can be built, so a CRL must have them set
    	// or parsed before sign().
    	if(sigAlgorithm == null)
    	{
    		throw new CRLException("서명 알고리즘이 설정되지 않았습니다.");
    	}
    	
    	if(issuer == null)
    	{
    		throw new CRLException("발급자가 설정되지 않았습니다.");
    	}
    	
    	if(thisUpdate == null)
    	{
    		throw new CRLException("현재 갱신시각이 설정되지 않았습니다.");
    	}
    	
    	if(nextUpdate == null)
    	{
    		throw new CRLException("다음 갱신시각이 설정되지 않았습니다.");
    	}
    		
    	// Any extensions object, even an empty one, forces version 2, since extensions exist only
    	// in v2 CRLs.
    	if(extensions!=null)
    	{
    		version = 2;
    	}

		try
		{
            SEQUENCE tbs = new SEQUENCE();
             
			// Version 1 omits the version field entirely; version 2 writes INTEGER 1.
			if(version > 1) 
			{
				tbs.addComponent(new INTEGER(version-1));
			}

			// The order below is the TBSCertList field order: signature, issuer, thisUpdate,
			// nextUpdate, revoked list, extensions. parse() reads the same layout.
			tbs.addComponent(sigAlgorithm.toASN1()); 
			tbs.addComponent(issuer.toASN1());
			tbs.addComponent(thisUpdate.toASN1());
			if (nextUpdate!=null) tbs.addComponent(nextUpdate.toASN1());
			// With no revoked entries the revoked sequence is left out rather than written empty.
			if(revokedTable.size()>0) tbs.addComponent(buildRevokedSequence()); 
		            		 
		    if(extensions != null)
		    {
		        // Wrapped in context tag 0 so that parse() finds it under the same tag.
		        tbs.addComponent(new ConSpec(0,extensions.toASN1())); 
		    }
		    
		    tbsCertList = new ASN1Info(tbs);		    
		}
		catch (ASN1Exception e)
		{
		    throw new CRLException(e.getMessage());
		}		
		catch (X509ExtensionException e)
		{
		    throw new CRLException(e.getMessage());
		}
	}
	
    /**
     * ASN.1으로 조립된 폐지된 인증서 정보를 구문분석한다.
     * @param asn1Revoked ASN.1 형식으로 가지고 있는 폐지된 인증서 정보
     * @throws CRLException CRL 형식 오류시
     * @throws ASN1Exception ASN.1형식 오류시
     */
    private void addRevokedEntries(ASN1 asn1Revoked) throws CRLException, ASN1Exception
	{

    	for(int i=0;i<asn1Revoked.countComponents();i++)
    	{
    		RevokedCertificate rCert = new RevokedCertificate(asn1Revoked.getComponentAt(i));
    	    
    		// Entries are keyed by their own serial number, so duplicate serials within one CRL
    		// keep only the last entry.
    		revokedTable.put(rCert.getSerialNumber(), rCert);
    	}
	}
    
  /**
     * ASN.1 객체로 조립된 CRL정보를 반환한다.
     * @return CRL 정보를 가진 ASN.1 객체
     */
  @Override
  public ASN1 toASN1()
  {
  	
      return crlInfo.getRoot();
  }


  public RevokedCertificate getRevoked(X509Certificate certificate)
  {
     return findRevoked(certificate.getSerialNumber());
  }

  /**
   * 이 CRL을 발급한 발급자의 이름을 설정한다.
   * @param issuer 발급자의 이름
   * @throws java.lang.IllegalArgumentException 발급자의 이름 객체가 Name의 인스턴스가 아닌 경우
   */
  public void setIssuer(Named issuer) throws java.lang.IllegalArgumentException
  {
  	try
  	{
  		// A null issuer casts without error and clears the field; only an object that is not a
  		// Name is turned into IllegalArgumentException.
  		this.issuer = (Name) issuer;
  		
    }
    catch (Exception e)
    {
      	throw new IllegalArgumentException("발급자가 Name의 인스턴스가 아닙니다.");
    }
  }

  /**
   * ASN.1 객체의 정보로 CRL 정보를 조립한다.
   * @param asn 설정하려는 CRL 정보를 가진 ASN.1 형식 데이터 객체
   * @throws ASN1Exception ASN.1 형식 오류 시
   */
  @Override
  public void decode(ASN1 asn) throws ASN1Exception 
  { 
  	// crlInfo is replaced before parsing, so it holds the new data even when parse() then throws.
  	crlInfo = new ASN1Info(asn);
  	// The fields that parse() sets only when the new CRL has them start empty again.
  	version = 1;
  	nextUpdate = null;
  	extensions = null;
  	revokedTable.clear();
  	
	try 
	{
		if(crlInfo != null) parse();
	} 
	catch (CRLException e) 
	{
		// Parse failures are reported as ASN1Exception to match this method's signature.
		throw new ASN1Exception(e.getMessage());
	}
  	
  }
  
  /**
   * CRL에 서명할 때 이용한 서명 알고리즘을 설정한다.
   * @param sigAlgorithm 서명 알고리즘
   * @throws AlgorithmException 구현되지 않은 서명 알고리즘을 설정한 경우
   */
  public void setSigAlgorithm(AlgorithmID sigAlgorithm) throws AlgorithmException 
  {

  	// The field is assigned before the engine lookup, so it keeps the new algorithm even if
  	// AlgorithmException is thrown.
  	this.sigAlgorithm = sigAlgorithm;
  	
	try
	{
	    // A ClassCastException here means the algorithm has no SignatureEngine implementation.
	    signatureEngine = (SignatureEngine) this.sigAlgorithm.getImplementation();
	} 
	catch (ClassCastException e) //예외 발생시 구현되지 않은 경우
	{
		throw new AlgorithmException(this.sigAlgorithm+"이 구현되지 않았습니다.");
	}
  }

  /**
   * 폐지된 인증서 정보를 이 CRL에 추가한다.
   * @param rc 폐지된 인증서 정보
   */
  public void addRevoked(RevokedCertificate rc) 
  {
       	revokedTable.put(rc.getSerialNumber(), rc);
  }

  /**
   * 주어진 인증서를 폐지한다.
   * @param cert 폐지할 인증서 객체
   * @param time 폐지시점
   */
  public void revoke(X509Certificate cert, Date time) 
  {
       	// Replaces any existing entry for the same serial number, including its revocation time.
       	revokedTable.put(cert.getSerialNumber(), new RevokedCertificate(cert, time));
  }

  /**
   * CRL 다음 갱신시각을 설정한다.
   */
  public void setNextUpdate(Date nextUpdate) 
  {
  	this.nextUpdate = new ChoiceOfTime(nextUpdate);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isRevoked(Certificate2 cert) 
  {
      // Only X509Certificate is accepted; any other Certificate2 causes a ClassCastException.
      return getRevoked((X509Certificate) cert) != null; 
  }

  /**
   * {@inheritDoc} 
   */
  @Override
  public byte[] getTbsCertList() 
  {
  	try
  	{
  		return crlInfo.getTbsBytes();
  	}
  	catch (ASN1Exception e)
  	{
  		throw new RuntimeException(e.toString());
  	}
  	
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Date getThisUpdate() 
  {
  	return thisUpdate.getDate();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getSigAlgName() 
  {
  	return sigAlgorithm.getDescription();
  }

  /**
   * {@inheritDoc} 
   */
  @Override
  public byte[] getSignature() throws CRLException 
  {
  	try
	{
		return (byte[])((BitString)crlInfo.getComponentAt(2)).getValue();
	}
	catch (ASN1Exception e)
	{
		throw new CRLException(e.toString());
	}
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String	 getSigAlgOID()
  {
  	return sigAlgorithm.getOid();
  }
    
  /**
   * {@inheritDoc}
   */
  @Override
  public Named getIssuerDN() 
  {
      return issuer;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getVersion() 
  {
      return version; 
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Date getNextUpdate() 
  {
      return nextUpdate == null ? null : nextUpdate.getDate();   
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public byte[] getEncoded() throws CRLException 
  {
      return encodeTbs();
  }

  /**
   * 이 CRL의 확장 필드 OID들을 집합으로 반환한다.
   * @return 확장 필드 OID 집합
   */
  @Override
  public Extension getExtensionOIDs() 
  {
      VectorSet ret = new VectorSet();

      for(Enumeration e = getExtensionOids(); e != null && e.hasMoreElements(); ) 
      {
         ret.add(((X509BasicExtension)e.nextElement()).getObjectID());
      }
      return ret;
  }

  /**
   * CRL 서명 알고리즘의 매개변수를 반환한다.
   * @return 매개변수의 DER 바이트 배열, 매개변수가 없으면 null
   */
  @Override
  public byte[] getSigAlgParams() 
  {
  	ASN1 p = sigAlgorithm.getParameters();
  	try
	{
		return p == null ? null : new ASN1Info(p).getEncoded();
	}
	catch (ASN1Exception e)
	{
		throw new RuntimeException(e.toString());
	}
  }

  /**
   * CRL을 ASN.1 방식으로 인코딩한다.
   * @return CRL 정보가 ASN.1 형식으로 인코딩된 바이트 배열
   */
  public byte[] encodeTbs() 
  {
  	return crlInfo.getEncoded();
  }

  /**
   * 확장 필드 목록을 반환한다.
   * @return 확장 필드의 열거, 확장 필드가 없으면 null
   */
  public Enumeration getExtensionOids() 
  { 
      return extensions == null ? null : extensions.getExtensions();
  }

  /**
   * CRL 정보의 다이제스트를 반환한다.
   * @return CRL 정보의 다이제스트
   */
  public byte[] getDer()
  {
  	return crlInfo.md5Digest();
  }

  /**
   * CRL의 폐지된 인증서 해시 테이블을 비운다.
   */
  public void clearRevoked()
  {
  	revokedTable.clear();
  }

  /**
   * CRL에서 사용한 서명 알고리즘을 반환한다.
   * @return 서명 알고리즘
   */
  public AlgorithmID getSigAlgorithm() 
  {
  	return sigAlgorithm;
  }

  /**
   * 확장 필드에 Criticalitical 옵션이 포함되어 있는지 여부를 반환한다.
   * @return true CRL에 Criticalitical 옵션이 있으면
   */
  public boolean hasCriticalExtension() {
      return extensions == null ? false : !extensions.getCriticalOIDs().isEmpty();
  }

  /**
   * CRL에 들어 있는 폐지된 인증서 목록을 반환한다.
   * @return 폐지된 인증서 목록의 열거
   */
  public Enumeration getRevokedEntries()
  {  	
    return revokedTable.elements();
  }

  /**
   * 확장 필드의 총 개수를 반환한다.
   * @return 확장 필드의 개수
   */
  public int getExtensionCount() {
      return extensions == null ? 0 : extensions.size();
  }

  /**
   * 확장 필드를 정리한다.
   */
  public void normalizeExtensions() {
      if(extensions != null) 
      {
          // The extensions object is emptied but kept, so a later rebuildTbs() still writes
          // version 2 and an empty [0] field.
          extensions.clear();
      }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Extension getCriticalExtensionOIDs() 
  {
      return extensions == null ? null : extensions.getCriticalOIDs();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasUnsupportedCriticalExtension() 
  {
      return extensions == null ? false : extensions.hasUnknownExtension();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Extension getNonCriticalExtensionOIDs() 
  {
      return extensions == null ? null : extensions.getNonCriticalOIDs();
  }

  /**
   * 지정된 OID를 가진 확장 필드가 존재하면 반환한다.
   * @param oid 인증서 확장 필드의 OID 
   * @return 확장 필드의 값을 가진 X509BasicExtension 객체
   * @throws X509ExtensionInitException 확장 필드 초기화시 오류 발생시
   */
  public X509BasicExtension getExtension(ObjectID oid) throws X509ExtensionInitException  
  {
      return extensions == null ? null : extensions.getExtension(oid);
  }

  /**
   * CRL이 서명될 때 사용한 서명 알고리즘의 OID를 설정한다.
   * @param sigOid 서명 알고리즘의 OID
   */
  public void setSigAlgorithmOid(ObjectID sigOid) throws AlgorithmException 
  {  
	// The algorithm is created with no parameters.
	sigAlgorithm = new AlgorithmID(sigOid, null);
	try
	{
	    signatureEngine = (SignatureEngine) sigAlgorithm.getImplementation();	    
	} 
	catch (ClassCastException e)
	{
		throw new AlgorithmException(sigAlgorithm+"이 구현되지 않았습니다.");
	}
  }


  /**
   * 주어진 OID를 가진 확장 필드가 있는지 여부를 반환한다.
   * @param oid 확장 필드의 OID
   * @return true 확장 필드가 있으면
   */
  public boolean hasExtension(ObjectID oid)  
  {
      return extensions == null ? false : extensions.getExtensionValue(oid.getOid()) != null; 
  }

  /**
   * 주어진 일련번호로 검색한 폐지된 인증서가 있으면 true를 반환함.
   * @param serialNumber 폐지된 인증서의 일련번호
   * @return 주어진 일련번호로 검색한 폐지 인증서가 있으면 true
   */
  public boolean containsSerial(BigInteger serialNumber)
  {
  	return findRevoked(serialNumber) != null;
  }
          
  /**
   * 이 객체에 지정되어 있는 CRL 정보를 출력 스트림으로 출력한다.
   * @param os CRL 정보를 출력하려는 출력 스트림
   * @throws java.io.IOException 입출력 오류시
   */
  public void writeTo(OutputStream os) throws java.io.IOException
  {
  	crlInfo.write(os);
  }

  /**
   * 일련번호를 가진 폐지 인증서를 삭제한다.
   * @param serialNumber 삭제하려는 폐지 인증서의 일련번호
   * @return true 폐지 인증서에 그 일련번호가 있는 경우
   */
  public boolean removeRevoked(BigInteger serialNumber)
  {
  	// Returns true only if an entry with this serial was present.
  	return revokedTable.remove(serialNumber) != null;
  }
	
  /**
   * 주어진 OBJECT 아이디를 가지고 있는 인증서 확장 필드의 값을 반환한다.
   */
  @Override
  public byte[] getExtensionValue(String oid)
  {
  	return extensions == null ? null :  extensions.getExtensionValue(oid);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public X509CrlEntry getRevokedCertificate(BigInteger serialNumber)
  {
  	return findRevoked(serialNumber);
  }

  /**
   * 개인키로 이 CRL에 서명한다. <br>
   * 서명할 때 CRL의 구문구조가 변환된다. CRL을 개인키로 서명하기 위해서는
   * 그 전에 서명알고리즘이 설정되어 있어야 한다. (setSigAlgorithm())
   * @param key 서명에 사용할 개인키
   * @throws CRLException CRL 형식 오류시
   * @throws InvalidKeyException2 유효하지 않은 개인키 오류시
   */
  public void sign(PrivateKey2 key) throws CRLException, InvalidKeyException2 
  {
      // The TBS part is rebuilt first so the signature covers the current field values, not the
      // last parsed encoding.
      rebuildTbs();

      // signatureEngine is set only by setSigAlgorithm, setSigAlgorithmOid or verify; it must be
      // set before signing.
      signatureEngine.initSign(key);
    
      BitString bs;
      
      try
      {
	      signatureEngine.update(tbsCertList.getEncoded());
	      bs = new BitString(signatureEngine.sign()); 
      }
      catch (SignatureException se)
      {
      	throw new CRLException(se.getMessage());
      }
      
      try
	  {
	  	//CRL에 서명값 설정
		    SEQUENCE	tbs = new SEQUENCE();
		    // The signed CRL is the sequence [tbsCertList, signatureAlgorithm, signatureValue].
		    // verify() reads the signature value at index 2 of this layout.
		    tbs.addComponent(tbsCertList.getRoot());
		    tbs.addComponent(sigAlgorithm.toASN1());
		    tbs.addComponent(bs);
		    
		    crlInfo = new ASN1Info(tbs);
		}
		catch (ASN1Exception e)
		{
		    throw new CRLException(e.getMessage());
		}	
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void verify(PublicKey2 key) throws CRLException, AlgorithmException, InvalidKeyException2, CertificateException, SignatureException  
  {
      verify(key, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void verify(PublicKey2 key, String provider) throws CRLException, AlgorithmException, InvalidKeyException2, CertificateException, SignatureException  
  {
  	byte[] sigBits;
  	byte[] tbsInfo;  	
  	
  	// Without a provider name, the engine is taken from the "hsjpki" provider. Either way, it
  	// replaces any engine chosen by setSigAlgorithm.
  	if(provider == null)
  	{
  		signatureEngine = SignatureEngine.getInstance(sigAlgorithm.getOid(), "hsjpki");
  	}
  	else
  	{
  		signatureEngine = SignatureEngine.getInstance(sigAlgorithm.getOid(), provider);
  	}
  	try
  	{
  		// Index 2 of the outer sequence is the signature BIT STRING.
  		sigBits = (byte[]) ((BitString)crlInfo.getComponentAt(2)).getValue();
  		tbsInfo = crlInfo.getTbsBytes();
  	}
  	catch(ASN1Exception e)
  	{
  		throw new SignatureException(e.getMessage());
  	}

      signatureEngine.initVerify(key);
      signatureEngine.update(tbsInfo);
      
      // A failed check is reported by throwing SignatureException, never by a return value.
      if(!signatureEngine.verify(sigBits)) 
      {
          throw new SignatureException("서명 검증 오류 발생!");
      }
      
  }

  public void addExtension(X509BasicExtension ex) throws X509ExtensionException
  {
	  // Created on first use, so a CRL without added or parsed extensions keeps extensions null.
	  if(extensions==null)
	  {
		  extensions = new X509Extensions();
	  }	  

	  // Once this runs, extensions is non-null and the next sign() writes a version 2 CRL.
	  extensions.setExtension(ex);
  }


  /**
   * 이 CRL의 현재 갱신시각을 세팅한다.
   *
   * @param date 현재 갱신시각
   */
  public void setThisUpdate(Date date) 
  {
  	this.thisUpdate = new ChoiceOfTime(date);
  }

  public RevokedCertificate findRevoked(BigInteger serialNumber)
  {
  	Enumeration<RevokedCertificate> rCerts = revokedTable.elements();
	RevokedCertificate rc;
	
	while (rCerts.hasMoreElements())
	{
		rc = (RevokedCertificate)rCerts.nextElement();
		System.out.println(serialNumber+"/"+rc.getSerialNumber());
		// Compared with equals, so a BigInteger of the same value matches even when it is a
		// different instance.
		if (serialNumber.equals(rc.getSerialNumber()))
		{
			return rc;
		}
	}
	
	return null;
  }


  /**
   * CRL 정보를 보기좋은 문자열로 만들어 반환한다.
   * @param verbose true 확장 필드의 정보까지 출력하는 경우
   * @return CRL 정보를 나타내는 문자열
   */
  public String describe(boolean verbose) {
      // issuer, thisUpdate and sigAlgorithm must be set, because they are dereferenced without a
      // null check.
      StringBuffer buffer = new StringBuffer();

      buffer.append("버전: X.509 v" + version + " CRL\n");
      buffer.append("서명 알고리즘: " + sigAlgorithm.toString() + "\n");
      buffer.append("발급자: " + issuer.toString() + "\n");
      buffer.append("현재 갱신시각: " + thisUpdate.toString() + "\n");
      if (nextUpdate != null)
    	  buffer.append("다음 갱신시각: " + nextUpdate.toString() + "\n");
      if (extensions != null) {
          if(verbose)
          {
        	  buffer.append(extensions);
          }
          else
          {
        	  buffer.append("확장필드: " + extensions.size());
          }
      }
      if(verbose)
      {
          // Entries are numbered from 1 in table enumeration order, which is not stable across
          // changes.
          int no = 1;

		  Enumeration<RevokedCertificate> rCerts = revokedTable.elements();
		  while (rCerts.hasMoreElements())
		  {
			  RevokedCertificate rCert = rCerts.nextElement();
			  buffer.append(no++ + ": " + rCert.describe(verbose));
		  }
      }
      else
      {
      	// The short form prints only the count of revoked entries.
      	buffer.append("현재 CRL은 " + revokedTable.size() + " 개의 폐지된 인증서를 포함하고 있습니다.");
      }

      return buffer.toString();
  }

  /**
   * 보기좋은 문자열 형식으로 CRL 목록을 반환한다.
   * 
   * @return CRL 정보를 나타내는 문자열
   */
  @Override
  public String toString() {
      return describe(false);
  }

}
