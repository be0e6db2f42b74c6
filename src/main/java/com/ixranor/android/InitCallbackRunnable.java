/*
 * Reads initCallbackListener when it runs, not when posted, and shares that field with
 * InstallCallbackRunnable; with no listener, completion goes unseen.
 */
package com.ixranor.android;

/**
 * Posted to the main looper after a launch status reply; tells the host app that init completed.
 */
class InitCallbackRunnable implements Runnable {

	final Ixranor ixranor;

	InitCallbackRunnable(Ixranor instance) {
		ixranor = instance;
	}

	@Override
	public void run() {
		if (ixranor.initCallbackListener != null)
			ixranor.initCallbackListener.onInitComplete();
	}

}
