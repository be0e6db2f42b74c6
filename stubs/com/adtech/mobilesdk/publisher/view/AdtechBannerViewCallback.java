// Stand-in for the Adtech mobile SDK's banner callback: what a banner reports to its screen.
package com.adtech.mobilesdk.publisher.view;

import com.adtech.mobilesdk.publisher.ErrorCause;

public interface AdtechBannerViewCallback {

	void onAdSuccess();

	void onAdFailure(ErrorCause cause);

	void onAdSuspend();

	void onAdResume();

	void onAdLeave();
}
