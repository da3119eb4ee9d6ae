/*
 * Binds RSASignature to the SHA-1 algorithm identifier and a fresh SHA1 digest.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.provider.md.SHA1;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

public class SHA1withRSA
  extends RSASignature
{
  public SHA1withRSA()
  {
    super(AlgorithmID.sha1);
    this.digest = new SHA1();
  }
}
