/*
 * Streaming counterpart of ContentInfo: the same SEQUENCE of an OID plus optional [0] content, but
 * the content is a ContentStream that reads from an InputStream instead of from a decoded ASN.1
 * value. A separate static registry maps each OID to a ContentStream class. read looks the type up
 * there and hands the inner [0] stream to the new instance. toASN1 marks the [0] wrapper for
 * indefinite-length encoding.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.util.Releaser;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PKCS#7 Content Info
 */
public class ContentInfoStream
{
  private ObjectID contentType;
  private ContentStream content;
  /**
   * Independent of ContentInfo's registry, so a type registered there is not known here. As in
   * ContentInfo, it must stay declared above the static block that fills it.
   */
  private static PKCS7Register registry = new PKCS7Register();

  // Registers the content stream implementations known by default
  static
  {
    // Six types are mapped by default, with no entry for the newer enveloped-data OID that
    // ContentInfo registers.
    registerType(ObjectID.pkcs7Data, DataStream.class);
    registerType(ObjectID.pkcs7DigestedData, DigestedDataStream.class);
    registerType(ObjectID.pkcs7SignedData, SignedDataStream.class);
    registerType(ObjectID.pkcs7EnvelopedData, EnvelopedDataStream.class);
    registerType(ObjectID.pkcs7SignedAndEnvelopedData, SignedAndEnvelopedDataStream.class);
    registerType(ObjectID.pkcs7EncryptedData, EncryptedDataStream.class);
  }

  private ContentInfoStream()
  {
  }

  public ContentInfoStream(ObjectID contentType)
  {
    this();
    this.contentType = contentType;
    this.content = null;
  }

  public ContentInfoStream(ContentStream content)
  {
    this();
    this.contentType = content.getContentType();
    this.content = content;
  }

  public ContentInfoStream(InputStream is) throws IOException, PKCSException
  {
    this();
    // A DERInputStream is used as is, so this parse shares the caller's read position; any other
    // stream is wrapped.
    if((is instanceof DERInputStream))
    {
      read((DERInputStream)is);
      return;
    } else
    {
      read(new DERInputStream(is));
      return;
    }
  }

  public static ContentStream createContent(ObjectID contentType)
    throws PKCSException
  {
    try
    {
      return (ContentStream)registry.getInstance(ContentStream.class, contentType, false);
    }
    catch(InstantiationException e)
    {
      throw new PKCSException("주어진 객체 식별자(OID)에 대해 등록된 PKCS#7 타입이 없습니다.");
    }
  }

  public static ContentStream parseContent(ObjectID contentType, InputStream in)
    throws IOException, PKCSException
  {
    try
    {
      ContentStream ret = (ContentStream)createContent(contentType);
      // The stream is handed to the content unchanged. DataStream, for one, wraps a non-DER stream
      // itself before it checks the tag.
      ret.read(in);
      return ret;
    }
    catch(PKCSException e)
    {
      throw new PKCSException(e.getMessage());
    }
  }

  public static void registerType(ObjectID contentType, Class cl)
  {
    registry.registerImplementation(ContentStream.class, contentType, cl);
  }

  public ContentStream getContent()
  {
    return content;
  }

  public String format(boolean detail)
  {
    StringBuffer ret = new StringBuffer();
    ret.append("내용 타입: " + contentType.getDisplayName() + " {\n");
    if(content == null)
      ret.append("내용이 없습니다.\n");
    else
      ret.append(content.format(detail) + "\n}");
    return ret.toString();
  }

  protected void read(DERInputStream in)
    throws IOException, PKCSException
  {
    DERInputStream din1 = in.readSequence();
    contentType = din1.readObjectID();
    // -1 from peekTag means nothing follows the OID, so the content is absent.
    if(din1.peekTag() == -1)
    {
      content = null;
      return;
    }
    DERInputStream din2 = din1.openContextSpecific();
    try
    {
      content = createContent(contentType);
    }
    catch(PKCSException e)
    {
      throw new PKCSException(e.getMessage());
    }
    // din2 is passed as a plain InputStream. Content classes such as DataStream detect that it is
    // already a DERInputStream and read from it directly.
    content.read(din2);
  }

  public void write(OutputStream out)
    throws IOException, PKCSException
  {
    DERCoder.writeAndFlush(toASN1(), out);
  }

  public ObjectID getContentType()
  {
    return contentType;
  }

  public ASN1 toASN1()
    throws PKCSException
  {
    SEQUENCE ret = new SEQUENCE(true);
    ret.addComponent(contentType);
    if(content != null)
    {
      ConSpec cs = new ConSpec(0, content.toASN1());
      // Indefinite length lets the content be emitted without its total size being known first.
      cs.setIndefinite(true);
      ret.addComponent(cs);
    }
    return ret;
  }

  public boolean hasContent()
  {
    return content != null;
  }

  public void release()
  {
    Releaser.release(content);
  }

  @Override
  public String toString()
  {
    return format(false);
  }
}
