/*
 * Derives a key from a password and a salt with the PBKDF2 construction over the hsjpki provider's
 * HmacSHA, and returns it as a RawSecretKey. Calling init with a PBEKeyParameterSpec must come
 * first, to supply the password, salt, iteration count and key length; the other init overloads
 * always throw. generateKey then calls deriveKey, which fills blocks of hashLength bytes and cuts
 * the result to keyLength.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.KeyGeneratorSpi;
import com.normerio.hsjpki.crypto.NoSuchAlgorithmException2;
import com.normerio.hsjpki.crypto.provider.key.PBEKey;
import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.crypto.provider.pbe.PBEKeyParameterSpec;
import com.normerio.hsjpki.crypto.Mac;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.KeyObject;
import com.normerio.hsjpki.crypto.InvalidAlgorithmParameterException;
import com.normerio.hsjpki.crypto.InvalidKeyException;
import com.normerio.hsjpki.pki.util.CryptoRuntimeException;

import java.security.SecureRandom;

public class PBKDF2 extends KeyGeneratorSpi {
	/**
	 * Output size of HmacSHA in bytes, which serves as the block size of the derivation.
	 */
	private int hashLength = 20;
	/**
	 * Default derived length in bytes, replaced by init.
	 */
	private int keyLength = 32;
	private int iterationCount = 1000;
	private byte[] password;
	private byte[] salt;

	private int ceilDiv(int x, int y) {
		// Rounds up for positive values, for example ceilDiv(32, 20) = (32 + 19) / 20 = 2.
		return (x + y - 1) / y;
	}

	/**
	 * Encodes the block index most significant byte first, so 1 becomes 00 00 00 01, which is
	 * appended to the salt.
	 */
	private byte[] toBigEndian(int x) {
		byte[] result = new byte[4];
		result[0] = (byte) (x >>> 24);
		result[1] = (byte) (x >>> 16);
		result[2] = (byte) (x >>> 8);
		result[3] = (byte) (x);

		return result;
	}

	// Each block is U_1 xor U_2 xor ... xor U_c with U_1 = HMAC(P, S || INT(i)), U_j = HMAC(P, U_(j-1))
	private byte[] deriveKey() {
		Mac mac;
		try {
			mac = Mac.getInstance("HmacSHA", "hsjpki");
		} catch (NoSuchAlgorithmException2 x) {
			throw new CryptoRuntimeException("hsjpki 제공자의 HMac 구현을 가져올 수 없습니다.");
		} catch (CertificateException x) {
			throw new CryptoRuntimeException("hsjpki 제공자를 가져올 수 없습니다.");
		}

		// The password bytes are turned into a String with the platform default charset.
		PBEKey key = new PBEKey(new String(password));
		try {
			mac.init(key);
		} catch (InvalidKeyException x) {
			throw new CryptoRuntimeException("HmacSHA 초기화가 실패했습니다.");
		}

		// With keyLength 32 and hashLength 20, l is 2 blocks and T holds 40 bytes, of which the
		// first 32 are returned.
		int l = ceilDiv(keyLength, hashLength);
		byte[] T = new byte[l * hashLength];
		// U_1 accumulates the XOR of every U value in the current block, and it is overwritten at
		// the start of each block.
		byte[] U_1 = new byte[hashLength];

		for (int i = 1; i <= l; i++) {
			byte[] U_i;
			{
				byte[] buf = new byte[salt.length + 4];
				byte[] iBytes = toBigEndian(i);
				System.arraycopy(salt, 0, buf, 0, salt.length);
				System.arraycopy(iBytes, 0, buf, salt.length, 4);
				U_i = mac.doFinal(buf);
				System.arraycopy(U_i, 0, U_1, 0, hashLength);
			}

			// With an iteration count of 1, this loop is skipped and the block is just the first
			// HMAC.
			for (int j = 1; j < iterationCount; j++) {
				try {
					// Initialising again with the same key before each doFinal starts a fresh MAC
					// over only the previous U value.
					mac.init(key);
				} catch (InvalidKeyException x) {
					throw new CryptoRuntimeException("HmacSHA 초기화가 실패했습니다.");
				}
				
				U_i = mac.doFinal(U_i);
				for (int k = 0; k < hashLength; k++)
					U_1[k] ^= U_i[k];
			}
			// Block i fills the bytes from (i-1)*hashLength onward, so block 2 lands at offset 20.
			System.arraycopy(U_1, 0, T, (i - 1) * hashLength, hashLength);
		}
		byte[] dk = new byte[keyLength];
		System.arraycopy(T, 0, dk, 0, keyLength);
		return dk;
	}

	@Override
	public KeyObject generateKey() {
		if (password == null || salt == null)
			throw new CryptoRuntimeException("PBKDF2가 아직 초기화되지 않았습니다.");

		byte[] raw = deriveKey();
		return new RawSecretKey(raw, "RAW");
	}

	@Override
	public void init(int keysize, SecureRandom random) {
		throw new CryptoRuntimeException("사용되지 않는 메소드입니다.");
	}

	@Override
	public void init(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
		if (!(params instanceof PBEKeyParameterSpec))
			throw new InvalidAlgorithmParameterException(
					"AlgorithmParameterSpec은 com.normerio.hsjpki.crypto.provider.pbe.PBEKeyParameterSpec의 인스턴스만 가능합니다.");

		// The fields are checked in turn; a failure throws before the later fields are set, while
		// earlier ones such as password stay assigned.
		password = ((PBEKeyParameterSpec) params).getPassword();
		if (password == null)
			throw new InvalidAlgorithmParameterException("PBEKeyParameterSpec에 패스워드가 없습니다. ");

		salt = ((PBEKeyParameterSpec) params).getSalt();
		if (salt == null)
			throw new InvalidAlgorithmParameterException("PBEKeyParameterSpec에 첨가문이 없습니다. ");

		int temp = ((PBEKeyParameterSpec) params).getIterationCount();
		if (temp < 1)
			throw new InvalidAlgorithmParameterException("PBEKeyParameterSpec이 적절한 반복회수를 갖고 있지 않습니다. ");

		iterationCount = temp;
		temp = ((PBEKeyParameterSpec) params).getKeyLength();
		if (temp < 1)
			throw new InvalidAlgorithmParameterException("PBEKeyParameterSpec이 적절한 유도 키 길이를 갖고 있지 않습니다. ");
		keyLength = temp;
	}

	@Override
	public void init(SecureRandom random) {
		throw new CryptoRuntimeException("사용되지 않는 메소드입니다.");
	}
}
