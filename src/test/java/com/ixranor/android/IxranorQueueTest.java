/*
 * Checks the request queue's rules without sending anything. Each test nulls the SDK singletons by
 * reflection and marks the queue runner as already running, so queuing calls only write rows. It
 * then reads the packet table's type column in id order to see what was queued. Replies are passed
 * straight to handleResponse to show how a status code decides whether the head request stays or
 * goes.
 */
package com.ixranor.android;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;

import com.ixranor.android.data.SharedPrefs;
import com.ixranor.android.tracking.PacketDatabase;
import com.ixranor.android.tracking.PacketRunner;
import com.ixranor.android.user.UserPrefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request queue's rules, through Ixranor's calls and handleResponse; no runner sends. */
@RunWith(RobolectricTestRunner.class)
public class IxranorQueueTest {

	private Context ctx;
	private Ixranor ixranor;

	/**
	 * Writes a private static field by reflection. The singletons hold a Context from an earlier
	 * test, so setUp nulls them to get fresh ones bound to this test's application.
	 */
	static void setStatic(Class<?> cls, String field, Object value) throws Exception {
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		setStatic(Ixranor.class, "sInstance", null);
		setStatic(PacketDatabase.class, "instance", null);
		setStatic(SharedPrefs.class, "instance", null);
		// marked running, so start() queues only and nothing is sent
		setStatic(PacketRunner.class, "running", true);
		ixranor = Ixranor.getInstance(ctx);
		UserPrefs.init(ctx);
	}

	@After
	public void tearDown() throws Exception {
		// Clears the running flag so the next test class does not inherit a runner it never
		// started.
		setStatic(PacketRunner.class, "running", false);
	}

	/** The queued request types, oldest first. */
	private List<Integer> queued() {
		List<Integer> types = new ArrayList<Integer>();
		// Ordering by id gives insertion order, which is the order the runner takes entries in.
		Cursor c = PacketDatabase.getInstance(ctx).getReadableDatabase().rawQuery("SELECT type FROM packet ORDER BY id", null);
		while (c.moveToNext())
			types.add(c.getInt(0));
		c.close();
		return types;
	}

	private static ArrayList<String> share() {
		return new ArrayList<String>(Arrays.asList("share", "x", "sms", "invite", "", "", ""));
	}

	@Test
	public void detailsRequestIsQueuedOnceAndRepliesRuleItsFate() throws Exception {
		ixranor.sendGetAllDetails();
		// A second details call while one is pending adds no row, so the queue still holds a
		// single type 1 entry.
		ixranor.sendGetAllDetails();
		assertEquals(Arrays.asList(1), queued());

		// any other non-200 keeps it for a retry (after a 3 s backoff)
		ixranor.handleResponse(new JSONObject("{\"status-code\":500}"));
		assertEquals(Arrays.asList(1), queued());

		// a 4xx drops it for good
		ixranor.handleResponse(new JSONObject("{\"status-code\":404}"));
		assertEquals(Arrays.asList(), queued());
	}

	@Test
	public void shareClickNeedsSaveProfileFirstUntilIdsAreKnown() {
		ixranor.sendShareClick(share());
		// With no uuid or lid stored, the click is queued behind an entry of type 3, giving [3,
		// 2].
		assertEquals(Arrays.asList(3, 2), queued());

		SharedPrefs.getInstance(ctx).setUuid("u1");
		SharedPrefs.getInstance(ctx).setLid("l1");
		ixranor.sendShareClick(share());
		// Once both ids exist, the second click adds only its own entry, so the list becomes [3,
		// 2, 2].
		assertEquals(Arrays.asList(3, 2, 2), queued());
	}

	@Test
	public void requestsQueuedWhileTheRunnerReadsAreAllKept() throws Exception {
		SharedPrefs.getInstance(ctx).setUuid("u1");
		SharedPrefs.getInstance(ctx).setLid("l1");
		final PacketDatabase queue = PacketDatabase.getInstance(ctx);
		// Reads the head of the queue 300 times on another thread while the main thread queues 100
		// clicks, so inserts and reads interleave; all 100 rows must survive.
		Thread runner = new Thread() {
			public void run() {
				for (int i = 0; i < 300; i++)
					queue.getFirstPacket();
			}
		};
		runner.start();
		for (int i = 0; i < 100; i++)
			ixranor.sendShareClick(share());
		runner.join();
		assertEquals(100, queued().size());
	}

	@Test
	public void installReplacesPendingSaveProfile() {
		ixranor.sendShareClick(share());
		// The install request takes the place of the pending type 3 entry instead of being added
		// after it, leaving [2, 5].
		ixranor.sendReferralInstall("l9-invite", "None");
		assertEquals(Arrays.asList(2, 5), queued());
	}
}
