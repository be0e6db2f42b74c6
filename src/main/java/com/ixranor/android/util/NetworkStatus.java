package com.ixranor.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NONE = 0;

	/**
	 * True only when an active network exists and reports connected; a null manager counts as
	 * offline.
	 */
	public static boolean isConnected(Context context) {

		// Get Connectivity Manager class object from Systems Services
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Get Active Network Interface from Connectivity Manager class Object.
		// This will require "Access_Network_State" permission. If not added in
		// menifest, Force closure error will be reported
		return cm != null && cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected();

	}


	/**
	 * Wifi and mobile map to their constants; any other type or no active network gives TYPE_NONE.
	 * A network that is active but not yet connected still counts.
	 */
	public static int getConnectionType(Context context) {
		int status = TYPE_NONE;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {

			// connected to wifi
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				status = TYPE_WIFI;

			else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				status = TYPE_MOBILE;
		}
		return status;
	}
}
