/*
 * Holds the current user's identifiers and app details in static fields shared by the whole
 * process, and copies most of them into a shared preferences file. init must run first, because it
 * stores the context that getUuid, the social id setters and cachePackageName use; it loads the
 * UUID, writes any ids already set by setSocialIds and caches the package name. The launch count
 * is stored as an int and cached as a string.
 */
package com.ixranor.android.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixranor.android.util.Logger;

public class UserPrefs {
	static Context appContext;
	static String facebookId;
	static String twitterId;
	static String memberId;
	static String emailId;

	private final static String UUID_KEY = "_UDID";
	private final static String UUID_PREFS = "_UU";
	/**
	 * Cached UUID; while it is null, getUuid reads a separate preferences file on each call.
	 */
	static String uuid = null;
	static String launchCount = null;
	static String token;
	static String contactNumber;
	static String trackingId;
	static String packageName;
	static String extraInfo;
	static String spareInfo;
	static String reservedInfo;

	public static void init(Context context) {
		appContext = context;
		SharedPreferences prefs = appContext.getSharedPreferences("WIGI", Activity.MODE_PRIVATE);
		uuid = getUuid();
		// setUuid here caches the stored value so that later getUuid calls skip the lookup.
		if (uuid == null) {
			Logger.info("USERDATA","Wait for UUID");
		} else {
			setUuid(uuid);
		}
		SharedPreferences.Editor editor = prefs.edit();
		// Only non-null ids are written, so setSocialIds must come before init for those values to
		// be saved.
		if (facebookId != null)
			editor.putString("mfbID", facebookId);
		if (twitterId != null)
			editor.putString("mtwitterID", twitterId);
		if (memberId != null)
			editor.putString("mID", memberId);
		if (emailId != null)
			editor.putString("memailID", emailId);
		if (uuid != null)
			editor.putString("mUUID", uuid);

		contactNumber = "5550100199";
		editor.commit();
		// Relies on appContext, which is set at the top of init.
		cachePackageName();
	}

	/**
	 * Only updates memory; init or the single setters write the values to preferences.
	 */
	public static void setSocialIds(String facebookIdValue,String twitterIdValue,String memberIdValue) {
		facebookId = facebookIdValue;
		twitterId = twitterIdValue;
		memberId = memberIdValue;
	}

	/**
	 * Reads the stored count once and caches its text, and incrementLaunchCount keeps the cache in
	 * step; for example, a stored 4 gives "4", and "5" after one increment.
	 */
	public static String getLaunchCount(Context context) {
		if (launchCount == null){
			SharedPreferences prefs = context.getSharedPreferences("WIGI", Activity.MODE_PRIVATE);
			int count  = prefs.getInt("launchcount", 0);
			launchCount = Integer.toString(count);
		}
		return launchCount;
	}

	/**
	 * Reads the stored count, adds one and commits it, updating the cached string as well.
	 */
	public static void incrementLaunchCount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("WIGI", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		int count  =  prefs.getInt("launchcount", 0);
		launchCount = Integer.toString(count + 1);
		editor.putInt("launchcount", count + 1);
		editor.commit();
	}
	public static boolean hasToken() {
		return token != null;
	}
	public static String getFacebookId() {
		return facebookId;
	}

	public static void setFacebookId(String facebookIdValue) {
		facebookId = facebookIdValue;
		SharedPreferences prefs = appContext.getSharedPreferences("WIGI", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("mfbID", facebookId);
		editor.commit();
	}

	public static String getTwitterId() {
		return twitterId;
	}

	public static void setTwitterId(String twitterIdValue) {
		twitterId = twitterIdValue;
		SharedPreferences prefs = appContext.getSharedPreferences("WIGI", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("mtwitterID", twitterId);
		editor.commit();
	}

	public static String getMemberId() {
		return memberId;
	}

	public static void setMemberId(String memberIdValue) {
		memberId = memberIdValue;
		SharedPreferences prefs = appContext.getSharedPreferences("WIGI", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("mID", memberId);
		editor.commit();
	}

	public static String getEmailId() {
		return emailId;
	}
	/**
	 * Unlike the other id setters, this one only updates memory; init writes the value later if it
	 * is set.
	 */
	public static void setEmailId(String emailIdValue) {
		emailId = emailIdValue;
	}


	/**
	 * Returns the stored value without caching it; a caller who wants it cached must pass it to
	 * setUuid.
	 */
	public static String getUuid() {
		if ( uuid == null){
			SharedPreferences prefs = appContext.getSharedPreferences(UUID_PREFS, Activity.MODE_PRIVATE);
			return prefs.getString(UUID_KEY, null);
		}
		return uuid;
	}

	public static void setUuid(String uuidValue) {
		uuid = uuidValue;
	}

	public static String getContactNumber() {
		return contactNumber;
	}
	public static void setTrackingId(String token) {
		trackingId = token;
	}
	public static String getTrackingId() {
		return trackingId;
	}
	
	public static void cachePackageName(){
		packageName  = appContext.getPackageName();
	}

	public static String getPackageName(){
		return packageName;
	}

}
