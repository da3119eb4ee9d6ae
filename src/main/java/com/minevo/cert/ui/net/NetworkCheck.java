/*
 * Reports whether the device has a connected Wi-Fi or mobile network, using the
 * ConnectivityManager fetched once in the constructor. networkCheck is true when either network is
 * connected. The two "only" methods combine wifiCheck and Check3g to tell the two networks apart.
 */
package com.minevo.cert.ui.net;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkCheck {
	/** connect check */
	public static final int connect_internet = 0;
	public static final int connect_reject = 1;

	/** MOBILE */
	private static final int MOBILE = ConnectivityManager.TYPE_MOBILE;
	/** WIFI */
	private static final int WIFI = ConnectivityManager.TYPE_WIFI;

	/** Context */
	private Context mContext;

	private ConnectivityManager mConnManager;

	public NetworkCheck(Context context) {
		mContext = context;
		mConnManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Wifi, Mobile Check
	 */
	public boolean networkCheck() {
		return Check3g()
				|| mConnManager.getNetworkInfo(WIFI).isConnected();
	}

	/**
	 * Wifi Check
	 */
	public boolean wifiCheck() {
		return mConnManager.getNetworkInfo(WIFI).isConnected();
	}

	/**
	 * 3G Check
	 */
	public boolean Check3g() {
		// The mobile lookup is null-checked because devices without mobile networking return null
		// for TYPE_MOBILE.
		return mConnManager.getNetworkInfo(MOBILE) != null
				&& mConnManager.getNetworkInfo(MOBILE).isConnected();
	}

	/**
	 * 3G only Check
	 */
	public boolean CheckOnly3g() {
		// For example, with Wi-Fi and mobile both connected this gives false, and with mobile
		// alone it gives true.
		return (!wifiCheck())? Check3g():false;
	}

	/**
	 * WIFI only Check
	 */
	public boolean CheckOnlyWIFI() {
		// True only when Wi-Fi is connected and mobile is not.
		return (wifiCheck() && (!Check3g()));
	}
	
}
