/*
 * Represents an X.509 certificate twice: as decoded fields (version, serial, names, validity, key,
 * unique IDs, extensions) and as an ASN1Info tree of its DER encoding. The constructors, parse and
 * decode load the tree first, and parseFields then fills the fields from the TBS sequence by
 * position. To build a certificate, the setters fill the fields and sign checks them in
 * buildTbsInfo, signs the fresh TBS encoding and stores a new root {TBS, algorithm, signature}.
 * Setters only assign fields, so the encoding, signature, fingerprint and verify reflect field
 * changes only after the next sign.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.Named;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.SignatureEngine;
import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.crypto.cert.CertPathException;
import com.normerio.hsjpki.crypto.cert.CertificateEncodingException;
import com.normerio.hsjpki.crypto.cert.CertificateExpiredException;
import com.normerio.hsjpki.crypto.cert.CertificateNotYetValidException;
import com.normerio.hsjpki.crypto.cert.X509Certificate2;
import com.normerio.hsjpki.crypto.collection.Extension;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Info;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.ChoiceOfTime;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.Name;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.exts.BasicConstraints;
import com.normerio.hsjpki.pki.x509.exts.KeyUsage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;
import java.util.Enumeration;

/**
 * Extends X509Certificate2 for the generic certificate API and implements ASN1Structure so that it
 * can be decoded from, and hand back, an ASN.1 tree.
 */
public class X509Certificate extends X509Certificate2 implements ASN1Structure, Serializable {
    /**
     * Held as the 1-based X.509 version (1, 2 or 3), while the encoded field stores the version
     * minus one; version 1 writes no version field at all.
     */
    private int version = 1;
    private BigInteger serialNumber;
    /**
     * Both unique IDs are held as non-negative numbers, built either from the bit string bytes or
     * from boolean bits.
     */
    private BigInteger issuerUniqueId;
    private BigInteger subjectUniqueId;
    private ChoiceOfTime notBefore, notAfter;
    private Name issuer, subject;
    private PublicKey2 publicKey;
    private X509Extensions extensions;
    private AlgorithmID signatureAlgorithm;

    /**
     * Root tree of the whole certificate: component 0 is the TBS sequence, 1 the outer algorithm
     * and 2 the signature bit string. Being transient, it is not written by Java serialization, so
     * a deserialized instance has no tree until parse or decode runs.
     */
    private transient ASN1Info asn1Info;
    private transient ASN1Info tbsInfo;

    /**
     * Replaced on every verify and sign call.
     */
    private SignatureEngine signatureEngine;

    /**
     * Starts with an empty tree and leaves tbsInfo null, so getTBSCertificate builds the TBS from
     * the fields set through the setters.
     */
    public X509Certificate() {
        asn1Info = new ASN1Info();
    }

    public X509Certificate(InputStream in) throws IOException, CertPathException {
        parse(in);
    }

    /**
     * 바이트 배열로부터 인스턴스를 생성한다.
     */
    public X509Certificate(byte[] b) throws CertPathException {
        // Every failure, including a NullPointerException or any other exception raised while
        // parsing, is reported as a CertPathException whose message names the kind of cause.
        try {
            this.asn1Info = new ASN1Info(b);
            if(asn1Info != null)
                parseFields();

        } catch(ASN1Exception ex) {
            throw new CertPathException("X509Certificate error(ASN1Exception):" + ex.toString());
        } catch(X509ExtensionException ex) {
            throw new CertPathException("X509Certificate error(X509ExtensionException):" + ex.toString());
        } catch(NullPointerException ex) {
            throw new CertPathException("X509Certificate error(parsing error):" + ex.toString());
        } catch(Exception ex) {
            throw new CertPathException("X509Certificate error(unkown):" + ex.toString());        
        }
    }

