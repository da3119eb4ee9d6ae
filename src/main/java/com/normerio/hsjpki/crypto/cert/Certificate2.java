/*
 * Provides the common base for certificates. Subclasses supply the encoding, the public key,
 * signature checks and the text form. This class keeps the type string and derives equality and
 * hashing from the getEncoded bytes alone. Two certificates with identical bytes therefore compare
 * equal and hash alike, whatever their concrete class.
 */
package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.InvalidKeyException;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.pki.util.ArrayUtils;

public abstract class Certificate2 {
	private String type;
			
	protected Certificate2(String type) {
		this.type = type;
	}
	
	public abstract void verify(PublicKey2 key) 
	        throws SignatureException, CertificateException, InvalidKeyException, AlgorithmException, CertPathException;
	public abstract void verify(PublicKey2 key, String providerName)
	        throws SignatureException, CertificateException, InvalidKeyException, AlgorithmException, CertPathException;	
	public final String getType() { return this.type; }
	public abstract PublicKey2 getPublicKey();
	public abstract byte[] getEncoded() throws CertificateEncodingException;
	
	public boolean equals(Object other) {
		
		if (this == other) {
			return true;
		}
	        
        if (false == other instanceof Certificate2) {
                return false;
        }

        // If encoding either side throws the caught exception, the result is false instead of the
        // exception propagating.
        try {
                byte[] thisCert = this.getEncoded();
                byte[] otherCert = ((Certificate2) other).getEncoded();
                if (thisCert.length != otherCert.length) {
    				return false;
    			}
                return ArrayUtils.areEqual(thisCert, otherCert);
        } catch (CertPathException e) {
                return false;
        }
	}
	
	public int hashCode() {
		int retval = 0;
        try {
                byte[] certData = this.getEncoded();
                // Starting at 1 skips byte 0, whose weight would be zero anyway. Bytes are signed,
                // so {0x30, 0x02, 0xFF} gives 2*1 + (-1)*2 = 0.
                for (int i = 1; i < certData.length; i++) {
                        retval += certData[i] * i;
                }
        } catch (CertificateEncodingException e) {
                // The failure comes from getEncoded before the loop runs, so this returns 0.
                return retval;
        }
	
        return retval;
	}
	
	public abstract String toString();
}
