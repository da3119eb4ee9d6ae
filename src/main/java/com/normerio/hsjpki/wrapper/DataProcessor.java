/*
 * Reads certificate details through a CertificateManager once loadData has accepted an encoded
 * certificate. The ready flag gates every getter: before a successful load, each returns an empty
 * string (an empty byte array for getRawBytes), and checkValid returns false. The getter names
 * don't match what they return, so go by the manager call each one makes.
 */
package com.normerio.hsjpki.wrapper;

import com.normerio.hsjpki.cert.CertificateManager;

public final class DataProcessor {
	private CertificateManager crypto;
	/**
	 * Set only by a successful loadData and never cleared. After one good load, a later failed
	 * load leaves the getters reading the manager's current state.
	 */
	private boolean ready;

	public String getText() {
		return ((this.ready) ? this.crypto.getSubjectCommonName()
				: new String(""));
	}

	public boolean loadData(byte[] input) throws Exception {
		if (this.crypto.loadCertificateFromBytes(input)) {
			this.ready = true;
			return true;
		}

		return false;
	}

	public String getSecondary() {
		return ((this.ready) ? this.crypto.getNotBeforeFormatted() : 
			new String(""));
	}

	public byte[] getRawBytes() {
		return ((this.ready) ? this.crypto.getSerialNumberBytes() : new String(
				"").getBytes());
	}

	public String getDigestHex() {
		// Returns the subject name's display string.
		return ((this.ready) ? this.crypto.getSubject().toDisplayString() : new String(""));
	}

	public String getTitle() {
		return ((this.ready) ? this.crypto.getNotAfterText() : new String(""));
	}

	public String getInfoText() {
		return ((this.ready) ? this.crypto.getSignatureAlgorithm() : new String(
				""));
	}

	/**
	 * Returns the issuer name's display string.
	 */
	public String getNameHex() {
		return ((this.ready) ? this.crypto.getIssuerName().toDisplayString() : 
			new String(""));
	}

	public boolean checkValid() throws Exception {
		return ((this.ready) && (this.crypto.isWithinValidity()));
	}

	public String getHeader() {
		// Only the first certificate policy, at index 0, is reported.
		return ((this.ready) ? this.crypto.getPolicyOid(0) : 
			new String(""));
	}

	public String getBody() {
		return ((this.ready) ? this.crypto.getNotBeforeText() : 
			new String(""));
	}

	public String getFooter() {
		return ((this.ready) ? this.crypto.getNotAfterFormatted() : 
			new String(""));
	}

	public String getMeta() {
		return ((this.ready) ? this.crypto.getIssuerCommonName() : 
			new String(""));
	}

	public DataProcessor() {
		this.ready = false;

		this.crypto = new CertificateManager();
	}
}
