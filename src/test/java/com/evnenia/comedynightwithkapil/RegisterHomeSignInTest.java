/*
 * Exercises RegisterHome's Facebook and Google+ sign-up buttons. The static signIn calls on
 * SimpleFacebook and GoogleApiClient decide which user, if any, the next login returns. A click
 * runs the flow and the main looper is drained; the test then reads the saved preferences, the
 * SignUp intent's extras, the loading dialog and any toast. The Google+ path first starts a
 * resolution for result and continues only once that result is delivered.
 */
package com.evnenia.comedynightwithkapil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterHomeSignInTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Signing in nobody clears any user an earlier test set on either side, so each test
		// starts logged out.
		SimpleFacebook.signIn(null, null);
		GoogleApiClient.signIn(null, null);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CNWKSharedPref", Context.MODE_PRIVATE);
		// Cleared so a facebookUserId saved by an earlier test cannot satisfy the contains check
		// in the logged-out case.
		prefs.edit().clear().commit();
	}

	private static RegisterHome clickAndWait(int id) {
		RegisterHome register = Robolectric.buildActivity(RegisterHome.class).setup().get();
		register.findViewById(id).performClick();
		// The login result arrives through posted callbacks, which run only when the main looper
		// is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return register;
	}

	@Test
	public void facebookLoginSavesIdAndTokenAndOpensSignUp() {
		SimpleFacebook.signIn(new Profile("fb42", "kapil.s", "Kapil", "Sharma", "kapil@example.com"), "tok-42");
		RegisterHome register = clickAndWait(R.id.img_fb_connect);

		assertEquals("fb42", prefs.getString("facebookUserId", null));
		assertEquals("tok-42", prefs.getString("facebookAccessToken", null));
		Intent signUp = shadowOf(register).getNextStartedActivity();
		assertEquals(SignUp.class.getName(), signUp.getComponent().getClassName());
		// A Facebook sign-up reaches SignUp with registervia 2; the Google+ case uses 3.
		assertEquals(2, signUp.getIntExtra("registervia", 0));
		assertEquals("fb42", signUp.getStringExtra("fbId"));
		assertEquals("kapil.s", signUp.getStringExtra("fbUserName"));
		// userName joins the first and last names with a space; the Facebook user name travels
		// separately as fbUserName.
		assertEquals("Kapil Sharma", signUp.getStringExtra("userName"));
		assertEquals("kapil@example.com", signUp.getStringExtra("email"));
		// Only the end of the path is checked: the image path carries the saved token as its
		// access_token query value.
		assertTrue(signUp.getStringExtra("userImagePath").endsWith("access_token=tok-42"));
		// The loading dialog shown on the click is dismissed once SignUp starts.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void facebookLoginWithNobodySignedInOpensNothing() {
		// With nobody signed in, the click ends quietly: no SignUp, no saved id, and the dialog
		// still closes.
		RegisterHome register = clickAndWait(R.id.img_fb_connect);

		assertNull(shadowOf(register).getNextStartedActivity());
		assertFalse(prefs.contains("facebookUserId"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void googlePlusResolvesSignInThenOpensSignUpWithMappedGender() {
		RegisterHome register = clickAndWait(R.id.img_reg_via_google_plus);
		ShadowActivity.IntentForResult resolution = shadowOf(register).getNextStartedActivityForResult();
		// With no user signed in, the connection needs a resolution, which RegisterHome starts for
		// result with request code 0.
		assertEquals(0, resolution.requestCode);

		// The user signs in while the resolution is open. Delivering RESULT_OK then lets
		// RegisterHome connect again and read the person.
		GoogleApiClient.signIn("kapil@example.com", new Person("g7", "Kapil Sharma", 0, "https://img.example/k.png"));
		shadowOf(register).receiveResult(resolution.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();

		Intent signUp = shadowOf(register).getNextStartedActivity();
		assertEquals(SignUp.class.getName(), signUp.getComponent().getClassName());
		assertEquals(3, signUp.getIntExtra("registervia", 0));
		// Person gender 0 arrives at SignUp as gender 2, so the two sides use different codes.
		assertEquals(2, signUp.getIntExtra("gender", -1));
		assertEquals("g7", signUp.getStringExtra("googlePlusId"));
		assertEquals("Kapil Sharma", signUp.getStringExtra("userName"));
		assertEquals("kapil@example.com", signUp.getStringExtra("email"));
		assertEquals("https://img.example/k.png", signUp.getStringExtra("userImagePath"));
	}

	@Test
	public void googlePlusCancelledOrUnresolvableSignInClosesTheLoadingDialog() {
		RegisterHome register = clickAndWait(R.id.img_reg_via_google_plus);
		ShadowActivity.IntentForResult resolution = shadowOf(register).getNextStartedActivityForResult();
		// Cancelling the resolution closes the dialog and does not start another resolution.
		shadowOf(register).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(register).getNextStartedActivityForResult());

		// A second click on the same screen shows the dialog again before the failure callback
		// arrives.
		register.findViewById(R.id.img_reg_via_google_plus).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		register.onConnectionFailed(new ConnectionResult(null)); // e.g. Play services missing
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The no-resolution failure and the missing-person case below end with the same toast
		// text.
		assertEquals("Oops! Something went wrong, Please try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void googlePlusWithoutPersonShowsToast() {
		// The user is signed in before the click, so the connection succeeds, but with no Person
		// there is nothing to build SignUp from.
		GoogleApiClient.signIn("kapil@example.com", null);
		RegisterHome register = clickAndWait(R.id.img_reg_via_google_plus);

		assertNull(shadowOf(register).getNextStartedActivity());
		assertEquals("Oops! Something went wrong, Please try again", ShadowToast.getTextOfLatestToast());
	}
}
