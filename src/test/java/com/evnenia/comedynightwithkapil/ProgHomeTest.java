/*
 * Drives ProgHome through its entry paths and controls: a Program handed in as a parcelable extra,
 * a program id looked up in the local program database, a content link naming a stored row's auto
 * id, the options menu, live streaming online and offline, and the static participation counter.
 * Each case builds the activity visibly and drains the main looper. It then reads the action bar
 * tabs, the ViewPager and the started intents through Robolectric shadows.
 */
package com.evnenia.comedynightwithkapil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.synoto.icouch.bean.Program;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.fragment.FragmentFollowers;
import com.synoto.icouch.fragment.FragmentLounge;
import com.synoto.icouch.fragment.FragmentTimelineFeeds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProgHomeTest {

	/**
	 * The extra key under which ProgHome receives its Program; the About screen's intent is read
	 * back under the same key.
	 */
	private static final String EXTRA = "com.evnenia.comedynightwithkapil.ChildData";

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The static program survives between tests, and setProgParticipation acts on it, so it is
		// reset before each one.
		ProgHome.program = null;
	}

	private ProgHome open(Intent intent) {
		ProgHome home = Robolectric.buildActivity(ProgHome.class, intent).setup().visible().get();
		// Idling the main looper runs any work ProgHome posted during setup before the assertions
		// read the views.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private ProgHome open(Program program, int launchPageType) {
		return open(new Intent(context, ProgHome.class).putExtra(EXTRA, program).putExtra("launchPageType", launchPageType));
	}

	private Intent byProgId(String progId) {
		// This pair of extras makes ProgHome load the program by id instead of reading a Program
		// extra; the link restart carries the same two.
		return new Intent(context, ProgHome.class).putExtra("ProgId", progId).putExtra("isLoadProg", true);
	}

	/** Stores the program in the local program database and gives its auto id. */
	private long store(Program p) {
		ProgDataSource source = new ProgDataSource(context);
		// Opening and closing the data source once lets it create the database file and its table.
		// Without that, the raw open below, which has no create flag, would find no file.
		source.open();
		source.close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(ProgDataSource.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues values = new ContentValues();
		values.put(ProgDataSource.COLUMN_PROG_ID, p.getId());
		values.put(ProgDataSource.COLUMN_NAME, p.getName());
		values.put(ProgDataSource.COLUMN_CATEGORY, p.getCategory());
		values.put(ProgDataSource.COLUMN_SCHEDULE_ID, p.getScheduleId());
		values.put(ProgDataSource.COLUMN_HASH_TAG, p.getHashTag());
		values.put(ProgDataSource.COLUMN_PARTICIPATION, 0);
		values.put(ProgDataSource.COLUMN_PART_COUNT, p.getPartCount());
		// insert returns the new row id, which the link test puts into its URI. Participation is
		// always stored as 0 here, whatever the Program holds.
		long autoId = db.insert(ProgDataSource.TABLE_PROGRAM, null, values);
		db.close();
		return autoId;
	}

	private static String tabName(ActionBar bar, int i) {
		// Each tab uses a custom view, so its label is read from that view's txt_tab text view
		// rather than from the tab's own text.
		return ((TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.txt_tab)).getText().toString();
	}

	private static ViewPager pager(ProgHome home) {
		return (ViewPager) home.findViewById(R.id.vp_prog_home);
	}

	@Test
	public void programHandedInShowsTitleTabsAndPagesInStep() {
		ProgHome home = open(new Program("p1", "Fiction Show", "Fiction", "s1", "fic", false, 0), 7);
		ActionBar bar = home.getSupportActionBar();
		assertEquals("Fiction Show", bar.getTitle());
		assertEquals(3, bar.getTabCount());
		assertEquals("Feeds", tabName(bar, 0));
		assertEquals("Lounge", tabName(bar, 1));
		assertEquals("Followers", tabName(bar, 2));
		ViewPager pager = pager(home);
		assertEquals(3, pager.getAdapter().getCount());
		// Launch page 7 lands on the lounge: page and tab.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, bar.getSelectedNavigationIndex());
		boolean[] seen = new boolean[3];
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			seen[0] |= f instanceof FragmentTimelineFeeds;
			seen[2] |= f instanceof FragmentFollowers;
			if (f instanceof FragmentLounge) {
				seen[1] = true;
				// The lounge must receive the program's schedule id and the raw launch page type
				// unchanged.
				assertEquals("s1", f.getArguments().getString("scheduleId"));
				assertEquals(7, f.getArguments().getInt("launchPageType"));
			}
		}
		assertTrue(seen[0] && seen[1] && seen[2]);
		// A swipe selects the tab; a tab click moves the pager.
		pager.setCurrentItem(2);
		assertEquals(2, bar.getSelectedNavigationIndex());
		bar.selectTab(bar.getTabAt(0));
		assertEquals(0, pager.getCurrentItem());

		// Category "nonfictionwithoutvoting" renames the middle tab to "Contest", and launch page
		// 3 leaves the pager on its first page.
		home = open(new Program("p2", "Contest Show", "nonfictionwithoutvoting", "s2", "nf", false, 0), 3);
		bar = home.getSupportActionBar();
		assertEquals("Contest", tabName(bar, 1));
		assertEquals(0, pager(home).getCurrentItem());
	}

	@Test
	public void programByProgIdFromLocalDbOrNoData() {
		// Part count 4 is stored but never asserted; only the lookup by "p3" matters here.
		store(new Program("p3", "Stored Show", "Fiction", "s3", "st", false, 4));
		ProgHome home = open(byProgId("p3"));
		assertEquals("Stored Show", home.getSupportActionBar().getTitle());
		assertEquals(3, home.getSupportActionBar().getTabCount());
		assertEquals(View.VISIBLE, pager(home).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.txt_no_data).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.pb_prog_home).getVisibility());

		// An id that is not in the database leaves no tabs. It hides the pager and the progress
		// bar and shows the no-data text instead.
		home = open(byProgId("unknown"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.txt_no_data).getVisibility());
		assertEquals(View.GONE, pager(home).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.pb_prog_home).getVisibility());
		assertEquals(0, home.getSupportActionBar().getTabCount());
	}

	@Test
	public void linkToStoredProgramRestartsByProgId() {
		// Another row is stored first, so the link's auto id has to pick "p5" by id rather than by
		// being the table's first row.
		store(new Program("p4", "Other", "Fiction", "s4", "o", false, 0));
		long autoId = store(new Program("p5", "Linked Show", "Fiction", "s5", "ln", false, 0));
		ProgHome home = open(new Intent(Intent.ACTION_VIEW, Uri.parse("content://programs/item/" + autoId), context, ProgHome.class));
		// Opened from a link, ProgHome does not show the program itself. It finishes and starts a
		// fresh ProgHome carrying the row's program id and isLoadProg, the same extras byProgId
		// builds.
		assertTrue(home.isFinishing());
		Intent restart = shadowOf(home).getNextStartedActivity();
		assertEquals(ProgHome.class.getName(), restart.getComponent().getClassName());
		assertEquals("p5", restart.getStringExtra("ProgId"));
		assertTrue(restart.getBooleanExtra("isLoadProg", false));
		// Reopening from that restart intent shows that it alone is enough to load and display the
		// program.
		ProgHome reopened = open(restart);
		assertFalse(reopened.isFinishing());
		assertEquals("Linked Show", reopened.getSupportActionBar().getTitle());
	}

	@Test
	public void menuAboutOpensProgramAndUpCloses() {
		Program program = new Program("p6", "About Show", "Fiction", "s6", "ab", false, 0);
		ProgHome home = open(program, 0);
		// getOptionsMenu is the menu the activity inflated, so the About item must be present and
		// visible.
		assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.action_about).isVisible());
		home.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
		Intent about = shadowOf(home).getNextStartedActivity();
		assertEquals(AboutProgPage.class.getName(), about.getComponent().getClassName());
		assertEquals("About Show", ((Program) about.getParcelableExtra(EXTRA)).getName());
		assertFalse(home.isFinishing());
		// android.R.id.home is the action bar's Up button; handling it finishes the screen.
		home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(home.isFinishing());
	}

	@Test
	public void liveStreamingOnlineOpensStreamingOfflineWarns() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		assertNotNull(online);
		// The network is removed before the activity opens, so its start-up check already sees no
		// connection and shows an alert.
		shadowOf(cm).setActiveNetworkInfo(null);
		ProgHome home = open(new Program("p7", "Live Show", "Fiction", "s7", "lv", false, 0), 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Offline, playLiveStreaming shows the toast "No internet connection" and starts nothing.
		home.playLiveStreaming();
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		// Restoring the saved NetworkInfo brings back a connected state for the second call.
		shadowOf(cm).setActiveNetworkInfo(online);
		home.playLiveStreaming();
		assertEquals(StreamingBlankActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void participationFollowsOnlyMatchingScheduleAndNeverBelowZero() {
		Program program = new Program("p8", "Follow Show", "Fiction", "s8", "fo", false, 0);
		ProgHome.program = program;
		// The schedule id is matched regardless of case, so "S8" counts for "s8" and the count
		// goes from 0 to 1.
		ProgHome.setProgParticipation(true, "S8");
		assertTrue(program.isParticipation());
		assertEquals(1, program.getPartCount());
		ProgHome.setProgParticipation(false, "s8");
		assertFalse(program.isParticipation());
		assertEquals(0, program.getPartCount());
		// Leaving again at 0 keeps the count at 0 rather than going negative.
		ProgHome.setProgParticipation(false, "s8");
		assertEquals(0, program.getPartCount());
		// A schedule id that does not match still sets the participation flag but leaves the count
		// at 0.
		ProgHome.setProgParticipation(true, "s9");
		assertTrue(program.isParticipation());
		assertEquals(0, program.getPartCount());
	}
}
