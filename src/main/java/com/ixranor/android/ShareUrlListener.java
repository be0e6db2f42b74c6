/*
 * ShareCallbackRunnable calls this on the main looper, once for each reply that carries a url.
 */
package com.ixranor.android;

/**
 * Implemented by the host app: receives the link to share an item, from the share reply's "url".
 */
public interface ShareUrlListener {
	public void onShareUrl(String url);
}
