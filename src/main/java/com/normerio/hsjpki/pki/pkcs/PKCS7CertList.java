package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.X509CRL;
import com.normerio.hsjpki.pki.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * This class represents a Certificate Revocation List and a Certificate chain
 * that is generated according to PKCS #7
 */
public class PKCS7CertList implements Serializable {

  /**
   * Every certificate and CRL lives in this SignedData; the getters and setters only delegate to
   * it.
   */
  private SignedData signedData;

  /**
   * 기본 생성자 
   */
  public PKCS7CertList() {
    // Starts as an empty SignedData tagged with the certificate-list content type.
    signedData = new SignedData(ObjectID.pkcs7Data);
  }

  /**
   * 지정된 입력 스트림에서 ASN.1 인코딩된
   * 인증서 및 CRL 리스트를 읽어 생성한다. 
   * @param contents ASN.1 인코딩된 PKCS #7 데이터를 담은 스트림
   */
  public PKCS7CertList(InputStream contents) throws IOException, PKCSException {

    ContentInfo data = new ContentInfo(contents);
    // A ContentInfo whose content is not SignedData fails here with ClassCastException, not
    // PKCSException.
    signedData = (SignedData)data.getContent();
  }

  
  /**
   * Deserializes this object.
   */
  private void readObject(ObjectInputStream in)
          throws ClassNotFoundException, IOException {

    try {
      // The serialized form is the raw ContentInfo encoding written by writeObject, not Java field
      // serialization, so both methods must stay in step.
      ContentInfo data = new ContentInfo(in);
      signedData = (SignedData)data.getContent();
    } catch (PKCSException p) {
      // readObject may only throw IOException or ClassNotFoundException, so parse errors are
      // rewrapped.
      throw new IOException(p.toString());
    }
  }

  /**
   * Serializes this object.
   */
  private void writeObject(ObjectOutputStream out)
          throws IOException {

    try {
      out.write(getEncoded());
    } catch (PKCSException p) {
      throw new IOException(p.toString());
    }
  }

  /**
   * Writes this <code>PKCS7CertList</code> to the specified output stream.
   * @param out a output stream to which to write this object
   * @throws IOException
   */
  public void write(OutputStream out) throws IOException {

    try {
      // A fresh ContentInfo wraps the current signedData on each call, so later setter changes are
      // included.
      DERCoder.writeAndFlush(new ContentInfo(signedData).toASN1(), out);
    } catch (PKCSException p) {
      throw new IOException(p.toString());
    }
  }

  /**
   * CRL을 설정한다.
   * @param crls    CRL array
   */
  public void setCRLs(X509CRL[] crls) {
    
    signedData.setCRLs(crls);
  }

  /**
   * 인증서를 설정한다.
   * @param certs 인증서 배열
   */
  public void setCertificates(X509Certificate[] certs) {
    
    signedData.setCertificates(certs);
  }

  /**
   * Returns the CRL(s) of this <code>PKCS7CertList</code>.
   *
   * @return an array of CRL(s) or <code>null</code> if there is none.
   */
  public X509CRL[] getCRLs() {
    
    return signedData.getCRLs();
  }

  /**
   * Returns the certificate(s) of this <code>PKCS7CertList</code>.
   *
   * @return an array of certificates or null if there is none.
   */
  public X509Certificate[] getCertificates() {
    
    return signedData.getCertificates();
  }

  /**
   * Returns the ASN.1 encoded form of the underlying PKCS #7 certificate list.
   * @return the ASN.1 encoded form.
   * @exception PKCSException if ASN.1 encoding fails.
   */
  public byte[] getEncoded() throws PKCSException {
		
    return new ContentInfo(signedData).getEncodedBytes();
  }

  
  /**
   * Returns the string representation of this
   * <code>PKCS7CertList</code>.
   *
   * @return the string representation of this <code>PKCS7CertList</code>.
   */
  @Override
  public String toString() {
    
    return signedData.format(true);
  }
}
