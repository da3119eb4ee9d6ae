/*
 * Encrypts and decrypts with RSA using OAEP padding over SHA-1 with MGF1 masks. init stores the
 * operation mode, the random source and a single RSA key, converting each accepted key form into
 * an RSAPublicKey or RSAPrivateKey. When encrypting, doFinal splits the input into blocks of
 * modulus length minus 42 bytes, encodes each block, applies the raw RSA operation with whichever
 * key is set and concatenates fixed-length results. When decrypting, it cuts the input into
 * modulus-length blocks, unpads each and joins the messages. Both directions share one digest,
 * which mgf1 resets before use, and streaming updates, IVs and block size are refused.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.AlgorithmParametersService;
import com.normerio.hsjpki.crypto.BadPaddingException;
import com.normerio.hsjpki.crypto.CipherCore;
import com.normerio.hsjpki.crypto.InvalidKeyException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.crypto.ParameterException;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.ShortBufferException;
import com.normerio.hsjpki.crypto.keyparams.PrivateKeyParams;
import com.normerio.hsjpki.crypto.keyparams.PublicKeyParams;
import com.normerio.hsjpki.crypto.provider.md.SHA1;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.RSAPrivateKeySpec;
import com.normerio.hsjpki.crypto.spec.RSAPublicKeySpec;
import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * PKCS #1 v2.0 OAEP(Optimal Asymmetric Encryption Padding) 방식의 암호화/복호화를 수행하는 클래스
 * 
 */
public class RSAOAEP extends CipherCore {
  /** PKCS #1 v2.0 OAEP 공개키 암호화/개인키 복호화를 수행하기 위한 값 */
  private static final int OAEP_MODE = 3;

  /* 해시함수에 입력될 구분자(label)의 해시값 */
  private byte[] labelHash = {
      (byte) 0xDA, (byte) 0x39, (byte) 0xA3, (byte) 0xEE,
      (byte) 0x5E, (byte) 0x6B, (byte) 0x4B, (byte) 0x0D,
      (byte) 0x32, (byte) 0x55, (byte) 0xBF, (byte) 0xEF,
      (byte) 0x95, (byte) 0x60, (byte) 0x18, (byte) 0x90, 
      (byte) 0xAF, (byte) 0xD8, (byte) 0x07, (byte) 0x09
  };

  /** 암호화/복호화에 사용할 RSA 공개키 */
  private RSAPublicKey publicKey;
  
  /** 암호화/복호화에 사용할 RSA 개인키 */
  private RSAPrivateKey privateKey;
  
  /**
   * Set by init; only the value 1 means encrypt, and doFinal decrypts on any other value.
   */
  private int opMode;
  
  /* 현재 사용 중인 메시지 다이제스트 알고리즘 */
  private MessageDigest2 digest;
  
  /* 메시지 다이제스트 알고리즘의 다이제스트 길이(바이트) */
  private int hashLength;

  /**
   * Supplies the OAEP seeds. It is set by init, and doFinal creates one when encrypting with none
   * set.
   */
  private SecureRandom random;

  /* 해시함수에 입력될 구분자(label)의 값 */
  private byte[] label = null;
  
  /* 패딩 방식 */
  private int mode  = OAEP_MODE;

  /* 패딩 번호 */
  private int paddingId = -1;
  
  
  /**
   * 생성자
   * 
   */
  public RSAOAEP() {
    // hashLength must equal this digest's output size, because mgf1 and the block layout both size
    // arrays from it.
    this.digest = new SHA1();
    this.hashLength = 20;
  }
  
  @Override
  public int getOutputSize(int inLen) {
    return 0;
  }

  public int getOpMode() {
    return this.opMode;
  }
  
  /**
   * MGF1 마스크 생성
   * 
   * @param seed 시드
   * @param maskLen 마스크 길이(바이트)
   * @return 생성된 마스크
   */
  private byte[] mgf1(byte[] seed, int maskLen) {
    // Builds the mask from SHA-1(seed || 4-byte big-endian counter) blocks. For maskLen 107,
    // counters 0 to 4 fill 100 bytes and counter 5 supplies the last 7 bytes.
    byte[] masks = new byte[maskLen];
    byte[] hashedBytes = new byte[hashLength];
    
    // Starting from a reset digest keeps leftover input from an earlier use out of the first
    // block.
    digest.reset();

    int ct;
    /* 해시 길이 단위로 마스크를 채운다 */
    for (ct = 0; ct < maskLen/hashLength; ct++) {
      /* seed || 카운터 의 다이제스트 */
      digest.update(seed);
      
      digest.update(intToBytes(ct));
      
      hashedBytes = digest.digest();

      System.arraycopy(hashedBytes, 0, masks, ct*hashLength, hashLength);
    }
    
    /*
     * 마스크가 다 채워지지 않았을 경우 나머지를 채운다
     */  
    if (ct*hashLength < maskLen) {
      digest.update(seed);
      digest.update(intToBytes(ct));
      
      hashedBytes = digest.digest();

      System.arraycopy(hashedBytes, 0, masks, ct*hashLength, masks.length - ct*hashLength);
    }
    
    return masks;
  }
  
