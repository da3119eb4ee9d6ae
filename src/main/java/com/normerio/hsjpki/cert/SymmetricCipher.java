/*
 * Encrypts and decrypts byte arrays with a symmetric cipher described by configure. Helper methods
 * wrap the input or output in Base64 or convert strings with the platform default charset.
 * configure only stores the algorithm, mode, padding, key and IV, and every encrypt or decrypt
 * call builds a fresh cipher from them in initCipher. configure must therefore run first, and the
 * latest call applies. Errors are recorded for getError.
 */
package com.normerio.hsjpki.cert;

import com.normerio.hsjpki.common.conf.ConfigText;
import com.normerio.hsjpki.crypto.BadPaddingException;
import com.normerio.hsjpki.crypto.CRLException;
import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.crypto.IllegalBlockSizeException;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.pki.util.ArrayUtils;

public class SymmetricCipher
{
  public static final String ALGORITHM_DES = "DES";
  public static final String ALGORITHM_3DES = "3DES";
  public static final String ALGORITHM_SEED = "SEED";
  public static final String ALGORITHM_AES = "AES";
  public static final String ALGORITHM_RC4 = "RC4";
  public static final String MODE_CBC = "CBC";
  public static final String MODE_ECB = "ECB";
  public static final String MODE_CFB = "CFB";
  public static final String MODE_OFB = "OFB";
  public static final String PADDING_PKCS5 = "PKCS5Padding";
  private String errorMessage;
  private String mode;
  private String transformation;
  private byte[] keyBytes;
  private byte[] iv;
  private CipherWrapper cipher;

  /**
   * encrypt passes opMode 1 and decrypt passes 2. Each call replaces the shared cipher field, so
   * one instance shouldn't run two operations at once.
   */
  private void initCipher(int opMode)
    throws Exception
  {
    this.cipher = CipherWrapper.getInstance(this.transformation, Algorithms.ALIAS);
    RawSecretKey rawKey = new RawSecretKey(this.keyBytes, "RAW");

    // ECB takes no initialisation vector
    if (this.mode.equals("ECB"))
      this.cipher.init(opMode, rawKey);
    else
      this.cipher.init(opMode, rawKey, new IvParameterSpec(this.iv));
  }

  private void setError(String errorMessage)
  {
    this.errorMessage = errorMessage;
  }

  public String getError()
  {
    return this.errorMessage;
  }

  /**
   * encData is Base64 text as bytes. The result is null when decrypt swallows an error.
   */
  public String decryptBase64ToString(byte[] encData)
    throws Exception
  {
    byte[] decData = decrypt(ArrayUtils.decodeBase64(encData));
    return decData == null ? null : new String(decData);
  }

  public void configure(String algorithm, String mode, String padding, byte[] keyBytes)
    throws Exception
  {
    // Leaves iv null, which suits ECB; other modes need the five-argument form.
    configure(algorithm, mode, padding, keyBytes, null);
  }

  public void configure(String algorithm, String mode, String padding, byte[] keyBytes, byte[] iv)
    throws Exception
  {
    this.mode = mode;
    this.keyBytes = keyBytes;
    this.iv = iv;

    // For example, configure("AES", "CBC", "PKCS5Padding", key, iv) gives the transformation
    // "AES/CBC/PKCS5Padding".
    this.transformation = (algorithm + "/" + mode + "/" + padding);
  }

  public byte[] decryptBase64(String encData)
    throws Exception
  {
    byte[] result = decrypt(ArrayUtils.decodeBase64(encData.getBytes()));
    return result;
  }

  /**
   * Uses the string's bytes as ciphertext directly, with no Base64 decoding.
   */
  public byte[] decryptString(String encData)
    throws Exception
  {
    byte[] result = decrypt(encData.getBytes());
    return result;
  }

  /**
   * Records block-size and padding errors and then rethrows them, so a null result never signals
   * these failures.
   */
  public byte[] encrypt(byte[] origin)
    throws Exception
  {
    byte[] encData = null;
    try {
      initCipher(1);

      encData = this.cipher.doFinal(origin);
    }
    catch (IllegalBlockSizeException e) {
      setError(ConfigText.getString("ILLEGAL_BLOCK_SIZE"));
      e.printStackTrace();
      throw e;
    }
    catch (BadPaddingException e) {
      setError(ConfigText.getString("BAD_PADDING"));
      e.printStackTrace();
      throw e;
    }

    return encData;
  }

  public String encryptToBase64String(String origin)
    throws Exception
  {
    String result = new String(ArrayUtils.encodeBase64(encrypt(origin.getBytes())));
    return result;
  }

  public String encryptToBase64(byte[] origin) throws Exception {
    String result = new String(ArrayUtils.encodeBase64(encrypt(origin)));
    return result;
  }

  /**
   * Unlike encrypt, this records the caught errors and returns null instead of rethrowing, so
   * callers must check for null.
   */
  public byte[] decrypt(byte[] encData)
    throws Exception
  {
    byte[] decData = null;
    try {
      initCipher(2);

      decData = this.cipher.doFinal(encData);
    }
    catch (CRLException e) {
      setError(ConfigText.getString("SHORT_BUFFER"));
      e.printStackTrace();
    }
    catch (IllegalBlockSizeException e) {
      setError(ConfigText.getString("ILLEGAL_BLOCK_SIZE"));
      e.printStackTrace();
    }
    catch (BadPaddingException e) {
      setError(ConfigText.getString("BAD_PADDING"));
      e.printStackTrace();
    }

    return decData;
  }

  public String decryptFromBase64String(String base64EncData)
    throws Exception
  {
    byte[] decData = decrypt(ArrayUtils.decodeBase64(base64EncData.getBytes()));
    return decData == null ? null : new String(decData);
  }

  public byte[] encryptString(String origin)
    throws Exception
  {
    byte[] encData = encrypt(origin.getBytes());

    return encData;
  }
}
