/*
 * Holds the digest algorithms of a SignedDataStream as a Vector of DigestAlgorithm entries,
 * reading Vector's element fields directly. wrapStream gives entries a MessageDigest2 from the
 * hsjpki provider and chains a DigestInputStream for each one. One pass over the returned stream
 * then feeds every attached digest, and getDigestValue finalizes the one requested. Lookups go
 * through findAlgorithm, which matches by Java algorithm name and throws AlgorithmException when
 * nothing matches.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.DigestInputStream;
import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;

import java.io.InputStream;
import java.util.Vector;

class DigestAlgorithms extends Vector
{
  private final SignedDataStream owner;

  DigestAlgorithms(SignedDataStream owner)
  {
    this.owner = owner;
  }

  DigestAlgorithms(SignedDataStream owner, AlgorithmID addAlgos[])
  {
    this.owner = owner;
    addAlgorithms(addAlgos);
  }

  private DigestAlgorithm findAlgorithm(AlgorithmID algorithmId) throws AlgorithmException
  {
    for(int i = 0; i < elementCount; i++)
    {
      DigestAlgorithm da = (DigestAlgorithm)elementData[i];
      // The first entry with the same Java name wins, so a duplicate added later is never found.
      if(da.equals(algorithmId))
        return da;
    }
    throw new AlgorithmException("메시지 다이제스트 " + algorithmId.getOid() + "가 없습니다.");
  }


  InputStream wrapStream(InputStream in, boolean reset)
    throws AlgorithmException
  {
    InputStream ret = in;
    // Each new DigestInputStream wraps the previous one. With entries A and B the result is B's
    // stream around A's stream around in, and reading it updates both digests.
    for(int i = 0; i < elementCount; i++)
    {
      DigestAlgorithm da = (DigestAlgorithm)elementData[i];
      // Without reset, entries that already have a digest get no new one and are not chained, so
      // bytes read through the returned stream do not reach them.
      if(reset || da.digest == null){
        try
        {
          // A CertificateException from getInstance is reported as the hsjpki provider being
          // unsupported.
          da.digest = MessageDigest2.getInstance(da.algorithmId.getJavaName(), "hsjpki");
        }catch(CertificateException e)
        {
          throw new AlgorithmException("hsjpki 제공자가 지원되지 않습니다.");
        }
        ret = new DigestInputStream(ret, da.digest);
      }
    }
    return ret;
  }

  void addAlgorithm(AlgorithmID algorithmId)
  {
    addElement(new DigestAlgorithm(owner, algorithmId));
  }

  void addAlgorithm(AlgorithmID algorithmId, byte[] digestValue)
  {
    addElement(new DigestAlgorithm(owner, algorithmId, digestValue));
  }

  /**
   * The argument is the data to hash, not a digest. Each entry stores a fresh digest of the same
   * bytes, so two entries hash the data twice, once per algorithm, and replace any stored values.
   */
  void setDigestValues(byte[] digestValue)
    throws AlgorithmException
  {
    for(int i = 0; i < elementCount; i++)
    {
      DigestAlgorithm da = (DigestAlgorithm)elementData[i];
      try
      {
        da.digestValue = MessageDigest2.getInstance(da.algorithmId.getJavaName(), "hsjpki").digest(digestValue);
      }
      catch(CertificateException e){
        throw new AlgorithmException("hsjpki 제공자가 지원되지 않습니다.");
      }
    }
  }

  void addAlgorithms(AlgorithmID addAlgos[])
  {
    for(int i = 0; i < addAlgos.length; i++)
      addAlgorithm(addAlgos[i]);
  }

  AlgorithmID[] getAlgorithmIDs()
  {
    // The order follows insertion.
    AlgorithmID ret[] = new AlgorithmID[elementCount];
    for(int i = 0; i < elementCount; i++)
      ret[i] = ((DigestAlgorithm)elementData[i]).algorithmId;
    return ret;
  }

  boolean hasAlgorithm(AlgorithmID algoId)
  {
    boolean ret = false;
    try
    {
      // findAlgorithm signals absence by throwing, and that is turned into false here.
      findAlgorithm(algoId);
      ret = true;
    }
    catch(Exception _ex) { }
    return ret;
  }

  void setDigestValue(AlgorithmID algorithmId, byte[] digestValue)
    throws AlgorithmException
  {
    findAlgorithm(algorithmId).setDigestValue(digestValue);
  }

  byte[] getDigestValue(AlgorithmID algorithmId)
    throws AlgorithmException
  {
    return findAlgorithm(algorithmId).getDigestValue();
  }
}
