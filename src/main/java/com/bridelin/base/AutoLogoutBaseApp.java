/*
 * Schedules an automatic logout with AlarmManager and handles the resulting broadcasts in one
 * receiver. onCreate builds one broadcast PendingIntent for the alert action and one for the
 * notification action. Once initBroadCastReceiver registers the receiver, it starts the alert
 * alarm when the screen turns off in the foreground and cancels it when the screen turns on. When
 * an alarm fires, the receiver checks the login state and whether the process is in the
 * background. It then either returns to the main activity with a logout message or posts a
 * notification and logs out.
 */
package com.bridelin.base;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.bridelin.util.HdUtil;
import com.bridelin.util.Log;

/**
 * AutoLogout 기능이 있는 App class
 *
 */
public abstract class AutoLogoutBaseApp extends BaseApp {

	public static final String ACTION_AUTO_LOGOUT_ALERT_FILRE = "com.hd.action.ACTION_AUTO_LOGOUT_ALERT_FILRE";
	public static final String ACTION_AUTO_LOGOUT_NOTIFICATION_FILRE = "com.hd.action.ACTION_AUTO_LOGOUT_NOTIFICATION_FILRE";

	/**
	 * Fixed notification id shared by showLogoutNotification and cancelNotification, so a new
	 * notice replaces the earlier one and cancelling removes exactly that one.
	 */
	public static final int AUTO_LOGOUT_ID = 1234;
	public static final String PREFERENCES_NAME = "PREFERENCES_NAME";
	public static final String PREF_AUTO_LOGOUT_TIME = "PREF_AUTO_LOGOUT_TIME";

	PendingIntent autoLogoutNotificationOperation;
	PendingIntent autoLogoutAlertOperation;

	/**
	 * Seconds before logout; it is overwritten from preferences each time a timer starts and also
	 * fills the logout message, so the message shows the last started timer's value.
	 */
	int autoLogoutTime = 300; // 5 minutes

	@Override
	public void onCreate() {
		super.onCreate();
		Intent intent = new Intent(ACTION_AUTO_LOGOUT_NOTIFICATION_FILRE);
		// Both PendingIntents use request code 0, but their intents differ by action, so they are
		// separate alarms and cancelling one leaves the other scheduled.
		autoLogoutNotificationOperation = PendingIntent.getBroadcast(this, 0, intent, 0);
		Intent alertIntent = new Intent(ACTION_AUTO_LOGOUT_ALERT_FILRE);
		autoLogoutAlertOperation = PendingIntent.getBroadcast(this, 0, alertIntent, 0);
	}

	public void removeBroadCastReceiver() {
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// for example when both finishApp and onTerminate reach here; the catch keeps that from
		// crashing.
		try {
			unregisterReceiver(sleepChecker);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		removeBroadCastReceiver();
	}

	@Override
	public void finishApp() {
		// Only when the main activity is on top does the base finishApp finish it directly, so the
		// receiver is unregistered first in that case.
		if( topActivityClass.isInstance(topActivity) ) {
			// if it is main Activity..
			// exit App
			removeBroadCastReceiver();
			Log.e(TAG, "@ finish Application with topActivity!!!");
		}
		super.finishApp();
	}

	private SleepModeCheckReceiver sleepChecker = new SleepModeCheckReceiver();

	class SleepModeCheckReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "@@@ intent.getAction()=", intent.getAction());

