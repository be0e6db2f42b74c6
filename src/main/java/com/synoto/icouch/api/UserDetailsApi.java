/*
 * Builds GET requests against two fixed endpoints by appending query parameters, sends them
 * through Util.getResponse, and reduces each reply to the raw response string or a success flag.
 * setRegistrationID stores the dummy tokens returned for a user without a token in the
 * "CNWKSharedPref" preferences. setUserLocation and setAppVersion fall back to
 * Util.getUserDummyTokenNew when no user token exists. Every method logs and swallows its
 * exceptions, so callers see only null or false when something fails.
 */
package com.synoto.icouch.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.ixranor.android.Ixranor;

import org.json.JSONObject;

public class UserDetailsApi {
	
	private static final String TAG = "UserDetailsApi::";

	/**
	 * The base URL already carries a query string, so every parameter is appended starting with
	 * '&'.
	 */
	private static final String USER_DETAILS_URL = "http://api.service.example/web_api/api_signup.aspx?key=API_KEY_PLACEHOLDER";

	/**
	 * Used here only by setColorCode, which identifies the user with the old-format token rather
	 * than the new one.
	 */
	private static final String USER_INTERACTION_URL = "http://api.service.example/apps/activity.aspx?key=API_KEY_PLACEHOLDER";

	/**
	 * This method used to link dummy token with registration ID.
	 * And If user token is available, user token & registration ID will be linked.
	 * 
	 * @param context instance of {@link Context}
	 * @param registrationId registration ID
	 * @return server response, or null on failure
	 */
	public static String setRegistrationID(Context context, String registrationId) {
		// Stays null if getResponse or any earlier step throws, and that null is what the caller
		// gets back.
		String strResponse = null;
		// Stays empty unless a TokenNumber is parsed from the response, and it is passed to
		// setAlternateID below either way.
		String userDummyTokenOld = "";
		try {
			SharedPreferences sharedPref = context.getSharedPreferences("CNWKSharedPref", Context.MODE_PRIVATE);
			String userToken = Util.getUserTokenNew(context);
			String url = USER_DETAILS_URL;
			
			// With no user token, the ID is sent as deviceid under actid 21. With a token, it is
			// linked to that token as androidid under actid 3, and the dummy-token handling below
			// is skipped.
			if (Util.isEmptyString(userToken)) {
				url += "&actid=21" + "&deviceid=" + registrationId;
			} else { 
				url += "&token=" + userToken + "&actid=3" + "&androidid=" + registrationId;
			}
			
			Log.e(TAG, "Set Registration ID URL: " + url);
			strResponse = Util.getResponse(url);
			Log.e(TAG, "Set Registration ID Response: " + strResponse);
			
			// Only the tokenless path expects a dummy token back. data.TokenNumber is kept as the
			// old token, and the Image field, passed through Util.getUserTokenAsImage, becomes the
			// new one.
			if (Util.isEmptyString(userToken)) {
				if (!Util.isEmptyString(strResponse)) {
					try {
						JSONObject object = new JSONObject(strResponse);
						try {
							JSONObject jsonUser = object.getJSONObject("data");
							userDummyTokenOld = jsonUser.getString("TokenNumber");
							String userDummyTokenNew = 
									Util.getUserTokenAsImage(jsonUser.getString("Image"));
							// Both keys are written in one commit and only after both fields
							// parsed, because an exception from getString skips the editor
							// entirely.
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putString("user_dummy_token_old", userDummyTokenOld);
							editor.putString("user_dummy_token_new", userDummyTokenNew);
							editor.commit();
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			}
			
			// Runs even when the response was empty or could not be parsed. Error is caught as
			// well as Exception, so a failure inside setAlternateID cannot escape this method.
			if (Util.isEmptyString(userToken)) {
				try {
					Ixranor.getInstance(context).setAlternateID(userDummyTokenOld);
				} catch (Exception e) {
					Log.e(TAG, e);
				} catch (Error e) {
					Log.e(TAG, e);
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return strResponse;
	}
	
	/**
	 * This method used to set user location.
	 * 
	 * @param context instance of {@link Context}
	 * @param city city
	 * @param country country
	 * @return true if user location has been set; otherwise false
	 */
	public static boolean setUserLocation(Context context, String city, String country) {
		boolean status = false;
		try {
			String userToken = Util.getUserTokenNew(context);
			// Falls back to the dummy token. If both tokens are empty, no request is made and
			// false is returned.
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(context);
			}
			
			if (!Util.isEmptyString(userToken)) {
				// City and country are URL-encoded because they are free text, while the token is
				// appended as is.
				String url = USER_DETAILS_URL + "&actid=4" + "&token="
							 + userToken + "&city=" + Util.getURLEncodedString(city)
							 + "&country=" + Util.getURLEncodedString(country);
				
				Log.i(TAG, "Set User Location URL: " + url);
				String strResponse = Util.getResponse(url);
				Log.i(TAG, "Set User Location Response: " + strResponse);
				
				// The constructor throws on null or non-JSON text, and getJSONObject throws when
				// there is no "success" object. The catch then leaves status false, so true means
				// only that a "success" object was present.
				JSONObject jsonObj = new JSONObject(strResponse);
				if (jsonObj != null) {
					JSONObject jsonSuccess = jsonObj.getJSONObject("success");
					if (jsonSuccess != null) {
						status = true;
					}
				}
				
			} else {
				Log.e(TAG, "setUserLocation: User token is empty");
			}
			
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return status;
	}
	
	/**
	 * This method used to set the application version in server.
	 * 
	 * @param context instance of {@link Context}
	 * @param version application version
	 * @return true if version has been set successfully in server; otherwise false
	 */
	public static boolean setAppVersion(Context context, String version) {
		boolean status = false;
		try {
			String userToken = Util.getUserTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(context);
			}
			
			// Uses the same token fallback as setUserLocation. version is appended without
			// encoding.
			if (!Util.isEmptyString(userToken)) {
				String url = USER_DETAILS_URL + "&actid=8" + "&token=" 
								+ userToken + "&appversion=" + version;
				Log.i(TAG, "Set App Version URL: " + url);
				String strResponse = Util.getResponse(url);
				Log.i(TAG, "Set App Version Response: " + strResponse);
				
				JSONObject jsonObj = new JSONObject(strResponse);
				if (jsonObj != null) {
					JSONObject jsonSuccess = jsonObj.getJSONObject("success");
					if (jsonSuccess != null) {
						status = true;
					}
				}
			} else {
				Log.e(TAG, "setAppVersion: User token is empty");
			}
			
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return status;
	}
	
	/**
	 * This method used to set color code
	 * 
	 * @param context instance of {@link Context}
	 * @param scheduleId scheduleId
	 * @param colorCode color code
	 * @param answerId answerId (not sent to the server)
	 * @return true color set was success; otherwise false
	 */
	public static boolean setColorCode(Context context, String scheduleId, String colorCode, String answerId) {
		boolean status = false;
		try {
			// Reads the old-format token and posts to the interaction endpoint. scheduleId and
			// colorCode are appended without encoding.
			String userToken = Util.getUserTokenOld(context);
			String url = USER_INTERACTION_URL + "&actid=3" + "&token="
						+ userToken + "&scheduleid=" + scheduleId + "&color=" + colorCode;
			
			Log.i(TAG, "Set Color URL: " + url);
			String strResponse = Util.getResponse(url);
			Log.i(TAG, "Set Color Response: " + strResponse);
			
			JSONObject jsonObj = new JSONObject(strResponse);
			if (jsonObj != null) {
				JSONObject jsonSuccess = jsonObj.getJSONObject("success");
				if (jsonSuccess != null) {
					status = true;
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return status;
	}
}
