/*
 * Generates random 8-byte DES keys. Each candidate gets odd parity in every byte and is drawn
 * again while it is weak. The init methods only choose the random source: key size is ignored and
 * parameter specs are refused.
 */
package com.normerio.hsjpki.crypto.provider.key;

import com.normerio.hsjpki.crypto.KeyGeneratorSpi;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.KeyObject;
import com.normerio.hsjpki.crypto.InvalidKeyException;

import java.security.SecureRandom;

public class DESKeyGenerator extends KeyGeneratorSpi {

    private SecureRandom random;
    /**
     * Masks for bits 1 to 7 of a byte. Bit 0, the parity bit, is left out so that it can be set
     * from the other seven.
     */
    private static byte[] parityMasks;

    static {
        parityMasks = new byte[] { 0x02, 0x04, 0x08, 0x10,
                0x20, 0x40, (byte)0x80 };
    }

    /**
     * Constructs a DESKeyGenerator.
     */
    public DESKeyGenerator() {
        random = new SecureRandom();
    }


    /**
     * Sets odd parity on each of the eight key bytes starting at offset.
     */
    public static void setOddParity(byte[] data, int offset) {

        int index;
        int j;
        int count;

        for(index = 0; index < 8; ++index) {
            count = 0;
            for(j = 0; j < parityMasks.length; j++) {
                if ((data[index + offset] & parityMasks[j]) == parityMasks[j]) {
                    ++count;
                }
            }
            // If the seven upper bits hold an odd count, clearing bit 0 keeps the total odd; if
            // the count is even, setting bit 0 makes it odd. For example, 0x06 has two bits set
            // and becomes 0x07.
            if ((count & 0x01) > 0) {
                // turn the parity bit off
                data[index + offset] &= (byte) (0xfe);
            } else {
                // turn the parity bit on
                data[index + offset] |= (byte) (0x01);
            }
        }
    }


    /**
     * Drops each parity bit and packs the bytes in pairs into 16-bit values. The key counts as
     * weak only if all four pairs are 0x0000 or 0xfefe, so eight 0x01 bytes are weak.
     */
    private boolean isWeakKey(byte[] key) {

        int k1 = ((key[0] & 0xfe) << 8) | (key[0+1] & 0xfe);
        int k2 = ((key[0+2] & 0xfe) << 8) | (key[0+3] & 0xfe);
        int k3 = ((key[0+4] & 0xfe) << 8) | (key[0+5] & 0xfe);
        int k4 = ((key[0+6] & 0xfe) << 8) | (key[0+7] & 0xfe);

        return((k1 == 0 || k1 == 0xfefe)
                && (k2 == 0 || k2 == 0xfefe)
                && (k3 == 0 || k3 == 0xfefe)
                && (k4 == 0 || k4 == 0xfefe));
    }


    @Override
    protected KeyObject generateKey() {

        // The source is null again after an init call that was given a null SecureRandom.
        if (random == null) {
            random = new SecureRandom();
        }
        byte[] tmpKey = new byte[8];

        // Generate only valid DES keys, i.e.,
        // with odd parity and not weak.
        do {
            random.nextBytes(tmpKey);
            setOddParity(tmpKey, 0);    // Set odd parity.

        } while(isWeakKey(tmpKey));     // Check weak keys.
        return new RawSecretKey(tmpKey, "DES");
    }


    @Override
    protected void init(int keySize, SecureRandom random) {
        this.random = random;
    }


    @Override
    protected void init(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException {
        throw new InvalidKeyException("매개변수는 필요하지 않습니다.");
    }


    @Override
    protected void init(SecureRandom random) {
        this.random = random;
    }
}
