package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;

import java.io.IOException;

/**
 * 암호화 "알고리즘 파라미터"를 나타내는 역할을 한다.
 */
public class AlgorithmParametersService {

    /**
     * "Algorithm Parameters"의 Service Provider.
     */
    private AlgorithmParametersSpi spi;

    /**
     * Security Provider 정보 객체.
     */
    private ProviderInfo info;

    /**
     * AlgorithmParameters가 사용하는 암복호화 알고리즘 명.
     */
    private String algorithm;

    /**
     * 현재 이 객체의 초기화 여부.
     */
    private boolean initialized = false;

    /**
     * constructor.
     *
     * @param parametersSpi AlgorithmParameters 클래스의 SPI 클래스 객체.
     * @param provider      사용하고자 하는 프로바이더 객체.
     * @param algorithm     해당 파라미터와 관련된 암호화 알고리즘.
     */
    protected AlgorithmParametersService(AlgorithmParametersSpi parametersSpi, ProviderInfo provider, String algorithm) {
        this.spi = parametersSpi;
        this.info = provider;
        this.algorithm = algorithm;
    }

    /**
     * Alg.로부터 "알고리즘 파라미터" 객체를 생성하는 factory 메소드.
     *
     * @param algorithm 파라미터가 사용될 암호화 알고리즘.
     * @return Cryptographic "알고리즘 파라미터" 객체.
     * @throws AlgorithmException 객체를 생성할 수 없을 경우.
     */
    public final static AlgorithmParametersService getInstance(String algorithm) throws AlgorithmException {
        try {
            return getInstance(algorithm, null);
        } catch (CertificateException e) {
            // CertificateException is reported as an AlgorithmException with no message.
            throw new AlgorithmException();
        }
    }

    /**
     * Alg.와 provider 으로부터 "알고리즘 파라미터" 객체를 생성하는 factory 메소드.
     *
     * @param algorithm 파라미터가 사용될 암호화 알고리즘.
     * @param provider  "알고리즘 파라미터"를 제공하는 provider.
     * @return 지정된 provider의 "알고리즘 파라미터" 객체.
     * @throws AlgorithmException   해당 알고리즘을 제공하지 않는 경우.
     * @throws CertificateException 해당 프로바이더를 사용할 수 없을 경우.
     */
    public final static AlgorithmParametersService getInstance(String algorithm, String provider) throws CertificateException, AlgorithmException {
        ProviderService se = new ProviderService(algorithm, "AlgorithmParameters", provider);
        // The registered class is cast to AlgorithmParametersSpi; any other type throws
        // ClassCastException.
        AlgorithmParametersSpi sp = (AlgorithmParametersSpi) se.newInstance();
        return new AlgorithmParametersService(sp, se.getProvider(), algorithm);
    }

    /**
     * 현재의 ALGORITHM PARAMETERS를 지정된 요구 스펙으로 반환한다.
     *
     * @param paramSpec 요구 스펙의 Class.
     * @return 해당 스펙의 AlgorithmParameterSpec
     * @throws InvalidParameterSpecException 요구 스펙으로 변환할 수 없는 경우.
     */
    public final AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
        // Not guarded by the initialized flag, unlike getEncoded.
        return spi.getParameterSpec(paramSpec);
    }

    /**
     * 지정된 'AlgorithmParameterSpec' 객체를 이용해서, 내부의 파라메터 값을 셋팅하며 초기화한다.
     *
     * @throws InvalidParameterSpecException 해당 스펙으로 초기화할 수 없는 경우.
     */
    public final void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        spi.initParameterSpec(paramSpec);
        // Set only after the SPI accepts the spec, so a failed first init leaves the object
        // uninitialized. The flag is never cleared.
        initialized = true;
    }

    /**
     * 지정된 algorithm parameters를 decode하여 내부의 값을 셋팅하고 초기화한다.
     *
     * @param params 원래 encoded된 algorithm parameters.
     * @throws IOException 해당 params decoded 시 문제가 생긴 경우.
     */
    public final void init(byte[] params) throws IOException {
        spi.initFromEncoded(params);
        // Set only after the SPI decodes the bytes; an IOException leaves the flag unchanged.
        initialized = true;
    }

    /**
     * 지정된 algorithm parameters를 decode하여 내부의 값을 셋팅하고 초기화한다.
     *
     * @param params 원래 encoded된 algorithm parameters.
     * @param format 해당 params를 decode하기 위한 format.
     * @throws IOException 해당 params decoded 시 문제가 생긴 경우.
     */
    public final void init(byte[] params, String format) throws IOException {
        spi.initFromEncoded(params, format);
        initialized = true;
    }

    /**
     * 기 지정된 형식에 따라 알고리즘 파라미터의 값을 리턴한다.
     */
    public final byte[] getEncoded() throws IOException {
        // Any of the three init methods must have succeeded first; otherwise this throws
        // IOException.
        if (!initialized) {
            throw new IOException("Object not initialized");
        }
        return spi.getEncoded();
    }

    /**
     * 지정된 형식에 따라 알고리즘 파라미터의 값을 리턴한다.
     *
     * @param format 반환될 해당 파라미터 값의 형식.
     */
    public final byte[] getEncoded(String format) throws IOException {
        if (!initialized) {
            throw new IOException("Object not initialized");
        }
        return spi.getEncoded(format);
    }

    /**
     * 해당 Provider의 값을 반환한다.
     */
    public final ProviderInfo getProvider() {
        return info;
    }

    /**
     * 해당 Algorithm Parameters의 알고리즘 이름을 String으로 반환한다.
     */
    public final String getAlgorithm() {
        return algorithm;
    }

    /**
     * 내부의 algorithm parameter 값들을 문자열로 반환한다. 초기화되지 않은 경우 null 을 반환한다.
     */
    @Override
    public final String toString() {
        // Before init this returns null, and string concatenation then shows "null".
        return initialized ? spi.getAlgorithm() : null;
    }
}
