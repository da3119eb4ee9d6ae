package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.cert.CRLException;
import com.normerio.hsjpki.crypto.cert.X509CrlEntry;
import com.normerio.hsjpki.crypto.collection.Extension;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ChoiceOfTime;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.math.BigInteger;
import java.util.Date;
import java.util.Enumeration;

/**
 * 실질적으로 인증서가 폐지될때 사용하는 객체입니다.<br>
 * 이 객체안에는 폐지된 인증서의 시리얼넘버, 폐지시각과 선택적인 확장필드가 존재합니다.<br>
 * RFC3280(PKI Certificate and CRL profile)
 */
public class RevokedCertificate extends X509CrlEntry {
	private BigInteger serialNumber;
	private ChoiceOfTime revocationTime;
	private X509Extensions extensions;
	
	/**
	 * ASN1 객체를 바탕으로 RevokedCertificate 인스턴스를 생성합니다.<br>
	 * @param asn ASN1 객체<br><b>RFC3280 
	 * <i><pre>
	 *   RevokedCertificates ::= SEQUENCE OF SEQUENCE  {
     *       userCertificate         CertificateSerialNumber,
     *       revocationDate          Time,
     *       crlEntryExtensions      Extensions OPTIONAL
     *                                    -- if present, MUST be v2
     * }
     * 
	 * </pre></i>
	 * @throws CRLException
	 */
	public RevokedCertificate(ASN1 asn) throws CRLException {
		try {
			serialNumber = (BigInteger) asn.getComponentAt(0).getValue();
			revocationTime = new ChoiceOfTime(asn.getComponentAt(1));
			if(asn.countComponents() > 2)
				extensions = new X509Extensions(asn.getComponentAt(2));
		} catch (ASN1Exception ae) {
			throw new CRLException(ae.getMessage());
		} catch (X509ExtensionException xee) {
			throw new CRLException(xee.getMessage());
		}
	}
	
	/**
	 * 인증서 시리얼넘버에 해당하는 인증서 폐지시각에 대한 폐지시각을 대입합니다. 
	 * @param certificate X509Certificate 객체
	 * @param s 폐지 시각
	 */
	public RevokedCertificate(X509Certificate certificate, Date s) {
		serialNumber = certificate.getSerialNumber();
		revocationTime = new ChoiceOfTime(s);
	}
	
	/**
	 * 시리얼넘버에 해당하는 인증서 폐지시각에 알려진바에 의해 인증서가 실제로 폐지된 실제시간을 대입할 수도 있습니다.
	 * @param serialNumber 시리얼넘버
	 * @param actualRevocationDate 실제로 폐지된 시간
	 */
	public RevokedCertificate(BigInteger serialNumber, Date actualRevocationDate) {
		this.serialNumber = serialNumber;
		this.revocationTime = new ChoiceOfTime(actualRevocationDate);
	}
	
	/**
	 * RevokedCertificate에 확장필드를 추가합니다.<p>
	 * @param extension
	 * @throws X509ExtensionException
	 */
	public void addExtension(X509BasicExtension extension) throws X509ExtensionException {
		if(extensions == null)
			extensions = new X509Extensions();
		extensions.setExtension(extension);
	}
	
	public int extensionCount() {
        return extensions == null ? 0 : extensions.size();
    }

	/**
	 * RevokedCertificate에 존재하는 모든 확장필드의 객체를 Enumeration 타입으로 반환합니다.<p>
	 * @return Enumeration
	 */
	public java.util.Enumeration extensionElements() {
        return extensions == null ? null : extensions.getExtensions();
    }
	
	/**
	 * ASN1 객체로 변환시킵니다.<br>
	 * @return
	 * @throws CRLException
	 */
	public ASN1 toASN1() throws CRLException {
        SEQUENCE s = new SEQUENCE();
        try {
            s.addComponent(new INTEGER(serialNumber));
            s.addComponent(revocationTime.toASN1());
            
            if(extensions != null) {
            	s.addComponent(extensions.toASN1());
            }
        }
        catch(X509ExtensionException me) {
            throw new CRLException(me.getMessage());
        }
        return s;
    }

