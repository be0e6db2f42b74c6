/*
 * Unpacks three integer counts from a metrics reply and passes them, in click, download, share
 * order, to shareCallback as it is when run.
 */
package com.ixranor.android;

import com.ixranor.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posted to the main looper after a URL metrics reply; hands clicks, downloads and shares to the
 * ShareCallback.
 */
class UrlMetricsRunnable implements Runnable {

	final Ixranor ixranor;
	final JSONObject response;

	UrlMetricsRunnable(Ixranor instance, JSONObject reply) {
		ixranor = instance;
		response = reply;
	}

	@Override
	public void run() {
		if (ixranor.shareCallback == null)
			return;
		try {
			// All three fields must parse; for example, {"clickcount":3,"downloadcount":1} lacks
			// sharecount, so it is only logged and the callback hears nothing.
			ixranor.shareCallback.onUrlMetrics(response.getInt("clickcount"), response.getInt("downloadcount"),
					response.getInt("sharecount"));
		} catch (JSONException e) {
			Logger.info("Ixranor", e.toString());
		}
	}

}
