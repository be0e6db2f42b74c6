/*
 * Keeps the Ixranor instance and reads creditsListener only when run, so the listener set at that
 * moment hears onCreditsError, or nobody does.
 */
package com.ixranor.android;

/**
 * Posted to the main looper after a credits reply whose data cannot be read; tells the CreditsListener.
 */
class CreditsErrorRunnable implements Runnable {

	final Ixranor ixranor;

	CreditsErrorRunnable(Ixranor instance) {
		ixranor = instance;
	}

	@Override
	public void run() {
		if (ixranor.creditsListener != null)
			ixranor.creditsListener.onCreditsError();
	}

}
