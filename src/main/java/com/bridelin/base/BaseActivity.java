package com.bridelin.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.bridelin.ui.VaneDialog;
import com.bridelin.util.Log;

public abstract class BaseActivity extends Activity {

	protected final String TAG = getClass().getSimpleName();
	private VaneDialog progressBar;

	/***	공통 method 및 변수	***************************************************************************************/
	private String progressBarMsg = "데이터 처리중...";

	/* common return key value */
	public static final String RETURN_ACTIVITY = "RETURN_ACTIVITY";

	protected final BaseActivity context = this;

	public VaneDialog getProgressBar(){
		return this.progressBar;
	}

	public String getProgressBarMsg() {
		return progressBarMsg;
	}

	public void setProgressBarMsg(String progressBarMsg) {
		this.progressBarMsg = progressBarMsg;
	}

	/***	onCreate Method  **********************************************************************************/
	protected final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// If login needed...
		if( isNeedLogin() ) {
			Intent login = new Intent(this, getLoginActivityClass());

			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				login.putExtras(getIntent().getExtras()); // extras passing
			}
			// The class name lets the login screen return to the activity that asked for it.
			login.putExtra(RETURN_ACTIVITY, this.getClass().getName()); // return class passing
			startActivity(login);
			finish();
		}else{
			onCreate2(savedInstanceState);
		}
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the main activity honours FINISH_APP, which BaseApp.finishApp delivers with
		// CLEAR_TOP | SINGLE_TOP.
		if( getApp().getTopActivityClass().isInstance(this) ) {
			// 1. if it is main Activity..
			boolean isFinishApp = intent.getBooleanExtra(BaseApp.FINISH_APP, false);
			if( isFinishApp ) {
				// App 을 종료하라고 보낸 Intent 인 경우..App 종료
				finish();
			}
		}
	}

	protected void onCreate2(Bundle savedInstanceState) {
	}

	/**	onResume Method  **********************************************************************************/
	protected final void onResume() {
		super.onResume();

		if( isNeedLogin() ) {
			// 로그인이 필요한데도 맨 top Activity 라면, 이상한 상태 이므로
			// goto Main Activity for login
			getApp().gotoMainActivity();
		}else{
			onResume2();
		}
	}

	protected void onResume2() {
		// top Activity 설정
		getApp().setTopActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopProgress();

		// Timer 설정 부분.
		if (getApplication() instanceof AutoLogoutBaseApp) {
			// The check runs 1 s after pausing, so when another screen of this app has come to the
			// front the app is not background and no timer starts.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AutoLogoutBaseApp alApp = (AutoLogoutBaseApp) getApplication();
					if(alApp.isBackgroundProcess()){
						alApp.startAutologoutTimer();
					}
				}
			}, 1000);
		}
	}

	protected void startProgress(String progressMsg) {
		Log.d(TAG, "@ startProgress ", progressMsg);
		// Only one dialog at a time; a dialog already showing is kept.
		if (progressBar == null || ! progressBar.isShowing()) {
			Log.d(TAG, "@ startProgress() show Progress bar : ");
			try {
				// Showing can throw when the window is no longer valid; the failure is only
				// logged.
				progressBar = new VaneDialog(this, progressMsg);
				progressBar.setCancelable(false);
				progressBar.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void startProgress() {
		Log.d(TAG, "@ BaseActivty startProgress()");
		startProgress(getProgressBarMsg());
	}


	protected void stopProgress() {
		if (progressBar != null) {
			try{
				progressBar.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/** 로그인이 필요 한지 여부 */
	protected boolean isNeedLogin() {

		boolean resultVal = false;

		// NeedLogin is a marker interface; activities without it never require login.
		if( this instanceof NeedLogin) {
			// 로그인이 필요한 Activity 인 경우..

			// 미로그인 상태 인경우
			if( ! getApp().getLoginInfo().isLoggedIn()) {
				resultVal = true;
			}
		}
		return resultVal;
	}

	/** 로그인 Activity class */
	public abstract Class getLoginActivityClass();

	protected BaseApp getApp() {
		BaseApp app = (BaseApp)getApplication();
		return app;
	}

	/**
	 * @return mobile network, wifi를 통해 접속 가능하면 true, 아니면 false 리턴
	 */
	public boolean isNetworkConnectionAvailable() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// 해당 네트워크가 없는 기기에서는 null 이 반환됨
		boolean is3GUsable = mobile != null && mobile.isAvailable() && mobile.isConnected() ? true : false;
		boolean isWifiUsable = wifi != null && wifi.isAvailable() && wifi.isConnected() ? true : false;

		if (is3GUsable || isWifiUsable) {
			return true;
		}
		return false;
	}
}
