package com.normerio.hsjpki.pki.asn1;

/**
 * ASN.1 객체에 대한 클래스를 나타내기 위한 최소한의 타입을 갖는 클래스
 */
public class ASN1Type implements Cloneable, ASN1Constant {
	/** ASN.1 객체의 태그 번호 */
	protected int tag;
	/** ASN.1 타입명 */
	protected String name;
	/** ASN.1 Tag Class. */
	protected int tagClass;

	/**
	 * Static initializers run in textual order. The static block below uses registry and
	 * ASN1_CLASS, so these must stay declared above it.
	 */
	private static final ASN1Register registry = new ASN1Register();
	private static final Class ASN1_CLASS = ASN1.class;

	/** CONTEXT-SPECIFIC 클래스 객체의 구현(ConSpec)을 등록하고 찾기 위한 키 */
    private static final ASN1Type CONTEXT_SPECIFIC_CONSTRUCTED = new ASN1Type(0, "CONTEXT-SPECIFIC", CLASS_CONTEXT_SPECIFIC);
	
	/** 알 수 없는 타입에 대한 정적 객체 */
	public static final ASN1Type UNKNOWN = new ASN1Type(TAG_UNKNOWN, "UNKNOWN", TAG_UNKNOWN);

	/** ASN.1 타입 클래스 BOOLEAN(부울린) UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type BOOLEAN = new ASN1Type(TAG_BOOLEAN, "BOOLEAN", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 INTEGER(무한 정수) UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type INTEGER = new ASN1Type(TAG_INTEGER, "INTEGER", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 BIT STRING UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type BIT_STRING = new ASN1Type(TAG_BIT_STRING, "BIT STRING", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 OCTET STRING UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type OCTET_STRING = new ASN1Type(TAG_OCTET_STRING, "OCTET STRING", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 NULL(널) UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type NULL = new ASN1Type(TAG_NULL, "NULL", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 OBJECT IDENTIFIER(객체 식별자) UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type OBJECT_IDENTIFIER = new ASN1Type(TAG_OBJECT_IDENTIFIER, "OBJECT IDENTIFIER", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 ENUMERATED(열거형) UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type ENUMERATED = new ASN1Type(TAG_ENUMERATED, "ENUMERATED", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 SEQUENCE(일련 의미가 정해짐) UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type SEQUENCE = new ASN1Type(TAG_SEQUENCE, "SEQUENCE", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 SET(일련 의미가 정해지지 않은) UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type SET = new ASN1Type(TAG_SET, "SET", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 UTF-8(Unicode Transformation Format, 8-bit) UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type UTF8_STRING = new ASN1Type(TAG_UTF8_STRING, "UTF8String", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 NumericString(숫자 스트링) UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type NUMERIC_STRING = new ASN1Type(TAG_NUMERIC_STRING, "NumericString", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 PrintableString UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type PRINTABLE_STRING = new ASN1Type(TAG_PRINTABLE_STRING, "PrintableString", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 TeletexString(텔레텍스 스트링) UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type T61_STRING = new ASN1Type(TAG_T61_STRING, "T61String", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 IA5String(ASCII) UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type IA5_STRING = new ASN1Type(TAG_IA5_STRING, "IA5String", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 UTCTime UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type UTC_TIME = new ASN1Type(TAG_UTC_TIME, "UTCTime", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 Generalized Time UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type GENERALIZED_TIME = new ASN1Type(TAG_GENERALIZED_TIME, "GeneralizedTime", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 VisibleString(출력 가능 스트링) UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type VISIBLE_STRING = new ASN1Type(TAG_VISIBLE_STRING, "VisibleString", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 GeneralString(일반 스트링) UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type GENERAL_STRING = new ASN1Type(TAG_GENERAL_STRING, "GeneralString", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 MSString UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type MS_STRING = new ASN1Type(TAG_MS_STRING, "MSString", CLASS_UNIVERSAL);
	/** ASN.1 타입 클래스 Unicode String UNIVERSAL에 대한 정적 객체 */
	public static final ASN1Type UNI_STRING = new ASN1Type(TAG_UNI_STRING, "UNIString", CLASS_UNIVERSAL);

