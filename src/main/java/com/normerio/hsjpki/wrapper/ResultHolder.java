/*
 * Keeps the outputs of the last CmsProcessor operation. Content recovered by a verify or decrypt
 * call goes into signature, and an envelope call fills key, iv and info from the processor. Every
 * exception is rewrapped in a plain Exception with the original as its cause.
 */
package com.normerio.hsjpki.wrapper;

import com.normerio.hsjpki.cert.CmsProcessor;

public final class ResultHolder {
	private byte[] signature;
	private String info;
	private byte[] key;
	private byte[] iv;
	private CmsProcessor core;

	public ResultHolder() {
		core = new CmsProcessor();
		signature = null;
		key = null;
		iv = null;
		info = null;
	}

	public byte[] getKey() {
		return key;
	}

	public byte[] getSignature() {
		return signature;
	}

	public String getInfo() {
		return info;
	}

	public byte[] getIv() {
		return iv;
	}

	public boolean storeSignature(byte[] certPem, byte[] signatureBytes, String tag)
			throws Exception {
		try {
			// Unlike verifyAndStore, this does not clear signature first, so a failed check leaves
			// the previous value in place.
			boolean success = core.verifyContentInfo(certPem, signatureBytes, tag);
			if (success)
				signature = core.getDecryptedContent();
			return success;
		} catch (Exception ex) {
			throw new Exception(ex);
		}
	}

	public byte[] encryptAndStore(byte[] certPem, byte[] data, int cipherId)
			throws Exception {
		try {
			byte[] result = core.createEnvelopedData(certPem, data, cipherId);
			// key, iv and info are read only after createEnvelopedData returns, so a throw leaves
			// the values from the earlier call.
			key = core.getSymmetricKey();
			iv = core.getEncryptedContent();
			info = core.getResult();
			return result;
		} catch (Exception ex) {
			throw new Exception(ex);
		}
	}

	public boolean verifyAndStore(byte[] data, byte[] signatureBytes, String tag)
			throws Exception {
		// Cleared first, so after a failed check getSignature returns null.
		signature = null;
		try {
			boolean success = core.decryptAndCheck(data, signatureBytes, tag);
			if (success)
				signature = core.getDecryptedContent();
			return success;
		} catch (Exception ex) {
			throw new Exception(ex);
		}
	}
}
