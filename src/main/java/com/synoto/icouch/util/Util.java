/*
 * Static helpers shared by the screens: text checks, toasts and the no-connection dialog, token
 * lookups in the app's private preferences, URL encoding and a blocking HTTP GET. Failures are
 * logged and turned into fallback values (0, "" or null) rather than thrown.
 */
package com.synoto.icouch.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Util {

	private static final String TAG = "Util::";

	/**
	 * The same preferences file the tests write banner settings into. Every token getter opens it
	 * in private mode and returns "" when its key is absent.
	 */
	private static final String PREFS = "CNWKSharedPref";

	/**
	 * Text made only of whitespace counts as empty, e.g. "  " gives true.
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 0 when the text is not a number.
	 */
	public static int parseInt(String str) {
		try {
			// The text is trimmed first, so " 42 " gives 42. A null argument throws on trim and,
			// like "4x", ends in the catch as 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastNoInternet(Context context) {
		showToast(context, "No internet connection");
	}

	public static void showNoInternetDialog(Context context) {
		new AlertDialog.Builder(context).setTitle("No internet connection")
				.setMessage("Please check your internet connection and try again.")
				.setPositiveButton("OK", null).show();
	}

	public static String getUserTokenNew(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user_token_new", "");
	}

	public static String getUserTokenOld(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user_token_old", "");
	}

	public static String getUserDummyTokenNew(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user_dummy_token_new", "");
	}

	/**
	 * The server hands the new token over as the user's image: the image's file name, without
	 * its folder and extension.
	 */
	public static String getUserTokenAsImage(String image) {
		// lastIndexOf gives -1 when there is no slash, so the +1 starts at 0 and keeps the whole
		// text; "a/b/name.jpg" gives "name.jpg". A null image throws here uncaught.
		String name = image.substring(image.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// The check is dot > 0 rather than >= 0, so a name whose only dot is its first character
		// stays whole (".jpg" stays ".jpg"), while "name.jpg" gives "name".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static String getStrFromBool(boolean value) {
		return value ? "1" : "0";
	}

	public static String getURLEncodedString(String str) {
		try {
			// Form encoding turns a space into "+", not "%20". A null argument throws inside the
			// try and comes back as "".
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, e);
			return "";
		}
	}

	/**
	 * GETs the url and returns the body as text; null when the request fails.
	 */
	public static String getResponse(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 10 s. The call blocks its thread, and
			// Android refuses network calls on the main thread.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// For an error status, HttpURLConnection throws here, so error bodies are never read
			// and the method returns null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The whole body is buffered in memory and decoded as UTF-8 whatever charset the
			// response declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, e);
			return null;
		} finally {
			// The finally block runs on success and failure alike, so the connection is released
			// on both paths.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
