/*
 * A single Robolectric test used as a launcher. It starts the tracker and user API servers, picks
 * a screen from system properties and drains the main looper, then prints the screen's visible
 * texts and renders it to a PNG. A trigger property wins over prog, and with neither set
 * RegisterHome opens. The link branch stores the program under the link's last path segment so
 * ProgHome can resolve it, then renders the ProgHome that the link opening starts rather than the
 * one opened from the link.
 */
package com.evnenia.comedynightwithkapil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixranor.android.Ixranor;
import com.ixranor.android.data.SharedPrefs;
import com.ixranor.android.view.DisplayActivity;
import com.ixranor.android.view.DisplayActivityTest;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.database.ProgDataSource;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.TrackerServer;
import server.UserApiServer;

/**
 * Starts the app in Robolectric with the replacement servers up (see README): the launcher screen,
 * or ProgHome for -Dprog="id|name|category|scheduleId|hashTag" (with -Dlink=URI: opened from that
 * link, the program stored first), or DisplayActivity for -Dtrigger=ID. Prints the screen's
 * visible texts and writes it as a PNG to -Dpng (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		TrackerServer.start();
		UserApiServer.start();
		String prog = System.getProperty("prog");
		String trigger = System.getProperty("trigger");
		Activity activity;
		if (trigger != null) {
			activity = openTrigger(trigger);
		} else if (prog != null) {
			// The -1 limit keeps trailing empty fields, so "p|n|c|s|" still gives five parts with
			// an empty hash tag; fewer than five fields throws here.
			String[] p = prog.split("\\|", -1);
			Program program = new Program(p[0], p[1], p[2], p[3], p[4], false, 0);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgHome.class);
			String link = System.getProperty("link");
			if (link != null) {
				storeProgram(program, Uri.parse(link).getLastPathSegment());
				intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
				Activity opened = Robolectric.buildActivity(ProgHome.class, intent).setup().get();
				// The ProgHome opened from the link only finishes and queues a restart by program
				// id, as ProgHomeTest checks; that restart intent is what gets rendered.
				intent = shadowOf(opened).getNextStartedActivity();
			} else {
				intent.putExtra("com.evnenia.comedynightwithkapil.ChildData", program);
			}
			activity = Robolectric.buildActivity(ProgHome.class, intent).setup().visible().get();
		} else {
			activity = Robolectric.buildActivity(RegisterHome.class).setup().visible().get();
		}
		// Runs the work posted on the main thread so the screen is in its loaded state before the
		// capture.
		shadowOf(Looper.getMainLooper()).idle();
		show(activity);
	}

	private void storeProgram(Program program, String autoId) {
		ProgDataSource source = new ProgDataSource(RuntimeEnvironment.getApplication());
		source.open();
		source.close();
		// Unlike ProgHomeTest's helper, this raw insert sets COLUMN_AUTO_ID itself and leaves
		// participation and part count out.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(ProgDataSource.DATABASE_NAME, 0, null);
		ContentValues values = new ContentValues();
		values.put(ProgDataSource.COLUMN_AUTO_ID, autoId);
		values.put(ProgDataSource.COLUMN_PROG_ID, program.getId());
		values.put(ProgDataSource.COLUMN_NAME, program.getName());
		values.put(ProgDataSource.COLUMN_CATEGORY, program.getCategory());
		values.put(ProgDataSource.COLUMN_SCHEDULE_ID, program.getScheduleId());
		values.put(ProgDataSource.COLUMN_HASH_TAG, program.getHashTag());
		db.insert(ProgDataSource.TABLE_PROGRAM, null, values);
		db.close();
	}

	private Activity openTrigger(String trigger) throws Exception {
		// A plain host activity gives the SDK an activity to start its screen from; the host's
		// next started intent is read below.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The phone's contacts, for invite from contacts: the two of the SDK screens' test.
		Robolectric.setupContentProvider(DisplayActivityTest.Contacts.class, ContactsContract.AUTHORITY);
		Ixranor ixranor = Ixranor.getInstance(host.getApplicationContext());
		ixranor.initialize(host.getApplicationContext(), "cnwk-app", "cnwk-client");
		// Polls up to 100 times at 200 ms, about 20 s, until the SDK has stored a UUID, idling the
		// main looper on each pass so its callbacks run. If no UUID arrives, the loop simply ends
		// and show is tried anyway.
		for (int i = 0; i < 100 && SharedPrefs.getInstance(host).getUuid() == null; i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ixranor.show(host, trigger);
		Intent intent = shadowOf(host).getNextStartedActivity();
		// No started activity means the trigger produced no screen, so the blank host is rendered
		// instead.
		if (intent == null) {
			System.out.println("Trigger " + trigger + " shows nothing.");
			return host;
		}
		return Robolectric.buildActivity(DisplayActivity.class, intent).setup().visible().get();
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		// The texts are printed before any forced layout, so they reflect the activity's own view
		// state.
		printTexts(root);
		// A width of 0 means the view was never laid out. It is then measured and laid out at
		// exactly 480 by 800 so the bitmap has a size.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("png", "target/screen.png"));
		// getAbsoluteFile ensures that a bare file name still has a parent folder to create.
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}

	private void printTexts(View view) {
		// isShown is false when this view or any ancestor is not visible, so hidden branches are
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) {
				// An empty text falls back to the view's hint, so blank input fields still print
				// their prompt.
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				System.out.println(text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// The recursion is depth-first in child order, so texts print in the order the
				// layout nests them.
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
