// Stand-in for the ad size of Google's mobile ads SDK: only the standard banner size.
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Carries no width or height, unlike the SDK's BANNER, which is 320 by 50.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
