/*
 * Uses the same initCallbackListener field as InitCallbackRunnable, read when run; a host that
 * sets no listener gets no onInstallTracked.
 */
package com.ixranor.android;

/**
 * Posted to the main looper after a successful install reply; tells the host app the install was
 * tracked.
 */
class InstallCallbackRunnable implements Runnable {

	final Ixranor ixranor;

	InstallCallbackRunnable(Ixranor instance) {
		ixranor = instance;
	}

	@Override
	public void run() {
		if (ixranor.initCallbackListener != null)
			ixranor.initCallbackListener.onInstallTracked();
	}

}
