/*
 * Describes an X.509 certificate revocation list as abstract accessors for issuer, update times,
 * signature data and extensions. It adds signature verification and lookup of an entry by serial
 * number. Its type is fixed to "X.509" through CrlBase. Equality and hashing depend only on the
 * bytes from getEncoded, so lists with identical encodings are interchangeable as map keys.
 */
package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.InvalidKeyException;
import com.normerio.hsjpki.crypto.Named;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.crypto.collection.Extension;

import java.math.BigInteger;
import java.util.Date;

/**
 * x.509 CRL(Certificate Revocation List)
 *
 */
public abstract class X509Crl extends CrlBase implements X509Extension {
	
	protected X509Crl() {
        super("X.509");
	}
	
	public abstract int getVersion();
    public abstract Named getIssuerDN();
    public abstract Date getThisUpdate();
    public abstract Date getNextUpdate();
    public abstract String getSigAlgName();
    public abstract String getSigAlgOID();
    public abstract byte[] getSigAlgParams();
    public abstract byte[] getTbsCertList();
    public abstract byte[] getSignature() throws CRLException;
    public abstract byte[] getEncoded() throws CRLException;
    
	  /**
	   * A null obj fails the instanceof test and yields false.
	   */
	  public boolean equals(Object obj) {
          if (this == obj) {
                  return true;
          }

          if (false == obj instanceof X509Crl) {
                  return false;
          }

          // An encoding failure on either list makes the result false rather than propagating
          // CRLException.
          try {
                  byte[] thisCrl = this.getEncoded();
                  byte[] otherCrl = ((X509Crl)obj).getEncoded();
                  int length = thisCrl.length;
                  if (length != otherCrl.length) {
                          return false;
                  }
                  // Compares byte by byte after the length check, returning at the first mismatch.
                  for (int i = 0; i < length; i++) {
                          if (thisCrl[i] != otherCrl[i]) {
                                  return false;
                          }
                  }
          } catch (CRLException e) {
                  return false;
          }
          return true;
  }

	  public int hashCode() {
          int retval = 0;
          try {
                  byte[] crlData = this.getEncoded();
                  for (int i = 0; i < crlData.length; i++) {
                          // XOR of signed byte times index, starting at 0 so byte 0 adds nothing.
                          // For example, {0x30, 0x03, 0x05} gives 0 ^ 3 ^ 10 = 9.
                          retval ^= crlData[i] * i;
                  }
          } catch (CRLException e) {
                  // Reached only when getEncoded throws, before any byte is mixed in, so it
                  // returns 0.
                  return retval;
          }

          return retval;
  }

    public abstract Extension getExtensionOIDs();
    public abstract boolean hasUnsupportedCriticalExtension();
    public abstract Extension getCriticalExtensionOIDs();
    public abstract Extension getNonCriticalExtensionOIDs();
    public abstract byte[] getExtensionValue(String oid);
    public abstract void verify(PublicKey2 key) 
            throws SignatureException, CertificateException, InvalidKeyException, AlgorithmException, CRLException;
    public abstract void verify(PublicKey2 key, String providerName) 
            throws SignatureException, CertificateException, InvalidKeyException, AlgorithmException, CRLException;
    /**
     * Finds the entry for the given serial number in this list.
     */
    public abstract X509CrlEntry getRevokedCertificate(BigInteger serialNumber);
    public abstract String toString();
}
