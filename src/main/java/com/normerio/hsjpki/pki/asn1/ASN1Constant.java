package com.normerio.hsjpki.pki.asn1;

/**
 * The class constants are already placed in bits 7-6 of the identifier octet (0x40, 0x80, 0xC0),
 * and CLASS_CONSTRUCTED is bit 5 (0x20). They can be OR-ed with a tag number: 128 | 32 | 0 = 0xA0
 * for constructed context-specific tag 0. All the tag numbers here are below 31.
 */
public interface ASN1Constant {
	/** 범용 클래스 */
	int CLASS_UNIVERSAL = 0;
	/** 개체 클래스 */
	int CLASS_APPLICATION = 64;
	/** 문맥 구분 클래스 */
	int CLASS_CONTEXT_SPECIFIC = 128;
	/** 비공개 클래스 */
	int CLASS_PRIVATE = 192;

	/** ASN1의 구성 플래그 */
    int CLASS_CONSTRUCTED = 32;

    /** ASN1 태그값중 알 수 없음을 의미 */
	int TAG_UNKNOWN = 0;
	/** ASN1 태그값중 BOOLEAN(부울린) UNIVERSAL 클래스 타입 */
	int TAG_BOOLEAN = 1;
	/** ASN1 태그값중 INTEGER(무한 정수) UNIVERSAL 클래스 타입 */
	int TAG_INTEGER = 2;
	/** ASN1 태그값중 BIT STRING UNIVERSAL 클래스 타입 */
	int TAG_BIT_STRING = 3;
	/** ASN1 태그값중 OCTET STRING UNIVERSAL 클래스 타입 */
	int TAG_OCTET_STRING = 4;
	/** ASN1 태그값중 NULL(널) UNIVERSAL 클래스 타입 */
	int TAG_NULL = 5;
	/** ASN1 태그값중 OBJECT IDENTIFIER(객체 식별자) UNIVERSAL 클래스 타입 */
	int TAG_OBJECT_IDENTIFIER = 6;
	/** ASN1 태그값중 ENUMERATED(열거형) UNIVERSAL 클래스 타입 */
	int TAG_ENUMERATED = 10;
	/** ASN1 태그값중 UTF8String UNIVERSAL 클래스 타입 */
	int TAG_UTF8_STRING = 12;
	/** ASN1 태그값중 SEQUENCE(일련 의미가 정해짐) UNIVERSAL 클래스 타입 */
	int TAG_SEQUENCE = 16;
	/** ASN1 태그값중 SET(일련 의미가 정해지지 않은) UNIVERSAL 클래스 타입 */
	int TAG_SET = 17;
	/** ASN1 태그값중 NumericString(숫자 스트링) UNIVERSAL 클래스 타입 */
	int TAG_NUMERIC_STRING = 18;
	/** ASN1 태그값중 PrintableString UNIVERSAL 클래스 타입 */
	int TAG_PRINTABLE_STRING = 19;
	/** ASN1 태그값중 TeletexString(텔레텍스 스트링) UNIVERSAL 클래스 타입 */
	int TAG_T61_STRING = 20;
	/** ASN1 태그값중 IA5String(ASCII) UNIVERSAL 클래스 타입 */
	int TAG_IA5_STRING = 22;
	/** ASN1 태그값중 UTCTime UNIVERSAL 클래스 타입 */
	int TAG_UTC_TIME = 23;
	/** ASN1 태그값중 Generalized Time UNIVERSAL 클래스 타입 */
	int TAG_GENERALIZED_TIME = 24;
	/** ASN1 태그값중 VisibleString(출력 가능 스트링) UNIVERSAL 클래스 타입 */
	int TAG_VISIBLE_STRING = 26;
	/** ASN1 태그값중 GeneralString(일반 스트링) UNIVERSAL 클래스 타입 */
	int TAG_GENERAL_STRING = 27;
	/** ASN1 태그값중 MSString UNIVERSAL 클래스 타입 */
	int TAG_MS_STRING = 28;
	/** ASN1 태그값중 Unicode String UNIVERSAL 클래스 타입 */
	int TAG_UNI_STRING = 30;

}
