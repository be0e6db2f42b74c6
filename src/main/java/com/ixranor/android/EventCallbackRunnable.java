/*
 * Turns an event reply into one onEvent call, checked against eventListener when the runnable runs
 * rather than when it was posted.
 */
package com.ixranor.android;

import com.ixranor.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posted to the main looper after an event reply; hands "success" (true for "1") and "data" to the
 * EventListener.
 */
class EventCallbackRunnable implements Runnable {

	final Ixranor ixranor;
	final JSONObject response;

	EventCallbackRunnable(Ixranor instance, JSONObject reply) {
		ixranor = instance;
		response = reply;
	}

	@Override
	public void run() {
		if (ixranor.eventListener == null)
			return;
		try {
			// Only the exact text "1" counts as success; for example, "0" or "true" gives
			// onEvent(false, data).
			boolean success = response.getString("success").equals("1");
			ixranor.eventListener.onEvent(success, response.getString("data"));
		} catch (JSONException e) {
			// When "success" or "data" is missing, nothing reaches the listener and the error is
			// only logged.
			Logger.info("Ixranor", e.toString());
		}
	}

}
