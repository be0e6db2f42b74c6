/*
 * Start-up callbacks, called on the main looper by InitCallbackRunnable and
 * InstallCallbackRunnable.
 */
package com.ixranor.android;

/**
 * Implemented by the host app: told when initialization completes and when an install is tracked.
 */
public interface Callbacklistener {
	public void onInitComplete();

	public void onInstallTracked();
}
