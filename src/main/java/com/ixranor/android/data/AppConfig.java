/*
 * Parses the app JSON once into fields, keeps the raw text so save writes back exactly what was
 * given, and exposes the latest instance through static getters. Every successful construction,
 * direct or through load, replaces that instance, so the getters follow whichever object was built
 * last, even one never saved. The activated flag lives only in memory and is never written, so a
 * new process starts with it false.
 */
package com.ixranor.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixranor.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "app" object of the all-details reply, stored as JSON under "appconfig" in the "WIGI"
 * preferences. The static getters answer for the configuration last made or loaded (null before
 * any); markActivated and isActivated are the test mode.
 */
public class AppConfig {

	private static final String PREFS_NAME = "WIGI";
	private static final String CONFIG_KEY = "appconfig";
	/**
	 * Null until the first successful construction; until then every static getter returns null.
	 */
	private static AppConfig current = null;
	private static boolean activated = false;
	/**
	 * The exact text given to the constructor; save writes this rather than rebuilding JSON from
	 * the fields.
	 */
	private String json;
	private String appId;
	private String clientId;
	private String iosName;
	private String iosId;
	private String gcmKey;
	private String packageName;
	private String bgImage;
	private boolean active;
	private boolean blocked;

	public AppConfig(String appObject) throws JSONException {
		JSONObject app = new JSONObject(appObject);
		json = appObject;
		// The null fallback keeps absent keys as null, and the static getters pass that null on.
		appId = app.optString("app_id", null);
		clientId = app.optString("client_id", null);
		iosName = app.optString("ios_name", null);
		iosId = app.optString("ios_id", null);
		gcmKey = app.optString("gcm_key", null);
		packageName = app.optString("package_name", null);
		bgImage = app.optString("bg_image", null);
		// A missing "active" or "blocked" key gives false.
		active = app.optBoolean("active", false);
		blocked = app.optBoolean("blocked", false);
		// Set last, after the parse succeeded; when new JSONObject throws, current keeps pointing
		// at the previous configuration.
		current = this;
	}

	public void save(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes before returning, so a load straight afterwards sees the new text.
		prefs.edit().putString(CONFIG_KEY, json).commit();
	}

	/**
	 * Returns null when no configuration has been saved or it cannot be read.
	 */
	public static AppConfig load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String stored = prefs.getString(CONFIG_KEY, null);
		if (stored == null)
			return null;
		try {
			// Building the object here also makes it the current configuration for the static
			// getters.
			return new AppConfig(stored);
		} catch (JSONException e) {
			Logger.error("AppConfig", e.toString());
			return null;
		}
	}

	public boolean isActive() {
		return active;
	}

	public boolean isBlockedApp() {
		return blocked;
	}

	/**
	 * The background image's path relative to the dashboard, e.g. "images/bg.png".
	 */
	public String readBgImageUrl() {
		return bgImage;
	}

	/**
	 * The name the background image is saved under: the last segment of its path, e.g. "bg.png".
	 */
	public String readBgImageName() {
		if (bgImage == null)
			return null;
		// With no '/' lastIndexOf gives -1, so the whole string is returned; a trailing '/' gives
		// an empty name.
		return bgImage.substring(bgImage.lastIndexOf('/') + 1);
	}

	/**
	 * The static getters read from current, not from the preferences, so their values come from
	 * the last constructed object.
	 */
	public static String getAppId() {
		return current == null ? null : current.appId;
	}

	public static String getClientId() {
		return current == null ? null : current.clientId;
	}

	public static String getIosName() {
		return current == null ? null : current.iosName;
	}

	public static String getIosId() {
		return current == null ? null : current.iosId;
	}

	public static String getGcmKey() {
		return current == null ? null : current.gcmKey;
	}

	public static String getPackageName() {
		return current == null ? null : current.packageName;
	}

	/**
	 * Only flips a static in-memory flag; nothing in this class resets or saves it.
	 */
	public static void markActivated() {
		activated = true;
	}

	public static boolean isActivated() {
		return activated;
	}
}
