package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.security.SecureRandom;
import java.util.StringTokenizer;

/**
 * Every operation that processes data, and getOutputSize, throws IllegalStateException until an
 * init call has succeeded. getBlockSize, getIV, getParameters, getInfo and getAlgorithm have no
 * such check.
 */
public class CipherWrapper {
    /** Cipher 작업 모드 - 상수값 */
    public static final int ENCRYPT_MODE = 1, DECRYPT_MODE = 2;

    /** encryption 알고리즘의 핵심 엔진 */
    private final CipherCore spi;

    /** 해당 Cipher 서비스의 provider 정보 */
    private final ProviderInfo info;

    /** Cipher ( 암복호화) 알고리즘 이름 */
    private final String algorithm;

    /** 현재 Cipher 의 초기화 여부. */
    private boolean initialized = false;

    /** Constructor */
    protected CipherWrapper(CipherCore spi, ProviderInfo info,
                            String algorithm) {
        this.spi = spi;
        this.info = info;
        this.algorithm = algorithm;
    }

    /** 내부에서 디폴트 프로바이더에서 알고리즘을 가져오는 static 생성자 */
    public static final CipherWrapper getInstance(String algorithm)
            throws AlgorithmException, ParameterException {
        try {
            // CertificateException from the provider lookup is reported as a RuntimeException, so
            // callers of this overload never see it.
            return getInstance(algorithm, null);
        } catch (CertificateException e) {
            e.printStackTrace();
            throw new RuntimeException("내부 오류 발생!");
        }
    }

    /**
     * 지정된 프로바이더부터 서비스를 가져오는 static 생성자.
     * "알고리즘/모드/패딩" 형식의 이름을 받아, 전체 이름, 모드, 패딩, 기본 알고리즘 순으로 서비스를 찾는다.
     */
    public final static CipherWrapper getInstance(String algorithm,
                                                  String providerName) throws AlgorithmException,
            CertificateException, ParameterException {
        // "AES/CBC/PKCS5Padding" gives baseName "AES", mode "CBC" and padding "PKCS5Padding". An
        // empty name or "/" throws NoSuchElementException here.
        StringTokenizer stringtokenizer = new StringTokenizer(algorithm, "/");
        String baseName = stringtokenizer.nextToken();
        String padding = null;
        // A name without "/" is looked up as is; neither mode nor padding is set on the core.
        if (!stringtokenizer.hasMoreTokens()) {
            ProviderService service = new ProviderService(baseName, "Cipher",
                    providerName);
            CipherCore cipherCore = (CipherCore) service
                    .newInstance();
            // The stored algorithm is always the part before the first "/", so getAlgorithm
            // returns "AES" for "AES/CBC/PKCS5Padding".
            return new CipherWrapper(cipherCore, service
                    .getProvider(), baseName);
        }
        String mode = stringtokenizer.nextToken();
        if (stringtokenizer.hasMoreTokens())
            padding = stringtokenizer.nextToken();
        try {
            // First try: the whole transformation string registered under "Cipher".
            ProviderService service = new ProviderService(algorithm,
                    "Cipher", providerName);
            CipherCore cipherCore = (CipherCore) service
                    .newInstance();
            return new CipherWrapper(cipherCore, service
                    .getProvider(), baseName);
        } catch (AlgorithmException e) {
            try {
                // Second try: a service registered as "/" plus the mode, e.g. "/CBC", with padding
                // set on the core if given.
                ProviderService service = new ProviderService('/' + mode,
                        "Cipher", providerName);
                CipherCore cipherCore = (CipherCore) service
                        .newInstance();
                if (padding != null)
                    cipherCore.setPadding(padding);
                return new CipherWrapper(cipherCore, service
                        .getProvider(), baseName);
            } catch (AlgorithmException ex) {
                if (padding != null)
                    try {
                        // Third try, only when a padding was given: a service registered as "//"
                        // plus the padding, with the mode set on the core.
                        ProviderService service = new ProviderService("//"
                                + padding, "Cipher", providerName);
                        CipherCore cipherCore = (CipherCore) service
                                .newInstance();
                        cipherCore.setMode(mode);
                        return new CipherWrapper(
                                cipherCore, service.getProvider(), baseName);
                    } catch (AlgorithmException ignored) {
                    }
                // Last resort is the base name with both mode and padding set; an
                // AlgorithmException here reaches the caller.
                ProviderService service = new ProviderService(baseName, "Cipher",
                        providerName);
                CipherCore cipherCore = (CipherCore) service
                        .newInstance();
                cipherCore.setMode(mode);
                if (padding != null)
                    cipherCore.setPadding(padding);
                return new CipherWrapper(cipherCore, service
                        .getProvider(), baseName);
            }
        }
    }

