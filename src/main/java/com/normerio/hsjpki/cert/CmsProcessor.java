/*
 * Signs, envelopes and opens PKCS#7/CMS messages: signing builds SignedData, enveloping builds
 * EnvelopedData or SignedAndEnvelopedData for one recipient certificate, and verify,
 * verifyContentInfo and decryptAndCheck parse and check or decrypt them. Most results come back
 * through instance fields, not return values. The verify paths fill contentBytes and certificates,
 * createEnvelopedData fills symmetricKey, encryptedContent and result, and handled failures set
 * errorMessage, so getters should be read right after the call that set them.
 * SignedAndEnvelopedData content is deflate-compressed before signing and inflated after
 * decryption, so both ends must go through this class. verify and verifyContentInfo create a fresh
 * certificate set before dispatching to the private helpers that add to it.
 */
package com.normerio.hsjpki.cert;

import com.normerio.hsjpki.common.conf.ConfigText;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.LicenseConfig;
import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.crypto.cert.CertPathException;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPrivateKey;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.util.Base64Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.pkcs.ContentInfo;
import com.normerio.hsjpki.pki.pkcs.EncPrivateKeyInfo;
import com.normerio.hsjpki.pki.pkcs.EncryptedContentInfo;
import com.normerio.hsjpki.pki.pkcs.EnvelopedData;
import com.normerio.hsjpki.pki.pkcs.IssuerAndSerialNumber;
import com.normerio.hsjpki.pki.pkcs.PKCSException;
import com.normerio.hsjpki.pki.pkcs.RFC3852EnvelopedData;
import com.normerio.hsjpki.pki.pkcs.RecipientInfo;
import com.normerio.hsjpki.pki.pkcs.SignedAndEnvelopedData;
import com.normerio.hsjpki.pki.pkcs.SignedData;
import com.normerio.hsjpki.pki.pkcs.SignerInfo;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.wrapper.PkiUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
  * 전자서명 및 전자봉투 생성/검증 지원
  */
public class CmsProcessor {	
	/**
	 * Signer certificates collected by verifySignedAndEnvelopedData; stays null until verify or
	 * verifyContentInfo has run, since only those two create it.
	 */
	private Set certificates;	//서명자 인증서
	/**
	 * Plaintext or signed content from the latest verify or decrypt call, returned by both
	 * getContent and getDecryptedContent.
	 */
	private byte[] contentBytes;
	private String errorMessage;
	/**
	 * Set only by createEnvelopedData, from the enveloped data's getContentType2.
	 */
	private String result;
	/**
	 * Set only by createEnvelopedData, from whatever the enveloped data's
	 * getEncodedEncryptedContent returns.
	 */
	private byte[] symmetricKey;
	private byte[] encryptedContent;
	private byte[] pendingBytes;
	
	private void setErrorMessage(String str)
	{
		this.errorMessage = str;
	}
	
