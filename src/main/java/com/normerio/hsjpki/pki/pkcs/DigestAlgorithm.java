/*
 * Pairs one digest AlgorithmID with either a known digest value or a running MessageDigest2 that
 * DigestAlgorithms attaches while data streams through. getDigestValue prefers the stored value.
 * Otherwise it finalizes the running digest once and caches the result. equals matches by Java
 * algorithm name, which is how DigestAlgorithms looks entries up.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.pki.util.CryptoRuntimeException;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

class DigestAlgorithm
{
  private final SignedDataStream owner;
  AlgorithmID algorithmId;
  byte digestValue[];
  /**
   * Set by DigestAlgorithms.wrapStream and null until a stream has been wrapped.
   */
  MessageDigest2 digest;

  DigestAlgorithm(SignedDataStream owner, AlgorithmID algorithmId)
  {
	this.owner = owner;
    this.algorithmId = algorithmId;
  }

  DigestAlgorithm(SignedDataStream owner, AlgorithmID algorithmId, byte[] digestValue)
  {
	this.owner = owner;
    this.algorithmId = algorithmId;
    this.digestValue = digestValue;
  }

  void setDigestValue(byte[] digestValue)
  {
    this.digestValue = digestValue;
  }

  byte[] getDigestValue()
  {
    // Once a value is cached, later updates to digest are not reflected. Calling this before a
    // value or a running digest exists throws an unchecked exception.
    if(digestValue == null)
      if(digest == null)
        throw new CryptoRuntimeException("메시지 다이제스트가 아직 초기화되지 않았습니다.");
      else
        digestValue = digest.digest();
    return digestValue;
  }

  @Override
  public boolean equals(Object o){
    boolean eq=false;
    try{
      // Accepts another entry or a bare AlgorithmID, so a list lookup can pass an AlgorithmID
      // directly. Any exception, such as one from a null algorithm ID, yields false.
      if(o instanceof DigestAlgorithm)              eq=this.algorithmId.getJavaName().equals(((DigestAlgorithm)o).algorithmId.getJavaName());
      else if(o instanceof AlgorithmID)             eq=this.algorithmId.getJavaName().equals(((AlgorithmID)o).getJavaName());
    }catch(Exception e){ }
    return eq;
  }
}
