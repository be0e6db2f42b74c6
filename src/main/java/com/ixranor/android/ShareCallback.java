/*
 * UrlMetricsRunnable fills the three counts from the reply's clickcount, downloadcount and
 * sharecount.
 */
package com.ixranor.android;

/**
 * Implemented by the host app: receives the clicks, downloads and shares counted for a link.
 */
public interface ShareCallback {
	public void onUrlMetrics(int clicks, int downloads, int shares);
}
