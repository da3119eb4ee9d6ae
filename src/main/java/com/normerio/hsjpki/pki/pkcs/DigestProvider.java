package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

/**
 * Gives the digest of the content with the given algorithm.
 */
public interface DigestProvider
{
  public abstract byte[] computeDigest(AlgorithmID digestAlgorithm)
    throws AlgorithmException;
}
