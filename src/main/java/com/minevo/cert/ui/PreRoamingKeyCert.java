/*
 * Collects a 10- or 13-digit number and passes it, together with the server address, port and an
 * image id read from the launching intent, to RoamingKeyCert. onCreate reads the intent extras
 * before building the handler and the UI. A button click checks the length and then the digits,
 * showing an alert that leads nowhere if either check fails. When RoamingKeyCert returns, each of
 * the four known result codes shows a message; confirming it posts FINISH to the handler, which
 * closes the activity.
 */
package com.minevo.cert.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minevo.cert.ui.common.ActivityTopBarBase;
import com.minevo.cert.ui.common.util.KUtil1;
import com.minevo.cert.ui.util.SADialog;

/**
 * 인증번호를 입력받아 로밍 인증서 가져오기 화면을 시작한다.
 **/
public class PreRoamingKeyCert extends ActivityTopBarBase implements View.OnClickListener{
	/**
	 * Matched against resultCode in onActivityResult; any other code shows nothing and leaves the
	 * screen open.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_TIME_OUT = 1;
	public static final int RESULT_ERROR = 2;
	public static final int RESULT_CANCEL = 3;

	private byte[] mSignPri;
	private byte[] mSignCert;
	/**
	 * Stay at these defaults unless Init finds an intent. A missing SERVER_PORT extra then becomes
	 * 0, not -1, because 0 is the default passed to getIntExtra.
	 */
	private String m_strServerUrl = null;
	private int m_nServerPort = -1;
	private int m_nImage1 = -1;
	private int m_nImage2 = -1;
	
	/**
	 * handler 작업용 메시지 & 작업 특성
	 */
	public static final int FINISH = 1019;
	/**
	 * Message codes handed to SADialog; the handler acts only on FINISH, so DO_NOTHING and
	 * DO_OPERATION_START fall into its default branch.
	 */
	public static final int DO_OPERATION_START = 1020;
	public static final int DO_NOTHING = 1021;

	/**
	 * 인증서 import 작업 진행을 위한 핸들러
	 */
	private Handler handlerPreCertImport;

	EditText txtIDN = null;
	ImageView ivExpalin = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Extras are read first so the values are in place before any click can forward them.
		Init();// 각종 데이터 초기화
		setTitle("인증서 가져오기");
		
