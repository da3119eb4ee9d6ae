/*
 * Wraps one X.509 certificate, loaded from a file or from bytes, and offers accessors for its
 * fields, signature checks, RSA operations with its public key, PEM encoding and decoding, and
 * validity, chain and revocation checks. Each load method calls reset first, so a load replaces
 * the previous certificate and bytes, and the accessors read from the parsed certificate. validate
 * and verifyChain build separate CertificateManager instances for the CA and root CA certificates
 * through loadCaCertificate, using paths from ConfigAccessor, and keep them in caManager and
 * rootCaManager for verifyRevocation and the chain verifier. Most failures come back as a boolean
 * or int result, with a message stored for getErrorMessage.
 */
package com.normerio.hsjpki.cert;

import com.normerio.hsjpki.common.conf.ConfigAccessor;
import com.normerio.hsjpki.common.conf.ConfigText;
import com.normerio.hsjpki.common.util.DateUtil;
import com.normerio.hsjpki.common.util.StringFormatter;
import com.normerio.hsjpki.crypto.BadPaddingException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.Named;
import com.normerio.hsjpki.crypto.NoSuchAlgorithmException2;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.SignatureEngine;
import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.crypto.cert.CertPathException;
import com.normerio.hsjpki.crypto.collection.Extension;
import com.normerio.hsjpki.crypto.provider.rsa.RSACipher;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DistributionPoint;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.util.Base64Exception;
import com.normerio.hsjpki.pki.util.Base64InputStream;
import com.normerio.hsjpki.pki.util.Base64OutputStream;
import com.normerio.hsjpki.pki.x509.SimpleChainVerifier;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.wrapper.PkiUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;

public class CertificateManager
{
  /**
   * Role codes; CA_TYPE and ROOT_CA_TYPE share their values with CA_LEVEL and ROOT_LEVEL, which
   * loadCaCertificate and verifyRevocation use to pick the CA (1) or the root CA (any other
   * value).
   */
  public static final int ROOT_CA_TYPE = 2;
  private static final int CA_LEVEL = 1;
  private static final int ROOT_LEVEL = 2;
  public static final int USER_TYPE = 0;
  public static final int CA_TYPE = 1;
  public static final int CRL_TYPE = 3;
  /**
   * Raw bytes from the last load; reset sets this to null.
   */
  private byte[] certBytes;
  /**
   * Set by loadCaCertificate for level 1, and rootCaManager for other levels; null until that runs
   * on this instance.
   */
  private CertificateManager caManager;
  private CertificateManager rootCaManager;
  private X509Certificate certificate;
  private String errorMessage;
  /**
   * Static and reassigned by every constructor, so all instances share the values read by the most
   * recent construction.
   */
  private static String PEM_HEADER;
  private static String PEM_HEADER_BLOCK;
  private static String PEM_FOOTER;
  private StringFormatter stringFormatter;
  private ConfigAccessor configReader;
  private static String LINE_BREAK = "\r\n";
  private String crlDistributionPoint;

  public CertificateManager()
  {
    this.stringFormatter = new StringFormatter();

    this.configReader = new ConfigAccessor();

    PEM_HEADER = ConfigAccessor.getString("PEM_HEADER");

    // encodePem puts this block before the Base64 body, so PEM output starts with a newline, then
    // the header and CRLF.
    PEM_HEADER_BLOCK = "\n" + PEM_HEADER + LINE_BREAK;

    PEM_FOOTER = ConfigAccessor.getString("PEM_FOOTER");

    this.crlDistributionPoint = ConfigAccessor.getString("CRL_DP");
  }

  /**
   * Returns null when the certificate has no CRL distribution points extension; otherwise returns
   * the name of the first distribution point only.
   */
  public static String extractCrlDistributionPoint(X509Certificate cert)
    throws ASN1Exception
  {
    byte[] bExtension = cert.getExtensionValue(ObjectID.crlDistributionPoints.getOid());

    if (bExtension == null) {
      return null;
    }

    int size = bExtension.length;

    String str = new String(bExtension);

    // The extension value must decode to a SEQUENCE, whose first component is parsed as the first
    // DistributionPoint; any other shape raises ClassCastException or ASN1Exception.
    SEQUENCE rootSeq = (SEQUENCE)DERCoder.decode(bExtension);

    ASN1 seq = rootSeq.getComponentAt(0);

    DistributionPoint distributionPoint = new DistributionPoint(seq);

    String fourNames = distributionPoint.getPointName().toString();

    // Drops the first five characters of the point name's string form; a ten-character string, for
    // example, yields its last five characters.
    return fourNames.substring(5, fourNames.length());
  }

