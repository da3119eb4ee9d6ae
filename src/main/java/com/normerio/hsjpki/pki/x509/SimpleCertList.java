package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.cert.CertPathException;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;

import java.io.IOException;
import java.io.InputStream;

/**
 * Simple certificate chain 이 저장되어 있는 자료를 담고 있는 class 입니다.<br>
 * 
 */
public class SimpleCertList
{
	private X509Certificate[] certificates;

	/**
	 * 빈 리스트를 만드는 constructor 입니다.
	 */
	public SimpleCertList()
	{
	}

	/**
	 * 비어있지 않은 리스트를 만드는 매개변수가 있는 Constructor<P>
	 * @param in 인증서 목록이 담긴 스트림
	 */
	public SimpleCertList(InputStream in) throws IOException, CertPathException
	{
		try
		{
			ASN1Info info = new ASN1Info(in);
			int i = info.countComponents();
			certificates = new X509Certificate[i];
			for(int j = 0; j < i; j++)
			{
				ASN1Info certInfo = new ASN1Info(info.getComponentAt(j));
				certificates[j] = new X509Certificate(certInfo.getEncoded());
			}
		}
		catch(ASN1Exception ase)
		{
			throw new CertPathException(ase.toString());
		}
	}
	
	/** 인증서를 설정 합니다.
	 * @param certs 복수의 X509 인증서
	 */
	public void setCertificates(X509Certificate[] certs)
    {
        certificates = certs;
    }

	/** 
	 * 설정된 인증서를 반환합니다.
	 * @return 설정된 인증서 배열
	 */
	public X509Certificate[] getCertificates()
    {
        return certificates;
    }
}
