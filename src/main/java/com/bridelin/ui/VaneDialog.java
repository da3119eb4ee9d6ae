/*
 * ProgressDialog subclass whose second constructor sets the message when the dialog is created.
 */
package com.bridelin.ui;

import android.app.ProgressDialog;
import android.content.Context;

public class VaneDialog extends ProgressDialog {
	public VaneDialog(Context context) {
		super(context);
	}

	public VaneDialog(Context context, String msg) {
		super(context);
		this.setMessage(msg);
	}
}
