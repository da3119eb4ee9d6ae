/*
 * Changes the password of the certificate received in the "selectedCertItem" extra. onCreate reads
 * the item and sets up the title bar and the highlighted third tab. onChagnePasswordClicked
 * collects the old password and the new one typed twice, then hands them with the certificate file
 * to CertStatics.changeCertPassword. The two new entries are not compared here.
 */
package com.bramevik.ui.app.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.ixtatia.ectax.R;
import com.minevo.cert.one.CertItem;
import com.minevo.cert.one.CertStatics;
import com.minevo.cert.ui.common.ActivityBase;

/**
 * 인증서 비밀번호 재설정 화면 (View 부분)
 */
public class AHFWDCE005 extends ActivityBase {

	CertItem selectedItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ahfwdce005);
		selectedItem = (CertItem) getIntent().getParcelableExtra("selectedCertItem");
		topUI();
		ButtonStyle();
	}

	private void topUI() {
        TextView top_title_name = (TextView) findViewById(kr.co.ixtatia.ectax.R.id.top_title_name);
        Button top_title_btn = (Button) findViewById(kr.co.ixtatia.ectax.R.id.top_title_btn);
        
        top_title_name.setText("인증서 비밀번호 변경");
        top_title_btn.setVisibility(View.INVISIBLE);
        
    }
	private void ButtonStyle() {
        ImageView appraisal = (ImageView) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn3);
        appraisal.setBackgroundDrawable(getResources().getDrawable(kr.co.ixtatia.ectax.R.drawable.hf_01_main_btn_03_on));
    }
	/**
	 * Tab navigation works the same way as on the detail screen: the third tab is ignored, and the
	 * other tabs reuse the target activity and close this one.
	 */
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn1:
			intent = new Intent(this, AHFWDCE001.class);
			break;
		case kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn2:
			intent = new Intent(this, AHFWDCE002.class);
			break;
		case kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn3:
			return;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * The public (View) signature is the form a layout's android:onClick attribute binds to.
	 */
	public void onChagnePasswordClicked(View view) {

		String oldPass = ((EditText) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce005_edit1))
				.getText().toString();
		String newPass = ((EditText) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce005_edit2))
				.getText().toString();
		String newPass2 = ((EditText) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce005_edit3))
				.getText().toString();

		// selectedItem must not be null here, so this screen needs the extra that AHFWDCE004
		// supplies.
		CertStatics.changeCertPassword(this, this.selectedItem.certFile,
				oldPass, newPass, newPass2);
	}
}
