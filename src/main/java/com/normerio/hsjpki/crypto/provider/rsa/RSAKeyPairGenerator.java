/*
 * Generates RSA key pairs. An initialize call records the key size, public exponent and random
 * source, and marks the generator ready. generateKeyPair uses the default setup when no initialize
 * call was made. It then draws pairs of probable primes until their difference is wide enough and
 * the exponent is invertible, and builds the public key and the CRT private key from them.
 * Settings persist across calls, including a size raised to the minimum.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.KeyPair;
import com.normerio.hsjpki.crypto.KeyPairGenerator;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * RSA 키 쌍 생성기
 * 
 */
public class RSAKeyPairGenerator extends KeyPairGenerator {
  private static final int DEFAULT_KEY_SIZE = 2048;

  private int keySize;
  private SecureRandom random;
  private BigInteger publicExponent;
  private boolean initialized = false;

  private static final BigInteger PUBLIC_EXPONENT = BigInteger.valueOf(65537);
  private static final BigInteger ONE = BigInteger.valueOf(1);
  private static final BigInteger TWO = BigInteger.valueOf(2);
  
  /**
   * 생성자
   */
  public RSAKeyPairGenerator() {
    super("RSA");
  }
  
  /**
   * 해당 알고리즘과 키 크기를 이용해 키 쌍 생성기를 초기화
   * 
   * @param keySize 생성할 키의 크기(비트값)
   */
  @Override
  public void initialize(int keySize) {
    this.initialize(keySize, null);
  }

  /**
   * The flag is set before the random source is created. A null exponent selects 65537, and a null
   * random gets a new SecureRandom.
   */
  public void initializeWithExponent(int keySize, BigInteger exponent, SecureRandom random) {
    this.initialized = true;
    if (random == null) {
      try {
        random = new SecureRandom();
      } catch (Exception e) {
        throw new RuntimeException(e.toString());
      }
    }
    this.random = random;
    this.publicExponent = (exponent != null ? exponent : PUBLIC_EXPONENT);
    this.keySize = keySize;
  }
  
  /**
   * 해당 알고리즘과 키 크기, 난수 생성기를 이용해 키 쌍 생성기를 초기화
   * 
   * @param keySize 생성할 키의 크기(비트값)
   * @param random 난수 생성기
   */
  @Override
  public void initialize(int keySize, SecureRandom random) {
    this.initializeWithExponent(keySize, null, random);
  }
  
  /**
   * @param params <code>AlgorithmParameterSpec</code> 객체
   * @param random 난수 생성기
   * @throws InvalidAlgorithmParameterException 잘못된 <code>params</code>가 지정된 경우
   */
  @Override
  public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
    throw new InvalidAlgorithmParameterException("매개변수는 필요하지 않습니다.");
  }
  
  /**
   * 키 쌍(개인키와 공개키)을 생성
   * 
   * @return 생성된 키 쌍
   */
  @Override
  public KeyPair generateKeyPair() {
    RSAPublicKey rsaPublic = null;
    RSAPrivateKey rsaPrivate = null;
    
    if (!initialized) {
      // With no initialize call, the key is 2048 bits, the exponent is 65537 and a fresh
      // SecureRandom is used.
      this.initialize(DEFAULT_KEY_SIZE);
    }
    
    // A size below 512 is written back to the field, so later calls also use 512.
    if (keySize < 512) {
      keySize = 512;
    }
    
    // 소수의 비트 길이를 계산한다.
    int nbitlen, pq_diff;
    
    // 1024비트 이상의 모듈러스가 필요한 경우
    if (keySize >= 1024) {
      // For keySize 2048: nbitlen = 1279/256 = 4, so each prime is 128*4+512 = 1024 bits and
      // pq_diff = 924. For keySize 1024: nbitlen = 0, primes are 512 bits and pq_diff = 412.
      nbitlen = ((keySize - 769) / 256) ;
      pq_diff = nbitlen*128  + 412;
    } else {
      // For keySize 512: nbitlen = -512/256 = -2, so each prime is 256 bits and pq_diff = 156.
      nbitlen = ((keySize - 1024) / 256);
      pq_diff = nbitlen*128  + 412;
    }
    BigInteger p, q;
    
    for(;;) {
      // Certainty 40 yields probable primes of exactly the requested bit length.
      p = new BigInteger(128 * nbitlen + 512, 40, random);
      q = new BigInteger(128 * nbitlen + 512, 40, random);      
            
      // A pair whose difference has fewer than pq_diff bits is discarded, and both primes are
      // drawn again.
      if (p.subtract(q).abs().bitLength() < (pq_diff)) {
        continue;
      }
      // The swap makes p the larger prime, and qInv below is the inverse of q modulo that p.
      if (p.compareTo(q) < 0) {
        BigInteger t = p;
        p = q;
        q = t;
      }
     
      BigInteger p_1 = p.subtract(ONE);
      BigInteger q_1 = q.subtract(ONE);
      BigInteger phi = p_1.multiply(q_1);
      
      if (publicExponent == null) {
        publicExponent = ONE;
        do {
          publicExponent = publicExponent.add(TWO);
        } while (publicExponent.gcd(phi).compareTo(ONE) != 0);
      } else if (publicExponent.gcd(phi).compareTo(ONE) != 0) {
        // An exponent sharing a factor with phi has no inverse modulo phi, so fresh primes are
        // drawn.
        continue;
      }
      
      BigInteger n = p.multiply(q);
      // d = e^-1 mod phi. dd and dq are d reduced mod p-1 and mod q-1, which are the CRT exponents
      // stored with qInv in the private key.
      BigInteger d = publicExponent.modInverse(phi);
      BigInteger dd = d.mod(p_1);
      BigInteger dq = d.mod(q_1);
    
      BigInteger qInv = q.modInverse(p);
      rsaPublic = new RSAPublicKey(n, publicExponent);
      rsaPrivate = new RSAPrivateKey(n, publicExponent, d, p, q, dd, dq, qInv);
      KeyPair keyPair = new KeyPair(rsaPublic, rsaPrivate);
      return keyPair;
    }
  }
}
