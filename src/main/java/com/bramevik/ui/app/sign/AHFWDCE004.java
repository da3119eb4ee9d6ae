/*
 * Shows the details of one certificate received in the "selectedCertItem" intent extra and lets
 * the user open the password-change screen or delete the certificate. onCreate sets up the title
 * bar and the highlighted third tab, reads the item, then loadViews fills the text fields and
 * wires the two bottom buttons. The activity itself listens to the delete confirmation, so the
 * dialog's answer comes back to onClick(DialogInterface, int), which removes the certificate and
 * closes the screen. selectedItem is shared by the button listeners and the deletion step.
 */
package com.bramevik.ui.app.sign;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.ixtatia.ectax.R;
import com.minevo.cert.one.CertItem;
import com.minevo.cert.ui.common.ActivityBase;
import com.minevo.cert.ui.common.DialogHelper2;
import com.minevo.util.CertUtil;
import com.minevo.util.FileUtil;

/**
 * 인증서 상세 화면
 */
public class AHFWDCE004 extends ActivityBase implements
		DialogInterface.OnClickListener {

	/**
	 * Certificate shown on this screen; it is set in onCreate and cleared after a deletion.
	 */
	CertItem selectedItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ahfwdce004);
		topUI();
		ButtonStyle();

		// This must run before loadViews, which dereferences selectedItem for every text field.
		selectedItem = (CertItem) getIntent().getParcelableExtra("selectedCertItem");

		this.loadViews();
		
	}

	private void topUI() {
        TextView top_title_name = (TextView) findViewById(kr.co.ixtatia.ectax.R.id.top_title_name);
        Button top_title_btn = (Button) findViewById(kr.co.ixtatia.ectax.R.id.top_title_btn);
        
        top_title_name.setText("인증서 상세보기");
        top_title_btn.setVisibility(View.INVISIBLE);
        
    }
	private void ButtonStyle() {
        ImageView appraisal = (ImageView) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn3);
        appraisal.setBackgroundDrawable(getResources().getDrawable(kr.co.ixtatia.ectax.R.drawable.hf_01_main_btn_03_on));
    }
	/**
	 * The third tab is this screen's own tab, so it does nothing. CLEAR_TOP with SINGLE_TOP brings
	 * an existing target activity to the front instead of stacking a new one, and finish() removes
	 * this screen from the back stack.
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
		// A transition of 0, 0 switches screens without animation.
		overridePendingTransition(0, 0);
		finish();
	}
	protected void loadViews() {
		TextView tv01 = (TextView) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce004_top_line1);
		TextView tv02 = (TextView) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce004_top_line2);
		TextView tv03 = (TextView) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce004_top_line3);
		TextView tv04 = (TextView) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce004_top_line4);

		TextView tv05 = (TextView) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce004_middle_line2);
		TextView tv06 = (TextView) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce004_middle_line4);
		TextView tv07 = (TextView) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce004_middle_line6);
		TextView tv08 = (TextView) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce004_middle_line8);
		tv01.setText("공인인증서");
		tv02.setText(selectedItem.auth_name);
		tv03.setText(selectedItem.issue_org);
		tv04.setText("만료일 : " + selectedItem.exp_date);
		tv05.setText("이 인증서는 공인인증서 입니다.");
		tv06.setText(selectedItem.version);
		tv07.setText(selectedItem.serialNumber);
		tv08.setText(selectedItem.signAlgorithm + "," + selectedItem.oid);

		Button pwUpdateButton = (Button) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce004_bottom_btn1);
		Button deleteButton = (Button) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce004_bottom_btn2);

		pwUpdateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AHFWDCE004.this,
						AHFWDCE005.class);
				// The same item is passed on so the password screen can read its certFile.
				intent.putExtra("selectedCertItem", selectedItem);

				AHFWDCE004.this.startActivity(intent);
				AHFWDCE004.this.overridePendingTransition(0, 0);
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passing this activity as the listener routes the user's choice to
				// onClick(DialogInterface, int) below.
				DialogHelper2.ShowAlertYESNO(AHFWDCE004.this, "인증서 삭제", selectedItem._name_for_list + "을 삭제 하시겠습니까?", AHFWDCE004.this);
			}
		});
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();

		if (selectedItem != null) {
			try {
				// The directory part of certFile is passed, so CertUtil receives the certificate's
				// folder rather than the single file.
				CertUtil.deleteCert(FileUtil
						.extractDirPart(selectedItem.certFile));
			} catch (RuntimeException e) {
				e.printStackTrace();
				// On failure the error message closes the screen, and the return skips the success
				// message.
				DialogHelper2.ShowErrorMsgAndAvtivityFinish(this, "인증서를 삭제할 수 없습니다.");
				return;
			}
		}
		// Clearing the item keeps the deleted certificate from being used again by this activity.
		selectedItem = null;
		DialogHelper2.ShowErrorMsgAndAvtivityFinish(this, "인증서를 삭제하였습니다.");
	}
}