	/** CONTEXT-SPECIFIC 클래스에 대한 정적 객체. {@link ASN1#isType(ASN1Type)}에서 ConSpec 객체인지를 확인할 때 사용된다. */
	public static final ASN1Type CONTEXT_SPECIFIC = new ASN1Type(CLASS_CONTEXT_SPECIFIC, "CONTEXT-SPECIFIC", CLASS_CONTEXT_SPECIFIC);

    static {
        // Registration matches by tag and tag class only; the type name plays no part.
        register(BIT_STRING, BitString.class);
        register(BOOLEAN, BOOLEAN.class);
        register(OBJECT_IDENTIFIER, ObjectID.class);
        register(ENUMERATED, ENUMERATED.class);
        register(IA5_STRING, IA5String.class);
        register(INTEGER, INTEGER.class);
        register(NULL, NULL.class);
        register(OCTET_STRING, OctetString.class);
        register(NUMERIC_STRING, NumericString.class);
        register(PRINTABLE_STRING, PrintableString.class);
        register(UTF8_STRING, UTF8String.class);
        register(MS_STRING, MSString.class);
        register(T61_STRING, T61String.class);
        register(GENERAL_STRING, GeneralString.class);
        register(UNI_STRING, UNIString.class);
        register(UTC_TIME, UTCTime.class);
        register(GENERALIZED_TIME, GeneralizedTime.class);
        register(VISIBLE_STRING, VisibleString.class);
        register(SEQUENCE, SEQUENCE.class);
        register(SET, SET.class);
        // Every context-specific type is created through this single tag-0 key; see create.
        register(CONTEXT_SPECIFIC_CONSTRUCTED, ConSpec.class);
        // UNKNOWN has tag 0 and class 0, the same class value as UNIVERSAL.
        register(UNKNOWN, UNKNOWN.class);
    }

	/**
	 * 생성자로서 이 생성자가 요구하는 필수적인 파라메터는 ASN.1 태그번호와 ASN.1 타입명 그리고 ASN.1 Tag Class이다.
	 * @param tag ASN.1 객체의 태그 번호
	 * @param name ASN.1 타입명
	 * @param tagClass ASN.1 Tag Class
	 */
	public ASN1Type(int tag, String name, int tagClass) {
		this.tag = tag;
		this.name = name;
		this.tagClass = tagClass;
	}
	
	/**
	 * 입력된 타입에 해당하는 ASN.1 객체를 생성한다. null이면 NULL 타입으로 간주한다.
	 * @param t ASN.1 타입
	 * @return 생성된 ASN.1 객체
	 * @exception InstantiationException 객체를 동적으로 생성하는 과정에서 에러가 난 경우에 이 예외가 발생한다.
	 */
	static ASN1 create(ASN1Type t) throws InstantiationException {
		// A null type is treated as NULL.
		if(t == null)
			t = ASN1Type.NULL;
		
		ASN1 obj;
		if(t.tagClass == CLASS_CONTEXT_SPECIFIC) {
			// The lookup always uses the tag-0 key. The requested tag number is then written into
			// the new object's type, and its class is left unchanged.
			obj = (ASN1)registry.getImplementation(ASN1_CLASS, CONTEXT_SPECIFIC_CONSTRUCTED, false);
			obj.type.tag = t.tag;
		} else {
			// reuse is false, so each call builds a new instance, which the callers then set
			// values on.
			obj = (ASN1)registry.getImplementation(ASN1_CLASS, t, false);
		}
		return obj;
	}

