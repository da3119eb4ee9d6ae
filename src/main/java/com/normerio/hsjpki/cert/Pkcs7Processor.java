/*
 * Builds and reads PKCS#7 messages. signData makes SignedData over the raw content, envelopeData
 * deflates the content and encrypts it with 3DES-CBC for a certificate, and signAndEnvelope does
 * both; the Base64 methods wrap their results. verifyPkcs7 decodes the Base64 input, finds the
 * content type by trying parsers in turn, and hands the bytes to one of three private verifiers.
 * Those verifiers fill the content and certificates fields, so getContent and getCertificates are
 * meaningful only after verifyPkcs7. Most failures are reported as false or null with a message
 * from errorMessage rather than as exceptions.
 */
package com.normerio.hsjpki.cert;

import com.normerio.hsjpki.common.conf.ConfigText;
import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.cert.CertPathException;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPrivateKey;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.pkcs.ContentInfo;
import com.normerio.hsjpki.pki.pkcs.EnvelopedData;
import com.normerio.hsjpki.pki.pkcs.IssuerAndSerialNumber;
import com.normerio.hsjpki.pki.pkcs.PKCSException;
import com.normerio.hsjpki.pki.pkcs.RecipientInfo;
import com.normerio.hsjpki.pki.pkcs.SignedAndEnvelopedData;
import com.normerio.hsjpki.pki.pkcs.SignedData;
import com.normerio.hsjpki.pki.pkcs.SignerInfo;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.util.Base64Exception;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.wrapper.PkiUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Pkcs7Processor {
	/**
	 * Plaintext found by the last verifyPkcs7; inflated for both enveloped kinds and set to null
	 * when key import or a signer check fails.
	 */
	private byte[] content; 
	/**
	 * Signer certificates collected during the last verifyPkcs7; it is null until the first call,
	 * which creates a new set.
	 */
	private Set certificates;
	/**
	 * Only ever overwritten, never cleared, so after a successful call it may still hold the
	 * message from an earlier failure.
	 */
	private String errorMessage;
	
	private void setErrorMessage(String message) {
		errorMessage = message;
	}
	
	/**
	 * content is set from the parsed message before any signer is checked; a SignatureException
	 * from getSignerCertificate for any signer clears content and returns false, and any other
	 * exception returns false with the general message.
	 */
	private boolean verifySignedData(byte[] pkcs7) {
		boolean doWork = false;
		
		try {
			SignedData data = new SignedData(new ByteArrayInputStream(pkcs7));
			SignerInfo[] signerInfos = data.getSignerInfos();
			
			content = data.getContentBytes();
			for (int i = 0; i < signerInfos.length; i++) {
				try {
					X509Certificate cert = data.getSignerCertificate(i);
					certificates.add(cert);
				}
				catch(SignatureException e) {
					setErrorMessage(ConfigText.getString("FAIL_CERTIFICATE"));
					e.printStackTrace();
					content = null;
					return false;
				}
			}
			
			doWork = true;
		}
		catch (Exception e2) {
			setErrorMessage(ConfigText.getString("FAIL_VERIFY_SIGNEDDATA"));
			e2.printStackTrace();
		}
		
		return doWork;
	}
	
	private boolean verifyEnvelopedData(byte[] pkcs7, byte[] keyData, String keyPassword) {
		boolean doWork = false;
		
		try {
			EnvelopedData data = new EnvelopedData(new ByteArrayInputStream(pkcs7));
	        RecipientInfo[] recipients = data.getRecipients();
	        
			for (int i = 0; i < recipients.length; i++) {
				// Recipient issuer and serial numbers are only printed to standard output and play
				// no part in choosing the recipient.
				System.out.println("   수신자[" + i + "]");
				System.out.print(recipients[i].getIssuerAndSerialNumber());
			}
			
	        RsaSigner rsaSigner = new RsaSigner();
	        if (rsaSigner.importKey(keyData, keyPassword)) {
	        	// Always decrypts for recipient index 0 with the key RsaSigner imported from
	        	// keyData and keyPassword.
	        	data.decryptRecipient(rsaSigner.getKey(), 0);
	    		// Inflated because envelopeData and signAndEnvelope deflate the content before
	    		// encrypting it.
	    		content = inflate(data.getContentBytes());
	        }
	        else {
	        	setErrorMessage(ConfigText.getString("FAIL_VERIFY_ENVELOPEDDATA"));
	        	content = null;
	        	return false;
	        }
	        
	        doWork = true;
		}
		catch (Exception e2) {
			setErrorMessage(ConfigText.getString("FAIL_VERIFY_ENVELOPEDDATA"));
			e2.printStackTrace();
		}
		
		return doWork;
	}
	
	private byte[] deflate(byte[] content) throws Exception {
        // The buffer is at least 1024 bytes, so even empty input, which still yields a small
        // deflate stream, has room for each chunk.
        byte[] ret = new byte[Math.max(content.length, 1024)];
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        try {
        deflater.setInput(content);
        deflater.finish();
        // 압축 결과가 입력보다 클 수 있으므로 끝까지 읽는다
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each deflate call fills at most one buffer, so the loop gathers chunks until the stream
        // is finished.
        while (!deflater.finished()) {
            int retLen = deflater.deflate(ret);
            out.write(ret, 0, retLen);
        }
        return out.toByteArray();
        }
        finally {
            // Releases the deflater's native memory whether compression succeeds or throws.
            deflater.end();
        }
    }
	
	private boolean verifySignedAndEnvelopedData(byte[] pkcs7, byte[] keyData, String keyPassword) {
		boolean doWork = false;
		
		try {
			SignedAndEnvelopedData data = new SignedAndEnvelopedData(new ByteArrayInputStream(pkcs7));
			SignerInfo[] signerInfos = data.getSignerInfos();
			RsaSigner rsaSigner = new RsaSigner();
	        if (rsaSigner.importKey(keyData, keyPassword)) {
	    		// Decryption happens before the signer checks, so a bad key fails before any
	    		// certificate is added; a failed signer check afterwards clears the decrypted
	    		// content.
	    		data.decryptForRecipient(rsaSigner.getKey(), 0);
	    		content = inflate(data.getContentBytes());
	        }
	        else {
	        	setErrorMessage(ConfigText.getString("FAIL_VERIFY_SIGNEDANDENVELOPEDDATA"));
	        	content = null;
	        	return false;
	        }
			    
			for (int i = 0; i < signerInfos.length; i++) {
				try {
					X509Certificate cert = data.getSignerCertificate(i);
					certificates.add(cert);
					System.out.println("송신자 ["+cert.getSubjectDN()+"]의 서명 검증 OK");
				}
				catch(SignatureException e) {
					System.out.println("서명 검증 오류 발생");
					setErrorMessage(ConfigText.getString("FAIL_VERIFY_SIGNEDANDENVELOPEDDATA"));
					content = null;
					return false;
				}
			}
		    
			doWork = true;
		}
		catch (Exception e3) {
			setErrorMessage(ConfigText.getString("FAIL_VERIFY_SIGNEDANDENVELOPEDDATA"));
			e3.printStackTrace();
		}
		
		return doWork;
	}
	
	private byte[] inflate(byte[] encrypted) throws Exception {
        // Output is gathered in 10240-byte chunks; for example a 25000-byte result arrives as
        // 10240, 10240 and 4520 bytes.
        byte[] output = new byte[10240];
        Inflater decompresser = new Inflater();
        try {
        decompresser.setInput(encrypted);
        // 압축 해제 결과가 버퍼보다 클 수 있으므로 끝까지 읽는다
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (!decompresser.finished()) {
            int resultLength = decompresser.inflate(output);
            // If no bytes came out and the inflater needs more input or a dictionary, the loop
            // stops and returns what it has instead of spinning on truncated or dictionary-based
            // data.
            if (resultLength == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                break;
            }
            out.write(output, 0, resultLength);
        }
        return out.toByteArray();
        }
        finally {
            decompresser.end();
        }
    }
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public String signDataBase64(byte[] signerKey, String ketPassword, byte[] signerCert, byte[] content) throws Exception {
		return PkiUtil.base64Encode(signData(signerKey, ketPassword, signerCert, content));
	}
	
	public String envelopeDataBase64(byte[] signerCert, byte[] content) throws Exception {
		return PkiUtil.base64Encode(envelopeData(signerCert, content));
	}

	/**
	 * Returns true only when the detected type's verifier succeeds; an unrecognised content type
	 * returns false without setting a message.
	 */
	public boolean verifyPkcs7(String pkcs7Base64, byte[] keyData, String keyPassword) throws Exception {
		boolean bResult = false;
		
		// A fresh set per call keeps signers from an earlier message out of this result.
		certificates = new HashSet();
		
		try {
			// Input that passes the isBase64 check is decoded strictly; anything else goes to the
			// quiet decoder.
			byte[] pkcs7 = (
					PkiUtil.isBase64(pkcs7Base64.getBytes()) ? 
					ArrayUtils.decodeBase64(pkcs7Base64.getBytes()) : 
					ArrayUtils.decodeBase64Quietly(pkcs7Base64));
	        
	        ContentInfo ci;
	        // The type is found by trying parsers in order, EnvelopedData, then
	        // SignedAndEnvelopedData, then SignedData; an exception from the last one is not
	        // caught here and leaves verifyPkcs7.
	        try {
	        	ci = new ContentInfo(new EnvelopedData(new ByteArrayInputStream(pkcs7)));
	        }
	        catch(Exception e1) {
	        	
	        	try {
	        		ci = new ContentInfo(new SignedAndEnvelopedData(new ByteArrayInputStream(pkcs7)));
	        	}
	        	catch(Exception e2) {
	        		ci = new ContentInfo(new SignedData(pkcs7, 2));
	        	}
	        }
			
			ObjectID oid = ci.getContent().getContentType();
			
			// The chosen verifier parses pkcs7 again itself; ci is used only to read the content
			// type.
			if (oid.equals(ObjectID.pkcs7SignedData)) { // 전자서명된 데이터
				bResult = verifySignedData(pkcs7);
			}
			else if(oid.equals(ObjectID.pkcs7EnvelopedData)) { // 암호화된 데이터
				bResult = verifyEnvelopedData(pkcs7, keyData, keyPassword);
			}
			else if (oid.equals(ObjectID.pkcs7SignedAndEnvelopedData)) { // 전자서명 후 암호화된데이터
				bResult = verifySignedAndEnvelopedData(pkcs7, keyData, keyPassword);
			}
		}
		catch(Base64Exception e) {
			setErrorMessage(ConfigText.getString("INVALID_BASE64"));
			e.printStackTrace();
		}
		
 		return bResult;
    }
	
    /**
     * The compressed content is both signed and encrypted for the signer's own certificate, so the
     * matching key must be given to verifyPkcs7 to read it back. Caught failures return null.
     */
    public byte[] signAndEnvelope(byte[] signerKey, byte[] signerCert, byte[] content) throws Exception {
    	byte[] pkcs7 = null;
    	
        try {
        	byte[] compressData = deflate(content);
	        SignedAndEnvelopedData data = new SignedAndEnvelopedData(compressData, AlgorithmID.desEde3Cbc);
	        
	        X509Certificate[] certs = new X509Certificate[] { new X509Certificate(signerCert) };
	        data.setCertificates(certs); 
			
			// 1: SHA-1, 2: SHA-256
			int algorithm = 1;
			// A certificate signature name containing SHA2, such as SHA256withRSA, selects
			// SHA-256; any other name, such as SHA1withRSA, keeps SHA-1.
			if (certs[0].getSigAlgName().indexOf("SHA2") > -1) { 
				algorithm = 2;
			}
			
			IssuerAndSerialNumber signerIdentifier = new IssuerAndSerialNumber(certs[0]);
			RSAPrivateKey rsaKey = new RSAPrivateKey(signerKey, null);
			
			SignerInfo si = ((algorithm == 1)? 
					new SignerInfo(signerIdentifier, AlgorithmID.sha1Alias, rsaKey) :
					new SignerInfo(signerIdentifier, AlgorithmID.sha256, rsaKey));
			
			data.addSignerInfo(si); 
			// The recipient is built from signerCert, the same certificate that identifies the
			// signer.
			data.addRecipientInfo(new RecipientInfo(new X509Certificate(signerCert), AlgorithmID.rsaEncryption));
	        pkcs7 = new ASN1Info(data.toASN1()).getEncoded();
		}
		catch(AlgorithmException e1) {
			setErrorMessage(ConfigText.getString("NOSUCH_ALGORITHM"));
			e1.printStackTrace();
		}
		catch(CertPathException e2) {
			setErrorMessage(ConfigText.getString(""));
			e2.printStackTrace();
		}
		catch (PKCSException e3) {
			setErrorMessage(ConfigText.getString(""));
			e3.printStackTrace();
		}
		catch (ASN1Exception e4) {
			// ASN.1 encoding failures leave errorMessage unchanged and only return null.
			e4.printStackTrace();
		}
      
        return pkcs7;
    }
    
    public Set getCertificates() {
    	return certificates;
    }
    
    public String signAndEnvelopeBase64(byte[] signerKey, byte[] signerCert, byte[] content) throws Exception {
    	return PkiUtil.base64Encode(signAndEnvelope(signerKey, signerCert, content));
    }
    
    public byte[] getContent() {
    	return content;
    }
	
	/**
	 * The content is signed as given, without compression, which matches verifySignedData, which
	 * does not inflate. The digest is chosen from the certificate's signature name in the same way
	 * as in signAndEnvelope, and caught failures return null with a message set.
	 */
	public byte[] signData(byte[] signerKey, String ketPassword, byte[] signerCert, byte[] content) throws Exception {
		byte[] pkcs7 = null;
		
        try {
	        SignedData data = new SignedData(content, 1);
	        
	        X509Certificate[] certs = new X509Certificate[] { new X509Certificate(signerCert) };
	        data.setCertificates(certs); 
	        
	        // 1: SHA-1, 2: SHA-256
	        int algorithm = 1;
	        if (certs[0].getSigAlgName().indexOf("SHA2") > -1) {
	        	algorithm = 2;
	        }
	        
	        IssuerAndSerialNumber signerIdentifier = new IssuerAndSerialNumber(certs[0]);
			RSAPrivateKey rsaKey = new RSAPrivateKey(signerKey, null);
			
			SignerInfo si = (algorithm == 1? 
					new SignerInfo(signerIdentifier, AlgorithmID.sha1Alias, rsaKey) :
					new SignerInfo(signerIdentifier, AlgorithmID.sha256, rsaKey));
	        
	        data.addSignerInfo(si); 
	        pkcs7 = new ASN1Info(data.toASN1()).getEncoded();
		}
		catch(AlgorithmException e1) {
			setErrorMessage(ConfigText.getString("NOSUCH_ALGORITHM"));
			e1.printStackTrace();
		}
		catch(InvalidKeyException2 e2) {
			setErrorMessage(ConfigText.getString("INVAILD_KEY"));
			e2.printStackTrace();
		}
		catch(PKCSException e3) {
			setErrorMessage(ConfigText.getString("INVALID_PKCS7"));
			e3.printStackTrace();
		}
      
        return pkcs7;
    }
	
	public byte[] envelopeData(byte[] signerCert, byte[] content) throws Exception {
		byte[] pkcs7 = null;
		
        try {
	        // The content is copied through a stream, then deflated before 3DES-CBC encryption, so
	        // the verifiers must inflate after decrypting.
	        byte[] compressData = deflate(ArrayUtils.readAll(new ByteArrayInputStream(content)));
	        
	        EnvelopedData data = new EnvelopedData(compressData, AlgorithmID.desEde3Cbc);
	        data.addRecipient(new RecipientInfo(new X509Certificate(signerCert), AlgorithmID.rsaEncryption));
	        pkcs7 = new ASN1Info(data.toASN1()).getEncoded();
		}
		catch(AlgorithmException e1) {
			setErrorMessage(ConfigText.getString("NOSUCH_ALGORITHM"));
			e1.printStackTrace();
		}
		catch(CertPathException e2) {
			setErrorMessage(ConfigText.getString("NOSUCH_ALGORITHM"));
			e2.printStackTrace();
		}
      
        return pkcs7;
    }
}
