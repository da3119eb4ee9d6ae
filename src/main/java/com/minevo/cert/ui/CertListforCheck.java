/*
 * Lists certificates and checks a tapped one with CertificateManager. It shows either a fixed
 * success message or the manager's own error message in an alert.
 */
package com.minevo.cert.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.minevo.cert.one.CertItem;
import com.minevo.cert.ui.common.CertListBase;
import com.minevo.cert.ui.common.DialogHelper2;
import com.normerio.hsjpki.cert.CertificateManager;

public class CertListforCheck extends CertListBase {
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("인증서 검증");

	}

	/**
	 * Loads the chosen certificate and checks its validity dates; shows the library's message when it fails.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CertItem item = (CertItem) adapter.getItem(position);
		CertificateManager cert = new CertificateManager();
		try {
			// Success needs both a true load from the item's file and validate(0) returning 0. A
			// false load, a non-zero result or an exception all fall through to the error message
			// below.
			if (cert.loadCertificateFromFile(item.certFile) && cert.validate(0) == 0) {
				CheckResult("인증서 검증 결과 정상");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		CheckResult(cert.getErrorMessage());
	}
	
	
	public void CheckResult(String sMsg) {
		DialogHelper2.ShowAlert(this, "인증서 검증 결과", sMsg, null);
	}	
	
}
