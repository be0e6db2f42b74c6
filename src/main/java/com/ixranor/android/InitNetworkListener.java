/*
 * Bridges NetworkChangeReceiver to the Ixranor instance. Every broadcast whose active network is
 * CONNECTED calls sendGetAllDetails, so the request repeats on each reconnect.
 */
package com.ixranor.android;

import android.net.NetworkInfo;

import com.ixranor.android.service.NetworkChangeListener;

/**
 * Registered by initialize; asks for all details again once the network connects.
 */
class InitNetworkListener implements NetworkChangeListener {

	final Ixranor ixranor;

	InitNetworkListener(Ixranor instance) {
		ixranor = instance;
	}

	@Override
	public void stateChanged(NetworkInfo networkInfo) {
		// Other states, such as CONNECTING or DISCONNECTED, are ignored.
		if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			ixranor.sendGetAllDetails();
		}
	}

}
