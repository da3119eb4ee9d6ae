package com.normerio.hsjpki.pki.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

/**
 * ASN.1의 기본 객체로서 하나의 ASN.1 객체를 표현할 수 있는 최소한의 필드와 메쏘드를 제공한다.
 */
public abstract class ASN1 {
	/** ASN1 해당 객체의 ASN.1 타입 */
	protected ASN1Type type;
	/** 인코딩 전에 통지될 ASN1Notifier 목록 */
	private ASN1Notifier[] notifiers;
	/** 통지 시 ASN1Notifier로 넘어갈 인자 */
	private int notifyIndex;
	/** 해당 객체의 무한 길이 여부 */
    boolean indefinite = false;
    /** 해당 객체가 Constructed 형태의 서브 컴포넌트를 가진 객체인지의 여부 */
    boolean constructed = false;
	/** 인코딩 시 전달된 tracing 여부 */
	boolean tracing = false;

	/**
	 * Object배열의 크기를 변경시켜주는 메쏘드.
	 * <p>이 메쏘드는 간단한 helper메쏘드로서 클래스 내부에서만 사용된다.</p>
	 * @param array 변경을 원하는 원본 Object배열
	 * @param size Object배열의 새 길이
	 */
	private Object[] resizeArray(Object array[], int size) {
	    // The array is created with the source's runtime component type, so the cast to
	    // ASN1Notifier[] in addNotifier succeeds; a plain Object[] would throw ClassCastException
	    // there.
	    Object localObject[] = (Object[])Array.newInstance(array.getClass().getComponentType(), size);
	    // Only min(size, length) elements are copied. Growing from 2 to 3 copies two entries and
	    // leaves index 2 null for the caller to fill; shrinking drops the tail.
	    System.arraycopy(array, 0, localObject, 0, Math.min(size, array.length));
	    return localObject;
	}

	/**
	 * 서브 컴포넌트 타입을 가질 수 있는 ASN.1 객체에서 하나의 서브 컴포넌트를 반환하는 메쏘드로서 서브 컴포넌트 타입을 가질 수 있는 ASN.1 객체에서는
	 * 이 메쏘드가 overriding되어야 한다.
	 * <p>만일 상속받은 메쏘드를 그대로 호출할 경우에는 ASN1Exception이 던져진다.</p>
	 * @param index 서브 컴포넌트의 index
	 * @return 서브 컴포넌트(ASN.1 객체)를 반환한다.
	 * @throws ASN1Exception 지원하지 않는 경우에 던져진다.
	 */
	public ASN1 getComponentAt(int index) throws ASN1Exception {
		throw new ASN1Exception(type.getName()+"은(는) getComponentAt(int)를 지원하지 않습니다.");
	}

	/**
	 * 해당 객체의 ASN.1 타입을 반환하는 메쏘드.
	 * @return 해당 객체의 ASN.1 타입을 반환한다.
	 */
	public ASN1Type getType() {
		return type;
	}

	/**
	 * 서브 컴포넌트 타입을 가질 수 있는 ASN.1 객체에 서브 컴포넌트로 해당 객체를 추가시키는 메쏘드로서 서브 컴포넌트 타입을 가질 수 있는 ASN.1 객체에서는
	 * 이 메쏘드가 overriding되어야 하며 그렇지 않을 경우 지원하지 않는다는 ASN1Exception이 던져지게 된다.
	 * @param object 추가할 서브 컴포넌트(즉, ASN.1 객체)
	 * @throws ASN1Exception 지원하지 않는 경우에 던져진다.
	 */
	public void addComponent(ASN1 object) throws ASN1Exception {
		throw new ASN1Exception(type.getName()+"은(는) addComponent()를 지원하지 않습니다.");
	}

	/**
	 * 인코딩 전에 통지를 받을 notifier와 그 notifier로 넘어갈 notifyIndex를 설정시키기 위한 메쏘드.
	 * @param notifier 통지를 받을 ASN1Notifier 구현 인스턴스
	 * @param notifyIndex 통지 시 넘어갈 값
	 */
	public void addNotifier(ASN1Notifier notifier, int notifyIndex) {
		// There is one notifyIndex for all notifiers. Each call overwrites it, so every notifier
		// receives the value from the most recent call.
		this.notifyIndex = notifyIndex;
		if(notifiers == null) {
			notifiers = new ASN1Notifier[] { notifier };
		} else {
			// The array grows by exactly one slot per call, which keeps the notifiers in the order
			// they were registered.
			notifiers = (ASN1Notifier[])resizeArray(notifiers, notifiers.length+1);
			notifiers[notifiers.length-1] = notifier;
		}
	}

	/**
	 * 해당 객체의 컨텐츠(즉, Value)를 디코딩하기 위한 추상 메쏘드. 해당 객체의 서브클래스에서는 이 추상 메쏘드를
	 * 각 객체 컨텐츠에 맞게 구현하면 된다.
	 * @param inputStream 해당 객체의 컨텐츠(즉, Value)를 해석하기 위한 InputStream
	 * @param dataLength asn1의 길이 값
	 * @exception IOException 던져진 inputstream으로부터 읽기 오류가 있는 경우에 던져진다.
	 * @exception ASN1Exception 디코딩시 오류가 있는 경우에 던져진다.
	 */
	protected abstract void decodeContent(InputStream inputStream, int dataLength) throws ASN1Exception, IOException;

