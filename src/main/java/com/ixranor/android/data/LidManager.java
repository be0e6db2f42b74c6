package com.ixranor.android.data;

import android.content.Context;

/**
 * Builds link ids: the user's lid (from SharedPrefs) and a trigger id joined by "-". init reads
 * both the lid and the registered triggers again.
 */
public class LidManager {

	private static String userLid = null;
	private static TriggerConfig triggers = null;

	public static void init(Context context) {
		userLid = SharedPrefs.getInstance(context).getLid();
		triggers = TriggerConfig.load(context);
	}

	/**
	 * True for the ids of the triggers stored by TriggerConfig.registerTriggers.
	 */
	public static boolean hasTrigger(String triggerId) {
		return triggers != null && triggers.hasTrigger(triggerId);
	}

	/**
	 * Null while the user has no lid.
	 */
	public static String buildLid(String triggerId) {
		if (userLid == null)
			return null;
		return userLid + "-" + triggerId;
	}
}
