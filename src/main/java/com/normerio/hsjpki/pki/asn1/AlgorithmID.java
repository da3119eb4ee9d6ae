/*
 * Pairs an algorithm object identifier with optional ASN.1 parameters and converts between that
 * and the two-element SEQUENCE form. A shared static table maps identifiers to Java algorithm
 * names. Only the three-string constructor fills that table, so the public constants register
 * themselves when the class loads. An instance can be built from a parsed ASN.1 tree, from a DER
 * stream or from values. It can then be encoded back, asked for its Java name, used to obtain an
 * engine from the hsjpki provider, or turned into a parameter service.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.crypto.AlgorithmParametersService;
import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.crypto.SignatureEngine;

import java.io.IOException;
import java.util.Hashtable;

public class AlgorithmID
  implements ASN1Structure
{
  /**
   * Declared before the constants so that the table exists when their constructors store into it.
   * If it were placed after them, static initialization would call put on a null table. Lookups go
   * through ObjectID's equals and hashCode.
   */
  private static Hashtable javaNames = new Hashtable();
  public static AlgorithmID rsaEncryption = new AlgorithmID("1.2.840.113549.1.1.1", "RSA Encryption", "RSA");
  public static AlgorithmID md2WithRsa = new AlgorithmID("1.2.840.113549.1.1.2", "MD2withRSA Encryption", "MD2withRSA");
  public static AlgorithmID md5WithRsa = new AlgorithmID("1.2.840.113549.1.1.4", "MD5withRSA Encryption", "MD5withRSA");
  public static AlgorithmID sha1WithRsa = new AlgorithmID("1.2.840.113549.1.1.5", "SHA1withRSA Encryption", "SHA1withRSA");
  public static AlgorithmID sha1WithKcdsa = new AlgorithmID("1.2.840.200004.1.9", "SHA1withKCDSA", "SHA1withKCDSA");

  public static AlgorithmID sha256WithRsa = new AlgorithmID("1.2.840.113549.1.1.11", "SHA256withRSA Encryption", "SHA256withRSA");

  public static AlgorithmID sha256WithKcdsa = new AlgorithmID("1.2.840.200004.1.27", "SHA256withKCDSA", "SHA256withKCDSA");

  public static AlgorithmID rsaOaep = new AlgorithmID("1.2.840.113549.1.1.7", "id-RSAES-OAEP", "RSA-OAEP");

  /**
   * Registers a second identifier under the same Java name as sha1WithRsa. Both resolve to
   * SHA1withRSA, but equals still treats them as different algorithms.
   */
  public static AlgorithmID sha1WithRsaOiw = new AlgorithmID("1.3.14.3.2.29", "SHA1withRSA Encryption", "SHA1withRSA");
  public static AlgorithmID pbeWithMd5AndDes = new AlgorithmID("1.2.840.113549.1.5.3", "PBEwithMD5andDES-CBC", "PBEWithMD5AndDES");

  public static AlgorithmID pbeWithHas160AndSeed = new AlgorithmID("1.2.410.200004.13.1.5", "PBEwithHAS160andSEED-CBC", "PBEWithHAS160AndSEED");
  public static AlgorithmID pbeWithSha1AndSeed = new AlgorithmID("1.2.410.200004.1.15", "PBEwithSHA1andSEED-CBC", "PBEWithSHA1AndSEED");

  public static AlgorithmID pbes2 = new AlgorithmID("1.2.840.113549.1.5.13", "PBES2", "PBES2WithSHAAndSEED");
  public static AlgorithmID pbeWithShaAnd3Des = new AlgorithmID("1.2.840.113549.1.12.1.3", "PBEwithSHAand3KeyTripleDES-CBC", "PBEWithSHAAnd3DES");

  public static AlgorithmID rsaAlgorithm = new AlgorithmID("2.5.8.1.1", "RSA", "RSA");
  public static AlgorithmID rc4 = new AlgorithmID("1.2.840.113549.3.4", "RC4", "RC4/ECB/PKCS5Padding");
  public static AlgorithmID desEde3Cbc = new AlgorithmID("1.2.840.113549.3.7", "DES-EDE3-CBC", "DESede/CBC/PKCS5Padding");
  public static AlgorithmID desCbc = new AlgorithmID("1.3.14.3.2.7", "DES-CBC", "DES/CBC/PKCS5Padding");
  public static AlgorithmID seedCbc = new AlgorithmID("1.2.410.200004.1.4", "SEED-CBC", "SEED/CBC/PKCS5Padding");
  public static AlgorithmID has160 = new AlgorithmID("1.2.410.200004.1.2", "HAS160", "HAS160");
  public static AlgorithmID md5 = new AlgorithmID("1.2.840.113549.2.5", "MD5", "MD5");
  public static AlgorithmID sha1 = new AlgorithmID("1.3.14.3.2.26", "SHA", "SHA");

  /**
   * Refers to the same instance as sha1, so no second registration happens.
   */
  public static AlgorithmID sha1Alias = sha1;
  public static AlgorithmID sha256 = new AlgorithmID("2.16.840.1.101.3.4.2.1", "SHA-256", "SHA256");

  private ASN1 parameters;
  private ObjectID algorithmOid;

  public AlgorithmID()
  {
    this.parameters = null;
    this.algorithmOid = null;
  }

  public AlgorithmID(ASN1 param1ASN1)
    throws ASN1Exception
  {
    decode(param1ASN1);
  }

  /**
   * Reads the SEQUENCE, then the OID, then whatever element follows as the parameters. An ASN.1
   * format error in that element is rethrown as IOException, the only checked exception this
   * constructor declares.
   */
  public AlgorithmID(DERInputStream param1DERInputStream)
    throws IOException
  {
    DERInputStream dERInputStream = param1DERInputStream.readSequence();

    this.algorithmOid = dERInputStream.readObjectID();
    try
    {
      this.parameters = DERCoder.read(dERInputStream);
    } catch (ASN1Exception e) {
        throw new IOException("알고리즘 매개변수 복호화 오류!");
    }
  }

  public AlgorithmID(ObjectID paramObjectID, ASN1 paramASN1)
  {
    this.algorithmOid = paramObjectID;
    this.parameters = paramASN1;
  }

  /**
   * The first string is the OID and the second its display name. A non-null third string is stored
   * in the shared table, and a later instance with the same OID overwrites the earlier name.
   */
  public AlgorithmID(String paramString1, String paramString2, String paramString3)
  {
    this.algorithmOid = new ObjectID(paramString1, paramString2);
    if (paramString3 != null) {
      javaNames.put(this.algorithmOid, paramString3);
    }
    this.parameters = null;
  }

  @Override
  public ASN1 toASN1()
  {
    // Missing parameters are written as ASN.1 NULL and stored back into the field. After the first
    // call, getParameters returns that NULL and createCrypto no longer rejects the object for
    // having no parameters.
    SEQUENCE sEQUENCE = new SEQUENCE();
    sEQUENCE.addComponent(this.algorithmOid);
    if (this.parameters == null) {
      this.parameters = new NULL();
    }
    sEQUENCE.addComponent(this.parameters);

    return sEQUENCE;
  }

  public void setParametersFrom(AlgorithmParametersService paramAlgorithmParametersService)
  {
    try {
      this.parameters = new ASN1Info(paramAlgorithmParametersService.getEncoded()).getRoot();
    }
    catch (IOException localIOException) {
      throw new RuntimeException(localIOException.toString());
    } catch (ASN1Exception localASN1Exception) {
      throw new RuntimeException(localASN1Exception.toString());
    }
  }

  @Override
  public void decode(ASN1 param1ASN1)
    throws ASN1Exception
  {
    try
    {
      // Any failure, including a first component that is not an ObjectID, becomes ASN1Exception.
      // Parameters are taken only when exactly two components exist; otherwise the field keeps its
      // earlier value, which is null after the ASN1 constructor.
      this.algorithmOid = (ObjectID)param1ASN1.getComponentAt(0);

      if (param1ASN1.countComponents() == 2)
        this.parameters = param1ASN1.getComponentAt(1);
    }
    catch (Exception localException) {
      throw new ASN1Exception("ASN.1 AlgorithmID 타입이 없습니다.");
    }
  }

  public String getDescription()
  {
    return this.algorithmOid.getDisplayName();
  }

  public ObjectID getObjectId() {
    return this.algorithmOid;
  }

  public String getJavaName()
    throws AlgorithmException
  {
    // An identifier never registered through the three-string constructor raises
    // AlgorithmException naming the OID.
    String str = (String)javaNames.get(this.algorithmOid);
    if (str == null) {
      throw new AlgorithmException(new StringBuilder().append(getOid()).append("이 구현되어 있지 않습니다.").toString());
    }
    return str;
  }

  public Object getImplementation()
    throws AlgorithmException
  {
    // Tries four lookups in order: a cipher by display name, a digest by OID, a signature engine
    // by OID, then a signature engine by display name. The first success is returned, so a name
    // that resolves as a cipher hides any digest or signature with that name.
    try
    {
      return CipherWrapper.getInstance(this.algorithmOid.getDisplayName(), "hsjpki");
    } catch (Exception localException1) {
      try {
        return MessageDigest2.getInstance(this.algorithmOid.getOid(), "hsjpki");
      }
      catch (Exception localException2) {
        try {
          return SignatureEngine.getInstance(this.algorithmOid.getOid(), "hsjpki");
        }
        catch (Exception localException3) {
          try {
            return SignatureEngine.getInstance(this.algorithmOid.getDisplayName(), "hsjpki");
          }
          catch (Exception localException4) {
            throw new AlgorithmException(new StringBuilder().append(this.algorithmOid.getDisplayName()).append("이 구현되어 있지 않습니다.").toString());
          }
        }
      }
    }
  }

  public String getOid() {
    return this.algorithmOid.getOid();
  }

  public ASN1 getParameters() {
    return this.parameters;
  }

  @Override
  public Object clone() {
    // Makes a shallow copy in which both objects hold the same ObjectID and parameter object.
    // Calling setParameters on one later does not affect the other.
    AlgorithmID localAlgorithmID = new AlgorithmID();
    localAlgorithmID.parameters = this.parameters;
    localAlgorithmID.algorithmOid = this.algorithmOid;
    return localAlgorithmID;
  }

  public AlgorithmParametersService createCrypto(String paramString)
    throws AlgorithmException
  {
    try
    {
      // Requires stored parameters. They are DER-encoded and passed to init of the named service,
      // and CertificateException or IOException from this setup becomes RuntimeException.
      if (this.parameters == null) {
        throw new AlgorithmException("알고리즘 매개변수가 없습니다.");
      }
      AlgorithmParametersService localAlgorithmParametersService = AlgorithmParametersService.getInstance(paramString, "hsjpki");

      localAlgorithmParametersService.init(DERCoder.encode(this.parameters));
      return localAlgorithmParametersService;
    } catch (CertificateException localCertificateException) {
      throw new RuntimeException(localCertificateException.toString());
    } catch (IOException localIOException) {
      throw new RuntimeException(localIOException.toString());
    }
  }

  @Override
  public boolean equals(Object paramObject)
  {
    // Compares only the OID and ignores the parameters, which keeps equals consistent with
    // hashCode.
    if (!(paramObject instanceof AlgorithmID)) {
      return false;
    }
    return this.algorithmOid.equals(((AlgorithmID)paramObject).algorithmOid);
  }

  @Override
  public int hashCode()
  {
    return this.algorithmOid == null ? 0 : this.algorithmOid.hashCode();
  }

  public void setParameters(ASN1 paramASN1) {
    this.parameters = paramASN1;
  }

  @Override
  public String toString() {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append(this.algorithmOid.getDisplayName());
    // An explicit ASN.1 NULL, as written by toASN1, is shown as no parameters.
    if ((this.parameters != null) && (!this.parameters.isType(ASN1Type.NULL))) {
      localStringBuffer.append("(매개변수 포함)");
    }
    return localStringBuffer.toString();
  }
}
