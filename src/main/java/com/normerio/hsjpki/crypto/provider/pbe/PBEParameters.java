/*
 * Holds a PBES1 salt and iteration count and converts them to and from a PBEParamSpec and the DER
 * SEQUENCE of an OCTET STRING and an INTEGER. initParameterSpec or initFromEncoded must run first,
 * because getParameterSpec and getEncoded only read the two fields those calls set.
 */
package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.AlgorithmParametersSpi;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;
import com.normerio.hsjpki.crypto.spec.PBEParamSpec;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.IOException;
import java.math.BigInteger;

/**
 * PBES1 매개변수 (AlgorithmParameters "PBE"): PBEParameter ::= SEQUENCE { salt OCTET STRING, iterationCount INTEGER }.
 */
public class PBEParameters extends AlgorithmParametersSpi {

    private byte[] salt;
    private int iterationCount;

    @Override
    protected AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
        // The test runs in this direction so that a request for PBEParamSpec or for any type it
        // implements, such as AlgorithmParameterSpec, succeeds.
        if (!paramSpec.isAssignableFrom(PBEParamSpec.class))
            throw new InvalidParameterSpecException(paramSpec.getName() + "으로 변환할 수 없습니다.");
        return new PBEParamSpec(salt, iterationCount);
    }

    @Override
    protected String getAlgorithm() {
        return "PBE";
    }

    @Override
    protected void initParameterSpec(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        if (!(paramSpec instanceof PBEParamSpec))
            throw new InvalidParameterSpecException("PBEParamSpec이 필요합니다.");
        salt = ((PBEParamSpec) paramSpec).getSalt();
        iterationCount = ((PBEParamSpec) paramSpec).getIterationCount();
    }

    @Override
    protected void initFromEncoded(byte[] encodedParam) throws IOException {
        try {
            ASN1 seq = DERCoder.decode(encodedParam);
            // Component 0 is the salt OCTET STRING and component 1 is the iteration INTEGER. Any
            // failed cast or missing component lands in the catch below and becomes an
            // IOException.
            salt = (byte[]) seq.getComponentAt(0).getValue();
            iterationCount = ((BigInteger) seq.getComponentAt(1).getValue()).intValue();
        } catch (Exception e) {
            throw new IOException("PBE 매개변수를 해석할 수 없습니다: " + e);
        }
    }

    @Override
    protected void initFromEncoded(byte[] encodedParam, String decodingMethod) throws IOException {
        // The decoding method name is ignored; DER is the only form read.
        initFromEncoded(encodedParam);
    }

    @Override
    protected byte[] getEncoded(String encodingMethod) throws IOException {
        // The encoding method name is ignored in the same way.
        return getEncoded();
    }

    @Override
    protected byte[] getEncoded() throws IOException {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new OctetString(salt));
        seq.addComponent(new INTEGER(iterationCount));
        return DERCoder.encode(seq);
    }
}
