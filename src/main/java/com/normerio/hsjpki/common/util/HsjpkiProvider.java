/*
 * Registers this library's algorithm implementations with a security provider and checks a license
 * before the provider is left installed. The constructor fills the provider table with
 * service-to-class and alias entries and loads two port settings from configuration.
 * `parseLicense` (hex string) and `readLicense` (file) both decrypt the license with an embedded
 * RSA public key through this provider's own cipher. They then split the result into the static
 * license fields, which `validateHost` reads to check expiry, host name and allowed IPs.
 * `checkLicense` and `checkLicenseIfEnabled` run these steps in order and remove the provider
 * again when a step fails.
 */
package com.normerio.hsjpki.common.util;

import com.normerio.hsjpki.common.conf.ConfigAccessor;
import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.crypto.ProviderInfo;
import com.normerio.hsjpki.crypto.Security;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPublicKey;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * A provider table whose keys have the form "Type.Name", mapped to an implementing class name, or
 * "Alg.Alias.Type.Alias", mapped to the canonical name under the same type.
 */
public final class HsjpkiProvider extends ProviderInfo {

	/**
	 * Passed to the superclass and used again by name in `CipherWrapper.getInstance`, so license
	 * decryption only works once a provider under this name is registered.
	 */
	private static final String providerName = "hsjpki";
	private static final double version2 = 1.0;
	private static final String modulus = "00bd144c3ee152d847513cc9c1a1cbd57063944552d9e2abfbbde3fda7d33847d2a4919c7bf0ace873289e4bed6a23feccf1d5810bbd6add83b0b659ca8e7e8230b540b25ac792bf2e23e552bdae87d509ea13b3a2a241e06872e8f8671f033beaea518ef8f0621c8c9b6ed41ecb3b1ea4a62922e5cf2d3f3bbc77117390";
	private static final String description = "Acme Java PKI 보안 제공자  버전 1.0";
    private ConfigAccessor config = new ConfigAccessor();
    /**
     * Static, so every construction overwrites both ports for all instances; zero until the first
     * `HsjpkiProvider` is built.
     */
    private static int ldapPort = 0;
    private static int ocspPort = 0;
	/**
	 * These license fields are shared static state: written by `parseLicense` or `readLicense` and
	 * read by `validateHost` and the check methods. A field whose segment is missing or malformed
	 * keeps its value from an earlier call.
	 */
	private static String licenseId = null;			//라이센스 ID
	private static String productName = null;		//제품명
	private static String hostName = null;			//호스트명
	private static String ipAddresses = null;		//접속허용IP
	private static String expiryDate = null;		//만료일
	private static String licenseType = null;		//라이센스 유형
	private static String systemCode = null;		//시스템보안설정

	
	/**
	 * <p/>
	 * Constructor for hsjpki. When constructed add the names, along with the implementing classes into the Hashtable used in Provider.
	 */
	public HsjpkiProvider () {

		// Must run before any `put`, since the superclass constructor sets up the table the
		// entries go into.
		super (providerName, version2, description);

		//== [1] 해쉬 알고리즘
		put ("MessageDigest.MD5", "com.normerio.hsjpki.crypto.provider.md.MD5");
		put ("MessageDigest.SHA-1", "com.normerio.hsjpki.crypto.provider.md.SHA1");
		put ("MessageDigest.SHA-256", "com.normerio.hsjpki.crypto.provider.md.SHA256");
		// Alias entries point at another key's name, not a class, so the canonical
		// "MessageDigest.SHA-1" entry must exist for these to resolve.
		put ("Alg.Alias.MessageDigest.SHA1", "SHA-1");
		put ("Alg.Alias.MessageDigest.SHA", "SHA-1");		
		put ("Alg.Alias.MessageDigest.SHA256", "SHA-256");
		put ("MessageDigest.HAS160", "com.normerio.hsjpki.crypto.provider.md.HAS160");		
		put ("Alg.Alias.MessageDigest.HAS-160", "HAS160");		
		
		//== [2] 전자 서명 알고리즘
		// RSA
        put ("Signature.MD5WithRSA", "com.normerio.hsjpki.crypto.provider.rsa.MD5withRSA");
        put ("Alg.Alias.Signature.MD5/RSA", "MD5WithRSA");
        // Dotted-number aliases let callers look up a signature by its object identifier string
        // and reach the same implementation as the readable name.
        put ("Alg.Alias.Signature.1.2.840.113549.1.1.4", "MD5WithRSA");

        put ("Signature.SHA1WithRSA", "com.normerio.hsjpki.crypto.provider.rsa.SHA1withRSA");
        put ("Signature.SHA256WithRSA", "com.normerio.hsjpki.crypto.provider.rsa.SHA256withRSA");

        // KCDSA
        put ("Signature.SHA1WithKCDSA", "com.normerio.hsjpki.crypto.provider.kcdsa.SHA1withKCDSA");
        put ("Signature.SHA256WithKCDSA", "com.normerio.hsjpki.crypto.provider.kcdsa.SHA256withKCDSA");

        put ("Alg.Alias.Signature.SHA/RSA", "SHA1WithRSA");
        put ("Alg.Alias.Signature.SHA-1/RSA", "SHA1WithRSA");
		put ("Alg.Alias.Signature.SHA-256/RSA", "SHA256WithRSA");
        put ("Alg.Alias.Signature.1.2.840.113549.1.1.5", "SHA1WithRSA");
        put ("Alg.Alias.Signature.1.2.840.113549.1.1.11", "SHA256WithRSA");
        put ("Alg.Alias.Signature.1.3.14.3.2.29", "SHA1WithRSA");
 
		put("Signature.HAS160WithRSA", "com.normerio.hsjpki.crypto.provider.rsa.HAS160withRSA");
		put("Alg.Alias.Signature.HAS160/RSA", "HAS160WithRSA");
        
        //== [3] 표준 비대칭 암호
        //# KeyPairGenerator
        put("KeyPairGenerator.RSA", "com.normerio.hsjpki.crypto.provider.rsa.RSAKeyPairGenerator");
        
        //== [4] 대칭 암호 알고리즘
        put ("Cipher.DES", "com.normerio.hsjpki.crypto.provider.cipher.DES");
        put ("Cipher.DESede", "com.normerio.hsjpki.crypto.provider.cipher.TripleDES");
        put ("Alg.Alias.Cipher.3DES", "DESede");
        put ("Alg.Alias.Cipher.TripleDES", "DESede");
		put("Cipher.RC4", "com.normerio.hsjpki.crypto.provider.cipher.RC4");

		// KS X 1213
		put("Cipher.SEED", "com.normerio.hsjpki.crypto.provider.cipher.SEED");
		
		//== [5] 비대칭 암호 알고리즘
		//# Cipher
		put("Cipher.RSA", "com.normerio.hsjpki.crypto.provider.rsa.RSACipher");
		put("Cipher.RSA-OAEP", "com.normerio.hsjpki.crypto.provider.rsa.RSAOAEP");
        //== [6] PBE 키 유도 알고리즘
        put ("Cipher.PBEWithMD5AndDES", "com.normerio.hsjpki.crypto.provider.pbe.PBEWithMD5AndDES");
        put ("Alg.Alias.Cipher.PbeWithMD5AndDES_CBC", "PBEWithMD5AndDES");
		put ("Cipher.PBEWithHAS160AndSEED", "com.normerio.hsjpki.crypto.provider.pbe.PBEWithHAS160AndSEED");
		put ("Alg.Alias.Cipher.PbeWithHAS160AndSEED_CBC", "PBEWithHAS160AndSEED");
		put("Cipher.PBEWithSHAAnd3DES", "com.normerio.hsjpki.crypto.provider.pbe.PBEWithSHAAnd3DES");
		put("Alg.Alias.Cipher.PbeWithSHAAnd3_KeyTripleDES_CBC", "PBEWithSHAAnd3DES");
		put ("Cipher.PBEWithSHAAndSEED", "com.normerio.hsjpki.crypto.provider.pbe.PBEWithSHAAndSEED");
		put ("Alg.Alias.Cipher.PBEWithSHA1AndSEED", "PBEWithSHAAndSEED");
		put ("Alg.Alias.Cipher.PbeWithSHAAndSEED_CBC", "PBEWithSHAAndSEED");
		put ("Cipher.PBES2WithSHAAndSEED", "com.normerio.hsjpki.crypto.provider.pbe.PBES2WithSHAAndSEED");
		put ("Alg.Alias.Cipher.PBES2", "PBES2WithSHAAndSEED");
		put ("Alg.Alias.Cipher.PBES2WithSHAAndSEED_CBC", "PBES2WithSHAAndSEED");
		
        //# KeyGenerator
		put ("KeyGenerator.SEED", "com.normerio.hsjpki.crypto.provider.key.SEEDKeyGenerator");
        put ("KeyGenerator.DES", "com.normerio.hsjpki.crypto.provider.key.DESKeyGenerator");
        put ("KeyGenerator.DESede", "com.normerio.hsjpki.crypto.provider.key.TripleDESKeyGenerator");
        put ("Alg.Alias.KeyGenerator.3DES", "DESede");
        put ("Alg.Alias.KeyGenerator.TripleDES", "DESede");

        //# KeyGenerator for PBKDF2, PKCS#5
        put("KeyGenerator.PKCS#5", "com.normerio.hsjpki.pki.pkcs.PBKDF2");
        put("Alg.Alias.KeyGenerator.PBKDF2", "PKCS#5");
		
        //# KeyFactory
        put ("KeyFactory.RSA", "com.normerio.hsjpki.crypto.provider.rsa.RSAKeyFactory");
        
        //# SecretKeyFactory
        put ("SecretKeyFactory.DES", "com.normerio.hsjpki.crypto.provider.key.DESKeyFactory");
        put ("SecretKeyFactory.DESede", "com.normerio.hsjpki.crypto.provider.key.DESKeyFactory");
        put ("Alg.Alias.SecretKeyFactory.3DES", "DESede");
        put ("Alg.Alias.SecretKeyFactory.TripleDES", "DESede");
        put("SecretKeyFactory.PBE", "com.normerio.hsjpki.pki.pkcs.PKCS5KeyFactory");
		put("Alg.Alias.SecretKeyFactory.PKCS#5", "PBE");
		
		put("KeyStore.hsjpkiKeyStore", "com.normerio.hsjpki.crypto.provider.keystore.hsjpkiKeyStore");
		
		put("AlgorithmParameterGenerator.PBE" , "com.normerio.hsjpki.crypto.provider.pbe.PBEParameterGenerator");
		put("AlgorithmParameters.PBE" , "com.normerio.hsjpki.crypto.provider.pbe.PBEParameters");
		put("AlgorithmParameters.PBES2" , "com.normerio.hsjpki.crypto.provider.pbe.PBES2Parameters");

		
		put("Mac.HmacMD5", "com.normerio.hsjpki.crypto.provider.mac.HmacMD5");
		put("Alg.Alias.Mac.HMAC/MD5", "HmacMD5");
		put("Mac.HmacSHA", "com.normerio.hsjpki.crypto.provider.mac.HmacSHA1");
		put("Alg.Alias.Mac.HmacSHA1", "HmacSHA");
		put("Alg.Alias.Mac.HMAC/SHA", "HmacSHA");
		put("Alg.Alias.Mac.HMAC/SHA1", "HmacSHA");
		put("Mac.HmacHAS160", "com.normerio.hsjpki.crypto.provider.mac.HmacHAS160");
		put("Alg.Alias.Mac.HMAC/HAS160", "HmacHAS160");
		
		// X.509
		put("CertificateFactory.X509", "com.normerio.hsjpki.pki.x509.X509CertificateFactory");
		put("Alg.Alias.CertificateFactory.X.509", "X509");

		// Read on every construction, including the throwaway instances made only to call
		// `getName()`. This is why `checkLicenseIfEnabled` sees current ports after `showInfo`
		// builds one.
		ldapPort = ConfigAccessor.getInt("LDAP_PORT");
		ocspPort = ConfigAccessor.getInt("OCSP_PORT");
	}// HsjpkiProvider


