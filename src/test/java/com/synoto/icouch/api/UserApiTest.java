/*
 * Checks, under Robolectric, what UserDetailsApi and UserHomeApi send to UserApiServer and what
 * they keep in the app's preferences. Each test runs after setUp and first builds a token state
 * with the helpers. registerDevice calls setRegistrationID while no user token is stored, which
 * should leave a dummy token pair in the CNWKSharedPref preferences. signIn then copies that pair
 * into the user token keys. The call under test runs next, and the assertions read back from the
 * server the fields it stored for that user, by either token of the pair.
 */
package com.synoto.icouch.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixranor.android.Ixranor;
import com.ixranor.android.user.UserPrefs;
import com.synoto.icouch.bean.PushSettings;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.UserApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

	private Context context;

	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		UserApiServer.start();
		context = RuntimeEnvironment.getApplication();
		// Mode 0 is MODE_PRIVATE; the APIs under test take their tokens from this file, so the
		// tests write and read the same keys here.
		prefs = context.getSharedPreferences("CNWKSharedPref", 0);
		// Ixranor keeps a static sInstance that outlives a test; clearing it through reflection
		// keeps an instance built in an earlier test from being reused.
		Field instance = Ixranor.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		UserPrefs.init(context);
	}

	/** Registers the device with no user token; returns the dummy old token the server made. */
	private String registerDevice(String registrationId) {
		UserDetailsApi.setRegistrationID(context, registrationId);
		return prefs.getString("user_dummy_token_old", null);
	}

	/** Takes the user's tokens as the user's own, as a signed-in app holds them. */
	private String signIn(String oldToken) {
		String newToken = UserApiServer.getNewToken(oldToken);
		// commit() returns after the change is made, so the API calls that follow already see both
		// user tokens.
		prefs.edit().putString("user_token_old", oldToken).putString("user_token_new", newToken).commit();
		return newToken;
	}

	@Test
	public void registerWithoutTokenStoresDummyTokensAndAlternateId() {
		String oldToken = registerDevice("reg-1");

		// The dummy new token must be the server's pair for the old one. The registration id is
		// stored as deviceid, and the old token doubles as the member id in UserPrefs and in
		// WIGI's mID.
		assertEquals(UserApiServer.getNewToken(oldToken), prefs.getString("user_dummy_token_new", null));
		assertEquals("reg-1", UserApiServer.getValue(oldToken, "deviceid"));
		assertEquals(oldToken, UserPrefs.getMemberId());
		assertEquals(oldToken, context.getSharedPreferences("WIGI", 0).getString("mID", null));
	}

	@Test
	public void registerWithUserTokenLinksIt() throws Exception {
		String newToken = signIn(registerDevice("reg-1"));

		// With a user token present, the id goes to the user's androidid field rather than
		// deviceid, and the reply is JSON holding success.
		String response = UserDetailsApi.setRegistrationID(context, "reg-2");

		assertTrue(new JSONObject(response).has("success"));
		assertEquals("reg-2", UserApiServer.getValue(newToken, "androidid"));
	}

	@Test
	public void sendsUserDetails() {
		String oldToken = registerDevice("reg-1");

		// Location and version go out with only the dummy tokens; demographic and name are sent
		// after signIn, and all six land on the same user.
		assertTrue(UserDetailsApi.setUserLocation(context, "New Delhi", "India"));
		assertTrue(UserDetailsApi.setAppVersion(context, "2.1"));
		signIn(oldToken);
		assertTrue(UserHomeApi.setUserDemographic(context, 1, 25));
		// The '&' must arrive as part of the name, so the value has to be encoded before it is
		// sent.
		assertTrue(UserHomeApi.updateUserName(context, "Ravi & Co"));

		assertEquals("New Delhi", UserApiServer.getValue(oldToken, "city"));
		assertEquals("India", UserApiServer.getValue(oldToken, "country"));
		assertEquals("2.1", UserApiServer.getValue(oldToken, "appversion"));
		assertEquals("1", UserApiServer.getValue(oldToken, "gender"));
		assertEquals("25", UserApiServer.getValue(oldToken, "age"));
		assertEquals("Ravi & Co", UserApiServer.getValue(oldToken, "name"));
	}

	@Test
	public void locationAndVersionAreNotSentWithoutAnyToken() {
		// No token at all is stored here, so both calls must return false without reaching the
		// server; the unchanged request count proves nothing was sent.
		int before = UserApiServer.getRequestCount();

		assertFalse(UserDetailsApi.setUserLocation(context, "Pune", "India"));
		assertFalse(UserDetailsApi.setAppVersion(context, "2.1"));

		assertEquals(before, UserApiServer.getRequestCount());
	}

	@Test
	public void sendsSocialCredentials() {
		String oldToken = registerDevice("reg-1");
		String newToken = signIn(oldToken);

		// This call takes the token itself rather than a context. Booleans go out as "1" or "0":
		// Facebook's true gives fa 1, Twitter's false gives tw 0.
		assertTrue(UserHomeApi.setFacebookCredentials(newToken, "fb-7", "fb-access", true));
		assertTrue(UserHomeApi.setTwitterCredentials(context, "tw-8", "tw-access", "tw-secret", false));

		assertEquals("fb-7", UserApiServer.getValue(oldToken, "fbid"));
		assertEquals("fb-access", UserApiServer.getValue(oldToken, "fbtoken"));
		assertEquals("1", UserApiServer.getValue(oldToken, "fa"));
		assertEquals("tw-8", UserApiServer.getValue(oldToken, "twid"));
		assertEquals("tw-access", UserApiServer.getValue(oldToken, "twtoken"));
		assertEquals("tw-secret", UserApiServer.getValue(oldToken, "twstoken"));
		assertEquals("0", UserApiServer.getValue(oldToken, "tw"));
	}

	@Test
	public void sendsPushSettings() {
		String newToken = signIn(registerDevice("reg-1"));

		assertTrue(UserHomeApi.setPushSettings(context, new PushSettings(true, false, true)));

		// Constructor order maps to iu, iq, ia, so (true, false, true) gives 1, 0, 1.
		assertEquals("1", UserApiServer.getValue(newToken, "iu"));
		assertEquals("0", UserApiServer.getValue(newToken, "iq"));
		assertEquals("1", UserApiServer.getValue(newToken, "ia"));
	}

	@Test
	public void sendsColourAndFeedbackWithOldToken() {
		String oldToken = registerDevice("reg-1");
		// Only the old user token is set, without a new one, and colour and feedback are still
		// sent.
		prefs.edit().putString("user_token_old", oldToken).commit();

		assertTrue(UserDetailsApi.setColorCode(context, "s-42", "red", "a-1"));
		assertTrue(UserHomeApi.setUserFeedback(context, "Great show, 10/10!"));

		assertEquals("s-42", UserApiServer.getValue(oldToken, "scheduleid"));
		assertEquals("red", UserApiServer.getValue(oldToken, "color"));
		assertEquals("Great show, 10/10!", UserApiServer.getValue(oldToken, "feedback"));
	}

	@Test
	public void readsActivityCounts() {
		String newToken = signIn(registerDevice("reg-1"));
		UserApiServer.setActivity(newToken, 5, 2, 9);

		// setActivity(5, 2, 9) must come back as the Long list 5, 2, 9, in that order.
		assertEquals(Arrays.asList(5L, 2L, 9L), UserHomeApi.getUserActivityDetail(context));
	}

	@Test
	public void unknownTokensAreRefused() {
		// Every token key holds a value the server does not know, so writes must report false and
		// the activity read must give an empty list, not null.
		prefs.edit().putString("user_token_old", "nobody").putString("user_token_new", "nobody")
				.putString("user_dummy_token_new", "nobody").commit();

		assertFalse(UserDetailsApi.setUserLocation(context, "Pune", "India"));
		assertFalse(UserDetailsApi.setColorCode(context, "s-42", "red", "a-1"));
		assertFalse(UserHomeApi.setPushSettings(context, new PushSettings(true, true, true)));
		assertTrue(UserHomeApi.getUserActivityDetail(context).isEmpty());
	}
}