    /** 초기화된 정보(mode, key, IV)가 있는 cipher 클래스를 cipher 작업에 쓰도록 셋팅한다. */
    public final void init(int mode, AlgorithmParams key)
            throws InvalidKeyException2 {
        // The mode goes to the core unchecked; this class defines ENCRYPT_MODE and DECRYPT_MODE.
        // No random source is passed.
        spi.init(mode, key, null);
        // Set only after the core accepts the key, so a failed first init leaves the wrapper
        // unusable. The flag is never cleared, so a failed re-init keeps it true.
        initialized = true;
    }

    /** 초기화된 정보(mode, key, IV)가 있는 cipher 클래스를 cipher 작업에 쓰도록 셋팅한다. */
    public final void init(int mode, AlgorithmParams key, AlgorithmParameterSpec params,
                           SecureRandom random) throws InvalidKeyException2,
            InvalidKeyException {
        spi.init(mode, key, params, random);
        initialized = true;
    }

    /** 초기화된 정보(mode, key, IV)가 있는 cipher 클래스를 cipher 작업에 쓰도록 셋팅한다. */
    public final void init(int mode, AlgorithmParams key, AlgorithmParameterSpec params)
            throws InvalidKeyException2, InvalidKeyException {
        spi.init(mode, key, params, null);
        initialized = true;
    }

    /** 초기화된 정보(mode, key, IV)가 있는 cipher 클래스를 cipher 작업에 쓰도록 셋팅한다. */
    public final void init(int mode, AlgorithmParams key, AlgorithmParametersService params,
                           SecureRandom random) throws InvalidKeyException2,
            InvalidKeyException {
        spi.init(mode, key, params, random);
        initialized = true;
    }

    /** 초기화된 정보(mode, key, IV)가 있는 cipher 클래스를 cipher 작업에 쓰도록 셋팅한다. */
    public final void init(int mode, AlgorithmParams key, AlgorithmParametersService params)
            throws InvalidKeyException2, InvalidKeyException {
        spi.init(mode, key, params, null);
        initialized = true;
    }

    /** 초기화된 정보(mode, key, IV)가 있는 cipher 클래스를 cipher 작업에 쓰도록 셋팅한다. */
    public final void init(int mode, AlgorithmParams key, SecureRandom random)
            throws InvalidKeyException2 {
        spi.init(mode, key, random);
        initialized = true;
    }

    /**
     * 해당 Cipher 작업의 BlockSize를 리턴한다.
     */
    public final int getBlockSize() {
        return spi.getBlockSize();
    }

    /**
     * 주어진 입력 크기에 대한 출력 크기를 리턴한다.
     */
    public final int getOutputSize(int inputLen) throws IllegalStateException {
        // Checked before the init state, so a negative length throws IllegalArgumentException even
        // on an uninitialized cipher.
        if (inputLen < 0)
            throw new IllegalArgumentException("입력 크기는 0 이상이어야 합니다.");

        if (!initialized)
            throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");
        else
            return spi.getOutputSize(inputLen);
    }

    /** 현재 Cipher 엔진의 Initialization Vector 리턴 */
    public final byte[] getIV() {
        // No init check; the result is whatever the core holds at the time.
        return spi.getIV();
    }

    /** 주어진 데이터 구간으로 "encryption(암호화)" 또는 "decryption(복호화)" 작업을 마친다. */
    public final byte[] doFinal(byte[] input, int offset, int len)
            throws IllegalStateException, IllegalBlockSizeException,
            BadPaddingException {
        if (!initialized)
            throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");
        else
            return spi.doFinal(input, offset, len);
    }

    /** 주어진 데이터 전체로 "encryption(암호화)" 또는 "decryption(복호화)" 작업을 마친다. */
    public final byte[] doFinal(byte[] input) throws IllegalStateException,
            IllegalBlockSizeException, BadPaddingException {
        // Once initialized, a null input fails with NullPointerException at input.length.
        if (!initialized)
            throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");
        else
            return spi.doFinal(input, 0, input.length);
    }

    /**
     * 주어진 데이터 전체를 update 한다.
     *
     * @param input 처리할 데이터
     * @return 처리 결과 byte array
     * @throws IllegalStateException 초기화가 이루어지지 않았을 경우 발생.
     */
    public final byte[] update(byte[] input) throws IllegalStateException {
        // A null input is rejected before the init state is checked.
        if (input == null)
            throw new IllegalArgumentException();
        if (!initialized)
            throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");
        else
            return spi.update(input, 0, input.length);
    }

