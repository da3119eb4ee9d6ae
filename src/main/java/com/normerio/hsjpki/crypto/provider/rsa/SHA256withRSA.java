/*
 * Binds RSASignature to the SHA-256 algorithm identifier and a fresh SHA256 digest.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.provider.md.SHA256;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

public class SHA256withRSA
  extends RSASignature
{
  public SHA256withRSA()
  {
    super(AlgorithmID.sha256);
    this.digest = new SHA256();
  }
}
