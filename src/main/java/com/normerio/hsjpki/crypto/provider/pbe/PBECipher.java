/*
 * Turns a password key into a working block cipher. init reads the salt and iteration count from a
 * spec or parameter object, the subclass's deriveKeyAndIv produces the key and IV, and startCipher
 * opens a CBC cipher from the hsjpki provider with them. After that, update, doFinal and the size
 * queries go straight to that inner cipher, so init must come first. getParameters rebuilds PBE
 * parameters from the stored salt and count so a decrypting side can repeat the derivation.
 */
package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.AlgorithmParametersService;
import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.BadPaddingException;
import com.normerio.hsjpki.crypto.CRLException;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.CipherCore;
import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.crypto.IllegalBlockSizeException;
import com.normerio.hsjpki.crypto.InvalidKeyException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.crypto.ParameterException;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.crypto.spec.PBEParamSpec;

import java.security.SecureRandom;

/**
 * 패스워드 기반 암호(PKCS#5 PBES1 형식)의 공통 부분. 패스워드(키의 getEncoded), salt, 반복 횟수로 키와 IV 를
 * 유도하고, 그 키로 hsjpki 제공자의 블록 암호(CBC, PKCS5Padding)를 돌린다.
 * 복호화에는 PBEParamSpec 을, 암호화에는 PBEParamSpec 또는 새 salt 를 만들 PBEGenParameterSpec 을 준다.
 */
public abstract class PBECipher extends CipherCore {

    private final String transformation;
    /**
     * Null until init; replaced by a new instance on every init.
     */
    private CipherWrapper cipher;
    /**
     * Null until init; getParameters uses it to tell whether init has run.
     */
    private byte[] salt;
    private int iterationCount;

    protected PBECipher(String transformation) {
        this.transformation = transformation;
    }

    /**
     * 패스워드, salt, 반복 횟수로부터 { 키, IV } 를 유도한다.
     */
    protected abstract byte[][] deriveKeyAndIv(byte[] password, byte[] salt, int iterationCount);

    /**
     * PKCS#5 PBKDF1: T1 = H(P || S), Ti = H(Ti-1), 결과는 Tc.
     */
    protected static byte[] pbkdf1(MessageDigest2 md, byte[] password, byte[] salt, int iterationCount) {
        // reset clears any earlier input; with iterationCount 3 the result is H(H(H(password ||
        // salt))), as long as one digest output.
        md.reset();
        md.update(password);
        md.update(salt);
        byte[] t = md.digest();
        // For iterationCount 1 the loop does not run and T1 is returned; init rejects counts below
        // 1 before deriving.
        for (int i = 1; i < iterationCount; i++) {
            t = md.digest(t);
        }
        return t;
    }

    protected static byte[] part(byte[] data, int offset, int len) {
        byte[] result = new byte[len];
        // Throws IndexOutOfBoundsException if offset plus len runs past the end of data.
        System.arraycopy(data, offset, result, 0, len);
        return result;
    }

    /** init(AlgorithmParametersService) 가 매개변수를 꺼낼 스펙 클래스. */
    protected Class getParamSpecClass() {
        // Subclasses may return another spec class for their parameters.
        return PBEParamSpec.class;
    }

    @Override
    protected void init(int mode, AlgorithmParams key, SecureRandom random) throws InvalidKeyException2 {
        // Always throws: without a salt and iteration count there is nothing to derive the key
        // from.
        throw new InvalidKeyException2("PBE 암호에는 매개변수(PBEParamSpec)가 필요합니다.");
    }

