/*
 * Shows a randomly generated authorization code and polls a roaming service on a background thread
 * until a certificate and private key arrive, then stores them and finishes with a result code and
 * a MESSAGE extra. onCreate reads the launching intent's extras and builds the screen. It fills
 * the code field and only then starts the worker, because run() reads that field once when it
 * configures RoamingService. The volatile bFinishCheck flag is the only stop signal shared between
 * the UI thread and the worker; the exit button, the back key and a FINISH message each set it.
 * Result codes are 0 for success, 1 for timeout, 2 when saving or parsing fails and 3 for a user
 * cancel.
 */
package com.minevo.cert.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.minevo.app.security.CertParser;
import com.minevo.app.security.CryptoException;
import com.minevo.app.security.RoamingService;
import com.minevo.app.security.StringUtility;
import com.minevo.cert.DispCalc;
import com.minevo.cert.ui.common.ActivityTopBarBase;
import com.minevo.cert.ui.common.util.KUtil1;
import com.minevo.util.CertUtil;

public class RoamingKeyCert extends ActivityTopBarBase implements Runnable, OnClickListener {
	/**
	 * Stop flag for this screen's polling loop in run(); the worker sees it after each 5-second wait,
	 * before it polls.
	 */
	public volatile boolean bFinishCheck = false;
	/**
	 * Connection settings, backdrop and field offsets copied from the intent extras in Init; the
	 * -1 and null starting values remain only when there is no intent.
	 */
	private String m_strServerUrl = null;
	private int    m_nServerPort = -1;
	private int    m_nBackImage = -1;
	private String m_strBackImage = null;
	private int    m_nAuthLeft = -1;
	private int    m_nAuthBottom = -1;	
	
	private int    m_nImage2 = -1;
	private String m_strIDN = null;
	EditText txtAuthCode = null;
	ImageView  ivExpalin = null;

	/**
	 * Message code for handlerRoamingKeyCert; the next two codes are 1020 and 1021, and the
	 * handler acts only on FINISH.
	 */
	public final static int FINISH = 1019;
	public static final int DO_OPERATION_START = FINISH + 1;
	public static final int DO_NOTHING = FINISH + 2;
	/**
	 * Static, so each run of initHandler from onCreate replaces it with a new Handler.
	 */
	private static Handler handlerRoamingKeyCert = null;
	@Override
	public void onBackPressed() {
		// Stops the worker at its next wake-up; this path sets no result code or MESSAGE extra.
		bFinishCheck = true;
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, and Init() sets the content
		// view, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//타이틀 없애기
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Screen size goes to DispCalc before InitUI, which computes its sizes and margins through
		// DispCalc.
		DispCalc.setDispHeight(display.getHeight());
		DispCalc.setDispWidth(display.getWidth());
		// Init() creates _linear_layout in the base class and reads the intent extras, and InitUI
		// depends on both.
		Init(); 
		setTitle("인증서 가져오기");
		
		initHandler();
		InitUI();
		InitData();
		// Started last so the worker reads the code InitData has already written.
		new Thread(this).start();
		
		
	}
	
