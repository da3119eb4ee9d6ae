/*
 * Builds and shows non-cancelable AlertDialogs. The shorter overloads fill in defaults: "알림" as
 * the title, ALERT.OK as the type and the static button labels. All of them end in the
 * seven-argument method, which picks buttons by ALERT type. That method reports the pressed button
 * to an optional CallBack before dismissing.
 */
package com.bridelin.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;

public class DialogHelper {
    /**
     * These are public and non-final, so changing them affects every dialog built afterward,
     * because OK and OK_AND_CANCEL read them at build time.
     */
    public static String OK_TEXT ="확인" ;
    public static String CANCEL_TEXT ="취소" ;
    
	
    public enum ALERT {
        OK ,
        CANCEL ,
        OK_AND_CANCEL,
        /**
         * Passing CANCEL as a type matches no case in the switch, so the dialog gets no buttons;
         * CANCEL otherwise serves only as a value reported to callbacks.
         */
        USER_DEFINED
    };
	
	public interface CallBack {
		public void onPressButton(ALERT button);
	}
	
	
	public static void alertDialog(final Context context, String title, String msg, final ALERT type, final CallBack callback ) {
		alertDialog(context, title, msg, type, callback, OK_TEXT, CANCEL_TEXT);
	}
	
	public static void alertDialog(final Context context, String title, String msg, final ALERT type) {
		alertDialog(context, title, msg, type, null, OK_TEXT, CANCEL_TEXT);
	}
	

	public static void alertDialog(Context context, String msg) {
		alertDialog(context, "알림", msg, ALERT.OK);
	}

	public static void alertDialog(Context context, String msg, final CallBack callback ) {
		alertDialog(context, "알림", msg, ALERT.OK, callback, OK_TEXT, CANCEL_TEXT);
	}
	
	
	public static void alertDialog(Context context, String title, String msg) {
		alertDialog(context, title, msg, ALERT.OK);
	}
	
	public static void alertDialog(Context context, String title, String msg, final CallBack callback ) {
		alertDialog(context, title, msg, ALERT.OK, callback, OK_TEXT, CANCEL_TEXT);
	}
	
	/**
	 * Passes null as the cancel label, so a USER_DEFINED dialog built here gets only the custom OK
	 * button.
	 */
	public static void alertDialog(Context context, String title, String msg, final CallBack callback, final ALERT type, String customOkBtn ) {
		alertDialog(context, title, msg, type, callback, customOkBtn, null);
	}
	
	public static void alertDialog (Context context, 
									String title, 
									String msg, 
									final ALERT type , 
									final CallBack callback,
									String customOkBtn , 
									String customCancelBtn ) {		
		
		// When Util.isEmpty reports the message as empty, no dialog is built and no callback ever
		// fires.
		if (!Util.isEmpty(msg)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			// Back presses and outside taps cannot close the dialog, so a button press is the only
			// exit, and a dialog with no buttons stays open.
			alert.setCancelable(false);
			alert.setTitle(title);
			alert.setMessage(msg);
			
			// A null type throws NullPointerException here, because a switch on a null enum does.
			switch (type) {
				case OK :
					// Uses the static OK_TEXT rather than customOkBtn; custom labels apply only to
					// USER_DEFINED.
					alert.setPositiveButton(OK_TEXT, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (callback != null)
								callback.onPressButton(ALERT.OK);
							dialog.dismiss();
						}
					});
					break ;			
				case OK_AND_CANCEL :
					alert.setPositiveButton(OK_TEXT, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (callback != null)
								callback.onPressButton(ALERT.OK);
							dialog.dismiss();
						}
					});
					alert.setNegativeButton(CANCEL_TEXT, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (callback != null)
								callback.onPressButton(ALERT.CANCEL);
							dialog.dismiss();
						}
					});
					break ;
				case USER_DEFINED :
					// Each custom button is added only if its label is non-empty, so with both
					// labels empty the dialog has no buttons.
					if ( !TextUtils.isEmpty(customOkBtn) ) {
						alert.setPositiveButton(customOkBtn, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (callback != null)
									callback.onPressButton(ALERT.OK);
								dialog.dismiss();
							}
						});
					}
					
					if ( !TextUtils.isEmpty(customCancelBtn) ) {
						alert.setNegativeButton(customCancelBtn, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (callback != null)
									callback.onPressButton(ALERT.CANCEL);
								dialog.dismiss();
							}
						});
					}
					break ;
			}
			
			AlertDialog dialog = alert.create();
			dialog.show();
		}
	}
}
