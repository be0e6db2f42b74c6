// Stand-in for simple-fb, the helper over the Facebook SDK. Nothing talks to Facebook: nobody is
// signed in until a test calls signIn(profile, accessToken) (used only by tests; signIn(null, null)
// signs out). Then login answers onLogin for a configuration with an app id, getProfile hands that
// profile and getSession its token; otherwise login and getProfile answer onFail. Like the real
// login, both answer later on the main thread.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class SimpleFacebook {

	private static SimpleFacebook instance;
	private static SimpleFacebookConfiguration configuration;
	private static Profile signedInProfile;
	private static String signedInToken;

	private SimpleFacebook() {
	}

	public static void signIn(Profile profile, String accessToken) {
		signedInProfile = profile;
		signedInToken = accessToken;
	}

	public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
		configuration = simpleFacebookConfiguration;
	}

	/**
	 * Ignores the activity, which simple-fb keeps as the instance's current activity.
	 */
	public static SimpleFacebook getInstance(Activity activity) {
		if (instance == null) {
			instance = new SimpleFacebook();
		}
		return instance;
	}

	public void login(final OnLoginListener onLoginListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String appId = configuration != null ? configuration.getAppId() : null;
				if (appId == null || appId.length() == 0) {
					onLoginListener.onFail("No app id is configured");
				} else if (signedInProfile == null) {
					onLoginListener.onFail("Nobody is signed in to Facebook");
				} else {
					onLoginListener.onLogin();
				}
			}
		});
	}

	public void getProfile(final OnProfileListener onProfileListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (signedInProfile == null) {
					onProfileListener.onFail("Nobody is signed in to Facebook");
				} else {
					onProfileListener.onComplete(signedInProfile);
				}
			}
		});
	}

	public Session getSession() {
		return signedInProfile != null ? new Session(signedInToken) : null;
	}

	/**
	 * Always false; simple-fb hands the result to the Facebook session to finish a login.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
