/*
 * For each trigger, setTriggerName loads saved counts from private prefs. recordPromotion raises
 * the total plus the positive, negative or neutral count for types 1, 2 or 3, writes them into
 * this object with TYPE PROMOTIONS, and hands the object to a new SubmitThread.
 */
package com.ixranor.android.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-trigger promotion counters. Counts are read from prefs, and each recording updates this JSON
 * object and saves it to prefs.
 */
public class PromotionData extends JSONObject {

	private static final String PREFS_NAME = "ViraltricAndroidPromotionData";
	private static final String KEY_NO = "ViraltricAndroidPromotionNO";
	private static final String KEY_POS = "ViraltricAndroidPromotionPOS";
	private static final String KEY_NEG = "ViraltricAndroidPromotionNEG";
	private static final String KEY_NEUTRAL = "ViraltricAndroidPromotionNEU";
	private final int TYPE_POSITIVE = 1;
	private final int TYPE_NEGATIVE = 2;
	private final int TYPE_NEUTRAL = 3;
	
	private static final String KEY_TRIGGER_NAME = "ViraltricAndroidTriggerName";
	/**
	 * The field is static, so each new instance replaces it, though every instance opens the same
	 * prefs file.
	 */
	static SharedPreferences prefs;
	private int totalCount;
	private int positiveCount;
	private int negativeCount;
	private int neutralCount;
	private String triggerName;
	
	private Context context = null;

	public PromotionData(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setTriggerName(String name) {
		triggerName = name;
		loadCounts();
	}

	/**
	 * A missing entry keeps the current counts, which are zero for a fresh instance. A JSON error
	 * stops partway: if only the neutral key is absent, total, negative and positive are loaded
	 * and neutral stays as it was.
	 */
	private void loadCounts() {
		try {
			String countsStr = prefs.getString(triggerName, null);
			if (countsStr == null)
				return;
			JSONObject countsObj = new JSONObject(countsStr);
			totalCount = countsObj.getInt(KEY_NO);
			negativeCount = countsObj.getInt(KEY_NEG);
			positiveCount = countsObj.getInt(KEY_POS);
			//Neutral Count
			neutralCount = countsObj.getInt(KEY_NEUTRAL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any other type raises only the total, so type 5 turns total/positive/negative/neutral counts
	 * of 4/2/1/1 into 5/2/1/1.
	 */
	public void recordPromotion(int type) {
		totalCount++;
		if (type == TYPE_POSITIVE) {
			positiveCount++;
		} else if (type == TYPE_NEGATIVE) {
			negativeCount++;
		}
		else if(type == TYPE_NEUTRAL) {
			neutralCount++;
		}

		// Overwrites the same keys on every call, so the object holds only the latest counts, and
		// saves them for the next instance's loadCounts.
		try {
			this.put("TYPE", "PROMOTIONS");
			this.put(KEY_TRIGGER_NAME, triggerName);
			this.put(KEY_NO, totalCount);
			this.put(KEY_POS, positiveCount);
			this.put(KEY_NEG, negativeCount);
			this.put(KEY_NEUTRAL, neutralCount);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		submitAsync(this);
	}
	
	/**
	 * When called from recordPromotion, both arguments are this same object; a new thread starts
	 * on every call.
	 */
	protected void submitAsync(JSONObject data) {
		SubmitThread t = new SubmitThread(this , data);
		t.start();
	}

	public String toJsonString() {
		return this.toString();
	}
}
