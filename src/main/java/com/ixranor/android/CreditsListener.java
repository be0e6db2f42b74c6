/*
 * CreditsRunnable, EmptyCreditsRunnable, CreditsErrorRunnable and CreditsFailureRunnable each call
 * one of these on the main looper.
 */
package com.ixranor.android;

/**
 * Implemented by the host app: one call for each outcome of requestCredits.
 */
public interface CreditsListener {
	public void onCredits(int credits);

	public void onNoCredits();

	public void onCreditsError();

	public void onCreditsFailure();
}
