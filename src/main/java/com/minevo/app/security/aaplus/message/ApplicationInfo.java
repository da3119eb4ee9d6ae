/*
 * Carries the application descriptor that ApplicationID decodes and verifies: service name,
 * package name, generation date, URL, public key bytes and description, as a six-item octet-string
 * sequence. fromASN1Object and toASN1Object read and write the items in the same fixed order. The
 * public key stays raw bytes, while every other item is converted to and from a String with the
 * platform default charset.
 */
package com.minevo.app.security.aaplus.message;

import com.normerio.hsjpki.cert.OctetStringSequence;
import com.normerio.hsjpki.common.util.ByteArray;

public class ApplicationInfo extends MessageBase {

	/**
	 * 서비스 이름
	 */
	private String serviceName		= null;		// java.lang.String		
	
	/**
	 * Application 패키지명
	 */
	private String packageName		= null;		// java.lang.String
	
	/**
	 * 발급일자
	 */
	private String generationDate	= null;		// java.lang.String
	
	/**
	 * 통신 URL
	 */
	private String aaplusUrl		= null;		// java.lang.String
	
	/**
	 * 공개키
	 */
	private byte[] aaplusPublickey	= null;		// byte[]
	
	/**
	 * description
	 */
	private String description		= null;		// java.lang.String
	
	public ApplicationInfo() {
	}
	
	/**
	 * Returns 0, 1 when the sequence cannot be parsed, or 2 unless it holds exactly six items,
	 * recording a description on either failure. Only once the count matches are all six fields
	 * overwritten in order, so a failed parse leaves earlier values in place.
	 */
	@Override
	public int fromASN1Object(byte[] objectBytes) {
		int resultCode = 0;
		OctetStringSequence container = new OctetStringSequence();

		if ((resultCode = container.parse(new ByteArray(objectBytes)))!=0) {
			setErrorDesc(String.format("ApplicationInfo parsing error. fromASN1Object error=%d", resultCode));
			return 1;
		}
		if (container.size() !=6) {
			setErrorDesc(String.format("ApplicationInfo parsing error. count error(def.6)=%d", container.size()));
			return 2;
		}

		int loopcnt = 0;
		serviceName = new String(container.getBytes(loopcnt++));
		
		packageName = new String(container.getBytes(loopcnt++));
		
		generationDate = new String(container.getBytes(loopcnt++));

		aaplusUrl = new String(container.getBytes(loopcnt++));
		
		// The fifth item is kept as bytes rather than text, so the key is not passed through
		// charset decoding, which cannot carry arbitrary bytes unchanged.
		aaplusPublickey = container.getBytes(loopcnt++);
		
		description = new String(container.getBytes(loopcnt++));
		
		return 0;			
	}	
	
	public byte[] getAaplusPublickey() {
		return aaplusPublickey;
	}

	public String getAaplusUrl() {
		return aaplusUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getGenerationDate() {
		return generationDate;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getServiceName() {
		return serviceName;
	}
		
	public void setAaplusPublickey(byte[] aaplusPublickey) {
		this.aaplusPublickey = aaplusPublickey;
	}

	public void setAaplusUrl(String aaplusUrl) {
		this.aaplusUrl = aaplusUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGenerationDate(String generationDate) {
		this.generationDate = generationDate;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
		
	/**
	 * Each String field must be non-null or getBytes throws NullPointerException, and the item
	 * order here must match the order fromASN1Object reads.
	 */
	@Override
	public byte[] toASN1Object(){
		OctetStringSequence container = new OctetStringSequence();
		
		container.addBytes(serviceName.getBytes());
		container.addBytes(packageName.getBytes());
		container.addBytes(generationDate.getBytes());
		container.addBytes(aaplusUrl.getBytes());
		container.addBytes(aaplusPublickey);
		container.addBytes(description.getBytes());
		return container.encode().getBytes();
	}
}
