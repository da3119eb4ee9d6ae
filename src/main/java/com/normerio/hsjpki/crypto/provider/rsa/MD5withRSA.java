/*
 * Binds RSASignature to the MD5 digest and the md5 algorithm identifier at construction.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.provider.md.MD5;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

public class MD5withRSA extends RSASignature
{
    public MD5withRSA() {
        super(AlgorithmID.md5);
        this.digest = new MD5();
    }
}