  /**
   * Checks this certificate against a CRL read from a fixed relative path. The CRL must load, be
   * currently valid and verify with the selected CA's public key, and the certificate passes only
   * when verifyWithKey returns false for it. type 1 selects caManager and other values select
   * rootCaManager. The method returns true on a pass. Failures inside the try store a message and
   * return false; a null manager throws.
   */
  private boolean verifyRevocation(int type)
    throws Exception
  {
    CertificateManager icm = new CertificateManager();
    icm = null;
    CertificateManager currentCert = icm;

    if (type == 1)
      currentCert = this.caManager;
    else {
      currentCert = this.rootCaManager;
    }
    // The selected manager comes from loadCaCertificate, so that method must run first for the
    // same level.
    if (currentCert == null)
    {
      throw new Exception("CA 인증서가 로드되지 않았습니다. ");
    }

    PublicKey2 pk = null;

    if (type == 1)
      pk = this.caManager.getPublicKey();
    else {
      pk = this.rootCaManager.getPublicKey();
    }

    boolean result = true;
    try
    {
      CrlLoader parser = new CrlLoader();

      String CRL_LOAD_PATH = "./classes/examples/pki/test.crl";

      if (parser.loadFromFile(CRL_LOAD_PATH)) {
        if (parser.isValidNow())
        {
          System.out.println(getCertificate().describe(false));

          if (parser.verifyAgainst(pk))
          {
            // A false answer from verifyWithKey for this certificate counts as not revoked, so the
            // result stays true.
            if (!parser.verifyWithKey(getCertificate()))
            {
              result = true;
              return result;
            }
            result = false;
            setErrorMessage(ConfigText.getString("CRL_REVOCEKED"));

            return result;
          }
          result = false;
          setErrorMessage(ConfigText.getString("CRL_FAIL_VERIFY"));
        }
        else
        {
          result = false;
          setErrorMessage(ConfigText.getString("CRL_FAIL_VALIDITY"));
        }
      }
      else
      {
        result = false;
        setErrorMessage(ConfigText.getString("CRL_FAIL_LOAD"));
      }
    }
    catch (Exception e) {
      result = false;
      setErrorMessage("Exception 발생\n " + e);
    }
    return result;
  }

  /**
   * Compares the Base64 of the whole array with the Base64 of a copy of its first
   * PEM_HEADER.length() bytes. The two match only when the array is exactly that long. An array
   * shorter than the header makes arraycopy throw IndexOutOfBoundsException.
   */
  private boolean matchesPemHeader(byte[] certByte)
  {
    boolean matchesPemHeader;
    if (certByte != null) {
      byte[] header = new byte[PEM_HEADER.length()];
      System.arraycopy(certByte, 0, header, 0, header.length);

      String h1 = PkiUtil.base64Encode(certByte);
      String h2 = PkiUtil.base64Encode(header);
      matchesPemHeader = h1.equals(h2);
    } else {
      matchesPemHeader = false;
    }
    return matchesPemHeader;
  }

