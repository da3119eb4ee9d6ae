/*
 * Shows the certificate guide, the first of three tab screens. onCreate sets the layout, titles
 * the top bar and highlights this screen's own tab image. onClick switches to the download screen
 * (AHFWDCE002) or the management screen (AHFWDCE003) by starting that activity and finishing this
 * one.
 */
package com.bramevik.ui.app.sign;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.ixtatia.ectax.R;
import com.minevo.cert.ui.common.ActivityBase;

/**
 * 
 * 인증서안내
 * 
 */

public class AHFWDCE001 extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ahfwdce001);

		topUI();
		ButtonStyle();
	}

	// 상단 제목 처리
	private void topUI() {
		TextView top_title_name = (TextView) findViewById(kr.co.ixtatia.ectax.R.id.top_title_name);
		Button top_title_btn = (Button) findViewById(kr.co.ixtatia.ectax.R.id.top_title_btn);

		if(top_title_name == null){
			Log.d("AHFWDCE001", "topUI title_name is null.");
		}
		
		top_title_name.setText("인증서 안내");
		// GONE takes the title button out of the layout entirely, while the other two tab screens
		// use INVISIBLE and keep its space.
		top_title_btn.setVisibility(View.GONE);
	}

	// Tab버튼 setting
	private void ButtonStyle() {
		/* 인증서 안내 */
		ImageView appraisal = (ImageView) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn1);
		appraisal.setBackgroundDrawable(getResources().getDrawable(
				kr.co.ixtatia.ectax.R.drawable.hf_01_main_btn_01_on));
	}

	/*
	 * 버튼 클릭 이벤트
	 */
	public void onClick(View v) {

		Intent intent = null;

		switch (v.getId()) {
		// Tapping the tab already shown returns early, so no intent is built and the screen stays
		// as it is.
		case kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn1:

			/* 인증서 안내 페이지 */
			return;

		case kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn2:

			/* 인증서 다운로드 페이지 */
			intent = new Intent(this, AHFWDCE002.class);
			break;

		case kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn3:

			/* 인증서 관리 페이지 */
			intent = new Intent(this, AHFWDCE003.class);
			break;

		default:
			break;
		}

		// CLEAR_TOP with SINGLE_TOP reuses an instance of the target tab already in the task
		// instead of stacking a new one. finish then drops this screen, and the zero transition
		// makes the switch look instant.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

}