    /**
     * Precondition: asn1Info holds a certificate root. The TBS is taken from component 0, and each
     * field is then read by its position inside it.
     */
    private void parseFields() throws X509ExtensionException, CertPathException {
        ASN1 vb;
        try {
            tbsInfo = new ASN1Info(asn1Info.getComponentAt(0));
            vb = tbsInfo.getComponentAt(0);
        } catch(ASN1Exception ex) {
            ex.printStackTrace();
            throw new CertPathException(ex.toString());
        }

        // 버전 필드가 있으면 이후 필드들이 한 칸씩 뒤로 밀린다
        int offset;
        // Worked example: a v3 certificate carries [0] INTEGER 2, so version becomes 3 and offset
        // becomes 1, which puts the serial at index 1, the algorithm at 2, the issuer at 3, the
        // validity at 4, the subject at 5, the key at 6 and the optional fields from 7. A v1
        // certificate has no tag, so the serial sits at index 0.
        if(vb.isType(ASN1Type.CONTEXT_SPECIFIC)) {
            version = ((BigInteger)((ASN1)vb.getValue()).getValue()).intValue() + 1;
            offset = 0 + 1;
        }
        else
            offset = 0;

        ASN1 key;
        try {
            serialNumber = (BigInteger)tbsInfo.getComponentAt(offset).getValue();
            // This is the algorithm inside the TBS, and the outer copy at root component 1 is not
            // read. sign writes the same AlgorithmID to both places.
            signatureAlgorithm = new AlgorithmID(tbsInfo.getComponentAt(offset + 1));
            issuer = new Name(tbsInfo.getComponentAt(offset + 2));
            // Validity is a two-element sequence, notBefore followed by notAfter.
            ASN1Info c = new ASN1Info(tbsInfo.getComponentAt(offset + 3));
            notBefore = new ChoiceOfTime(c.getComponentAt(0));
            notAfter = new ChoiceOfTime(c.getComponentAt(1));
            subject = new Name(tbsInfo.getComponentAt(offset + 4));
            // The key is only captured here and converted after the loop, in its own try, so that
            // key errors keep their own message.
            key = tbsInfo.getComponentAt(offset + 5);
            // Every remaining component must be a ConSpec. Tags 1 and 2 are re-read as BIT STRINGs
            // through applyTag, tag 3 wraps the extensions sequence, and any other tag is ignored.
            for(int i = offset + 6; i < tbsInfo.countComponents(); i++) {
                ConSpec spec = (ConSpec)tbsInfo.getComponentAt(i);
                if(spec.getType().getTag() == 1) {
                    spec.applyTag(ASN1Type.BIT_STRING);
                    // The signum of 1 reads the bytes as an unsigned magnitude, so a first byte of
                    // 0x80 gives 128 rather than a negative number.
                    issuerUniqueId = new BigInteger(1, (byte[])((ASN1)spec.getValue()).getValue());
                }
                else if(spec.getType().getTag() == 2) {
                    spec.applyTag(ASN1Type.BIT_STRING);
                    subjectUniqueId = new BigInteger(1, (byte[])((ASN1)spec.getValue()).getValue());
                }
                else if(spec.getType().getTag() == 3) {
                    extensions = new X509Extensions((ASN1)spec.getValue());
                }
            }
        } catch(ASN1Exception ex) {
            ex.printStackTrace();
            throw new CertPathException(ex.toString());
        }

        try {
            publicKey = X509PublicKeyInfo.fromASN1(key);
        } catch (InvalidKeyException2 ex) {
            ex.printStackTrace();
            throw new CertPathException(ex.getMessage());
        } 

    }

