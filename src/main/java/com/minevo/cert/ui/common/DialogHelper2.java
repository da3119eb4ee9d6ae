/*
 * Static helpers that show one-button or two-button AlertDialogs with Korean labels. The overload
 * taking an Activity finishes that activity when its button is pressed, while the Context overload
 * only dismisses the dialog; Java picks the Activity version whenever the argument's static type
 * is an Activity. The error dialogs and ShowAlert set cancelable to false, so the button is the
 * only way out, while ShowAlertYESNO keeps the builder default and adds a cancel button that does
 * nothing. A missing confirm listener becomes a no-op.
 */
package com.minevo.cert.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

public class DialogHelper2 {
	/**
	 * Holds the last Activity passed to the first overload until its dialog is confirmed; each
	 * dialog's button finishes the activity it was shown for.
	 */
	private static Activity act=null;
	public static void ShowErrorMsgAndAvtivityFinish(final Activity activity,String message){
		act=activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Clears act only if no later call has replaced it, so confirming an older dialog
				// does not erase the newer activity.
				if(act==activity){
					act=null;
				}
				activity.finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static void ShowErrorMsgAndAvtivityFinish(Context context,String message){		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	public static void ShowAlert(Activity activity,String sTitle,String sMsg,DialogInterface.OnClickListener ok){
		// A null listener is replaced, so the button still simply closes the dialog.
		if(ok == null){
			ok = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			};
		}
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setCancelable(false);	    
	    builder.setMessage(sMsg).setTitle(sTitle)
	           .setPositiveButton("확인", ok);

	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	public static void ShowAlertYESNO(Activity activity,String sTitle,String sMsg,DialogInterface.OnClickListener ok){
		if(ok == null){
			ok = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			};
		}
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    builder.setMessage(sMsg).setTitle(sTitle)
	           .setPositiveButton("확인", ok);

	    AlertDialog alert = builder.create();
	    alert.show();
	}	
	
    public String getPhoneNumber(Context context)
    {
        //use the TelephonyManager to get the phone's number.
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs the phone-state permission, and the number may be null or empty when the device
        // does not know it.
        String myNumber = mgr.getLine1Number();
        return myNumber;
    }	
}
