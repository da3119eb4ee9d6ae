package com.normerio.hsjpki.crypto.provider.cipher;

/**
 * 블록 암호의 마지막 블록을 채우고(pad), 복호화 후 채운 바이트를 걷어내는 패딩 방식의 추상 클래스.
 */
abstract class Padding
{
    /**
     * dataLength 바이트의 데이터에 붙여야 할 패딩 바이트 수.
     */
    public abstract int paddingLength(int dataLength);

    /**
     * buffer 의 데이터 뒤에 패딩을 쓰고, 쓴 바이트 수를 돌려준다.
     */
    public abstract int pad(byte[] buffer, int plainTextOffset, int plainTextLength);

    /**
     * 패딩된 데이터에서 패딩을 뺀 길이를 돌려준다.
     */
    public abstract int getUnpaddedLength(byte[] buffer, int plainTextOffset, int plainTextLength);

    public abstract String getDescription();

    public abstract String getName();
}
