/*
 * Checks that a new PromotionBanner starts hidden, and that Init with true and a message makes it
 * visible, sets the text and configures a selected single-line marquee.
 */
package com.ixranor.android.promotions;

import static org.junit.Assert.*;

import android.text.TextUtils;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The banner shows its text as a marquee. */
@RunWith(RobolectricTestRunner.class)
public class PromotionBannerTest {

	@Test
	public void initShowsTheTextAsAMarquee() {
		PromotionBanner banner = new PromotionBanner(RuntimeEnvironment.getApplication());
		assertEquals(View.GONE, banner.getVisibility());
		// Selection is asserted because a TextView marquee scrolls only while the view is
		// selected.
		banner.Init(true, "New episode at 9");
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("New episode at 9", banner.getText().toString());
		assertEquals(TextUtils.TruncateAt.MARQUEE, banner.getEllipsize());
		assertTrue(banner.isSelected());
		assertEquals(1, banner.getMaxLines());
	}
}
