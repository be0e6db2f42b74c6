/*
 * Delivers the share link to shareUrlListener as it is when the runnable runs, not when it was
 * posted.
 */
package com.ixranor.android;

import com.ixranor.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posted to the main looper after a share item reply; hands its "url" to the ShareUrlListener.
 */
class ShareCallbackRunnable implements Runnable {

	final Ixranor ixranor;
	final JSONObject response;

	ShareCallbackRunnable(Ixranor instance, JSONObject reply) {
		ixranor = instance;
		response = reply;
	}

	@Override
	public void run() {
		if (ixranor.shareUrlListener == null)
			return;
		try {
			ixranor.shareUrlListener.onShareUrl(response.getString("url"));
		} catch (JSONException e) {
			// With no "url" in the reply the listener gets no call, and only an info log records
			// it.
			Logger.info("Ixranor", e.toString());
		}
	}

}
