/*
 * Shows an invite screen on a caller's Activity. The start methods record the message, the extra
 * text and the current trigger id in static fields. showInvite then loads the trigger and app
 * configuration and fills in the layout, background image, title, message and share link. The
 * bottom area is wired to open the share dialog. All state is static, so shareInvite,
 * buildShareUrl and reportShare need showInvite to have stored the activity first. buildShareUrl
 * also sets linkId, which reportShare later sends with the share text, campaign id, extra text and
 * the receiver CTA data.
 */
package com.ixranor.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixranor.android.Ixranor;
import com.ixranor.android.share.ShareDialog;
import com.ixranor.android.data.AppConfig;
import com.ixranor.android.data.CurrentTrigger;
import com.ixranor.android.data.LidManager;
import com.ixranor.android.data.TriggerConfig;
import com.ixranor.android.util.Logger;
import com.ixranor.android.util.ResourceLookup;
import com.ixranor.android.util.ShareMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class InviteView {

	private final static String LOG_TAG = "CustomView";
	/**
	 * Created on first use by getInstance and dropped by reset.
	 */
	private static InviteView instance = null;
	/**
	 * Set by showInvite and used by every static share helper, which all need it non-null.
	 */
	private static Activity activity = null;
	private static String shareText = null;
	private static String campaignId = null;
	/**
	 * Set by buildShareUrl; when the current trigger has no link, the value from an earlier call
	 * is kept.
	 */
	private static String linkId = null;
	private static String message = null;
	private static String extraText = null;
	/**
	 * Only the value 1 makes onClose redisplay the invite instead of finishing.
	 */
	private static int pendingAction = 0;

	public InviteView() {
	}

	public static InviteView getInstance() {
		if (instance == null)
			instance = new InviteView();
		return instance;
	}

	public void startWithExtra(Activity activity, String message, String extras) {
		// extraText is set only here, so a later start or startWithMessage keeps the old extra
		// text.
		extraText = extras;
		startWithMessage(activity, message);
	}

	public void startWithMessage(Activity activity, String message) {
		// Assigns the static field; showInvite puts this text, when there is one, into the message
		// view in place of the configured message.
		InviteView.message = message;
		campaignId = CurrentTrigger.getCurrentTriggerId();
		showInvite(activity);
	}

	public void start(Activity activity) {
		// Clears a message from an earlier startWithMessage so that the configured message shows.
		message = null;
		campaignId = CurrentTrigger.getCurrentTriggerId();
		showInvite(activity);
	}

	@SuppressLint("NewApi")
	public void showInvite(Activity ctx) {
		activity = ctx;
		TriggerConfig config = TriggerConfig.load(ctx);
		// Without trigger configuration the activity is finished and the static state cleared
		// before any layout is set.
		if (config == null) {
			Logger.error("Custom_view", "Configuration is empty. Something is terribly wrong");
			activity.finish();
			reset();
			return;
		}
		// The layout must be set before the findViewById lookups below, or they return null.
		activity.setContentView(ResourceLookup.getResourceId(ctx, "layout", "viraltric_invitescreen"));
		RelativeLayout top = (RelativeLayout) activity
				.findViewById(ResourceLookup.getResourceId(activity, "id", "Invite_relative_top"));
		AppConfig appConfig = AppConfig.load(activity);
		if (appConfig == null) {
			activity.finish();
			reset();
		} else {
			String bgname = appConfig.readBgImageName();
			config.getImageName();

			SharedPreferences pref = activity.getSharedPreferences("WIGI", Activity.MODE_PRIVATE);
			String imagePath = pref.getString("imagepath", null);
			if (imagePath != null) {
				if (bgname != null && bgname.length() > 0) {
					File img = new File(imagePath + File.separator + bgname);
					// length() returns 0 for a missing file, so a missing or empty file leaves the
					// layout's own background.
					if (0 != img.length() && img.exists()) {
						Bitmap bp = decodeBitmapSafely(img.getAbsolutePath());
						// When decoding fails, a 400x400 white bitmap still replaces the
						// background.
						if (bp == null) {
							bp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bp);
							canvas.drawColor(Color.WHITE);
							canvas.save();
						}
						BitmapDrawable draw = new BitmapDrawable(activity.getResources(), bp);
						// setBackground exists only from API 16 (Jelly Bean), so older versions
						// use setBackgroundDrawable.
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
							top.setBackgroundDrawable(draw);
						else
							top.setBackground(draw);
					}
				}
			}

			// Finding the title
			TextView title = (TextView) activity.findViewById(ResourceLookup.getResourceId(activity, "id",
					"Invite_title"));

			String heading = config.getHeading();
			// A null or empty heading keeps the layout's default title text.
			if (heading != null && heading.length() > 0) {
				title.setText(heading);
			}
			// Finding the message
			TextView txt = (TextView) activity.findViewById(ResourceLookup.getResourceId(activity, "id",
					"Invite_msg"));
			String msgtxt = config.getMessage();
			if (msgtxt != null && msgtxt.length() > 0)
				txt.setText(msgtxt);

			// A passed message replaces the configured one.
			if (message != null && message.length() > 0)
				txt.setText(message);
			
			RelativeLayout bottom = (RelativeLayout) activity
					.findViewById(ResourceLookup.getResourceId(activity, "id", "Invite_relative_bottom"));
			bottom.setOnClickListener(new InviteClickListener(this));
			
			TextView tv = (TextView) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "Invite_share_link"));
			// Besides returning the link, buildShareUrl refreshes campaignId and linkId, which
			// reportShare sends later.
			String url = InviteView.buildShareUrl();
			tv.setText(url);
			
		}
	}

	private static Bitmap decodeBitmapSafely(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDither = false;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inTempStorage = new byte[32 * 1024];
		Bitmap bm = null;

		File file = new File(path);
		FileInputStream fs = null;
		// A missing file is logged and leaves fs null, so decoding is skipped and null is
		// returned.
		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			if (fs != null) {
				bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, opt);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// Catching OutOfMemoryError turns an oversized image into a null result instead of a
			// crash.
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bm;
	}

	public void setShareText(Activity activity, String text) {
		shareText = text;
		refresh();
	}

	void refresh() {
		reportShare();
	}

	void reportShare() {
		// Does nothing until showInvite has stored an activity. The row order is "share", linkId,
		// shareText, campaignId, the extra text, the CTA text and the CTA URI, with "" for a
		// missing extra, CTA text or URI.
		if (activity != null) {
			final ArrayList<String> dataToWrite = new ArrayList<String>();
			dataToWrite.add("share");
			dataToWrite.add(linkId);
			dataToWrite.add(shareText); // Write share text
			dataToWrite.add(campaignId);
			if (extraText != null)
				dataToWrite.add(extraText);
			else
				dataToWrite.add("");

			// get triggerconfig
			TriggerConfig conf = TriggerConfig.load(activity);

			// write cta config
			String triggerText = conf.getRcvrCtaData();
			String url = conf.getRcvrCtaUri();
			dataToWrite.add(triggerText == null ? "" : triggerText);
			dataToWrite.add(url == null ? "" : url);
			Ixranor ob = Ixranor.getInstance(activity);
			ob.sendShareClick(dataToWrite);
		}
	}

	public void onClose(Activity activity) {
		// Redisplays on the stored activity and clears the flag; otherwise clears the static state
		// and finishes the passed activity.
		if (pendingAction == 1) {
			InviteView.getInstance().showInvite(InviteView.activity);
			pendingAction = 0;
		} else {
			InviteView.reset();
			activity.finish();
		}
	}

	/**
	 * Only the instance and the activity are cleared; the message, ids and texts stay until they
	 * are overwritten.
	 */
	public static void reset() {
		instance = null;
		activity = null;
	}

	public static void shareInvite() {
		String subject = InviteView.getShareTitle();
		String link = buildShareUrl();
		ShareDialog.getInstance().showDialog(activity, subject, link);
	}

	String resolveText(String rawtext) {
		ShareMessage handle = new ShareMessage(activity, rawtext);
		return handle.buildShareText();
	}

	String passThrough(String rawText) {
		return rawText;
	}

	public static String getShareTitle() {
		return "Try this out";
	}

	public static String buildShareUrl() {
		String url = "";
		// The campaign id is re-read on each call, and LidManager is given the stored activity
		// before any lookup.
		campaignId = CurrentTrigger.getCurrentTriggerId();
		LidManager.init(activity);
		if (LidManager.hasTrigger(campaignId)) {
			linkId = LidManager.buildLid(campaignId);
		}
		// With no link id ever built, url stays empty, and activation then turns it into just the
		// test parameter.
		if (linkId != null)
			url = "http://a.clicks.example/1/click/?lid=" + linkId;

		if (AppConfig.isActivated()) {
			// Marks the click as a test click
			url = url.concat("&s=test");
			Logger.debug(LOG_TAG, "Clickurl" + url);
		}
		return url;
	}

}
