/*
 * Sends profile, social-account and notification updates for the current user as GET requests with
 * query parameters. Each reply is read back as a success flag or as a short list of activity
 * counts. Each method builds its URL, calls Util.getResponse, parses the reply with org.json and
 * catches every exception, so a failure shows up only as false or an empty list. Most calls
 * identify the user by Util.getUserTokenNew, feedback uses the old-format token, and
 * setFacebookCredentials takes the token from its caller. Beyond the two constant endpoint URLs,
 * the calls share no state.
 */
package com.synoto.icouch.api;

import android.content.Context;

import com.synoto.icouch.bean.PushSettings;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserHomeApi {
	
	private static final String TAG = "UserHomeApi::";

	/**
	 * The query string is already started here, so each method appends its parameters beginning
	 * with '&'.
	 */
	private static final String USER_DETAILS_URL = "http://api.service.example/web_api/api_signup.aspx?key=API_KEY_PLACEHOLDER";

	private static final String USER_INTERACTION_URL = "http://api.service.example/apps/activity.aspx?key=API_KEY_PLACEHOLDER";

	/**
	 * This method used to set user gender and age
	 * 
	 * @param context instance of {@link Context}
	 * @param gender user gender
	 * @param age user age
	 * @return true if user gender and age has been set; otherwise false
	 */
	public static boolean setUserDemographic(Context context, int gender, int age) {
		boolean status = false;
		try {
			// The token is not checked for emptiness before the request is sent. gender and age
			// are ints, so they need no URL encoding.
			String userId = Util.getUserTokenNew(context);
			
			String url = USER_DETAILS_URL + "&actid=6" + "&token=" + userId + "&gender=" + gender + "&age=" + age;
			Log.i(TAG, "Set User Demographic URL: " + url);
			String strResponse = Util.getResponse(url);
			Log.i(TAG, "Set User Demographic Response: " + strResponse);
			
			// A null response makes the constructor throw, and a reply without a "success" object
			// makes getJSONObject throw. Either way the catch returns false.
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
	
	/**
	 * This method used to send user feedback
	 * 
	 * @param context instance of {@link Context}
	 * @param feedback user feedback
	 * @return true if feedback set was success; otherwise false
	 */
	public static boolean setUserFeedback(Context context, String feedback) {
		boolean status = false;
		try {
			// Feedback goes to the interaction endpoint with the old-format token, and the text is
			// URL-encoded because it is free text.
			String userToken = Util.getUserTokenOld(context);
			String url = USER_INTERACTION_URL + "&actid=7" + "&token=" + userToken + "&feedback=" + Util.getURLEncodedString(feedback);
			Log.i(TAG, "Set Feedback URL: " + url);
			String strResponse = Util.getResponse(url);
			Log.i(TAG, "Set Feedback Response: " + strResponse);
			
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
	
	/**
	 * This method used to update user name.
	 * 
	 * @param context instance of {@link Context}
	 * @param userName user name
	 * @return true if user name has been updated; otherwise false
	 */
	public static boolean updateUserName(Context context, String userName) {
		boolean status = false;
		try {
			String userToken = Util.getUserTokenNew(context);
			// The name is URL-encoded because it may hold spaces or symbols, while the token is
			// appended as is.
			String url = USER_DETAILS_URL + "&actid=13" + "&token=" + userToken
							+ "&name=" + Util.getURLEncodedString(userName);
			Log.e(TAG, "Set Name URL: " + url);
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Set name Response: " + strResponse);
			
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
	
	/**
	 * This method used to get user activity details like meme count, audio count and chat count.
	 * 
	 * @param context instance of {@link Context}
	 * @return list of user activity details
	 */
	public static ArrayList<Long> getUserActivityDetail(Context context) {
		// This list is returned even on failure, so an empty list means the call failed, and
		// callers must check its size before reading indexes 0 to 2.
		ArrayList<Long> arrUserActDetail = new ArrayList<Long>();
		try {
			String url = USER_DETAILS_URL + "&token=" +  Util.getUserTokenNew(context) + "&actid=24";
			Log.e(TAG, "User Activity URL: " + url);
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "User Activity Response: " + strResponse);
			
			// Only the first element of the "data" array is read. Its MemeCount, AudioCount and
			// ChatCount become indexes 0, 1 and 2 in that order. For example,
			// {"data":[{"MemeCount":5,"AudioCount":2,"ChatCount":9}]} yields [5, 2, 9].
			JSONObject jsonObj = new JSONObject(strResponse);
			if (jsonObj != null) {
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				if (jsonArray != null) {
					JSONObject objUserActivity = jsonArray.getJSONObject(0);
					if (objUserActivity != null) {
						
						// All three getLong calls run before the list is touched, so a missing key
						// throws first and leaves the list empty rather than partly filled.
						Long memeCount = objUserActivity.getLong("MemeCount");
						Long audioCount = objUserActivity.getLong("AudioCount");
						Long chatCount = objUserActivity.getLong("ChatCount");
						
						arrUserActDetail.clear();
						arrUserActDetail.add(memeCount);
						arrUserActDetail.add(audioCount);
						arrUserActDetail.add(chatCount);
					}
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, e);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return arrUserActDetail;
	}
	
	/**
	 * This method used to set user Facebook credentials 
	 * 
	 * @param userToken user token
	 * @param facebookId Facebook ID
	 * @param accessToken Facebook access token
	 * @param canShare share permission
	 * @return true if Facebook credentials has been set; otherwise false
	 */
	public static boolean setFacebookCredentials(String userToken, String facebookId, String accessToken, boolean canShare) {
		boolean status = false;
		try {
			// The caller supplies the token rather than it being read from the context. fa carries
			// canShare as converted by Util.getStrFromBool, and the access token is appended
			// without encoding.
			String url = USER_DETAILS_URL + "&actid=14" + "&token=" + userToken + "&fbid=" + facebookId 
						+ "&fbtoken=" + accessToken + "&fa=" + Util.getStrFromBool(canShare);
			// Only the Facebook ID is logged, so the access token does not appear in this log
			// line.
			Log.e(TAG, "Set Facebook Credentials for fbid: " + facebookId);
			String strResponse = Util.getResponse(url);
			Log.e(TAG, "Set Facebook Credentials Response: " + strResponse);
			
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
	
	/**
	 * This method used to set user Twitter credentials 
	 * 
	 * @param context instance of {@link Context}
	 * @param twitterId Twitter ID
	 * @param accessToken Twitter access token
	 * @param accessTokenSecret Twitter access token secret
	 * @param canShare share permission
	 * @return true if Twitter credentials has been set; otherwise false
	 */
	public static boolean setTwitterCredentials(Context context, String twitterId, String accessToken, String accessTokenSecret, boolean canShare) {
		boolean status = false;
		try {
			String userToken = Util.getUserTokenNew(context);
			// The access token and its secret are both sent as query parameters. tw carries
			// canShare in the same string form as fa.
			String url = USER_DETAILS_URL + "&actid=15" + "&token=" + userToken + "&twid=" + twitterId 
							+ "&twtoken=" + accessToken + "&twstoken=" + accessTokenSecret + "&tw=" + Util.getStrFromBool(canShare);
			Log.i(TAG, "Set Twitter Credentials for twid: " + twitterId);
			String strResponse = Util.getResponse(url);
			Log.i(TAG, "Set Twitter Credentials Response: " + strResponse);
			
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
	
	/**
	 * This method used to set push settings in server.
	 * 
	 * @param context instance of {@link Context}
	 * @param pushSettings instance of {@link PushSettings} to set.
	 * @return true if push settings has been set successfully in server; otherwise false
	 */
	public static boolean setPushSettings(Context context, PushSettings pushSettings) {
		boolean status = false;
		try {
			String userToken = Util.getUserTokenNew(context);
			// Each PushSettings flag becomes its own parameter: iu from isUpdate, iq from isQuiz
			// and ia from isAll, each converted by Util.getStrFromBool. A null pushSettings throws
			// here, is caught, and the method returns false.
			String url = USER_DETAILS_URL + "&actid=10" + "&token=" + userToken 
							+ "&iu=" + Util.getStrFromBool(pushSettings.isUpdate()) 
							+ "&iq=" + Util.getStrFromBool(pushSettings.isQuiz())
							+ "&ia=" + Util.getStrFromBool(pushSettings.isAll());
			
			Log.i(TAG, "Set Push Settings URL: " + url);
			String strResponse = Util.getResponse(url);
			Log.i(TAG, "Set Push Settings Response: " + strResponse);
			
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
