/*
 * Exercises Ixranor.show for each trigger of the tracker replacement's app by building the
 * DisplayActivity from the intent show starts and clicking through its views. setUp waits for any
 * leftover queue runner, nulls the SDK's singletons, clears the contact selection, starts the
 * tracker and initializes the SDK, so each test begins with a fresh config. The promotion, invite,
 * gifting and contacts screens are checked for their text, the intents they start and the counts
 * or share reports they leave behind; a category-zero trigger starts nothing.
 */
package com.ixranor.android.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixranor.android.Ixranor;
import com.ixranor.android.R;
import com.ixranor.android.ShareCallback;
import com.ixranor.android.data.LidManager;
import com.ixranor.android.tracking.PacketRunner;

import java.lang.reflect.Field;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ixranor.show for each trigger category of the tracker replacement's app. */
@RunWith(RobolectricTestRunner.class)
public class DisplayActivityTest {

	/** Two phone contacts, no emails. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers every query with the same three columns, but only the phone data URI gets rows,
		 * so any other lookup returns an empty cursor.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "display_name", "contact_id", "data1" });
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				c.addRow(new Object[] { "Ann", "1", "555-0101" });
				c.addRow(new Object[] { "Bob", "2", "555-0102" });
			}
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private Activity host;
	private Ixranor ixranor;

	/**
	 * Takes a class name as a string, so classes not imported here can be reset too; each named
	 * field is static.
	 */
	static void setStatic(String cls, String field, Object value) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	static void drain() throws Exception {
		Field running = PacketRunner.class.getDeclaredField("running");
		running.setAccessible(true);
		// Up to 300 polls, 50 ms apart (about 15 seconds), then the main looper is idled so posted
		// callbacks run.
		for (int i = 0; i < 300 && (Boolean) running.get(null); i++)
			Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void setUp() throws Exception {
		// Waiting first stops a runner from an earlier test from writing into the singletons
		// cleared next.
		drain(); // a runner left by an earlier test
		String p = "com.ixranor.android.";
		for (String[] f : new String[][] { { "Ixranor", "sInstance" }, { "tracking.PacketDatabase", "instance" },
				{ "tracking.PacketRunner", "instance" }, { "download.IxranorApi", "instance" }, { "data.SharedPrefs", "instance" },
				{ "util.ResourceLookup", "packageName" }, { "util.ResourceLookup", "resources" },
				{ "promotions.PromotionController", "instance" }, { "gifting.GiftingUi", "instance" } })
			setStatic(p + f[0], f[1], null);
		// The selected-contacts list is static, so it would carry ticks from an earlier test into
		// this one.
		ContactListAdapter.getSelectedChildren().clear();
		server.TrackerServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		ixranor = Ixranor.getInstance(RuntimeEnvironment.getApplication());
		// The three-argument initialize, without a listener; drain then waits until the config and
		// ids are stored.
		ixranor.initialize(RuntimeEnvironment.getApplication(), "cnwk-app", "cnwk-client");
		drain();
	}

	private DisplayActivity show(String trigger) {
		ixranor.show(host, trigger);
		// show only starts an intent on the host; the activity it names has to be built from that
		// intent here for any view to exist.
		Intent started = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(DisplayActivity.class, started).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The saved promotion counts for "promo", once their total is reached (the save is async). */
	private static JSONObject promoCounts(int total) throws Exception {
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("ViraltricAndroidPromotionData", 0);
		// The counts are saved asynchronously, so this polls up to 100 times, 20 ms apart (about 2
		// seconds), until the stored total matches the value asked for, then parses whatever is
		// stored.
		for (int i = 0; i < 100 && !p.getString("promo", "").contains("PromotionNO\":" + total); i++)
			Thread.sleep(20);
		return new JSONObject(p.getString("promo", "{}"));
	}

	@Test
	public void promotionShowsItsConfigAndAcceptRunsTheCallToAction() throws Exception {
		DisplayActivity d = show("promo");
		// Declining finishes the screen without starting anything and raises the total count to 1.
		d.findViewById(R.id.id_promotionbuttonnegative).performClick();
		assertTrue(d.isFinishing());
		assertNull(shadowOf(d).getNextStartedActivity());
		promoCounts(1);

		DisplayActivity a = show("promo");
		assertEquals("New episode tonight", text(a, R.id.id_message));
		assertEquals("Watch", text(a, R.id.id_promotionbutton));
		a.findViewById(R.id.id_promotionbutton).performClick();
		// Accepting starts the configured activity with the trigger name as its data extra.
		Intent cta = shadowOf(a).getNextStartedActivity();
		assertEquals("com.evnenia.comedynightwithkapil.AboutProgPage", cta.getComponent().getClassName());
		assertEquals("promo", cta.getStringExtra("data"));
		assertTrue(a.isFinishing());
		promoCounts(2);

		DisplayActivity b = show("promo");
		// A back press closes the screen and counts as the third outcome.
		b.onBackPressed();
		assertTrue(b.isFinishing());
		// declined, accepted, closed: each counted once, across the three screens
		JSONObject counts = promoCounts(3);
		// Each of the three screens adds one to the total and one to exactly one of POS, NEG and
		// NEU.
		assertEquals(3, counts.getInt("ViraltricAndroidPromotionNO"));
		assertEquals(1, counts.getInt("ViraltricAndroidPromotionPOS"));
		assertEquals(1, counts.getInt("ViraltricAndroidPromotionNEG"));
		assertEquals(1, counts.getInt("ViraltricAndroidPromotionNEU"));
	}

	@Test
	public void inviteShowsTheShareLinkAndTheDialogButtonCloses() throws Exception {
		DisplayActivity a = show("invite");
		assertEquals("Invite your friends", text(a, R.id.Invite_title));
		assertEquals("Join me on the show's app!", text(a, R.id.Invite_msg));
		assertEquals("http://a.clicks.example/1/click/?lid=" + LidManager.buildLid("invite"),
				text(a, R.id.Invite_share_link));
		a.findViewById(R.id.Invite_relative_bottom).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void giftingSharesThroughAPickedAppAndReportsTheShare() throws Exception {
		// Registers a single app that answers plain-text sends, so the picker grid has exactly one
		// item, labelled Chat.
		ResolveInfo chat = new ResolveInfo();
		chat.activityInfo = new ActivityInfo();
		chat.activityInfo.packageName = "org.example.chat";
		chat.activityInfo.name = "org.example.chat.Send";
		chat.nonLocalizedLabel = "Chat";
		shadowOf(host.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);

		DisplayActivity a = show("gift");
		assertEquals("Send a free gift", text(a, R.id.id_message));
		assertEquals("Send gift", text(a, R.id.id_button));
		a.findViewById(R.id.id_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) shadowOf(dialog).getView();
		assertEquals("Chat", grid.getAdapter().getItem(0));
		// Picking the first grid item starts the share for a result, aimed at that app's activity.
		grid.performItemClick(null, 0, 0);

		Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("org.example.chat.Send", sent.getComponent().getClassName());
		String link = "http://clicks.example/1/click/?lid=" + LidManager.buildLid("gift");
		// The shared text ends with a space and the gift link built from this user's lid.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + link));
		// A successful result finishes the screen and queues the share report, which drain then
		// sends.
		shadowOf(a).receiveResult(sent, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());

		drain();
		assertEquals("Chat", server.TrackerServer.received("/1/shareReferral/").getString("shared_via"));
		// An array so the anonymous callback can write the share count; -1 remains if the callback
		// never ran.
		final int[] shares = { -1 };
		ixranor.fetchUrlMetrics("gift", new ShareCallback() {
			public void onUrlMetrics(int clicks, int downloads, int s) { shares[0] = s; }
		});
		drain();
		assertEquals(1, shares[0]);
	}

	@Test
	public void contactsListTwoNumbersAndSendsThemBySms() throws Exception {
		// Registers the fake contacts provider under the contacts authority, so the screen reads
		// Ann and Bob from it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		DisplayActivity a = show("contacts");
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandable_list);
		// open Ann, tick her number, open Bob below it, close and reopen Ann, tick Bob's number
		for (int pos : new int[] { 0, -1, 2, 0, 0, -3 }) {
			// A non-negative entry clicks the row at that position, expanding or collapsing a
			// group, and a negative one ticks the checkbox in the row at minus that position.
			// Idling after each step lets the list lay out again so the positions hold: after Ann
			// opens, row 1 is her number; after Bob opens below it, row 3 is his.
			if (pos >= 0)
				list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
			else
				((CheckBox) list.getChildAt(-pos).findViewById(R.id.ContactChildCheckBox)).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		a.findViewById(R.id.invitefrnds).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Both ticked numbers are joined with a semicolon in the sendto URI, in list order.
		assertEquals("555-0101;555-0102", sms.getData().getSchemeSpecificPart());
		assertEquals("http://links.example/1/click/?lid=" + LidManager.buildLid("contacts"),
				sms.getStringExtra("sms_body"));
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void categoryZeroStartsNothing() {
		// A category-zero trigger, so show starts no activity.
		ixranor.show(host, "none");
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
