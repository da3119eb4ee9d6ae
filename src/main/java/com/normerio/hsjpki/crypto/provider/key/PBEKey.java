/*
 * Holds a password as a char array and presents it as a PBE key whose encoding keeps only the low
 * 8 bits of each char.
 */
package com.normerio.hsjpki.crypto.provider.key;

import com.normerio.hsjpki.crypto.spec.PBEKeySpec;
import com.normerio.hsjpki.crypto.KeyObject;

public class PBEKey implements KeyObject  {


    private char[] password;

    public PBEKey(PBEKeySpec keySpec) {

        password = keySpec.getPassword();
    }


    public PBEKey(String password) {

        this.password = password.toCharArray();
    }


    public PBEKey(char[] password) {

        // The array is kept as given, and getPassword returns that same array, so later changes
        // made by the caller show through.
        this.password = password;
    }


    public char[] getPassword() {
        return password;
    }


    @Override
    public String getAlgorithm() {
        return "PBE";
    }


    @Override
    public byte[] getEncoded() {

        byte[] result = new byte[password.length];
        for(int i = 0; i < password.length; i++) {
            result[i] = (byte) password[i];
        }
        return result;
    }


    @Override
    public String getFormat() {
        return "RAW";
    }
}
