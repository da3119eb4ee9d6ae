package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.collection.Extension;
import com.normerio.hsjpki.crypto.collection.VectorSet;
import com.normerio.hsjpki.pki.util.CryptoRuntimeException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.BOOLEAN;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.exts.AuthorityInfoAccess;
import com.normerio.hsjpki.pki.x509.exts.AuthorityKeyID;
import com.normerio.hsjpki.pki.x509.exts.BasicConstraints;
import com.normerio.hsjpki.pki.x509.exts.CRLDistributionPoints;
import com.normerio.hsjpki.pki.x509.exts.CRLNumber;
import com.normerio.hsjpki.pki.x509.exts.CertificatePolicies;
import com.normerio.hsjpki.pki.x509.exts.ErrorExtension;
import com.normerio.hsjpki.pki.x509.exts.ExtendedKeyUsage;
import com.normerio.hsjpki.pki.x509.exts.IssuerAltName;
import com.normerio.hsjpki.pki.x509.exts.KeyUsage;
import com.normerio.hsjpki.pki.x509.exts.NameConstraints;
import com.normerio.hsjpki.pki.x509.exts.PolicyConstraints;
import com.normerio.hsjpki.pki.x509.exts.PolicyMappings;
import com.normerio.hsjpki.pki.x509.exts.PrivateKeyUsagePeriod;
import com.normerio.hsjpki.pki.x509.exts.ReasonCode;
import com.normerio.hsjpki.pki.x509.exts.SubjectAltName;
import com.normerio.hsjpki.pki.x509.exts.SubjectKeyID;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 이 클래스는 X509 인증서나 인증서 취소 목록 객체가 가지고 있는 확장필드의 집합을 관리한다. 
 * <p>
 * X509 확장필드는 그 필드의 중요도에 따라 중요(Critical)와 비중요(Non-Critical)로 나누어지며,
 * 이 클래스는 두 종류의 확장필드를 각각 OID별 DER 데이터로 보관한다.
 * <p>
 * 각 확장필드를 해석하기 위한 클래스는 확장필드의 OID와 매핑해서 등록해 두며,
 * 등록되지 않은 OID의 확장필드는 UnknownExtension으로 생성된다.
 * <p>
 * 사용자가 필요한 경우 별도의 확장필드에 대한 클래스를 정의하여 등록할 수도 있다.
 *  
 * <blockquote><pre>
 * Extension ::= SEQUENCE { 
 *         extnID     OBJECT IDENTIFIER,
 *         critical   BOOLEAN DEFAULT FALSE,
 *         extnValue  OCTET STRING
 * }
 * Extensions ::= SEQUENCE OF Extension
 * </pre></blockquote>
 *  
 * @see X509ExtensionException
 * @see com.normerio.hsjpki.pki.x509.exts.AuthorityKeyID
 * @see com.normerio.hsjpki.pki.x509.exts.BasicConstraints
 * @see com.normerio.hsjpki.pki.x509.exts.CertificatePolicies
 * @see com.normerio.hsjpki.pki.x509.exts.CRLDistributionPoints
 * @see com.normerio.hsjpki.pki.x509.exts.CRLNumber
 * @see com.normerio.hsjpki.pki.x509.exts.ExtendedKeyUsage
 * @see com.normerio.hsjpki.pki.x509.exts.IssuerAltName
 * @see com.normerio.hsjpki.pki.x509.exts.KeyUsage
 * @see com.normerio.hsjpki.pki.x509.exts.NameConstraints
 * @see com.normerio.hsjpki.pki.x509.exts.PolicyConstraints
 * @see com.normerio.hsjpki.pki.x509.exts.PolicyMappings
 * @see com.normerio.hsjpki.pki.x509.exts.PrivateKeyUsagePeriod
 * @see com.normerio.hsjpki.pki.x509.exts.ReasonCode
 * @see com.normerio.hsjpki.pki.x509.exts.SubjectAltName
 * @see com.normerio.hsjpki.pki.x509.exts.SubjectKeyID
 * @see com.normerio.hsjpki.pki.x509.exts.AuthorityInfoAccess
 */
