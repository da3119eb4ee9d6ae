/*
 * Signs and verifies with RSA by hashing the data into a subclass-supplied MessageDigest2 and
 * wrapping the hash in a DigestInfo SEQUENCE of algorithm identifier and OCTET STRING. doSign
 * encodes that SEQUENCE and runs it through the provider's PKCS#1-padded RSA cipher with the
 * private key. doVerify runs the signature back through the cipher with the public key, parses the
 * DigestInfo and accepts only when OID and hash bytes both match. doInitSign or doInitVerify must
 * set the key before doSign or doVerify.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.KeyException;
import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.SignatureEngine;
import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

public abstract class RSASignature
  extends SignatureEngine
{
  /**
   * Set by subclass constructors; it collects every update until doSign or doVerify calls
   * digest().
   */
  protected MessageDigest2 digest;
  private RSAPublicKey publicKey;
  private RSAPrivateKey privateKey;
  private AlgorithmID algorithmId;
  
  private RSASignature()
  {
    super("RSA Signature");
  }
  
  /**
   * The engine name is the digest's description plus "/RSA"; algorithmId is the identifier written
   * into, and expected in, the DigestInfo.
   */
  protected RSASignature(AlgorithmID algorithmId)
  {
    super(algorithmId.getDescription() + "/RSA");
    this.algorithmId = algorithmId;
  }
  
  @Override
  protected Object getParameter(String name)
    throws KeyException
  {
    // No parameters are supported: both getParameter and setParameter always throw KeyException.
    throw new KeyException("부적당한 매개변수입니다.");
  }
  
  @Override
  protected void doInitSign(PrivateKey2 key)
    throws InvalidKeyException2
  {
    // The key is rebuilt from getEncoded(), so any PrivateKey2 whose encoding RSAPrivateKey
    // accepts can sign.
    this.privateKey = new RSAPrivateKey(key.getEncoded(), null);
  }
  
  @Override
  protected void setParameter(String name, Object value)
    throws KeyException
  {
    throw new KeyException("부적당한 매개변수입니다.");
  }
  
  @Override
  protected boolean doVerify(byte[] signature)
    throws SignatureException
  {
    byte[] computedDigest = this.digest.digest();
    byte[] decrypted;
    try
    {
      CipherWrapper cipher = CipherWrapper.getInstance("RSA/1/PKCS1Padding", "hsjpki");
      cipher.init(2, this.publicKey);
      decrypted = cipher.doFinal(signature);
    }
    catch (Exception e)
    {
      throw new SignatureException("복호화 오류: " + e.toString());
    }
    byte[] signedDigest = null;
    AlgorithmID signedAlgorithm;
    try
    {
      // Component 0 is the AlgorithmID and component 1 the raw hash bytes; an ASN1Exception
      // becomes SignatureException.
      ASN1Info digestInfo = new ASN1Info(decrypted);
      signedAlgorithm = new AlgorithmID(digestInfo.getComponentAt(0));
      signedDigest = (byte[])digestInfo.getComponentAt(1).getValue();
    }
    catch (ASN1Exception e)
    {
      throw new SignatureException(e.toString());
    }
    // OIDs are compared as strings, so a DigestInfo naming another hash fails even if its bytes
    // matched.
    if (!String.valueOf(signedAlgorithm.getOid()).equals(String.valueOf(this.algorithmId.getOid()))) {
      return false;
    }
    // A null or different-length hash returns false, e.g. 20 bytes against 32; otherwise every
    // byte must match.
    if (signedDigest != null && computedDigest.length == signedDigest.length)
    {
      for (int i = 0; i < computedDigest.length; i++) {
        if (computedDigest[i] != signedDigest[i]) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
  
  @Override
  protected void updateByte(byte b)
    throws SignatureException
  {
    this.digest.update(b);
  }
  
  @Override
  protected void doInitVerify(PublicKey2 key)
    throws InvalidKeyException2
  {
    this.publicKey = new RSAPublicKey(key.getEncoded());
  }
  
  @Override
  protected void updateBytes(byte[] data, int offset, int length)
    throws SignatureException
  {
    this.digest.update(data, offset, length);
  }
  
  @Override
  protected byte[] doSign()
    throws SignatureException
  {
    // Subclasses must set digest in their constructor; without it signing stops here.
    if (this.digest == null) {
      throw new SignatureException("내부 오류 발생!");
    }
    byte[] hash = this.digest.digest();
    SEQUENCE digestInfo = new SEQUENCE();
    digestInfo.addComponent(this.algorithmId.toASN1());
    digestInfo.addComponent(new OctetString(hash));
    try
    {
      CipherWrapper cipher = CipherWrapper.getInstance("RSA/1/PKCS1Padding", "hsjpki");
      cipher.init(1, this.privateKey);
      byte[] encoded = new ASN1Info(digestInfo).getEncoded();
      return cipher.doFinal(encoded);
    }
    catch (Exception e)
    {
      throw new SignatureException("암호화 오류: " + e.toString());
    }
  }
}
