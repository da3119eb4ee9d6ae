/*
 * Immutable holder pairing a PublicKey2 with its PrivateKey2; both references are kept as given
 * and null is not rejected.
 */
package com.normerio.hsjpki.crypto;

/**
 * 공개키와 개인키의 쌍.
 */
public final class KeyPair {
    private final PublicKey2 publicKey;
    private final PrivateKey2 privateKey;

    public KeyPair(PublicKey2 publicKey, PrivateKey2 privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public PublicKey2 getPublic() {
        return publicKey;
    }

    public PrivateKey2 getPrivate() {
        return privateKey;
    }
}