  private byte[] oaepEncode(byte[] b) throws BadPaddingException {

    /* 평문 */
    byte[] message = b;
    
    int messageLen = message.length;
    
    /* 키 길이 */
    int nBytes = modulusSize();
    
    if(nBytes < 41) 	{
    	throw new BadPaddingException("모듈러스(modulus)는 적어도 328 비트 이상이어야 합니다.");
    }

    /* 암호화되는 한번의 블럭 길이 */
    int blockLen = nBytes - hashLength*2 - 2;
    
    /* 암호화 횟수 */
    int encCount = (blockLen - 1 + messageLen )/blockLen;
    // encCount is the ceiling of messageLen/blockLen. With a 2048-bit key (nBytes 256, blockLen
    // 214), a 500-byte message gives 713/214 = 3 blocks and a 768-byte output. An empty message
    // gives 0 blocks and an empty array.
    byte[] totalEncryptedMessage = new byte[nBytes*encCount];
    
    for(int blockNo = 0; blockNo < encCount; blockNo++) {
      byte[] blockMessage;
      // The last block takes whatever remains, copied from the end of the message: 500 - 2*214 =
      // 72 bytes.
      if( encCount == blockNo+1 ) {
        blockMessage = new byte[messageLen - blockNo*blockLen];
        System.arraycopy(message, messageLen-blockMessage.length, blockMessage, 0, blockMessage.length);
      } else {
        blockMessage = new byte[blockLen];
        System.arraycopy(message, blockNo*blockLen, blockMessage, 0, blockMessage.length);
      }

      int messageLen2 = blockMessage.length;

      /* 패딩 길이 */
      int paddingLen = nBytes - messageLen2 - hashLength*2 - 2;
      
      /* 0x00 || seed || DB */
      byte[] encoded = new byte[nBytes];
      // DB holds the 20-byte label hash, zero padding, 0x01 and the block. For a 72-byte block
      // with nBytes 256: dbLen is 235, paddingLen is 142, 0x01 sits at index 162 and the message
      // starts at 163.
      int dbLen = nBytes - hashLength - 1;
      
      /* DB */
      byte[] DB = new byte[dbLen];

      /* DB = labelHash || padding || 0x01 || message */
      if(paddingLen != 0) {
        byte[] padding = new byte[paddingLen];
        
        ArrayUtils.clear(padding);
        
        System.arraycopy(padding, 0, DB, hashLength, paddingLen);
      }
      
      /* Add label Hash to (padding + message)*/
      System.arraycopy(labelHash, 0, DB, 0, hashLength);
      
      /* Set Octet 0x01 */
      DB[hashLength+paddingLen] = 0x01;
      
      /* Add message */
      System.arraycopy(blockMessage, 0, DB, hashLength+paddingLen+1, messageLen2);
      
      /* 시드 */
      byte[] seed = new byte[hashLength];
      
      /* 시드에 난수 삽입 */
      random.nextBytes(seed);
      
      /* 시드로 만든 DB 마스크 */
      byte[] dbMask = mgf1(seed, dbLen);
      
      /* 마스킹된 DB */
      byte[] maskedDB = new byte[dbLen];
      // DB is masked with MGF1(seed) first, and then the seed is masked with MGF1(maskedDB).
      // oaepDecode undoes these in reverse order.
      ArrayUtils.xor(DB, dbMask, maskedDB);
      
      /* 시드 마스크 */
      byte[] seedMask = mgf1(maskedDB, hashLength);
      
      /* 마스킹된 시드 */
      byte[] maskedSeed = new byte[hashLength];
      ArrayUtils.xor(seed, seedMask, maskedSeed);

      /* 0x00 || maskedSeed || maskedDB */ 
      encoded[0] = 0x00;
      // encoded is 0x00 || maskedSeed || maskedDB, exactly nBytes long. The leading zero keeps its
      // integer value below the modulus.
      System.arraycopy(maskedSeed, 0, encoded, 1, hashLength);
      System.arraycopy(maskedDB, 0, encoded, hashLength+1, dbLen);
      
      // Encryption uses the public key when one is set, and otherwise the private key.
      byte[] encryptedMessage = rsaCrypt(encoded);
      
      ArrayUtils.clear(encoded);
      ArrayUtils.clear(DB);
      
      // A result shorter than nBytes is right-aligned into a zeroed block, so block blockNo always
      // occupies bytes nBytes*blockNo onward.
      if (encryptedMessage.length < nBytes) {
        byte[] fullMessage = new byte[nBytes];
        System.arraycopy(encryptedMessage, 0, fullMessage, nBytes - encryptedMessage.length, encryptedMessage.length);
        
        ArrayUtils.clear(encryptedMessage);
        
        /* 암호화 결과 */
        System.arraycopy(fullMessage, 0, totalEncryptedMessage, nBytes*blockNo, nBytes);
      } else {
        /* 암호화 결과 */
        System.arraycopy(encryptedMessage, 0, totalEncryptedMessage, nBytes*blockNo, nBytes);
      }
    }
    
    return totalEncryptedMessage;
  }
  
