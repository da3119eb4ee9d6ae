package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.util.CryptoRuntimeException;

import java.util.Hashtable;

/**
 * PKCS #7 프로토콜 구현을 위한 클래스 등록 클래스.
 */
final class PKCS7Register {

  /**
   * Both tables are static and shared by every instance. The mapping is classType to a table from
   * parameters to implementation class.
   */
  private static Hashtable implementations = new Hashtable();
  /**
   * Keyed by implementation class, not by parameters, so two parameters registered to the same
   * class share one cached instance.
   */
  private static Hashtable instanceCache = new Hashtable();

  /**
   * Instantiates a new PKCS7Register.
   */
  public PKCS7Register() {}

  /**
   * Creates an instance of the specified class.
   * @param className the class to instantiate.
   * @return created instance.
   */
  public Object createInstance(Class className) throws InstantiationException, IllegalAccessException {

    try{
      // Needs an accessible no-argument constructor. Both failures are rethrown as unchecked
      // CryptoRuntimeException, not as the declared checked exceptions.
      return className.newInstance();
    } catch (InstantiationException e) {
      e.printStackTrace();
      throw new CryptoRuntimeException("로컬 구현 생성 중 오류 발생!", e);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      throw new CryptoRuntimeException("로컬 구현 생성 중 오류 발생!", e);
    }
  }

  /**
   * Returns an implementation for the specified class and 
   * the class parameters.
   * @param classType the type whose implementation is requested
   * @param parameters the key under which the implementation was registered
   * @param useCache Whether used cache or not.
   * @return An instance of selected implementation.
   * @throws InstantiationException If required implementation cannot be found. 
   */
  public Object getInstance(Class classType, Object parameters, boolean useCache) 
      throws InstantiationException
  {
    Hashtable typeTable = (Hashtable)implementations.get(classType);
    if (typeTable==null) throw new InstantiationException(classType.getName()+ ".");
    Class keyType = (Class)typeTable.get(parameters);
    if (keyType==null) throw new InstantiationException(parameters + "에 대한 구현을 알 수 없습니다.");

    Object instance = null;

    // Without the cache, every call creates a new instance and nothing is stored.
    if (useCache) {
      instance = instanceCache.get(keyType);
      if (instance!=null) return instance;
    }
    try {
      instance = createInstance(keyType);
    } catch (IllegalAccessException e) {
      throw new InstantiationException("클래스 " + keyType + "를 사용하여 " +  parameters + "의 인스턴스를 생성중 오류 발생 : " + e.getMessage());
    }

    // The lookup and this put are separate calls. Two threads may each create an instance, and the
    // later put wins.
    if (useCache) instanceCache.put(keyType, instance);

    return instance;
  }

  /**
   * Registers a pair of an implementing type and the classes.
   *
   * @param classType a class name as a key type of this key.
   * @param parameters the classes that form part of this key.
   * @param implType the name of an implementing class.
   */
  public void registerImplementation(Class classType, Object parameters, Class implType) {

    Hashtable typeTable = (Hashtable)implementations.get(classType);
    if (typeTable==null) {
      typeTable = new Hashtable();
      implementations.put(classType, typeTable);
    }
    // Registering the same parameters again replaces the earlier class. Hashtable rejects null, so
    // null parameters throw NullPointerException.
    typeTable.put(parameters, implType);
  }
}
