/*
 * Computes a 16-byte digest over 64-byte blocks through the MessageDigest2 engine hooks. The
 * buffering and finalization mirror those of the HAS160 class here: engineUpdate stages bytes or
 * passes full blocks to processBlock, and engineDigest pads through engineUpdate, reads out four
 * little-endian state words, and resets. processBlock runs four rounds of 16 steps over the
 * block's sixteen words.
 */
package com.normerio.hsjpki.crypto.provider.md;

import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class MD5
  extends MessageDigest2
  implements Serializable, Cloneable
{
  private static final int BLOCK_LENGTH = 64;
  private static final int OUTPUT_LENGTH = 16;
  /**
   * Rotation amount per step: each round repeats its own four-entry pattern four times.
   */
  private static final int[] SHIFTS = { 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 4, 
    11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 6, 
    10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21 };
  /**
   * Word chosen at each step; round two starts at 1 and steps by 5, round three starts at 5 and
   * steps by 3, round four starts at 0 and steps by 7, all mod 16.
   */
  private static final int[] MESSAGE_INDEX = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 
    1, 6, 11, 0, 5, 10, 15, 4, 9, 14, 3, 8, 13, 2, 7, 12, 
    5, 8, 11, 14, 1, 4, 7, 10, 13, 0, 3, 6, 9, 12, 15, 2, 
    0, 7, 14, 5, 12, 3, 10, 1, 8, 15, 6, 13, 4, 11, 2, 9 };
  /**
   * Additive constant for each of the 64 steps, indexed by step number.
   */
  private static final int[] SINE_TABLE = { -680876936, -389564586, 606105819, -1044525330, -176418897, 1200080426, -1473231341, -45705983, 1770035416, -1958414417, 
    -42063, -1990404162, 1804603682, -40341101, -1502002290, 1236535329, -165796510, -1069501632, 643717713, -373897302, 
    -701558691, 38016083, -660478335, -405537848, 568446438, -1019803690, -187363961, 1163531501, -1444681467, -51403784, 
    1735328473, -1926607734, -378558, -2022574463, 1839030562, -35309556, -1530992060, 1272893353, -155497632, -1094730640, 
    681279174, -358537222, -722521979, 76029189, -640364487, -421815835, 530742520, -995338651, -198630844, 
    1126891415, -1416354905, -57434055, 1700485571, -1894986606, -1051523, -2054922799, 1873313359, -30611744, -1560198380, 
    1309151649, -145523070, -1120210379, 718787259, -343485551 };
  /**
   * Bytes fed since the last reset, padding included; byteCount & 0x3F is the fill level of
   * buffer.
   */
  private long byteCount;
  private transient byte[] oneByte = new byte[1];
  
  /**
   * Four chaining words updated by processBlock and written out by finalizeState.
   */
  private int[] state = new int[4];
  
  /**
   * Scratch space for the current block's decoded words, rebuilt on each call.
   */
  private transient int[] words = new int[16];
  
  private byte[] buffer = new byte[64];
  
  public MD5()
  {
    super("MD5");
    engineReset();
  }
  
  private byte[] finalizeState()
  {
    byte[] lengthBytes = new byte[8];
    // Read before padding, because the engineUpdate calls below increase byteCount.
    long bitCount = this.byteCount << 3;
    for (int i = 0; i < 8; i++) {
      lengthBytes[i] = ((byte)(int)(bitCount >>> i * 8));
    }
    // Example: with 20 bytes used, 36 bytes of padding and 8 length bytes finish one block; with
    // 56 used, 64 bytes of padding are needed because no room for the length is left.
    int used = (int)(this.byteCount & 0x3F);
    int padLength;
    if (used >= 56) {
      padLength = 120 - used;
    }
    else {
      padLength = 56 - used;
    }
    engineUpdate(PADDING, 0, padLength);
    engineUpdate(lengthBytes, 0, 8);
    
    // state words written out little-endian
    byte[] result = new byte[16];
    int word = 0;
    for (int pos = 0; pos < 16; pos += 4)
    {
      result[pos] = ((byte)this.state[word]);
      result[(pos + 1)] = ((byte)(this.state[word] >> 8));
      result[(pos + 2)] = ((byte)(this.state[word] >> 16));
      result[(pos + 3)] = ((byte)(this.state[word] >> 24));
      
      word++;
    }
    return result;
  }
  
  /**
   * The caller must provide 64 readable bytes from offset; words and state are modified in place.
   */
  private final void processBlock(byte[] input, int offset)
  {
    for (int i = 0; i < 16; i++)
    {
      // Little-endian assembly; the last byte is left unmasked because its sign bits fall off the
      // top.
      this.words[i] = (input[offset] & 0xFF | (input[(offset + 1)] & 0xFF) << 8 | (
        input[(offset + 2)] & 0xFF) << 16 | input[(offset + 3)] << 24);
      offset += 4;
    }
    int a = this.state[0];
    int b = this.state[1];
    int c = this.state[2];
    int d = this.state[3];
    // Round one reads words[i] directly. In every step, b plus the rotated sum becomes the new b,
    // and a, d and c take the old d, c and b.
    for (int i = 0; i < 16; i++)
    {
      int sum = a + (b & c | ~b & d) + this.words[i] + SINE_TABLE[i];
      int rotated = sum << SHIFTS[i];
      rotated |= sum >>> 32 - SHIFTS[i];
      sum = b + rotated;
      a = d;
      d = c;
      c = b;
      b = sum;
    }
    for (int i = 16; i < 32; i++)
    {
      // Round two picks c where d is clear and b where d is set.
      int sum = a + (b & d | ~d & c) + this.words[MESSAGE_INDEX[i]] + SINE_TABLE[i];
      int rotated = sum << SHIFTS[i];
      rotated |= sum >>> 32 - SHIFTS[i];
      sum = b + rotated;
      a = d;
      d = c;
      c = b;
      b = sum;
    }
    for (int i = 32; i < 48; i++)
    {
      int sum = a + (b ^ c ^ d) + this.words[MESSAGE_INDEX[i]] + SINE_TABLE[i];
      int rotated = sum << SHIFTS[i];
      rotated |= sum >>> 32 - SHIFTS[i];
      sum = b + rotated;
      a = d;
      d = c;
      c = b;
      b = sum;
    }
    for (int i = 48; i < 64; i++)
    {
      // Round four computes c XOR (b OR NOT d).
      int sum = a + ((b | ~d) ^ c) + this.words[MESSAGE_INDEX[i]] + SINE_TABLE[i];
      int rotated = sum << SHIFTS[i];
      rotated |= sum >>> 32 - SHIFTS[i];
      sum = b + rotated;
      a = d;
      d = c;
      c = b;
      b = sum;
    }
    // The block result is added into the chaining words; overflow wraps mod 2^32.
    int[] stateWords = this.state;
    stateWords[0] += a;
    stateWords = this.state;
    stateWords[1] += b;
    stateWords = this.state;
    stateWords[2] += c;
    stateWords = this.state;
    stateWords[3] += d;
  }
  
  @Override
  protected void engineReset()
  {
    // The constructor calls this, and engineDigest calls it after each digest, so every message
    // starts from these four words and an empty buffer.
    this.byteCount = 0L;
    this.state[0] = 1732584193;
    this.state[1] = -271733879;
    this.state[2] = -1732584194;
    this.state[3] = 271733878;
    ArrayUtils.clear(this.buffer);
  }
  
  @Override
  protected void engineUpdate(byte input)
  {
    this.oneByte[0] = input;
    engineUpdate(this.oneByte, 0, 1);
  }
  
  /**
   * Hashes the first length bytes of input after any data already pending, then returns the digest
   * and resets.
   */
  protected byte[] digest(byte[] input, int length)
  {
    engineUpdate(input, 0, length);
    return engineDigest();
  }
  
  protected int getBlockLength()
  {
    return 64;
  }
  
  /**
   * Transient scratch arrays come back null from default deserialization, so they are reallocated
   * here.
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    this.oneByte = new byte[1];
    this.words = new int[16];
  }
  
  @Override
  public Object clone()
  {
    // The copy continues the same message on its own: pending buffer bytes, count and chaining
    // state are duplicated.
    MD5 copy = new MD5();
    ArrayUtils.copyBytes(this.buffer, 0, copy.buffer, 0, 64);
    copy.byteCount = this.byteCount;
    ArrayUtils.copyInts(this.state, 0, copy.state, 0, 4);
    return copy;
  }
  
  @Override
  protected int engineGetDigestLength()
  {
    return 16;
  }
  
  @Override
  protected void engineUpdate(byte[] input, int offset, int length)
  {
    // Example: with 50 bytes used and a length of 100, 14 bytes fill and process the buffer, one
    // full 64-byte block is hashed directly from input, and 22 bytes remain in buffer.
    int used = (int)(this.byteCount & 0x3F);
    this.byteCount += length;
    if (used != 0)
    {
      int free = 64 - used;
      if (free <= length)
      {
        ArrayUtils.copyBytes(input, offset, this.buffer, used, free);
        processBlock(this.buffer, 0);
        length -= free;
        offset += free;
      }
      else
      {
        ArrayUtils.copyBytes(input, offset, this.buffer, used, length);
        length = 0;
      }
      if (length == 0) {
        return;
      }
    }
    while (length >= 64)
    {
      processBlock(input, offset);
      offset += 64;
      length -= 64;
    }
    if (length > 0) {
      ArrayUtils.copyBytes(input, offset, this.buffer, 0, length);
    }
  }
  
  @Override
  protected byte[] engineDigest()
  {
    // The digest is taken before the reset clears the state.
    byte[] result = finalizeState();
    engineReset();
    return result;
  }
  
  /**
   * Only the leading byte is set, to 0x80, and the rest stays zero.
   */
  private static final byte[] PADDING = new byte[64];
  
  static
  {
    PADDING[0] = -128;
  }
}