		initHandler();
		InitUI();//사용자 화면 구성
		InitData();//데이터 관련 처리
	}
	
	/**
	 * 다이얼로그 결과 처리용 핸들러 초기화
	 */
	private void initHandler () {
		// Created in onCreate, so the handler is bound to the main thread's looper and finish()
		// runs there.
		handlerPreCertImport = new Handler () {
			@Override
			public void handleMessage(Message msg) {
				switch ( msg.what ) {
					case FINISH :
						finish();
						break;
					default:
						// nothing
						break;
				}
			}
		};
	}
	
	/**
	 * Intent 로 전달된 값을 읽는다.
	 * @see com.minevo.cert.ui.common.ActivityTopBarBase#Init()
	 */
	protected void Init(){
		super.Init();

		Intent in = getIntent();
		if(in != null) {
			m_nImage1 = in.getIntExtra("IMAGE_1", -1);
			m_nImage2 = in.getIntExtra("IMAGE_2", -1);
			
			m_strServerUrl = in.getStringExtra("SERVER_URL");
			m_nServerPort = in.getIntExtra("SERVER_PORT", 0);			
		}		
	}
	
	protected void InitUI() {
		_linear_layout.setBackgroundColor(Color.WHITE);
		_linear_layout.setBackgroundDrawable(KUtil1.loadImage(this, "com_minevo_getcert_01.png"));
		//---------------------------------------------------
		// 이미지 영역
		//---------------------------------------------------
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The weighted filler takes the remaining height, pushing the input row and the button
		// toward the bottom.
		params.weight = 1;
		KUtil1.AddLinearLayout(_linear_layout, params, LinearLayout.VERTICAL);

		//---------------------------------------------------
		// 인증번호 EditText 영역 
		//---------------------------------------------------
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(250, -2);
		LinearLayout ll = KUtil1.AddLinearLayout(_linear_layout, params4, LinearLayout.HORIZONTAL);
		params4.bottomMargin = 10;
		params4.gravity = Gravity.CENTER_HORIZONTAL;
		
		txtIDN = new EditText(this);
		txtIDN.setGravity(Gravity.CENTER);
		txtIDN.setFocusableInTouchMode(true);
		txtIDN.setInputType(0x00000002);
		ll.addView(txtIDN, params4);

		//---------------------------------------------------
		// 인증번호를 생성 요청하는 버튼영역
		//---------------------------------------------------
		LinearLayout.LayoutParams params41 = new LinearLayout.LayoutParams(250, -2);
		params41.bottomMargin = 40;
		params41.gravity = Gravity.CENTER_HORIZONTAL;

		ll = KUtil1.AddLinearLayout(_linear_layout, params41, LinearLayout.HORIZONTAL);
		
		// The id 1001 is the case handled in onClick.
		ImageButton btn  = KUtil1.AddImageButton(ll, params41, 1001
				, "com_minevo_default_btn.png", "인증번호 생성", this);
		btn.setId(1001);
		btn.setClickable(true);
	}
	
	/**
	 * 이 메소드는 특정문자가 숫자인지를 검사하여 
	 * 숫자가 아닌경우 false를 리턴한다. 
	 * @param str - 문자열 
	 * @return 숫자인경우true 
	 */
	private boolean isNumber(String str) {
		// Compares each byte with the ASCII digits '0'..'9'; e.g. "12345-6789" fails at '-' (0x2D
		// < 0x30). An empty string would return true, but the length check runs first.
		byte[] bt = str.getBytes();
		for (int i = 0; i < bt.length; i++) {
			if(bt[i]<0x30) {return false;}
			if(bt[i]>0x39) {return false;}
		}
		return true;	
	}	
	
	@Override
	public void onClick(View v) {
		Intent in = null;
		switch(v.getId()){
			case 1001:
				String idn = txtIDN.getText().toString();

				// 10자리 또는 13자리가 아닐 때
				if (! (idn.length() == 10 || idn.length() == 13)) {
					SADialog.showDialogOK(handlerPreCertImport, PreRoamingKeyCert.this
							, "입력 오류", "10자리 또는 13자리가 아닙니다.", DO_NOTHING);
					return;
				}
				if(!isNumber(idn)) {
					SADialog.showDialogOK(handlerPreCertImport, PreRoamingKeyCert.this
							, "입력 오류", "숫자만 입력해야 합니다.", DO_NOTHING);
					return;
				}
				in = new Intent(this, com.minevo.ui.app.RoamingKeyCert.class);
				in.putExtra("IMAGE_2", m_nImage2);
				in.putExtra("SERVER_URL", m_strServerUrl);
				in.putExtra("SERVER_PORT", m_nServerPort);
				in.putExtra("USER_IDN", txtIDN.getText().toString());

				// The request code is not checked in onActivityResult.
				startActivityForResult(in, 0);
				break;
		}
	}
	
	public void InitData(){
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 결과 데이터가 없으면 종료
		if(data == null) this.finish();		
		else {
			switch(resultCode) {
			case RESULT_OK: //   0 : 확인
				String strMsg = data.getStringExtra("MESSAGE");
				SADialog.showDialogOK(handlerPreCertImport, PreRoamingKeyCert.this
						, "저장 완료", strMsg, FINISH);
				break;
			case RESULT_ERROR: //   2 : error
				strMsg = data.getStringExtra("MESSAGE");
				SADialog.showDialogOK(handlerPreCertImport, PreRoamingKeyCert.this
						, "MESSAGE", strMsg, FINISH);
				break;
			case RESULT_TIME_OUT: //   1 : time out
				strMsg = data.getStringExtra("MESSAGE");
				// Timeout and cancel fall back to default text when MESSAGE is missing; the OK and
				// error branches pass strMsg on as received, which may be null.
				if (strMsg == null) { strMsg = "시간 경과"; }
				SADialog.showDialogOK(handlerPreCertImport, PreRoamingKeyCert.this
						, "MESSAGE", strMsg, FINISH);
				break;
			case RESULT_CANCEL: //   3 : 사용자 취소
				strMsg = data.getStringExtra("MESSAGE");
				if(strMsg == null) { strMsg = "사용자 취소"; }
				SADialog.showDialogOK(handlerPreCertImport, PreRoamingKeyCert.this
						, "MESSAGE", strMsg, FINISH);
				break;
	        }		
		}
	}
}
