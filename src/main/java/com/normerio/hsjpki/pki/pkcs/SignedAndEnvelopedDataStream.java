/*
 * Builds and parses a PKCS #7 SignedAndEnvelopedData structure whose content is streamed and
 * encrypted under a single content-encryption key. When sending, the plaintext constructor
 * generates that key and recipients and signers are added. Encode then wraps the key for each
 * recipient and emits version, recipients, digest algorithms, encrypted content, optional
 * certificates and CRLs, and signer infos. When receiving, read parses the header, and
 * openRecipient unwraps the key with a recipient's private key and exposes a decrypting stream.
 * verifySignature needs that same key, because each signer's digest is also encrypted under it.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.crypto.KeyException;
import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.KeyObject;
import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * Signed and Enveloped 데이터 형식.
 */
public class SignedAndEnvelopedDataStream extends SignedDataStream implements ContentStream, DigestProvider, EOFListener {
    /**
     * Class used to parse RecipientInfo elements, loaded on the first read and cached so later
     * parses reuse it.
     */
    private static Class recipientInfoClass;

    /**
     * 수신자 정보 목록.
     */
    private RecipientInfo[] recipientInfos;

    /**
     * When sending, receives the plaintext stream and chunk size in encode; when receiving, is
     * parsed in read and decrypts in openRecipient.
     */
    EncryptedContentInfoStream encryptedContentInfo;

    /**
     * Content-encryption key, generated by the plaintext constructor or unwrapped in
     * openRecipient; encode wraps it for every recipient and verifySignature uses it to decrypt
     * signer digests.
     */
    KeyObject secretKey;

    /**
     * Newly built structures get version 1; the parsing constructor takes the version from the
     * input instead.
     */
    protected SignedAndEnvelopedDataStream() {
        version = 1;
    }

    public SignedAndEnvelopedDataStream(InputStream derInput) throws PKCSException, IOException {
        read(derInput);
    }