	/**
	 * 	사용허가 확인
	 *  1. 라이센스 정보 파싱
	 *	2. IP 검사
	 *  3. 시스템 보안설정 적용
	 *  4. 사용허가 정보 출력
	 */
	public static void checkLicense(final String env) {
		
		// Registers the provider first, because the decryption inside `parseLicense` looks the
		// cipher up by this provider's name.
		HsjpkiProvider.showInfo(env, false);
		
		//1. 라이센스 정보  파싱
		if (!parseLicense(env))
		{
			// A fresh instance is built only to get the provider name for removal; a license that
			// fails to parse is the only failure here that also throws.
			Security.removeProvider(new HsjpkiProvider().getName());
			throw new RuntimeException(new String("License loading"));
		}
		
		//2. IP검사
		if (validateHost() ==  false)
		{
			// Host or option failures remove the provider but return normally, so callers see no
			// exception and must notice the provider's absence.
			Security.removeProvider(new HsjpkiProvider().getName());
		}
		else
		{	// 3. 시스템정보 파서
			// Options come from the seventh license segment; `systemCode` is still null if that
			// segment was missing or malformed.
			SystemInfo.setOptions(systemCode);
			if ( SystemInfo.parseOptions() == false)
			{
				Security.removeProvider(new HsjpkiProvider().getName());
			}
			else
			{
				//4. 사용허가 정보 출력
				SystemInfo.printLicense(expiryDate, hostName);
			}
		}
	}

