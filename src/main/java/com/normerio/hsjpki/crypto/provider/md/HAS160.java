/*
 * Computes a 20-byte digest over 64-byte blocks through the MessageDigest2 engine hooks.
 * engineUpdate counts the input and either stages it in buffer or passes whole blocks to
 * processBlock, which runs 80 steps and adds the result into the five-word state. engineDigest
 * calls packState, which feeds padding and the bit length back through engineUpdate, writes out
 * the state, and then resets so the instance can be reused. Only the first byteCount mod 64 bytes
 * of buffer hold pending input.
 */
package com.normerio.hsjpki.crypto.provider.md;

import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Serialization keeps state, buffer and byteCount, so a partly hashed message can be resumed; the
 * scratch arrays are transient and are rebuilt in readObject.
 */
public class HAS160
  extends MessageDigest2
  implements Serializable, Cloneable
{
  private static final int OUTPUT_LENGTH = 20;
  private static final int BLOCK_LENGTH = 64;
  /**
   * Total bytes fed since the last reset, padding included during finalization; its low six bits
   * tell how many bytes are waiting in buffer.
   */
  private long byteCount;
  /**
   * Reused so that single-byte updates go through the block path without allocating.
   */
  private transient byte[] oneByte = new byte[1];
  
  /**
   * Chaining words that processBlock adds into after each block and packState serializes.
   */
  private int[] state = new int[5];
  /**
   * Holds a partial block between updates until 64 bytes have been collected.
   */
  private byte[] buffer = new byte[64];
  
  // 16 message words followed by 16 words derived from them by XOR
  private transient int[] words = new int[32];
  
  public HAS160()
  {
    super("HAS160");
    engineReset();
  }
  
  /**
   * Default deserialization leaves the transient scratch arrays null, so they are recreated before
   * any update.
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    this.oneByte = new byte[1];
    this.words = new int[32];
  }
  
  private byte[] packState()
  {
    byte[] lengthBytes = new byte[8];
    // Taken before padding is fed in, because the padding updates below also advance byteCount.
    long bitCount = this.byteCount << 3;
    for (int i = 0; i < 8; i++) {
      lengthBytes[i] = ((byte)(int)(bitCount >>> i * 8));
    }
    // The padding brings the count to 56 mod 64, leaving room for 8 length bytes: with 10 used, 46
    // bytes of padding plus 8 make 64; with 60 used, 60 plus 60 plus 8 make 128, two blocks.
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
    byte[] result = new byte[20];
    int word = 0;
    for (int pos = 0; pos < 20; pos += 4)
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
   * Works on one 64-byte block starting at offset and advances state in place; the caller must
   * ensure 64 bytes are readable.
   */
  private final void processBlock(byte[] input, int offset)
  {
    for (int i = 0; i < 16; i++)
    {
      // The top byte needs no mask, because its sign-extended bits are shifted out past bit 31.
      this.words[i] = (input[offset] & 0xFF | (input[(offset + 1)] & 0xFF) << 8 | (
        input[(offset + 2)] & 0xFF) << 16 | input[(offset + 3)] << 24);
      offset += 4;
    }
    // In each round, four of these XOR-derived words are used at steps 0, 5, 10 and 15. Each one
    // combines a group of four consecutive entries of that round's MESSAGE_INDEX order, for
    // example words 16 through 19 for round one.
    this.words[16] = (this.words[8] ^ this.words[9] ^ this.words[10] ^ this.words[11]);
    this.words[17] = (this.words[12] ^ this.words[13] ^ this.words[14] ^ this.words[15]);
    this.words[18] = (this.words[0] ^ this.words[1] ^ this.words[2] ^ this.words[3]);
    this.words[19] = (this.words[4] ^ this.words[5] ^ this.words[6] ^ this.words[7]);
    this.words[20] = (this.words[11] ^ this.words[14] ^ this.words[1] ^ this.words[4]);
    this.words[21] = (this.words[7] ^ this.words[10] ^ this.words[13] ^ this.words[0]);
    this.words[22] = (this.words[3] ^ this.words[6] ^ this.words[9] ^ this.words[12]);
    this.words[23] = (this.words[15] ^ this.words[2] ^ this.words[5] ^ this.words[8]);
    this.words[24] = (this.words[4] ^ this.words[13] ^ this.words[6] ^ this.words[15]);
    this.words[25] = (this.words[8] ^ this.words[1] ^ this.words[10] ^ this.words[3]);
    this.words[26] = (this.words[12] ^ this.words[5] ^ this.words[14] ^ this.words[7]);
    this.words[27] = (this.words[0] ^ this.words[9] ^ this.words[2] ^ this.words[11]);
    this.words[28] = (this.words[15] ^ this.words[10] ^ this.words[5] ^ this.words[0]);
    this.words[29] = (this.words[11] ^ this.words[6] ^ this.words[1] ^ this.words[12]);
    this.words[30] = (this.words[7] ^ this.words[2] ^ this.words[13] ^ this.words[8]);
    this.words[31] = (this.words[3] ^ this.words[14] ^ this.words[9] ^ this.words[4]);
    
    int a = this.state[0];
    int b = this.state[1];
    int c = this.state[2];
    int d = this.state[3];
    int e = this.state[4];
    // Each step adds e, a rotated left by SHIFTS[i], a boolean function of b, c and d, and the
    // selected word, then shifts the registers. The four rounds differ in function, in constant,
    // and in how far b is rotated: 10, 17, 25 and 30 bits left.
    for (int i = 0; i < 20; i++)
    {
      int temp = e + (a << SHIFTS[i] | a >>> 32 - SHIFTS[i]) + (b & c | ~b & d) + this.words[MESSAGE_INDEX[i]];
      e = d;
      d = c;
      c = b >>> 22 | b << 10;
      b = a;
      a = temp;
    }
    for (int i = 20; i < 40; i++)
    {
      int temp = e + (a << SHIFTS[i] | a >>> 32 - SHIFTS[i]) + (b ^ c ^ d) + this.words[MESSAGE_INDEX[i]] + 1518500249;
      e = d;
      d = c;
      c = b >>> 15 | b << 17;
      b = a;
      a = temp;
    }
    for (int i = 40; i < 60; i++)
    {
      int temp = e + (a << SHIFTS[i] | a >>> 32 - SHIFTS[i]) + ((~d | b) ^ c) + this.words[MESSAGE_INDEX[i]] + 1859775393;
      e = d;
      d = c;
      c = b >>> 7 | b << 25;
      b = a;
      a = temp;
    }
    for (int i = 60; i < 80; i++)
    {
      int temp = e + (a << SHIFTS[i] | a >>> 32 - SHIFTS[i]) + (b ^ c ^ d) + this.words[MESSAGE_INDEX[i]] - 1894007588;
      e = d;
      d = c;
      c = b >>> 2 | b << 30;
      b = a;
      a = temp;
    }
    // The working registers are added back into the chaining words, with int overflow giving
    // arithmetic mod 2^32.
    int[] stateWords = this.state;
    stateWords[0] += a;
    stateWords = this.state;
    stateWords[1] += b;
    stateWords = this.state;
    stateWords[2] += c;
    stateWords = this.state;
    stateWords[3] += d;
    stateWords = this.state;
    stateWords[4] += e;
  }
  
  @Override
  protected void engineReset()
  {
    // Also used to finish each digest, so after engineDigest the object starts a fresh message.
    this.byteCount = 0L;
    this.state[0] = 1732584193;
    this.state[1] = -271733879;
    this.state[2] = -1732584194;
    this.state[3] = 271733878;
    this.state[4] = -1009589776;
    ArrayUtils.clear(this.buffer);
  }
  
  @Override
  protected void engineUpdate(byte input)
  {
    this.oneByte[0] = input;
    engineUpdate(this.oneByte, 0, 1);
  }
  
  @Override
  public Object clone()
  {
    // The constructor resets the copy, and then the pending buffer, count and state are copied in;
    // words is scratch that is overwritten on every block, so it needs no copy.
    HAS160 copy = new HAS160();
    ArrayUtils.copyBytes(this.buffer, 0, copy.buffer, 0, 64);
    copy.byteCount = this.byteCount;
    ArrayUtils.copyInts(this.state, 0, copy.state, 0, 5);
    return copy;
  }
  
  @Override
  protected int engineGetDigestLength()
  {
    return 20;
  }
  
  protected int getBlockLength()
  {
    return 64;
  }
  
  @Override
  protected void engineUpdate(byte[] input, int offset, int length)
  {
    // Example: with 60 bytes used and a length of 10, the 4 free bytes complete and process the
    // buffer, and the other 6 go to buffer at index 0.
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
    // Whole blocks are hashed straight from the caller's array without being copied.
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
    // Order matters: the state must be read out before engineReset overwrites it.
    byte[] result = packState();
    engineReset();
    return result;
  }
  
  protected byte[] digest(byte[] input, int length)
  {
    // Hashes bytes 0 to length-1 of input together with any earlier pending data, then finishes
    // and resets.
    engineUpdate(input, 0, length);
    return engineDigest();
  }
  
  /**
   * Rotation amounts for the 80 steps, one 20-entry pattern repeated for each round.
   */
  private static final int[] SHIFTS = { 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13, 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12,
    9, 14, 5, 13, 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 
    13, 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 
    12, 9, 14, 5, 13 };
  /**
   * For each step, the index into words: 0 to 15 are message words and 16 to 31 are derived ones.
   * Round one reads message words in order, while rounds two, three and four step through them by
   * 3, 9 and 11 mod 16.
   */
  private static final int[] MESSAGE_INDEX = { 16, 0, 1, 2, 3, 17, 4, 5, 6, 7, 18, 8, 9, 10, 11, 19, 12, 13, 14, 15, 20, 3, 6, 9, 12, 21, 15, 2, 5, 8, 22, 11, 14, 1, 4, 23, 
    7, 10, 13, 0, 24, 12, 5, 14, 7, 25, 0, 9, 2, 11, 26, 4, 13, 6, 15, 27, 8, 1, 10, 3, 
    28, 7, 2, 13, 8, 29, 3, 14, 9, 4, 30, 15, 10, 5, 0, 31, 11, 6, 1, 12 };
  
  /**
   * A single 0x80 byte followed by zeros; packState takes 1 to 64 bytes from it.
   */
  private static final byte[] PADDING = new byte[64];
  
  static
  {
    PADDING[0] = -128;
  }
}