    /**
     * All seven required fields must be set, or a CertificateEncodingException names the missing
     * one. The version is raised to 2 when either unique ID is set, and to 3 when extensions are
     * present, so having both gives 3; the version is never lowered here.
     */
    private void buildTbsInfo() throws CertificateEncodingException {
        if(serialNumber == null)
            throw new CertificateEncodingException("일련번호가 설정되지 않았습니다.");
            
        if(signatureAlgorithm == null)
            throw new CertificateEncodingException("서명 알고리즘이 설정되지 않았습니다.");

        if(issuer == null)
            throw new CertificateEncodingException("발급자가 설정되지 않았습니다.");

        if(notBefore == null)
            throw new CertificateEncodingException("유효기간 시작시각이 설정되지 않았습니다.");

        if(notAfter == null)
            throw new CertificateEncodingException("유효기간 종료시각이 설정되지 않았습니다.");

        if(subject == null)
            throw new CertificateEncodingException("소유자가 설정되지 않았습니다.");

        if(publicKey == null)
            throw new CertificateEncodingException("공개키가 설정되지 않았습니다.");
        
        if(subjectUniqueId != null || issuerUniqueId != null)
            version = 2;
        // An empty extensions object is dropped, so neither an empty [3] field nor version 3 is
        // produced.
        if(extensions != null) {
            if(extensions.hasExtensions())
                version = 3;
            else
                extensions = null;
        }
        try {
            SEQUENCE _tbsItems = new SEQUENCE();

            // Version 1 writes no version field, which matches the offset rule in parseFields.
            if(version > 1)
                _tbsItems.addComponent(new ConSpec(0, new INTEGER(version - 1)));

            _tbsItems.addComponent(new INTEGER(serialNumber));
            _tbsItems.addComponent(signatureAlgorithm.toASN1());
            _tbsItems.addComponent(issuer.toASN1());

            SEQUENCE vl = new SEQUENCE();
            vl.addComponent(notBefore.toASN1());
            vl.addComponent(notAfter.toASN1());
            _tbsItems.addComponent(vl);
            _tbsItems.addComponent(subject.toASN1());
            // The key's encoding is decoded back into a tree, so it is embedded as a structure
            // rather than as a byte string.
            _tbsItems.addComponent(DERCoder.decode(publicKey.getEncoded()));
            if(issuerUniqueId != null) {
                // toByteArray may add a leading zero sign byte. For example, 0x80 is encoded as
                // 0x00 0x80, so that byte is removed before encoding.
                BitString bs2 = new BitString(unsignedBytes(issuerUniqueId));
                _tbsItems.addComponent(new ConSpec(1, bs2, true));
            }
            if(subjectUniqueId != null) {
                BitString bs3 = new BitString(unsignedBytes(subjectUniqueId));
                _tbsItems.addComponent(new ConSpec(2, bs3, true));
            }
            // The tags 1, 2 and 3 used here match the ones parseFields dispatches on.
            if(extensions != null) {
                _tbsItems.addComponent(new ConSpec(3, extensions.toASN1()));
            }
            // Only the TBS is replaced, and asn1Info stays as it was until sign stores the new
            // root.
            tbsInfo = new ASN1Info(_tbsItems);
        } catch(ASN1Exception ex) {
            throw new CertificateEncodingException(ex.getMessage());
        } catch(X509ExtensionException ex) {
            throw new CertificateEncodingException(ex.getMessage());
        } 

    }

    /**
     * Example: {true, false, true} becomes "101", which the setters then parse as base 2.
     */
    private String bitsToString(boolean[] arr) {
        StringBuffer sb = new StringBuffer();
        for(int i=0; i < arr.length; i++) {
            sb.append(arr[i] ? '1' : '0');
        }
        return sb.toString();
    }

    /**
     * Example: 128 gives {0x00, 0x80} and becomes {0x80}. Zero gives {0x00}, which is kept because
     * of the length check.
     */
    private byte[] unsignedBytes(BigInteger v) {
        byte[] b = v.toByteArray();
        if(b.length > 1 && b[0] == 0)
            b = java.util.Arrays.copyOfRange(b, 1, b.length);
        return b;
    }

    /**
     * The inverse of bitsToString: any character other than '1' becomes false.
     */
    private boolean[] stringToBits(String s) {
        boolean[] arr = new boolean[s.length()];
        for(int i=0; i < arr.length; i++)
            arr[i] = s.charAt(i) == '1';
 
        return arr;            
    }

    @Override
    public ASN1 toASN1() {
        // Returns the stored tree, not one rebuilt from the current fields.
        return asn1Info.getRoot();
    }

    @Override
    public void verify(PublicKey2 key) throws CertPathException, AlgorithmException, InvalidKeyException2, CertificateException, SignatureException {
        verify(key, null);
    }

