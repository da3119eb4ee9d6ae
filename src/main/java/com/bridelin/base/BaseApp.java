/*
 * Holds app-wide state for the activities: the current top activity, a network manager, a lazily
 * created LoginInfo and a static reference to itself set in onCreate. The navigation helpers build
 * an intent to the main activity class with clear-top and single-top flags and start it from the
 * top activity, so a top activity must be set first. finishApp either finishes the main activity
 * or sends it a FINISH_APP extra. isBackgroundProcess checks this process's importance.
 */
package com.bridelin.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.util.List;

import com.bridelin.net.NetworkManager;
import com.bridelin.util.Log;

/**
 *	BaseApp Class
 *
 *	네트워크 기능, 상태 관리 기능 등 공통 기능을 관리하는 Base App
 *
 */
public abstract class BaseApp extends Application {

	public static final String LOGOUT_REASON = "LOGOUT_REASON"; // 로그 아웃 파라미터

	public static final String RESET_NET_APP = "RESET_NET_APP"; // 네트워크 리셋 파라미터
	public static final String FINISH_APP = "FINISH_APP";

	public final String TAG = getClass().getSimpleName();

	protected Activity topActivity;
	private NetworkManager networkManager;
	/**
	 * Null until onCreate runs.
	 */
	private static BaseApp thisApp;
	
	/* =======================
	 * 맨 위의 activity get/set
	 * ======================*/
	public Activity getTopActivity() {
		return topActivity;
	}
	
	public void setTopActivity(Activity top) {
		topActivity = top;
	}
	
	public NetworkManager getNetworkManager() {
		return networkManager;
	}
	public void setNetworkManager(NetworkManager networkManager) {
		this.networkManager = networkManager;
	}
	
	public static BaseApp getInstance() {
		return thisApp;
	}

	/**
	 * 네트워크 리셋을 위한 메인으로 이동.
	 */
	public void gotoMainWithNetworkReset(){
		Log.w(TAG, "@ gotoMainWithNetworkReset()!!!");
		Intent intent = getGotoMainIntent();
		intent.putExtra(RESET_NET_APP, true);
		topActivity.startActivity(intent);
	}

	/**
	 * 로그 아웃을 위한 메인으로 이동.
	 */
	public void gotoMainWithLogout(String msg){
		Log.w(TAG, "@ gotoMainWithLogout()!!!");
		Intent intent = getGotoMainIntent();
		intent.putExtra(LOGOUT_REASON, msg);
		topActivity.startActivity(intent);
	}


	/**
	 * 메인으로 singletop 으로 이동.
	 */
	public void gotoMainActivity(){
		Log.w(TAG, "@ gotoMainActivity()!!!");
		Intent intent = getGotoMainIntent();
		topActivity.startActivity(intent);
	}

	protected Intent getGotoMainIntent() {
		// CLEAR_TOP with SINGLE_TOP removes activities above an existing main instance and
		// delivers the intent to it through onNewIntent instead of creating a new instance.
		Intent intent = new Intent(this, topActivityClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public abstract Class getTopActivityClass();
	protected final Class topActivityClass;
	/**
	 * The abstract method is called from the constructor, so subclass implementations run before
	 * their own fields are initialized and must return a value that does not depend on them.
	 */
	protected BaseApp() { topActivityClass = getTopActivityClass();}
	/**
	 * BASE Application Callbacks
	 */
	public void onCreate() {
		Log.e(TAG, "@ App is Starting!!!!!!!!!!!");
		thisApp = this;

		// Creates loginInfo up front because login and logout use the field directly, without the
		// null check.
		getLoginInfo();
		super.onCreate();
	}

	public void onTerminate() {
		super.onTerminate();
	}


	private LoginInfo loginInfo = null;
	public LoginInfo getLoginInfo() {
		if(loginInfo == null){
			loginInfo = new LoginInfo();
		}
		return loginInfo;
	}

	public LoginInfo login(String loginId, String loginPw) {
		loginInfo.setId(loginId);
		loginInfo.setPw(loginPw);
		loginInfo.setIsLoggedIn(true);
		return loginInfo;
	}

	public void logout(){
		loginInfo.logout();
	}

	public void finishApp() {
		if( topActivityClass.isInstance(topActivity) ) {
			// 1. if it is main Activity..
			// 1-1 exit App
			Log.e(TAG, "@ finish Application with topActivity!!!");
			topActivity.finish();
		} else {
			// 2. Topactivity is Not MainActivity
			Log.e(TAG, "@ finish Application App!!!");
			// The FINISH_APP extra makes the main activity finish itself when it receives this
			// intent in onNewIntent.
			Intent intent = new Intent(this, topActivityClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(FINISH_APP, true);
			topActivity.startActivity(intent);
		}
	}

	/**
	 * 떠 있는 App  중에, 현재 App가  background 에 있는지 판단하는 Method
	 */
	public boolean isBackgroundProcess() {
		ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = actManager.getRunningAppProcesses();

		String packageName = getPackageName();

		// Looks up this app's own process and checks whether it is in the foreground.
		Log.i(TAG, "@ isBackgroundProcess() packageName=" + packageName);
		// Defaults to background when no process list is returned or this pid is not in it. Only
		// IMPORTANCE_FOREGROUND counts as foreground, so a visible but not foreground process is
		// reported as background.
		boolean isBackground = true;
		if (processes != null) {
			int myPid = android.os.Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == myPid) {
					isBackground = info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		Log.i(TAG, "@ isBackgroundProcess() isBackground="+isBackground);
		return isBackground;
	}

}