	/**
	 *	보안 제공자 등록 및 전자서명 API  상세 정보 출력
	 */
	private static void showInfo(final String env, final boolean bDetail) {
		// Adds a new instance on every call, whatever `bDetail` is; with `bDetail` false the
		// method only prints an empty line.
		Security.addProvider(new HsjpkiProvider());
	
		if (bDetail == true) {
			System.out.println("=====================================================");
			System.out.println("Acme Java PKI ver1.0 보안 제공자가 설치되었습니다.");
			System.out.println("=====================================================\n");
			Properties props = System.getProperties();

			System.out.println("자바 버전: " + props.get("java.version"));	 
			System.out.println("자바 컴파일러: " + props.get("java.compiler"));
			System.out.println("자바 벤더: " + props.get("java.vendor"));
			System.out.println("자바 벤더 URL: " + props.get("java.vendor.url"));
			System.out.println("자바 설치 디렉토리: " + props.get("java.home"));
			System.out.println("자바 클래스 포맷 버전: " + props.get("java.class.version"));
			System.out.println("자바 클래스 경로: " + props.get("java.class.path"));

			// OS 버전
			System.out.println("OS 명칭: " + props.get("os.name"));
			System.out.println("OS 구조: " + props.get("os.arch"));
			System.out.println("OS 버전: " + props.get("os.version"));
			System.out.println();

			// 설치된 보안 제공자
			System.out.println("설치된 보안 제공자:");
			// Lists providers in the order `Security` returns them, numbered from 1.
			ProviderInfo[] providers = Security.getProviders();
			ProviderInfo provider = null;

			for (int i = 0; i < providers.length; i++) {
				provider = providers[i];
				System.out.println("[" +(i + 1) + "] " + provider.getName() + " 버전: " + provider.getVersion());
			}
		}

		System.out.println();
	}