    /**
     * Wraps the plaintext as Data content and generates a fresh key for the given algorithm;
     * recipients and signers must still be added before encoding.
     */
    public SignedAndEnvelopedDataStream(InputStream plainText, AlgorithmID algorithm) throws AlgorithmException {
        this();

        content = plainText;
        encryptedContentInfo = new EncryptedContentInfoStream(ObjectID.pkcs7Data, content);
        secretKey = encryptedContentInfo.generateKey(algorithm);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObjectID getContentType() {
        return ObjectID.pkcs7SignedAndEnvelopedData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String format(boolean verboseSigner) {
        StringBuffer buf = new StringBuffer();
        buf.append("버전: " + version + "\n");
        if (recipientInfos != null && recipientInfos.length > 0) {
            for (int i = 0; i < recipientInfos.length; i++) {
                buf.append("\n수신자 정보 " + (i + 1) + ": {\n");
                buf.append(recipientInfos[i].toString());
                buf.append("\n}");
            }
        }

        // Joins OIDs with a trailing comma each and then drops the last one, e.g. two IDs give
        // "a,b," trimmed to "a,b"; the length check keeps setLength from cutting other text when
        // there are none.
        AlgorithmID[] ids = digestAlgorithms.getAlgorithmIDs();
        if (ids.length > 0) {
            buf.append("다이제스트 알고리즘: ");
            for (int i = 0; i < ids.length; i++) {
                buf.append(ids[i].getOid() + ",");
            }
            buf.setLength(buf.length() - 1);
            buf.append("\n");
        }

        buf.append("\n암호화 내용 정보: {\n");
        buf.append(encryptedContentInfo.toString() + "}");
        buf.append("\n\n");

        if (certificates != null) {
            buf.append("인증서: " + certificates.length + "\n");
        }
        if (crls != null) {
            buf.append("CRL: " + crls.length + "\n");
        }

        // 서명자 정보를 표시한다.
        if (verboseSigner) {
            Enumeration enum2 = signerInfos.elements();
            int count = 1;
            while (enum2.hasMoreElements()) {
                buf.append("서명자 정보 " + count + ": {\n");
                buf.append(((SignerInfo) enum2.nextElement()).describe(true) + "}");
                count++;
            }
        } else {
            buf.append("서명자 정보: " + signerInfos.size() + "\n");
        }

        return buf.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void verifySignature(PublicKey2 publicKey, int index) throws SignatureException {
        // The index must lie in 0..size-1 of the signer list.
        if (index < 0 || index >= signerInfos.size()) {
            throw new SignatureException("서명자 정보(SignerInfo)가 존재하지 않습니다. 잘못된 인덱스입니다.");
        }

        SignerInfo info = (SignerInfo) signerInfos.elementAt(index);
        Attribute[] attributes = info.getAuthenticatedAttributes();
        // 다이제스트 값을 구한다.
        try {
            AlgorithmID digestAlgorithm = info.getDigestAlgorithm();
            byte[] hash = computeDigest(digestAlgorithm);

            // With authenticated attributes, the content digest must match the signer's message
            // digest attribute, and the value compared with the signature becomes the digest of
            // the DER-encoded attribute SET; without attributes the content digest itself is
            // compared.
            if (attributes != null) {
                // 다이제스트가 맞는지 확인한다.
                if (ArrayUtils.areEqual(hash, getMessageDigest(index))) {
                    // DER 인코딩된 서명 속성의 다이제스트를 구한다.
                    MessageDigest2 md = MessageDigest2.getInstance(digestAlgorithm.getJavaName(),
                        "hsjpki");
                    hash = md.digest(DERCoder.encode(new SET(attributes)));
                } else {
                    throw new SignatureException("서명 검증 오류 발생!");
                }

            }

            // 암호화된 다이제스트를 내용 암호화 키로 복호화한다.
            AlgorithmID contentEncryptionAlgorithm = encryptedContentInfo.getAlgorithm();
            // The IV comes from the content-encryption algorithm's parameters, so the signer
            // digest is decrypted with the same key and IV as the content.
            IvParameterSpec algorithmParameters = new IvParameterSpec((byte[])
                contentEncryptionAlgorithm.getParameters().getValue());
            CipherWrapper c = CipherWrapper.getInstance(
                contentEncryptionAlgorithm.getJavaName(),
                "hsjpki");
            // 2: 복호화 모드
            c.init(2, secretKey, algorithmParameters, null);
            // Temporarily replaces info.encryptedDigest, so decryptDigest below reads the bytes
            // after content decryption; the original bytes are put back afterwards.
            byte[] encryptedDigest = info.encryptedDigest;
            info.encryptedDigest = c.doFinal(encryptedDigest);
            byte[] digest;
            try {
                digest = info.decryptDigest(publicKey);
            } finally {
                info.encryptedDigest = encryptedDigest;
            }
            
            // 서명 검증.
            if (!ArrayUtils.areEqual(hash, digest)) {
                throw new SignatureException("서명 검증 오류 발생!");
            }

        } catch (Exception e) {
            // Every failure inside the try, including the mismatch exceptions thrown above, is
            // rethrown as a new SignatureException carrying the original message behind a prefix.
            throw new SignatureException("서명 검증 오류: " + e.getMessage());
        }
    }


    @Override
    public void read(InputStream istream) throws IOException, PKCSException {
        // Reuses the stream if it is already a DERInputStream; the contents of the outer SEQUENCE
        // become derInput for all later reads.
        derInput = (istream instanceof DERInputStream ? (DERInputStream) istream
            : new DERInputStream(istream)).readSequence();

        // 버전을 읽어온다.
        version = derInput.readInteger().intValue();

        try {
            // Recipient infos are read first, then the digest algorithm IDs are merged into
            // digestAlgorithms; an ASN.1 error in either is reported as a recipient info parse
            // error.
            recipientInfos = (RecipientInfo[]) SEQUENCE.parseElements(DERCoder.read(derInput),
                    recipientInfoClass == null ? (recipientInfoClass = loadClass("com.normerio.hsjpki.pki.pkcs.RecipientInfo"))
                            : recipientInfoClass);

            digestAlgorithms.addAlgorithms((AlgorithmID[])
                SEQUENCE.parseElements(DERCoder.read(derInput),
                    classRef == null ? (classRef = loadClass("com.normerio.hsjpki.pki.asn1.AlgorithmID"))
                            : classRef));
        } catch (ASN1Exception e) {
            throw new PKCSException("수신자 정보 파싱 오류 발생!");
        }

        // The content type comes from the encrypted content info, and readContents runs here only
        // when no content is carried inline.
        encryptedContentInfo = new EncryptedContentInfoStream(derInput);
        contentType = encryptedContentInfo.getContentType();

        if (!encryptedContentInfo.hasContent()) {
            readContents();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ASN1 encode(int chunkSize) throws PKCSException {
        // The key is wrapped for each recipient before anything else is encoded, so recipientInfos
        // must be non-null here.
        for (int i = 0; i < recipientInfos.length; i++) {
            recipientInfos[i].encryptKey(secretKey);
        }

        if(signerInfos == null) {
            throw new PKCSException("서명자 정보가 명시되지 않았습니다.");
        }
        // 1: 내용 포함 모드
        if(mode == 1) {
            try {
                // In mode 1 the plaintext is wrapped by digestAlgorithms before the encrypted
                // content info receives it, the same wrapping openRecipient applies when reading.
                content = digestAlgorithms.wrapStream(content, true);
            } catch (AlgorithmException e) {
                throw new PKCSException("다이제스트 알고리즘이 구현되지 않았습니다: " + e.getMessage());
            }
        }
        encryptedContentInfo.content = content;
        encryptedContentInfo.chunkSize = chunkSize;

        // Components follow the PKCS #7 SignedAndEnvelopedData order; certificates and CRLs are
        // added as context-specific [0] and [1] only when present.
        SEQUENCE seq3 = new SEQUENCE(true);

        try {
            seq3.addComponent(new INTEGER(version));
            seq3.addComponent(new SET(recipientInfos));
            seq3.addComponent(new SET(digestAlgorithms.getAlgorithmIDs()));
            seq3.addComponent(encryptedContentInfo.toASN1());

            if (certificates != null) {
                SET certSet = new SET(certificates);
                seq3.addComponent(new ConSpec(0, certSet, true));
            }

            if (crls != null) {
                SET crlSet = new SET(crls);
                seq3.addComponent(new ConSpec(1, crlSet, true));
            }

            seq3.addComponent(new SET(signerInfos));
            return seq3;
        } catch (ASN1Exception e) {
            throw new PKCSException(e.toString());
        }
    }

    /**
     * 수신자로서 암호화된 내용을 해독하기 위해 개인키를 설정한다.
     * 
     * @param privateKey 개인키
     * @param recipientIndex 수신자 정보의 인덱스
     * @throws PKCSException
     * @throws AlgorithmException
     * @throws KeyException
     */
    public void openRecipient(PrivateKey2 privateKey, int recipientIndex)
            throws PKCSException, AlgorithmException, KeyException {
        // recipientIndex selects the RecipientInfo whose wrapped key matches this private key; the
        // cipher is initialized before the stream is taken from encryptedContentInfo.
        secretKey = recipientInfos[recipientIndex].unwrapKey(privateKey);
        encryptedContentInfo.initCipher(secretKey);
        content = encryptedContentInfo.getStream();
        // The decrypted stream is wrapped by digestAlgorithms, mirroring the mode 1 wrapping in
        // encode.
        content = digestAlgorithms.wrapStream(content, true);
        // this는 EOFListener를 구현했으므로 전달.
        content = new NotifyEOFInputStream(content);
        ((NotifyEOFInputStream)content).addListener(this);
    }

    /**
     * 수신자 정보를 더한다.
     *
     * @param info 수신자 정보
     */
    public void addRecipientInfo(RecipientInfo info) {
        // Null is ignored; otherwise the array is copied into one a slot longer on each call,
        // keeping insertion order without checking for duplicates.
        if (info == null) {
            return;
        }

        if (recipientInfos == null) {
            recipientInfos = new RecipientInfo[] { info };
        } else {
            RecipientInfo[] result = new RecipientInfo[recipientInfos.length + 1];
            System.arraycopy(recipientInfos, 0, result, 0, recipientInfos.length);
            result[recipientInfos.length] = info;
            recipientInfos = result;
        }
    }
    /**
     * Replaces the whole list; encode wraps the key once for each element.
     */
    public void setRecipientInfos(RecipientInfo[] recipientInfos) {
        this.recipientInfos = recipientInfos;
    }

    @Override
    public ASN1 toASN1() throws PKCSException {
        // Passes -1 as the chunk size, which encode stores on the encrypted content info.
        return encode(-1);
    }

    public RecipientInfo[] getRecipientInfos() {
        return recipientInfos;
    }

    public EncryptedContentInfoStream getEncryptedContentInfo() {
        return encryptedContentInfo;
    }

    @Override
    public String toString() {
        // Short form, in which signer infos are shown only as a count.
        return format(false);
    }

}
