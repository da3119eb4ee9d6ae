/*
 * Runnable that, when run, shows an OK alert with the stored message on the given activity.
 * Pressing OK finishes the app through BaseApp, and if DialogHelper skips the dialog for an empty
 * message, nothing happens.
 */
package com.bridelin.ui;

import android.app.Activity;

import com.bridelin.base.BaseApp;
import com.bridelin.util.DialogHelper;

public class AppFinishDialog implements Runnable {
	
	private Activity topActivity ;
	private String finishMessage ;

	public AppFinishDialog( Activity topActivity, String finishMessage ) {
		this.topActivity = topActivity;
		this.finishMessage = finishMessage ;
	}
	
	@Override
	public void run() {
		DialogHelper.alertDialog (
			topActivity, 
			"종료",
			this.finishMessage,
			new DialogHelper.CallBack() {					
				@Override
				public void onPressButton(DialogHelper.ALERT btnType) {
					BaseApp.getInstance().finishApp();
				}
			});
	}

}
