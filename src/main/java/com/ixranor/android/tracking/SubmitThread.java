/*
 * Does one write off the calling thread. The JSON's trigger-name field picks the preference key,
 * and the whole JSON, that field included, is stored as the value.
 */
package com.ixranor.android.tracking;

import com.ixranor.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by PromotionData.submitAsync: saves the counts it is given in PromotionData's
 * preferences under their trigger name, where loadCounts reads them.
 */
class SubmitThread extends Thread {

	private static final String KEY_TRIGGER_NAME = "ViraltricAndroidTriggerName";
	final PromotionData promotionData;
	final JSONObject data;

	SubmitThread(PromotionData owner, JSONObject counts) {
		promotionData = owner;
		data = counts;
	}

	@Override
	public void run() {
		try {
			String triggerName = data.getString(KEY_TRIGGER_NAME);
			PromotionData.prefs.edit().putString(triggerName, data.toString()).commit();
		} catch (JSONException e) {
			// Without a trigger name nothing is saved, and only an info log remains.
			Logger.info("SubmitThread", e.toString());
		}
	}
}
