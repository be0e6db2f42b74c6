package com.ixranor.android.data;

/**
 * The id of the trigger last passed to Ixranor.show; TriggerConfig answers for this trigger.
 */
public class CurrentTrigger {

	private static String currentTriggerId = null;

	public static void setCurrentTriggerId(String triggerId) {
		currentTriggerId = triggerId;
	}

	public static String getCurrentTriggerId() {
		return currentTriggerId;
	}
}
