/*
 * Reads and writes a PKCS #7 SignedData structure as a stream instead of holding the content in
 * memory. Reading parses the version, the digest algorithms and the content info, then wraps the
 * embedded content so the digests are computed while the caller consumes it; the certificates,
 * CRLs and signer infos come after the content and are parsed by readContents. Writing builds the
 * DER SEQUENCE from the fields and, in attached mode, wraps the content for digesting first. Each
 * SignerInfo gets this object as its digest provider, so digest lookups during signing or
 * verification come back to the shared DigestAlgorithms helper.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.Attribute;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;
import com.normerio.hsjpki.pki.x509.X509CRL;
import com.normerio.hsjpki.pki.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class SignedDataStream implements ContentStream, DigestProvider, EOFListener {

   /**
    * The rest of the class tests the literals 1 and 2 rather than these constants, so mode 1 is
    * attached (content embedded) and mode 2 is detached.
    */
   public static final int MODE_ATTACHED = 1;
   public static final int MODE_DETACHED = 2;
   protected int version;
   public static Class classRef = null;
   protected ObjectID contentType;
   protected ContentInfoStream contentInfo;
   /**
    * Created with the default set of algorithms; the constructor taking explicit algorithms
    * replaces it with a pre-filled helper.
    */
   DigestAlgorithms digestAlgorithms = new DigestAlgorithms(this);
   protected Vector signerInfos;
   protected X509Certificate[] certificates;
   protected X509CRL[] crls;
   protected InputStream content;
   protected DERInputStream derInput;
   protected int mode;


   /**
    * Defaults are version 1, an empty signer list and attached mode; every public constructor
    * chains here first.
    */
   protected SignedDataStream() {
      this.version = 1;
      this.signerInfos = new Vector();
      this.mode = 1;
   }

   public SignedDataStream(ObjectID contentType) {
      this();
      this.contentType = contentType;
   }

   public SignedDataStream(InputStream input) throws PKCSException, IOException {
      this();
      this.read(input);
   }

   /**
    * The content type is fixed to Data. The content is not wrapped here: attached mode wraps it in
    * encode, and detached mode wraps it as signer infos are added.
    */
   public SignedDataStream(InputStream content, int mode) {
      this();
      this.contentType = ObjectID.pkcs7Data;
      this.content = content;
      this.mode = mode;
   }

   /**
    * Detached mode with a known algorithm list, so the content is wrapped for digesting at once
    * instead of waiting for addSignerInfo.
    */
   public SignedDataStream(InputStream content, AlgorithmID[] digestAlgorithms) throws IOException {
      this();
      this.content = content;
      this.mode = 2;
      this.digestAlgorithms = new DigestAlgorithms(this, digestAlgorithms);
      try {
         this.content = this.digestAlgorithms.wrapStream(this.content, true);
      } catch (AlgorithmException ex) {
         throw new IOException("다이제스트 알고리즘이 구현되지 않았습니다: " + ex.getMessage());
      }

   }


   /**
    * Tries the system class loader first and falls back to Class.forName; if both fail, null is
    * returned instead of an exception.
    */
   public static Class loadClass(String className) {
      Class theClass = null;

      try {
         ClassLoader loader = ClassLoader.getSystemClassLoader();
         theClass = loader.loadClass(className);
      } catch (Exception ex) {
         try {
            theClass = Class.forName(className);
         } catch (Exception ignored) {
            ;
         }
      }

      return theClass;
   }

   @Override
   public ObjectID getContentType() {
      // Always reports the SignedData type, not the inner content type held in contentType.
      return ObjectID.pkcs7SignedData;
   }

   /**
    * Linear scan that returns the first certificate whose issuer and serial match; an absent array
    * and a scan that finds nothing both raise the same exception.
    */
   public X509Certificate findCertificate(IssuerAndSerialNumber issuerAndSerial) throws PKCSException {
      if(this.certificates == null) {
         throw new PKCSException("인증서를 찾을 수 없습니다.");
      } else {
         int i;
         for(i = 0; i < this.certificates.length && !issuerAndSerial.matches(this.certificates[i]); ++i) {
            ;
         }

         if(i == this.certificates.length) {
            throw new PKCSException("인증서를 찾을 수 없습니다.");
         } else {
            return this.certificates[i];
         }
      }
   }

   @Override
   public String format(boolean verbose) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("버전: " + this.version + "\n");
      AlgorithmID[] aIDs = this.digestAlgorithms.getAlgorithmIDs();
      if(aIDs.length > 0) {
         buffer.append("다이제스트 알고리즘: ");

         for(int i = 0; i < aIDs.length; ++i) {
            buffer.append(aIDs[i].getOid() + ",");
         }

         // Drops the trailing comma left by the loop, e.g. two algorithms give "a,b," which
         // becomes "a,b"; it only runs when at least one algorithm exists.
         buffer.setLength(buffer.length() - 1);
         buffer.append("\n");
      }

      // contentInfo is set only by read() or encode(), so it is omitted before either of them.
      if(this.contentInfo != null) {
         buffer.append("내용 정보: {\n" + this.contentInfo.format(verbose));
         buffer.append("\n}\n");
      }
      if(this.certificates != null) {
         buffer.append("인증서: " + this.certificates.length + "\n");
      }

      if(this.crls != null) {
         buffer.append("CRL: " + this.crls.length + "\n");
      }

      if(verbose) {
         Enumeration e = this.signerInfos.elements();

         int index;
         // Signer infos are numbered from 1 in the verbose output.
         for(index = 1; e.hasMoreElements(); ++index) {
            buffer.append("서명자 정보 " + index + ": {\n");
            SignerInfo signerInfo = (SignerInfo)e.nextElement();
            buffer.append(signerInfo.describe(true) + "}");
         }
      } else {
         buffer.append("서명자 정보 " + this.signerInfos.size() + "\n");
      }

      return buffer.toString();
   }

   /**
    * The content digest comes from the helper, which holds what was gathered from the wrapped
    * content stream or set through updateDigest. Without authenticated attributes it is compared
    * directly with the digest recovered from the signature. With them, it must first equal the
    * messageDigest attribute, and the value checked against the signature becomes the hash of the
    * DER-encoded attribute SET. A SignatureException passes through unchanged; any other failure
    * is wrapped in one.
    */
   public void verifySignature(PublicKey2 pk, int signerIndex) throws SignatureException {
      if(signerIndex >= 0 && signerIndex < this.signerInfos.size()) {
         Attribute[] authenticatedAttributes = ((SignerInfo)this.signerInfos.elementAt(signerIndex)).getAuthenticatedAttributes();

         try {
            AlgorithmID digestAlgorithm = ((SignerInfo)this.signerInfos.elementAt(signerIndex)).getDigestAlgorithm();
            byte[] digest = this.computeDigest(digestAlgorithm);
            if(authenticatedAttributes != null) {
               // with authenticated attributes the signature covers the digest of the encoded attribute set
               if(!ArrayUtils.areEqual(digest, this.getMessageDigest(signerIndex))) {
                  throw new SignatureException("서명 검증 오류 발생!");
               }

               // The attribute SET is hashed with the signer's own digest algorithm through the
               // "hsjpki" provider.
               MessageDigest2 signature = MessageDigest2.getInstance(digestAlgorithm.getJavaName(), "hsjpki");
               digest = signature.digest(DERCoder.encode(new SET(authenticatedAttributes)));
            }

            byte[] signedDigest = ((SignerInfo)this.signerInfos.elementAt(signerIndex)).decryptDigest(pk);
            if(!ArrayUtils.areEqual(digest, signedDigest)) {
               throw new SignatureException("서명 검증 오류 발생!");
            }
         } catch (SignatureException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new SignatureException("서명 검증 오류: " + ex.getMessage());
         }
      } else {
         throw new SignatureException("서명자 정보(SignerInfo)가 존재하지 않거나 잘못된 인덱스입니다.");
      }
   }

   /**
    * Stores a digest value directly in the helper, so a digest computed outside this stream can be
    * supplied for a detached signature.
    */
   public void updateDigest(AlgorithmID digestAlgorithm, byte[] digestValue) throws AlgorithmException {
      this.digestAlgorithms.setDigestValue(digestAlgorithm, digestValue);
   }

   /**
    * The signer's digest algorithm is registered before the signer is stored. In detached mode the
    * content is wrapped again after each addition, with the new algorithm in the set.
    */
   public void addSignerInfo(SignerInfo signerInfo) throws AlgorithmException {
      signerInfo.digestProvider = this;
      this.digestAlgorithms.addAlgorithm(signerInfo.getDigestAlgorithm());
      if(this.mode == 2) {
         this.content = this.digestAlgorithms.wrapStream(this.content, false);
      }

      this.signerInfos.addElement(signerInfo);
   }

   @Override
   public void read(InputStream input) throws IOException, PKCSException {
      // Accepts a raw stream or an existing DERInputStream and steps into the outer SEQUENCE; the
      // fields must then be read in SignedData order: version, digest algorithms, content info.
      this.derInput = ((DERInputStream)(input instanceof DERInputStream?input:new DERInputStream(input))).readSequence();
      this.version = this.derInput.readInteger().intValue();

      try {
         this.digestAlgorithms.addAlgorithms((AlgorithmID[])SEQUENCE.parseElements(DERCoder.read(this.derInput), AlgorithmID.class));
      } catch (ASN1Exception e) {
         throw new IOException("다이제스트 알고리즘 파싱 오류 발생!");
      }

      this.contentInfo = new ContentInfoStream(this.derInput);
      this.contentType = this.contentInfo.getContentType();

      // No embedded content means a detached signature, so the trailing fields can be parsed
      // immediately.
      if(!contentInfo.hasContent()) {
         this.mode = 2;
         readContents();
      } else {
         // Embedded content is only handled when its type is Data, because it is cast to
         // DataStream below.
         if(!this.contentType.equals(ObjectID.pkcs7Data)) {
            throw new IOException("현재 SignedData는 내용 타입 Data만 지원합니다.");
         }

         // The content field is replaced by the wrapped stream; callers get it from getContent,
         // and reading it feeds the digests.
         this.content = ((DataStream)this.contentInfo.getContent()).getInputStream();

         try {
            this.content = this.digestAlgorithms.wrapStream(this.content, true);
         } catch (Exception ex) {
            throw new IOException("다이제스트 알고리즘이 구현되지 않았습니다: " + ex.getMessage());
         }

         // the remaining fields are read once the content has been consumed
         this.content = new NotifyEOFInputStream(this.content);
         ((NotifyEOFInputStream) this.content).addListener(this);
      }
   }

   /**
    * Adds the signers one by one, so each goes through the algorithm registration and, in detached
    * mode, the re-wrap.
    */
   public void addSignerInfos(SignerInfo[] signerInfos) throws AlgorithmException {
      for(int i = 0; i < signerInfos.length; ++i) {
         this.addSignerInfo(signerInfos[i]);
      }

   }

   public void setCRLs(X509CRL[] crls) {
      this.crls = crls;
   }

   public void setCertificates(X509Certificate[] certificates) {
      this.certificates = certificates;
   }

   @Override
   public byte[] computeDigest(AlgorithmID digestAlgorithm) throws AlgorithmException {
      return this.digestAlgorithms.getDigestValue(digestAlgorithm);
   }

   public X509CRL[] getCRLs() {
      return this.crls;
   }

   public int getVersion() {
      return this.version;
   }

   public AlgorithmID[] getDigestAlgorithms() {
      return this.digestAlgorithms.getAlgorithmIDs();
   }

   /**
    * Components are added in the order SignedData requires: version, digest algorithm SET, content
    * info, optional [0] certificates, optional [1] CRLs, then signer infos. contentLength is
    * handed to DataStream only when content is embedded.
    */
   protected ASN1 encode(int contentLength) throws PKCSException {
      if(this.signerInfos == null) {
         throw new PKCSException("명시된 서명자 정보가 없습니다.");
      } else {
         if(this.mode == 1) {
            try {
               this.content = this.digestAlgorithms.wrapStream(this.content, true);
            } catch (AlgorithmException ex) {
               throw new PKCSException("다이제스트 알고리즘이 구현되지 않았습니다: " + ex.getMessage());
            }
         }

         // An attached object with no content stream falls back to a content info carrying only
         // the Data type.
         if(this.mode == 1 && this.content != null) {
            this.contentInfo = new ContentInfoStream(new DataStream(this.content, contentLength));
         } else {
            this.contentInfo = new ContentInfoStream(ObjectID.pkcs7Data);
         }

         SEQUENCE sequence = new SEQUENCE(true);

         try {
            sequence.addComponent(new INTEGER(this.version));
            sequence.addComponent(new SET(this.digestAlgorithms.getAlgorithmIDs()));
            sequence.addComponent(this.contentInfo.toASN1());
            ConSpec certs;
            if(this.certificates != null) {
               certs = new ConSpec(0, new SET(this.certificates), true);
               sequence.addComponent(certs);
            }

            if(this.crls != null) {
               certs = new ConSpec(1, new SET(this.crls), true);
               sequence.addComponent(certs);
            }

            sequence.addComponent(new SET(this.signerInfos));
            return sequence;
         } catch (ASN1Exception ex) {
            throw new PKCSException(ex.toString());
         }
      }
   }

   public X509Certificate[] getCertificates() {
      return this.certificates;
   }

   /**
    * Copies the signer vector into a typed array.
    */
   public SignerInfo[] getSignerInfos() {
      return (SignerInfo[])ArrayUtils.toTypedArray(this.signerInfos, SignerInfo.class);
   }

   /**
    * Looks up the certificate by the signer's issuer and serial number, verifies the signature
    * with its public key and returns it. A failure in either the lookup or the verification
    * reaches the caller as the same exception.
    */
   public X509Certificate getSignerCertificate(int signerIndex) throws SignatureException {
      if(signerIndex >= 0 && signerIndex < this.signerInfos.size()) {
         try {
            IssuerAndSerialNumber issuerAndSerial = ((SignerInfo)this.signerInfos.elementAt(signerIndex)).getIssuerAndSerial();
            X509Certificate certificate = this.findCertificate(issuerAndSerial);
            if(certificate == null) {
               throw new SignatureException("서명을 검증하기 위한 인증서를 찾을 수 없습니다.");
            } else {
               this.verifySignature(certificate.getPublicKey(), signerIndex);
               return certificate;
            }
         } catch (Exception ex) {
            throw new SignatureException("서명자의 인증서를 찾을 수 없습니다.");
         }
      } else {
         throw new SignatureException("서명자 정보(SignerInfo)가 존재하지 않거나 잘못된 인덱스입니다.");
      }
   }

   @Override
   public void readContents() throws IOException {
      try {
         // optional [0] certificates and [1] CRLs precede the signer infos
         while(this.derInput.isContextSpecific()) {
            // Tag 0 holds certificates and tag 1 holds CRLs; the loop ends at the first element
            // that is not context-specific, which is the signer info SET.
            switch(this.derInput.readContextSpecificTag(48)) {
               case 0:
                  this.certificates = (X509Certificate[])SEQUENCE.parseElements(DERCoder.read(this.derInput), X509Certificate.class);
                  break;
               case 1:
                  this.crls = (X509CRL[])SEQUENCE.parseElements(DERCoder.read(this.derInput), X509CRL.class);
            }
         }

         // The parsed signer infos replace the vector, and each one is then pointed back at this
         // object so its digest requests reach the shared helper.
         this.signerInfos = ArrayUtils.toVector(SEQUENCE.parseElements(DERCoder.read(this.derInput), SignerInfo.class));
         Object[] signerInfos = ArrayUtils.toArray(this.signerInfos);

         for(int i = 0; i < signerInfos.length; ++i) {
            ((SignerInfo)signerInfos[i]).digestProvider = this;
         }

      } catch (ASN1Exception ex) {
         throw new IOException("객체 파싱 오류 발생!");
      }
   }

   @Override
   public ASN1 toASN1() throws PKCSException {
      // Encodes with a content length of -1, while writeTo with a length passes the caller's value
      // on to DataStream.
      return this.encode(-1);
   }

   /**
    * Replaces the content without wrapping it; in attached mode encode adds the digest wrapper
    * when the object is written.
    */
   public void setContent(InputStream content) {
      this.content = content;
   }

   /**
    * Encoding failures are turned into IOException so that both writeTo variants only throw I/O
    * errors.
    */
   public void writeTo(OutputStream out) throws IOException {
      try {
         DERCoder.writeAndFlush(this.toASN1(), out);
      } catch (PKCSException ex) {
         throw new IOException(ex.toString());
      }

   }

   public void writeTo(OutputStream out, int contentLength) throws IOException {
      try {
         DERCoder.writeAndFlush(this.encode(contentLength), out);
      } catch (PKCSException ex) {
         throw new IOException(ex.toString());
      }

   }

   /**
    * Returns the first value of the first messageDigest attribute, and throws if the signer has no
    * authenticated attributes or none of that type.
    */
   public byte[] getMessageDigest(int signerIndex) throws PKCSException {
      Attribute[] attributes = ((SignerInfo)this.signerInfos.elementAt(signerIndex)).getAuthenticatedAttributes();
      if(attributes == null) {
         throw new PKCSException("서명자 정보에 포함된 인증 속성이 없습니다.");
      } else {
         for(int i = 0; i < attributes.length; ++i) {
            if(attributes[i].getAttributeType().equals(ObjectID.pkcs9MessageDigest)) {
               return (byte[])attributes[i].getValues()[0].getValue();
            }
         }

         throw new PKCSException("인증 속성에 포함된 메시지 다이제스트가 없습니다.");
      }
   }

   public int getMode() {
      return this.mode;
   }

   @Override
   public String toString() {
      return this.format(false);
   }

   /**
    * After read this is the wrapped stream with the digest and end-of-stream layers, not the raw
    * content.
    */
   public InputStream getContent() {
      return this.content;
   }


}
