/*
 * Wraps one SharedPreferences file behind a singleton built on first use. The named getters and
 * setters are shorthands over the generic getString and putString, which also accept any other
 * key. Every write opens its own editor and commits it alone, so each call is a separate write.
 */
package com.ixranor.android.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own values, kept in the "_UU" preferences: the UDID under "_UDID" (where
 * UserPrefs.getUuid reads it), the user's lid under "_lid", the ids under "app_id" and "client_id"
 * (where IxranorApi reads them) and the referring lid under "_rlid". Writes use commit(), so the
 * request thread reads them at once.
 */
public class SharedPrefs {

	private static final String PREFS_NAME = "_UU";
	private static final String UDID_KEY = "_UDID";
	private static final String LID_KEY = "_lid";
	private static final String APP_ID_KEY = "app_id";
	private static final String CLIENT_ID_KEY = "client_id";
	private static final String REFERRER_LID_KEY = "_rlid";
	private static SharedPrefs instance = null;
	private SharedPreferences prefs;

	/**
	 * MODE_PRIVATE keeps the file readable only by this app.
	 */
	private SharedPrefs(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's context is kept; later calls return the same instance.
	 */
	public static SharedPrefs getInstance(Context context) {
		if (instance == null)
			instance = new SharedPrefs(context);
		return instance;
	}

	public void setAppId(String appId) {
		putString(APP_ID_KEY, appId);
	}

	public void setClientId(String clientId) {
		putString(CLIENT_ID_KEY, clientId);
	}

	public String getUuid() {
		return getString(UDID_KEY);
	}

	public void setUuid(String uuid) {
		putString(UDID_KEY, uuid);
	}

	public String getLid() {
		return getString(LID_KEY);
	}

	public void setLid(String lid) {
		putString(LID_KEY, lid);
	}

	/**
	 * Writes the value that getReferrerLid reads back.
	 */
	public void setRlValue(String lid) {
		putString(REFERRER_LID_KEY, lid);
	}

	public String getReferrerLid() {
		return getString(REFERRER_LID_KEY);
	}

	/**
	 * Returns null when nothing is stored under key.
	 */
	public String getString(String key) {
		// A value stored under key as another type makes SharedPreferences throw
		// ClassCastException rather than return null.
		return prefs.getString(key, null);
	}

	public void putString(String key, String value) {
		// Putting null removes the key, so a later getString returns null again.
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * Returns false when nothing is stored under key.
	 */
	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
}
