/*
 * On package-added or package-removed broadcasts, ensures the "SDK_VERSION" preferences file
 * records "1.0.1" under "SDKV". It reads the stored value first, then touches the intent extras
 * and returns silently if they fail to unparcel. Any other action is only logged.
 */
package com.ixranor.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixranor.android.util.Logger;

public class UpgradeReceiver extends BroadcastReceiver {

	private static final String TAG = "Upgrade Receiver";
	private static final String GLOBALSDKVERSIONPREFNAME = "SDK_VERSION";
	private static final String GLOBALSDKVERSIONNAME = "SDKV";
	private String sdkVersion;
	Context mcontext = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info(TAG, "Enter Upgrade Receiver");
		mcontext = context;
		SharedPreferences globalPrefs = mcontext.getSharedPreferences(
				GLOBALSDKVERSIONPREFNAME, Context.MODE_PRIVATE);
		// This is null when the version has never been written.
		sdkVersion = globalPrefs.getString(GLOBALSDKVERSIONNAME, null);
		// Process the intents
		try {

			Bundle i = intent.getExtras();
			if (i != null) {
				Logger.debug(TAG, "Extras is NOT null");
				// touching the extras unparcels them, so a malformed bundle throws here
				i.containsKey(null);
			}
		} catch (Exception e) {
			return;
		}
		
		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")
				|| intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			Logger.info(TAG, "intent:" + intent +  " action:" + intent.getAction());
			// The write happens only when the stored value differs from "1.0.1", which includes
			// the case where it is absent.
			if(!"1.0.1".equals(sdkVersion) ){
				globalPrefs.edit().putString(GLOBALSDKVERSIONNAME, "1.0.1").commit();
			}

		} else {
			Logger.debug(TAG, "Intent is not of type upgrade");
		}
	}

}
