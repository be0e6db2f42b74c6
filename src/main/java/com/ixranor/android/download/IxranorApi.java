/*
 * Builds the SDK's request bodies and query strings, sends them through the inherited postJson and
 * getJson, and passes every reply, including the fallback object with status 500, to
 * Ixranor.handleResponse. getInstance creates one instance on its first call and keeps that
 * context. The constructor sets the static deviceInfo preferences, which the request methods read.
 * Each call blocks on the network, and activeUser can block for much longer while it waits for a
 * UDID.
 */
package com.ixranor.android.download;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ixranor.android.Ixranor;
import com.ixranor.android.data.AppConfig;
import com.ixranor.android.data.LidManager;
import com.ixranor.android.data.SharedPrefs;
import com.ixranor.android.data.TriggerConfig;
import com.ixranor.android.util.Logger;
import com.ixranor.android.user.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's requests to the back end and hands the responses to
 * {@link Ixranor}. The single instance is obtained through a static call
 * to {@code getInstance()} on this class.
 * 
 */
public class IxranorApi extends HttpRequester {

	private static final String UDID_KEY = "_UDID";
	private static final String LID_KEY = "_lid";
	private static final String LOG_TAG = "VTlinkinterface";
	private static final int TIMEOUT_MS = 3000;
	/**
	 * These keys serve both as the preference keys read from deviceInfo and as the query parameter
	 * names in fetchAllDetails.
	 */
	private final String appIdKey = "app_id";
	private final String clientIdKey = "client_id";
	/**
	 * Only getInstance assigns this, and nothing clears it, so the first caller's context is kept
	 * for the life of the process.
	 */
	private static IxranorApi instance;
	/**
	 * Static, but assigned only in the constructor, so it is set once along with instance.
	 */
	private static SharedPrefs deviceInfo;
	private Context context;

	/**
	 * Constructor is kept private to singleton the interface object
	 * 
	 * @param context
	 *            the current application context
	 */
	private IxranorApi(Context context) {
		this.context = context;
		deviceInfo = SharedPrefs.getInstance(this.context);
	}

	/**
	 * This function lazy instantiates or gets an instance of the Link Interface
	 * 
	 * @param context
	 *            the current application context
	 * @return the instance held by this singleton class
	 */
	public static IxranorApi getInstance(Context context) {

		// Later calls return the existing instance and ignore their context argument.
		if (instance == null)
			instance = new IxranorApi(context);
		return instance;
	}

	/**
	 * If install is not valid JSON, installJson stays null. postJson then sends a POST with no
	 * body, and the reply is still passed on.
	 */
	public void registerDownload(String install) {
		JSONObject installJson = null;
		try {
			installJson = new JSONObject(install);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String urlStr = "http://a.tracker.example/1/registerDownload/";
		JSONObject returnJson = postJson(urlStr, installJson);
		Ixranor v = Ixranor.getInstance(context);
		v.handleResponse(returnJson);
	}

	/**
	 * Sends app_id and client_id from the device preferences as URL-encoded query parameters; for
	 * example, the value "a b" becomes a+b.
	 */
	public void fetchAllDetails() {
		String urlStr = "http://dashboard.tracker.example/all_details";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair(appIdKey, deviceInfo.getString(appIdKey)));
		nameValuePairs.add(new BasicNameValuePair(clientIdKey, deviceInfo.getString(clientIdKey)));
		
		String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
		urlStr += "?" + paramString;
		JSONObject returnJson = getJson(urlStr, null);
		Ixranor v = Ixranor.getInstance(context);
		v.handleResponse(returnJson);
	}

	public void getCredits() {
		final String udid = deviceInfo.getUuid();

		// Without a stored UUID, no request is sent and Ixranor receives no response.
		if (udid != null) {
			String urlStr = "http://a.tracker.example/1/getCredits/?udid="
					+ udid;
			JSONObject returnJson = getJson(urlStr, null);
			Ixranor v = Ixranor.getInstance(context);
			v.handleResponse(returnJson);
		}
	}

