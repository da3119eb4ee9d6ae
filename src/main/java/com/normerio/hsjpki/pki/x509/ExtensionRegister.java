/*
 * Maps a category class and a lookup key to an implementation class, and creates implementations
 * through their no-argument constructors. register fills the two-level table. getInstance reads it
 * and, when asked, keeps one shared instance per implementation class. Both tables are static, so
 * every ExtensionRegister object sees the same registrations and cache.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.pki.util.CryptoRuntimeException;

import java.util.Hashtable;

final class ExtensionRegister {
	private static Hashtable extensionClasses = new Hashtable();
    private static Hashtable instanceCache = new Hashtable();

    public ExtensionRegister() {}

    /**
     * Failures print a stack trace and come back as the unchecked CryptoRuntimeException, not as
     * the declared checked exceptions.
     */
    public Object instantiate(Class class1) throws InstantiationException, IllegalAccessException {
        try {
            return class1.newInstance();
        } catch (InstantiationException instantiationexception) {
            instantiationexception.printStackTrace();
            throw new CryptoRuntimeException("로컬 구현 생성 중 오류 발생!", instantiationexception);
        } catch (IllegalAccessException illegalaccessexception) {
            illegalaccessexception.printStackTrace();
            throw new CryptoRuntimeException("로컬 구현 생성 중 오류 발생!", illegalaccessexception);
        }
    }

    // when flag is set, one shared instance per implementation class is cached and reused
    public Object getInstance(Class class1, Object obj, boolean flag) throws InstantiationException {
        // An unknown category or key gives InstantiationException, and a null key makes Hashtable
        // throw NullPointerException. The cache is keyed by implementation class, so two keys
        // registered to the same class share one cached instance.
        Hashtable hashtable = (Hashtable)extensionClasses.get(class1);
        if(hashtable == null)
            throw new InstantiationException((new StringBuilder(String.valueOf(class1.getName()))).append(".").toString());
        Class class3 = (Class)hashtable.get(obj);
        if(class3 == null)
            throw new InstantiationException((new StringBuilder(String.valueOf(obj))).append("에 대한 구현을 알 수 없습니다.").toString());
        Object obj1;
        if(flag)
        {
            obj1 = instanceCache.get(class3);
            if(obj1 != null)
                return obj1;
        }
        try
        {
            obj1 = instantiate(class3);
        }
        catch(IllegalAccessException illegalaccessexception)
        {
            throw new InstantiationException((new StringBuilder("클래스 ")).append(class3).append("를 사용하여 ").append(obj).append("의 인스턴스를 생성중 오류 발생 : ").append(illegalaccessexception.getMessage()).toString());
        }
        if(flag)
            instanceCache.put(class3, obj1);
        return obj1;
    }

    /**
     * Registering the same category and key again replaces the earlier class. An instance already
     * cached for the old class stays cached under that class.
     */
    public void register(Class class1, Object obj, Class class2) {
        Hashtable hashtable = (Hashtable)extensionClasses.get(class1);
        if(hashtable == null) {
            hashtable = new Hashtable();
            extensionClasses.put(class1, hashtable);
        }
        hashtable.put(obj, class2);
    }
}
