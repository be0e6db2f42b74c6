// Stand-in for Google Play services' connection result: a failed connection and, when the user can
// fix it, the screen that resolves it (started for the caller's request code).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {

	private final Intent resolution;

	public ConnectionResult(Intent resolution) {
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (!hasResolution()) {
			return;
		}
		try {
			// Starts the Intent directly; Play services sends a PendingIntent through
			// startIntentSenderForResult.
			activity.startActivityForResult(resolution, requestCode);
		} catch (ActivityNotFoundException e) {
			throw new IntentSender.SendIntentException(e);
		}
	}
}
