/*
 * Static helpers for random bytes, hex and Base64 conversion, message digests, file reading and
 * writing, and timestamps. Most failures become null, false or an empty string rather than being
 * thrown. The digest method and readFile instead rethrow with their own messages.
 */
package com.normerio.hsjpki.wrapper;

import com.normerio.hsjpki.cert.PkiConstants;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.SleepThread;
import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public final class PkiUtil {

	public static final String HASH_SHA1 = "SHA1";

	public static final String HASH_HAS160 = "HAS160";

	public static final String HASH_SHA256 = "SHA256";

	public static final String HASH_MD5 = "MD5";

	/**
	 * Returns byteCount random bytes from SHA1PRNG, or null if that generator is unavailable.
	 */
	public static byte[] randomBytes(int byteCount) throws Exception {
		byte[] out = new byte[byteCount];
		try {
			SecureRandom rng = SecureRandom.getInstance("SHA1PRNG");
			rng.nextBytes(out);
		} catch (NoSuchAlgorithmException e) {
			out = null;
		}
		return out;
	}

	public static byte[] decodeBytes(String input) throws Exception {
		return new ByteArray(input).hexDecode().getBytes();
	}

	/**
	 * Rejects input that contains any byte outside the Base64 alphabet, including spaces and line
	 * breaks, so line-wrapped Base64 returns null. The rejection is printed, not thrown.
	 */
	public static byte[] base64DecodeBytes(String encoded) throws Exception {
		byte[] result = null;
		byte[] asBytes = encoded.getBytes();
		try {
			if (!(isBase64(asBytes))) {
				throw new Exception();
			}
			result = ArrayUtils.decodeBase64(asBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sizes the array from the file length and fills it with one read call. Any failure, such as a
	 * missing file, yields null.
	 */
	public static byte[] readFileBytes(String filePath) throws Exception {
		byte[] data;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			data = new byte[(int)file.length()];

			fis.read(data);
			fis.close();
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	/**
	 * Hashes the input with the named digest from the library's provider and returns the digest
	 * bytes. Lookup failures are rethrown with fixed messages.
	 */
	public static byte[] encryptWithCert(String algorithmName, byte[] input) throws Exception {
		MessageDigest2 digestEngine;
		try {
			digestEngine = MessageDigest2.getInstance(algorithmName, PkiConstants.PROVIDER_NAME);
		} catch (AlgorithmException algorithmException) {
			throw new AlgorithmException(
					"\uD574\uB2F9\uC54C\uACE0\uB9AC\uC998\uC744 \uCC3E\uC744 \uC218 \uC5C6\uC2B5\uB2C8\uB2E4.");
		} catch (CertificateException certificateException) {
			throw new RuntimeException(
					"hsjpki \uC81C\uACF5\uC790\uB97C \uCC3E\uC744 \uC218 \uC5C6\uC2B5\uB2C8\uB2E4.");
		}

		return digestEngine.digest(input);
	}

	public static String base64EncodeString(String input) {
		return base64Encode(input.getBytes());
	}

	/**
	 * Starts a SleepThread for millis and loops, yielding, until it ends. The return value is the
	 * number of loop passes, so it varies from run to run.
	 */
	protected static int waitForThread(int millis) {
		int retry = 0;
		SleepThread task = new SleepThread(millis);
		task.start();
		while (task.isAlive()){
			++retry;
			Thread.yield();
		}
		return retry;
	}

	public static boolean writeFile(byte[] data, String path, boolean append)
			throws Exception {
		boolean result;
		try {
			// The directory part is everything before the last separator. With "out/a/b.der" and
			// separator "/", it is "out/a". A bare file name gives "", because lastIndexOf returns
			// -1 and Math.max lifts it to 0.
			String dir = path.substring(0, Math.max(0, path.lastIndexOf(File.separator)));
			// Directories are created only when the target file does not exist yet; mkdirs leaves
			// directories that already exist alone.
			if (!(fileExists(path))) {
				new File(dir).mkdirs();
			}
			// When append is true, the data is added to an existing file; when false, the file is
			// overwritten. IO failures are printed and return false.
			FileOutputStream fos = new FileOutputStream(path, append);
			try {
				fos.write(data);
				fos.flush();
			} finally {
				fos.close();
			}
			result = true;
		} catch (IOException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static boolean fileExists(String path) {
		File checkFile = new File(path);
		return checkFile.exists();
	}

	public static String encryptBase64(String algorithm, byte[] data)
			throws Exception {
		return base64Encode(encryptWithCert(algorithm, data));
	}

	public static String decodeToString(byte[] input) throws Exception {
		return new ByteArray(input).hexEncode().toString();
	}

	/**
	 * Joins all lines with their line terminators removed, so a three-line PEM body comes back as
	 * one unbroken run of bytes.
	 */
	public static byte[] readFile(String filePath) throws Exception {
		try {
			BufferedReader br = new BufferedReader(new FileReader(filePath));
			try {
				StringBuffer result = new StringBuffer();
				for (String line = br.readLine(); line != null; line = br
						.readLine()) {
					result.append(line);
				}

				byte[] arrData = result.toString().getBytes();
				return arrData;
			} finally {
				br.close();
			}
		} catch (FileNotFoundException e) {
			throw new FileNotFoundException(
					"\uC9C0\uC815\uD55C \uD30C\uC77C\uC774 \uC5C6\uC2B5\uB2C8\uB2E4.");
		} catch (IOException e) {
			throw new IOException(
					"\uD30C\uC77C\uC744 \uC77D\uB294 \uB3C4\uC911 \uC785\uCD9C\uB825 \uC624\uB958\uAC00 \uBC1C\uC0DD\uD558\uC600\uC2B5\uB2C8\uB2E4.");
		}
	}

	/**
	 * The pattern ends in the unpadded millisecond field S, so the result is 15 to 17 characters
	 * long: 15 at 5 ms and 17 at 500 ms. The time zone is looked up by the ID "JST".
	 */
	public static String timestamp() {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("JST"));
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssS");
		format.setTimeZone(now.getTimeZone());
		return format.format(now.getTime());
	}

	/**
	 * Example: 16 random bytes give a 24-character Base64 string.
	 */
	public static String randomString(int byteCount) throws Exception {
		return base64Encode(randomBytes(byteCount));
	}

	/**
	 * Returns "" when the encoder gives null; for any other result, the encoder is called twice.
	 */
	public static String base64Encode(byte[] input) {
		return ArrayUtils.encodeBase64(input) == null ? "" : new String(ArrayUtils.encodeBase64(input));
	}

	/**
	 * Accepts ASCII letters (65–90, 97–122), digits (48–57), '+', '/' and '='. An '=' may appear
	 * anywhere, and an empty array passes. Bytes above 127 become chars above 122 after the cast
	 * and are rejected.
	 */
	public static boolean isBase64(byte[] input) {
		for (int index = 0; index < input.length; ++index) {
			char ch = (char)input[index];
			if (((ch < 65) || (ch > 90))
					&& ((ch < 97) || (ch > 122))
					&& ((ch < 48) || (ch > 57))
					&& (ch != '+') && (ch != '/')
					&& (ch != '=')) {
				return false;
			}
		}
		return true;
	}
}
