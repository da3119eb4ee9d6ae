/*
 * Holds an RSA private key as its modulus, exponents, primes and CRT values, and keeps an ASN.1
 * SEQUENCE of them in asn1Info2, which encodeKey returns to the PrivateKeyInfo superclass. Value
 * constructors fill the fields and then call buildEncoding. Keys given only a modulus and private
 * exponent get ZERO for every other component. Parsing goes through parseKey, which also reorders
 * the primes so primeP is the larger, and fromBytes follows it with buildEncoding so the stored
 * encoding matches the reordered fields. rawCrypt uses CRT whenever primeP is nonzero, otherwise
 * plain modular exponentiation.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.keyparams.PrivateKeyParams;
import com.normerio.hsjpki.crypto.keyparams.RSAPrivateCrtParams;
import com.normerio.hsjpki.crypto.spec.RSAPrivateCrtKeySpec;
import com.normerio.hsjpki.crypto.spec.RSAPrivateKeySpec;
import com.normerio.hsjpki.pki.util.CryptoRuntimeException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.pkcs.PrivateKeyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;

public class RSAPrivateKey
  extends PrivateKeyInfo
  implements RSAPrivateCrtParams, RSAKey, Serializable
{
  private static final BigInteger ZERO = BigInteger.valueOf(0L);
  private static final BigInteger ONE = BigInteger.valueOf(1L);
  /**
   * Transient, so it is not serialized: a deserialized instance has it null until parseKey or
   * buildEncoding sets it again, and encodeKey reads it.
   */
  private transient ASN1Info asn1Info2;
  private int version3;
  /**
   * Set only by the byte-array constructor when its second argument is non-null; null on every
   * other construction path.
   */
  private byte[] extraData = null;
  private BigInteger modulus;
  private BigInteger publicExponent;
  private BigInteger privateExponent;
  private BigInteger primeP;
  private BigInteger primeQ;
  private BigInteger primeExponentP;
  private BigInteger primeExponentQ;
  private BigInteger crtCoefficient;
  
  /**
   * Leaves every field null; fromBytes fills them through parseKey before anything reads them.
   */
  protected RSAPrivateKey() {}
  
  public RSAPrivateKey(PrivateKeyParams params)
  {
    if ((params instanceof RSAPrivateCrtParams))
    {
      RSAPrivateCrtParams crtParams = (RSAPrivateCrtParams)params;
      this.modulus = crtParams.getModulus();
      this.publicExponent = crtParams.getPublicExponent();
      this.privateExponent = crtParams.getPrivateExponent();
      this.primeP = crtParams.getPrimeP();
      this.primeQ = crtParams.getPrimeQ();
      this.primeExponentP = crtParams.getPrimeExponentP();
      this.primeExponentQ = crtParams.getPrimeExponentQ();
      this.crtCoefficient = crtParams.getCrtCoefficient();
    }
    else
    {
      // Params without CRT data give a key with only modulus and private exponent; the rest are
      // ZERO so rawCrypt skips CRT and buildEncoding still has a value for every INTEGER.
      this.modulus = params.getModulus();
      this.publicExponent = ZERO;
      this.privateExponent = params.getPrivateExponent();
      this.primeP = ZERO;
      this.primeQ = ZERO;
      this.primeExponentP = ZERO;
      this.primeExponentQ = ZERO;
      this.crtCoefficient = ZERO;
    }
    buildEncoding();
  }
  
  public RSAPrivateKey(RSAPrivateKeySpec spec)
  {
    if ((spec instanceof RSAPrivateCrtKeySpec))
    {
      RSAPrivateCrtKeySpec crtSpec = (RSAPrivateCrtKeySpec)spec;
      this.modulus = crtSpec.getModulus();
      this.publicExponent = crtSpec.getPublicExponent();
      this.privateExponent = crtSpec.getPrivateExponent();
      this.primeP = crtSpec.getPrimeP();
      this.primeQ = crtSpec.getPrimeQ();
      this.primeExponentP = crtSpec.getPrimeExponentP();
      this.primeExponentQ = crtSpec.getPrimeExponentQ();
      this.crtCoefficient = crtSpec.getCrtCoefficient();
    }
    else
    {
      this.modulus = spec.getModulus();
      this.privateExponent = spec.getPrivateExponent();
      this.publicExponent = ZERO;
      this.primeP = ZERO;
      this.primeQ = ZERO;
      this.primeExponentP = ZERO;
      this.primeExponentQ = ZERO;
      this.crtCoefficient = ZERO;
    }
    buildEncoding();
  }
  
  public RSAPrivateKey(ASN1 asn)
    throws InvalidKeyException2
  {
    super(asn);
  }
  
  public RSAPrivateKey(InputStream stream)
    throws IOException, InvalidKeyException2
  {
    super(stream);
  }
  
  /**
   * Delegates with ZERO for the public exponent and all CRT values, so toPublicKey on such a key
   * yields exponent zero.
   */
  public RSAPrivateKey(BigInteger modulus, BigInteger privateExponent)
  {
    this(modulus, ZERO, privateExponent, ZERO, ZERO, ZERO, ZERO, ZERO);
  }
  
  /**
   * Takes the components as given with no consistency check; version3 stays 0, so the encoding's
   * first INTEGER is 0.
   */
  public RSAPrivateKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger primeP, BigInteger primeQ, BigInteger primeExponentP, BigInteger primeExponentQ, BigInteger crtCoefficient)
  {
    this.modulus = modulus;
    this.publicExponent = publicExponent;
    this.privateExponent = privateExponent;
    this.primeP = primeP;
    this.primeQ = primeQ;
    this.primeExponentP = primeExponentP;
    this.primeExponentQ = primeExponentQ;
    this.crtCoefficient = crtCoefficient;
    buildEncoding();
  }
  
  public RSAPrivateKey(byte[] encoded, byte[] extraData)
    throws InvalidKeyException2
  {
    super(encoded);
    if (extraData != null) {
      this.extraData = extraData;
    }
  }
  
  public static RSAPrivateKey fromBytes(byte[] keyBytes)
    throws InvalidKeyException2
  {
    // parseKey must run before buildEncoding, which reads the fields parseKey fills; re-encoding
    // makes asn1Info2 reflect the swapped primes and recomputed CRT values rather than the input
    // bytes.
    RSAPrivateKey key = new RSAPrivateKey();
    key.parseKey(keyBytes);
    key.buildEncoding();
    return key;
  }
  
  /**
   * Writes version3 and then the eight numbers in the order parseKey reads them back (indices 0 to
   * 8), and sets algorithmId to a clone of rsaEncryption; ASN1Exception is rethrown unchecked so
   * the constructors need not declare it, and buildASN1 runs only once both fields are set.
   */
  private void buildEncoding()
  {
    try
    {
      SEQUENCE sequence = new SEQUENCE();
      sequence.addComponent(new INTEGER(this.version3));
      sequence.addComponent(new INTEGER(this.modulus));
      sequence.addComponent(new INTEGER(this.publicExponent));
      sequence.addComponent(new INTEGER(this.privateExponent));
      sequence.addComponent(new INTEGER(this.primeP));
      sequence.addComponent(new INTEGER(this.primeQ));
      sequence.addComponent(new INTEGER(this.primeExponentP));
      sequence.addComponent(new INTEGER(this.primeExponentQ));
      sequence.addComponent(new INTEGER(this.crtCoefficient));
      this.asn1Info2 = new ASN1Info(sequence);
      this.algorithmId = ((AlgorithmID)AlgorithmID.rsaEncryption.clone());
    }
    catch (ASN1Exception e)
    {
      throw new CryptoRuntimeException(e);
    }
    buildASN1();
  }
  
  @Override
  public BigInteger rawCrypt(BigInteger input)
  {
    BigInteger result;
    // A zero primeP (bitCount 0), as set by the constructors lacking CRT data, selects plain
    // exponentiation with d and n.
    if (this.primeP.bitCount() == 0) {
      result = input.modPow(this.privateExponent, this.modulus);
    } else {
      // CRT: combine the partial results modulo p and q
      BigInteger resultP = input.mod(this.primeP).modPow(this.primeExponentP, this.primeP);
      BigInteger resultQ = input.mod(this.primeQ).modPow(this.primeExponentQ, this.primeQ);
      BigInteger difference = resultP.subtract(resultQ);
      // A negative difference is raised by p before multiplying; with U = q^-1 mod p this gives h
      // = (mp - mq) * U mod p and result = mq + h * q. Example p=11, q=7, d=43, dP=3, dQ=1, U=8,
      // input 2: mp=8, mq=2, h=6*8 mod 11=4, result=4*7+2=30, which equals 2^43 mod 77.
      result = (difference.signum() < 0 ? difference.add(this.primeP) : difference).multiply(this.crtCoefficient)
        .mod(this.primeP).multiply(this.primeQ).add(resultQ);
    }
    return result;
  }
  
  @Override
  public BigInteger getCrtCoefficient()
  {
    return this.crtCoefficient;
  }
  
  @Override
  public BigInteger getPrimeQ()
  {
    return this.primeQ;
  }
  
  @Override
  public BigInteger getModulus()
  {
    return this.modulus;
  }
  
  @Override
  public BigInteger getPrimeP()
  {
    return this.primeP;
  }
  
  @Override
  public String getAlgorithm()
  {
    return "RSA";
  }
  
  @Override
  public BigInteger getPublicExponent()
  {
    return this.publicExponent;
  }
  
  @Override
  public BigInteger getPrimeExponentQ()
  {
    return this.primeExponentQ;
  }
  
  @Override
  protected void parseKey(byte[] keyBytes)
    throws InvalidKeyException2
  {
    try
    {
      this.asn1Info2 = new ASN1Info(keyBytes);
      // Indices 0 to 8 follow the order buildEncoding writes; version is cut to an int, and any
      // failure of a lookup or cast ends in the catch below.
      this.version3 = ((BigInteger)this.asn1Info2.getComponentAt(0).getValue()).intValue();
      this.modulus = ((BigInteger)this.asn1Info2.getComponentAt(1).getValue());
      this.publicExponent = ((BigInteger)this.asn1Info2.getComponentAt(2).getValue());
      this.privateExponent = ((BigInteger)this.asn1Info2.getComponentAt(3).getValue());
      this.primeP = ((BigInteger)this.asn1Info2.getComponentAt(4).getValue());
      this.primeQ = ((BigInteger)this.asn1Info2.getComponentAt(5).getValue());
      this.primeExponentP = ((BigInteger)this.asn1Info2.getComponentAt(6).getValue());
      this.primeExponentQ = ((BigInteger)this.asn1Info2.getComponentAt(7).getValue());
      this.crtCoefficient = ((BigInteger)this.asn1Info2.getComponentAt(8).getValue());
      // keep primeP as the larger prime and recompute the CRT values
      if (this.primeP.compareTo(this.primeQ) < 0)
      {
        BigInteger smallerPrime = this.primeP;
        this.primeP = this.primeQ;
        this.primeQ = smallerPrime;
        // After the swap the old exponents and coefficient belong to the other prime, so they are
        // derived again from d: dP = d mod (p-1), dQ = d mod (q-1), U = q^-1 mod p. Example:
        // parsed p=7, q=11, d=43 become p=11, q=7, dP=3, dQ=1, U=8.
        this.primeExponentP = this.privateExponent.mod(this.primeP.subtract(ONE));
        this.primeExponentQ = this.privateExponent.mod(this.primeQ.subtract(ONE));
        this.crtCoefficient = this.primeQ.modInverse(this.primeP);
      }
    }
    catch (Exception e)
    {
      // Every failure, including an ArithmeticException from modInverse when q has no inverse mod
      // p, becomes InvalidKeyException2 with a Korean message holding the cause.
      throw new InvalidKeyException2("RSA 개인키가 아닙니다: " + e.toString());
    }
  }
  
  @Override
  public int hashCode()
  {
    // XOR of the eight numbers only, leaving out version3 and extraData; a null component throws
    // NullPointerException.
    return this.modulus.hashCode() ^ this.publicExponent.hashCode() ^ this.privateExponent.hashCode() ^ this.primeP.hashCode() ^ this.primeQ.hashCode() ^ this.primeExponentP.hashCode() ^ this.primeExponentQ.hashCode() ^ this.crtCoefficient.hashCode();
  }
  
  @Override
  protected byte[] encodeKey()
  {
    return this.asn1Info2.getEncoded();
  }
  
  /**
   * Returns the stored array itself, not a copy.
   */
  public byte[] getExtraData()
  {
    return this.extraData;
  }
  
  @Override
  public BigInteger getPrivateExponent()
  {
    return this.privateExponent;
  }
  
  public PublicKey2 toPublicKey()
  {
    return new RSAPublicKey(this.modulus, this.publicExponent);
  }
  
  @Override
  public String toString()
  {
    // Prints every component, private ones included, in hexadecimal with Korean labels, one per
    // line.
    return new StringBuffer()
      .append("모듈러스(modulus) [N]: " + this.modulus.toString(16) + "\n")
      .append("공개 지수(public exponent) [E]: " + this.publicExponent.toString(16) + "\n")
      .append("비밀 지수(private exponent) [D]: " + this.privateExponent.toString(16) + "\n")
      .append("1차 소수(primeP) [P]: " + this.primeP.toString(16) + "\n")
      .append("2차 소수(primeQ) [Q]: " + this.primeQ.toString(16) + "\n")
      .append("1차 소수 지수(primeExponentP) [EP]: " + this.primeExponentP.toString(16) + "\n")
      .append("2차 소수 지수(primeExponentQ) [EQ]: " + this.primeExponentQ.toString(16) + "\n")
      .append("CRT 계수(crt coefficient) [U]: " + this.crtCoefficient.toString(16) + "\n")
      .toString();
  }

    @Override
    public BigInteger getPrimeExponentP() {
        return this.primeExponentP;
    }
}
