package com.normerio.hsjpki.crypto.collection;

/**
 * 중복 없는 항목들의 컬랙션(집합)을 나타내는 인터페이스.
 */
public interface Extension extends ObjectCollection {
}
