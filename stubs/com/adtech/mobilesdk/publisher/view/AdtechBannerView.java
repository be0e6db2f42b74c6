// Stand-in for the Adtech mobile SDK's banner view. No ad is fetched: load() reports success for a
// configuration with a non-empty alias and INVALID_CONFIGURATION otherwise, and the banner counts
// as running from a successful load until stop(). isRunning() is read only by tests.
package com.adtech.mobilesdk.publisher.view;

import android.content.Context;
import android.view.View;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;

public class AdtechBannerView extends View {

	private AdtechAdConfiguration configuration;
	private AdtechBannerViewCallback callback;
	private boolean running;

	public AdtechBannerView(Context context) {
		super(context);
	}

	public void setAdConfiguration(AdtechAdConfiguration configuration) {
		this.configuration = configuration;
	}

	public void setViewCallback(AdtechBannerViewCallback callback) {
		this.callback = callback;
	}

	public void load() {
		String alias = configuration != null ? configuration.getAlias() : null;
		running = alias != null && alias.length() > 0;
		if (callback == null) {
			return;
		}
		if (running) {
			callback.onAdSuccess();
		} else {
			callback.onAdFailure(ErrorCause.INVALID_CONFIGURATION);
		}
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}
