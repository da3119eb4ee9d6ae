package com.normerio.hsjpki.crypto.exception;

/**
 * 요청한 해시 알고리즘을 사용할 수 없을 때 발생한다. 확인(checked) 예외가 아니다.
 */
public class NoSuchAlgorithmException extends RuntimeException {
}
