/*
 * Static helpers that show one-button alert dialogs, an OK/Cancel dialog, and long or short
 * toasts. Dialogs whose OK button must report back store the caller's Handler and a command code
 * in static fields. The click listener reads those fields and posts the code as an empty message
 * to that Handler.
 */
package com.minevo.cert.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

public class SADialog {
	private static Context mContext;
	private static Handler mHandler;
	private static CheckBox mNetCheckBox;
	public static int dialog_command = 0;

	/**
	 * title and message are string resource ids, resolved by the builder.
	 */
	public static void showDialogOK(Context context, int title, int message) {
		AlertDialog.Builder aDlgBuilder = new AlertDialog.Builder(context);
		aDlgBuilder.setTitle(title);
		aDlgBuilder.setMessage(message);
		aDlgBuilder.setPositiveButton("확인", null);
		aDlgBuilder.show();
	}

	public static void showDialogOK(Context context, int title, String message) {
		AlertDialog.Builder aDlgBuilder = new AlertDialog.Builder(context);
		aDlgBuilder.setTitle(title);
		aDlgBuilder.setMessage(message);
		aDlgBuilder.setPositiveButton("확인", null);
		aDlgBuilder.show();
	}

	public static void showDialogOK(Context context, String title, String message) {
		AlertDialog.Builder aDlgBuilder = new AlertDialog.Builder(context);
		aDlgBuilder.setTitle(title);
		aDlgBuilder.setMessage(message);
		aDlgBuilder.setPositiveButton("확인", null);
		aDlgBuilder.show();
	}

	/**
	 * The listener reads mHandler and dialog_command at click time, not when the dialog is built,
	 * so a later call that replaces them changes what an earlier dialog still on screen will send.
	 */
	public static void showDialogOK(final Handler cb_handler,
			Context context, String title, String message, int command) {
		AlertDialog.Builder aDlgBuilder = new AlertDialog.Builder(context);
		aDlgBuilder.setTitle(title);
		aDlgBuilder.setMessage(message);
		mHandler = cb_handler;
		dialog_command = command;
		aDlgBuilder.setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mHandler.sendEmptyMessage(dialog_command);
					}
				});

		aDlgBuilder.show();
	}

	/**
	 * OK posts message 0 to cb_handler; Cancel only dismisses. mHandler is shared with
	 * showDialogOK, so the last dialog shown decides which Handler receives the click.
	 */
	public static void showNetworkDialogOK(final Handler cb_handler,
			Context context, int title) {
		AlertDialog.Builder aDlgBuilder;
		mContext = context;
		mHandler = cb_handler;
		aDlgBuilder = new AlertDialog.Builder(context);
		aDlgBuilder.setTitle(title);
		LayoutInflater linflater = LayoutInflater.from(mContext);
		View dlgView = null;
		// the checkbox is never created here, so it may be absent
		if (mNetCheckBox != null) {
			mNetCheckBox.setChecked(true);
		}
		aDlgBuilder.setView(dlgView);
		aDlgBuilder.setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mHandler.sendEmptyMessage(0);
					}
				});

		aDlgBuilder.setNegativeButton("취소",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {

					}
				});

		aDlgBuilder.show();

	}
	
	

	public static void showToast(Context context, String msg) {
		Toast tost = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		tost.show();
	}

	public static void showToastShort(Context context, String msg) {
		Toast tost = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		tost.show();
	}

	/**
	 * Instance method: gravity is NO_GRAVITY, so xoff and yoff are applied as plain pixel offsets.
	 */
	public void showToastShort(Context context, View parent, String msg, int xoff, int yoff) {

		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.NO_GRAVITY, xoff, yoff);
		toast.show();
	}
}
