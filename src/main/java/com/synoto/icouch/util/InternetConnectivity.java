/*
 * Reports whether the device has a connected active network by asking ConnectivityManager. Having
 * no active network at all (a null NetworkInfo) and any exception both count as offline, so
 * callers get false rather than an error.
 */
package com.synoto.icouch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectivity {

	private static final String TAG = "InternetConnectivity::";

	/**
	 * True when the active network is connected.
	 */
	public static boolean isInternetConnected(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			Log.e(TAG, e);
			return false;
		}
	}
}
