/*
 * Converts PBES2 parameters between a PBES2ParamSpec and their DER form. The only accepted setup
 * is PBKDF2 with an HmacSHA1 PRF for key derivation and SEED-CBC for encryption. initParameterSpec
 * or initFromEncoded set the salt, iteration count, key length and IV fields, and getParameterSpec
 * and getEncoded read them. A 16-byte key length is the default: it is left out when encoding and
 * assumed when decoding finds none, so the encoded form round-trips.
 */
package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.AlgorithmParametersSpi;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;
import com.normerio.hsjpki.crypto.spec.PBES2ParamSpec;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

import java.io.IOException;
import java.math.BigInteger;

/**
 * PBES2 매개변수 (AlgorithmParameters "PBES2", PKCS#5 v2.0) 중 이 제공자가 쓰는 것:
 * SEQUENCE { SEQUENCE { id-PBKDF2, SEQUENCE { salt, iterationCount, keyLength OPTIONAL, prf hmacWithSHA1 DEFAULT } },
 * SEQUENCE { seedCBC, OCTET STRING iv } }.
 */
public class PBES2Parameters extends AlgorithmParametersSpi {

    private static final int SEED_KEY_LENGTH = 16;

    private byte[] salt;
    private int iterationCount;
    /**
     * Starts at 16 so that an instance holds the default before any init.
     */
    private int keyLength = SEED_KEY_LENGTH;
    private byte[] iv;

    @Override
    protected AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
        if (!paramSpec.isAssignableFrom(PBES2ParamSpec.class))
            throw new InvalidParameterSpecException(paramSpec.getName() + "으로 변환할 수 없습니다.");
        return new PBES2ParamSpec(salt, iterationCount, keyLength, iv);
    }

    @Override
    protected String getAlgorithm() {
        return "PBES2";
    }

    @Override
    protected void initParameterSpec(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        if (!(paramSpec instanceof PBES2ParamSpec))
            throw new InvalidParameterSpecException("PBES2ParamSpec이 필요합니다.");
        PBES2ParamSpec spec = (PBES2ParamSpec) paramSpec;
        salt = spec.getSalt();
        iterationCount = spec.getIterationCount();
        keyLength = spec.getKeyLength();
        iv = spec.getIV();
    }

    @Override
    protected void initFromEncoded(byte[] encodedParam) throws IOException {
        try {
            ASN1 seq = DERCoder.decode(encodedParam);
            ASN1 kdf = seq.getComponentAt(0);
            ASN1 scheme = seq.getComponentAt(1);
            // The KDF AlgorithmIdentifier's OID must be PBKDF2 and the scheme's OID must be
            // SEED-CBC. These IOExceptions pass through the first catch with their messages
            // unchanged.
            if (!ObjectID.pbkdf2.equals(kdf.getComponentAt(0)))
                throw new IOException("PBKDF2가 아닌 키 유도 함수입니다.");
            if (!AlgorithmID.seedCbc.getObjectId().equals(scheme.getComponentAt(0)))
                throw new IOException("SEED-CBC가 아닌 암호화 기법입니다.");
            ASN1 kdfParams = kdf.getComponentAt(1);
            salt = (byte[]) kdfParams.getComponentAt(0).getValue();
            iterationCount = ((BigInteger) kdfParams.getComponentAt(1).getValue()).intValue();
            // This is reset before the optional fields are read, so a decode without a keyLength
            // INTEGER gets 16 rather than a value left by an earlier init.
            keyLength = SEED_KEY_LENGTH;
            // Components after the salt and count are told apart by type. An INTEGER is the key
            // length, and anything else is taken as the PRF AlgorithmIdentifier, whose OID must be
            // HmacSHA1. For example, { salt, 2048, 32 } gives keyLength 32, and { salt, 2048 }
            // keeps 16.
            for (int i = 2; i < kdfParams.countComponents(); i++) {
                ASN1 c = kdfParams.getComponentAt(i);
                if (c instanceof INTEGER)
                    keyLength = ((BigInteger) c.getValue()).intValue();
                else if (!ObjectID.hmacWithSha1.equals(c.getComponentAt(0)))
                    throw new IOException("HmacSHA1이 아닌 PRF입니다.");
            }
            // The scheme's second component is the IV OCTET STRING.
            iv = (byte[]) scheme.getComponentAt(1).getValue();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a wrong cast or a missing component, is wrapped as an
            // IOException.
            throw new IOException("PBES2 매개변수를 해석할 수 없습니다: " + e);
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
        SEQUENCE kdfParams = new SEQUENCE();
        kdfParams.addComponent(new OctetString(salt));
        kdfParams.addComponent(new INTEGER(iterationCount));
        // The PRF is never written, so a decoder takes the HmacSHA1 default.
        if (keyLength != SEED_KEY_LENGTH)
            kdfParams.addComponent(new INTEGER(keyLength));
        SEQUENCE kdf = new SEQUENCE();
        kdf.addComponent(ObjectID.pbkdf2);
        kdf.addComponent(kdfParams);
        SEQUENCE scheme = new SEQUENCE();
        scheme.addComponent(AlgorithmID.seedCbc.getObjectId());
        scheme.addComponent(new OctetString(iv));
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(kdf);
        seq.addComponent(scheme);
        return DERCoder.encode(seq);
    }
}
