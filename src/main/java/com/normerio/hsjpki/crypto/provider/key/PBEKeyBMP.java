package com.normerio.hsjpki.crypto.provider.key;

import com.normerio.hsjpki.crypto.spec.PBEKeySpec;
import com.normerio.hsjpki.crypto.KeyObject;

public class PBEKeyBMP implements KeyObject {

    private char[] password;

    public PBEKeyBMP(PBEKeySpec keySpec) {

        password = keySpec.getPassword();
    }


    public PBEKeyBMP(String password) {

        this.password = password.toCharArray();
    }


    /**
     * The array is stored without copying, so later changes by the caller are visible here.
     */
    public PBEKeyBMP(char[] password) {

        this.password = password;
    }


    /**
     * Uses two bytes per char plus a two-byte zero terminator. The high byte is the char's upper
     * 8 bits and the low byte is its lower 8 bits. For example, "ab" gives 00 61 00 62 00 00, which is 6
     * bytes.
     */
    public static final byte[] toBmpBytes(char[] charArray) {

        byte[] bmpBytes = null;
        // New Java arrays start zeroed, so the terminator needs no explicit write.
        bmpBytes = new byte[(charArray.length + 1) * 2];
        for(int i = 0; i < charArray.length; i++) {
            bmpBytes[i * 2] = (byte) (charArray[i] >>> 8);
            bmpBytes[(i * 2) + 1] = (byte) charArray[i];
        }
        return bmpBytes;
    }


    public char[] getPassword() {
        return password;
    }


    @Override
    public String getAlgorithm() {
        return "PBE";
    }


    @Override
    public final byte[] getEncoded() {
        return toBmpBytes(password);
    }


    @Override
    public String getFormat() {
        return "RAW_BMP";
    }

}
