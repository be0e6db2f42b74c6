/*
 * Loads the regular or bold DejaVu Sans face from the app's assets. Each call creates a new
 * Typeface, and a failed load is logged and returns null, so callers must handle a null font.
 */
package com.synoto.icouch.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's fonts, from assets/fonts.
 */
public class CustomFont {

	private static final String TAG = "CustomFont::";

	public static Typeface get(Context context) {
		return load(context, "fonts/DejaVuSans.ttf");
	}

	public static Typeface getBold(Context context) {
		return load(context, "fonts/DejaVuSans-Bold.ttf");
	}

	private static Typeface load(Context context, String path) {
		try {
			return Typeface.createFromAsset(context.getAssets(), path);
		} catch (Exception e) {
			Log.e(TAG, e);
			return null;
		}
	}
}
