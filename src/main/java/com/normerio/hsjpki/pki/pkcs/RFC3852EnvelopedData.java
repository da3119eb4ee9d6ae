package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.KeyObject;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * This class represents a RFC 3852 CMS EnvelopedData.
 */
public class RFC3852EnvelopedData extends RFC3852EnvelopedDataStream implements Content {
  
  private EncryptedContentInfo encryptedContentInfo2;
  /**
   * These three are set only by buildSequence and stay null until it runs.
   */
  private byte[] encodedEncryptedContent = null;
  private String contentType = null;
  private byte[] contentBytes = null;

  /**
   * Default constructor
   */
  protected RFC3852EnvelopedData() {}

  /**
   * Creates a <code>RFC3852EnvelopedData</code>
   * from a specified ASN.1 structure
   * @param asn1 ASN.1 structure
   * @throws PKCSException Cannot create an instance of EnvelopedData
   */
  public RFC3852EnvelopedData(ASN1 asn1) throws PKCSException {

    // The structure is DER-encoded and parsed by read, so there is a single parsing path.
    readASN1(asn1);
  }

  /**
   * Creates a <code>RFC3852EnvelopedData</code>
   * from a specified input stream
   *
   * @param in an input stream
   * @throws PKCSException Cannot read data from stream
   * @throws IOException if stream handling error occurs
   */
  public RFC3852EnvelopedData(InputStream in)
    throws PKCSException, IOException {

    try {
      readASN1(new ASN1Info(in).getRoot());
    } catch (ASN1Exception e) {
      throw new PKCSException(e.getMessage());
    }
  }

  /**
   * Creates a <code>RFC3852EnvelopedData</code>
   * holding the specified data, and generates a content key
   * for the given encryption algorithm.
   *
   * @param plainData The plain data to package in the <code>RFC3852EnvelopedData</code>
   * @param algorithm The encryption algorithm
   * @throws AlgorithmException Cannot generate the content key
   */
  public RFC3852EnvelopedData(byte[] plainData, AlgorithmID algorithm)
    throws AlgorithmException {

    // The content type is always id-data. The generated content key is later encrypted for each
    // recipient by buildSequence.
    encryptedContentInfo2 =
      new EncryptedContentInfo(ObjectID.idData, plainData);
    contentKey = encryptedContentInfo2.generateKey(algorithm);
  }

  /**
   * Creates a <code>RFC3852EnvelopedData</code>
   *
   * @param recipientInfos recipient informations
   * @param encryptedContentInfo encrypted content information
   */
  public RFC3852EnvelopedData(RecipientInfo[] recipientInfos,
                          EncryptedContentInfo encryptedContentInfo) {

    // No content key is set here, so buildSequence skips per-recipient key encryption.
    this.recipientInfos = ArrayUtils.toVector(recipientInfos);
    this.encryptedContentInfo2 = encryptedContentInfo;
  }

  /**
   * Returns the ASN.1 structure
   * for this <code>RFC3852EnvelopedData</code>.
   *
   * @return ASN.1 structure
   * @throws PKCSException EnvelopedData encoding error occurs
   */
  @Override
  protected ASN1 buildSequence(int chunkSize) throws PKCSException {

    // Null is rejected, but an empty recipient list passes and encodes an empty SET.
    if(recipientInfos == null)
      throw new PKCSException("수신자가 명시되지 않았습니다.");

    // Each recipient must encrypt the key before the SET below encodes the recipients, or their
    // encrypted keys would be missing.
    if(contentKey != null) {
      Enumeration e = recipientInfos.elements();
      while(e.hasMoreElements()) {
        ((RecipientInfo)e.nextElement()).encryptKey(contentKey);
      }
    }

    if(contentKey != null) {
      contentType = contentKey.getAlgorithm();
      contentBytes = contentKey.getEncoded();
    }
    // This snapshot is encoded before the new chunk size is applied, so it uses the previous
    // setting.
    encodedEncryptedContent =
      DERCoder.encode(encryptedContentInfo2.toASN1());
    // Applied before the second toASN1 call, so only the returned structure uses this chunk size.
    encryptedContentInfo2.setChunkSize(chunkSize);

    SEQUENCE asn1 = new SEQUENCE();

    try {
      asn1.addComponent(new INTEGER(version));
      asn1.addComponent(new SET(recipientInfos));
      asn1.addComponent(encryptedContentInfo2.toASN1());
    } catch (ASN1Exception asn1e) {
      throw new PKCSException(asn1e.toString());
    }
    return asn1;
  }

