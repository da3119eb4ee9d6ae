/*
 * Converts RSA keys between the provider's key classes and key specifications. getKeySpec exports
 * a public key as modulus and exponent or as X.509 encoding. It exports a private key as CRT
 * values, as modulus and private exponent, or as PKCS #8 encoding. generatePublic and
 * generatePrivate build keys from those same forms, and translateKey rebuilds a key from its
 * numbers, keeping CRT values when the source exposes them. Every unsupported key or spec type
 * ends in an exception, never a null result.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.keyparams.RSAPrivateCrtParams;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.KeyFactoryCore;
import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.KeySpec;
import com.normerio.hsjpki.crypto.spec.PKCS8EncodedKeySpec;
import com.normerio.hsjpki.crypto.spec.RSAPrivateCrtKeySpec;
import com.normerio.hsjpki.crypto.spec.RSAPrivateKeySpec;
import com.normerio.hsjpki.crypto.spec.RSAPublicKeySpec;
import com.normerio.hsjpki.crypto.spec.X509EncodedKeySpec;
import com.normerio.hsjpki.crypto.InvalidKeyException2;

import java.math.BigInteger;

public final class RSAKeyFactory extends KeyFactoryCore
{
    @Override
    protected KeySpec getKeySpec(final AlgorithmParams algorithmParams, final Class clazz) throws InvalidKeySpecException {
        // The requested class is tested with isAssignableFrom, so a subtype of a supported spec
        // class is served as well; a class that matches no branch falls through to the final
        // exception.
        if (algorithmParams instanceof RSAPublicKey) {
            if (RSAPublicKeySpec.class.isAssignableFrom(clazz)) {
                final RSAPublicKey rsaPublicKey = (RSAPublicKey)algorithmParams;
                return new RSAPublicKeySpec(rsaPublicKey.getModulus(), rsaPublicKey.getPublicExponent());
            }
            if (X509EncodedKeySpec.class.isAssignableFrom(clazz)) {
                return new X509EncodedKeySpec(algorithmParams.getEncoded());
            }
        }
        else {
            // Anything that is neither an RSA public nor an RSA private key is rejected at once.
            if (!(algorithmParams instanceof RSAPrivateKey)) {
                throw new InvalidKeySpecException("RSA 키만 변환할 수 있습니다.");
            }
            final RSAPrivateKey rsaPrivateKey = (RSAPrivateKey)algorithmParams;
            // The CRT form is tested before the plain private form, so a request that matches both
            // gets all eight CRT values.
            if (RSAPrivateCrtKeySpec.class.isAssignableFrom(clazz)) {
                return new RSAPrivateCrtKeySpec(rsaPrivateKey.getModulus(), rsaPrivateKey.getPublicExponent(), rsaPrivateKey.getPrivateExponent(), rsaPrivateKey.getPrimeP(), rsaPrivateKey.getPrimeQ(), rsaPrivateKey.getPrimeExponentP(), rsaPrivateKey.getPrimeExponentQ(), rsaPrivateKey.getCrtCoefficient());
            }
            if (RSAPrivateKeySpec.class.isAssignableFrom(clazz)) {
                return new RSAPrivateKeySpec(rsaPrivateKey.getModulus(), rsaPrivateKey.getPrivateExponent());
            }
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(clazz)) {
                return new PKCS8EncodedKeySpec(algorithmParams.getEncoded());
            }
        }
        throw new InvalidKeySpecException("키를 키 명세로 변환할 수 없습니다.");
    }
    
    @Override
    protected PrivateKey2 generatePrivate(final KeySpec keySpec, final byte[] array) throws InvalidKeySpecException {
        try {
            // The CRT spec is tested first, so a spec that passes both checks keeps its CRT
            // values. The extra byte array is passed on only with a PKCS #8 encoding.
            if (keySpec instanceof RSAPrivateCrtKeySpec) {
                return new RSAPrivateKey((RSAPrivateCrtKeySpec)keySpec);
            }
            if (keySpec instanceof RSAPrivateKeySpec) {
                return new RSAPrivateKey((RSAPrivateKeySpec)keySpec);
            }
            if (keySpec instanceof PKCS8EncodedKeySpec) {
                return new RSAPrivateKey(((PKCS8EncodedKeySpec)keySpec).getEncoded(), array);
            }
            throw new InvalidKeySpecException("RSA 키 명세만 허용됩니다.");
        }
        catch (InvalidKeyException2 invalidKeyException2) {
            // Key construction errors become InvalidKeySpecException, and the original message is
            // not carried over.
            throw new InvalidKeySpecException("부적당한 키 명세입니다.");
        }
    }
    
    @Override
    protected PublicKey2 generatePublic(final KeySpec keySpec) throws InvalidKeySpecException {
        try {
            if (keySpec instanceof RSAPublicKeySpec) {
                return new RSAPublicKey((RSAPublicKeySpec)keySpec);
            }
            if (keySpec instanceof X509EncodedKeySpec) {
                return new RSAPublicKey(((X509EncodedKeySpec)keySpec).getEncoded());
            }
            throw new InvalidKeySpecException("RSA 키 명세만 허용됩니다.");
        }
        catch (InvalidKeyException2 invalidKeyException2) {
            throw new InvalidKeySpecException("부적당한 키 명세입니다.");
        }
    }
    
    @Override
    protected AlgorithmParams translateKey(final AlgorithmParams algorithmParams) throws InvalidKeyException2 {
        if (algorithmParams instanceof RSAPublicKey) {
            // Builds a fresh key object from the numbers instead of returning the input.
            return new RSAPublicKey(((RSAPublicKey)algorithmParams).getModulus(), ((RSAPublicKey)algorithmParams).getPublicExponent());
        }
        if (algorithmParams instanceof RSAPrivateKey) {
            final BigInteger modulus = ((RSAPrivateKey)algorithmParams).getModulus();
            final BigInteger privateExponent = ((RSAPrivateKey)algorithmParams).getPrivateExponent();
            // A private key that also exposes CRT parameters keeps them. Otherwise only the
            // modulus and private exponent carry over to the new key.
            if (algorithmParams instanceof RSAPrivateCrtParams) {
                final BigInteger publicExponent = ((RSAPrivateCrtParams)algorithmParams).getPublicExponent();
                final BigInteger primeP = ((RSAPrivateCrtParams)algorithmParams).getPrimeP();
                final BigInteger primeQ = ((RSAPrivateCrtParams)algorithmParams).getPrimeQ();
                final BigInteger primeExponentP = ((RSAPrivateCrtParams)algorithmParams).getPrimeExponentP();
                final BigInteger primeExponentQ = ((RSAPrivateCrtParams)algorithmParams).getPrimeExponentQ();
                return new RSAPrivateKey(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, ((RSAPrivateCrtParams)algorithmParams).getCrtCoefficient());
            }
            return new RSAPrivateKey(modulus, privateExponent);
        }
        else {
            // Any other key type is refused, including RSA keys that are not these provider
            // classes.
            throw new InvalidKeyException2("RSAPublicKey와 RSAPrivateKey 타입만 변환할 수 있습니다.");
        }
    }
}
