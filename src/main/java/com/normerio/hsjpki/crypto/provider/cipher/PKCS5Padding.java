package com.normerio.hsjpki.crypto.provider.cipher;

/**
 * PKCS#5 padding.
 * 마지막 블록을 채우는 데 필요한 바이트 수(1~블록 크기)를 각 패딩 바이트의 값으로 써준다.<br>
 * 데이터 길이가 블록 크기의 배수이면 블록 크기만큼의 패딩을 새로 붙인다.<br>
 * 복호화시 마지막 바이트를 확인해서 패딩된 바이트 수를 계산해 데이터 부분만 얻어낸다.
 */
class PKCS5Padding extends Padding
{
    private int blockSize;

    /**
     * Create a new PKCS #5 padding instance.
     *
     * @param blockSize cipher block size
     */
    public PKCS5Padding(int blockSize)
    {
        this.blockSize = blockSize;
    }

    /**
     * Return the number of pad bytes necessary for the specified data
     * length.
     *
     * @param dataLength data length
     *
     * @return number of pad bytes required
     */
    @Override
    public int paddingLength(int dataLength)
    {
        // dataLength % blockSize is 0..blockSize-1, so the result is 1..blockSize. With blockSize
        // 8, 13 bytes need 3 and 16 bytes need a full 8.
        int length = blockSize - dataLength % blockSize;
        if (length == 0)
            length = blockSize;
        return length;
    }

    /**
     * Pad the plain text. The buffer must contain plainTextLength + padding
     * bytes available.
     *
     * @param buffer buffer containing the plain text data
     * @param plainTextOffset offset (start) of the plain text
     * @param plainTextLength length of the plain text
     *
     * @return number of padded bytes
     */
    @Override
    public int pad(byte[] buffer, int plainTextOffset, int plainTextLength)
    {
        int count = paddingLength(plainTextLength);
        // The byte cast keeps values up to 255. getUnpaddedLength reads it back unsigned.
        byte paddingByte = (byte) count;
        // buffer needs count writable bytes right after the data.
        for (int i = 0; i < count; i++)
            buffer[plainTextOffset + plainTextLength + i] = paddingByte;
        return count;
    }

    /**
     * Return a textual description of this padding.
     *
     * @return textual description of this padding
     */
    @Override
    public String getDescription()
    {
        return getName();
    }

    /**
     * Return the number of pad bytes for the specified data length.
     *
     * @param data buffer containing the data
     * @param padOffset offset (start) of the data
     * @param dataLength length of the data
     *
     * @return number of pad bytes
     */
    public int getPadLength(byte[] data, int padOffset, int dataLength)
    {
        // data and padOffset are not read. This is the length pad would add for dataLength.
        return paddingLength(dataLength);
    }

    /**
     * Return the unpadded length of the specified padded data.
     *
     * @param buffer buffer containing the padded data
     * @param plainTextOffset offset (start) of the padded data
     * @param plainTextLength length of the padded data
     *
     * @return unpadded length of the data
     */
    @Override
    public int getUnpaddedLength(byte[] buffer, int plainTextOffset, int plainTextLength)
    {
        // Empty input has no pad byte to read.
        if (plainTextLength < 1)
            throw new IllegalArgumentException("invalid padding");
        // Masked so bytes 0x80..0xFF read as 128..255, not negative.
        int padLength = buffer[plainTextOffset + plainTextLength - 1] & 0xff;
        // Bounds are checked before the loop, so the loop index stays inside the data.
        if (padLength < 1 || padLength > blockSize || padLength > plainTextLength)
            throw new IllegalArgumentException("invalid padding");
        // Differences are ORed and tested once, so all padLength bytes are examined. With
        // blockSize 8, data ending 05 05 05 05 05 yields length minus 5.
        int diff = 0;
        for (int i = 1; i <= padLength; i++)
            diff |= (buffer[plainTextOffset + plainTextLength - i] & 0xff) ^ padLength;
        if (diff != 0)
            throw new IllegalArgumentException("invalid padding");
        return (plainTextLength - padLength);
    }

    /**
     * Return the name of this padding mechanism.
     *
     * @return name of this padding mechanism
     */
    @Override
    public String getName()
    {
        return "PKCS5Padding";
    }
}
