/*
 * Keeps an ordered, growable list of child ASN.1 elements in elements[0..count), used by decoding,
 * encoding and the editing methods alike. Decoding reads children one after another through
 * DERCoder.readElement until the given length is used up or, for indefinite length, until two zero
 * bytes. Encoding writes children last to first to suit the back-to-front DER output stream.
 * Adding, setting or replacing children marks the element as constructed.
 */
package com.normerio.hsjpki.pki.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * ASN1 엘리먼트들을 담는 구조형(Constructed) 타입
 */

public abstract class Constructed extends ASN1 {
    /**
     * Number of live slots in elements; slots from count onward are unused.
     */
    int count;
    ASN1[] elements;
    static private final int DEFAULT_CAPACITY = 5;
    
    protected Constructed() {
        elements = new ASN1[DEFAULT_CAPACITY];
    }

    @Override
    public ASN1 getComponentAt(int index) {
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return elements[index];
    }
    
    public void setElement(int index, ASN1 element){
    	if(index >= count) throw new ArrayIndexOutOfBoundsException();
    	elements[index] = element;
    	constructed = true;
    }

    @Override
    public void addComponent(ASN1 newElement) {
        insertElement(newElement, count);
        constructed = true;
    }

    public synchronized void insertElement(ASN1 newElement, int index) {
        // Capacity doubles when full, e.g. the sixth child grows the default 5 slots to 10.
        if (count >= elements.length) {
            ASN1[] newElements = new ASN1[elements.length * 2];
            System.arraycopy(elements, 0, newElements, 0, elements.length);
            elements = newElements;
        }

        // Shifts the slots from index to count-1 one place right, e.g. inserting at 1 with count 3
        // moves slots 1–2 to 2–3.
        if (index != count) {
            System.arraycopy(elements, index, elements, index + 1, count - index);
        }

        elements[index] = newElement;
        count++;
        constructed = true;
    }

    @Override
    protected void decodeContent(InputStream content, int bytes) throws IOException, ASN1Exception {
        int[] len = new int[1];
        constructed = true;
        // readLength returns a negative length for the indefinite form.
        if (bytes < 0) {
            indefinite = true;

            // 정의되지 않은, 미결한 길이일 때...
            while (true) {
                int nextByte = content.read();

                // A zero byte starts the end-of-contents marker; any other byte is pushed back so
                // readElement sees the child's whole identifier, which needs the stream to be a
                // DERDecodeInputStream.
                if (nextByte == 0) {
                    // 정의되지 않은 길이의 끝 : 특별한 구분자를 읽었습니다.
                    nextByte = content.read();
                    if (nextByte != 0) {
                        throw new ASN1Exception("DER 복호화: 무한(indefinite) 길이의 두 번째 바이트가 0이 아닙니다.");
                    }
                    break;
                } else {
                    ((DERDecodeInputStream) content).unread(nextByte);

                    // 다음번에 읽을 것이 언제 끝날지는 모릅니다. 끝이 표시될 때까지 계속 읽습니다.
                    addComponent(DERCoder.readElement(content, len));
                }
            }
        } else {
            // 미리 길이가 지정된 경우...
            int readLength = 0;

            // readElement reports each child's full size, tag and length included, through len, so
            // the loop ends once the summed sizes reach or pass bytes.
            while (readLength < bytes) {
                addComponent(DERCoder.readElement(content, len));
                readLength += len[0];
            }
        }
    }

    @Override
    protected void encodeContent(OutputStream out) throws IOException {
        // In tracing mode children are written forward through writeEncoded, each as its complete
        // encoding.
        if (tracing) {
            for (int i = 0; i < count; i++) {
                DERCoder.writeEncoded(elements[i], out, false);
            }
        } else {
            // 역순 스트림이므로 마지막 엘리먼트부터 쓴다.
            for (int i = count - 1; i >= 0; i--) {
                DERCoder.writeDer(elements[i], out);
            }
        }
    }

    @Override
    public void setValue(Object value) {
        // The array is used as given and every slot counts as a child, null or not.
        elements = (ASN1[]) value;
        count = elements.length;
        constructed = true;
    }
    
    @Override
    public Object getValue() {
        return elements;
    }

    /**
     * 이 세트의 모든 멤버 엘리먼트들에 대한 열거문 객체를 리턴합니다.
     * @return 열거문 객체
     */
    public synchronized Enumeration enumerateElements() {
        return new MultipleArray(elements,count);
    }

    /**
     * 이 세트의 엘리먼트 갯수를 리턴합니다.
     * @return 객체 엘리먼트의 갯수
     */
    @Override
    public int countComponents() {
        return count;
    }

    /**
     * E.g. removing index 0 with count 3 copies slots 1–2 to 0–1, drops count to 2 and clears slot
     * 2.
     */
    public synchronized void removeElement(int index) {
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException();
        }
        elements[index] = null;
        // 삭제된 자리 뒤의 엘리먼트들을 앞으로 당긴다.
        if (count - index - 1 > 0) {
            System.arraycopy(elements, index + 1, elements, index, count - index - 1);
        }
        count--;
        elements[count] = null;
    }

    // equals로 같은 첫 엘리먼트를 제거한다.
    public synchronized void removeElement(ASN1 component) {
        // Only the first match is removed; component must be non-null because equals is called on
        // it.
        for (int i = 0; i <count; i++) {
            if (component.equals(elements[i])) {
                removeElement(i);
                break;
            }
        }
    }

    /**
     * Writes only the children's encodings, without this element's own tag and length.
     */
    public void writeTo(OutputStream out) throws IOException {
        encodeContent(out);
    }
}