	/**
	 * The message is parsed, the key is imported through RsaSigner, recipient 0 is decrypted and
	 * inflated, and then each signer is checked. A signer failure returns false even though
	 * contentBytes already holds the decrypted plaintext. Any other exception, including a failed
	 * inflate, ends in the generic failure message.
	 */
	private boolean verifySignedAndEnvelopedData(byte[] signedAndEnvelope2, byte[] key2, String keyPW2)
	{
		// SignedAndEnvelopedData 서명 검증 및 내용 복호화
		boolean ok = false;
		try
		{
			SignedAndEnvelopedData data = new SignedAndEnvelopedData(new ByteArrayInputStream(signedAndEnvelope2));
			SignerInfo[] si = data.getSignerInfos();
			
			RsaSigner signer = new RsaSigner();
			if(signer.importKey(key2, keyPW2))
			{
				// Only recipient index 0 is decrypted, so the imported key must belong to the
				// first RecipientInfo.
				data.decryptForRecipient(signer.getKey(), 0);
				// The sender side deflates before encrypting, so the content is inflated here.
				// Content that is not a zlib stream makes inflate throw, which ends in the outer
				// catch.
				this.contentBytes = inflate(data.getContentBytes());
			}
			else
			{
				this.contentBytes = null;
				this.setErrorMessage(ConfigText.getString("FAIL_VERIFY_SIGNEDANDENVELOPEDDATA"));
				return false;
			}
			
			for(int i = 0; i < si.length; ++i)
			{
				try
				{
					// Judging by the catch below, a bad signature for signer i surfaces from this
					// call as SignatureException. The certificate is only recorded when the call
					// returns normally.
					X509Certificate cert = data.getSignerCertificate(i);
					this.certificates.add(cert);
					System.out.println("송신자 [" + cert.getSubjectDN() + "]의 서명 검증 OK");					
				}
				catch(SignatureException ex)
				{
					System.out.println("서명 검증 오류 발생");
					this.setErrorMessage("Verify error : SignatureException. certification position:"+i);
					return false;
				}
			}
			ok = true;
		}
		catch(Exception ex)
		{
			this.setErrorMessage(ConfigText.getString("FAIL_VERIFY_SIGNEDANDENVELOPEDDATA"));
			ex.printStackTrace();
		}
		return ok;
	}
	
