package com.normerio.hsjpki.pki.asn1;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A SEQUENCE OF GeneralName kept in insertion order.
 */
public class GeneralNames implements ASN1Structure {
    private Vector names = new Vector();

    public GeneralNames() {
    }

    /**
     * DER 형식으로 부호화된 ASN.1 데이터 객체를 이용하여 {@link GeneralNames} 객체를 생성한다.
     * @param asn ASN.1 데이터 객체
     * @throws ASN1Exception 구성 요소가 GeneralName 구조가 아닌 경우
     */
    public GeneralNames(ASN1 asn) throws ASN1Exception {
        this.decode(asn);
    }

    /**
     * 객체를 생성한다.
     * @param name 이름
     */
    public GeneralNames(GeneralName name) {
        names.addElement(name);
    }

    /**
     * 모든 GeneralName 값들을 DER 형식의 ASN.1 데이터 구조로 부호화한다.
     * @return 부호화된 ASN.1 데이터 객체
     */
    @Override
    public ASN1 toASN1() {
        // An empty list encodes as an empty SEQUENCE.
        SEQUENCE seq = new SEQUENCE();

        for (int i = 0; i < names.size(); i++) {
            seq.addComponent(((GeneralName) names.elementAt(i)).toASN1());
        }

        return seq;
    }

    /**
     * ASN.1 데이터 객체로부터 {@link GeneralName} 을 생성하여 목록에 추가한다.
     */
    @Override
    public void decode(ASN1 asn) throws ASN1Exception {
        GeneralName name;

        // A lone context-specific element is taken as a single name; anything else is read
        // component by component. Names are appended, so a second call adds to the existing list.
        if (asn.isType(ASN1Type.CONTEXT_SPECIFIC)) {
            name = new GeneralName(asn);
            names.addElement(name);
        } else {
            for (int i = 0; i < asn.countComponents(); i++) {
                name = new GeneralName(asn.getComponentAt(i));
                names.addElement(name);
            }
        }
    }

    /**
     * 객체 목록에 이름을 새로 추가한다.
     * @param name 더하고자 하는 GeneralName 객체
     */
    public void addName(GeneralName name) {
        names.addElement(name);
    }

    /**
     * 객체 리스트를 비운다.
     */
    public void clear() {
        names.removeAllElements();
    }

    public Enumeration elements() {
        return names.elements();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < names.size(); i++) {
            buf.append(names.elementAt(i) + "\n");
        }
        // Drops the trailing newline.
        if (buf.length() > 0) {
            buf.setLength(buf.length() - 1);
        }
        return buf.toString();
    }
}
