/*
 * Reads the device's line-1 phone number through TelephonyManager, using a Context held in a
 * static field that each new instance overwrites.
 */
package com.minevo.cert.ui.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SASystem {
	private static Context _context = null;

	public SASystem(Context context) {
		_context = context;
	}

	public String getMyPhoneNumber() {
		TelephonyManager mgr = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
		String myNumber = mgr.getLine1Number();

		return myNumber;
	}
}
