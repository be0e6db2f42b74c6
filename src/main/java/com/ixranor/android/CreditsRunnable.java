/*
 * Reads the reply's "data" through getString, parses that text as its own JSONObject and passes
 * its integer "credits" to onCredits.
 */
package com.ixranor.android;

import com.ixranor.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posted to the main looper after a credits reply with data; hands data's "credits" to the
 * CreditsListener.
 */
class CreditsRunnable implements Runnable {

	final Ixranor ixranor;
	final JSONObject response;

	CreditsRunnable(Ixranor instance, JSONObject reply) {
		ixranor = instance;
		response = reply;
	}

	@Override
	public void run() {
		if (ixranor.creditsListener == null)
			return;
		try {
			// For example, a reply {"data":"{\"credits\":5}"} ends in onCredits(5).
			final JSONObject data = new JSONObject(response.getString("data"));
			ixranor.creditsListener.onCredits(data.getInt("credits"));
		} catch (JSONException e) {
			// A missing or non-numeric field is only logged at info level, and the listener hears
			// nothing, not even onCreditsError.
			Logger.info("Ixranor", e.toString());
		}
	}

}