    /** 입력 없이 "encryption(암호화)" 또는 "decryption(복호화)" 작업을 마친다. */
    public final byte[] doFinal() throws IllegalStateException,
            IllegalBlockSizeException, BadPaddingException {
        if (!initialized)
            throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");
        else
            return spi.doFinal(null, 0, 0);
    }

    /**
     * 입력 데이터 구간을 update 하고, 그 결과를 output array의 지정된 offset부터 기록한다.
     *
     * @param input        처리할 데이터
     * @param offset       입력 데이터의 offset
     * @param len          입력 데이터의 길이
     * @param output       결과가 기록될 array
     * @param outputOffset 결과가 기록될 offset
     * @return 기록된 결과의 크기
     */
    public final int update(byte[] input, int offset, int len, byte[] output, int outputOffset) throws IllegalStateException, CRLException
    {
        if (!initialized)
            throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");
        else
            return spi.update(input, offset, len, output, outputOffset);
    }

    /** 입력 데이터 구간을 update 하고, 그 결과를 돌려준다. */
    public final byte[] update(byte[] input, int offset, int len) throws IllegalStateException {
        if (!initialized)
            throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");
        else
            return spi.update(input, offset, len);
    }

    /**
     * 입력 없이 "encryption(암호화)" 또는 "decryption(복호화)" 작업을 마치고, 결과를 output array에 기록한다.
     *
     * @param output       결과가 기록될 array
     * @param outputOffset 결과가 기록될 offset
     * @return 기록된 결과의 크기
     * @throws IllegalStateException 초기화가 이루어지지 않은 경우 발생.
     */
    public final int doFinal(byte[] output, int outputOffset) throws IllegalStateException, IllegalBlockSizeException, CRLException, BadPaddingException {
        if (!initialized)
            throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");
        else
            return spi.doFinal(null, 0, 0, output, outputOffset);
    }

    /**
     * 입력 데이터 구간으로 작업을 마치고, 결과를 output array의 처음부터 기록한다.
     *
     * @param input  실제 암복호화할 데이터.
     * @param offset 입력 데이터의 offset.
     * @param len    입력 데이터의 길이.
     * @param output 작업 결과.
     * @return 기록된 결과의 크기
     * @throws IllegalStateException 초기화가 이루어지지 않은 경우 발생.
     * @throws BadPaddingException   Padding 에러 발생시.
     */
    public final int doFinal(byte[] input, int offset, int len, byte[] output)
            throws IllegalStateException, CRLException,
            IllegalBlockSizeException, BadPaddingException {
        if (!initialized)
            throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");
        else
            return spi.doFinal(input, offset, len, output, 0);
    }

    /**
     * 입력 데이터 구간으로 작업을 마치고, 결과를 output array의 지정된 offset부터 기록한다.
     *
     * @param input        실제 암복호화할 데이터.
     * @param offset       입력 데이터의 offset.
     * @param len          입력 데이터의 길이.
     * @param output       작업 결과.
     * @param outputOffset 결과가 기록될 offset.
     * @return 기록된 결과의 크기
     * @throws IllegalStateException 초기화가 이루어지지 않은 경우 발생.
     * @throws BadPaddingException   Padding 에러 발생시.
     */
    public final int doFinal(byte input[], int offset, int len, byte output[],
                             int outputOffset) throws IllegalStateException, CRLException,
            IllegalBlockSizeException, BadPaddingException {
        if (!initialized)
            throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");
        else
            return spi.doFinal(input, offset, len, output, outputOffset);
    }

    /**
     * 입력 데이터 구간을 update 하고, 그 결과를 output array의 처음부터 기록한다.
     *
     * @param input  암복호화할 실제 데이터.
     * @param offset 입력 데이터의 offset.
     * @param len    입력 데이터의 길이.
     * @param output 작업 결과
     * @throws IllegalStateException 초기화가 이루어지지 않은 경우 발생.
     */
    public final int update(byte input[], int offset, int len, byte output[])
            throws IllegalStateException, CRLException {
        if (!initialized)
            throw new IllegalStateException("현재 Cipher가 초기화 되지 않았습니다.");
        else
            return spi.update(input, offset, len, output, 0);
    }

    /** Provider 정보를 리턴한다. */
    public final ProviderInfo getInfo() {
        return info;
    }

    /** Cipher의 알고리즘 이름을 String type으로 리턴한다. */
    public final String getAlgorithm() {
        return algorithm;
    }

    /** Cipher의 파라미터 셋 정보를 리턴한다. */
    public final AlgorithmParametersService getParameters() {
        return spi.getParameters();
    }

    @Override
    public String toString() {
        // Shows the provider's "name, version, className" string, not the algorithm.
        return info.toString();
    }
}
