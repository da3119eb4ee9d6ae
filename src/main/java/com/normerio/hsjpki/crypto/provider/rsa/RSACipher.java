/*
 * Encrypts and decrypts with RSA, either as one raw modular exponentiation (NoPadding) or with
 * PKCS #1 block formatting of type 0, 1 or 2. init stores one key, public or private. That key
 * decides both the exponentiation done by rsaTransform and the default block type: 2 for a public
 * key, 1 for a private key. doFinal sends the whole input through pkcs1Pad when opmode is 1 and
 * through pkcs1Unpad otherwise; both split data into modulus-sized blocks and concatenate the
 * per-block results. setPadding and setMode belong before init, so init can check that an explicit
 * block type fits the key.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.ParameterException;
import com.normerio.hsjpki.crypto.CipherCore;
import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.keyparams.PublicKeyParams;
import com.normerio.hsjpki.crypto.keyparams.PrivateKeyParams;
import com.normerio.hsjpki.crypto.AlgorithmParametersService;
import com.normerio.hsjpki.crypto.BadPaddingException;
import com.normerio.hsjpki.crypto.CRLException;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.RSAPrivateKeySpec;
import com.normerio.hsjpki.crypto.spec.RSAPublicKeySpec;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RSACipher extends CipherCore
{
    private static final int BLOCK_TYPE_1 = 1;
    private static final int BLOCK_TYPE_2 = 2;
    /**
     * Set by init; the value 1 selects padding (encryption) in doFinal, and any other value
     * selects unpadding.
     */
    private int opmode;
    /**
     * 1 means PKCS1Padding, the constructor's default, and 2 means NoPadding, as stored by
     * setPadding.
     */
    private int padding;
    /**
     * After a successful init exactly one of privateKey and publicKey is non-null, and every
     * transform uses whichever one is set.
     */
    private RSAPrivateKey privateKey;
    private RSAPublicKey publicKey;
    /**
     * Source of type 2 padding bytes; doFinal creates one on demand if init received null.
     */
    private SecureRandom random;
    /**
     * -1 means no explicit block type, so padding follows the key (public gives 2, private gives
     * 1); 0, 1 or 2 come from setMode.
     */
    private int blockType;
    
    public RSACipher() {
        this.padding = BLOCK_TYPE_1;
        this.blockType = -1;
    }
    
    /**
     * Byte length of the modulus, rounded up: a 1024-bit modulus gives (1024+7)/8 = 128, a
     * 1025-bit one gives 129. The public key is checked first, and a key must already be set by
     * init.
     */
    private int getModulusBytes() {
        final BigInteger modulus = (this.publicKey != null) ? this.publicKey.getModulus() : this.privateKey.getModulus();
        return (modulus.bitLength() + 7) / 8;
    }
    
    private byte[] pkcs1Pad(final byte[] array) throws BadPaddingException {
        final int length = array.length;
        final int modulusBytes = this.getModulusBytes();
        // Each block carries 11 bytes of overhead (0x00, block type, at least 8 padding bytes,
        // 0x00 separator), so a 41-byte modulus leaves 30 data bytes per block.
        if (modulusBytes < 41) {
            throw new BadPaddingException("모듈러스(modulus)는 적어도 328 비트 이상이어야 합니다.");
        }
        // n is the data capacity per block and n2 the block count rounded up. Example: a 128-byte
        // modulus and 200 data bytes give n = 117, n2 = (116+200)/117 = 2, and 256 output bytes.
        // Empty input gives zero blocks and an empty result.
        final int n = modulusBytes - 11;
        final int n2 = (n - 1 + length) / n;
        final byte[] array2 = new byte[modulusBytes * n2];
        int blockType;
        if ((blockType = this.blockType) == -1) {
            blockType = ((this.publicKey != null) ? 2 : 1);
        }
        for (int i = 0; i < n2; ++i) {
            byte[] array3;
            // The last block takes whatever remains (83 bytes in the example above); earlier
            // blocks take a full n bytes from offset n*i.
            if (i + 1 == n2) {
                array3 = new byte[length - n * i];
                System.arraycopy(array, length - array3.length, array3, 0, array3.length);
            }
            else {
                array3 = new byte[n];
                System.arraycopy(array, n * i, array3, 0, array3.length);
            }
            final int length2 = array3.length;
            // Padding fills the rest of the block: 128 - 3 - 117 = 8 for a full block and 42 for
            // an 83-byte one, so it is never below 8.
            final int n3 = modulusBytes - 3 - length2;
            // 0x00 || block type || padding string || 0x00 || data
            final byte[] array4 = new byte[modulusBytes];
            array4[0] = 0;
            array4[1] = (byte)blockType;
            if (blockType == 2) {
                // Type 2 padding is random but must be non-zero, because the first zero after the
                // block type marks where data starts; zero draws are retried.
                for (int j = 0; j < n3; ++j) {
                    byte nextInt;
                    do {
                        nextInt = (byte)this.random.nextInt();
                    } while (nextInt == 0);
                    array4[j + 2] = nextInt;
                }
            }
            else {
                int n4;
                // Type 0 pads with zeros that can't be told apart from data, so the data must
                // start with a non-zero byte. Otherwise (type 1, or the private-key default) the
                // filler is 0xFF, from the byte cast of -1.
                if (this.blockType == 0) {
                    if (array3[0] == 0) {
                        throw new BadPaddingException("블럭 타입이 0이면 데이터는 0이 아닌 값으로 시작되어야 합니다.");
                    }
                    n4 = 0;
                }
                else {
                    n4 = -1;
                }
                for (int k = 0; k < n3; ++k) {
                    array4[k + 2] = (byte)n4;
                }
            }
            array4[n3 + 2] = 0;
            System.arraycopy(array3, 0, array4, n3 + 3, length2);
            final byte[] rsaTransform = this.rsaTransform(array4);
            ArrayUtils.clear(array4);
            // BigInteger output has no leading zero bytes, so a small result is right-aligned into
            // a full modulus-sized slot to keep every output block the same width.
            if (rsaTransform.length < modulusBytes) {
                final byte[] array5 = new byte[modulusBytes];
                System.arraycopy(rsaTransform, 0, array5, modulusBytes - rsaTransform.length, rsaTransform.length);
                ArrayUtils.clear(rsaTransform);
                System.arraycopy(array5, 0, array2, i * modulusBytes, modulusBytes);
            }
            else {
                System.arraycopy(rsaTransform, 0, array2, i * modulusBytes, modulusBytes);
            }
        }
        return array2;
    }
    
    /**
     * Reverses pkcs1Pad: the input must be a whole number of modulus-sized blocks. Each block is
     * transformed back and its padding checked, and the data parts are concatenated in order.
     * Empty input runs no block and returns null.
     */
    private byte[] pkcs1Unpad(final byte[] array) throws BadPaddingException {
        final int length = array.length;
        final int modulusBytes = this.getModulusBytes();
        if (length % modulusBytes != 0) {
            throw new BadPaddingException("암호화된 메시지가 적절한 길이의 옥테트를 갖지 않습니다.");
        }
        final int n = length / modulusBytes;
        byte[] resize = null;
        blocks:
        for (int i = 0; i < n; ++i) {
            final byte[] array2 = new byte[modulusBytes];
            System.arraycopy(array, i * modulusBytes, array2, 0, array2.length);
            final byte[] rsaTransform = this.rsaTransform(array2);
            final int length2 = rsaTransform.length;
            // A valid block starts with 0x00, which vanishes in rsaTransform's BigInteger output;
            // a full-length result means the first byte was not zero.
            if (length2 >= modulusBytes) {
                throw new BadPaddingException("부적당한 PKCS #1 패딩: 선두 0이 없습니다.");
            }
            // leading zero was stripped, so the first byte is the block type
            if (length2 >= modulusBytes - BLOCK_TYPE_1) {
                final byte b = rsaTransform[0];
                // Type 1 is accepted only when decrypting with a public key and type 2 only with a
                // private key, mirroring the defaults pkcs1Pad picks.
                if (b == 1) {
                    if (this.privateKey != null) {
                        throw new BadPaddingException("PKCS #1 블럭 타입 1은 개인키 복호화에 부적당합니다.");
                    }
                }
                else {
                    if (b != 2) {
                        throw new BadPaddingException("블럭 타입 " + b + "는 PKCS #1 블럭 타입으로 부적당합니다.");
                    }
                    if (this.publicKey != null) {
                        throw new BadPaddingException("PKCS #1 블럭 타입 2는 공개키 복호화에 부적당합니다.");
                    }
                }
                // An explicit block type from setMode must match the type found in the block.
                if (this.blockType != -1 && this.blockType != b) {
                    throw new BadPaddingException("PKCS #1 패딩 타입이 명시된 타입과 일치하지 않습니다.");
                }
                // Scans from index 1 for the zero separator, so the padding length is n2 - 1. For
                // type 1 every padding byte must be 0xFF; for type 2 any non-zero byte keeps the
                // loop going.
                int n2 = 0;
                int n3;
                do {
                    if (++n2 >= length2) {
                        throw new BadPaddingException("암호화 블럭은 부적당한 포맷을 갖고 있습니다.");
                    }
                    n3 = (rsaTransform[n2] & 0xFF);
                    if (n3 == 0) {
                        // Example: a separator at index 9 gives 8 padding bytes, the minimum; a
                        // separator at index 8 fails.
                        if (n2 - BLOCK_TYPE_1 < 8) {
                            throw new BadPaddingException("패딩 문자열은 적어도 8 옥테트 길이가 되어야 합니다.");
                        }
                        final byte[] array3 = new byte[length2 - n2 - 1];
                        System.arraycopy(rsaTransform, n2 + 1, array3, 0, length2 - n2 - 1);
                        ArrayUtils.clear(rsaTransform);
                        // Grows the accumulated output, appends this block's data at its end, then
                        // moves on to the next block.
                        if (resize != null) {
                            final byte[] array4 = ArrayUtils.copyOf(resize, resize.length + array3.length);
                            System.arraycopy(array3, 0, array4, array4.length - array3.length, array3.length);
                            resize = array4;
                            continue blocks;
                        }
                        resize = new byte[array3.length];
                        System.arraycopy(array3, 0, resize, 0, array3.length);
                        continue blocks;
                    }
                    else if (n2 >= length2) {
                        throw new BadPaddingException("암호화 블럭은 부적당한 포맷을 갖고 있습니다.");
                    }
                } while (b != 1 || n3 == 255);
                throw new BadPaddingException("패딩 바이트 " + n3 + "는 블럭 타입 1에 부적당합니다.");
            }
            // Type 0: the BigInteger conversion stripped every leading zero, so the remaining
            // bytes are taken as data unchanged; only public-key decryption accepts this type.
            if (this.privateKey != null) {
                throw new BadPaddingException("PKCS #1 블럭 타입 0은 개인키 복호화에 부적당합니다.");
            }
            if (this.blockType != -1 && this.blockType != 0) {
                throw new BadPaddingException("PKCS #1 패딩 타입이 명시된 타입과 일치하지 않습니다.");
            }
            if (resize != null) {
                final byte[] array5 = ArrayUtils.copyOf(resize, resize.length + rsaTransform.length);
                System.arraycopy(rsaTransform, 0, array5, array5.length - rsaTransform.length, rsaTransform.length);
                resize = array5;
            }
            else {
                resize = new byte[rsaTransform.length];
                System.arraycopy(rsaTransform, 0, resize, 0, rsaTransform.length);
            }
        }
        return resize;
    }
    
    /**
     * Raw RSA on one block: the bytes are read as an unsigned big-endian number and passed through
     * rawCrypt of whichever key is set. toByteArray prepends a 0x00 sign byte when the top bit is
     * set; that byte is removed, so a result below the modulus fits in modulusBytes.
     */
    private byte[] rsaTransform(final byte[] array) {
        final BigInteger bigInteger = new BigInteger(1, array);
        byte[] array2;
        if (this.publicKey != null) {
            array2 = this.publicKey.rawCrypt(bigInteger).toByteArray();
        }
        else {
            array2 = this.privateKey.rawCrypt(bigInteger).toByteArray();
        }
        if (array2[0] == 0) {
            final byte[] array3 = new byte[array2.length - 1];
            System.arraycopy(array2, 1, array3, 0, array2.length - 1);
            array2 = array3;
        }
        return array2;
    }
    
    @Override
    public int getOutputSize(final int n) {
        // Reports 0 for any input length; the real size is the length of the array doFinal
        // returns.
        return 0;
    }
    
    @Override
    public int doFinal(final byte[] array, final int n, final int n2, final byte[] array2, final int n3) throws CRLException, BadPaddingException {
        // Runs the array-returning doFinal, then copies the result into the caller's buffer at n3.
        // Any copy failure, such as too little room, is reported as CRLException. The returned
        // length is still valid after the temporary result is wiped.
        final byte[] doFinal = this.doFinal(array, n, n2);
        try {
            System.arraycopy(doFinal, 0, array2, n3, doFinal.length);
            ArrayUtils.clear(doFinal);
        }
        catch (Exception ex) {
            throw new CRLException("결과를 갖기에 버퍼가 너무 작습니다.");
        }
        return doFinal.length;
    }
    
    @Override
    public void init(final int n, final AlgorithmParams algorithmParams, final AlgorithmParametersService algorithmParametersService, final SecureRandom secureRandom) throws InvalidKeyException2 {
        // The parameter object is ignored; only the key and the random source are used.
        this.init(n, algorithmParams, secureRandom);
    }
    
    @Override
    public void init(final int n, final AlgorithmParams algorithmParams, final AlgorithmParameterSpec algorithmParameterSpec, final SecureRandom secureRandom) throws InvalidKeyException2 {
        // The parameter spec is ignored, the same as in the overload above.
        this.init(n, algorithmParams, secureRandom);
    }
    
    @Override
    public void init(final int opmode, final AlgorithmParams key, final SecureRandom random) throws InvalidKeyException2 {
        this.opmode = opmode;
        this.random = random;
        // Clears both keys so a reused cipher never keeps a key from an earlier init.
        this.publicKey = null;
        this.privateKey = null;
        try {
            // Concrete RSA key objects are used as they are. Spec and parameter forms build a new
            // key from their numbers. Generic keys are rebuilt from their encoding, with private
            // checked before public.
            if (key instanceof RSAPublicKey) {
                this.publicKey = (RSAPublicKey)key;
            }
            else if (key instanceof RSAPrivateKey) {
                this.privateKey = (RSAPrivateKey)key;
            }
            else if (key instanceof RSAPrivateKeySpec) {
                this.privateKey = new RSAPrivateKey((RSAPrivateKeySpec)key);
            }
            else if (key instanceof PrivateKeyParams) {
                this.privateKey = new RSAPrivateKey((PrivateKeyParams)key);
            }
            else if (key instanceof RSAPublicKeySpec) {
                this.publicKey = new RSAPublicKey((RSAPublicKeySpec)key);
            }
            else if (key instanceof PublicKeyParams) {
                this.publicKey = new RSAPublicKey((PublicKeyParams)key);
            }
            else if (key instanceof PrivateKey2) {
                this.privateKey = new RSAPrivateKey(key.getEncoded(), null);
            }
            else {
                if (!(key instanceof PublicKey2)) {
                    throw new InvalidKeyException2("RSA 키가 아닙니다.");
                }
                this.publicKey = new RSAPublicKey(key.getEncoded());
            }
        }
        catch (final InvalidKeyException2 ex) {
            // Key errors pass through unchanged; any other failure while building the key is
            // wrapped, keeping its text.
            throw ex;
        }
        catch (final Exception ex2) {
            throw new InvalidKeyException2("RSA 키를 초기화할 수 없습니다: " + ex2.toString());
        }
        // With PKCS1Padding and an explicit block type, the key must suit that type. Encryption
        // (opmode 1) with type 2 needs a public key, and with type 0 or 1 a private key;
        // decryption reverses this. A block type set by setMode after init is not checked here.
        if (this.padding == BLOCK_TYPE_1 && this.blockType != -1) {
            if (opmode == BLOCK_TYPE_1) {
                if (this.blockType == 2) {
                    if (this.privateKey != null) {
                        throw new InvalidKeyException2("블럭 타입 2의 암호화는 공개키를 사용해야 합니다.");
                    }
                }
                else if (this.publicKey != null) {
                    throw new InvalidKeyException2("블럭 타입 0 또는 1의 암호화는 개인키를 사용해야 합니다.");
                }
            }
            else if (this.blockType == 2) {
                if (this.publicKey != null) {
                    throw new InvalidKeyException2("블럭 타입 2의 복호화는 개인키를 사용해야 합니다.");
                }
            }
            else if (this.privateKey != null) {
                throw new InvalidKeyException2("블럭 타입 0 또는 1의 복호화는 공개키를 사용해야 합니다.");
            }
        }
    }
    
    @Override
    public void setMode(final String s) throws AlgorithmException {
        // "ECB" restores the key-dependent default; any other mode string must be a decimal block
        // type 0, 1 or 2, so for example "2" forces random non-zero padding.
        if (s.equals("ECB")) {
            this.blockType = -1;
        }
        else {
            int intValue;
            try {
                intValue = Integer.parseInt(s);
            }
            catch (NumberFormatException ex) {
                throw new AlgorithmException("PKCS1Padding에 맞지 않는 블럭 타입입니다.");
            }
            if (intValue != 0 && intValue != BLOCK_TYPE_1 && intValue != 2) {
                throw new AlgorithmException("블럭 타입은 0, 1, 2 중 하나가 되어야 합니다.");
            }
            this.blockType = intValue;
        }
    }
    
    @Override
    public byte[] getIV() {
        // This cipher works on the whole input in one doFinal call, so IV, streaming and
        // block-size queries throw.
        throw new RuntimeException("지원되지 않는 메소드입니다.");
    }
    
    @Override
    public byte[] update(final byte[] array, final int n, final int n2) {
        throw new RuntimeException("지원되지 않는 메소드입니다.");
    }
    
    public int getOpmode() {
        return this.opmode;
    }
    
    public AlgorithmParametersService getAlgorithmParameters() {
        // Always null; the cipher keeps no algorithm parameters.
        return null;
    }
    
    @Override
    public int getBlockSize() {
        throw new RuntimeException("지원되지 않는 메소드입니다.");
    }
    
    @Override
    public int update(final byte[] array, final int n, final int n2, final byte[] array2, final int n3) {
        throw new RuntimeException("지원되지 않는 메소드입니다.");
    }
    
    @Override
    public void setPadding(final String s) throws ParameterException {
        // Matched case-insensitively. NoPadding stores 2, which doFinal treats as one raw
        // transform with no block splitting.
        if (s.equalsIgnoreCase("PKCS1Padding")) {
            this.padding = BLOCK_TYPE_1;
        }
        else {
            if (!s.equalsIgnoreCase("NoPadding")) {
                throw new ParameterException(String.valueOf(s) + "은 알 수 없는 패딩입니다.");
            }
            this.padding = 2;
        }
    }
    
    @Override
    public byte[] doFinal(final byte[] array, final int n, final int n2) throws BadPaddingException {
        // Works on a copy of the requested slice: n2 bytes from offset n.
        final byte[] array2 = new byte[n2];
        System.arraycopy(array, n, array2, 0, n2);
        byte[] rsaTransform;
        if (this.padding == 2) {
            // NoPadding: the whole input is one number for rsaTransform, so the output carries no
            // leading zero bytes.
            rsaTransform = this.rsaTransform(array2);
        }
        else if (this.opmode == BLOCK_TYPE_1) {
            // block type 2 (explicit, or the default for a public key) needs random padding
            if ((this.blockType == 2 || (this.blockType == -1 && this.publicKey != null)) && this.random == null) {
                this.random = new SecureRandom();
            }
            rsaTransform = this.pkcs1Pad(array2);
        }
        else {
            // Any opmode other than 1 decrypts.
            rsaTransform = this.pkcs1Unpad(array2);
        }
        return rsaTransform;
    }
    
    public AlgorithmParametersService getParameters() {
        throw new RuntimeException("지원되지 않는 메소드입니다.");
    }
}