	/**
	 * 입력된 타입에 해당하는 ASN.1 객체를 생성하고 값을 설정한다.
	 * @param t {@link ASN1} tag
     * @param value {@link ASN1} value
	 * @return 생성된 ASN.1 객체
	 * @exception InstantiationException 객체를 동적으로 생성하는 과정에서 에러가 난 경우에 이 예외가 발생한다.
	 */
	static ASN1 createWithValue(ASN1Type t, Object value) throws InstantiationException {
		ASN1 obj;
		obj = create(t);
		// setValue does not check that the value suits the type.
		obj.setValue(value);
		return obj;
	}

	/**
	 * 클래스 패스에 로드한다.
	 * @param c class name
	 * @return 클래스를 로드한다.
	 */
	private static Class loadClass(String c) {
		Class class1;
		try {
			class1 = Class.forName(c);
		} catch(ClassNotFoundException e) {
			// A missing class becomes an Error, so callers need not handle a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
		return class1;
	}

	/**
	 * 구현을 위한 등록 관리를 위한 메쏘드.
	 * @param aSN1Type ASN.1 타입
	 * @param c ASN.1 클래스
	 */
	static void register(ASN1Type aSN1Type, Class c) {
		registry.register(ASN1_CLASS, aSN1Type, c);
	}

	/**
	 * 이 객체의 복제본을 반환한다.
	 * @return 이 객체의 복제본을 반환한다.
	 */
	public Object clone() {
		// The copy is built with this constructor rather than super.clone(), so cloning a subclass
		// yields a plain ASN1Type.
		return new ASN1Type(tag, name, tagClass);
	}

	/**
	 * 타입 객체의 비교 메쏘드로서 입력된 값의 태그 번호와 태그 클래스가 이 객체와 동일하면 true를 반환하고 다르면 false를 반환한다.
	 * @param obj 비교할 ASN1Type
	 * @return 동일하면 true를 반환하고 다르면 false를 반환한다.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof ASN1Type))
			return false;
		ASN1Type asn1type = (ASN1Type)obj;
		// The name is ignored. Types with the same tag and class are equal even if their names
		// differ.
		return (tag == asn1type.tag && tagClass == asn1type.tagClass);
	}

	/**
	 * 해당 ASN.1 객체의 이름을 반환하기 위한 메쏘드.
	 * @return 해당 ASN.1 객체의 이름을 반환한다.
	 */
	public String getName(){
		return name;
	}

	/**
	 * 이 객체의 hashCode 값을 반환한다.
	 * @return 이 객체의 hashCode 값을 반환한다.
	 */
	public int hashCode(){
		// The tag sits in the low bits and the class is shifted up 24 bits. Context-specific tag 3
		// gives 0x80000003, a negative int. Only fields used by equals are involved.
		return tag | tagClass << 24;
	}

	/**
	 * 해당 ASN.1 객체의 태그 클래스 값을 반환하기 위한 메쏘드.
	 * @return 해당 ASN.1 객체의 태그 클래스 값을 반환한다.
	 */
	public int getTagClass(){
		return tagClass;
	}

	/**
	 * 해당 ASN.1 타입의 문자열 표현을 반환한다.
	 * @return 해당 ASN.1 타입의 문자열 표현을 반환한다.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("ASN.1 ");
		// Any unrecognized class value is printed as UNIVERSAL.
		if(tagClass == CLASS_APPLICATION) {
			buf.append("APPLICATION");
		} else if(tagClass == CLASS_CONTEXT_SPECIFIC) {
			buf.append("CONTEXT-SPECIFIC");
		} else if(tagClass == CLASS_PRIVATE) {
			buf.append("PRIVATE");
		} else {
			buf.append("UNIVERSAL");
		}
		buf.append(" 클래스 [타입명 = "+name+" | 태그 번호 = "+tag+"]");
		return buf.toString();
	}

	/**
	 * 해당 ASN.1 객체의 태그 번호를 반환하기 위한 메쏘드.
	 * @return 해당 ASN.1 객체의 태그 번호를 반환한다.
	 */
	public int getTag() {
		return tag;
	}
}
