// Stand-in for the ad listener of Google's mobile ads SDK: the callbacks a banner reports to; each
// does nothing unless the caller overrides it.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