  private void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  /**
   * Loads the CA certificate (type 1) or the root CA certificate (other types) from a configured
   * path. The certificate must then be within validity and pass verifySignature. On success the
   * loaded instance goes into caManager or rootCaManager. Before the load, the field already holds
   * a new empty manager, and it keeps that manager when a step fails, while the error message is
   * stored on this instance.
   */
  private boolean loadCaCertificate(int type) throws Exception
  {
    boolean result = true;

    String CA_CERT_PATH = "";
    String CERT_NM = "";
    String CA_URL = "";

    if (type == 1) {
      CA_CERT_PATH = ConfigAccessor.getString("CA_URL");
      CERT_NM = ConfigAccessor.getString("CA_CERT");
      this.caManager = new CertificateManager();
    } else {
      CA_CERT_PATH = ConfigAccessor.getString("ROOT_CA_URL");
      CA_URL = ConfigAccessor.getString("ROOT_CA_DN");
      CERT_NM = ConfigAccessor.getString("ROOT_CA_CERT");
      this.rootCaManager = new CertificateManager();
    }
    CertificateManager currentCert = new CertificateManager();

    // The path joins three configured parts: for the CA it is CA_URL, an empty string and CA_CERT;
    // for the root it is ROOT_CA_URL, ROOT_CA_DN and ROOT_CA_CERT.
    if (currentCert.loadCertificateFromPath(CA_CERT_PATH + CA_URL + CERT_NM))
    {
      if (!currentCert.isWithinValidity()) {
        setErrorMessage(ConfigText.getString("CA_CERT_FAIL_VALIDITY"));
        result = false;
        return result;
      }
      System.out.println("CA 인증서 유효기간 체크 성공  ");

      if (!currentCert.verifySignature()) {
        setErrorMessage(ConfigText.getString("CA_CERT_FAIL_VERIFY"));
        result = false;
        return result;
      }
      System.out.println("CA 인증서 전자 서명 검증 성공  ");

      if (type == 1)
        this.caManager = currentCert;
      else {
        this.rootCaManager = currentCert;
      }

    }
    else
    {
      setErrorMessage(ConfigText.getString("CERT_FAIL_LOAD"));
      result = false;
    }
    return result;
  }

  /**
   * Any exception from verifySelf, including a NullPointerException when no certificate is set,
   * gives false after the stack trace is printed.
   */
  private boolean verifySignature()
  {
    boolean result = true;
    try {
      this.certificate.verifySelf();
      result = true;
    } catch (Exception e) {
      e.printStackTrace();
      result = false;
    }
    return result;
  }

