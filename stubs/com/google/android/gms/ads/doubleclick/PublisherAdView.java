// Stand-in for the publisher banner view of Google's mobile ads SDK. No ad is fetched: loadAd
// reports a load to the listener when sizes and a non-empty ad unit id were set, and
// ERROR_CODE_INVALID_REQUEST otherwise. resume, pause and destroy have nothing to do here.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

	private AdSize[] adSizes;
	private String adUnitId;
	private AdListener adListener;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(PublisherAdRequest request) {
		if (adListener == null) {
			return;
		}
		// Answers the listener at once, synchronously; the SDK loads asynchronously and throws
		// IllegalStateException when size or ad unit id is unset.
		if (adSizes != null && adSizes.length > 0 && adUnitId != null && adUnitId.length() > 0) {
			adListener.onAdLoaded();
		} else {
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		}
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
