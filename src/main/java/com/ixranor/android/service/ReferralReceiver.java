/*
 * Handles the install-referrer broadcast. It first checks that the extras can be unparceled, then
 * URL-decodes the "referrer" extra and splits it into &-separated key=value fields, acting only on
 * the keys "d" and "lid". A "d" value is Base64-decoded when Ixranor.isActivated() is false,
 * parsed as JSON, and saved in SharedPrefs under "referral_args". A "lid" value sets the "_iFr_"
 * flag and the rl value. When a lid was found, the install is reported through
 * Ixranor.sendReferralInstall, with the JSON "test" field as status. Separate static helpers save
 * and load five utm_* parameters in a private preferences file.
 */
package com.ixranor.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.ixranor.android.Ixranor;
import com.ixranor.android.data.Constants;
import com.ixranor.android.data.SharedPrefs;
import com.ixranor.android.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralReceiver extends BroadcastReceiver {

	/**
	 * These fields are set during onReceive and read by the later lid step and by the helper
	 * methods, so those helpers depend on onReceive having run first.
	 */
	Context mContext = null;
	String referral_args = null;
	/**
	 * Stays null unless a "d" field parsed as JSON, and that decides whether the "test" status is
	 * read later.
	 */
	JSONObject referral_args_json = null;
	private SharedPrefs prefm = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		prefm = SharedPrefs.getInstance(mContext);
		// Set a default value for lid
		String lid = null;
		// This is the status reported when there is no JSON or the JSON has no "test" key.
		String installStatus = "None";
		Logger.debug("ReferralReceiver", "Enter onReceive");
		try {
			Bundle i=intent.getExtras();
			if (i != null) {
				Logger.debug("ReferralReceiver", "Extras is NOT null");
				// touching the extras unparcels them, so a malformed bundle throws here
				i.containsKey(null);
			}
		} catch (Exception e) {
			// Returning here drops the broadcast quietly, so nothing is stored or reported.
			return;
		}
		// Extract the lid (CampaignID) from the referral url.
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			// Only accept if intent came from the same package
			String installPackage = intent.getStringExtra("id");
			// A missing "id" extra is accepted as well, and the package name comparison ignores
			// case.
			if (installPackage == null || context.getPackageName().compareToIgnoreCase(installPackage) == 0) {
				String referrer = intent.getStringExtra("referrer");
				if (referrer != null) {
					String referrer_string = null;
					try {
						referrer_string = URLDecoder.decode(referrer, "UTF-8");
						Logger.debug("ReferralReceiver", "Decoded referrer");
					} catch (UnsupportedEncodingException | IllegalArgumentException e) {
						// A stray or incomplete percent escape cannot be decoded either.
						return;
					}
					Logger.debug("ReferralReceiver", "referrer String = " + referrer_string);
					// For example, "lid=abc&d=eyJ9" splits into "lid=abc" and "d=eyJ9". Within a
					// field only values[1] is kept, so "d=ab==" yields "ab" and "d=a=b" yields
					// "a".
					String[] referrer_fields = referrer_string.split("&");
					String receiverUri = null;
					for (String field : referrer_fields) {
						Logger.debug("ReferralReceiver", "Inside split");
						String[] values = field.split("=");
						// A field with no '=' or with an empty value, such as "lid=", splits into
						// one part and is skipped.
						if (values.length < 2) {
							continue;
						}
						// Keys match case-insensitively. If a key repeats, the later field
						// overwrites the earlier value, and for "lid" the value is persisted
						// again.
						if (values[0].compareToIgnoreCase("d") == 0){
							Logger.debug("ReferralReceiver", "found Json");
							referral_args = values[1];
							try {
								// When activated, the "d" value is used as raw JSON text.
								// Otherwise it is Base64-decoded first.
								if(!Ixranor.isActivated()){
									byte[] datas = Base64.decode(referral_args, Base64.DEFAULT);
									try {
										referral_args = new String(datas, "UTF-8");
									} catch (UnsupportedEncodingException e1) {
										e1.printStackTrace();
									}
								}
								referral_args_json = new JSONObject(referral_args);
								// If "rcvr_uri" is missing, getString throws and "rcvr_intent" is
								// never read, but referral_args_json has already been assigned, so
								// the "test" lookup can still use it.
								receiverUri = referral_args_json.getString("rcvr_uri");

								String receiverIntent = referral_args_json.getString("rcvr_intent");

							} catch (JSONException | IllegalArgumentException e) {
								// IllegalArgumentException: the "d" value is not Base64.
								e.printStackTrace();
							}
							// This runs even when JSON or Base64 parsing failed, so the raw or decoded text
							// is stored either way.
							prefm.putString("referral_args", referral_args);

						}
						else if (values[0].compareToIgnoreCase("lid") == 0){
							Logger.debug("ReferralReceiver", "found lid");
							lid = values[1];
							// The flag and the lid are persisted as soon as the field is seen,
							// before any install report.
							prefm.putBoolean("_iFr_", true);
							prefm.setRlValue(lid);
						}
						
					}

					// The report is sent at most once, after all fields are processed, and only if
					// a lid was present. A referrer with only "d" stores its arguments but reports
					// nothing.
					if(lid != null){
						Logger.debug("ReferralReceiver", "Component is not null");
						if (referral_args_json != null ){
							try {
								// For example, {"test":true} gives installStatus "true". If the
								// key is missing, get throws and the status stays "None".
								installStatus= referral_args_json.get("test") .toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						updateInstallTracker(lid, installStatus);
					}
				} else {
					Logger.debug("ReferralReceiver", "Referrer string not found");
				}
			}
		} else {
			Logger.debug("ReferralReceiver", "Intent is not of type vending");
		}

	}
	/**
	 * Uses mContext, so it only works after onReceive has set it.
	 */
	void updateInstallTracker(String lid, String installStatus){

		Ixranor.getInstance(mContext).sendReferralInstall(lid, installStatus);

	}

	void sendIntentToHostApp(String receiver , String data , String frnd ){
		sendIntentToHostApp(receiver , data);
	}
	
	/**
	 * The receiver string is treated as a class name. If the class loads, that class is started
	 * with activity=PROMOTION and the optional data. If it doesn't load and data is non-empty, the
	 * context's own class is started instead. If neither holds, nothing happens.
	 * FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a receiver context
	 * rather than an Activity.
	 */
	void sendIntentToHostApp(String receiver , String data ){
		Class receiver_clazz = null;
		Logger.info("Referralreceiver", "Enter SendtohostApp");

		if(receiver!=null && receiver.length() > 0){
			try {
				receiver_clazz = Class.forName(receiver);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		if(receiver_clazz!=null){
			Logger.info("RR", "Class not null"+  receiver_clazz);
			Intent i = new Intent();
			i.setClass(mContext, receiver_clazz);
			i.putExtra("activity", Constants.CampaignType.PROMOTION.toString());
			if(data!=null)
				i.putExtra("data", data);

			//Create a new intent. From the installTracker, launch the receiver
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		}
		else if(data!=null && data.length() > 0 ){
			Intent i = new Intent(mContext, mContext.getClass());
			i.putExtra("activity", Constants.CampaignType.PROMOTION.toString());
			i.putExtra("data", data);

			//Create a new intent. From the installTracker, launch the receiver
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		}


	}
	// Stores the referral parameters received by the app upon install
	private static final String[] EXPECTED_PARAMETERS = {
		"utm_source",
		"utm_medium",
		"utm_term",
		"utm_content",
		"utm_campaign"
	};
	/**
	 * Private preferences file shared by storeReferralParams and retrieveReferralParams.
	 */
	private static final String PREFS_FILE_NAME = "ReferralParamsFile";
	/**
	 * Only the five utm_* keys are copied, and any other map entries are ignored. A key whose
	 * value is null is skipped, so a value stored earlier under that key is kept. commit writes
	 * synchronously.
	 */
	public static void storeReferralParams(Context context, Map<String, String> referralParams) {
		Logger.debug("ReferralReceiver", "Inside storeReferralParams");
	    SharedPreferences prefs =
	            context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    
	    for (String expectedParameter : EXPECTED_PARAMETERS) {
	        String value = referralParams.get(expectedParameter);
	        if (value != null) {
	        	Logger.debug("ReferralReceiver", "Inside storeReferralParams value="+expectedParameter+value);
	            editor.putString(expectedParameter, value);
	        }
	    }
	    editor.commit();
	    Logger.debug("ReferralReceiver", "Exit storeReferralParams");
	}

	// Reads back the stored referral parameters
	public static Map<String, String> retrieveReferralParams(Context context) {
		// Returns only the keys that have stored values, or an empty map if none were ever saved.
		Map<String, String> referral_parameters = new HashMap<String, String>();
	    SharedPreferences prefs =
	            context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
	    
	    for (String expectedParameter : EXPECTED_PARAMETERS) {
	        String value = prefs.getString(expectedParameter, null);
	        if (value != null) {
	        	referral_parameters.put(expectedParameter, value);
	        }
	    }
	    
	    return referral_parameters;
	}
}
