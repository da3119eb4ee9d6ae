/*
 * Holds an RSA public key, modulus and public exponent, and keeps their two-INTEGER SEQUENCE in
 * asn1Info, which getKeyBits hands to the X509PublicKeyInfo superclass. Value constructors set the
 * numbers and call buildEncoding; decoding goes through setKeyBits, which reads the same two
 * components back in the same order. rawCrypt raises the input to the public exponent modulo n.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.keyparams.PublicKeyParams;
import com.normerio.hsjpki.crypto.spec.RSAPublicKeySpec;
import com.normerio.hsjpki.pki.util.CryptoRuntimeException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509PublicKeyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;

public class RSAPublicKey
  extends X509PublicKeyInfo
  implements PublicKeyParams, RSAKey, Serializable
{
  /**
   * Transient: null after deserialization until setKeyBits or buildEncoding runs again.
   */
  private transient ASN1Info asn1Info;
  private BigInteger modulus;
  private BigInteger publicExponent;
  
  public RSAPublicKey(PublicKeyParams params)
  {
    this(params.getModulus(), params.getPublicExponent());
  }
  
  public RSAPublicKey(RSAPublicKeySpec spec)
  {
    this(spec.getModulus(), spec.getPublicExponent());
  }
  
  public RSAPublicKey(ASN1 asn)
    throws InvalidKeyException2
  {
    super(asn);
  }
  
  public RSAPublicKey(InputStream stream)
    throws IOException, InvalidKeyException2
  {
    super(stream);
  }
  
  public RSAPublicKey(BigInteger modulus, BigInteger publicExponent)
  {
    this.modulus = modulus;
    this.publicExponent = publicExponent;
    buildEncoding();
  }
  
  public RSAPublicKey(byte[] encoded)
    throws InvalidKeyException2
  {
    super(encoded);
  }
  
  private void buildEncoding()
  {
    try
    {
      SEQUENCE sequence = new SEQUENCE();
      sequence.addComponent(new INTEGER(this.modulus));
      sequence.addComponent(new INTEGER(this.publicExponent));
      this.asn1Info = new ASN1Info(sequence);
      this.algorithm = ((AlgorithmID)AlgorithmID.rsaEncryption.clone());
    }
    catch (ASN1Exception e)
    {
      throw new CryptoRuntimeException(e);
    }
    // buildInfo runs only after asn1Info and algorithm are set, since getKeyBits returns
    // asn1Info's encoding.
    buildInfo();
  }
  
  @Override
  public BigInteger rawCrypt(BigInteger input)
  {
    // Example with n=77 and e=7: input 30 gives 30^7 mod 77 = 2, undoing RSAPrivateKey.rawCrypt
    // for the matching key.
    return input.modPow(this.publicExponent, this.modulus);
  }
  
  @Override
  public byte[] computeDigest()
  {
    // Digest of the inner two-INTEGER encoding only, not of the superclass's outer structure.
    return this.asn1Info.md5Digest();
  }
  
  @Override
  public BigInteger getModulus()
  {
    return this.modulus;
  }
  
  @Override
  public BigInteger getPublicExponent()
  {
    return this.publicExponent;
  }
  
  @Override
  public String getAlgorithm()
  {
    return "RSA";
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (!(o instanceof RSAPublicKey)) {
      return false;
    }
    RSAPublicKey other = (RSAPublicKey)o;
    // Equality and hashCode both use only modulus and exponent, so they agree; a null field throws
    // NullPointerException.
    return (this.modulus.equals(other.modulus)) && (this.publicExponent.equals(other.publicExponent));
  }
  
  @Override
  public int hashCode()
  {
    return this.publicExponent.hashCode() ^ this.modulus.hashCode();
  }
  
  @Override
  protected void setKeyBits(byte[] keyBits)
    throws InvalidKeyException2
  {
    try
    {
      this.asn1Info = new ASN1Info(keyBits);
      // Component 0 is the modulus and 1 the exponent, the order buildEncoding writes; any parse
      // or cast failure becomes InvalidKeyException2 with a Korean message.
      this.modulus = ((BigInteger)this.asn1Info.getComponentAt(0).getValue());
      this.publicExponent = ((BigInteger)this.asn1Info.getComponentAt(1).getValue());
    }
    catch (Exception e)
    {
      throw new InvalidKeyException2("RSA 공개키가 아닙니다: " + e.toString());
    }
  }
  
  @Override
  protected byte[] getKeyBits()
  {
    return this.asn1Info.getEncoded();
  }
  
  @Override
  public String toString()
  {
    return new StringBuffer()
      .append("공개 지수(public exponent) [E]: " + this.publicExponent.toString(16) + "\n")
      .append("모듈러스(modulus) [N]: " + this.modulus.toString(16) + "\n")
      .toString();
  }
}
