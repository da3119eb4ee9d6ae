package com.normerio.hsjpki.crypto;

import java.util.Properties;

/**
 * Provider 정보를 담는, Properties를 확장한 자료구조.
 * 
 */

public abstract class ProviderInfo extends Properties
{
	/**
	 * 해당 provider의 이름
	 */
	private String name;
	
	/**
	 * 해당 provider의 버전
	 */
	private double version;
	
	/**
	 * 해당 provider의 클래스 이름
	 */
	private String className;
	
	/**
	 * 생성자
	 * @param name		provider 의 이름
	 * @param version	버전정보
	 * @param className	클래스 이름
	 */	
	protected ProviderInfo(String name, double version, String className)
	{
		// Only these three fields are kept outside the inherited table. Hashtable's equals and
		// hashCode compare the table entries and ignore the fields.
		this.name = name;
		this.version = version;
		this.className = className;
	}
	
	/**
	 * 해당 provider의 버전정보를 리턴한다.
	 */	
	public double getVersion()
	{
		return this.version;
	}
	
	/**
	 * 해당 provider의 클래스 이름을 리턴한다.
	 */	
	public String getClassName()
	{
		return this.className;
	}
	
	/**
	 * 해당 provider의 이름을 리턴한다.
	 */	
	public String getName()
	{
		return name;
	}

	/**
	 * 해당 Provider의 '이름, 버전, 클래스 이름' 값을 리턴한다. 
	 */
	public String toString()
	{
		// Version prints as a double: name "P", version 1 and class "a.B" give "P, 1.0, a.B".
		return name + ", " + version + ", " + className;
	}
}