	/**
	 * 라이센스 파일 로딩
	 */
	public static boolean readLicense(final String licensePath) {
		// Any exception from reading, decoding or decrypting is printed with a "lic:" prefix and
		// turned into a false result.
		try {
			//1) 라이센스 파일 읽기
			byte[] lenc = FileUtil2.readFile(licensePath);

			//2) 파일 읽기 실패
			if(lenc == null)
				return false;

			//3) 공개키로 복호화
			ByteArray bModulus_3  =	 new ByteArray("00bd144c3ee152d847513cc9c1a1cbd57063944552d9e2abfbbde3fda7d33847d2a4919c7bf0ace873289e4bed6a23feccf1d5810bbd6add83b0b659ca8e7e8230b540b25ac792bf2e23e552bdae87d509ea13b3a2a241e06872e8f8671f033beaea518ef8f0621c8c9b6ed41ecb3b1ea4a62922e5cf2d3f3bbc771173905b4559").hexDecode();
			// The exponent bytes decode to the three-byte value written above, used as the RSA
			// public exponent.
			ByteArray bExponent_3 = new ByteArray("010001").hexDecode();
			// `BigInteger(byte[])` reads two's-complement big-endian bytes, so the leading 00 byte
			// in the hex keeps the modulus positive.
			BigInteger modulus_3 = new BigInteger(bModulus_3.getBytes());
			BigInteger exponent_3 = new BigInteger(bExponent_3.getBytes());
			RSAPublicKey rsaPublictKey3 = new RSAPublicKey(modulus_3, exponent_3);

			// Resolved through this provider's name, so this throws (caught below) if the provider
			// has not been registered yet.
			CipherWrapper c3 = CipherWrapper.getInstance("RSA/1/PKCS1Padding", HsjpkiProvider.providerName);
			c3.init(2, rsaPublictKey3);

			// The plaintext is expected to be text of the form "key=value&key=value...", handled
			// below.
			ByteArray license = new ByteArray(c3.doFinal(lenc));

			//4) 라이센스 읽기 실패
			if(license.length() < 1)
				return false;

			//5) 라이센스 정보 파싱
			String[] licinfo = new String(license.getBytes()).split("&");

			// The loop stops one short of the segment count, so the last "&" segment is never
			// read; with eight segments, indexes 0 through 6 are handled.
			for(int i=0;i<licinfo.length-1;i++)
			{
				String[] sinfo = null;

				// Fields are chosen by position, not by key name. Only the host-name segment looks
				// at its key, to decide whether the value is hex-encoded UTF-8.
				switch(i)
				{
				// 라이센스 uid
				case 0:
					// Only an exact "key=value" pair is taken. An empty value or a value
					// containing "=" gives a different array length, and the field is left
					// unchanged.
					sinfo = new String(licinfo[i].getBytes()).split("=");

					if(sinfo.length == 2)
						licenseId = sinfo[1];		
					break;

					// 제품명
				case 1:
					sinfo = new String(licinfo[i].getBytes()).split("=");

					if(sinfo.length == 2)
						productName = sinfo[1];						
					break;

					// 시스템호스트명 UTF8
				case 2:
					sinfo = new String(licinfo[i].getBytes()).split("=");

					if(sinfo.length == 2)
					{
						// With this key the value is hex, decoded as UTF-8 and trimmed; any other
						// key uses the value as written.
						if(sinfo[0].equals(new String("UTF8_HOST_NAME")))
						{
							ByteArray hostnameUTF8 = new ByteArray(sinfo[1]).hexDecode();

							hostName = new String(hostnameUTF8.getBytes(), "UTF-8").toString().trim();
						}
						else
							hostName = sinfo[1];								
					}
					break;

					// LocalAddresses
				case 3:
					sinfo = new String(licinfo[i].getBytes()).split("=");

					if(sinfo.length == 2)
						ipAddresses = sinfo[1];						
					break;

					// 만료일
				case 4:
					sinfo = new String(licinfo[i].getBytes()).split("=");

					if(sinfo.length == 2)
						expiryDate = sinfo[1];						
					break;

					// 라이센스 유형
				case 5:
					sinfo = new String(licinfo[i].getBytes()).split("=");

					if(sinfo.length == 2)
						licenseType = sinfo[1];					
					break;

					// 시스템 보안설정
				case 6:
					sinfo = new String(licinfo[i].getBytes()).split("=");

					if(sinfo.length == 2)
						systemCode = sinfo[1];					
					break;

				}


			}

			return true;
		} catch(Exception ex) {
			// Failure is reported only on standard output; the caller just gets false.
			System.out.println("lic:" + ex.toString());
		}

		return false;
	}