	/**
	 * This api sends information regarding an event that user has
	 * performed.
	 * 
	 * @param data
	 *            JSON string describing the event
	 */
	public void sendEvent(String data) {
		JSONObject event = null;
		try {
			event = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If data does not parse, event stays null and the event goes out as a POST with no body.
		String urlStr = "http://a.tracker.example/1/onevent/";
		JSONObject returnJson = postJson(urlStr, event);
		Ixranor v = Ixranor.getInstance(context);
		v.handleResponse(returnJson);
	}

	/**
	 * This api informs the server that the app has been shared by the user.
	 * 
	 * @param share
	 *            JSON string containing the share details
	 */
	public void sendShare(String share) {
		JSONObject shareObject = null;
		try {
			shareObject = new JSONObject(share);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String urlStr = "http://a.tracker.example/1/onshare/";
		JSONObject returnJson = postJson(urlStr, shareObject);
		Ixranor v = Ixranor.getInstance(context);
		v.handleResponse(returnJson);
	}

	/**
	 * This function requests the latest viral metrics for the given
	 * lid from the servers
	 * 
	 * @param lid
	 *            the lid to request metrics for
	 */
	public void getUrlMetrics(String lid) {
		// A null lid sends nothing; otherwise the lid is appended to the query exactly as given.
		if (lid != null) {
			String urlStr = "http://a.tracker.example/1/getUrlMetrices/?lid="
					+ lid;
			JSONObject returnJson = getJson(urlStr, null);
			Ixranor v = Ixranor.getInstance(context);
			v.handleResponse(returnJson);
		}
	}

	/**
	 * Same pattern as sendShare: text that does not parse produces a POST with no body.
	 */
	public void shareReferral(String refInfo) {
		JSONObject refInfoJsonObj = null;
		try {
			refInfoJsonObj = new JSONObject(refInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String urlStr = "http://a.tracker.example/1/shareReferral/";
		JSONObject returnJson = postJson(urlStr, refInfoJsonObj);
		Ixranor v = Ixranor.getInstance(context);
		v.handleResponse(returnJson);
	}

	/**
	 * Builds the click request body from an ArrayList of String.
	 * 
	 * @param shareArray
	 *            ArrayList<String> containing lid, shared_via and trigger_id
	 * @return JSONObject
	 */

	JSONObject buildClickParams(ArrayList<String> shareArray) {
		
		// When AppConfig reports activated, the body carries is_test_session "1". Otherwise the
		// key is left out entirely rather than sent as "0".
		boolean bDebug = AppConfig.isActivated();
		
		final String isTestSession = Integer.toString(bDebug ? 1 : 0);

		final String url = "http://a.tracker.example/1/click/?lid="
				+ shareArray.get(1);
		Logger.debug(LOG_TAG, "shareArray = ");
		// Element 3 serves both as the trigger id and as the LidManager key, and element 2 is
		// shared_via. The list therefore needs at least four entries, or get throws
		// IndexOutOfBoundsException.
		String lid = shareArray.get(3);

		LidManager.init(context);

		// If there is no trigger for this id, or buildLid returns null, the lid is sent as an
		// empty string.
		String lidStr = LidManager.hasTrigger(lid) ? LidManager
				.buildLid(lid) : null;
		if (lidStr == null) {
			lidStr = "";
			Logger.warn(LOG_TAG, "Lid null");
		}

		String uuid = deviceInfo.getString(UDID_KEY);

		// A missing UDID is sent as an empty string rather than left out.
		if (uuid == null) {
			uuid = "";
			Logger.warn(LOG_TAG, "UDID null");
		}

		// Without a stored trigger config, ctaUri and ctaData stay null. JSONObject.put with a
		// null value removes the key, so uri and intent are then absent from the body.
		TriggerConfig trigger = TriggerConfig.load(context);
		String ctaUri = null;
		String ctaData = null;
		if (trigger != null) {
			ctaUri = trigger.getCtaUri();
			ctaData = trigger.getCtaData();
		}

		final String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// A null app id becomes "", so dash_app_id is always present.
		String dashAppId = AppConfig.getAppId();
		if (dashAppId == null) {
			dashAppId = "";
		}

		JSONObject clickParam = new JSONObject();
		try {
			if (isTestSession.equals("1")) {
				clickParam.put("is_test_session", isTestSession);
			}
			clickParam.put("lid", lidStr);
			clickParam.put("UDID", uuid);
			clickParam.put("trigger_id", shareArray.get(3));
			clickParam.put("uri", ctaUri);
			clickParam.put("intent", ctaData);
			clickParam.put("shared_via", shareArray.get(2));
			clickParam.put("dash_app_id", dashAppId);
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		Logger.debug(LOG_TAG, "url = " + url);
		Logger.debug(LOG_TAG, clickParam.toString());
		return clickParam;
	}

	/**
	 * This api may be used to provide profile information about the user to
	 * the server
	 */
	public void saveProfile() {
		String urlStr = "http://a.tracker.example/1/saveProfile/";
		// The profile is gathered at call time, so every call sends the current preference values.
		JSONObject profileMap = buildProfileJson();
		JSONObject returnJson = postJson(urlStr, profileMap);
		Ixranor v = Ixranor.getInstance(context);
		v.handleResponse(returnJson);
	}

	/**
	 * This method returns a JSONObject containing Profile Info of the user.
	 * 
	 * @return a JSONObject containing user Data
	 */
	JSONObject buildProfileJson() {
		JSONObject profileTable = new JSONObject();
		String fbId = "";
		String twitterId = "";

		String name = "";
		String appUserId = "";
		String appEmailId = "";
		String city = "";
		String country = "";
		String gcmSenderId = "";
		String packageName = "";
		String email = "";

		// This local shadows the static deviceInfo and is fetched again from SharedPrefs with the
		// same context.
		SharedPrefs deviceInfo = SharedPrefs.getInstance(context);

		// These two values get no "" default. If AppConfig returns null, put removes the key, so
		// ios_app_name or ios_app_id is missing from the body. dash_app_id and dash_client_id
		// behave the same way.
		String iosAppName = AppConfig.getIosName();
		String iosAppId = AppConfig.getIosId();
		// For example, model "M1", product "P1", manufacturer "Maker" and SDK 30 give "M1, P1,
		// Maker, 30".
		String model = Build.MODEL + ", " + Build.PRODUCT + ", "
				+ Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;
		String os = "Android";
		String uuid = deviceInfo.getUuid();
		if (uuid == null) {
			uuid = "";
		}

		String lid = deviceInfo.getLid();
		if (lid == null) {
			lid = "";
		}

		String phoneNumber = UserPrefs.getContactNumber();
		if (phoneNumber == null) {
			phoneNumber = "";
		}

		String registrationId = UserPrefs.getTrackingId();
		if (registrationId == null) {
			registrationId = "";
		}

		gcmSenderId = AppConfig.getGcmKey();
		if (gcmSenderId == null) {
			gcmSenderId = "";
		}
		packageName = AppConfig.getPackageName();
		if (packageName == null) {
			packageName = "";
		}

		fbId = UserPrefs.getFacebookId();
		if (fbId == null) {
			fbId = "";
		}

		twitterId = UserPrefs.getTwitterId();
		if (twitterId == null) {
			twitterId = "";
		}

		appUserId = UserPrefs.getMemberId();
		if (appUserId == null) {
			appUserId = "";
		}

		appEmailId = UserPrefs.getEmailId();
		if (appEmailId == null) {
			appEmailId = "";
		}

		final String deviceId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		String version = "1.0.1";

		try {
			profileTable.put("UDID", uuid);
			profileTable.put("ulid", lid);
			profileTable.put("phone_number", phoneNumber);
			profileTable.put("ios_app_name", iosAppName);
			profileTable.put("ios_app_id", iosAppId);
			profileTable.put("OS", os);
			// ANDROID_ID can come back null, so device_id falls back to "" and the key is always
			// sent.
			profileTable.put("device_id", deviceId != null ? deviceId : "");
			profileTable.put("model", model);
			profileTable.put("city", city);
			profileTable.put("country", country);
			profileTable.put("fb_id", fbId);
			profileTable.put("twitter_id", twitterId);
			profileTable.put("name", name);
			profileTable.put("app_user_id", appUserId);
			profileTable.put("app_email_id", appEmailId);
			profileTable.put("email", email);
			profileTable.put("sdk_version", version);
			profileTable.put("server_key", gcmSenderId);
			profileTable.put("package_name", packageName);
			profileTable.put("reg_id", registrationId);
			profileTable.put("dash_app_id", AppConfig.getAppId());
			profileTable.put("dash_client_id", AppConfig.getClientId());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return profileTable;
	}

	/**
	 * This api informs the back end about the latest launch of the
	 * application.
	 */
	public void activeUser() {
		String urlStr = "http://a.tracker.example/1/activeUser/";
		JSONObject profileMap = buildActiveUserJson();
		JSONObject returnJson = postJson(urlStr, profileMap);
		Ixranor v = Ixranor.getInstance(context);
		v.handleResponse(returnJson);
	}

	/**
	 * This method returns a JSONObject containing the launch count and the
	 * UDID, waiting until the UDID is available.
	 * 
	 * @return a JSONObject containing user Data
	 */
	private JSONObject buildActiveUserJson() {

		// The launch count is read once, before any waiting.
		String launchCount = UserPrefs.getLaunchCount(context);
		String uuid = UserPrefs.getUuid();
		// Polls every 3000 ms until UserPrefs yields a UUID. There is no time limit, so activeUser
		// blocks until another part of the app stores one, or until the thread is interrupted.
		while (UserPrefs.getUuid() == null) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {

				e.printStackTrace();
				// Keep the interrupt and stop waiting, so the thread can be stopped.
				Thread.currentThread().interrupt();
				break;
			}
		}
		// The UUID is read again because the read before the loop may have returned null. After an
		// interrupt it can still be null, and put then leaves UDID out.
		uuid = UserPrefs.getUuid();
		JSONObject table = new JSONObject();
		try {
			table.put("launch_count", launchCount);
			table.put("UDID", uuid);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return table;
	}
}