	/**
	 * 확장필드를 Clear처리 합니다.
	 */
	public void clearCache() {
        if(extensions != null) extensions.clear();
    }
	
	/**
	 * 중요도가 높은 확장 필드를 반환합니다.<br>
	 * @return 중요도가 높은 확장필드의 OID집
	 */
	@Override
	public com.normerio.hsjpki.crypto.collection.Extension getCriticalExtensionOIDs() {
        return extensions == null ? null : extensions.getCriticalOIDs();
    }

	/**
	 * 예외처리가 되지 않은 중요한 확장필드가 존재하는지를 반환합니다.
	 * @return
	 */
	@Override
	public boolean hasUnsupportedCriticalExtension() {
        return extensions == null ? false : extensions.hasUnknownExtension();
    }
	
	/**
	 * 높지 않은 중요도의 확장필드를 반환합니다.
	 * @return 높지 않는 중요도의 확장 필드의 OID집
	 */
	@Override
	public com.normerio.hsjpki.crypto.collection.Extension getNonCriticalExtensionOIDs() {
        return extensions == null ? null : extensions.getNonCriticalOIDs();
    }

	/**
	 * 폐지된 인증서의 데이터를 반환합니다.
	 * @return
	 * @throws CRLException
	 */
	@Override
	public byte[] getEncoded() throws CRLException {
        return DERCoder.encode(toASN1());
    }
	
	/**
	 * Extension이 존재하는지에 대한 여부를 리턴합니다.
	 * @return
	 */
	@Override
	public boolean hasExtensions() {
        return extensions == null ? false : extensions.hasExtensions();
	}
	
	/**
	 * 시리얼넘버를 반환합니다.
	 */
	@Override
	public BigInteger getSerialNumber() {
		return serialNumber;
	}
	
	/**
	 * 폐지된 시간을 날짜의 표시형식으로 반환합니다.
	 */
	@Override
	public Date getRevocationDate() {
		return revocationTime.getDate();
	}
		
	/**
	 * 폐지된 인증서를 Verbose 모드에 따라 String형식으로 반환합니다.<p>
	 * @param verbose 확장필드를 상세히 출력할지 여부.
	 * @return 폐지된 인증서의 정보가 담긴 String 값.
	 */
	public String describe(boolean verbose) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("폐지된 인증서: ");
		buffer.append("일련번호: " + serialNumber + "\n");
		buffer.append("폐지시각: " + revocationTime.getDate() + "\n");
		if(hasExtensions()) {
			if(verbose) buffer.append(extensions);
			else buffer.append("확장필드: " + extensions.size());
		}
		return buffer.toString();
	}
	
	/**
	 * 해당 문자열에 해당하는 확장필드에 조회된 내용을 반환합니다.
	 * @param s
	 * @return 확장필드의 내용
	 */
	@Override
	public byte[] getExtensionValue(String s) {
        return extensions == null ? null : extensions.getExtensionValue(s);
    }
	
	/** 해당 OID에 대한 확장필드를 꺼냅니다.<br>
	 * <b>RFC3280</b><br>
	 * Revoked Certificate Extensions<br>
	 * @param xOID
	 * @return 해당 OID의 확장필드, 확장필드가 없으면 null<br>
	 * @throws X509ExtensionInitException
	 */
	public X509BasicExtension getExtension(ObjectID xOID) throws X509ExtensionInitException {
		return extensions == null ? null : extensions.getExtension(xOID);
	}
	
	/**
	 * 폐지된 인증서의 문자열 값을 반환합니다.
	 */
	@Override
	public String toString() {
		return describe(false);
	}

	/**
	 * 해당 OID 의 확장필드에 대한 결과를 반환합니다.
	 * @param id 확장필드의 OID
	 * @return 확장필드가 없으면 false
	 */
	public boolean hasExtension(ObjectID id) {
		if(extensions == null) return false;
		try {
			return extensions.getExtension(id) != null;
		} catch (X509ExtensionInitException xe) {
			return true;
		}
	}
}
