/*
 * Describes a certificate request that can hand out its public key and report whether it is valid,
 * with a possible signature error.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.SignatureException;

public interface CertificateRequest
{
  PublicKey2 getKey() throws InvalidKeyException2;

  boolean isValid()
    throws SignatureException;
}