  /**
   * Returns a string representation of this <code>RFC3852EnvelopedData</code>.
   * @param detailed set true to get detailed information.
   * @return information as a string representation.
   */
  @Override
  public String format(boolean detailed) {

    StringBuffer sb = new StringBuffer();

    sb.append("버전: " + version + "\n");
    if (detailed) {
      for (int i = 0; i < recipientInfos.size(); i++) {
        sb.append("\n수신자 정보 " + (i + 1) +": {\n");
        sb.append(((RecipientInfo)recipientInfos.elementAt(i)).toString());
        sb.append("\n}");
      }

    } else {
      sb.append("수신자 정보: " + recipientInfos.size() + "\n");
    }

    sb.append("\n암호화 내용 정보: {\n" +
              encryptedContentInfo2.toString() + "}");
    return sb.toString();
    
  }
  
  /**
   * 지정된 개인키를 이 수신자의 것으로 사용하여 
   * 내용 암호화 키를 복구하고 암호화 내용 정보에 설정한다.
   *
   * @param key A recipient's private key
   * @param keyPosition 처리해야 하는 수신자 정보의 인덱스.
	 * 
   * @throws PKCSException 수신자 정보 처리 중 오류가 발생한 경우
   * @throws AlgorithmException 개인키를 복구하지 못한 경우
   * @throws InvalidKeyException2 개인키가 사용할 수 있는 것이 아닌 경우.
   */
  @Override
  public void decryptRecipientKey(PrivateKey2 key, int keyPosition) 
      throws PKCSException, AlgorithmException, InvalidKeyException2
  {
    // An index outside the recipient list throws ArrayIndexOutOfBoundsException from
    // Vector.elementAt.
    KeyObject symmetricKey =
      ((RecipientInfo)recipientInfos.elementAt(keyPosition)).unwrapKey(key);
    // Only the recovered key is stored here; no content is decrypted in this step.
    encryptedContentInfo2.initCipher(symmetricKey);
  }
  
  /**
   * 암호화 내용 정보에 지정된 알고리즘 파라미터를 설정한다.
   * @param params algorithm parameters
   * @throws PKCSException Some decryption error occur
   * @throws AlgorithmException Cannot decrypt data
   * @throws InvalidKeyException2 Cannot decrypt data
   */
  @Override
  public void decryptContent(AlgorithmParams params)
      throws PKCSException, AlgorithmException, InvalidKeyException2
  {
    encryptedContentInfo2.initCipher(params);
  }

  /**
   * Set <code>RFC3852EnvelopedData</code>
   * from the specified parameter <code>data</code>.
   *
   * @param asn1 ASN.1 structure
   * @throws PKCSException Cannot set data to EnvelopedData
   */
  @Override
  public void readASN1(ASN1 asn1) throws PKCSException {
    
    try {
      read(new ByteArrayInputStream(DERCoder.encode(asn1)));
    } catch (IOException e) {
      throw new PKCSException(e.getMessage());
    }
  }

  /*
   * Read RFC3852EnvelopedData from a DER Stream
   */
  @Override
  public void read(InputStream in)
      throws IOException, PKCSException
  {
    // An existing DERInputStream is reused rather than wrapped a second time.
    DERInputStream deris =
      (in instanceof DERInputStream) ? (DERInputStream)in :
        new DERInputStream(in);
    // Fields must be read in encoding order: version, recipient SET, then encrypted content info.
    deris = deris.readSequence();

    this.version = (deris.readInteger()).intValue();

    RecipientInfo[] recInfos = null;

    try {
      // Reads the next complete element, the RecipientInfos SET, and parses each entry as a
      // RecipientInfo.
      recInfos =
          (RecipientInfo[])SEQUENCE.parseElements(DERCoder.read(deris),
                                                      RecipientInfo.class);
    } catch (ASN1Exception e) {
      throw new PKCSException("수신자 정보 파싱 오류 발생!");
    }

    recipientInfos = ArrayUtils.toVector(recInfos);

    encryptedContentInfo2 = new EncryptedContentInfo();
    encryptedContentInfo2.parse(deris);
  }

  public byte[] getEncodedEncryptedContent() {
    return encodedEncryptedContent;
  }

  public String getContentType2() {
    return contentType;
  }

  public byte[] getEncryptedContentBytes() {
    return encryptedContentInfo2.getContent();
  }

  public byte[] getContentBytes() {
    return contentBytes;
  }

  @Override
  public InputStream getContentStream() {
    return encryptedContentInfo2.getStream();
  }

  @Override
  public Object getEncryptedContentInfo() {
    return encryptedContentInfo2;
  }

  public byte[] getEncoded() throws PKCSException {
    try {
      ByteArrayOutputStream bao = new ByteArrayOutputStream();
      DERCoder.writeAndFlush(toASN1(), bao);
      return bao.toByteArray();
    } catch (IOException e) {
      throw new PKCSException(e.getMessage());
    }
  }
}
