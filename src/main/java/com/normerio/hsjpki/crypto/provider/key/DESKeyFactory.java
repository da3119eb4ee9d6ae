package com.normerio.hsjpki.crypto.provider.key;

import com.normerio.hsjpki.crypto.KeyTranslatorSpi;
import com.normerio.hsjpki.crypto.spec.DESKeySpec;
import com.normerio.hsjpki.crypto.spec.DESedeKeySpec;
import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.KeySpec;
import com.normerio.hsjpki.crypto.spec.SecretKeySpec;
import com.normerio.hsjpki.crypto.KeyObject;
import com.normerio.hsjpki.crypto.InvalidKeyException2;

/**
 * Key factory for DES secret keys. It converts between KeyObject instances and DES, DES-EDE or
 * generic secret key specifications.
 */
public final class DESKeyFactory extends KeyTranslatorSpi {

    /**
     * The spec classes are loaded by name on first use and cached in these fields.
     */
    private Class secretKeySpecClass;
    private Class desKeySpecClass;
    private Class desedeKeySpecClass;


    /**
     * A class that cannot be found is rethrown as NoClassDefFoundError, an Error, so callers need
     * not declare it.
     */
    private static Class loadClass(String name) {

        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * <p>Translates the given key into a key specification for this algorithm.
     *    The requested specification class must be DESKeySpec,
     *    DESedeKeySpec or SecretKeySpec, or a subclass of one of them.
     * </p>
     * @exception InvalidKeySpecException if the given key cannot be converted
     * into a key specification for this algorithm.
     */
    @Override
    protected KeySpec getKeySpec(KeyObject key, Class keySpecClass) throws InvalidKeySpecException{

        try {

            // The DES check runs first, so a requested class assignable to more than one target
            // gets a DESKeySpec.
            if (desKeySpecClass == null) {
                desKeySpecClass = loadClass("com.normerio.hsjpki.crypto.spec.DESKeySpec");
            }

            if(desKeySpecClass.isAssignableFrom(keySpecClass)) {
                return new DESKeySpec(key.getEncoded());
            }

            if (desedeKeySpecClass == null) {
                desedeKeySpecClass = loadClass("com.normerio.hsjpki.crypto.spec.DESedeKeySpec");
            }

            if(desedeKeySpecClass.isAssignableFrom(keySpecClass)) {
                return new DESedeKeySpec(key.getEncoded());
            }

            if (secretKeySpecClass == null) {
                secretKeySpecClass = loadClass("com.normerio.hsjpki.crypto.spec.SecretKeySpec");
            }

            // The generic fallback keeps the key's own algorithm name next to its encoded bytes.
            if(secretKeySpecClass.isAssignableFrom(keySpecClass)) {
                return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
            }
            throw new InvalidKeySpecException("키를 키 명세로 변환할 수 없습니다.");
        }
        catch(InvalidKeyException2 e) {
            throw new InvalidKeySpecException("키 명세가 유효하지 않습니다.");
        }
    }


    /**
     * Generates a secret key object from the provided key specification.
     */
    @Override
    protected KeyObject generatePublic(KeySpec keySpec) throws InvalidKeySpecException {

        RawSecretKey key = null;

        // A SecretKeySpec keeps its own algorithm name, but a DESKeySpec is always labelled "DES".
        if(keySpec instanceof SecretKeySpec) {
            key = new RawSecretKey((SecretKeySpec) keySpec);
        } else if (keySpec instanceof DESKeySpec) {
            DESKeySpec desKeySpec = (DESKeySpec) keySpec;
            key = new RawSecretKey(desKeySpec.getKey(), "DES");
        } else {
            throw new InvalidKeySpecException("DESKeySpec 또는 SecretKeySpec만 허용됩니다.");
        }
        return key;
    }


    /**
     * Translates a key into a raw secret key of the same algorithm.
     * @exception InvalidKeyException2 if the key cannot be translated into a
     * valid key.
     */
    @Override
    protected KeyObject translateKey(KeyObject key) throws InvalidKeyException2 {

        // RawSecretKey copies the bytes, so later changes to them do not reach the returned key.
        return new RawSecretKey(key.getEncoded(), key.getAlgorithm());
    }
}
