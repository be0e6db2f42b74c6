/*
 * Runs install referrers through ReferralReceiver against the local tracker. A referrer with a
 * known lid reports the install, stores the referrer lid, issues a new uuid and saves a profile,
 * and the listener hears install after init. A referrer that fails URL decoding is ignored, while
 * a d value that is not Base64 still lets the install through. A referrer aimed at another app, or
 * one without a lid, reports nothing but still keeps the decoded data.
 */
package com.ixranor.android.service;

import static com.ixranor.android.SdkTestSupport.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.ixranor.android.SdkTestSupport;
import com.ixranor.android.data.SharedPrefs;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TrackerServer;

@RunWith(RobolectricTestRunner.class)
public class ReferralReceiverTest {

	/**
	 * JSON carried Base64-encoded in the referrer's d parameter; its test key shows up in the
	 * install request.
	 */
	private static final String DATA = "{\"rcvr_uri\":\"\",\"rcvr_intent\":\"gift\",\"test\":\"test\"}";

	private Context app;

	private SharedPrefs prefs;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = SharedPrefs.getInstance(app);
	}

	@Test
	public void referrerWithLidAndDataReportsTheInstall() throws Exception {
		SdkTestSupport.Rec rec = new SdkTestSupport.Rec();
		SdkTestSupport.init(rec);
		String udidBefore = prefs.getUuid();
		String lid = SdkTestSupport.newOwner() + "-gift";
		// NO_WRAP keeps the Base64 on one line, so it stays a single parameter value once
		// URL-encoded.
		String d = Base64.encodeToString(DATA.getBytes("UTF-8"), Base64.NO_WRAP);
		// The whole referrer is URL-encoded, so the receiver has to decode it before it can split
		// the parameters.
		SdkTestSupport.referral(URLEncoder.encode("lid=" + lid + "&d=" + d, "UTF-8"));
		drain();

		JSONObject install = TrackerServer.received("/1/registerDownload/");
		assertEquals(lid, install.getString("lid"));
		assertEquals("test", install.getString("test"));
		assertEquals(lid, prefs.getReferrerLid());
		// A referral install replaces the uuid from init, and the profile save then carries the
		// new one.
		assertNotEquals(udidBefore, prefs.getUuid());
		JSONObject profile = TrackerServer.received("/1/saveProfile/");
		assertEquals(prefs.getUuid(), profile.getString("UDID"));
		assertEquals(prefs.getLid(), profile.getString("ulid"));
		assertEquals(Arrays.asList("init", "install"), rec.calls);
	}

	@Test
	public void referrerThatDoesNotDecodeEndsQuietlyAndDataThatIsNotBase64KeepsTheInstall() throws Exception {
		SdkTestSupport.referral("lid=abc-gift&x=100%"); // an incomplete percent escape
		// The receiver stops before storing anything, so no referrer lid exists; init has not run
		// yet either.
		assertNull(prefs.getReferrerLid());

		SdkTestSupport.Rec rec = new SdkTestSupport.Rec();
		SdkTestSupport.init(rec);
		String lid = SdkTestSupport.newOwner() + "-gift";
		SdkTestSupport.referral(URLEncoder.encode("lid=" + lid + "&d=x", "UTF-8")); // "x" is not Base64
		drain();
		assertEquals(lid, TrackerServer.received("/1/registerDownload/").getString("lid"));
		assertEquals(Arrays.asList("init", "install"), rec.calls);
	}

	@Test
	public void referrerWithoutLidOrForAnotherAppReportsNoInstall() throws Exception {
		// An id extra naming another package makes the receiver ignore the lid in this referrer.
		Intent other = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("id", "com.example.other")
				.putExtra("referrer", "lid=abc-gift");
		new ReferralReceiver().onReceive(app, other);
		// No lid, only data: the data is decoded and stored under referral_args, but no install is
		// reported.
		SdkTestSupport.referral("d=" + Base64.encodeToString(DATA.getBytes("UTF-8"), Base64.NO_WRAP));

		assertEquals(DATA, prefs.getString("referral_args"));
		assertNull(prefs.getReferrerLid());
		// The _iFr_ flag stays false after both referrers.
		assertFalse(prefs.getBoolean("_iFr_"));
	}
}
