package com.normerio.hsjpki.pki.asn1;

/**
 * 속성 타입과 속성 값 집합으로 이루어진 Attribute <br>
 * <br>
 */
public class Attribute implements ASN1Structure {
    /** 속성 타입 */
    private ObjectID attributeType;

    /** 속성 값 집합 */
    private ASN1[] values;

    /**
     * Attribute 생성자<br>
     */
    public Attribute() {

    }

    /**
     * Attribute ASN.1 객체로 부터 생성하는 생성자
     * 
     * @param asn
     *            ASN.1 객체
     * @exception ASN1Exception
     *                ASN.1 포맷 결함이 있는 경우
     */
    public Attribute(ASN1 asn) throws ASN1Exception {
        super();
        decode(asn);
    }

    /**
     * Attribute 생성자
     * 
     * @param attributeType
     *            속성 타입
     * @param values
     *            속성 값 집합
     */
    public Attribute(ObjectID attributeType, ASN1[] values) {
        // The array is stored, not copied. Later changes by the caller show through getValues and
        // toASN1.
        this.attributeType = attributeType;
        this.values = values;
    }

    /**
     * Attribute를 ASN.1 객체로 변환한다 <br>
     * Attribute ::= SEQUENCE { <br>
     * attributeType ObjectID, -- 속성 타입 <br>
     * attributeValue SET OF ASN.1 -- 속성 값 집합 <br>
     * 
     * @return Attribute의 ASN.1 객체 표현
     */
    @Override
    public ASN1 toASN1() {
        SEQUENCE seq = new SEQUENCE();
        SET set = new SET();

        seq.addComponent(attributeType);

        // Values are added in array order, and an empty array yields an empty SET.
        for (int i = 0; i < values.length; i++) {
            set.addComponent(values[i]);
        }

        seq.addComponent(set);

        return seq;
    }

    /**
     * ASN.1 객체에서 파싱하여 Attribute 객체를 구성한다<br>
     * Attribute ::= SEQUENCE { attributeType ObjectID, attributeValue SET OF ASN.1 }
     * 
     * @param asn
     *            Attribute ASN.1 Sequence 객체
     * @exception ASN1Exception
     *                ASN.1 포멧 에러 검증
     */
    @Override
    public void decode(ASN1 asn) throws ASN1Exception {
        // Index 0 must be an ObjectID and index 1 a SET. Anything else fails with
        // ClassCastException rather than ASN1Exception.
        attributeType = (ObjectID) asn.getComponentAt(0);
        SET set = (SET) asn.getComponentAt(1);

        int count = set.countComponents();

        // An empty SET gives a zero-length array, never null.
        values = new ASN1[count];

        for (int i = 0; i < count; i++) {
            values[i] = set.getComponentAt(i);
        }
    }

    /**
     * Attribute 객체의 속성 타입을 반환한다
     * 
     * @return Attribute 객체의 속성 타입
     */
    public ObjectID getAttributeType() {
        return attributeType;
    }

    /**
     * Attribute 객체의 속성 값을 반환한다
     * 
     * @return Attribute 객체의 속성 값 집합
     */
    public ASN1[] getValues() {
        return values;
    }

    /**
     * 두 속성이 같은지 판단 하는 메소드
     * 
     * @return 두 속성이 같은 경우 <code>true</code>, 같지 않은 경우
     *         <code>false</code>
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Attribute))
            return false;

        Attribute target = (Attribute) object;

        // Values are compared position by position, so the same values in a different order are
        // not equal.
        if (attributeType.equals(target.attributeType))
            if (values.length == target.values.length) {
                for (int i = 0; i < values.length; i++) {
                    if (!values[i].equals(target.values[i]))
                        return false;
                }
                return true;
            }

        return false;
    }

    /**
     * Attribute 객체의 문자열을 반환한다
     * 
     * @return Attribute 객체의 문자열
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(attributeType.getDisplayName() + " = ");

        try {
            // Values are appended with no separator between them.
            for (int i = 0; i < values.length; i++)
                buffer.append(new ASN1Info(values[i]).toString());
        } catch (ASN1Exception e) {
            throw new RuntimeException(e.toString());
        }

        return buffer.toString();
    }
}