    @Override
    public void verify(PublicKey2 key, String provider) throws CertPathException, AlgorithmException, InvalidKeyException2, CertificateException, SignatureException {
        // A null provider selects the "hsjpki" provider.
        if(provider == null)
            signatureEngine = SignatureEngine.getInstance(signatureAlgorithm.getOid(), "hsjpki");
        else
            signatureEngine = SignatureEngine.getInstance(signatureAlgorithm.getOid(), provider);

        byte[] signature;
        byte[] tbsBytes;
        
        try {
            // The signature and the TBS bytes both come from the stored encoding, so the bytes
            // checked are exactly the ones received or signed, regardless of later setter calls.
            signature = (byte[]) ((BitString)asn1Info.getComponentAt(2)).getValue();
            tbsBytes = asn1Info.getTbsBytes();
        } catch(ASN1Exception ex) {
            throw new CertPathException(ex.toString());
        }
        // The order initVerify, update, verify is required. A mismatch is reported by throwing
        // SignatureException, not through a return value.
        signatureEngine.initVerify(key);
        signatureEngine.update(tbsBytes);
        if(!signatureEngine.verify(signature))
            throw new SignatureException("서명 검증 오류 발생!");
    }

    @Override
    public void decode(ASN1 root) throws ASN1Exception {
        // Any failure in parseFields is wrapped into an ASN1Exception.
        asn1Info = new ASN1Info(root);
        try {
            if(asn1Info != null) {
                parseFields();
            }
        } catch (Exception ex) {
            throw new ASN1Exception(ex.toString());
        }
    }

    public void sign(AlgorithmID sigID, PrivateKey2 signerKey) throws CertPathException, InvalidKeyException2, AlgorithmException {
        // The algorithm must be set before buildTbsInfo, because it is written into the TBS as
        // well as into the outer root.
        signatureAlgorithm = sigID;
        signatureEngine = (SignatureEngine)signatureAlgorithm.getImplementation();
        buildTbsInfo();
        signatureEngine.initSign(signerKey);
        try {
            // The TBS tree that was signed is the same one placed in the new root, so
            // getTBSCertificate and verify later see exactly the signed bytes.
            signatureEngine.update(tbsInfo.getEncoded());
            BitString signatureValue = new BitString(signatureEngine.sign());

            SEQUENCE newRoot = new SEQUENCE();
            newRoot.addComponent(tbsInfo.getRoot());
            newRoot.addComponent(signatureAlgorithm.toASN1());
            newRoot.addComponent(signatureValue);

            // The root is replaced only after signing succeeds, so after a failure the old tree
            // stays in place.
            asn1Info = new ASN1Info(newRoot);

        } catch(ASN1Exception ex) {
            throw new CertPathException(ex.getMessage());
        } catch(SignatureException ex) {
            throw new CertPathException(ex.getMessage());
        }
    } 

