/*
 * EventCallbackRunnable calls this on the main looper, passing data as the reply's raw string.
 */
package com.ixranor.android;

/**
 * Implemented by the host app: told the outcome of a referral event with the reply's "data".
 */
public interface EventListener {
	public void onEvent(boolean success, String data);
}
