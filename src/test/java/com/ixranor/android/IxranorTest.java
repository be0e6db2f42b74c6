/*
 * Runs the SDK end to end against a local tracker server. Each test resets the SDK's statics,
 * drives public calls and waits for the queue runner to finish. It then checks both what the
 * tracker received and what the recording listener heard, in order. Initialization, sharing,
 * credits, URL metrics, referral events, profile updates and test mode are covered, most starting
 * from the state SdkTestSupport.init leaves: stored ids, stored configuration and a single init
 * callback.
 */
package com.ixranor.android;

import static com.ixranor.android.SdkTestSupport.drain;
import static com.ixranor.android.SdkTestSupport.init;
import static com.ixranor.android.SdkTestSupport.installThrough;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.ixranor.android.data.AppConfig;
import com.ixranor.android.data.CurrentTrigger;
import com.ixranor.android.data.LidManager;
import com.ixranor.android.data.SharedPrefs;
import com.ixranor.android.data.TriggerConfig;
import com.ixranor.android.view.DisplayActivity;
import com.ixranor.android.view.InviteView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TrackerServer;

@RunWith(RobolectricTestRunner.class)
public class IxranorTest {

	/**
	 * Collects every listener call as a string; tests compare its list with the exact sequence
	 * expected.
	 */
	private final SdkTestSupport.Rec rec = new SdkTestSupport.Rec();

	private Context app;

	private SharedPrefs prefs;

	@Before
	public void setUp() throws Exception {
		// Must run before the SharedPrefs lookup below, since reset nulls that singleton and a
		// lookup made earlier would hold the previous test's instance.
		SdkTestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = SharedPrefs.getInstance(app);
	}

	/**
	 * Builds the seven-element list sendShareClick takes; only the lid and trigger slots vary
	 * here, the others are fixed.
	 */
	private static ArrayList<String> shareClick(String lid, String trigger) {
		return new ArrayList<String>(Arrays.asList("", lid, "sms", trigger, "{}", "", ""));
	}

	@Test
	public void initializeStoresConfigurationImagesAndIdsThenCallsBack() throws Exception {
		init(rec);

		assertEquals("bg.png", AppConfig.load(app).readBgImageName());
		CurrentTrigger.setCurrentTriggerId("invite");
		assertEquals(2, TriggerConfig.load(app).getCategory());
		LidManager.init(app);
		assertTrue(LidManager.hasTrigger("gift"));
		assertNotNull(prefs.getLid());
		// The active-user request must carry the same uuid the SDK stored, which ties the server
		// call to the local id.
		assertEquals(prefs.getUuid(), TrackerServer.received("/1/activeUser/").getString("UDID"));
		assertEquals(Arrays.asList("init"), rec.calls);
		for (String name : new String[] { "bg.png", "promo.png", "invite.png", "gift.png" }) {
			File image = new File(app.getDir("ixranor_images", 0), name);
			// Images download in the background, so each file is polled up to 250 times, 20 ms
			// apart (about 5 seconds), before its length is asserted.
			for (int i = 0; i < 250 && image.length() == 0; i++)
				Thread.sleep(20);
			assertTrue(name, image.length() > 0);
		}
	}

	@Test
	public void unknownAppIsDroppedWithoutConfigurationOrCallback() throws Exception {
		// A client name the tracker does not recognize: the assertions show no config, no uuid and
		// no callback result.
		Ixranor.getInstance(app).initialize(app, "cnwk-app", "other-client", null, rec);
		drain();

		assertNull(AppConfig.load(app));
		assertNull(prefs.getUuid());
		assertTrue(rec.calls.isEmpty());
	}

	@Test
	public void shareHandsTheItemsLinkToTheListener() throws Exception {
		init(rec).share(new JSONObject().put("title", "Episode 12"), rec);
		drain();

		// Index 1, because index 0 is the init callback from init(rec).
		String url = rec.calls.get(1);
		assertTrue(url, url.startsWith("http://links.example/1/click/?lid=" + prefs.getLid() + "-"));
		assertEquals("{\"title\":\"Episode 12\"}", TrackerServer.received("/1/onshare/").getString("sharedata"));
	}

	@Test
	public void creditsComeFromInstallsThroughTheUsersLinks() throws Exception {
		Ixranor ixranor = init(rec);
		ixranor.requestCredits(rec);
		drain();
		// Between the first two credits requests another device installs through this user's
		// invite link, which moves the result from no credits to one credit.
		installThrough(prefs.getLid() + "-invite");
		ixranor.requestCredits(rec);
		drain();
		// Replacing the uuid with one the tracker never saw makes the third request end in the
		// failure callback rather than the error one.
		prefs.setUuid("unknown-udid");
		ixranor.requestCredits(rec);
		drain();

		assertEquals(Arrays.asList("init", "no credits", "credits 1", "credits failure"), rec.calls);
	}

