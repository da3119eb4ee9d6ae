/*
 * Holds one IV and converts it between an IvParameterSpec and its DER OCTET STRING encoding;
 * BlockModeCipher.getParameters fills it with the IV chosen at init. The encoding-method arguments
 * are not used, so DER is the only format.
 */
package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.AlgorithmParametersSpi;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.OctetString;

import java.io.IOException;

/**
 * CBC 모드 블록 암호의 매개변수: DER OCTET STRING 으로 부호화한 IV.
 */
class IvParameters extends AlgorithmParametersSpi {

    private final String algorithm;
    private byte[] iv;

    IvParameters(String algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    protected AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
        // isAssignableFrom accepts IvParameterSpec or any of its supertypes, so asking for
        // AlgorithmParameterSpec also returns the IV spec.
        if (!paramSpec.isAssignableFrom(IvParameterSpec.class))
            throw new InvalidParameterSpecException(paramSpec.getName() + "으로 변환할 수 없습니다.");
        return new IvParameterSpec(iv);
    }

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected void initParameterSpec(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        if (!(paramSpec instanceof IvParameterSpec))
            throw new InvalidParameterSpecException("IvParameterSpec이 필요합니다.");
        iv = ((IvParameterSpec) paramSpec).getIV();
    }

    @Override
    protected void initFromEncoded(byte[] encodedParam) throws IOException {
        try {
            // The decoded value must be a byte array; otherwise the cast fails and, like an ASN.1
            // error, becomes an IOException.
            iv = (byte[]) DERCoder.decode(encodedParam).getValue();
        } catch (ASN1Exception | ClassCastException e) {
            throw new IOException("IV 매개변수를 해석할 수 없습니다: " + e);
        }
    }

    @Override
    protected void initFromEncoded(byte[] encodedParam, String decodingMethod) throws IOException {
        initFromEncoded(encodedParam);
    }

    @Override
    protected byte[] getEncoded(String encodingMethod) throws IOException {
        return getEncoded();
    }

    @Override
    protected byte[] getEncoded() throws IOException {
        return DERCoder.encode(new OctetString(iv));
    }
}