	private void initHandler() {
		// Created on the UI thread during onCreate, so the no-argument Handler delivers its
		// messages on that thread's looper.
		handlerRoamingKeyCert = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FINISH:
					bFinishCheck = true;
					finish();
					break;
				}

			}
		};
	}
	
	@Override
	protected void Init(){
		super.Init();
		Intent in = getIntent();
		if(in != null){
			m_nImage2 = in.getIntExtra("IMAGE_2", -1);
			// Read Activity Param
			m_strServerUrl = in.getStringExtra("SERVER_URL");
			// getIntExtra gives 0 when SERVER_PORT is absent.
			m_nServerPort  = in.getIntExtra("SERVER_PORT", 0);
			m_strIDN       = in.getStringExtra("USER_IDN");
			m_nBackImage   = in.getIntExtra("BACK_IMAGE", -1);
			m_nAuthLeft    = in.getIntExtra("AUTH_TEXT_LEFT", -1);
			m_nAuthBottom  = in.getIntExtra("AUTH_TEXT_BOTTOM", -1);			
		}
	}
	
	/**
	 * Places the code field and the exit button over a backdrop taken from the BACK_IMAGE resource
	 * id or, when that extra is -1, from a bundled asset image.
	 */
	protected void InitUI(){
		_linear_layout.setBackgroundColor(Color.WHITE);
		if(m_nBackImage != -1){
			_linear_layout.setBackgroundDrawable(this.getResources().getDrawable(m_nBackImage));			
		}else{
			_linear_layout.setBackgroundDrawable(KUtil1.loadImage(this, "com_minevo_getcert_download.png"));
		}	
		LinearLayout.LayoutParams paramsAuth = new LinearLayout.LayoutParams(DispCalc.getCurWidth(200, 125), LinearLayout.LayoutParams.WRAP_CONTENT);
		// A positive AUTH_TEXT_BOTTOM is passed together with half of itself, e.g. 300 becomes
		// getCurHeight(300, 150); zero or a negative value falls back to the fixed pair 250 and
		// 125. The left offset below follows the same rule.
		if(m_nAuthBottom > 0){
			paramsAuth.topMargin = DispCalc.getCurHeight(m_nAuthBottom, m_nAuthBottom/2);
		}else{			
			paramsAuth.topMargin = DispCalc.getCurHeight(250, 125);
		}
		if(m_nAuthLeft > 0){
			paramsAuth.leftMargin = DispCalc.getCurWidth(m_nAuthLeft, m_nAuthLeft/2);
		}else{
			paramsAuth.leftMargin = DispCalc.getCurWidth(160, 75);
		}
		 txtAuthCode=new EditText(this);
		 txtAuthCode.setGravity(Gravity.CENTER);
		 // No touch focus and input type 0 keep the keyboard away, so the field only displays the
		 // generated code.
		 txtAuthCode.setFocusableInTouchMode(false);
		 txtAuthCode.setInputType(0);
		 _linear_layout.addView(txtAuthCode, paramsAuth);
		 
		 LinearLayout.LayoutParams paramsExit = new LinearLayout.LayoutParams(DispCalc.getCurWidth(250, 125), LinearLayout.LayoutParams.WRAP_CONTENT);
		 paramsExit.gravity = Gravity.CENTER_HORIZONTAL;
		 paramsExit.topMargin = DispCalc.getCurHeight(350, 150);
		 Button btn = KUtil1.AddButton(_linear_layout, paramsExit, "나가기");
		 // Id 1000 is the case that onClick handles.
		 btn.setId(1000);
		 btn.setTextSize(DispCalc.getCurHeight(14, 12));
		 btn.setClickable(true);
		 btn.setOnClickListener(this);
	}
	  
	/**
	 * Alternative layout that uses raw pixel margins instead of values computed through DispCalc.
	 */
	protected void InitUI_org(){
		_linear_layout.setBackgroundColor(Color.WHITE);
		if(m_nBackImage != -1){
			_linear_layout.setBackgroundDrawable(this.getResources().getDrawable(m_nBackImage));			
		}else{
			_linear_layout.setBackgroundDrawable(KUtil1.loadImage(this, "com_minevo_getcert_download.png"));
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.weight=1;
		KUtil1.AddLinearLayout(_linear_layout, params, LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		if(m_nAuthBottom > 0){
			params4.bottomMargin = m_nAuthBottom;
		}else{			
			params4.bottomMargin = 142;
		}
		if(m_nAuthLeft > 0){
			params4.leftMargin = m_nAuthLeft;
		}else{
			params4.leftMargin = 80;
		}
		// The right margin mirrors the left one against 155: the default left margin of 80 gives
		// 75, and a left margin of 100 gives 55.
		params4.rightMargin = 155 - params4.leftMargin;
		params4.gravity=Gravity.CENTER_HORIZONTAL;
		LinearLayout ll =KUtil1.AddLinearLayout(_linear_layout,params4, LinearLayout.HORIZONTAL);
		txtAuthCode=new EditText(this);
		txtAuthCode.setGravity(Gravity.CENTER);
		txtAuthCode.setFocusableInTouchMode(false);
		txtAuthCode.setInputType(0);
		ll.addView(txtAuthCode, params4);
     
    LinearLayout.LayoutParams params41 = new LinearLayout.LayoutParams(250, LayoutParams.WRAP_CONTENT);
    params41.bottomMargin = 40;
    params41.gravity=Gravity.CENTER_HORIZONTAL;
    LinearLayout lay = KUtil1.AddLinearLayout(_linear_layout, params41, LinearLayout.HORIZONTAL);
    Button btn = KUtil1.AddButton(lay, params41, "나가기");
    btn.setId(1000);
    btn.setTextSize(14);
    btn.setClickable(true);
    btn.setOnClickListener(this);
	}
	
	/**
	 * Alternative layout with a 480x600 explanatory image, a label and the code field; an
	 * m_nImage2 below 1, including its -1 default, selects the bundled image.
	 */
	protected void InitUI_old(){
		_linear_layout.setBackgroundColor(Color.WHITE);
		FrameLayout layout= new FrameLayout(this);
		KUtil1.setBG(layout,"keypad/vkc_bg_down.png");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.weight=1;
		LinearLayout ll2 = KUtil1.AddLinearLayout(_linear_layout, params, LinearLayout.VERTICAL);
		LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(480, 600);
		paramsImage.topMargin = 0;
		ivExpalin = new ImageView(this);
		ivExpalin.setScaleType(ScaleType.FIT_XY);
		
		if(m_nImage2 < 1){
			KUtil1.AddImageView(ll2, paramsImage, "com_minevo_getcert_download.png");			
		}else{
			KUtil1.AddImageView(ll2, paramsImage, m_nImage2);			
		}
		ll2.addView(ivExpalin, paramsImage);
		
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params4.gravity=Gravity.CENTER_HORIZONTAL;
		KUtil1.AddTextView(KUtil1.AddLinearLayout(_linear_layout,params4, LinearLayout.HORIZONTAL), params4, "인증번호").setTextColor(Color.BLACK);
		LinearLayout.LayoutParams params41 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout ll=KUtil1.AddLinearLayout(_linear_layout,params41, LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params2.weight=1;
		txtAuthCode=new EditText(this);
		txtAuthCode.setGravity(Gravity.CENTER);
		txtAuthCode.setFocusableInTouchMode(false);
		txtAuthCode.setInputType(0);
		ll.addView(txtAuthCode, params2);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params5.gravity=Gravity.CENTER_HORIZONTAL;
		Button btn = KUtil1.AddButton(KUtil1.AddLinearLayout(_linear_layout,params5, LinearLayout.HORIZONTAL), params5, "나가기");
		btn.setId(1000);
		btn.setTextSize(14);
		btn.setClickable(true);
		btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case 1000:
			intent = getIntent();
			// The launching intent is reused as the result intent, so the caller reads the MESSAGE
			// extra from it along with result code 3.
			intent.putExtra("MESSAGE", "요청에 의해 가져오기를 중단합니다.");
			setResult(3,intent);
			// Lets the worker exit at its next wake-up instead of polling again.
			bFinishCheck = true;					
			finish();
			break;
		}
	}
	
	
	public void InitData(){
		// run() sends this same 8-character text to the roaming service, so it must be set before
		// the worker starts.
		txtAuthCode.setText(StringUtility.genRandom(8));
	}
	/**
	 * Certificate and private key bytes, filled only by run() after a successful poll.
	 */
	private byte mSignCert[];
	private byte mSignPri[];
	@Override
	public void run() {
		int nIdx=0;
		RoamingService rs=new RoamingService();
		// Configured once, so later changes to the field would not reach the service.
		rs.initData(m_strServerUrl, m_nServerPort, m_strIDN, txtAuthCode.getText().toString());
		
		while(!bFinishCheck){
			try {
				// Each pass waits 5 seconds first; an interrupt is only logged and does not end
				// the loop.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Checked again after the wait, so a cancel that arrives during the sleep skips the
			// network poll.
			if (bFinishCheck) {
				break;
			}
			nIdx++;
			System.out.println("nIdx="+nIdx);
			// At 5 seconds per pass, nIdx reaches 121 after about 605 seconds, so processRoaming
			// runs at most 120 times, close to the 10 minutes the message names; the result code
			// is 1.
			if(nIdx > 120){
				Intent intent = getIntent();
				intent.putExtra("MESSAGE", "시간이 경과하여 종료합니다.(10분)");
				setResult(1,intent);		
				finish();
				return;
			}
			
			int rv = rs.processRoaming();
			// Any nonzero return is treated as not ready yet: it is logged, and the next pass
			// polls again.
			if( rv != 0 ){
				System.out.println("processRoaming==>("+rv+"):"+rs.getErrorString());		
				continue;
			}
			mSignCert = rs.getCertificate();
			mSignPri = rs.getPrivateKey();			
			System.out.println("processRoaming OK:"+mSignCert.length+","+mSignPri.length+"");
			
			try{
					// The parse below runs only after writeCert has returned, so a parse failure
					// reports code 2 even though the write already went through.
					CertUtil.writeCert(mSignCert, mSignPri);			
					CertParser cp = new CertParser();
					boolean isSucess = cp.parseCertData(mSignCert);					
					if(!isSucess){
						throw new CryptoException("Certificate file parse exception!");
					}
					String subjectCN = cp.getSubjectCN();			
					Intent intent = getIntent();
					// The success message carries the subject CN from the parsed certificate, with
					// result code 0.
					intent.putExtra("MESSAGE", "공인인증서 이동이 완료되었습니다.("+subjectCN+")");
					setResult(0,intent);		
					finish();	
			}catch (Exception e) {
				// Any exception from writing or parsing, including the CryptoException above, ends
				// the screen with code 2 and the exception text appended.
				Intent intent = getIntent();
				intent.putExtra("MESSAGE", "키와 인증서를 가져왔으나 저장에 실패했습니다.:"+e.toString());
				setResult(2,intent);
				finish();
			}
			// One fetched certificate ends the worker, whether storing it succeeded or not.
			return;
		}
		
		// Reached only when the flag ends the loop; this path sets no result.
		System.out.println("RoamingKeyCert run() end. (bFinishCheck==true)");
	}
	
}
