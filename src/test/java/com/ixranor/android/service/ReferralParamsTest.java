/*
 * Checks how storeReferralParams merges two batches: only keys starting with utm_ are kept, a null
 * value does not overwrite an earlier one, and retrieveReferralParams returns the merged map.
 */
package com.ixranor.android.service;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install's utm parameters are stored and read back. */
@RunWith(RobolectricTestRunner.class)
public class ReferralParamsTest {

	@Test
	public void onlyUtmParametersAreKeptAndEarlierOnesStay() {
		Context ctx = RuntimeEnvironment.getApplication();
		Map<String, String> first = new HashMap<String, String>();
		first.put("utm_source", "sms");
		first.put("utm_term", "old");
		ReferralReceiver.storeReferralParams(ctx, first);

		Map<String, String> second = new HashMap<String, String>();
		second.put("utm_campaign", "launch");
		// A null for a key stored earlier leaves the old value in place, as the expected map
		// shows.
		second.put("utm_term", null);
		// Not a utm key, so it is left out of the stored map.
		second.put("other", "x");
		ReferralReceiver.storeReferralParams(ctx, second);

		Map<String, String> expected = new HashMap<String, String>();
		expected.put("utm_source", "sms");
		expected.put("utm_term", "old");
		expected.put("utm_campaign", "launch");
		assertEquals(expected, ReferralReceiver.retrieveReferralParams(ctx));
	}
}
