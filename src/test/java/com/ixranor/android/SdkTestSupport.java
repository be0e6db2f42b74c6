/*
 * Gives the SDK's tests a common harness. reset starts the local tracker and nulls every static
 * the SDK keeps between runs. drain waits for the background queue runner and then flushes the
 * main looper, and init combines getInstance, initialize and drain. The other helpers act as other
 * devices or the app store, posting to the tracker or calling the referral receiver directly, so a
 * test can set up server state that its own SDK then observes. Call reset before any SharedPrefs
 * lookup in a test.
 */
package com.ixranor.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixranor.android.data.AppConfig;
import com.ixranor.android.data.SharedPrefs;
import com.ixranor.android.download.HttpRequester;
import com.ixranor.android.download.IxranorApi;
import com.ixranor.android.service.NetworkChangeReceiver;
import com.ixranor.android.service.ReferralReceiver;
import com.ixranor.android.tracking.PacketDatabase;
import com.ixranor.android.tracking.PacketRunner;
import com.ixranor.android.user.UserPrefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import server.TrackerServer;

/** Shared by the SDK's tests: a clean SDK against the tracker replacement, and waiting for its queue. */
public class SdkTestSupport {

	/**
	 * Base URL of the tracker replacement; the helpers append endpoint paths such as saveProfile/.
	 */
	public static final String TRACKER = "http://a.tracker.example/1/";

	/** Records every listener call, in order. */
	public static class Rec implements Callbacklistener, ShareUrlListener, ShareCallback, CreditsListener, EventListener {
		/**
		 * Every listener method appends one line, so a single list records the order across all
		 * five interfaces.
		 */
		public final List<String> calls = new ArrayList<String>();
		public void onInitComplete() { calls.add("init"); }
		public void onInstallTracked() { calls.add("install"); }
		public void onShareUrl(String url) { calls.add(url); }
		public void onUrlMetrics(int clicks, int downloads, int shares) { calls.add("metrics " + clicks + " " + downloads + " " + shares); }
		public void onCredits(int credits) { calls.add("credits " + credits); }
		public void onNoCredits() { calls.add("no credits"); }
		public void onCreditsError() { calls.add("credits error"); }
		public void onCreditsFailure() { calls.add("credits failure"); }
		public void onEvent(boolean success, String data) { calls.add("event " + success + " " + data); }
	}

	/** Starts the tracker and clears the SDK's statics that an earlier test left holding its Context. */
	public static void reset() throws Exception {
		TrackerServer.start();
		// Waits out any runner a previous test left, so clearing the statics below does not race
		// with it.
		drain();
		set(Ixranor.class, "sInstance", null);
		set(Ixranor.class, "isInitCallbackPending", true);
		set(Ixranor.class, "isUpdateCalled", false);
		set(PacketDatabase.class, "instance", null);
		set(PacketRunner.class, "instance", null);
		set(IxranorApi.class, "instance", null);
		set(SharedPrefs.class, "instance", null);
		set(AppConfig.class, "current", null);
		set(AppConfig.class, "activated", false);
		// The UserPrefs fields are cleared one by one; leaving any of them set would carry a
		// previous test's profile into the next.
		for (String name : new String[] { "uuid", "launchCount", "facebookId", "twitterId", "memberId", "emailId" })
			set(UserPrefs.class, name, null);
		((List<?>) field(NetworkChangeReceiver.class, "listeners").get(null)).clear();
	}

	/** Waits (20 s at most) for the queue runner to empty the queue, then runs what it posted to the main looper. */
	public static void drain() throws Exception {
		// 1000 polls, 20 ms apart, cap the wait at 20 seconds; if the runner is still running
		// then, drain goes on regardless.
		for (int i = 0; i < 1000 && (Boolean) field(PacketRunner.class, "running").get(null); i++)
			Thread.sleep(20);
		// Callbacks the runner posted to the main looper run only when it is idled, so listener
		// assertions must come after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Initializes the SDK for the tracker's app and waits for the queue. */
	public static Ixranor init(Rec rec) throws Exception {
		Ixranor ixranor = Ixranor.getInstance(RuntimeEnvironment.getApplication());
		ixranor.initialize(RuntimeEnvironment.getApplication(), "cnwk-app", "cnwk-client", null, rec);
		drain();
		return ixranor;
	}

	/** Another user's device saves a profile on the tracker; returns that user's lid. */
	public static String newOwner() throws Exception {
		// The tracker's reply nests the new user's lid at metrices.ulid.
		return new HttpRequester().postJson(TRACKER + "saveProfile/", new JSONObject()).getJSONObject("metrices").getString("ulid");
	}

	/** Another device installs through this link. */
	public static void installThrough(String lid) throws Exception {
		new HttpRequester().postJson(TRACKER + "registerDownload/", new JSONObject().put("lid", lid));
	}

	/** The store hands this install referrer to the SDK's receiver. */
	public static void referral(String referrer) {
		// Calls the receiver's onReceive directly rather than broadcasting, so the referral is
		// handled at once; any requests it queues still need drain.
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
		new ReferralReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
	}

	/**
	 * Resolves a declared field, private ones included, and makes it accessible; used both to read
	 * running and to write statics.
	 */
	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}
}