public class X509Extensions {
	/**
	 * One registry is shared by every instance and by registerExtension. It must be created before
	 * the registrations below, and static initializer order guarantees that here.
	 */
	private static ExtensionRegister register;
	static {
		register = new ExtensionRegister();

		// register known extensions
		X509Extensions.registerExtension(AuthorityKeyID.OID, AuthorityKeyID.class);
		X509Extensions.registerExtension(BasicConstraints.OID, BasicConstraints.class);
		X509Extensions.registerExtension(CertificatePolicies.OID, CertificatePolicies.class);
		X509Extensions.registerExtension(CRLDistributionPoints.OID, CRLDistributionPoints.class);
		X509Extensions.registerExtension(CRLNumber.OID, CRLNumber.class);
		X509Extensions.registerExtension(ExtendedKeyUsage.OID, ExtendedKeyUsage.class);
		X509Extensions.registerExtension(IssuerAltName.OID, IssuerAltName.class);
		X509Extensions.registerExtension(KeyUsage.OID, KeyUsage.class);
		X509Extensions.registerExtension(NameConstraints.OID, NameConstraints.class);
		X509Extensions.registerExtension(PolicyConstraints.OID, PolicyConstraints.class);
		X509Extensions.registerExtension(PolicyMappings.OID, PolicyMappings.class);
		X509Extensions.registerExtension(PrivateKeyUsagePeriod.OID, PrivateKeyUsagePeriod.class);
		X509Extensions.registerExtension(ReasonCode.OID, ReasonCode.class);
		X509Extensions.registerExtension(SubjectAltName.OID, SubjectAltName.class);
		X509Extensions.registerExtension(SubjectKeyID.OID, SubjectKeyID.class);
		X509Extensions.registerExtension(AuthorityInfoAccess.OID, AuthorityInfoAccess.class);
	}
	
	/**
	 * The registry is static, so a registration affects every X509Extensions. getExtension looks
	 * the class up on each call.
	 */
	public static void registerExtension(ObjectID oid, Class clazz) {
		register.register(X509BasicExtension.class, oid, clazz);
	}
	
	/**
	 * getExtension treats an InstantiationException from here as an unregistered OID and falls
	 * back to UnknownExtension.
	 */
	public static X509BasicExtension createExtension(ObjectID oid) throws InstantiationException {
		return (X509BasicExtension)register.getInstance(X509BasicExtension.class,oid,false);
	}

	/**
	 * Both tables map ObjectID to the DER bytes held inside the extnValue OCTET STRING, not to the
	 * whole Extension SEQUENCE. Which table holds an OID is what records its criticality.
	 */
	private Hashtable criticalExtensions;
	private Hashtable nonCriticalExtensions;
	
	public int size()
	
	  {
	    // An OID stored in both tables is counted twice.
	    return (criticalExtensions.size() + nonCriticalExtensions.size());
	  }

	/**
	 * 기본 생성자.<br>
	 * 크기가 20인 해시테이블 2개 생성함.
	 */
	public X509Extensions() {
		criticalExtensions = new Hashtable(20);
		nonCriticalExtensions = new Hashtable(20);
	}

	/**
	 * ASN.1 구조의 확장 필드 정보로부터 이 클래스를 생성한다.
	 * <p>
	 * 
	 * ASN1 객체는 그 구조가 SEQUENCE이고, 그 SEQUENCE 밑에 SEQUENCE가 있으면서 그 SEQUENCE에 2개 또는 3개의 구성요소가
	 * 있어야 한다.
	 * <p>
	 * 그 밑에 있는 SEQUENCE는 확장 필드를 구성하는 SEQUENCE이다. 그 3개의 구성요소는 순서대로 OID, Critical 여부,
	 * DER 데이터(OctetString, OCTET STRING)과 같다.
	 * <p>
	 * 각 확장필드는 OID별 DER 데이터로 저장만 해둔다.
	 * 
	 * @param asn
	 *            ASN.1 객체
	 * @throws X509ExtensionException
	 *             잘못된 확장필드 정보인 경우(전체 구조가 SEQUENCE가 아닌 경우 등)
	 */
	public X509Extensions(ASN1 asn) throws X509ExtensionException {
		this();

		parseExtensions(asn);
	}

