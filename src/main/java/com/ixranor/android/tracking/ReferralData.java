/*
 * Keeps referral counts per trigger as a JSON string in private prefs keyed by trigger name, and
 * mirrors them into this object with TYPE REFERRALS. Every recordReferral raises the total; type 1
 * also raises the positive count and type 3 the back count.
 */
package com.ixranor.android.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralData extends JSONObject {

	private static final String PREFS_NAME = "ViraltricAndroidReferralData";
	private static final String KEY_NO = "ViraltricAndroidReferralNO";
	/**
	 * Same string as PromotionData's positive key, but stored in a different prefs file.
	 */
	private static final String KEY_POS = "ViraltricAndroidPromotionPOS";
	private static final String KEY_BACK = "ViraltricAndroidReferralBack";
	private final int TYPE_REFERRAL = 1;
	private final int TYPE_BACK = 3;

	private static final String KEY_TRIGGER_NAME = "ViraltricAndroidTriggerName";
	private static SharedPreferences prefs;
	private int referralCount;
	private int positiveCount;
	private int backCount;
	private String triggerName;

	private Context context = null;

	public ReferralData(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setTriggerName(String name) {
		triggerName = name;
		loadCounts();
	}

	/**
	 * A trigger with no entry is seeded with all three counts at 0 and committed, which leaves the
	 * fields at zero. A stored entry that lacks a key throws, and the counts read before it stay
	 * loaded.
	 */
	private void loadCounts() {
		JSONObject countsObj = null;
		try {
			String countsStr = prefs.getString(triggerName, null);
			if(countsStr != null)
				countsObj = new JSONObject(countsStr);
			if(countsObj == null){
				countsObj = new JSONObject();
				countsObj.put(KEY_NO, 0);
				countsObj.put(KEY_POS, 0);
				countsObj.put(KEY_BACK, 0);
				prefs.edit().putString(triggerName, countsObj.toString()).commit();
			}
			else{	
				referralCount = countsObj.getInt(KEY_NO);
				positiveCount = countsObj.getInt(KEY_POS);
				backCount = countsObj.getInt(KEY_BACK);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void recordReferral(int type) {
		referralCount++;
		if (type == TYPE_REFERRAL) {
			positiveCount++;
		} else if (type == TYPE_BACK) {
			backCount++;
		}

		try {
			this.put("TYPE", "REFERRALS");
			this.put(KEY_TRIGGER_NAME, triggerName);
			this.put(KEY_NO, referralCount);
			this.put(KEY_POS, positiveCount);
			this.put(KEY_BACK, backCount);

			// The prefs entry holds only the three counts, not TYPE or the trigger name; commit
			// writes it synchronously before returning.
			JSONObject countsObj = new JSONObject();
			countsObj.put(KEY_NO, referralCount);
			countsObj.put(KEY_POS, positiveCount);
			countsObj.put(KEY_BACK, backCount);

			prefs.edit().putString(triggerName, countsObj.toString()).commit();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public String toJsonString() {
		return this.toString();
	}
}
