/*
 * Binds RSASignature to the HAS160 digest and the has160 algorithm identifier at construction.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.provider.md.HAS160;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

public class HAS160withRSA extends RSASignature
{
    public HAS160withRSA() {
        super(AlgorithmID.has160);
        this.digest = new HAS160();
    }
}
