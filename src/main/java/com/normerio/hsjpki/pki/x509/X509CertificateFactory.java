package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.cert.Certificate2;
import com.normerio.hsjpki.crypto.cert.CertPathException;
import com.normerio.hsjpki.crypto.cert.CRLException;
import com.normerio.hsjpki.crypto.cert.CertificateFactorySpi;
import com.normerio.hsjpki.crypto.cert.CrlBase;
import com.normerio.hsjpki.crypto.collection.ObjectCollection;
import com.normerio.hsjpki.crypto.collection.VectorSet;
import com.normerio.hsjpki.pki.pkcs.PKCS7CertList;
import com.normerio.hsjpki.pki.pkcs.PKCSException;

import java.io.IOException;
import java.io.InputStream;

/**
 * X509 형식의 인증서와 상태 폐지 정보(CRL)를 생성하는 팩토리 클래스
 */
public class X509CertificateFactory extends CertificateFactorySpi {
    /**
     * Elements are kept in array order. An empty array gives an empty collection, and a null array
     * throws NullPointerException.
     */
    private static ObjectCollection toCollection(Object[] c) {
        VectorSet result = new VectorSet();
        for(int i=0; i < c.length; i++)
            result.add(c[i]);
        return result;
    }

    /**
     * 입력 스트림으로 부터 인증서를 생성한다.
     * 
     * @param inStream
     *            인증서를 포함하는 입력 스트림
     * @return 생성된 인증서 개체
     * @throws CertPathException
     *             문법 오류 또는 읽기 오류 발생
     */
    @Override
    public Certificate2 parseCertificate(InputStream inStream) throws CertPathException {
        try {
            // Parse errors already arrive as CertPathException from the constructor. Only read
            // failures are wrapped here.
            return new X509Certificate(inStream);            
        } catch(IOException ex) {
            throw new CertPathException("입력 스트림에서 읽기 오류: " + ex.getMessage());
        }
    }

    /**
     * PKCS#7 형식의 입력 스트림으로 부터 CRLs 를 생성한다.
     * 
     * @param inStream
     *            CRL를 포함하는 입력 스트림
     * @return 생성된 상태 폐지 정보(CRL) 집합
     * @throws CRLException
     *             PKCS#7 파싱 또는 읽기 오류 발생
     */
    @Override
    public ObjectCollection parseCrls(InputStream inStream) throws CRLException {
        PKCS7CertList cs;
        try {
            cs = new PKCS7CertList(inStream);
            return toCollection(cs.getCRLs());
        } catch(PKCSException ex) {
            // The message of the PKCS#7 exception is not carried over. Only the error category is
            // reported.
            throw new CRLException("PKCS#7 객체 파싱 오류 발생!");
        } catch(IOException ex) {
            throw new CRLException("객체 읽기 오류 발생!");
        }
    }

    /**
     * PKCS#7 형식의 입력 스트림에서 인증서를 생성한다.
     * 
     * @param inStream
     *            인증서를 포함하는 입력 스트림
     * @return 생성된 인증서 집합
     * @throws CertPathException
     *             PKCS#7 파싱 또는 읽기 오류 발생
     */
    @Override
    public ObjectCollection parseCertificates(InputStream inStream) throws CertPathException {
        PKCS7CertList cs;
        try {
            cs = new PKCS7CertList(inStream);
            // Only the certificates of the PKCS#7 structure are returned, and its CRLs are ignored
            // here.
            return toCollection(cs.getCertificates());
        } catch(PKCSException ex) {
            throw new CertPathException("PKCS#7 객체 파싱 오류 발생!");
        } catch(IOException ex) {
            throw new CertPathException("객체 읽기 오류 발생!");
        }
    }

    /**
     * 입력 스트림에서 CRL 를 생성한다.
     * 
     * @param inStream
     *            CRL를 포함하는 입력 스트림
     * @return 생성된 상태 폐지 정보(CRL) 개체
     * @throws CRLException
     *             상태폐지 목록(CRL) 관련 오류 발생
     */
    @Override
    public CrlBase parseCrl(InputStream inStream) throws CRLException {
        try {
            return new X509CRL(inStream);
        } catch(IOException ex) {
            throw new CRLException("입력 스트림에서 읽기 오류: " + ex.getMessage());
        }
    }
}
