package com.bridelin.base;

/**
 * 로그인이 꼭 필요한 요청인 경우 구현한다.
 *
 */
public interface NeedLogin {
}
