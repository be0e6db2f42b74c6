/*
 * Keeps one static, process-wide list of listeners that only grows. On each connectivity broadcast
 * it looks up the active network once and passes that same NetworkInfo to every listener in the
 * order they were added. Because the list is static, listeners added before any broadcast still
 * hear later ones, and a listener added twice is called twice.
 */
package com.ixranor.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixranor.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives connectivity changes (registered in the manifest) and hands the active network's
 * NetworkInfo to every listener added through addListener.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	private static final String TAG = "NetworkChangeReceiver";
	private static final List<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();

	public static void addListener(NetworkChangeListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null ConnectivityManager is treated the same as having no active network.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// With no active network there is no info to hand on.
		if (info == null) {
			Logger.debug(TAG, "No active network");
			return;
		}
		// A listener may add another (a new PacketRunner does), so a copy is walked.
		List<NetworkChangeListener> current;
		synchronized (listeners) {
			current = new ArrayList<NetworkChangeListener>(listeners);
		}
		for (NetworkChangeListener listener : current) {
			listener.stateChanged(info);
		}
	}
}
