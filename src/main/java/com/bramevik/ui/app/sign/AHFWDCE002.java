/*
 * Download tab that collects an identification number and launches RoamingKeyCert2 for a result.
 * The intent carries the relay server address, the number and layout extras. When that activity
 * returns RESULT_OK, or returns the completion message, the user is moved to the management tab.
 * onClick switches tabs the same way as the other two screens, with this tab as the no-op case.
 */
package com.bramevik.ui.app.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.ixtatia.ectax.R;
import com.minevo.cert.ui.common.ActivityBase;
import com.bridelin.util.Util;

	/**
	 * 
	 * 인증서 발급 및 재발급
	 * 
	 */
	public class AHFWDCE002 extends ActivityBase {

		/**
		 * Bound in topUI, and fetchAuthNumberClicked reads it, so topUI must run in onCreate
		 * before any click.
		 */
		EditText juminNumBox;
		EditText authNumBox;

		/**
		 * Prefix of the returned message that onActivityResult treats as success whatever result
		 * code came back.
		 */
		static final String RESULT_OK_MSG = "공인인증서 이동이 완료되었습니다.";
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.ahfwdce002);

			topUI();
			ButtonStyle();
		}

		// 상단 제목 처리
		private void topUI() {
			TextView top_title_name = (TextView) findViewById(kr.co.ixtatia.ectax.R.id.top_title_name);
			Button top_title_btn = (Button) findViewById(kr.co.ixtatia.ectax.R.id.top_title_btn);
			juminNumBox = (EditText) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce002_resident_input);
			top_title_name.setText("인증서 다운로드");
			top_title_btn.setVisibility(View.INVISIBLE);
		}

		// Tab버튼 setting
		private void ButtonStyle() {
			/* 인증서 다운로드 */
			ImageView appraisal = (ImageView) findViewById(kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn2);
			appraisal.setBackgroundDrawable(getResources().getDrawable(
					kr.co.ixtatia.ectax.R.drawable.hf_01_main_btn_02_on));
		}

		/*
		 * 버튼 클릭 이벤트
		 */
		public void onClick(View v) {
			Intent intent = null;

			switch (v.getId()) {
			case kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn1:
				/* 인증서 안내 페이지 */
				intent = new Intent(this, AHFWDCE001.class);
				break;

			case kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn2:
				/* 인증서 다운로드 페이지 */
				return;

			case kr.co.ixtatia.ectax.R.id.ahfwdce_top_menu_btn3:
				/* 인증서 관리 페이지 */
				intent = new Intent(this, AHFWDCE003.class);
				break;

			default:
				break;
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}

		/*
		 * Button1 : Authenticate 버튼 클릭 이벤트
		 */
		public void fetchAuthNumberClicked(View v) {

			// getText().toString() never yields null, so in effect only an empty field is
			// rejected; whitespace-only input passes.
			if ((juminNumBox.getText().toString() != null && !juminNumBox
					.getText().toString().equals(""))) {

				Intent in = new Intent(this, RoamingKeyCert2.class);
				// ectax.relay.host / ectax.relay.port point it elsewhere (the stand-in in stubs/relay)
				in.putExtra("SERVER_URL", System.getProperty("ectax.relay.host", "www.certserver.example"));
				// A non-numeric ectax.relay.port value makes parseInt throw NumberFormatException
				// here, before the activity starts.
				in.putExtra("SERVER_PORT", Integer.parseInt(System.getProperty("ectax.relay.port", "9010")));
				in.putExtra("USER_IDN",
						juminNumBox.getText().toString());
				in.putExtra("BACK_IMAGE",
						kr.co.ixtatia.ectax.R.drawable.com_minevo_getcert_download);
				in.putExtra("AUTH_TEXT_LEFT", 190); // Auth Text Postion
				in.putExtra("AUTH_TEXT_BOTTOM", 180);
				// Request code 0 is the same value as REQUEST_CODE_GET_AUTH, which
				// onActivityResult checks.
				startActivityForResult(in, 0);
			} else {
				Toast.makeText(this, "사업자등록번호를 입력하세요.", Toast.LENGTH_SHORT)
						.show();
			}
		}

		/*
		 * Roaming 처리가 완료된 후 작업을 한다.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			System.err.println("requestCode=" + requestCode + " resultCode=" + resultCode);
			
			// A non-empty MESSAGE is always toasted. If it starts with RESULT_OK_MSG, the local
			// resultCode is replaced with RESULT_OK, so a RESULT_CANCELED return carrying that
			// message still leads to the management tab.
			if(data!=null){
				String resultMsg = data.getStringExtra("MESSAGE");
				
		         if(Util.isNotEmpty(resultMsg)){
		        	 Toast.makeText(this, resultMsg, Toast.LENGTH_SHORT).show();
		        	 if(resultMsg.startsWith(RESULT_OK_MSG)){
		        		 resultCode = Activity.RESULT_OK;
		        	 }
		         }
			}
			

			// On success the user lands on the management tab, reusing an existing instance via
			// CLEAR_TOP with SINGLE_TOP, and this download tab is finished.
			if (requestCode == REQUEST_CODE_GET_AUTH && resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(this, AHFWDCE003.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		}

		private int REQUEST_CODE_GET_AUTH = 0;
	}