	/**
	 * 	만료일, 호스트명, IP 검사하기
	 */
	public static boolean validateHost() {
		try {
			// Any exception in this method, including a null field left unset by parsing, is
			// caught below and gives false. So `parseLicense` or `readLicense` must succeed first.
			Vector localAddresses = SystemInfo.localIpAddresses();

			String ipArrayBackupNotUse = ipAddresses;			//접근허용IP

			byte[] hostArrayBytes = ipArrayBackupNotUse.getBytes();

			// The allowed-IP field is a comma-separated list; each entry is stripped of spaces and
			// tabs later, inside the loop.
			String[] hostArray = new String(hostArrayBytes).split(",");

			String localAddressI = null;

			String localAddressII = null;

			Iterator i = localAddresses.iterator();


			//1) 만기일 검사
			if(!expiryDate.equals(new String("99999999"))) {
				// Appending six characters pushes the limit to the last second of the expiry day;
				// the value "99999999" skips the expiry check entirely.
				String validitynew = new String(expiryDate +"235959");

				// A negative gap throws, and the catch below turns that into false.
				long nGap = DateUtil.gapSeconds(DateUtil.currentDateTime(), validitynew);

				if(nGap < 0)
					throw new RuntimeException(new String("V " + expiryDate));
			}


			// The license details go into this shared instance, which the early-return branches
			// fill directly.
			LicenseConfig license = LicenseConfig.getInstance();

			//2-1) 더미 라이센스 확인
			if(ipArrayBackupNotUse.equals(new String("0.0.0.0")) && productName.equals(new String("HSJPKI_KWIC")) && hostName.equals(new String("TestSystem")) && licenseType.equals(new String("TemporaryLicense")))
			{
				// The first fixed-value branch also replaces `hostName` with display text.
				// `checkLicense` later prints that text, and both branches skip the host and IP
				// checks.
				license.validity				= ipArrayBackupNotUse;	//적용범위 IP address
				hostName					= "Example Corp 솔루션 Embedded JavaPKI";
				hostName					= hostName + "\n              다른 용도의 사용을 금합니다.";
				license.licensee			= hostName;
				license.serial				= licenseType;
				return true;
			}
			//2-2) 더미 라이센스 확인
			else if(ipArrayBackupNotUse.equals(new String("0.0.0.0")) && hostName.equals(new String("TestSystem")) && licenseType.equals(new String("TemporaryLicense")))
			{
				// Same as the branch above but with no product name condition, and the licensed
				// host name is kept as it is.
				license.validity				= ipArrayBackupNotUse;	// 적용범위 IP address
				license.licensee			= hostName;
				license.serial				= licenseType;
				return true;
			}

			//3-1) 시스템 호스트명
			String  systemHostName = SystemInfo.hostName();

			// A null host name skips the comparison; otherwise it must equal the system's host
			// name exactly.
			if((hostName != null) && (!hostName.equals(systemHostName))) {
				throw new RuntimeException(new String("H [" + hostName +"],[" + systemHostName + "]"));
			}

			//3-2) 시스템IP
			// 로컬 주소가 허용 항목과 같으면 바로 허용, 패턴만 맞으면 다음 허용 항목을 검사한다.
			String hostRepearArray = null;

			// Outer loop walks allowed entries; the inner loop draws local addresses from the
			// single iterator `i`, which is never reset, so each local address is tried at most
			// once across all entries.
			int j = 0;
			while (j < hostArray.length) {
			   	while(true)
			   	{
			   		// Running out of local addresses before a decision throws, which the catch
			   		// below turns into false.
			   		if (!i.hasNext())
			   		{
			   			throw new RuntimeException(new String("IP " + hostArrayBytes));
			   		}

			   		localAddressI  = (String)i.next();

					// Each allowed entry is tried against the local address both as given and in
					// the form `toParityHex` produces.
					hostRepearArray = hostArray[j].replaceAll("[ \t]+","");

					// An exact match on either form accepts at once. For example, if only the
					// second of two local addresses equals the first entry, the first pass neither
					// equals nor matches, and the second returns true.
					localAddressII = SystemInfo.toParityHex(localAddressI).replaceAll("[ \t]+","");

					if(localAddressI.equals(hostRepearArray))
					{
						return true;
					}
					else if(localAddressII.equals(hostRepearArray))
					{
						return true;
					}
					else if (Pattern.matches(hostRepearArray, localAddressI))
					{
						// The entry is used as a regular expression, so "." matches any character.
						// A match that is not an exact equality consumes that local address and
						// moves on to the next allowed entry.
						j++;
						break;
					}
				}
			}

			// Reached only when every allowed entry was passed over by a pattern match without any
			// exact equality.
			return false;
		} catch (Exception e) {
			// All failures above, including the thrown expiry, host and IP errors, end here as
			// false.
			System.out.println(e.toString());
		}
		return false;
	}

