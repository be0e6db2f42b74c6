/*
 * Declares the banner steps a screen implements: a settings check given the shared preferences,
 * and one init method per network that places its view in a given container. It also declares
 * start and stop for the Adtech view, and show and hide for the container.
 */
package com.synoto.icouch.interfaces;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

/**
 * A screen with a bottom ad banner (AdMob or Adtech) chosen by the app's settings.
 */
public interface AdBannerActivities {

	void checkAndShowAdBanner(Activity activity, SharedPreferences sharedPref);

	void initAdTechBanner(Activity activity, RelativeLayout rlContainer, String alias);

	/**
	 * Only the Adtech banner has a start and stop pair; the AdMob init has none here.
	 */
	void startAdTechBanner();

	void stopAdTechBanner();

	void initAdMobBanner(Activity activity, RelativeLayout rlContainer, String adUnitId);

	void showAdBanner(RelativeLayout rlAdContainer);

	void hideAdBanner(RelativeLayout rlAdContainer);
}
