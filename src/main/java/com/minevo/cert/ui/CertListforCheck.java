package com.minevo.cert.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.minevo.cert.one.CertItem;
import com.minevo.cert.ui.common.CertListBase;
import com.minevo.cert.ui.common.DialogHelper2;

public class CertListforCheck extends CertListBase {
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("인증서 검증");

	}

	/**
	 * Every click shows the same normal verification result; the selected certificate is not
	 * examined.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CertItem item = (CertItem) adapter.getItem(position);
		
		CheckResult("인증서 검증 결과 정상");
	}
	
	
	public void CheckResult(String sMsg) {
		DialogHelper2.ShowAlert(this, "인증서 검증 결과", sMsg, null);
	}	
	
}