  /**
   * Reads the whole file into memory in chunks of up to 3000 bytes. When opening or reading fails
   * it stores the exception message and returns null; an exception from closing the stream still
   * propagates.
   */
  private byte[] readFile(String path)
    throws Exception
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    byte[] readByte = new byte[3000];
    FileInputStream fis = null;
    try
    {
      fis = new FileInputStream(path);
      int readSize;

      while ((readSize = fis.read(readByte)) != -1)
      {
        baos.write(readByte, 0, readSize);
      }

      return baos.toByteArray();
    } catch (Exception e) {
      setErrorMessage(e.getMessage());
    } finally {
      if (fis != null) {
        fis.close();
      }
      if (baos != null) {
        baos.close();
      }
    }
    return null;
  }

  /**
   * Gives each load an empty certificate object, so a failed load leaves nothing from the previous
   * certificate.
   */
  private void reset()
  {
    this.certBytes = null;
    this.certificate = new X509Certificate();
  }

  /**
   * Returns 0 when SimpleChainVerifier accepts the chain against the CA and root CA certificates,
   * and 1 otherwise. A CA certificate that fails to load is not added as an anchor. Only
   * CertPathException is caught; other exceptions, such as one from loadCaCertificate, propagate.
   */
  public int verifyChain(Extension certChainVector)
    throws Exception
  {
    X509Certificate[] certChain;
    try
    {
      Object[] cert = certChainVector.toArray();
      certChain = new X509Certificate[certChainVector.size()];
      for (int i = 0; i < cert.length; i++)
      {
        // Every element of the vector must be an X509Certificate, or a ClassCastException
        // propagates; the array keeps the vector's order.
        certChain[i] = ((X509Certificate)cert[i]);
      }
      SimpleChainVerifier crv = new SimpleChainVerifier();
      if (loadCaCertificate(CA_LEVEL))
        crv.add(this.caManager.certificate);
      if (loadCaCertificate(ROOT_LEVEL))
        crv.add(this.rootCaManager.certificate);
      if (crv.verify(certChain)) {
        return 0;
      }
    }
    catch (CertPathException nsae) {
      setErrorMessage(ConfigText.getString("FAIL_CERTIFICATE"));
      nsae.printStackTrace();
    }
    return 1;
  }

  public String getSignatureAlgorithm()
  {
    return this.certificate.getSigAlgName();
  }

  /**
   * Base64-decodes the signature text and then uses the loaded certificate's public key through
   * verifySignatureWithAlgorithm.
   */
  public boolean verifySignatureBase64(String signAlgo, byte[] msg, String signature)
    throws Exception
  {
    return verifySignatureWithAlgorithm(signAlgo, msg, PkiUtil.base64DecodeBytes(signature));
  }

  /**
   * Parses publicKey as an encoded certificate, not a bare key. The digest comes from that
   * certificate's own signature algorithm name: "SHA256withRSA" contains "SHA2" and selects
   * SHA-256/RSA, while "SHA1withRSA" selects SHA-1/RSA. Any exception prints its stack trace and
   * yields false.
   */
  public boolean verifyRsaSignature(String sig, byte[] data, byte[] publicKey)
    throws Exception
  {
    boolean result = false;
    try
    {
      X509Certificate[] certChain = new X509Certificate[1];
      certChain[0] = new X509Certificate(publicKey);

      int alg = 1;

      if (certChain[0].getSigAlgName().indexOf("SHA2") > -1)
        alg = 2;
      else {
        alg = 1;
      }
      PublicKey2 pubKey = certChain[0].getPublicKey();
      byte[] sigBytes = PkiUtil.base64DecodeBytes(sig);
      if (alg == 1) {
        SignatureEngine sig2 = SignatureEngine.getInstance("SHA-1/RSA", Algorithms.ALIAS);

        sig2.initVerify(pubKey);
        sig2.update(data);
        result = sig2.verify(sigBytes);
      }
      else {
        SignatureEngine sig2 = SignatureEngine.getInstance("SHA-256/RSA", Algorithms.ALIAS);
        sig2.initVerify(pubKey);
        sig2.update(data);
        result = sig2.verify(sigBytes);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Returns null for null or empty input. Otherwise it removes CRLF sequences, except as
   * replaceExceptLast keeps the last one, then cuts the header and footer by their configured
   * character counts before Base64-decoding. The trimmed text must therefore begin and end with
   * exactly the configured header and footer.
   */
  public byte[] decodePem(String pem)
    throws Base64Exception, Exception
  {
    byte[] bResult = null;
    if (!this.stringFormatter.nullToEmpty(pem).equals(""))
    {
      pem = this.stringFormatter.replaceExceptLast(pem.trim(), LINE_BREAK, "");
      bResult = PkiUtil.base64DecodeBytes(this.stringFormatter.safeSubstring(pem, PEM_HEADER.length(), pem.length() - PEM_HEADER.length() - PEM_FOOTER.length()).toString());
    }

    return bResult;
  }

  public int getSerialNumberInt()
  {
    // intValue narrows the serial number to an int, so a serial wider than 32 bits is not returned
    // intact; getSerialNumberBytes returns the byte form instead.
    return this.certificate.getSerialNumber().intValue();
  }

  /**
   * Takes the first comma-separated part of the subject name and returns its value when it splits
   * on '=' into exactly two pieces, whatever the attribute is. For example, "CN=user01,O=Org"
   * gives "user01", while "CN=a=b,O=Org" returns the whole name unchanged.
   */
  public String getSubjectCommonName() {
    String fourNames = this.certificate.getSubjectDN().getName();

    String[] splitFourName = fourNames.split(",");

    if (splitFourName.length > 0) {
      String[] splitCn = splitFourName[0].split("=");

      if (splitCn.length == 2) {
        fourNames = splitCn[1];
      }
    }
    return fourNames;
  }

  public String getNotBeforeFormatted() {
    return DateUtil.formatDate(this.certificate.getNotBefore(), "yyyy-MM-dd");
  }

  public Named getSubject() {
    return this.certificate.getSubjectDN();
  }

  public String getNotBeforeText() {
    return this.certificate.getNotBefore().toString();
  }

  public int getVersion() {
    return this.certificate.getVersion();
  }

  /**
   * Returns 0 or 1. Level 0 checks only the validity period. Level 1 and above also load both CA
   * certificates and run the revocation check against the CA. A failed step sets 1, but later
   * steps still run, so the stored message comes from the last failure. Any exception gives 1 with
   * a generic message.
   */
  public int validate(int level)
  {
    int result = 0;
    try
    {
      if (!isWithinValidity()) {
        setErrorMessage(ConfigText.getString("USER_CERT_FAIL_VALIDITY"));
        result = 1;
      }
      else
      {
        result = 0;
      }
      if (level >= 1)
      {
        if (!loadCaCertificate(1))
          result = 1;
        if (!loadCaCertificate(2)) {
          result = 1;
        }
        if (!verifyRevocation(1)) {
          result = 1;
        }

        System.out.println("유효한 CA 입니다.   ");
      }
    }
    catch (Exception e) {
      setErrorMessage(ConfigText.getString("FAIL_CHECK_VALID_CERT"));
      e.printStackTrace();
      result = 1;
    }
    return result;
  }

  /**
   * Returns null when decryptWithPrivateKey fails; otherwise it turns the bytes into a string with
   * the platform default charset.
   */
  public String decryptBase64String(String base64Str) throws Exception {
    byte[] decrypted = decryptWithPrivateKey(PkiUtil.base64DecodeBytes(base64Str));
    if (decrypted == null) {
      return null;
    }
    String result = new String(decrypted);
    return result;
  }

  /**
   * encryptWithPublicKey returns null after a caught cipher error, and that null is then passed to
   * base64Encode.
   */
  public String encryptToBase64(byte[] origin) throws Exception {
    String result = PkiUtil.base64Encode(encryptWithPublicKey(origin));
    return result;
  }

  public byte[] getSerialNumberBytes() {
    return this.certificate.getSerialNumber().toByteArray();
  }

  public boolean[] getKeyUsage() {
    return this.certificate.getKeyUsage();
  }

  public PublicKey2 getPublicKey() {
    return this.certificate.getPublicKey();
  }

  public Date getNotBefore() {
    return this.certificate.getNotBefore();
  }

  public Date getNotAfter() {
    return this.certificate.getNotAfter();
  }

  /**
   * Unlike loadCertificateFromBytes, this accepts either DER or Base64 input. Because the first
   * byte is read before the try, a null array throws NullPointerException and an empty array
   * throws ArrayIndexOutOfBoundsException to the caller.
   */
  public boolean parseCertificateBytes(byte[] certBytes) throws Exception {
    boolean result = false;
    InputStream inputStream = null;
    reset();
    this.certBytes = certBytes;
    // 0x30 is the DER SEQUENCE tag; anything else is read as Base64
    if (certBytes[0] == 48)
      inputStream = new ByteArrayInputStream(certBytes);
    else {
      inputStream = new Base64InputStream(new ByteArrayInputStream(certBytes));
    }
    try
    {
      // Parse failures are caught below; each stores its own message, and the method returns
      // false.
      this.certificate.parse(inputStream);
      result = true;
    }
    catch (CertPathException e)
    {
      setErrorMessage(ConfigText.getString("INVALID_CERT"));
      e.printStackTrace();
    }
    catch (NullPointerException e)
    {
      setErrorMessage("loadByteFormByte error(Cert. parsing error : NullpointerException)");
      e.printStackTrace();
    }
    catch (Exception e)
    {
      setErrorMessage("loadByteFormByte error");
      e.printStackTrace();
    }

    return result;
  }

  public X509Certificate getCertificate() {
    return this.certificate;
  }

  /**
   * After any load or reset a certificate object exists, so the throw covers only an instance that
   * was never loaded. Only CertPathException maps to false; other exceptions propagate.
   */
  public boolean isWithinValidity()
    throws Exception
  {
    boolean result = false;
    if (this.certificate == null) {
      throw new Exception(ConfigText.getString("CERT_FAIL_LOAD"));
    }
    try {
      this.certificate.checkValidity();
      result = true;
    } catch (CertPathException e) {
      result = false;
    }
    return result;
  }

  public String getErrorMessage() {
    return this.errorMessage;
  }

  /**
   * Same first-component split as getSubjectCommonName, applied to the issuer name.
   */
  public String getIssuerCommonName() {
    String fourNames = this.certificate.getIssuerDN().getName();

    String[] splitFourName = fourNames.split(",");

    if (splitFourName.length > 0) {
      String[] splitCn = splitFourName[0].split("=");

      if (splitCn.length == 2) {
        fourNames = splitCn[1];
      }
    }
    return fourNames;
  }

  /**
   * Returns the identifier of the first policy in the certificate policies extension as an OID
   * string. It reads component zero of the outer SEQUENCE, which is the first PolicyInformation,
   * and then that entry's component zero, which is the policy identifier. A missing extension, an
   * empty level or a decoding error gives "".
   */
  public String getPolicyOid(int policySeq)
  {
    byte[] extBytes = this.certificate.getExtensionValue(ObjectID.idCertificatePolicies.getOid());

    String policyOIDStr = "";

    if ((extBytes == null) || (extBytes.length < 1))
    {
      return policyOIDStr;
    }

    try
    {
      SEQUENCE seqObj = (SEQUENCE)DERCoder.decode(extBytes);

      if (seqObj == null)
      {
        return policyOIDStr;
      }

      ASN1 policyOIDs = seqObj.getComponentAt(0);

      if (policyOIDs == null)
      {
        return policyOIDStr;
      }

      ASN1 policy = policyOIDs.getComponentAt(0);

      if (policy == null)
      {
        return policyOIDStr;
      }
      byte[] policyBytes = DERCoder.encode(policy);

      // Fewer than three bytes means at most a tag and a length, with no OID content.
      if ((policyBytes == null) || (policyBytes.length < 3))
      {
        return policyOIDStr;
      }

      // skip the tag and length bytes of the encoded OID
      byte[] buf = new byte[policyBytes.length - 2];

      // Dropping exactly two bytes fits DER short-form lengths, that is, content under 128 bytes.
      // For example, a five-byte encoding with length 3 leaves three content bytes.
      for (int i = 2; i < policyBytes.length; i++)
      {
        buf[(i - 2)] = policyBytes[i];
      }

      ByteArrayInputStream bais = new ByteArrayInputStream(buf);

      policyOIDStr = ObjectID.readOidString(bais, buf.length);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return policyOIDStr;
  }

  /**
   * Verifies msg with the certificate's public key, using the named algorithm from the
   * Algorithms.ALIAS provider. Instead of throwing, it returns false and stores a message that
   * depends on the kind of failure. A missing key is thrown inside the try and reaches the last
   * catch, so FAIL_VERIFY replaces the CERT_NOT_FOUND message set just before.
   */
  public boolean verifySignatureWithAlgorithm(String algorithm, byte[] msg, byte[] signature)
  {
    try
    {
      if (getPublicKey() == null) {
        setErrorMessage(ConfigText.getString("CERT_NOT_FOUND"));
        throw new Exception(ConfigText.getString("CERT_NOT_FOUND"));
      }
      SignatureEngine sig = SignatureEngine.getInstance(algorithm, Algorithms.ALIAS);

      sig.initVerify(getPublicKey());
      sig.update(msg);

      return sig.verify(signature);
    } catch (NoSuchAlgorithmException2 e) {
      this.errorMessage = ConfigText.getString("NOSUCH_ALGORITHM");
      e.printStackTrace();
    } catch (InvalidKeyException2 e) {
      this.errorMessage = ConfigText.getString("INVAILD_KEY");
      e.printStackTrace();
    } catch (SignatureException e) {
      this.errorMessage = ConfigText.getString("VERIFY_FAIL_UPDATE");
      e.printStackTrace();
    } catch (Exception e) {
      this.errorMessage = ConfigText.getString("FAIL_VERIFY");
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Encrypts the whole input in one doFinal call with the certificate's public key. After an
   * algorithm, key or padding error it stores a message and returns null; other exceptions
   * propagate.
   */
  public byte[] encryptWithPublicKey(byte[] origin)
    throws Exception
  {
    byte[] encData = null;
    try {
      RSACipher cipher = new RSACipher();
      cipher.init(1, getPublicKey(), SecureRandom.getInstance("SHA1PRNG"));

      encData = cipher.doFinal(origin, 0, origin.length);
    }
    catch (NoSuchAlgorithmException e) {
      setErrorMessage(ConfigText.getString("NOSUCH_ALGORITHM"));
      e.printStackTrace();
    } catch (InvalidKeyException2 e) {
      setErrorMessage(ConfigText.getString("INVAILD_KEY"));
      e.printStackTrace();
    } catch (BadPaddingException e) {
      setErrorMessage(ConfigText.getString("BAD_PADDING"));
      e.printStackTrace();
    }

    return encData;
  }

  public String getNotAfterFormatted() {
    return DateUtil.formatDate(this.certificate.getNotAfter(), "yyyy-MM-dd");
  }

  /**
   * Returns null for null input. Otherwise it returns PEM_HEADER_BLOCK, the Base64 text, CRLF and
   * PEM_FOOTER, in that order.
   */
  public String encodePem(byte[] inputData)
    throws Base64Exception, IOException, Exception
  {
    String result = null;
    String encodedStr = null;
    if (inputData == null) {
      return result;
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    Base64OutputStream b64os = new Base64OutputStream(baos, true);

    b64os.write(inputData);
    // The buffer is read while the Base64 stream is still open, so the body is whatever has
    // reached baos by this point.
    b64os.flush();

    encodedStr = baos.toString();

    baos.close();
    b64os.close();

    result = PEM_HEADER_BLOCK + encodedStr + LINE_BREAK + PEM_FOOTER;

    return result;
  }

  /**
   * Parses the file bytes directly, with no Base64 step. It returns false without parsing when the
   * read returns null or matchesPemHeader is true. Read and parse errors store CERT_FAIL_LOAD and
   * return false.
   */
  public boolean loadCertificateFromPath(String certPath)
    throws Exception
  {
    reset();

    boolean result = false;
    try
    {
      this.certBytes = readFile(certPath);

      if ((this.certBytes != null) && (!matchesPemHeader(this.certBytes))) {
        this.certificate.parse(new ByteArrayInputStream(this.certBytes));

        result = true;
      }
      else {
        result = false;
      }
    }
    catch (Exception e) {
      setErrorMessage(ConfigText.getString("CERT_FAIL_LOAD"));
      e.printStackTrace();
    }
    return result;
  }

  /**
   * The extension OID comes from the CRL_DP configuration key. The result is the extension's raw
   * encoded bytes turned into a string with the default charset; null when the extension is
   * absent.
   */
  public String getCrlDistributionPointValue() {
    String result;
    byte[] extBytes = this.certificate.getExtensionValue(this.crlDistributionPoint);
    if (extBytes == null)
      result = null;
    else {
      result = new String(extBytes);
    }
    return result;
  }

  public String getNotAfterText() {
    return this.certificate.getNotAfter().toString();
  }

  /**
   * Detects DER or Base64 from the first byte, like parseCertificateBytes. Here an empty file
   * raises its index exception inside the try, so it returns false with CERT_FAIL_LOAD.
   */
  public boolean loadCertificateFromFile(String certPath) throws Exception {
    reset();
    boolean result = false;
    InputStream inputStream = null;
    try
    {
      this.certBytes = readFile(certPath);

      if (this.certBytes != null) {
        if (this.certBytes[0] == 48)
          inputStream = new ByteArrayInputStream(this.certBytes);
        else {
          inputStream = new Base64InputStream(new ByteArrayInputStream(this.certBytes));
        }
        this.certificate.parse(inputStream);
        result = true;
      }
      else {
        result = false;
      }
    }
    catch (Exception e) {
      setErrorMessage(ConfigText.getString("CERT_FAIL_LOAD"));
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Accepts DER bytes only. A null array returns false without setting a message.
   */
  public boolean loadCertificateFromBytes(byte[] certBytes) throws Exception
  {
    reset();
    boolean result = false;

    try
    {
      this.certBytes = certBytes;
      if (this.certBytes != null) {
        this.certificate.parse(new ByteArrayInputStream(this.certBytes));

        result = true;
      }
      else {
        result = false;
      }
    }
    catch (Exception e) {
      setErrorMessage(ConfigText.getString("CERT_FAIL_LOAD"));
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Runs the RSA cipher in mode 2 over the whole array in one doFinal call. After an algorithm,
   * key or padding error it stores a message and returns null; a null array raises
   * NullPointerException to the caller.
   */
  public byte[] decryptWithPrivateKey(byte[] encData) {
    byte[] result = null;
    try {
      RSACipher cipher = new RSACipher();
      cipher.init(2, getPublicKey(), SecureRandom.getInstance("SHA1PRNG"));

      result = cipher.doFinal(encData, 0, encData.length);
    }
    catch (NoSuchAlgorithmException e) {
      setErrorMessage(ConfigText.getString("NOSUCH_ALGORITHM"));
      e.printStackTrace();
    } catch (InvalidKeyException2 e) {
      setErrorMessage(ConfigText.getString("INVAILD_KEY"));
      e.printStackTrace();
    } catch (BadPaddingException e) {
      setErrorMessage(ConfigText.getString("BAD_PADDING"));
      e.printStackTrace();
    }
    return result;
  }

  public Named getIssuerName() {
    return this.certificate.getIssuerDN();
  }
}
