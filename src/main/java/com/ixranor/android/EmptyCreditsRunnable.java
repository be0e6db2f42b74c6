/*
 * Reads creditsListener when run, so onNoCredits is dropped if none is set. It carries no reply
 * because nothing from it is needed.
 */
package com.ixranor.android;

/**
 * Posted to the main looper after a credits reply with an empty data object; tells the CreditsListener there are none.
 */
class EmptyCreditsRunnable implements Runnable {

	final Ixranor ixranor;

	EmptyCreditsRunnable(Ixranor instance) {
		ixranor = instance;
	}

	@Override
	public void run() {
		if (ixranor.creditsListener != null)
			ixranor.creditsListener.onNoCredits();
	}

}