    /**
     * Unlike the byte-array constructor, an X509ExtensionException is rethrown here as an
     * unchecked RuntimeException.
     */
    public void parse(InputStream in) throws IOException, CertPathException {
        try {
            this.asn1Info = new ASN1Info(in);
            if(asn1Info != null) {
                parseFields();
            }
        } catch(ASN1Exception ex) {
            throw new CertPathException(ex.toString());
        } catch(X509ExtensionException ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    public void setSubjectUniqueId(boolean[] x) {
        // The bits are read as a base-2 number, so leading false bits are lost: {false, true,
        // true} stores 3, and the getter returns {true, true}. An empty array makes BigInteger
        // throw NumberFormatException.
        subjectUniqueId = new BigInteger(bitsToString(x), 2);
    }

    @Override
    public byte[] getSigAlgParams() {
        try {
            ASN1 asn1data = signatureAlgorithm.getParameters();
            // Returns null when the algorithm has no parameters.
            return (asn1data == null ? null : new ASN1Info(asn1data).getEncoded());
        } catch(ASN1Exception ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    @Override
    public java.util.Date getNotAfter() {
        return notAfter.getDate();
    }

    @Override
    public boolean[] getIssuerUniqueID() {
        // Returns the binary digits of the stored number, without leading zeros. A parsed ID with
        // the single byte 0x05 gives {true, false, true}.
        return (issuerUniqueId == null ? null : stringToBits(issuerUniqueId.toString(2)));
    }

    @Override
    public String getSigAlgName() {
        return signatureAlgorithm.getDescription();
    }

    @Override
    public java.util.Date getNotBefore() {
        return notBefore.getDate();
    }

    @Override
    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String getSigAlgOID() {
        return signatureAlgorithm.getOid();
    }

    @Override
    public byte[] getTBSCertificate() throws CertificateEncodingException {
        byte[] b = null;
        try {
            // The stored encoding takes priority. buildTbsInfo runs only while no encoding has
            // been parsed or signed.
            if(asn1Info != null && tbsInfo != null)
                b = asn1Info.getTbsBytes();
            else {
                buildTbsInfo();
                b = tbsInfo.getEncoded();
            }
            return b;
        } catch(ASN1Exception ex) {
            throw new CertificateEncodingException(ex.toString());
        }
    }

    @Override
    public PublicKey2 getPublicKey() {
        return publicKey;
    }

    @Override
    public byte[] getEncoded() throws CertificateEncodingException {
        return getEncodedBytes();
    }

    @Override
    public Extension getCriticalExtensionOIDs() {
        // Both OID getters return null when there are no extensions.
        return (extensions == null ? null : extensions.getCriticalOIDs());
    }

    @Override
    public boolean hasUnsupportedCriticalExtension() {
        return (extensions == null ? false : extensions.hasUnknownExtension());
    }

    @Override
    public Extension getNonCriticalExtensionOIDs() {
        return (extensions == null ? null : extensions.getNonCriticalOIDs());
    }

    @Override
    public Named getIssuerDN() {
        return issuer;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public int getBasicConstraints() {
        // Returns -1 when there are no extensions, when there is no BasicConstraints extension, or
        // when any exception occurs during the lookup or the cast.
        int pathLength = -1;
        if(extensions == null)
            pathLength = -1;
        else {
            try
            {
                BasicConstraints ext = (BasicConstraints)extensions.getExtension(BasicConstraints.OID);
                pathLength = (ext == null ? -1 : ext.getPathLenConstraint());

            } catch (Exception ex) { }
        }
        return pathLength;
    }

    @Override
    public boolean[] getSubjectUniqueID() {
        return (subjectUniqueId == null ? null : stringToBits(subjectUniqueId.toString(2)));            
    }

    @Override
    public byte[] getSignature() {
        try {
            // Reads from the stored tree, so any ASN1Exception is turned into an unchecked
            // RuntimeException.
            return (byte[])((BitString)asn1Info.getComponentAt(2)).getValue();
        } catch(ASN1Exception ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    @Override
    public Named getSubjectDN() {
        return subject;
    }

    @Override
    public boolean[] getKeyUsage() {
        if(extensions == null)
            return null;

        try {
                    // Returns null when the extension is absent, or when any exception occurs
                    // during the lookup or the cast.
                    KeyUsage ext = (KeyUsage)extensions.getExtension(KeyUsage.OID);
            if(ext != null)
                return ext.getBits();
        } catch(Exception ex) { }
        return null;
    }

    @Override
    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        // Checks against the current system time.
        this.checkValidity(new java.util.Date());
    }

    public byte[] getEncodedBytes() {
        // Returns the stored encoding, not one rebuilt from the fields.
        return asn1Info.getEncoded();
    }

    public Enumeration getExtensions() {
        return extensions == null ? null : extensions.getExtensions();
    }

    public byte[] getFingerprint() {
        // Computed over the stored tree, so it reflects the last parsed or signed encoding.
        return asn1Info.md5Digest();
    }

    public AlgorithmID getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public boolean hasExtensions() {
        return extensions == null ? false : extensions.hasExtensions();
    }

    public void verifySelf() throws CertPathException, AlgorithmException, InvalidKeyException2, CertificateException, SignatureException {
        // Checks the signature with this certificate's own public key, as for a self-signed
        // certificate.
        verify(publicKey);
    }

    public int getExtensionCount() {
        return extensions == null ? 0 : extensions.size();
    }

    public void clearExtensions() {
        // Clears the set and then drops the reference, so hasExtensions is false and
        // getExtensionCount is 0. The version field keeps its current value.
        if(extensions != null)
            extensions.clear();
        extensions = null;
    }

    public void setPublicKey(PublicKey2 key) throws InvalidKeyException2 {
        publicKey = key;
    }

    /**
     * A null argument passes the cast and leaves issuer null, which buildTbsInfo later rejects. A
     * ClassCastException is reported as an IllegalArgumentException.
     */
    public void setIssuer(Named p_Named) throws IllegalArgumentException {
        try {
            issuer = (Name)p_Named;
        } catch(Exception ex) {
            throw new IllegalArgumentException("발급자가 Name의 인스턴스가 아닙니다.");
        }
    }

    public void addExtension(X509BasicExtension ext) throws X509ExtensionException {
        // Creates the extensions set on first use, and setExtension then adds or replaces the
        // entry.
        if(extensions == null)
            extensions = new X509Extensions();
        extensions.setExtension(ext);
    }

    @Override
    public void checkValidity(java.util.Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        // Both bounds are inclusive: a date equal to notBefore or to notAfter passes, because
        // before and after are strict comparisons.
        if(date.before(notBefore.getDate()))
            throw new CertificateNotYetValidException();
        
        if(date.after(notAfter.getDate()))
            throw new CertificateExpiredException();
    }

    public X509BasicExtension getExtension(ObjectID oid) throws X509ExtensionInitException {
        return (extensions == null  ?  null : extensions.getExtension(oid));
    }

    public void setNotBefore(java.util.Date date) {
        // Replaces the time object, and the new value reaches the encoding only when sign rebuilds
        // the TBS.
        notBefore = new ChoiceOfTime(date);
    } 

    @Override
    public byte[] getExtensionValue(String oid) {
        return (extensions == null ? null : extensions.getExtensionValue(oid));
    }

    public boolean removeExtension(ObjectID oid) {
        return extensions == null ? false : extensions.removeExtension(oid);
    }

    public void setSubject(Named p_Named) throws IllegalArgumentException {
        try {
            subject = (Name)p_Named;
        } catch(Exception ex) {
            throw new IllegalArgumentException("소유자가 Name의 인스턴스가 아닙니다.");
        }
    }

    public void setIssuerUniqueId(boolean[] x) {
        issuerUniqueId = new BigInteger(bitsToString(x), 2);
    }

    public void writeTo(OutputStream out) throws IOException {
        asn1Info.write(out);
    }

    public void setNotAfter(java.util.Date date) {
        notAfter = new ChoiceOfTime(date);
    }

    /**
     * Fields that are null are skipped. A failure while naming the signature algorithm is rethrown
     * as a RuntimeException. showExtension chooses between printing the full extensions list and
     * printing only their count.
     */
    public String describe(boolean showExtension) {
        StringBuffer sb = new StringBuffer();

        sb.append("버전: X.509 v" + version + "\n");
        if(serialNumber != null)
            sb.append("일련번호: " + serialNumber + "\n");

        if(signatureAlgorithm != null)
            try {
                sb.append("서명 알고리즘: " + signatureAlgorithm.getJavaName() + "\n");
            } catch(Exception ex) {
                throw new RuntimeException(ex.toString());
            }

        if(issuer != null)
            sb.append("발급자: " + issuer + "\n");
        if(notBefore != null)
            sb.append("유효기간 시작시각: " + notBefore + "\n");

        if(notAfter != null)
            sb.append("유효기간 종료시각: " + notAfter + "\n");

        if(subject != null)
            sb.append("소유자: " + subject + "\n");

        if(publicKey != null)
            sb.append(publicKey.toString());

        if(issuerUniqueId != null)
            sb.append("발급자 UID: " + issuerUniqueId + "\n");

        if(subjectUniqueId != null)
            sb.append("소유자 UID: " + subjectUniqueId + "\n");

        sb.append("\n");

        if(extensions != null)
            if(showExtension)
                sb.append(extensions);
            else
                sb.append("확장필드: " + extensions.size() + "개\n");

        // The fingerprint reads asn1Info, so this line shows the stored encoding even after setter
        // changes.
        sb.append("인증서 Fingerprint: " + ArrayUtils.toColonHex(getFingerprint()) + "\n");
        
        return sb.toString();
    }

    public void setSerialNumber(BigInteger serial) {
        serialNumber = serial;
    }

    @Override
    public String toString() {
        // Uses the short form, which shows only the extension count.
        return describe(false);
    }
}
