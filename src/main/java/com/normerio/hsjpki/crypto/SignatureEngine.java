package com.normerio.hsjpki.crypto;

/**
 * SignatureEngine
 * 전자서명 생성과 검증을 위한 추상 클래스
 *
 */

public abstract class SignatureEngine {
    /**
     * 해당 객체가 초기화 안된 상태일 경우를 나타낸다.
     */

    protected static final int UNINITIALIZED_STATE = 0;

    /**
     * 해당 객체가 서명 상태일 경우를 나타낸다.
     */
    protected static final int SIGN_STATE = 1;
    /**
     * 해당 객체가 검증 상태일 경우를 나타낸다.
     */

    protected static final int VERIFY_STATE = 2;
    /**
     * 해당 전자서명 알고리즘의 타입 이름
     */

    private String algorithm;
    /**
     * 해당 객체의 상태를 나타낸다.
     */

    protected int state;
    /**
     * 생성자
     *
     * algorithm 전자서명을 위한 서명 알고리즘 이름
     */

    protected SignatureEngine(String algorithm) {
        this.algorithm = algorithm;
        // Every new engine starts uninitialized, so update, sign and verify throw
        // SignatureException until initSign or initVerify succeeds.
        this.state = UNINITIALIZED_STATE;
    }

    /**
     * 해당 전자서명 알고리즘의 인스턴스를 리턴한다.
     *
     * @param algorithm     전자서명 알고리즘의 이름
     * @param providerName  프로바이더 이름
     * @return 해당 전자서명 알고리즘에 대한 인스턴스
     * @throws AlgorithmException    요구된 알고리즘을 제공하지 않을 경우
     * @throws CertificateException  해당 프로바이더를 사용할 수 없을 경우
     */
    public static SignatureEngine getInstance(String algorithm, String providerName)
            throws AlgorithmException, CertificateException {
        // The lookup and any provider handling are left to Security.getSignature; the providerName
        // is passed as given.
        SignatureEngine signaturespi = Security.getSignature(algorithm, providerName);
        return signaturespi;
    }

    /**
     * 기본 프로바이더로부터 해당 전자서명 알고리즘의 인스턴스를 리턴한다.
     *
     * @param algorithm     전자서명 알고리즘의 이름
     * @return 해당 전자서명 알고리즘에 대한 인스턴스
     * @throws AlgorithmException    인스턴스를 만들 수 없을 경우
     */
    public static SignatureEngine getInstance(String algorithm) throws AlgorithmException {
        try {
            return getInstance(algorithm, null);
        } catch (CertificateException e) {
            // CertificateException is reported as AlgorithmException, so callers of this overload
            // handle only AlgorithmException.
            throw new AlgorithmException("Internal Error!");
        }
    }

    /**
     * 전자서명 객체를 clone한다.
     *
     * @exception CloneNotSupportedException Cloneable 인터페이스를 구현하지 않는 클래스에서 호출될 경우
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Works only for subclasses that implement Cloneable. Object.clone copies fields
        // shallowly, so the copy starts in the same state.
        if (this instanceof Cloneable) {
            return super.clone();
        } else {
            throw new CloneNotSupportedException(
                    "This class does not implement the Cloneable interface.");
        }
    }

    /**
     * 전자서명 알고리즘의 이름을 String 형태로 리턴한다.
     */
    public final String getAlgorithm() {
        return algorithm;
    }

    /**
     * Signing 을 위해 해당 Signature 객체를 초기화 시킨다.
     *
     * @param privateKey    private key
     * @throws InvalidKeyException2    key 가 유효하지 않을 경우
     */
    public final void initSign(PrivateKey2 privateKey) throws InvalidKeyException2 {
        // The state changes only after doInitSign returns. If it throws, the engine keeps its
        // previous state, which may still be VERIFY_STATE.
        doInitSign(privateKey);
        state = SIGN_STATE;
    }

    /**
     * Signature 객체를 서명의 validation(유효성 검증) 작업을 위해 초기화 시킨다.
     *
     * @param publicKey    해당 public key
     * @throws InvalidKeyException2    key 가 유효하지 않을 경우
     */
    public final void initVerify(PublicKey2 publicKey) throws InvalidKeyException2 {
        // The state changes only after doInitVerify returns. If it throws, the engine keeps its
        // previous state, which may still be SIGN_STATE.
        doInitVerify(publicKey);
        state = VERIFY_STATE;
    }

    /**
     * 한 byte 를 update 한다.
     *
     * @param inByte    처리할 byte.
     * @throws SignatureException    초기화되지 않은 경우.
     */
    public final void update(byte inByte) throws SignatureException {
        // Allowed in both SIGN_STATE and VERIFY_STATE; only the uninitialized state is rejected.
        if (state == UNINITIALIZED_STATE) {
            throw new SignatureException("Not initialized.");
        }

        updateByte(inByte);
    }

