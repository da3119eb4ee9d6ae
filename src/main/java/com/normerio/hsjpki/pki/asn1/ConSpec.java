/*
 * Wraps one ASN.1 value under a context-specific tag, either EXPLICIT (the value keeps its own tag
 * inside) or IMPLICIT (the context tag replaces it). On decoding, a constructed body is parsed
 * into children through Constructed, while a primitive body is kept as raw bytes and marked
 * implicit, because its real type is not known yet. applyTag later turns those bytes into a typed
 * child, or moves explicit children under a new typed element. Encoding writes the raw bytes if
 * present, otherwise the children, leaving out their tags when implicit.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.util.CryptoRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Constructed 엘리먼트
 */
public class ConSpec extends Constructed {
    /**
     * Content bytes of a primitive body kept by decodeContent; they stay non-null only until
     * applyTag decodes them.
     */
    private byte[] encodedValue;
    private boolean implicit = false;

    protected ConSpec() {
        // Starts from a clone of the context-specific type, so setting the tag number changes only
        // this wrapper.
        type = (ASN1Type) ASN1Type.CONTEXT_SPECIFIC.clone();
    }
    
    /**
     * 명시적(EXPLICIT) 버전으로 생성. Tag 번호를 설정합니다.
     * @param tag 태그 번호
     * @param asn1 ASN1 객체
     */
    public ConSpec(int tag, ASN1 asn1){
        this(tag, asn1, false);
    }

    /**
     * ConSpec 생성자
     * @param tag 태그 번호
     * @param value ASN1 객체
     * @param implicit 암시적(IMPLICIT) 여부
     */
    public ConSpec(int tag, ASN1 value, boolean implicit) {
        this();
        addComponent(value);
        type.tag = tag;
        this.implicit = implicit;
        // addComponent above always sets constructed. EXPLICIT keeps that. IMPLICIT takes the
        // wrapped value's form instead, because the value's own tag is not written.
        if (!this.implicit) {
            constructed = true;
        } else {
            constructed = value.constructed;
        }
        // Copied from the value so the wrapper uses the same definite or indefinite length form.
        indefinite = value.indefinite;
    }

    @Override
    protected void decodeContent(InputStream in, int bytes) throws IOException, ASN1Exception {

        // DERCoder.readElement sets constructed from the identifier byte before this runs, so a
        // primitive body cannot be split into children and is stored whole.
        if (constructed) {
            super.decodeContent(in, bytes);
        } else {
            encodedValue = readContent(in, bytes);
            implicit = true;
        }
        
    }

    /**
     * Loops because read may return fewer bytes than asked, e.g. 10000 bytes take at least two
     * reads of 8192 and 1808. The negative length that readLength gives for indefinite form is
     * rejected, since a primitive body needs a definite length.
     */
    private static byte[] readContent(InputStream in, int bytes) throws IOException, ASN1Exception {
        if (bytes < 0) {
            throw new ASN1Exception("DER 복호화: 잘못된 길이입니다. 길이 = " + bytes);
        }
        int chunkSize = Math.min(bytes, 8192);
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = bytes;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException("DER 복호화: 데이터가 지정된 길이보다 짧습니다.");
            }
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }

    @Override
    protected void encodeContent(OutputStream out) throws IOException {
        if (encodedValue != null) {
            if (constructed) {
            	throw new CryptoRuntimeException("구조형(Constructed)이며 그 값은 null이 아닙니다.");
            }
            out.write(encodedValue);
            
        } else if (tracing) {
            for (int i = 0; i < count; i++) {
                DERCoder.writeEncoded(elements[i], out, implicit);
            }
        } else {
            // Children go last to first because the output stream builds the encoding back to
            // front; with implicit set, writeElement leaves out each child's tag and length.
            for (int i = count - 1; i >= 0; i--) {
                DERCoder.writeElement(elements[i], out, implicit);
            }
        }
    }

    public boolean isImplicit() {
        return implicit;
    }
    
    @Override
    public Object getValue() {
        // Returns the single wrapped child, or the raw primitive bytes when no child has been
        // parsed.
        if (count == 1) {
            return elements[0];
        } else if (count == 0) {
            return encodedValue;
        } else {
            return elements[1];
        }
    }

    /**
     * 주어진 타입을 적용합니다. 호출 후 값은 암시적(IMPLICIT)으로 다뤄집니다.
     * @param type The tag to use.
     */
    public void applyTag(ASN1Type type) throws ASN1Exception {
        // An implicit wrapper without raw bytes already holds its typed child, so there is nothing
        // to apply.
        if (implicit && encodedValue == null) {
            return;
        }

        ASN1 element;
        try {
        	element = ASN1Type.create(type);
        } catch (Exception e) {
        	throw new ASN1Exception("타입의 인스턴스 생성 중 오류 발생!");
        }

        // The stored bytes are decoded as the given type, which becomes the only child, and the
        // wrapper takes that child's constructed flag.
        if (implicit) {
            try {
                element.decodeContent(new ByteArrayInputStream(encodedValue), encodedValue.length);
            } catch (IOException e) {
                throw new RuntimeException("ByteArrayInputStream 생성 중 오류 발생!");
            }
            addComponent(element);
            super.constructed = element.constructed;
            encodedValue = null;
        } else {
            ((Constructed) element).elements = elements;
            ((Constructed) element).count = count;
            element.constructed = true;
            
            // The new element, cast to Constructed, now holds the old children, and the wrapper
            // holds only it as implicit, so encoding writes the children with their own tags but
            // not the new element's, giving the same bytes as before.
            elements = new ASN1[1];
            elements[0] = element;
            count = 1;
            constructed = true;
            implicit = true;
        }
    }

    @Override
    public String toString() {
        return super.toString()
            + "[" + type.tag + "] "
            + (implicit ? "IMPLICIT" : "EXPLICIT");
    }
}
