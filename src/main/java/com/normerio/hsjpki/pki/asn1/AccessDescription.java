package com.normerio.hsjpki.pki.asn1;

/** 
 * 인증서 또는 CRL이 게시된 장소(LDAP, HTTP, FTP)를 알려주는 객체<br>
 * 인증서와 CRL 프로파일에 사용되는 확장영역<br>
 */
public class AccessDescription
{
    private ObjectID accessMethod;
    private GeneralName accessLocation;
    
    /** 
     * AccessDescription ASN.1 객체로 부터 생성하는 생성자<br>
     * @param asn ASN.1 객체
     * @exception ASN1Exception ASN.1 포맷 결함이 있는 경우
     */
    public AccessDescription(ASN1 asn) throws ASN1Exception
    {
        // Only a SEQUENCE is accepted. Index 0 must be the method OID and index 1 the location, or
        // the cast or the GeneralName parsing fails.
        if (!asn.isType(ASN1Type.SEQUENCE))
        {
            throw new ASN1Exception("No AccessDescription.");
        }
    
        this.accessMethod   = (ObjectID)asn.getComponentAt(0);
        this.accessLocation = new GeneralName(asn.getComponentAt(1));
    }
    
    /**
     * AccessDescription 생성자
     * @param accessMethod LDAP, HTTP, FTP를 알려주는 객체
     * @param accessLocation 실제 인증서 또는 CRL의 위치
     */
    public AccessDescription(ObjectID accessMethod, GeneralName accessLocation)
    {
        // Both references are stored as given. toString dereferences both, so neither should be
        // null.
        this.accessMethod   = accessMethod;
        this.accessLocation = accessLocation;
    }

    /**
     * 인증서 또는 CRL의 위치 가져오기
     * @return 인증서 또는 CRL의 위치
     */
    public GeneralName getAccessLocation()
    {
        return this.accessLocation;
    }
    
    /**
     * LDAP, HTTP, FTP를 알려주는 객체 가져오기
     * @return LDAP, HTTP, FTP를 알려주는 객체
     */
    public ObjectID getAccessMethod()
    {
        return this.accessMethod;
    }

    /** 
     * AccessDescription을 ASN.1 객체로 생성한다 <br>
     * AccessDescription ::= SEQUENCE { <br>
     *    accessMethod ObjectID,   -- 접근 방법 <br> 
     *    accessLocation GeneralName } -- 실제 인증서 또는 CRL의 위치 <br> 
     * @return AccessDescription의 ASN.1 객체 표현 
     */
    public ASN1 toASN1()
    {
        SEQUENCE seq = new SEQUENCE();
        
        // Component order matches the parsing constructor: method at index 0, location at index 1.
        seq.addComponent(accessMethod);
        seq.addComponent(accessLocation.toASN1());
        
        return seq;
    }

    /**
     * AccessDescription 객체의 문자열을 반환한다
     * @return AccessDescription 객체의 문자열
     */
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append("Access Method - " + accessMethod.getDisplayName() +
                      "(" + accessMethod.getOid() + "), ");
        buffer.append("Access Position - " + accessLocation.toString());
        
        return buffer.toString();
    }
}
