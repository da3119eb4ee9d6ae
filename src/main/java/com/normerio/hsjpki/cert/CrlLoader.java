/*
 * Holds one certificate revocation list parsed from a file and answers three questions about it:
 * whether the current time falls inside its update window, whether a given certificate is listed,
 * and whether its signature checks out under a public key. loadFromFile must succeed before any
 * other method is called, since crl stays null until then.
 */
package com.normerio.hsjpki.cert;

import com.normerio.hsjpki.common.util.DateUtil;
import com.normerio.hsjpki.common.util.StringFormatter;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.cert.Certificate2;
import com.normerio.hsjpki.pki.x509.X509CRL;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CrlLoader {

	private X509CRL crl;

	private StringFormatter helper = new StringFormatter();

	private String dateFormat = "yyyyMMddHHmmss";

	/**
	 * Compares the current date-time and both update times as 14-digit numbers in yyyyMMddHHmmss
	 * form. Both bounds are inclusive, so a time equal to nextUpdate still counts as valid.
	 */
	public boolean isValidNow() {
		String now = DateUtil.currentDateTime();
		String thisUpdate = DateUtil.formatDate(crl.getThisUpdate(), dateFormat);
		String nextUpdate = DateUtil.formatDate(crl.getNextUpdate(), dateFormat);

		return helper.toLongSafe(now) >= helper.toLongSafe(thisUpdate)
				&& helper.toLongSafe(now) <= helper.toLongSafe(nextUpdate);
	}

	public boolean loadFromFile(String path) throws IOException, Exception {

		ByteArrayOutputStream baos = null;
		InputStream in = null;
		// The buffer holds 10 KiB, and the loop below appends every chunk to baos, so files of any
		// size are read in full.
		byte[] buffer = new byte[1024 * 10];
		try {
			in = new FileInputStream(path);

			baos = new ByteArrayOutputStream();

			// read the whole file, it may be larger than the buffer
			int nReadSize;
			while ((nReadSize = in.read(buffer)) != -1) {
				baos.write(buffer, 0, nReadSize);
			}
			crl = new X509CRL(baos.toByteArray());
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				in.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
		return true;
	}

	/**
	 * Returns true when the certificate appears in the loaded list, as isRevoked reports it.
	 */
	public boolean verifyWithKey(Certificate2 cert) {
		return crl.isRevoked(cert);
	}

	public boolean verifyAgainst(PublicKey2 signingKey) {

		boolean isVerify = false;

		// A failed check is signalled by an exception, so reaching the next line means the
		// signature matched; any exception yields false.
		try {
			crl.verify(signingKey);
			isVerify = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			isVerify = false;
		}

		return isVerify;
	}

	public X509CRL getCrl() {
		return crl;
	}
}