  private byte[] rsaCrypt(byte[] m) {
    // Signum 1 reads m as an unsigned big-endian integer.
    BigInteger em = new BigInteger(1, m);

    BigInteger c;
    if (publicKey != null) {
      c = publicKey.rawCrypt(em);
    } else {
      c = privateKey.rawCrypt(em);
    }

    byte[] cq = c.toByteArray();

    // toByteArray adds a leading 0x00 sign byte when the top bit is set. Dropping it leaves the
    // unsigned magnitude.
    if (cq[0] == 0) {
      byte[] cq2 = new byte[cq.length-1];
      System.arraycopy(cq, 1, cq2, 0, cq.length-1);
      cq = cq2;
    }
    
    return cq;
  }
  
  private byte[] intToBytes(int value) {
    /* 카운터를 4바이트 빅엔디언으로 변환 */
    return new byte[] {
        (byte) (value >> 24),
        (byte) (value >> 16),
        (byte) (value >> 8),
        (byte) value};
  }
  
  /**
   * OAEP 복호화
   * 
   * @param c 암호화된 메시지
   * @return 복호화된 메시지
   * @throws BadPaddingException
   */
  private byte[] oaepDecode(byte[] c) throws BadPaddingException {
    int msgLen = c.length;
    
    int modLen = modulusSize();
    
    // The input must be a whole number of modulus-length blocks. An empty input passes, and the
    // method then returns null.
    if ((msgLen % modLen) != 0) {
      throw new BadPaddingException("암호화된 메시지가 적절한 길이의 옥텟트를 갖지 않습니다.");
    }
    
    byte[] totalDecodedMessage = null;
    int encCount = msgLen / modLen;
    for (int i = 0; i < encCount; i++) {
      byte[] msg = new byte[modLen];
      System.arraycopy(c, i*modLen, msg, 0, modLen);
      
      byte[] rsaResult = rsaCrypt(msg);
      
      /* 앞쪽의 0 바이트를 복원해 모듈러스 길이로 맞춘다 */
      byte[] em = new byte[modLen];
      // A raw result as long as the modulus cannot start with the 0x00 byte. It is flagged, em
      // stays all zero, and the flag is acted on only after the unmasking and the later checks.
      boolean invalid = rsaResult.length > modLen - 1;
      if (!invalid) {
        System.arraycopy(rsaResult, 0, em, em.length - rsaResult.length, rsaResult.length);
      }
      ArrayUtils.clear(rsaResult);
      
      int emLen = em.length;
      // emLen equals modLen, so this rejects moduli shorter than 41 bytes.
      if (emLen < (2 * hashLength + 1)) {
        throw new BadPaddingException("PKCS #1 v2.0 OAEP 복호화한 결과가 부적당합니다.");
      }
      
      int dbLen = emLen - hashLength - 1;

      byte[] maskedSeed = new byte[hashLength];
      byte[] maskedDB = new byte[dbLen];
      
      // em[0] is not examined. The masked seed starts at index 1 and maskedDB starts at index 21.
      System.arraycopy(em, 1, maskedSeed, 0, hashLength);
      System.arraycopy(em, hashLength + 1, maskedDB, 0, dbLen);

      byte[] seedMask = mgf1(maskedDB, hashLength);
      
      /* 시드 */
      byte[] seed = new byte[hashLength];
      ArrayUtils.xor(maskedSeed, seedMask, seed);
      
      /* DB 마스크 */
      byte[] dbMask = mgf1(seed, dbLen);
      
      /* DB */
      byte[] db = new byte[dbLen];
      ArrayUtils.xor(maskedDB, dbMask, db);
      
      /* 패딩(0x00...) 다음의 구분자 0x01 위치를 찾는다 */
      int oneIndex = -1;
      boolean searching = true;
      // The scan runs over the whole padding area without leaving early. The first 0x01 after zero
      // bytes marks the separator, and any other nonzero byte before it flags the block. For
      // example, db bytes 00 00 01 41 from index 20 (dbLen 24) give oneIndex 22 and a one-byte
      // message.
      for (int k = hashLength; k < dbLen; k++) {
        if (searching) {
          if (db[k] == 0x01) {
            oneIndex = k;
            searching = false;
          } else if (db[k] != 0x00) {
            invalid = true;
            searching = false;
          }
        }
      }
      // Finding no 0x01 means the block has no separator.
      if (oneIndex < 0) {
        invalid = true;
      }

      /* 라벨의 해시값을 비교한다. */
      int labelDiff = 0;
      // Differences are OR-accumulated over all 20 bytes, so a mismatch at any position is caught
      // after the full comparison.
      for (int k = 0; k < hashLength; k++) {
        labelDiff |= db[k] ^ labelHash[k];
      }
      if (labelDiff != 0) {
        invalid = true;
      }

      // Each failure cause ends in the same exception, raised after em and db are wiped.
      if (invalid) {
        ArrayUtils.clear(em);
        ArrayUtils.clear(db);
        throw new BadPaddingException("PKCS #1 v2.0 OAEP 복호화에 오류가 있습니다.");
      }

      int j = oneIndex + 1;

      /* 메시지 */
      byte[] message = new byte[dbLen - j];
      System.arraycopy(db, j, message, 0, message.length);

      ArrayUtils.clear(em);
      ArrayUtils.clear(db);
      
      // Each block's message is appended to those of earlier blocks by copying into a longer
      // array.
      if (totalDecodedMessage != null) {
        byte[] tmp = ArrayUtils.copyOf(totalDecodedMessage, totalDecodedMessage.length + message.length);
        System.arraycopy(message, 0, tmp, tmp.length - message.length, message.length);
        totalDecodedMessage = tmp;
      } else {
        totalDecodedMessage = new byte[message.length];
        System.arraycopy(message, 0, totalDecodedMessage, 0, message.length);
      }
    }
    
    return totalDecodedMessage;
  }

