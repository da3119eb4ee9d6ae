package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.CryptoRuntimeException;

/**
 * X.509 DistributionPoint with context tags [0] name, [1] reasons and [2] CRL issuer, each
 * optional. reasons is -1 while unset, and toASN1 then leaves it out.
 */
public class DistributionPoint {
    private int reasons = -1;
    private ASN1Structure pointName;
    private GeneralNames cRLIssuer;

    private static final int REASON_NOT_SET = -1;
    /**
     * 해지 사유 플래그 값
     */
    public static int reasonUnused = 0x00000001;
    public static int reasonKeyCompromise = 0x00000002;
    public static int reasonCaCompromise = 0x00000004;
    public static int reasonAffiliationChanged = 0x00000008;
    public static int reasonSuperseded = 0x00000010;
    public static int reasonCessationOfOperation =
            0x00000020;
    public static int reasonCertificateHold =
            0x00000040;

    /**
     * 빈 <code>DistributionPoint</code> 객체를 생성한다.
     */
    public DistributionPoint() {
    }

    /**
     * DER 형식으로 복호화된 ASN.1 데이터 객체를 이용하여 {@link DistributionPoint} 객체를 생성한다.
     * @param asn ASN.1 데이터 객체
     * @throws ASN1Exception 객체가 DistributionPoint 가 아닌 경우
     */
    public DistributionPoint(ASN1 asn) throws ASN1Exception {
        ASN1 comp;
        ASN1 obj;
        BitString bits;
        StringBuffer strReason;

        if (!asn.isType(ASN1Type.SEQUENCE)) {
            throw new ASN1Exception("DistributionPoint가 없습니다.");
        }

        for (int count = 0; count < asn.countComponents(); count++) {
            comp = asn.getComponentAt(count);

            // Every component must be context-specific; tags other than 0, 1 and 2 are passed
            // over.
            if (!comp.isType(ASN1Type.CONTEXT_SPECIFIC)) {
                throw new ASN1Exception("DistributionPoint가 없습니다.");
            }

            switch (comp.getType().tag) {
                // DistributionPointName
                case 0:
                    obj = (ASN1) comp.getValue();

                    // The name is itself a tagged choice: [0] for GeneralNames, [1] for an RDN.
                    // Any other tag raises the unchecked CryptoRuntimeException rather than
                    // ASN1Exception.
                    switch (obj.getType().tag) {
                        // GeneralNames
                        case 0:
                            pointName = new GeneralNames((ASN1) obj.getValue());
                            break;
                        // RDN
                        case 1:
                            pointName = new RDN((ASN1) obj.getValue());
                            break;
                        default:
                            throw new CryptoRuntimeException("알 수 없는 DistributionPointName 타입입니다.");
                    }

                    break;
                // Reasons
                case 1:
                    bits = (BitString) comp.getValue();

                    // The bit string is reversed before base-2 parsing so its first bit becomes
                    // the lowest flag bit: "0100" becomes "0010", which is 2, reasonKeyCompromise.
                    // An empty string makes parseInt throw NumberFormatException.
                    strReason = new StringBuffer(bits.getBitString());
                    strReason.reverse();                    // 비트 순서를 뒤집는다.
                    reasons = Integer.parseInt(strReason.toString(), 2);
                    break;
                // CRL Issuer
                case 2:
                    cRLIssuer = new GeneralNames((ASN1) comp.getValue());
                    break;
            }
        }
    }

    /**
     * {@link ASN1Structure} 객체를 이용하여 {@link DistributionPoint} 객체를 생성한다.
     * @param positionName 배포 지점이 정의된 ASN1Structure 객체
     * @throws IllegalArgumentException {@link GeneralNames} 객체 또는 {@link RDN} 객체가 아닌 경우
     */
    public DistributionPoint(ASN1Structure positionName) throws IllegalArgumentException {
        this.setPointName(positionName);
    }

    /**
     * CRL 발급자를 가져온다.
     */
    public GeneralNames getCRLIssuer() {
        return cRLIssuer;
    }