	/**
	 * 특정한 OID를 가진 확장필드 객체를 저장된 DER 데이터로부터 생성한다.
	 * <p>
	 * 등록된 클래스가 없는 OID이면 UnknownExtension을 생성한다.
	 * 
	 * @param oid
	 *            확장필드 OID
	 * @return 확장필드 객체, 없으면 null을 반환
	 * @throws X509ExtensionInitException
	 *             DER 데이터로 확장필드를 초기화할 수 없는 경우
	 */
	public X509BasicExtension getExtension(ObjectID oid)
			throws X509ExtensionInitException {
		byte[] doidder = null;
		boolean critical = false;
		
		// The critical table is checked first. If the same OID sits in both tables, the
		// non-critical value is never returned here.
		doidder = (byte[]) criticalExtensions.get(oid);
		if (doidder != null) {
			critical = true;
		} else {
			doidder = (byte[]) nonCriticalExtensions.get(oid);
			if (doidder != null) {
				critical = false;
			} else {
				return null;
			}
		}
		X509BasicExtension ext;
		try {
			// A new object is built from the stored bytes on each call. Changes to it are kept
			// only after it is passed to setExtension.
			ext = createExtension(oid);
		} catch (InstantiationException e) {
			ext = new UnknownExtension(oid);
		}
		
		ext.setCritical(critical);
		try{
			ASN1 asn = DERCoder.decode((byte[])doidder);
			ext.init(asn);	
		}catch(ASN1Exception e1){
			throw new X509ExtensionInitException(oid, critical,
					e1.toString());
		}catch(X509ExtensionException e2){
			throw new X509ExtensionInitException(oid, critical,
					e2.toString());
		}
		
		return ext;
	}
	
	
	/**
	 * ASN.1 구조의 확장 필드 정보를 해석하여 저장한다.
	 * <p>
	 * 
	 * ASN1 객체는 그 구조가 SEQUENCE이고, 그 SEQUENCE 밑에 SEQUENCE가 있으면서 그 SEQUENCE에 2개 또는 3개의 구성요소가
	 * 있어야 한다.
	 * <p>
	 * 그 밑에 있는 SEQUENCE는 확장 필드를 구성하는 SEQUENCE이다. 그 3개의 구성요소는 순서대로 OID, Critical 여부,
	 * DER 데이터(OctetString, OCTET STRING)과 같다.
	 * <p>
	 * 각 확장필드는 OID별 DER 데이터로 저장만 해둔다.
	 * 
	 * @param asn
	 *            ASN.1 객체
	 * @throws X509ExtensionException
	 *             잘못된 확장필드 정보인 경우(전체 구조가 SEQUENCE가 아닌 경우 등)
	 */
	protected void parseExtensions(ASN1 asn) throws X509ExtensionException {
		try {
			for (int i = 0; i < asn.countComponents(); i++) {
				ASN1 c = asn.getComponentAt(i);
				ObjectID oid = (ObjectID) c.getComponentAt(0);
				boolean critical = false;
				int cnt = c.countComponents();
				//확장필드 한개 구성요소 갯수가 3개면 두번째가 criticalBOOLEAN이 존재함.
				if (cnt == 3) {
					critical = ((Boolean) c.getComponentAt(1).getValue())
							.booleanValue();
				}

				// An entry has 2 or 3 components and the OCTET STRING is always last, so cnt - 1
				// gives index 1 or 2.
				byte[] doidder = (byte[]) c.getComponentAt(cnt - 1).getValue();
				
				// A repeated OID overwrites the earlier value in the same table. The same OID seen
				// once critical and once non-critical ends up in both tables.
				if (critical) {
					criticalExtensions.put(oid, doidder);
				} else {
					nonCriticalExtensions.put(oid, doidder);
				}
			}
		} catch (ASN1Exception e) {
			throw new X509ExtensionException(e.getMessage());
		}
	}

	public boolean setExtension(X509BasicExtension ext)
			throws X509ExtensionException {
		// The value is stored in the same inner-DER form as parsed values, so getExtension can
		// decode either. Returns true only when a value under this OID was replaced in the table
		// chosen by isCritical(). An entry for the same OID in the other table is left as it is.
		byte[] value = DERCoder.encode(ext.toASN1Object());
		
		if(ext.isCritical()){
			return criticalExtensions.put(ext.getObjectID(), value) != null;
		}
		
		return nonCriticalExtensions.put(ext.getObjectID(), value) != null;
	}
	
	/**
	 * 특정한 OID를 가진 확장 필드의 값을 구함
	 * @param oid 확장필드 OID
	 * @return 확장필드의 DER 데이터, 없으면 null을 반환
	 */
	public byte[] getExtensionValue(String oid) {
		Object obj;
		obj = criticalExtensions.get(new ObjectID(oid));
		if (obj != null) {
			return (byte[]) obj;
		} 
		
		return (byte[])nonCriticalExtensions.get( new ObjectID(oid));
	}

	public void clear() {
		criticalExtensions.clear();
		nonCriticalExtensions.clear();
	}