  private int modulusSize() {
    BigInteger mod;
    if (publicKey != null) {
      mod = publicKey.getModulus();
    } else {
      mod = privateKey.getModulus();
    }
    // The bit length is rounded up to whole bytes, so both 2048 and 2047 bits give 256.
    int nBytes = (mod.bitLength()+7) / 8;
    return nBytes;
  }
  
  @Override
  public int doFinal(byte[] b, int inOff, int inLen, byte[] result, int oOff) throws ShortBufferException, BadPaddingException {
    // Any failure while copying, including a null or too-small result array, is reported as
    // ShortBufferException. tmp is wiped after the copy, so only its length is returned.
    byte[] tmp = doFinal(b, inOff, inLen);
    
    try {
      System.arraycopy(tmp, 0, result, oOff, tmp.length);
      ArrayUtils.clear(tmp);
    } catch (Exception e) {
      throw new ShortBufferException("결과를 갖기에 버퍼가 너무 작습니다.");
    }
    
    return tmp.length;
  }

  @Override
  public void init(int opmode, AlgorithmParams key, AlgorithmParametersService params, SecureRandom random) throws InvalidKeyException {
    // Both parameter overloads discard params and delegate to the three-argument init.
    this.init(opmode, key, random);
  }

  @Override
  public void init(int opmode, AlgorithmParams key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException {
    this.init(opmode, key, random);
  }

  @Override
  public void init(int opmode, AlgorithmParams key, SecureRandom random) throws InvalidKeyException2 {
    /* 현재 연산 모드 (Encrypt Mode 또는 Decrypt Mode) */
    this.opMode = opmode;
    
    // random may be null here. doFinal creates one only on the encryption path.
    this.random = random;

    /* 공개키 초기화 및 개인키 초기화 */
    publicKey = null;
    privateKey = null;
    try {
      // Key forms are tried in this order. RSA key objects are used as given, while specs, params
      // objects and encoded PrivateKey2/PublicKey2 keys are converted into new key objects.
      // Exactly one of publicKey and privateKey ends up set, which is what rsaCrypt and
      // modulusSize test.
      if( key instanceof RSAPublicKey ) {
        publicKey = (RSAPublicKey)key;
      } else if( key instanceof RSAPrivateKey ) {
        privateKey = (RSAPrivateKey)key;
      } else if ( key instanceof RSAPrivateKeySpec ) {
        privateKey = new RSAPrivateKey((RSAPrivateKeySpec) key);
      } else if ( key instanceof PrivateKeyParams ) {
        privateKey = new RSAPrivateKey((PrivateKeyParams) key);
      } else if ( key instanceof RSAPublicKeySpec ) {
        publicKey = new RSAPublicKey((RSAPublicKeySpec) key);
      } else if ( key instanceof PublicKeyParams )  {
        publicKey = new RSAPublicKey((PublicKeyParams) key);
      } else if(key instanceof PrivateKey2) {
        privateKey = new RSAPrivateKey(key.getEncoded(), null);
      } else if( key instanceof PublicKey2 ) {
        publicKey = new RSAPublicKey(key.getEncoded());
      } else {
        throw new InvalidKeyException2("RSA 키가 아닙니다.");
      }
    } catch (InvalidKeyException2 ii) {
      // InvalidKeyException2 passes through unchanged; any other failure is wrapped in one.
      throw ii;      
    } catch (Exception e) {
      // Any other conversion failure is wrapped, with its text appended to the message.
      throw new InvalidKeyException2("RSA 키를 초기화할 수 없습니다: " + e.toString());
    }
    
    if(mode == OAEP_MODE)
      if(paddingId != -1)    {
        if(opmode == 1)         {
          if(publicKey != null)             
                throw new InvalidKeyException2("RSAES-OAEP의 암호화는 공개키를 사용해야 합니다.");
        } else      
            if(privateKey != null)          
                throw new InvalidKeyException2("RSAES-OAEP의 복호화는 개인키를 사용해야 합니다.");
      }
    
  }

  @Override
  public void setMode(String mode) {
    
  }

  @Override
  public byte[] getIV() {
    throw new RuntimeException("지원되지 않는 메소드입니다.");
  }

  @Override
  public byte[] update(byte[] message, int offset, int len) {
    throw new RuntimeException("지원되지 않는 메소드입니다.");
  }

  @Override
  public AlgorithmParametersService getParameters() {
    return null;
  }

  public AlgorithmParametersService getAlgorithmParameters() {
    throw new RuntimeException("지원되지 않는 메소드입니다.");
  }

  @Override
  public int getBlockSize() {
    throw new RuntimeException("지원되지 않는 메소드입니다.");
  }
  
  @Override
  public int update(byte[] input, int inOfs, int inLen, byte[] output, int outOfs) {
    throw new RuntimeException("지원되지 않는 메소드입니다.");
  }
  
  /**
   * OAEP 패딩 방식을 사용할 것임을 설정
   */
  @Override
  public void setPadding(String padding) throws ParameterException {
    // Only "OAEP", in any letter case, is accepted, and OAEP is already the mode by default.
    if (padding.equalsIgnoreCase("OAEP")) {
      mode = OAEP_MODE;
    } else {
      throw new ParameterException(padding + "은 알 수 없는 패딩입니다.");
    }
  }

  @Override
  public byte[] doFinal(byte[] in, int offset, int length) throws BadPaddingException {
    // 'in'의 사본을 갖고 있는다.
    byte[] copy = new byte[length];
    // The method works on a copy of the requested range, so the caller's array is never passed to
    // the encoder or decoder.
    System.arraycopy(in, offset, copy, 0, length);
    // 암호화
    byte[] out;
    if (opMode == 1) {
      // On the encryption path, a missing random source is replaced, and the new SecureRandom
      // stays in the field for later calls.
      if (random == null) {
        random = new SecureRandom();
      }
      out = oaepEncode(copy);
    // 복호화
    } else {
      out = oaepDecode(copy);
    }
    return out;
  }
}