    /**
     * 서명 알고리즘 엔진별로 byte 단위의 작업을 수행하는 부분은 여기서 구현해야 된다.
     *
     * @param inByte    처리할 byte.
     * @throws SignatureException
     */
    protected abstract void updateByte(byte inByte) throws SignatureException;

    /**
     * Byte 단위로 byte arry 를 update 한다.
     * 이 메소드는 update(b, 0, b.length)의 역할과 같다.
     *
     * @param inputByteArr    실제 처리할 data가 들어있는 byte array.
     * @throws SignatureException
     */
    public final void update(byte[] inputByteArr) throws SignatureException {
        // A null array throws NullPointerException here, before the state is checked.
        this.update(inputByteArr, 0, inputByteArr.length);
    }

    /**
     * Byte 단위로 byte arry 를 update 한다.
     * ( 실제로 전달받는 데이터 영역의 offset에서 offset + length 까지의 데이터 부분만 작업수행을 한다. )
     *
     * @param inputByteArr    실제 처리할 data가 들어있는 byte array.
     * @param offset          data 영역의 offset
     * @param len             data 영역의 length
     * @throws SignatureException
     */
    public final void update(byte[] inputByteArr, int offset, int len)
            throws SignatureException {
        // Offset and length go to updateBytes unchecked; range checks are up to the subclass.
        if (state == UNINITIALIZED_STATE)
            throw new SignatureException("Not initialized.");

        updateBytes(inputByteArr, offset, len);
    }

    /**
     * 서명 알고리즘 엔진별로 byte array 단위의 작업을 수행하는 부분은 여기서 구현해야 된다.
     *
     * @param inputBytes    실제 처리할 data가 들어있는 byte array.
     * @param offset        data 영역의 offset
     * @param len           data 영역의 length
     * @throws SignatureException
     */
    protected abstract void updateBytes(byte[] inputBytes, int offset, int len)
            throws SignatureException;

    /**
     * 지금까지 update 된 데이터로 Signature를 완성한다.
     *
     * @return    signature 값.
     * @throws SignatureException  서명 상태가 아닐 경우.
     */
    public final byte[] sign() throws SignatureException {
        // The state stays SIGN_STATE afterwards, so sign can be called again without a new
        // initSign.
        if (state == SIGN_STATE)
            return doSign();
        else
            throw new SignatureException("Not in signing state.");
    }

    /**
     * 서명 알고리즘 엔진 구조에 따른 signature 작업.
     *
     * @return 해당하는 signature 데이터.
     * @throws SignatureException
     */
    protected abstract byte[] doSign() throws SignatureException;

    /**
     * 주어진 signature 데이터를 검증한다.
     *
     * @param signedText    검증할 전자서명(Signature) 값.
     * @return 검증의 성공 여부.
     * @throws SignatureException   검증 상태가 아닐 경우.
     */
    public final boolean verify(byte[] signedText)
            throws SignatureException {
        // The state stays VERIFY_STATE afterwards, so further verify calls need no new initVerify.
        if (state == VERIFY_STATE) {
            return doVerify(signedText);
        } else {
            throw new SignatureException("Not in verify state.");
        }
    }

    /**
     * 해당 알고리즘 종류에 따른 data verification 작업.
     *
     * @param signedText    검증할 전자서명(Signature) 값.
     * @return 검증의 성공 여부.
     * @throws SignatureException
     */
    protected abstract boolean doVerify(byte[] signedText) throws SignatureException;

    /**
     * Signing을 위해 해당 Signature 객체를 초기화 시킨다.
     *
     * @param privateKey    private key
     * @throws InvalidKeyException2    key 가 유효하지 않을 경우
     */
    protected abstract void doInitSign(PrivateKey2 privateKey)
            throws InvalidKeyException2;

    /**
     * Signature 객체를 서명의 validation(유효성 검증) 작업을 위해 초기화 시킨다.
     *
     * @param publicKey    해당 public key
     * @throws InvalidKeyException2    key 가 유효하지 않을 경우
     */
    protected abstract void doInitVerify(PublicKey2 publicKey)
            throws InvalidKeyException2;

    /**
     * 해당 Signature 알고리즘의 파라메터를 설정한다.
     *
     * @param algParamName    파라메터 명칭
     * @param algParam        해당 명칭에 대한 값
     * @throws KeyException    해당 파라메터를 설정할 수 없을 때 발생.
     */
    protected abstract void setParameter(String algParamName, Object algParam)
            throws KeyException;

    /**
     * 해당 Signature 알고리즘의 파라메터 설정값을 가져온다.
     *
     * @param algParamName    해당 파라메터 명칭
     * @return Object 해당 명칭에 대한 값
     * @throws KeyException    해당 파라메터를 가져올 수 없을 경우.
     */
    protected abstract Object getParameter(String algParamName)
            throws KeyException;
}