	/**
	 * Only critical extensions are checked. A critical extension whose stored bytes fail to decode
	 * also counts as unknown.
	 */
	public boolean hasUnknownExtension() {
		try {
			Enumeration en = criticalExtensions.keys();

			while (en.hasMoreElements()) {
				ObjectID oid = (ObjectID) en.nextElement();				
				if(getExtension(oid) instanceof UnknownExtension) return true;
			}
		} catch (X509ExtensionException e) {
			return true;
		}
		
		return false;
	}

	public Enumeration getExtensions() {
		Vector v = new Vector();
		// An init failure becomes an ErrorExtension entry instead of an exception, so one bad
		// value does not stop the listing. Critical entries come first, and order within each
		// table follows Hashtable key order, which is unspecified.
		for (Enumeration e = criticalExtensions.keys(); e.hasMoreElements();) {
			ObjectID doid = (ObjectID) e.nextElement();
			try{
				X509BasicExtension ext = getExtension(doid);
				v.addElement(ext);
			}catch(X509ExtensionInitException ie){
				X509BasicExtension ext = new ErrorExtension(doid, true,ie.getMessage());
				v.addElement(ext);
			}
		}
		for (Enumeration e = nonCriticalExtensions.keys(); e.hasMoreElements();) {
			ObjectID doid = (ObjectID) e.nextElement();
			try{
				X509BasicExtension ext = getExtension(doid);
				v.addElement(ext);
			}catch(X509ExtensionInitException ie){
				X509BasicExtension ext = new ErrorExtension(doid,false,ie.getMessage());
				v.addElement(ext);
			}
		}
		
		return v.elements();
	}
	
	public Extension getNonCriticalOIDs() {
		VectorSet v = new VectorSet();
		for (Enumeration e = nonCriticalExtensions.keys(); e.hasMoreElements();) {
			v.add((ObjectID) e.nextElement());
		}
		return v;
	}

	public boolean removeExtension(ObjectID oid) {
		if(criticalExtensions.remove(oid) != null){
			return true;
		}
		if(nonCriticalExtensions.remove(oid) != null){
			return true;
		}
		return false;
	}

	public boolean hasExtensions() {
		return !(criticalExtensions.isEmpty() && nonCriticalExtensions.isEmpty()); 
	}

	public ASN1 toASN1() throws X509ExtensionException {
		SEQUENCE set = new SEQUENCE();

		// Critical entries are written first with an explicit TRUE. The output order need not
		// match the order the entries were parsed in.
		for (Enumeration en = criticalExtensions.keys(); en.hasMoreElements(); ) {
			SEQUENCE s = new SEQUENCE();
			
			ObjectID oid = (ObjectID)en.nextElement();
			s.addComponent(oid);
			s.addComponent(new BOOLEAN(true));
			
			byte[] value = (byte[]) criticalExtensions.get(oid);
			if(value == null)throw new CryptoRuntimeException("확장필드의 값이 null입니다.");
			s.addComponent(new OctetString(value));
			
			set.addComponent(s);
		}
		
		// No BOOLEAN is written here because critical is DEFAULT FALSE, and DER omits a value
		// equal to its default. parseExtensions reads such a 2-component entry back as
		// non-critical.
		for (Enumeration en = nonCriticalExtensions.keys(); en.hasMoreElements(); ) {
			SEQUENCE s = new SEQUENCE();
			
			ObjectID oid = (ObjectID)en.nextElement();
			s.addComponent(oid);
			
			byte[] value = (byte[]) nonCriticalExtensions.get(oid);
			if(value == null)throw new CryptoRuntimeException("확장필드의 값이 null입니다.");
			s.addComponent(new OctetString(value));
			
			set.addComponent(s);
		}
		
		
		return set;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		int i=1;
		
		// Numbering starts at 1 and follows getExtensions order, so critical extensions are listed
		// first.
		for(Enumeration en = getExtensions(); en.hasMoreElements();){
			X509BasicExtension ext = (X509BasicExtension)en.nextElement();
			
			sb.append("확장필드 #"+i+"    ");
			if(ext.isCritical()){
				sb.append("CRITICAL        ");
			}else{
				sb.append("NON-CRITICAL    ");
			}
			String name = ext.getName();
			if(name == null || name.trim().length() == 0){
				sb.append("알 수 없는 확장필드입니다.");
			}else{
				sb.append(name+"=");
			}
			sb.append(ext+"\n");
			i++;
		}
		
		return sb.toString();
	}

	public Extension getCriticalOIDs() {
		VectorSet v = new VectorSet();
		for (Enumeration e = criticalExtensions.keys(); e.hasMoreElements();) {
			v.add((ObjectID) e.nextElement());
		}
		return v;
	}

}