	@Test
	public void urlMetricsCountClicksInstallsAndShares() throws Exception {
		Ixranor ixranor = init(rec);
		String lid = prefs.getLid() + "-invite";
		ixranor.sendShareClick(shareClick(lid, "invite"));
		drain();
		// Test mode is off here, so the share request carries no is_test_session key.
		assertFalse(TrackerServer.received("/1/shareReferral/").has("is_test_session"));
		// Opening the click URL counts one click; with the install and share above, this yields
		// metrics 1 1 1.
		new URL("http://links.example/1/click/?lid=" + lid).openStream().close();
		installThrough(lid);
		ixranor.fetchUrlMetrics("invite", rec);
		drain();

		assertEquals("metrics 1 1 1", rec.calls.get(1));
	}

	@Test
	public void urlMetricsBeforeTheLidIsKnownQueueNothingAndInitializeCompletes() throws Exception {
		Ixranor ixranor = Ixranor.getInstance(app);
		ixranor.initialize(app, "cnwk-app", "cnwk-client", null, rec);
		// Called right after initialize and before drain, so the lid may not be stored yet. The
		// assertions show nothing extra reaches the listener and initialization still finishes.
		ixranor.fetchUrlMetrics("invite", rec);
		drain();

		assertNotNull(prefs.getUuid());
		assertNotNull(prefs.getLid());
		assertEquals(Arrays.asList("init"), rec.calls);
	}

	@Test
	public void recordedEventOfAReferralInstallReachesTheEventListener() throws Exception {
		String referrer = SdkTestSupport.newOwner() + "-invite";
		// The referrer lid comes from another user's saved profile, so the tracker knows it and
		// answers the event.
		SdkTestSupport.referral("lid=" + referrer);
		drain();
		Ixranor ixranor = Ixranor.getInstance(app);
		ixranor.recordEvent(app, "signup", "invite");
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// Only the recorded event name gets an answer: the purchase event produces no listener
		// call, and the signup one produces a single successful event with the recorded data.
		ixranor.sendReferralEvent(activity, "purchase", rec);
		ixranor.sendReferralEvent(activity, "signup", rec);
		drain();

		assertEquals(Arrays.asList("event true {\"event\":\"invite\"}"), rec.calls);
		assertEquals(referrer, TrackerServer.received("/1/onevent/").getString("referring_LID"));

		// an install through a link the tracker doesn't know: its event is dropped and the queue goes on
		SdkTestSupport.referral("lid=nobody-invite");
		drain();
		ixranor.sendReferralEvent(activity, "signup", rec);
		drain();
		assertEquals("nobody-invite", TrackerServer.received("/1/onevent/").getString("referring_LID"));
		// After the dropped event, a share click still reaches the tracker, so the queue was not
		// left stuck.
		ixranor.sendShareClick(shareClick(prefs.getLid() + "-invite", "invite"));
		drain();

		// Still one call, because the event for the unknown link produced no listener call.
		assertEquals(1, rec.calls.size());
		assertEquals(prefs.getUuid(), TrackerServer.received("/1/shareReferral/").getString("UDID"));
	}

	@Test
	public void updateSendsTheProfileFields() throws Exception {
		// The setters chain, and update sends them in one profile save; the email value lands in
		// app_user_id.
		init(rec).setFacebookID("fb-7").setTwitterID("tw-7").setAlternateID("alt-7").setEmailID("me@example.com").update();
		drain();

		JSONObject profile = TrackerServer.received("/1/saveProfile/");
		assertEquals("fb-7", profile.getString("fb_id"));
		assertEquals("tw-7", profile.getString("twitter_id"));
		assertEquals("me@example.com", profile.getString("app_user_id"));
		assertEquals(prefs.getUuid(), profile.getString("UDID"));
	}

	@Test
	public void testModeMarksShareClicksAndShareLinks() throws Exception {
		Ixranor ixranor = init(rec);
		ixranor.enableTestMode();
		assertTrue(Ixranor.isActivated());
		ixranor.sendShareClick(shareClick("", "invite"));
		drain();
		assertEquals("1", TrackerServer.received("/1/shareReferral/").getString("is_test_session"));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ixranor.show(activity, "invite");
		// show only starts an intent; building the DisplayActivity from it is what creates the
		// invite view whose share URL is read.
		Robolectric.buildActivity(DisplayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		// In test mode the share URL gets an s=test parameter after the lid.
		assertEquals("http://a.clicks.example/1/click/?lid=" + prefs.getLid() + "-invite&s=test", InviteView.buildShareUrl());
	}
}
