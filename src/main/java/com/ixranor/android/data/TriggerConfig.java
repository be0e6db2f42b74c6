/*
 * Keeps the parsed triggers array and answers lookups against it. Most getters first find the
 * trigger whose "id" equals CurrentTrigger's id by a linear scan in array order, so that id must
 * be set before they are called, and the first match wins when ids repeat. getImageUrlAt instead
 * indexes the array directly. Construction persists nothing: registerTriggers writes the array,
 * and load only parses what was last written.
 */
package com.ixranor.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixranor.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "triggers" array of the all-details reply, stored as JSON under "triggers" in the "WIGI"
 * preferences. The getters answer for the trigger whose "id" CurrentTrigger holds (null, or 0 for
 * numbers, when there is no such trigger or field).
 */
public class TriggerConfig {

	private static final String PREFS_NAME = "WIGI";
	private static final String TRIGGERS_KEY = "triggers";
	private JSONArray triggers;

	/**
	 * Throws JSONException when the text is not a JSON array, so a caller never gets a partial
	 * object.
	 */
	public TriggerConfig(String triggersArray) throws JSONException {
		triggers = new JSONArray(triggersArray);
	}

	/**
	 * Stores the triggers; their ids are then the ones LidManager.hasTrigger knows.
	 */
	public void registerTriggers(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Rewrites the whole key with the array's JSON text; LidManager sees the new ids only
		// after its init runs again, since it caches what load returned.
		prefs.edit().putString(TRIGGERS_KEY, triggers.toString()).commit();
	}

	/**
	 * Returns null when no triggers have been stored or they cannot be read.
	 */
	public static TriggerConfig load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String stored = prefs.getString(TRIGGERS_KEY, null);
		if (stored == null)
			return null;
		try {
			return new TriggerConfig(stored);
		} catch (JSONException e) {
			Logger.error("TriggerConfig", e.toString());
			return null;
		}
	}

	boolean hasTrigger(String triggerId) {
		return findTrigger(triggerId) != null;
	}

	/**
	 * The image path of the i-th trigger, relative to the dashboard.
	 */
	public String getImageUrlAt(int i) {
		// optJSONObject gives null for an index out of range or a non-object entry; for example,
		// getImageUrlAt(5) on a three-entry array returns null.
		JSONObject trigger = triggers.optJSONObject(i);
		return trigger == null ? null : trigger.optString("image", null);
	}

	public int getCategory() {
		JSONObject trigger = findTrigger(CurrentTrigger.getCurrentTriggerId());
		// A missing trigger and a missing field both give 0, so a 0 cannot tell the two apart.
		return trigger == null ? 0 : trigger.optInt("category", 0);
	}

	public int getSType() {
		JSONObject trigger = findTrigger(CurrentTrigger.getCurrentTriggerId());
		return trigger == null ? 0 : trigger.optInt("stype", 0);
	}

	public String getHeading() {
		return readString("heading");
	}

	public String getMessage() {
		return readString("message");
	}

	/**
	 * The name the trigger's image is saved under: the last segment of its path.
	 */
	public String getImageName() {
		String image = readString("image");
		if (image == null)
			return null;
		// For example, "a/b/pic.png" gives "pic.png", and a path without '/' is returned whole.
		return image.substring(image.lastIndexOf('/') + 1);
	}

	public String getButtonText() {
		return readString("button_text");
	}

	public String getCtaUri() {
		return readString("cta_uri");
	}

	public String getCtaData() {
		return readString("cta_data");
	}

	public String getRcvrCtaUri() {
		return readString("rcvr_cta_uri");
	}

	public String getRcvrCtaData() {
		return readString("rcvr_cta_data");
	}

	private String readString(String key) {
		JSONObject trigger = findTrigger(CurrentTrigger.getCurrentTriggerId());
		return trigger == null ? null : trigger.optString(key, null);
	}

	private JSONObject findTrigger(String triggerId) {
		// A null current id matches nothing, so before any trigger is set every getter returns
		// null or 0.
		if (triggerId == null)
			return null;
		for (int i = 0; i < triggers.length(); i++) {
			JSONObject trigger = triggers.optJSONObject(i);
			// Entries that are not objects or lack "id" are skipped, and the comparison is exact
			// and case-sensitive.
			if (trigger != null && triggerId.equals(trigger.optString("id", null)))
				return trigger;
		}
		return null;
	}
}
