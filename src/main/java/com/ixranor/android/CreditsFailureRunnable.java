/*
 * Reads creditsListener at run time, not at posting time; when no listener is set then,
 * onCreditsFailure is simply not called.
 */
package com.ixranor.android;

/**
 * Posted to the main looper after a credits reply without success "1"; tells the CreditsListener the request failed.
 */
class CreditsFailureRunnable implements Runnable {

	final Ixranor ixranor;

	CreditsFailureRunnable(Ixranor instance) {
		ixranor = instance;
	}

	@Override
	public void run() {
		if (ixranor.creditsListener != null)
			ixranor.creditsListener.onCreditsFailure();
	}

}