    @Override
    protected void init(int mode, AlgorithmParams key, AlgorithmParametersService params, SecureRandom random)
            throws InvalidKeyException2, InvalidKeyException {
        if (params == null)
            throw new InvalidKeyException2("PBE 암호에는 매개변수가 필요합니다.");
        try {
            // The parameters are converted to the class from getParamSpecClass; a conversion
            // failure becomes InvalidKeyException.
            init(mode, key, params.getParameterSpec(getParamSpecClass()), random);
        } catch (InvalidParameterSpecException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    @Override
    protected void init(int mode, AlgorithmParams key, AlgorithmParameterSpec spec, SecureRandom random)
            throws InvalidKeyException2, InvalidKeyException {
        // validate runs before the salt and count are read, so a rejected spec leaves the previous
        // values in place.
        if (spec instanceof PBEParamSpec) {
            try {
                ((PBEParamSpec) spec).validate();
            } catch (InvalidParameterSpecException e) {
                throw new InvalidKeyException(e.getMessage());
            }
            salt = ((PBEParamSpec) spec).getSalt();
            iterationCount = ((PBEParamSpec) spec).getIterationCount();
        } else if (spec instanceof PBEGenParameterSpec && mode == CipherWrapper.ENCRYPT_MODE) {
            salt = newSalt(((PBEGenParameterSpec) spec).getSaltLength(), random);
            iterationCount = ((PBEGenParameterSpec) spec).getIterationCount();
        } else {
            throw new InvalidKeyException("PBEParamSpec 또는 (암호화에서) PBEGenParameterSpec이 필요합니다.");
        }
        // Checked after both branches, so a generating spec with a count of 0 is rejected too.
        if (iterationCount < 1)
            throw new InvalidKeyException("반복 횟수가 올바르지 않습니다.");
        // deriveKeyAndIv returns the key at index 0 and the IV at index 1.
        byte[][] keyAndIv = deriveKeyAndIv(password(key), salt, iterationCount);
        startCipher(mode, keyAndIv[0], keyAndIv[1]);
    }

    protected static byte[] password(AlgorithmParams key) throws InvalidKeyException2 {
        if (key == null || key.getEncoded() == null)
            throw new InvalidKeyException2("패스워드 키가 없습니다.");
        // The key's encoded bytes are used as the password exactly as they are.
        return key.getEncoded();
    }

    protected static byte[] newSalt(int length, SecureRandom random) {
        // A null random gets a new SecureRandom for this call only.
        byte[] salt = new byte[length];
        (random == null ? new SecureRandom() : random).nextBytes(salt);
        return salt;
    }

    /**
     * 유도한 키와 IV 로 내부 블록 암호를 초기화한다.
     */
    protected final void startCipher(int mode, byte[] key, byte[] iv) throws InvalidKeyException2, InvalidKeyException {
        try {
            // A new inner cipher is fetched on every init, so no state carries over from an
            // earlier message.
            cipher = CipherWrapper.getInstance(transformation, "hsjpki");
        } catch (AlgorithmException | CertificateException | ParameterException e) {
            throw new InvalidKeyException(transformation + " 암호를 가져올 수 없습니다: " + e.getMessage());
        }
        // The key's algorithm name is the transformation up to its first '/', e.g. "DES" from
        // "DES/CBC/PKCS5Padding"; a transformation with no '/' makes substring throw.
        cipher.init(mode, new RawSecretKey(key, transformation.substring(0, transformation.indexOf('/'))),
                new IvParameterSpec(iv));
    }

    @Override
    protected AlgorithmParametersService getParameters() {
        if (salt == null)
            return null;
        try {
            // Any failure while getting or filling the parameters is rethrown unchecked, since
            // this override declares no checked exception.
            AlgorithmParametersService params = AlgorithmParametersService.getInstance("PBE", "hsjpki");
            params.init(new PBEParamSpec(salt, iterationCount));
            return params;
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    @Override
    protected void setMode(String mode) throws AlgorithmException {
        // Only CBC and PKCS5Padding are accepted, matching the inner cipher's transformation;
        // anything else fails here.
        if (!mode.equalsIgnoreCase("CBC"))
            throw new AlgorithmException("PBE 암호의 모드는 CBC입니다.");
    }

    @Override
    protected void setPadding(String padding) throws ParameterException {
        if (!padding.equalsIgnoreCase("PKCS5Padding"))
            throw new ParameterException("PBE 암호의 패딩은 PKCS5Padding입니다.");
    }

    @Override
    protected byte[] update(byte[] input, int offset, int len) {
        return cipher.update(input, offset, len);
    }

    @Override
    protected int update(byte[] input, int offset, int len, byte[] output, int outputOffset) throws CRLException {
        return cipher.update(input, offset, len, output, outputOffset);
    }

    @Override
    protected byte[] doFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
        // A null input finishes with only the bytes that earlier update calls left in the inner
        // cipher.
        return (input == null) ? cipher.doFinal() : cipher.doFinal(input, offset, len);
    }

    @Override
    protected int doFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
            throws CRLException, IllegalBlockSizeException, BadPaddingException {
        return cipher.doFinal(input, offset, len, output, outputOffset);
    }

    @Override
    protected int getOutputSize(int inputLen) {
        return cipher.getOutputSize(inputLen);
    }

    @Override
    protected int getBlockSize() {
        // Before init there is no inner cipher, so 0 and a null IV are returned instead of
        // failing.
        return (cipher == null) ? 0 : cipher.getBlockSize();
    }

    @Override
    protected byte[] getIV() {
        return (cipher == null) ? null : cipher.getIV();
    }
}
