/*
 * Base class for hash implementations. getInstance asks Security for the class registered as
 * "MessageDigest." plus the algorithm or its alias, and the public update, digest and reset
 * methods forward to engine methods that a subclass implements. The algorithm name is whatever the
 * subclass constructor passes. getDigestLength falls back to hashing a clone when the engine
 * reports 0, and only subclasses that implement Cloneable can be cloned.
 */
package com.normerio.hsjpki.crypto;

/**
 * MessageDigest2 클래스는 다양한 암호화 기법에 따른 해시 알고리즘을 구현하기 위한 클래스이다.
 */
public abstract class MessageDigest2 {
    private String algorithm;

    protected MessageDigest2(String algorithm) {
        this.algorithm = algorithm;
    }

    public static MessageDigest2 getInstance(String algorithm)
            throws AlgorithmException {
        try {
            return getInstance(algorithm, null);
        } catch (CertificateException e) {
            throw new AlgorithmException("Internal Error");
        }
    }

    public static MessageDigest2 getInstance(String algorithm, String provider)
            throws CertificateException, AlgorithmException {
        return Security.getMessageDigest(algorithm, provider);
    }

    /**
     * Compares the lengths, then every byte without stopping at the first difference. The same array, or
     * two nulls, counts as equal. Exactly one null throws NullPointerException.
     */
    public static boolean isEqual(byte[] digesta, byte[] digestb) {
        boolean returnValue;

        if (digesta == digestb) {
            returnValue = true;
        } else {
            int len = digesta.length;
            if (len == digestb.length) {
                int diff = 0;

                for (int i = 0; i < len; i++) {
                    // OR-ing each XOR keeps any differing bit set: bytes 0x01 and 0x03 give 0x02,
                    // so diff becomes non-zero and can never return to 0.
                    diff |= digesta[i] ^ digestb[i];
                }
                returnValue = diff == 0;
            } else {
                returnValue = false;
            }
        }

        return returnValue;
    }

    protected abstract void engineReset();  // 다이제스트를 리셋하는 메소드

    protected abstract void engineUpdate(byte input);

    protected abstract int engineGetDigestLength();

    protected abstract void engineUpdate(byte input[], int offset, int len);

    protected abstract byte[] engineDigest();

    public final int getDigestLength() {
        int length = engineGetDigestLength();
        // A length of 0 is treated as unknown. A digest is then computed on a clone and its length
        // used; if cloning is refused, the result stays 0.
        if (length == 0) {
            try {
                MessageDigest2 md = (MessageDigest2) clone();
                byte[] digest = md.digest();
                length = digest.length;
            } catch (CloneNotSupportedException e) {
            }
        }
        return length;
    }

    public byte[] digest() {
        return engineDigest();
    }

    public void reset() {
        engineReset();
    }

    public void update(byte input) {
        engineUpdate(input);
    }

    public void update(byte[] input) {
        engineUpdate(input, 0, input.length);
    }

    public void update(byte[] input, int offset, int len) {
        engineUpdate(input, offset, len);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // MessageDigest2 itself does not implement Cloneable, so only a subclass that declares it
        // can be cloned.
        if (this instanceof Cloneable) {
            return super.clone();
        } else {
            throw new CloneNotSupportedException("This class does not implement the Cloneable interface.");
        }
    }

    public byte[] digest(byte[] input) {
        // update(byte[]) reads input.length, so a null input throws NullPointerException before
        // any digest is taken.
        update(input);
        return digest();
    }

    public final String getAlgorithm() {
        return algorithm;
    }
}
