/*
 * Holds PKCS #7 SignedData whose content is an in-memory byte array, on top of the streaming
 * signed-data base. The bytes come from a constructor or from the Data inside a parsed
 * ContentInfo. Their digests are kept in digestAlgorithms, filled either eagerly by digestContent
 * or for each new algorithm in addSignerInfo. Each signer info is pointed at this object as its
 * digest provider. Encode embeds the bytes only in ATTACHED mode; otherwise it writes an empty
 * Data ContentInfo, which gives a detached signature.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.ConSpec;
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

public class SignedData extends SignedDataStream implements Content  {
    /**
     * Values for mode: 1 embeds the content when encoding, 2 leaves it out.
     */
    public static final int ATTACHED = 1;
    public static final int DETACHED = 2;

    /**
     * ContentInfo last parsed by read or rebuilt by encode; format reports it as unset until one
     * of these has run.
     */
    private ContentInfo contentInfo5;

    /**
     * Raw content bytes that are digested and, in ATTACHED mode, embedded.
     */
    byte[] content2;
    
    protected SignedData() {
    }

    public SignedData(ASN1 asn) throws PKCSException {
        readASN1(asn);
    }

    /**
     * 내용이 비어있는 SignedData를 생성한다.
     * @param contentType 서명할 내용 타입
     */
    public SignedData(ObjectID contentType) {
        this();
        this.contentType = contentType;
    }

    public SignedData(InputStream derInput) throws PKCSException, IOException {
        super(derInput);
    }

    /**
     * No digest is computed here; addSignerInfo digests the bytes for each algorithm not yet
     * registered.
     */
    public SignedData(byte[] content, int mode) {
        this();
        this.content2 = content;
        this.mode = mode;
        contentType = ObjectID.pkcs7Data;
    }

    /**
     * 분리 서명용 SignedData를 생성하고 내용의 다이제스트를 구한다.
     * @param content
     * @param digestAlgorithms
     * @throws AlgorithmException
     */
    public SignedData(byte[] content, AlgorithmID[] digestAlgorithms) throws AlgorithmException {
    	// Registers the algorithms and digests the content at once, so digest values exist before
    	// any signer is added.
    	this.content2 = content;
        this.mode = DETACHED;
        this.digestAlgorithms.addAlgorithms(digestAlgorithms);
        digestContent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String format(boolean verboseSigner) {
        StringBuffer buf = new StringBuffer();
        buf.append("버전: " + version + "\n");

        AlgorithmID[] ids = digestAlgorithms.getAlgorithmIDs();
        if(ids.length > 0) {
            buf.append("다이제스트 알고리즘: ");
            for(int i = 0; i < ids.length; i++) {
                buf.append(ids[i].getOid() + ",");
            }
            // Drops the trailing comma left by the loop.
            buf.setLength(buf.length() - 1);
            buf.append("\n");
        }

        if(contentInfo5 == null) {
            buf.append("내용 정보가 아직 설정되지 않았습니다.\n");
        } else {
            buf.append("내용 정보: {\n" + contentInfo5.format(verboseSigner));
            buf.append("\n}\n");
        }

        if(certificates != null) {
            buf.append("인증서: " + certificates.length + "\n");
        }
        if(crls != null) {
            buf.append("CRL: " + crls.length + "\n");
        }

        // 서명자 정보를 표시한다.
        if(verboseSigner) {
            Enumeration enum2 = signerInfos.elements();
            int count = 1;
            while(enum2.hasMoreElements()) {
                buf.append("서명자 정보 " + count + ": {\n");
                buf.append(((SignerInfo)enum2.nextElement()).describe(true) + "}\n");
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
    public void readASN1(ASN1 asn) throws PKCSException {
        try {
            // Re-encodes the ASN.1 object to DER and parses it through read, so both entry points
            // share one parser.
            read(new ByteArrayInputStream(DERCoder.encode(asn)));
        } catch (IOException e) {
            e.printStackTrace();
            throw new PKCSException(e.getMessage());
        }
    }

    @Override
    public void addSignerInfo(SignerInfo signerInfo)
        throws AlgorithmException {
        // Signer infos fetch digests from this object; the content is digested only when the
        // signer's algorithm is new, so signers sharing an algorithm reuse the stored value.
        signerInfo.digestProvider = this;

        // 다이제스트 알고리즘이 등록되어 있지 않으면 다이제스트 처리한다.
        AlgorithmID digestAlgorithm = signerInfo.getDigestAlgorithm();
        if(! digestAlgorithms.hasAlgorithm(digestAlgorithm)) {
            MessageDigest2 digestEngine = null;
            try {
                digestEngine = MessageDigest2.getInstance(
                    digestAlgorithm.getJavaName(), "hsjpki");
            } catch (Exception e) {
                // Any lookup failure, such as an algorithm name the hsjpki provider lacks, becomes
                // an AlgorithmException.
                throw new AlgorithmException(e.toString());
            }
            byte[] digest = digestEngine.digest(content2);
            digestAlgorithms.addAlgorithm(digestAlgorithm, digest);
        }
        signerInfos.addElement(signerInfo);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void read(InputStream istream) throws IOException, PKCSException {
        // 기본 시퀀스를 읽어온다.
        derInput = ((istream instanceof DERInputStream) ?
            (DERInputStream)istream : new DERInputStream(istream)).readSequence();

        // 버전을 읽어온다.
        version = derInput.readInteger().intValue();

        // 다이제스트 알고리즘 부분을 읽어 들인다.
        try {
            // ASN.1 errors here surface as an IOException, not a PKCSException.
            digestAlgorithms.addAlgorithms((AlgorithmID[])
                SEQUENCE.parseElements(DERCoder.read(derInput),
                classRef == null ? (classRef = loadClass("com.normerio.hsjpki.pki.asn1.AlgorithmID"))
                : classRef));
        } catch (ASN1Exception e) {
            throw new IOException("다이제스트 알고리즘 파싱 오류 발생!");
        }

        // 다이제스트할 콘텐츠정보를 읽는다.
        contentInfo5 = new ContentInfo(derInput);
        contentType = contentInfo5.getContentType();
            
        // 내용이 없으면 분리 서명으로 처리한다.
        if(! contentInfo5.hasContent()) {
            mode = DETACHED;
            readContents();
        } else {
            if(! contentType.equals(ObjectID.pkcs7Data)) {
                throw new PKCSException("현재 SignedData는 내용 타입 Data만 지원합니다.");
            }
            // Data 타입의 내용을 읽어들인다.
            content2 = ((Data)contentInfo5.getContent()).getData();


            // content2에 대해서 다이제스트 작업을 한다.
            try {
                digestContent();
            } catch (AlgorithmException e) {
                throw new PKCSException(e.getMessage());
            }
            readContents();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ASN1 encode(int chunkSize) throws PKCSException {
        if(signerInfos == null) {
            throw new PKCSException("명시된 서명자 정보가 없습니다.");
        }
        // Content is embedded only when mode is ATTACHED and bytes exist; a DETACHED instance, for
        // example, yields a ContentInfo carrying just the Data type.
        if(mode == ATTACHED && content2 != null) {
            contentInfo5 = new ContentInfo(new Data(content2, chunkSize));
        } else { 
            contentInfo5 = new ContentInfo(ObjectID.pkcs7Data);
        }

        // Component order matches PKCS #7 SignedData: version, digest algorithms, content info,
        // optional [0] certificates and [1] CRLs, then signer infos.
        SEQUENCE seq3 = new SEQUENCE();
        try {
        seq3.addComponent(new INTEGER(version));

        // 다이제스트 알고리즘들을 세트로 설정한다.
        SET digestAlgorithmSet = new SET(digestAlgorithms.getAlgorithmIDs());
        seq3.addComponent(digestAlgorithmSet);

        // ContentInfo;
        seq3.addComponent(contentInfo5.toASN1());

        if(certificates != null) {
            SET certSet = new SET(certificates);
            seq3.addComponent(new ConSpec(0, certSet, true));
        }
        if(crls != null) {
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
     * {@link #toASN1()}의 결과를 DER 인코딩하여 바이트 배열로 반환한다.
     */
    public byte[] toBytes() throws PKCSException {
        // An IOException from writing into memory is reported as a PKCSException.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DERCoder.writeAndFlush(toASN1(), baos);
            return baos.toByteArray();
        } catch (IOException e) {
            throw new PKCSException(e.getMessage());
        }
    }

    protected void digestContent() throws AlgorithmException {
        // Hands the bytes to digestAlgorithms.setDigestValues, the eager counterpart of the
        // per-algorithm digest in addSignerInfo.
        digestAlgorithms.setDigestValues(content2);
    }

    /**
     * Returns the content bytes.
     */
    public byte[] getContentBytes() {
        return content2;
    }

	@Override
	public InputStream getContent() {
		// Each call returns a fresh stream over the same array, starting at position zero.
		return new ByteArrayInputStream(content2);
	}
}