	/**
	 * 16진 문자열 라이센스를 공개키로 복호화하여 파싱
	 */
	public static boolean parseLicense(final String licStr) {
		// Same flow as `readLicense`, except the encrypted license comes from a hex string instead
		// of a file.
		try {
			//1) 라이센스 문자열 디코딩
			ByteArray lic = new ByteArray(licStr).hexDecode();

			//2) 라이센스 읽기 실패
			if(lic.length() < 1)
				return false;

			//3) 공개키로 복호화
			byte [] byteLic = lic.getBytes();

			ByteArray bModulus_3  = new ByteArray("00bd144c3ee152d847513cc9c1a1cbd57063944552d9e2abfbbde3fda7d33847d2a4919c7bf0ace873289e4bed6a23feccf1d5810bbd6add83b0b659ca8e7e8230b540b25ac792bf2e23e552bdae87d509ea13b3a2a241e06872e8f8671f033beaea518ef8f0621c8c9b6ed41ecb3b1ea4a62922e5cf2d3f3bbc771173905b4559").hexDecode();
			ByteArray bExponent_3 = new ByteArray("010001").hexDecode();
			// The leading 00 byte of the modulus hex keeps the `BigInteger` positive, as in
			// `readLicense`.
			BigInteger modulus_3 = new BigInteger(bModulus_3.getBytes());
			BigInteger exponent_3 = new BigInteger(bExponent_3.getBytes());
			RSAPublicKey rsaPublictKey3 = new RSAPublicKey(modulus_3, exponent_3);

		    CipherWrapper c3 = CipherWrapper.getInstance("RSA/1/PKCS1Padding", HsjpkiProvider.providerName);
		    c3.init(2, rsaPublictKey3);

			ByteArray license = new ByteArray(c3.doFinal(byteLic));

			//4) 라이센스 읽기 실패
			if(license.length() < 1)
				return false;

			//5) 라이센스 정보 파싱
			String[] licinfo = new String(license.getBytes()).split("&");

			// The last "&" segment is skipped here too, and positions 0 to 6 fill the same static
			// fields as `readLicense`.
			for(int i=0;i<licinfo.length-1;i++)
			{
				String[] sinfo = null;

				switch(i)
				{

				case 0:
					// 라이센스 uid
					sinfo = new String(licinfo[i].getBytes()).split("=");
					if(sinfo.length == 2)
					     licenseId = sinfo[1];
					break;

				case 1:
					sinfo = new String(licinfo[i].getBytes()).split("=");
					if(sinfo.length == 2)
						productName = sinfo[1];					
					break;

					// 시스템호스트명 UTF8
				case 2:
					sinfo = new String(licinfo[i].getBytes()).split("=");
					if(sinfo.length == 2)
					{
						if(sinfo[0].equals(new String("UTF8_HOST_NAME")))
						{
							ByteArray hostnameUTF8 = new ByteArray(sinfo[1]).hexDecode();
							hostName = new String(hostnameUTF8.getBytes(), "UTF-8").toString().trim();
						}
						else
							hostName = sinfo[1];							
					}
					break;

				// LocalAddresses
				case 3:
					sinfo = new String(licinfo[i].getBytes()).split("=");

					if(sinfo.length == 2)
						ipAddresses = sinfo[1];												
					break;

					// 만료일
				case 4:
					sinfo = new String(licinfo[i].getBytes()).split("=");
					if(sinfo.length == 2)
						expiryDate = sinfo[1];										
					break;

					// 라이센스 유형
				case 5:
					sinfo = new String(licinfo[i].getBytes()).split("=");
					if(sinfo.length == 2)
						licenseType = sinfo[1];										
					break;

					// 시스템 보안설정
				case 6:
					sinfo = new String(licinfo[i].getBytes()).split("=");
					if(sinfo.length == 2)
						systemCode = sinfo[1];										
					break;
				}
			}

			return true;
		} catch(Exception ex) {
			// Unlike `readLicense`, the exception is printed without a prefix.
			System.out.println(ex.toString());
		}

		return false;
	}
	/*
	* OCSP_PORT 설정값이 홀수이면 라이센스 검증하기
	**/
	public static void checkLicenseIfEnabled(final String env) {

		HsjpkiProvider.showInfo(env, false);

		// `ocspPort` is fresh here because `showInfo` just built an instance. A zero or even value
		// skips every check and leaves the provider installed, while a negative odd value still
		// enables them.
		if (HsjpkiProvider.ocspPort % 2 != 0)
		{
			//1. 라이센스 정보 파싱

			if (!(HsjpkiProvider.readLicense(env)))
			{
				// Here `env` is read as a license file path, not the hex string `checkLicense`
				// takes.
				Security.removeProvider(new HsjpkiProvider().getName());
				throw new RuntimeException(new String("License loading"));
			}

			//2. IP검사
			if (validateHost() ==  false)
			{
				// As in `checkLicense`, host and option failures remove the provider without
				// throwing.
				Security.removeProvider(new HsjpkiProvider().getName());
			}
			else
			{
				//3. 시스템정보 파서
				SystemInfo.setOptions(systemCode);

				if ( SystemInfo.parseOptions() == false)
				{
					Security.removeProvider(new HsjpkiProvider().getName());
				}
				else
				{
					//4. 사용허가 정보 출력
					SystemInfo.printLicense(expiryDate, hostName);
				}

			}
		}
	}
}//HsjpkiProvider
