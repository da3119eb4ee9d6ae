/*
 * Static helpers for an Activity: starting another activity with specific intent flags, checking
 * whether mobile data or Wi-Fi is connected, and showing or hiding the soft keyboard for an
 * EditText.
 */
package com.bridelin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class AnUtil {

	public static void startActivityNoHistory(Activity acty, Class<?> toGoClass) {
		Intent intent = new Intent(acty,toGoClass);
		// NO_HISTORY keeps the started activity off the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);				
		acty.startActivity(intent);						
	}
	
	public static void startActivityClearSingleTop(Activity acty, Class<?> toGoClass) {
		Intent intent = new Intent(acty,toGoClass);
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and removes the
		// activities above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);				
		acty.startActivity(intent);						
	}
	
	public static void startActivityPreviousIsTop(Activity acty, Class<?> toGoClass) {
		Intent intent = new Intent(acty,toGoClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);				
		acty.startActivity(intent);				
		// The caller finishes right after starting the target, so the new screen replaces it.
		acty.finish();
	}
	
	public static boolean isNetworkConnectionAvailable(Activity activity) {
		ConnectivityManager conManager  = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean is3GUsable = false;
		boolean isWifiUsable = false;

		// getNetworkInfo may return null for a network type the device lacks, hence the check. A
		// network counts only when it is both available and connected.
		if (mobile != null && mobile.isAvailable() && mobile.isConnected())
			is3GUsable = true;
		
		if (wifi.isAvailable() && wifi.isConnected())
			isWifiUsable = true;
		
		if (is3GUsable || isWifiUsable) {
			return true ;
		} else {
			return false ;
		}
	}
	
	
    public static void hideKeyboard(Activity acty, EditText myEdit){
    	InputMethodManager imm = (InputMethodManager)acty.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(myEdit.getWindowToken(), 0);
    }
    
    public static void showKeyboard(Activity acty, EditText myEdit){
    	InputMethodManager imm = (InputMethodManager)acty.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(myEdit, 0);
    }
	
	
	
}
