package kr.co.ixtatia.taxinv.tool;

import com.minevo.app.security.CryptoException;
import com.minevo.app.security.SecureSession;

import java.nio.charset.StandardCharsets;

/**
 * The app's SEED-128-CBC cipher for the messages it shares with the service provider: text in,
 * Base64 out, and back.
 */
public class CryptoUtil {

	/** 16 bytes of SEED key followed by 16 bytes of IV. */
	private static final byte[] KEY_IV = "UniTaxAppSeedKeyUniTaxAppSeedIv0".getBytes(StandardCharsets.US_ASCII);

	public static String encrypt(String plainText) {
		try {
			return SecureSession.getInstance().simpleEncipherExString(plainText, KEY_IV);
		} catch (CryptoException e) {
			throw new IllegalStateException(e.toString(), e);
		}
	}

	public static String decrypt(String cipherText) {
		try {
			return SecureSession.getInstance().simpleDecipherExString(cipherText, KEY_IV);
		} catch (CryptoException e) {
			throw new IllegalStateException(e.toString(), e);
		}
	}
}
