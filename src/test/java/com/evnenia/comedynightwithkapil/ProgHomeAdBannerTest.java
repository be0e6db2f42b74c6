/*
 * Checks how ProgHome fills its bottom banner container from three preference values: the enabled
 * flag, the banner type and the banner id. Each case writes the preferences, builds a fresh
 * ProgHome up to postCreate without resuming it, and inspects the container's visibility and
 * children. Type 1 yields a PublisherAdView child, and type 2 an AdtechBannerView whose running
 * state follows resume and pause.
 */
package com.evnenia.comedynightwithkapil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.synoto.icouch.bean.Program;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProgHomeAdBannerTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// ProgHome.program is static and outlives each activity, so it is cleared to keep one
		// test's program from reaching the next.
		ProgHome.program = null;
	}

	private ActivityController<ProgHome> create(boolean enabled, int type, String id) {
		// clear() drops values left by an earlier case, and commit() writes synchronously, so the
		// activity built right after reads exactly these three values.
		context.getSharedPreferences("CNWKSharedPref", Context.MODE_PRIVATE).edit().clear()
				.putBoolean("isAdBannerEnabledPage", enabled).putInt("bottomPageAdBannerType", type)
				.putString("bottomPageAdBannerId", id).commit();
		Intent intent = new Intent(context, ProgHome.class).putExtra("com.evnenia.comedynightwithkapil.ChildData",
				new Program("p1", "Show", "Fiction", "s1", "sh", false, 0));
		// The lifecycle stops at postCreate and the activity is never resumed here, which lets the
		// Adtech case check the banner both before and after resume.
		return Robolectric.buildActivity(ProgHome.class, intent).create().start().postCreate(null);
	}

	private static ViewGroup container(ActivityController<ProgHome> controller) {
		return (ViewGroup) controller.get().findViewById(R.id.rl_admob_container_prog_home);
	}

	@Test
	public void adMobBannerShownForAnIdHiddenWithoutOneOrWhenDisabled() {
		ActivityController<ProgHome> home = create(true, 1, "/6499/example/banner");
		assertEquals(View.VISIBLE, container(home).getVisibility());
		assertTrue(container(home).getChildAt(0) instanceof PublisherAdView);

		home = create(true, 1, "");
		// With an empty id the AdMob view is still added as a child but the container stays
		// hidden. When the banner is disabled, no child is added at all.
		assertEquals(View.GONE, container(home).getVisibility());
		assertEquals(1, container(home).getChildCount());

		home = create(false, 1, "/6499/example/banner");
		assertEquals(View.GONE, container(home).getVisibility());
		assertEquals(0, container(home).getChildCount());
	}

	@Test
	public void adtechBannerLoadsOnResumeAndStopsOnPause() {
		ActivityController<ProgHome> home = create(true, 2, "banner-alias");
		AdtechBannerView banner = (AdtechBannerView) container(home).getChildAt(0);
		// Before resume the Adtech banner is already placed in the container, but the container is
		// hidden and the banner is not running.
		assertEquals(View.GONE, container(home).getVisibility());
		assertFalse(banner.isRunning());

		home.resume();
		assertEquals(View.VISIBLE, container(home).getVisibility());
		assertTrue(banner.isRunning());
		// Pause stops the banner and the next resume starts it again, so it follows every resume
		// and pause cycle, not just the first.
		home.pause();
		assertFalse(banner.isRunning());
		home.resume();
		assertTrue(banner.isRunning());

		// An empty alias keeps the container hidden even after resume.
		home = create(true, 2, "");
		home.resume();
		assertEquals(View.GONE, container(home).getVisibility());
	}
}
