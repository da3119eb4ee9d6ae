/*
 * Models a PKCS#7 ContentInfo, a SEQUENCE holding a content-type OID and an optional content
 * wrapped in an explicit [0] tag. Parsing reads the OID. Only if another element follows does it
 * ask the static registry for a fresh instance of the class registered for that OID and let that
 * instance read the tagged body. Encoding runs the other way through toASN1, which write and
 * getEncodedBytes both call. The registry is static, so registerType changes how every later
 * ContentInfo in the process is parsed, while ContentInfoStream keeps a registry of its own.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.util.CryptoRuntimeException;
import com.normerio.hsjpki.pki.util.Releaser;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PKCS#7 Content Info
 */
public class ContentInfo
{
  private ObjectID contentType;
  private Content content;
  /**
   * Shared by all instances. It must stay declared above the static block, because static
   * initializers run in textual order and the registrations there would otherwise find it null.
   */
  private static PKCS7Register registry = new PKCS7Register();
  private byte[] encoded = null;

  // Registers the content implementations known by default
  static
  {
    registerType(ObjectID.pkcs7Data, Data.class);
    registerType(ObjectID.pkcs7DigestedData, DigestedData.class);
    registerType(ObjectID.pkcs7SignedData, SignedData.class);
    registerType(ObjectID.pkcs7EnvelopedData, EnvelopedData.class);
    registerType(ObjectID.pkcs7SignedAndEnvelopedData, SignedAndEnvelopedData.class);
    registerType(ObjectID.pkcs7EncryptedData, EncryptedData.class);
    // The newer enveloped-data OID gets its own class here, a mapping that ContentInfoStream's
    // registry does not have.
    registerType(ObjectID.idEnvelopedData, RFC3852EnvelopedData.class);
  }

  private ContentInfo()
  {
  }

  public ContentInfo(ASN1 content)
    throws PKCSException
  {
    // Re-encodes the given structure to DER and parses those bytes, so it goes through the same
    // read path as stream input. An IOException from the in-memory stream is rethrown unchecked.
    ByteArrayInputStream bis=new ByteArrayInputStream(DERCoder.encode(content));
    try
    {
      this.read(new DERInputStream(bis));
    }catch(IOException e){
      throw new CryptoRuntimeException("ByteArrayInputStream에서 오류 발생!",e);
    }
  }

  public ContentInfo(ObjectID contentType)
  {
    this();
    this.contentType = contentType;
    this.content = null;
  }

  public ContentInfo(Content content)
  {
    this();
    this.contentType = content.getContentType();
    this.content = content;
  }

  public ContentInfo(InputStream is) throws IOException, PKCSException
  {
    this();
    if((is instanceof DERInputStream))
      read((DERInputStream)is);
    else
      read(new DERInputStream(is));
  }

  public static Content createContent(ObjectID contentType)
    throws PKCSException
  {
    try
    {
      // Any InstantiationException from the registry is reported as a PKCSException saying no
      // PKCS#7 type is registered for the OID.
      return (Content)registry.getInstance(Content.class, contentType, false);
    }
    catch(InstantiationException e)
    {
      throw new PKCSException("주어진 객체 식별자(OID)에 대해 등록된 PKCS#7 타입이 없습니다.");
    }
  }

  public static Content parseContent(ObjectID contentType, ASN1 value)
    throws PKCSException
  {
    try
    {
      // The content parses itself from the already decoded ASN.1 value. The catch rethrows a new
      // PKCSException that carries only the message.
      Content ret = (Content)createContent(contentType);
      ret.readASN1(value);
      return ret;
    }
    catch(PKCSException e)
    {
      throw new PKCSException(e.getMessage());
    }
  }

  public static void registerType(ObjectID contentType, Class cl)
  {
    registry.registerImplementation(Content.class, contentType, cl);
  }

  public Content getContent()
  {
    return content;
  }

  public String format(boolean detail)
  {
    StringBuffer ret = new StringBuffer();
    ret.append("    " + "내용 타입: " + contentType.getDisplayName() + " {\n");
    if(content == null)
    {
      ret.append("    " + "내용이 없습니다.\n");
      ret.append("    " + "}");
    }
    else
    {
      ret.append("    " + content.format(detail) + "\n");
      ret.append("    " + "}");
    }
    return ret.toString();
  }

  protected void read(DERInputStream din)
    throws IOException, PKCSException
  {
    DERInputStream din1 = din.readSequence();
    contentType = din1.readObjectID();
    // A peek result of -1 means the SEQUENCE has nothing after the OID, which is how an absent
    // content is encoded. Content stays null and hasContent reports false.
    if(din1.peekTag() == -1)
    {
      content = null;
      return;
    }
    // Steps inside the explicit [0] wrapper, so the content class reads its own inner encoding
    // rather than the tag.
    DERInputStream din2 = din1.openContextSpecific();
    try
    {
      // Any failure to create the content is turned into a PKCSException before anything is read
      // from the body.
      content = (Content)createContent(contentType);
    }
    catch(Exception e)
    {
      throw new PKCSException(e.getMessage());
    }
    content.read(din2);
    din2.peekTag();
  }

  public void write(OutputStream os)
    throws IOException, PKCSException
  {
    DERCoder.writeAndFlush(toASN1(), os);
  }

  public byte[] getEncoded(){
    return this.encoded;
  }

  public ObjectID getContentType()
  {
    return contentType;
  }

  public boolean hasContent()
  {
    return content != null;
  }

  /**
   * Serializes afresh on every call from the current type and content, unlike getEncoded, which
   * returns the stored array field.
   */
  public byte[] getEncodedBytes()
    throws PKCSException
  {
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DERCoder.writeAndFlush(toASN1(), bos);
      return bos.toByteArray();
    }
    catch(IOException e)
    {
      throw new PKCSException(e.getMessage());
    }
  }

  public ASN1 toASN1()
    throws PKCSException
  {
    SEQUENCE ret = new SEQUENCE();
    ret.addComponent(contentType);
    // Without content only the OID is written, which matches the absent-content case that read
    // accepts.
    if(content != null)
      ret.addComponent(new ConSpec(0, content.toASN1()));
    return ret;
  }

  @Override
  public String toString()
  {
    return format(false);
  }

  public void release()
  {
    Releaser.release(content);
  }
}