			// When the phone is screen off
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// Screen-off in the foreground schedules the alert alarm, whose handler acts only
				// while the app is in the foreground.
				if (!isBackgroundProcess()) {
					startAutologoutTimer(autoLogoutAlertOperation);
				}
			}

			// When Screen Has been turn on
			if (action.equals(Intent.ACTION_SCREEN_ON)) {

				if (!isBackgroundProcess()) {
					cancelAutologoutTimer(autoLogoutAlertOperation);
				}
			}

			if (action.equals(ACTION_AUTO_LOGOUT_ALERT_FILRE)) {
				// An alarm can still fire after a manual logout, so a logged-out state ends
				// handling without navigating or notifying.
				if(!getLoginInfo().isLoggedIn()){
					Log.w(TAG, "@@ NOT LOGGEDIN !!!!!!!!");
					return;
				}
				if (!isBackgroundProcess()) {
					String showMessage = getLogoutMessage();
					gotoMainWithLogout(showMessage);
				}
			}
			if (action.equals(ACTION_AUTO_LOGOUT_NOTIFICATION_FILRE)) {
				if(!getLoginInfo().isLoggedIn()){
					Log.w(TAG, "@@ NOT LOGGEDIN !!!!!!!!");
					return;
				}
				// The notification path acts only in the background and the alert path only in the
				// foreground, so each alarm does nothing in the other state.
				if (isBackgroundProcess()) {
					String showMessage = getLogoutMessage();

					Log.v(TAG, "@@ time showMessage=", showMessage);
					showLogoutNotification(showMessage);
				}
			}
		}
	}

	private String getLogoutMessage() {
		String showMessage = "고객님의 안전한 금융거래를 위하여 로그인 후 "
				+ HdUtil.getTimeText(autoLogoutTime)
				+ " 동안 서비스 이용이 없어 자동 로그아웃 되었습니다. 이용해 주셔서 감사합니다.";
		return showMessage;
	}

	private void showLogoutNotification(String showMessage) {
		Log.e(TAG, "@@ showLogoutNotification!!!!!!!!!!!!!!");
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		CharSequence from = getAppName();
		CharSequence msg = "자동 로그아웃";

		Intent intent = getGotoMainIntent();
		Log.v(TAG, "@@ time 22 showMessage=", showMessage);
		intent.putExtra(LOGOUT_REASON, showMessage);

		// FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so tapping
		// the notification opens the main activity with this message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notif = new Notification(android.R.drawable.stat_notify_error, msg, System.currentTimeMillis());

		notif.setLatestEventInfo(this, from, msg, contentIntent);
		// Alternating off and on durations in milliseconds: wait 100, vibrate 250, wait 100,
		// vibrate 500.
		notif.vibrate = new long[] { 100, 250, 100, 500 };
		notificationManager.notify(AUTO_LOGOUT_ID, notif);

		// Log out
		getLoginInfo().logout();
	}

	abstract String getAppName();

	public void startAutologoutTimer() {
		// The no-arg form schedules the notification broadcast, which acts only if the app is
		// still in the background when it fires.
		startAutologoutTimer(autoLogoutNotificationOperation);
	}

	public void startAutologoutTimer(PendingIntent autoLogoutOperation) {
		if(!getLoginInfo().isLoggedIn()){
			// 로그인 하지 않았으면 상위에서 Call 되었다고,
			//  자동 로그아웃 처리 진행하지 않는다.
			Log.d(TAG, "@@ startAutologoutTimer NOT logged in. Return");
			return;
		}else{
			Log.e(TAG, "@@ startAutologoutTimer!!!!!!!!!!!!!!");
		}

		SharedPreferences pref = getSharedPreferences(PREFERENCES_NAME, 0);
		// Example: a stored 600 sets the alarm 600000 ms from now; a missing key gives 300, and a
		// stored 0 is also turned into 300 below.
		autoLogoutTime = pref.getInt(AutoLogoutBaseApp.PREF_AUTO_LOGOUT_TIME, 300);

		if (autoLogoutTime == 0) {
			// settting에서 넘어온 값이 없을때 default 5분
			autoLogoutTime = 300;
		}

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC alarms do not wake the device, and setting again with the same PendingIntent
		// replaces the pending alarm, restarting the countdown.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + (autoLogoutTime * 1000), autoLogoutOperation);
		Log.w(TAG, "@ AUTO LOGOUT TIMER Started with time", autoLogoutTime);
	}

	public void cancelAutologoutTimer(PendingIntent autoLogoutOperation) {
		Log.e(TAG, "@@ cancelAutologoutTimer!!!!!!!!!!!!!!");
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(autoLogoutOperation);
		Log.w(TAG, "@ AUTO LOGOUT TIMER CANCELED!!");
	}

	/**
	 * The receiver is registered only here, not in onCreate.
	 */
	public void initBroadCastReceiver() {

		// Intent Filter 생성.
		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_SCREEN_OFF); // 화면 off
		filter.addAction(Intent.ACTION_SCREEN_ON); // 화면 on
		filter.addAction(ACTION_AUTO_LOGOUT_ALERT_FILRE);
		filter.addAction(ACTION_AUTO_LOGOUT_NOTIFICATION_FILRE);

		Log.e(TAG, "SleepModeCheckReceiver registered!!!!");
		this.registerReceiver(sleepChecker, filter);
	}

	public void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(AUTO_LOGOUT_ID);
	}

}