	/**
	 * The deflater runs at level 9, which is the strongest compression. The loop drains the
	 * deflater until it reports finished, so output longer than the buf.length + 64 buffer is
	 * still collected in several writes. Empty input still produces a short zlib stream.
	 */
	private byte[] deflate(byte[] buf) throws Exception
	{		
		// 압축 결과가 입력보다 길어질 수 있으므로 끝날 때까지 반복해서 모은다
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] deflated = new byte[buf.length + 64];
	    Deflater deflater = new Deflater(9);
	    deflater.setInput(buf);
	    deflater.finish();	    
	    while (!deflater.finished())
	    {
	    	int count = deflater.deflate(deflated);
	    	out.write(deflated, 0, count);
	    }
	    // This releases the deflater's native memory. Without it, the memory is held until garbage
	    // collection.
	    deflater.end();
	    return out.toByteArray();
	}
	
	/**
	 * Output is drained in 10240-byte chunks until the stream ends.
	 */
	private byte[] inflate(byte[] buf) throws Exception
	{
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    byte[] inflated = new byte[10240];
	    Inflater inflater = new Inflater();
	    try
	    {
	    inflater.setInput(buf);
	    while (!inflater.finished())
	    {
	    	int count = inflater.inflate(inflated);
	    	// When no bytes come out and the inflater wants more input or a preset dictionary, the
	    	// loop would spin forever. Breaking here returns only what was inflated so far, which
	    	// happens with a truncated stream.
	    	if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
	    		break;
	    	out.write(inflated, 0, count);
	    }
	    }
	    finally
	    {
	    	inflater.end();
	    }
	    return out.toByteArray();
	}
	
	/**
	 * key2 must be an encrypted PKCS#8 key, and it is decrypted with key2PW. A non-RSA key fails
	 * the cast, gets caught, and returns false. Only recipient 0 is decrypted, and unlike the
	 * signed-and-enveloped path the content is not inflated.
	 */
	private boolean verifyEnvelopedData(byte[] envelope2, byte[] key2, String key2PW) {
		// EnvelopedData 복호화
		boolean ok = false;
		try
		{
			EnvelopedData data = new EnvelopedData(new ByteArrayInputStream(envelope2));
			RecipientInfo[] ri = data.getRecipients();
			for(int i = 0; i < ri.length; ++i)
			{
			}
			EncPrivateKeyInfo epki = new EncPrivateKeyInfo(key2);
			RSAPrivateKey prikey = (RSAPrivateKey)epki.decrypt(new ByteArray(key2PW).toCharArray());
			data.decryptRecipient(prikey, 0);
			this.contentBytes = data.getContentBytes();
			ok = true;
		}
		catch(Exception ex)
		{
			this.setErrorMessage(ConfigText.getString("FAIL_VERIFY_ENVELOPEDDATA"));
			ex.printStackTrace();
		}
		return ok;
	}
	
	public String getResult()
	{
		return this.result;
	}
	
	/**
	 * A null from signDataWithKey is turned into an exception that carries the error message
	 * stored by that call.
	 */
	public String signToBase64(byte[] keyBytes, String keyPassword, byte[] recipientCert, byte[] pastableData) throws Exception
	{
		byte[] signed = signDataWithKey(keyBytes, keyPassword, recipientCert, pastableData);
		if (signed == null)
			throw new Exception(this.errorMessage);
		return PkiUtil.base64Encode(signed);
	}
	
	public String envelopeToBase64(byte[] recipientCert, byte[] data, int algorithmType) throws Exception 
	{
		return PkiUtil.base64Encode(createEnvelopedData(recipientCert, data, algorithmType));
	}
	
	/**
	 * The input is text, either strict base64 or something decodeBase64Quietly accepts. The type
	 * is found by trial parsing EnvelopedData, then SignedAndEnvelopedData, then SignedData; the
	 * first parse that succeeds wins. A failure of the last attempt propagates to the caller. An
	 * unrecognised content type returns false without setting any message.
	 */
	public boolean verify(String contentInfo,byte[] keyBytes, String keyPW) throws Exception
	{
		boolean ok = false;
		certificates = new HashSet();
		// A LicenseConfig instance without the rfc3852 flag makes the call throw before any
		// parsing.
		if(!LicenseConfig.getInstance().rfc3852)
			throw new Exception("a");
		try
		{
			byte[] contentInfoBytes = null;
			if (PkiUtil.isBase64(contentInfo.getBytes())) {
				contentInfoBytes = ArrayUtils.decodeBase64((contentInfo.getBytes()));
			} else {
				contentInfoBytes = ArrayUtils.decodeBase64Quietly(contentInfo);
			}

			ContentInfo ci = null;
			
			try {
				ci = new ContentInfo(new EnvelopedData(new ByteArrayInputStream(contentInfoBytes)));
			} catch(Exception e1) {
				try{
					ci = new ContentInfo(new SignedAndEnvelopedData(new ByteArrayInputStream(contentInfoBytes)));
				} catch(Exception e2) {
					ci = new ContentInfo(new SignedData(contentInfoBytes, 2));
				}
			}
			
			// The chosen helper parses contentInfoBytes again itself; ci is used only to read the
			// content type.
			ObjectID type = ci.getContent().getContentType();
			if(type.equals(ObjectID.pkcs7SignedData))
				ok =  verifySignedData(contentInfoBytes);
			else if(type.equals(ObjectID.pkcs7EnvelopedData))
				ok = verifyEnvelopedData(contentInfoBytes, keyBytes, keyPW);
			else if(type.equals(ObjectID.pkcs7SignedAndEnvelopedData))
				ok = this.verifySignedAndEnvelopedData(contentInfoBytes, keyBytes, keyPW);
		}
		catch (Base64Exception e)
		{
			this.setErrorMessage(ConfigText.getString("INVALID_BASE64"));
			e.printStackTrace();
		}
		
		return ok;
	}
	
	/**
	 * The signer's certificate is embedded, and the digest is chosen from its signature algorithm
	 * name. For example, "SHA256withRSA" contains "SHA2" and selects SHA-256, while "SHA1withRSA"
	 * keeps SHA-1. AlgorithmException and PKCSException set a message and give null; other
	 * exceptions propagate.
	 */
	public byte[] createSignedData(PrivateKey2 key2,
									   byte[] signerCertificate, 
									   byte[] data) throws Exception
	{
		byte[] result = null;
		try
		{
			SignedData sd = new SignedData(data, 1);
			X509Certificate[] certs = new X509Certificate[1];
			certs[0] = new X509Certificate(signerCertificate);
			sd.setCertificates(certs);
			IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(certs[0]);
			
			// 1: SHA-1, 2: SHA-256
			int hashAlgorithm = 1;
						
			if(certs[0].getSigAlgName().indexOf("SHA2") > -1) 
			{
				hashAlgorithm = 2;
			}
			sd.addSignerInfo(hashAlgorithm==1?(new SignerInfo(issuer, AlgorithmID.sha1Alias, key2)):(new SignerInfo(issuer, AlgorithmID.sha256, key2)));
			result = new ASN1Info(sd.toASN1()).getEncoded();
		}
		catch(AlgorithmException ex)
		{
			this.setErrorMessage(ConfigText.getString("NOSUCH_ALGORITHM"));
			ex.printStackTrace();
		}
		catch(PKCSException ex)
		{
			this.setErrorMessage(ConfigText.getString("INVALID_PKCS7"));
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The data is deflated and then encrypted with 3DES-CBC, and key must be an unencrypted RSA
	 * private key. One certificate supplies both the signer's issuer and serial and the
	 * recipient's public key. The signature digest is always SHA-1. The caught exceptions give
	 * null with a message.
	 */
	public byte[] createSignedEnvelopedData(byte[] key,
											byte[] recipientCert,
											byte[] data) throws Exception{
		byte[] result = null;
		try
		{
			byte [] deflated = this.deflate(data);
			SignedAndEnvelopedData se = new SignedAndEnvelopedData(deflated, AlgorithmID.desEde3Cbc);
			X509Certificate[] certs = new X509Certificate[1];
			certs[0] = new X509Certificate(recipientCert);
			se.setCertificates(certs);
			IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(certs[0]);
			RSAPrivateKey  signerKey = new RSAPrivateKey(key, null);
			se.addSignerInfo(new SignerInfo(issuer, AlgorithmID.sha1Alias, signerKey));
											
			se.addRecipientInfo(new RecipientInfo(new X509Certificate(recipientCert), AlgorithmID.rsaEncryption));
			result = new ASN1Info(se.toASN1()).getEncoded();
		}
		catch(AlgorithmException ex)
		{
			this.setErrorMessage(ConfigText.getString("NOSUCH_ALGORITHM"));
			ex.printStackTrace();
		}
		catch(CertPathException ex)
		{
			this.setErrorMessage(ConfigText.getString(""));
			ex.printStackTrace();
		}
		catch(PKCSException ex)
		{
			this.setErrorMessage(ConfigText.getString(""));
			ex.printStackTrace();
		}
		catch(ASN1Exception ex)
		{
			this.setErrorMessage(ConfigText.getString("INVALID_PKCS7"));
			ex.printStackTrace();
		}
		return result;
	}

	public String getErrorMessage()
	{
		return this.errorMessage;
	}
	
	/**
	 * contentInfo must be raw DER for a two-part SEQUENCE of an OID and a context-tagged content.
	 * A component that is not the expected ASN.1 type throws ClassCastException, which propagates
	 * to the caller. An OID that matches none of the three types returns false.
	 */
	public boolean verifyContentInfo(byte[] contentInfo,byte[] key, String keyPW) throws Exception
	{
		certificates = new HashSet();
		boolean result = false;
		try
		{
			SEQUENCE cont = (SEQUENCE) DERCoder.decode(contentInfo );
			if ( cont.countComponents() != 2 ) {
				throw new Exception ("ContentInfo component count is not 2");
			}
			ObjectID oid = (ObjectID) cont.getComponentAt (0);
			ConSpec sd = (ConSpec) cont.getComponentAt (1);
			sd.getType();
			if ( sd.isImplicit() ) {
				throw new Exception ("content of ContentInfo is not Implicit");
			}
			byte[] data = null;
			// The inner element is re-encoded so that the helpers receive the bare SignedData or
			// EnvelopedData encoding, without the ContentInfo wrapper.
			data = DERCoder.encode( sd.getComponentAt(0));
			if(oid.equals(ObjectID.pkcs7SignedData))
			{
				result =  verifySignedData(data );
			}
			else if(oid.equals(ObjectID.pkcs7EnvelopedData))
			{
				result = verifyEnvelopedData(data, key , keyPW);
			}
			else if(oid.equals(ObjectID.pkcs7SignedAndEnvelopedData))
			{
				result = this.verifySignedAndEnvelopedData(data, key , keyPW);
			}
		}
		catch (Base64Exception e)
		{
			this.setErrorMessage(ConfigText.getString("INVALID_BASE64"));	
			e.printStackTrace();
		}
		return result;
	}
	
	public byte[] getContent()
	{
		return this.contentBytes;
	}
	
	public String createSignedEnvelopedBase64(byte[] key,
			byte[] recipientCert,
			byte[] data) throws Exception
	{
		return PkiUtil.base64Encode(createSignedEnvelopedData(key,recipientCert, data));
	}

	/**
	 * contentBytes is set before the signers are checked, so it holds the content even when false
	 * is returned. No certificates are recorded here, and a message with zero signers returns
	 * true.
	 */
	public boolean verifySignedData(byte[] pkcs7_bytes)
	{
		boolean result = false;
		try
		{
			SignedData sd = new SignedData(new ByteArrayInputStream(pkcs7_bytes));
			SignerInfo[] si = sd.getSignerInfos();
			this.contentBytes = sd.getContentBytes();
			System.out.println("signer cert.length="+si.length);
			for(int i = 0; i < si.length; ++i)
			{
				try
				{
					sd.getSignerCertificate(i);
				}
				catch(SignatureException ex)
				{
					this.setErrorMessage("Verify error : SignatureException. certification position:"+i);
					return false;	
				}
			}
			result = true;
		}
		catch(Exception ex)
		{
			this.setErrorMessage("verifySignedData Exception:" + ex.toString());	
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * @return Returns true if the decrypted content is valid DER.
	 */
	public boolean decryptAndCheck(byte[] enc, byte[] SKey,String algorithmName) throws Exception {
		boolean result = false;
		// Cleared first so that a throw from the lines below leaves null rather than a previous
		// call's content.
		this.contentBytes = null;
		EncryptedContentInfo cont = new EncryptedContentInfo (DERCoder.decode (enc));
		RawSecretKey encryptionKey = new RawSecretKey( SKey , algorithmName);
		cont.initCipher( encryptionKey );
		this.contentBytes = cont.getContent();
		if ( this.contentBytes == null ) //내용을 찾지 못했습니다.
		{
			result = false;
		}
		else 
		{
			// 복호화된 내용이 DER로 디코딩되는지 확인
			try
			{
				DERCoder.decode( this.contentBytes );
				result = true;
			}
			catch ( Exception ae )
			{
				result = false;
			}
		}
	    return result;
	}

	/**
	 * @return Returns the encryptedContent.
	 */
	public byte[] getEncryptedContent() {
		return encryptedContent;
	}
		
	/**
	 * The key is first read as a plain RSA key. If that fails, it is decrypted as encrypted PKCS#8
	 * using keyPassword. A null or empty password rethrows the original error, which the handler
	 * below turns into the INVAILD_KEY message and a null result. The digest is chosen the same
	 * way as in createSignedData.
	 */
	public byte[] signDataWithKey(byte[] key,String keyPassword,
								       byte[] cert, 
								       byte[] data) throws Exception
	{
		byte[] result = null;
		try
		{

			SignedData sd = new SignedData(data, 1);
			X509Certificate[] certs = new X509Certificate[1];
			certs[0] = new X509Certificate(cert);
			sd.setCertificates(certs);
			IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(certs[0]);
			
			// 1: SHA-1, 2: SHA-256
			int hashAlgorithm = 1;
						
			if(certs[0].getSigAlgName().indexOf("SHA2") > -1) 
			{
				hashAlgorithm = 2;
			}
			RSAPrivateKey rsk;
			try
			{
				rsk = new RSAPrivateKey(key,null);
			}
			catch(InvalidKeyException2 notPlain)
			{
				if (keyPassword == null || keyPassword.length() == 0)
					throw notPlain;
				rsk = (RSAPrivateKey)new EncPrivateKeyInfo(key).decrypt(new ByteArray(keyPassword).toCharArray());
			}
			sd.addSignerInfo(hashAlgorithm== 1?(new SignerInfo(issuer,AlgorithmID.sha1Alias,rsk)):
			(new SignerInfo(issuer,AlgorithmID.sha256,rsk)));
			result = new ASN1Info(sd.toASN1()).getEncoded();
		}
		catch(AlgorithmException ex)
		{
			this.setErrorMessage(ConfigText.getString("NOSUCH_ALGORITHM"));
			ex.printStackTrace();
		}
		catch(InvalidKeyException2 ex)
		{
			this.setErrorMessage(ConfigText.getString("INVAILD_KEY"));
			ex.printStackTrace();
		}
		catch(PKCSException ex)
		{
			this.setErrorMessage(ConfigText.getString("INVALID_PKCS7"));
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * algorithmType 0 selects SEED-CBC and 2 selects 3DES-CBC; any other value, 1 included,
	 * throws. The type is checked before the license flag and the null arguments. Unlike the other
	 * create methods, failures are thrown rather than stored. The output is a DER ContentInfo of
	 * the shape verifyContentInfo reads back.
	 */
	public byte[] createEnvelopedData(byte[] recipientCert,
									byte[] data,int algorithmType) throws Exception{
		
		AlgorithmID rfc3852Algo = null;
		if(algorithmType == 0) {
			rfc3852Algo = AlgorithmID.seedCbc;
		}else if( algorithmType==2)
		{
			rfc3852Algo = AlgorithmID.desEde3Cbc;
		}else {
			throw new Exception("unsuppeted algorithm");
		}
		
		if(!LicenseConfig.getInstance().rfc3852)
			throw new Exception("a");
		
		if(recipientCert == null)
			throw new Exception("genEnvelopedData : recipientCert = null");
		if(data == null)
			throw new Exception("genEnvelopedData : tobeEnveloped = null");
		byte[] result = null;
		try
		{
			
			RFC3852EnvelopedData ed = new RFC3852EnvelopedData(data,rfc3852Algo);
			RecipientInfo ri = null;
			try
			{				
				ri = new RecipientInfo(new X509Certificate(recipientCert), AlgorithmID.rsaEncryption);
			}
			catch(Exception ce)
			{
				throw new Exception("genEnvelopedData : RecipeintCertificate(수신자 인증서) error : " + ce.toString());
			}
			ed.addRecipientInfo(ri);

			
			// The ContentInfo wrapper is built by hand as SEQUENCE { idEnvelopedData, [0]
			// enveloped data }.
			SEQUENCE contentInfo = new SEQUENCE();
			contentInfo.addComponent( ObjectID.idEnvelopedData );
			contentInfo.addComponent(new ConSpec ( 0, ed.toASN1() ));
			result = DERCoder.encode( contentInfo );
			// These three fields are written only after encoding has succeeded, so a throw leaves
			// the previous values in place.
			this.symmetricKey = ed.getEncodedEncryptedContent();
	        this.encryptedContent = ed.getContentBytes();
	        this.result = ed.getContentType2();
		}
		catch(AlgorithmException ex)
		{
			 throw new Exception("genEnvelopedData : NoSuchAlgorithmException : "+ex.toString());
		}
		catch(CertPathException ex)
		{
			throw new Exception("genEnvelopedData : CertificateException:RecipeintCertificate(수신자 인증서) error : "+ex.toString());
		}
		return result;
	}

	
	/**
	 * @return Returns the certificates.
	 */
	public Set getCertificates() {
		return certificates;
	}

	public byte[] getDecryptedContent() {
		return this.contentBytes;
	}
	/**
	 * @return Returns the symmetricKey.
	 */
	public byte[] getSymmetricKey() {
		return symmetricKey;
	}
}