	/**
	 * 해당 객체의 컨텐츠(즉, Value)를 인코딩하기 위한 추상 메쏘드. 해당 객체의 서브클래스에서는 이 추상 메쏘드를
	 * 각 객체 컨텐츠에 맞게 구현하면 된다.
	 * @param outputStream 해당 객체의 컨텐츠(즉, Value)를 출력하기 위한 OutputStream
	 * @exception IOException outputstream으로의 쓰기 오류가 있는 경우에 던져진다.
	 */
	protected abstract void encodeContent(OutputStream outputStream) throws IOException;

	/**
	 * 등록된 ASN1Notifier에 통지한 후 해당 객체의 컨텐츠(Value)를 인코딩하는 메쏘드.
	 * @param outputStream 해당 ASN.1 객체에 대한 값이 출력될 스트림
	 * @param tracing 설정할 tracing 여부
	 * @exception IOException 쓰기 오류가 있거나 ASN1Notifier에서 오류가 발생한 경우에 던져진다.
	 */
	public void encode(OutputStream outputStream, boolean tracing) throws IOException {
		// Notifiers run before encodeContent, so they can change this object before its content is
		// written. If a notifier fails, nothing has been written yet.
		if(notifiers != null) {
			try {
				for(int i=0; i < notifiers.length; i++) {
					notifiers[i].onEncode(this, notifyIndex);
				}
			} catch(ASN1Exception e) {
				// encode declares only IOException, so the ASN1Exception is wrapped. Only its text
				// is kept, not the exception as a cause.
				throw new IOException("ASN1Notifier 오류 발생: "+e.toString());
			}
		}
		// tracing is stored before encodeContent so the subclass sees the flag passed to this
		// call.
		this.tracing = tracing;
		encodeContent(outputStream);
	}

	/**
	 * 해당 객체에 디코딩 또는 인코딩해야 할 값을 설정시키기 위한 추상 메쏘드로서 파라메터로 넘어간 Object가 ASN.1 객체의 값으로 성립하는지의 여부는 검증하지 않는다.
	 * @param value ASN.1 객체의 값. 이 값의 형태에 대해서는 각 해당 객체를 담당하는 ASN.1 클래스에서 개별적으로 정의되여야 한다.
	 */
	public abstract void setValue(Object value);

	/**
	 * 해당 객체의 무한 길이 여부를 설정시키는 메쏘드.
	 * @param ind 해당 객체의 무한 길이 여부
	 */
	public void setIndefinite(boolean ind) {
		indefinite = ind;
	}

	/**
	 * 해당 객체의 타입을 확인하기 위한 메쏘드.<br>
	 * 입력된 타입이 {@link ASN1Type#CONTEXT_SPECIFIC}이면 해당 객체가 ConSpec 객체인지를, 그 밖에는 해당 객체의 타입이 입력된 타입과 같은지를 확인한다.
	 * @param t ASN.1 객체 타입
	 * @return 입력된 ASN.1 객체 타입과 비교하여 동일하면 true를 그렇지 않으면 false를 반환한다.
	 */
	public boolean isType(ASN1Type t) {
		// CONTEXT_SPECIFIC matches any ConSpec whatever its tag number. equals would need both tag
		// and class to match, and CONTEXT_SPECIFIC carries tag 128.
		if(t.equals(ASN1Type.CONTEXT_SPECIFIC))
			return (this instanceof ConSpec);
		return (type.equals(t));
	}

	/**
	 * 사용자가 입력된 ASN.1 객체의 내부 값(Value)을 반환받기 위한 추상 메쏘드로서  서브클래스에서는 이 추상(abstract) 메쏘드를 오버라이드(overridden)하여
	 * 각기 ASN.1 클래스에 맞는 구현해야 한다.
	 * @return 입력된 ASN.1 객체의 내부 값(Value)을 반환한다.
	 */
	public abstract Object getValue();

	/**
	 * 해당 객체에 포함된 서브 컴포넌트의 갯수를 구하기 위한 메쏘드로서 서브 컴포넌트를 포함할 수 있는 ASN.1 객체에서는
	 * 이 메쏘드가 재구현(overriding)되어야 한다.
	 * <p>만일 상속받은 메쏘드를 그대로 호출할 경우에는 ASN1Exception이 던져진다.</p>
	 * @return 해당 객체에 포함된 서브 컴포넌트의 갯수
	 * @throws ASN1Exception 지원하지 않는 경우에 던져진다.
	 */
	public int countComponents() throws ASN1Exception {
		throw new ASN1Exception(type.getName()+"은(는) countComponents()를 지원하지 않습니다.");
	}
	
	/**
     * 해당 객체의 길이값이 무한 길이 여부를 나타내는 메쏘드.
	 * @return 무한 길이 여부
	 */
	public boolean isIndefinite() {
        return indefinite;
    }

	/**
	 * 해당 객체가 Constructed 형태의 서브 컴포넌트를 가진 객체인지의 여부를 판별하기 위한 메쏘드.
	 * @return 해당 객체가 Constructed 형태의 서브 컴포넌트를 가진 객체인지의 여부
	 */
	public boolean isConstructed() {
        return constructed;
    }

	/**
	 * 해당 객체의 디버깅 문자열을 반환하기 위한 메쏘드로 해당 객체의 타입명과 constructed, indefinite 표시 다음에 = 기호를 붙여 반환한다.
	 * @return 해당 객체의 디버깅 문자열을 반환한다.
	 */
	public String toString() {
		// The result always ends in " = " with no value, for example "SEQUENCE<constructed> = ".
		StringBuffer buf = new StringBuffer();
		buf.append(type.getName());
		if(constructed)
			buf.append("<constructed>");
		if(indefinite)
			buf.append("<indefinite>");
		buf.append(" = ");
		return buf.toString();
	}
}