    /**
     * 해지 사유 플래그 값을 설정한다.
     * @param plags 해지 사유 플래그 값
     */
    public void setReasons(int plags) {
        reasons = plags;
    }

    /**
     * 배포 지점을 설정한다.
     * @param position 배포 지점
     * @throws IllegalArgumentException 배포 지점이 {@link GeneralNames} 또는 {@link RDN} 객체가 아닌 경우
     */
    public void setPointName(ASN1Structure position) throws IllegalArgumentException {
        // Only these two types can be tagged by toASN1.
        if (position instanceof GeneralNames || position instanceof RDN) {
            pointName = position;
        } else {
            throw new IllegalArgumentException("GeneralNames이나 RDN의 인스턴스만 허용됩니다.");
        }
    }

    /**
     * CRL 발급자를 설정한다.
     */
    public void setCRLIssuer(GeneralNames cRLIssuer) {
        this.cRLIssuer = cRLIssuer;
    }

    public ASN1 toASN1() throws ASN1Exception {
        SEQUENCE seq = new SEQUENCE();
        ConSpec dpn = null;
        int tag;

        // DistributionPointName 추가 선택
        if (pointName != null) {
            // GeneralNames
            if (pointName instanceof GeneralNames) {
                tag = 0;
                // RDN
            } else if (pointName instanceof RDN) {
                tag = 1;
            } else {
                throw new CryptoRuntimeException("DistributionPointName이 알 수 없는 타입입니다.");
            }

            // The name gets its choice tag first, then the outer [0] tag.
            dpn = new ConSpec(tag, pointName.toASN1(), true);
            seq.addComponent(new ConSpec(0, dpn));
        }

        // BIT STRING으로 해지 사유 추가 선택
        if (reasons != REASON_NOT_SET) {
            // toBinaryString has no leading zeros, so the reversed string stops at the highest set
            // flag: 6 gives "110", reversed "011".
            StringBuffer strReason = new StringBuffer(Integer.toBinaryString(reasons));
            strReason.reverse();                        // 비트 순서를 뒤집는다.
            seq.addComponent(new ConSpec(1, new BitString(strReason.toString())));
        }

        // CRLIssuer 추가 선택
        if (cRLIssuer != null) {
            seq.addComponent(new ConSpec(2, cRLIssuer.toASN1()));
        }
        return seq;
    }

    /**
     * 해지 사유 비트 플래그를 가져온다.
     */
    public int getReasons() {
        return reasons;
    }

    /**
     * 배포 지점을 가져온다.
     */
    public ASN1Structure getPointName() {
        return pointName;
    }

    /**
     * 객체의 문자열을 반환한다.
     * @return 객체값의 문자열
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        if (pointName != null) {
            buf.append("배포 지점: ");
            buf.append(pointName.toString() + "\n");
        }
        // Flags are printed only when reasons is positive, which also skips the unset -1.
        if (reasons > 0) {
            buf.append("사유 플래그: ");
            if ((reasons & reasonUnused) > 0) {
                buf.append("미사용 | ");
            }
            if ((reasons & reasonKeyCompromise) > 0) {
                buf.append("키 손상 | ");
            }
            if ((reasons & reasonCaCompromise) > 0) {
                buf.append("CA 손상 | ");
            }
            if ((reasons & reasonAffiliationChanged) > 0) {
                buf.append("소속 변경 | ");
            }
            if ((reasons & reasonSuperseded) > 0) {
                buf.append("대체 | ");
            }
            if ((reasons & reasonCessationOfOperation) > 0) {
                buf.append("운영 중지 | ");
            }
            if ((reasons & reasonCertificateHold) > 0) {
                buf.append("발급 지연 | ");
            }
            // Drops the trailing " | " separator.
            if (buf.toString().endsWith(" | ")) {
                buf.setLength(buf.length() - 3);
            }
            buf.append("\n");
        }
        if (cRLIssuer != null) {
            buf.append("CRL 발급자:\n");
            buf.append(cRLIssuer.toString() + "\n");
        }
        if (buf.length() > 0) {
            // Drops the final newline.
            buf.setLength(buf.length() - 1);
        }
        return buf.toString();
    }
}
