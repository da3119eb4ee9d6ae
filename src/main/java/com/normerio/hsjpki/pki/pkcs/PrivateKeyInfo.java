package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.PKCS8EncodedKeySpec;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.KeyFactory2;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.util.CryptoRuntimeException;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.Attribute;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * The class implements a private key information interface that contains the
 * components required for the management of personal key specified by 
 * PKCS #8 Data Format.
 */
public abstract class PrivateKeyInfo implements Serializable, PrivateKey2,
        ASN1Structure  {

  private Attribute[] attributes;
  public byte[] keyData;
  private ASN1Info asn1Info;
  private int version;
  protected AlgorithmID algorithmId;
  private Class attributeClass;

  /**
   * Default constructor
   */
  protected PrivateKeyInfo() {}

  /**
   * ASN.1 구조체로 표현된 PKCS #8 형식의 개인키 정보를 생성한다.
   * @param root PKCS #8 개인키 정보의 ASN.1 구조체.
   * @exception InvalidKeyException2 if {@code root} is not a PKCS #8 info.
   */
  public PrivateKeyInfo(ASN1 root) throws InvalidKeyException2 {

    // Every parsing constructor wraps the input and then calls parseFields; an ASN.1 error from
    // either step becomes InvalidKeyException2.
    try {
      asn1Info = new ASN1Info(root);
      parseFields();
    } catch (ASN1Exception a) {
      throw new InvalidKeyException2("개인키 정보가 없습니다: "+a.toString());
    }
  }

  /**
   * 스트림에서 PKCS #8 형식의 개인키 정보를 생성한다.
   * @param in an input stream containing PKCS #8 format information.
   * @exception InvalidKeyException2 if {@code in}
   *            does not contain PKCS #8 format information.
   * @exception IOException if I/O error occurs.
   */
  public PrivateKeyInfo(InputStream in) throws InvalidKeyException2, IOException {

    try {
      asn1Info = new ASN1Info(in);
      parseFields();
    } catch (ASN1Exception a) {
      throw new InvalidKeyException2("개인키 정보가 없습니다: "+a.toString());
    }
  }

  /**
   * ASN.1 DER로 인코딩된 PKCS #8 형식의 개인키 정보를 생성한다.
   * @param der a DER encoded PKCS #8.
   * @exception InvalidKeyException2 if {@code der} does not contain
   *            a valid PKCS #8 private key information.
   */
  public PrivateKeyInfo(byte[] der) throws InvalidKeyException2 {

    try {
      asn1Info = new ASN1Info(der);
      parseFields();
    } catch (ASN1Exception a) {
      throw new InvalidKeyException2("개인키 정보가 없습니다: "+a.toString());
    }
  }

  private static Class loadClass(String full) {

    try {
      return Class.forName(full);
    } catch (ClassNotFoundException c) {
      // A missing class is treated as a broken deployment and raised as an Error, not a checked
      // exception.
      throw new NoClassDefFoundError(c.getMessage());
    }
  }

  /**
   * 지정된 ASN.1 구조체로 부터 적절한 개인키를 생성해 반환한다.
   * @param asn1 ASN.1 form of a PKCS #8 private key information.
   * @return 생성된 개인키
   * @exception InvalidKeyException2 if PKCS #8 format information is not valid.
   */

  public static PrivateKey2 fromASN1(ASN1 asn1)
        throws InvalidKeyException2 {

    AlgorithmID algorithm = null;

    try {

      // The factory gets the whole structure re-encoded as PKCS#8, not just the inner key bytes.
      PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(DERCoder.encode(asn1));
      byte[] pubKey = null;

      // the public key may be carried as a single attribute holding a BIT STRING
      if (asn1.countComponents()==4) {
        ASN1 pubKeyContainer = asn1.getComponentAt(3);
        if (pubKeyContainer.countComponents()==1) {
          ASN1 container = pubKeyContainer.getComponentAt(0);
          if (container.countComponents()==2) {
            SET attributes = (SET)container.getComponentAt(1);
            if (attributes.countComponents()==1) {
              BitString bstr = (BitString)attributes.getComponentAt(0);
              if (bstr!=null) {
                pubKey = (byte[])(bstr.getValue());
              }
            }
          }
        }
      }

      // Component 1 is the private key algorithm; it picks the factory.
      algorithm = new AlgorithmID(asn1.getComponentAt(1));
      // Only the "hsjpki" provider is consulted.
      KeyFactory2 factory = KeyFactory2.getInstance(algorithm.getJavaName(), "hsjpki");
      return factory.generatePrivate(spec, pubKey);
    } catch (AlgorithmException e) {
      throw new InvalidKeyException2(algorithm.getOid() + " 공개키 알고리즘의 구현이 없습니다.");
    } catch (CertificateException  e) {
      throw new InvalidKeyException2(algorithm.getOid() + "에 대한 hsjpki 제공자가 없습니다.");
    } catch (InvalidKeySpecException s) {
      throw new InvalidKeyException2("개인키 정보를 파싱할 수 없습니다.");
    } catch (ASN1Exception a) {
      throw new InvalidKeyException2("개인키 정보를 파싱할 수 없습니다.");
    }
  }

  /**
   * ASN.1 DER로 인코딩된 {@code data}로부터 개인키를 생성한다.
   * @param data the ASN.1 DER encoded PKA information.
   * @return the key information created.
   * @exception InvalidKeyException2 if {@code data} is not a valid key
   *                               information.
   */
  public static PrivateKey2 decode(byte[] data) throws InvalidKeyException2 {

    try {
      return fromASN1(DERCoder.decode(data));
    } catch (ASN1Exception a) {
      throw new InvalidKeyException2("개인키 정보를 파싱할 수 없습니다.");
    }
  }

  /**
   * Serializes this object as its DER encoding.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {

    out.write(getEncoded());
  }

  /**
   * Deserializes this object.
   */
  private void readObject(ObjectInputStream in)
          throws IOException {

    try {
      // Reads the DER form straight from the object stream and re-parses it, so version,
      // algorithm, key and attributes are rebuilt from the encoding.
      asn1Info = new ASN1Info(in);
      parseFields();
    } catch (ASN1Exception a) {
      throw new IOException("개인키 정보를 복구할 수 없습니다: "+a.toString());
    } catch (InvalidKeyException2 x) {
      throw new IOException("개인키 정보를 복구할 수 없습니다: "+x.toString());
    }
  }

  /**
   * 개인키 정보로부터 PKCS#8 format private key information에서
   * 각 요소를 추출한다.
   *
   * @throws InvalidKeyException2 If the format is invalid
   */
  private void parseFields() 
        throws InvalidKeyException2
  {
    try {
      // intValue keeps only the low 32 bits, so a version of 2^32 would read as 0.
      version = ((BigInteger)asn1Info.getComponentAt(0).getValue()).intValue();
      algorithmId = new AlgorithmID(asn1Info.getComponentAt(1));
      // Component 2 is the OCTET STRING holding the algorithm's own key encoding. The constructors
      // call this, so parseKey runs before subclass field initializers, and any field it sets that
      // has an initializer is overwritten afterwards.
      parseKey((byte[])asn1Info.getComponentAt(2).getValue());

      if (asn1Info.countComponents()>3) {

        ASN1 attributeContainer = asn1Info.getComponentAt(3);
        ((ConSpec)attributeContainer).applyTag(ASN1Type.SEQUENCE);

        // Only context tag 0 is accepted for attributes.
        if (attributeContainer.getType().getTag()!=0) {
          throw new PKCSException(attributeContainer.getType().getTag()+"는 알 수 없는 ConSpec 태그입니다.");
        }

        ASN1 attributeData = (ASN1)attributeContainer.getValue();
        Class attributeClass = null;

        // The loaded class is kept per instance, so later calls to setASN1 skip the lookup.
        if (this.attributeClass==null) {
          attributeClass = loadClass("com.normerio.hsjpki.pki.asn1.Attribute");
          this.attributeClass = attributeClass;
        }
        else attributeClass = this.attributeClass;
        attributes = (Attribute[])SEQUENCE.parseElements(attributeData, attributeClass);
      }

    } catch (Exception p) {
      // Every failure, including casts and the PKCSException above, leaves as
      // InvalidKeyException2.
      throw new InvalidKeyException2("개인키 정보가 없습니다: " + p.toString());
    }
  }

  /**
   * Returns an ASN.1 structure equivalent to this object.
   * @return the ASN.1 structure.
   */
  @Override
  public ASN1 toASN1() {

    // Returns the root from the last parse or build, without rebuilding. After addAttribute or
    // setAttributes it still shows the old attributes until getEncoded runs.
    return asn1Info.getRoot();
  }

  /**
   * this 개인키 정보를 지정된 ASN.1 구조로 교체한다.
   * @param asn1 ASN.1 구조체.
   * @exception ASN1Exception 지정된 구조체를 개인키 자료 구조로 해석하지 못한 경우.
   */
  @Override
  public void decode(ASN1 asn1) throws ASN1Exception {
    
    asn1Info = new ASN1Info(asn1);
    try {
      parseFields();
    } catch (InvalidKeyException2 e) {
      throw new ASN1Exception(e.toString());
    }
  }

  /**
   * 특성(PKCS #9)을 특성 목록의 끝에 추가한다.
   * @param attr Attribute to add.
   */
  public void addAttribute(Attribute attr) {
    
    // Each call copies the array, so adding n attributes one by one costs O(n^2).
    if (this.attributes==null) {
      this.attributes = new Attribute[1];
      this.attributes[0] = attr;
    } else {
      Attribute[] newAttr = new Attribute[attributes.length+1];
      System.arraycopy(attributes, 0, newAttr, 0, attributes.length);
      newAttr[attributes.length] = attr;
      attributes = newAttr;
    }
  }

  /**
   * this 개인키 정보의 특성(PKCS #9)을 지정된 배열로 교체한다.
   * @param attributes New list of attributes to overwrite.
   */
  public void setAttributes(Attribute[] attributes) {
    
    // The caller's array is kept as is, not copied. Null removes the attribute field from the next
    // encoding.
    this.attributes = attributes;
  }

  @Override
  public abstract String getAlgorithm();

  /**
   * 인코딩된 형태가 같은 개인키이면 같은 것으로 본다.
   */
  @Override
  public boolean equals(Object o) {

    // getEncoded rebuilds asn1Info on both keys as a side effect of comparing them.
    return !(o instanceof PrivateKey2) ? false : ArrayUtils.areEqual(getEncoded(), ((PrivateKey2)o).getEncoded());
  }

  /**
   * 인코딩된 형태로부터 해시 코드를 계산한다.
   */
  @Override
  public int hashCode() {

    return Arrays.hashCode(getEncoded());
  }

  /**
   * DER 인코딩 정보로 부터 개인키를 추출하는 추상 메소드.
   * 구현 클래스는 그 클래스가 지원하는 개인키 형식으로
   * 인코딩된 정보를 해석해야한다.
   *
   * @param der Private key bits.
   * @exception InvalidKeyException2 Subject key information is not valid.
   */
  protected abstract void parseKey(byte[] der) throws InvalidKeyException2;


  /**
   * 현재 정보로 ASN.1 구조를 다시 만든 뒤 DER 인코딩된 값을 반환한다.
   */
  @Override
  public byte[] getEncoded() {
    
    // Rebuilding first makes the encoding reflect attributes changed since parsing. It also
    // replaces asn1Info.
    buildASN1();
    return asn1Info.getEncoded();
  }

  /**
   * 이 개인키 정보로 부터 특성(PKCS#9)을 반환한다.
   * @return 배열 혹은 <code>null</code>.
   */
  public Attribute[] getAttributes() {
    
    return attributes;
  }

  /**
   * Builds an ASN.1 representation of this object from its current
   * version, algorithm, key and attributes.
   */
  protected void buildASN1() {

    try {
      SEQUENCE  root = new SEQUENCE();
      root.addComponent(new INTEGER(version));
      root.addComponent(algorithmId.toASN1());
      root.addComponent(new OctetString(encodeKey()));

      // Null omits the field, but an empty array still emits an empty [0] SET.
      if (attributes!=null)
        root.addComponent(new ConSpec(0, new SET(attributes), true));

      asn1Info = new ASN1Info(root);
    } catch (ASN1Exception e) {
      // Callers see an unchecked exception, and the original cause is not attached.
      throw new CryptoRuntimeException("부호화 오류 발생!");
    }
  }

  /**
   * Returns "PKCS#8" as the name of the format.
   * @return the string "PKCS#8".
   */
  @Override
  public String getFormat() {
    
    return "PKCS#8";
  }

  /**
   * ASN.1 DER로 개인키를 인코딩한다.
   */
  protected abstract byte[] encodeKey();

  /**
   * 개인키 정보의 상세 정보를 문자열 형식으로 반환
   *
   * @return This object's string representation
   */
  @Override
  public String toString() {

    return "현재 개인키 정보는 " + algorithmId.getOid() + " 키를 포함하고 있습니다.";
  }


  /**
   * Writes this key information into a specified stream.
   *
   * @param out the output stream.
   * @exception IOException if I/O error occurs.
   */
  public void writeTo(OutputStream out) throws IOException {

    // Writes asn1Info without rebuilding, so the output can differ from getEncoded after attribute
    // changes.
    asn1Info.write(out);
  }
}
