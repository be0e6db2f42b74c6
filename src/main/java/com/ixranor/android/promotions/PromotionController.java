/*
 * Drives a promotion screen inside a host activity through one static controller. show swaps the
 * activity's content for the promotion layout, sets up the tracker and preferences, wires the
 * accept and decline buttons to listeners that call back here, and fills the views from the
 * trigger and app configuration. Accepting leads to proceed, which starts the configured target or
 * relaunches the host activity; declining, closing and the load failures just finish. Each of
 * these paths ends in clearState, so the next getInstance builds a new controller.
 */
package com.ixranor.android.promotions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixranor.android.data.AppConfig;
import com.ixranor.android.data.Constants;
import com.ixranor.android.data.CurrentTrigger;
import com.ixranor.android.data.TriggerConfig;
import com.ixranor.android.tracking.PromotionData;
import com.ixranor.android.util.Logger;
import com.ixranor.android.util.ResourceLookup;
import com.ixranor.android.util.ShareMessage;

import java.io.File;

public class PromotionController {
	private static PromotionController instance = null;
	/**
	 * Static so that proceed and the listeners reach the activity given to show.
	 */
	private static Activity activity;

	private static final String PREFS_NAME = "PROMOTIONVIEW";

	private static final String LOG_TAG = "PromotionView";
	SharedPreferences prefs;
	PromotionData tracker;

	/**
	 * Tracker action codes: 1 accept, 2 decline, 3 close.
	 */
	final int ACTION_ACCEPT = 1;
	final int ACTION_DECLINE = 2;
	private final int ACTION_CLOSE = 3;
	/**
	 * Loaded by populateViews; proceed reads it, so show must run before proceed or onResume.
	 */
	private TriggerConfig config = null;

	public static PromotionController getInstance() {
		if (instance == null) {
			instance = new PromotionController();
		}
		return instance;
	}

	@SuppressLint("NewApi")
	public void show(Activity activity) {
		int layout_id = ResourceLookup.getResourceId(activity, "layout", "viraltric_promotion");
		// Set first, since every view lookup below searches this layout.
		activity.setContentView(layout_id);
		PromotionController.activity = activity;

		tracker = new PromotionData(PromotionController.activity);
		tracker.setTriggerName(CurrentTrigger.getCurrentTriggerId());

		prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

		Button acceptButton = (Button) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "id_promotionbutton"));
		acceptButton.setTextSize(24);
		acceptButton.setOnClickListener(new AcceptClickListener(this));

		Button declineButton = (Button) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "id_promotionbuttonnegative"));
		declineButton.setTextSize(24);
		declineButton.setOnClickListener(new DeclineClickListener(this));

		populateViews();
	}

	/**
	 * Passes the sender message field's text through ShareMessage; returns null only when the
	 * field gives null text.
	 */
	String getShareMessage(){
		EditText editTxtSenderMessage  = (EditText)activity.findViewById(ResourceLookup.getResourceId(activity, "id", "sender_message"));
		Editable senderMessage = editTxtSenderMessage.getText();
		if (senderMessage == null)
			return null;
		return buildShareMessage(senderMessage.toString());
	}

	String buildShareMessage(String userMessage){
		return new ShareMessage(activity, userMessage).buildShareText();
	}

	public void onResume(Activity activity) {
		proceed();
	}

	@SuppressLint("NewApi")
	private void populateViews() {
		Context appContext = activity.getApplicationContext();

		// Without trigger configuration nothing can be shown, so the screen finishes and state is
		// cleared.
		config = TriggerConfig.load(appContext);
		if (config == null) {
			Logger.debug(LOG_TAG, "Configuration is empty. Something is terribly wrong");
			activity.finish();
			clearState();
			return;
		}

		String heading = config.getHeading();
		if (heading != null && heading.length() > 0) {
			TextView tv = (TextView) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "id_message"));
			tv.setText(heading);
		}
		AppConfig appConfig = AppConfig.load(appContext);
		if (appConfig == null) {
			activity.finish();
			clearState();
		} else {
			String bgUrl = appConfig.readBgImageName();
			String bannerImageName = config.getImageName();
			SharedPreferences prefs = appContext.getSharedPreferences("WIGI", Activity.MODE_PRIVATE);
			// Folder of downloaded images; when it is absent, neither the background nor the
			// offering image is touched.
			String imagePath = prefs.getString("imagepath", null);
			if (imagePath != null) {
				RelativeLayout frameLayout = (RelativeLayout) activity.findViewById(ResourceLookup.getResourceId(appContext, "id", "id_promotionframe"));

				if (bgUrl != null && bgUrl.length() > 0) {
					File imageFile = new File(imagePath + File.separator + bgUrl);
					// File.length is 0 for both missing and empty files, so only a non-empty
					// existing file is decoded.
					if (0 != imageFile.length() && imageFile.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
						BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
						int sdk_version = android.os.Build.VERSION.SDK_INT;
						View frameView = activity.findViewById(ResourceLookup.getResourceId(appContext, "id", "id_promotionframeview"));
						// setBackground exists only from Jelly Bean, so older versions use
						// setBackgroundDrawable.
						if (sdk_version < android.os.Build.VERSION_CODES.JELLY_BEAN) {
							frameView.setBackgroundDrawable(drawable);
						} else {
							frameView.setBackground(drawable);
						}
					}
				}

				// With no banner name or no file, the offering image is hidden and removed from
				// the frame so it leaves no gap.
				if (bannerImageName != null && bannerImageName.length() > 0) {
					File imageFile = new File(imagePath + File.separator + bannerImageName);
					if (imageFile.exists()) {
							Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
							ImageView the_image = (ImageView) activity.findViewById(ResourceLookup.getResourceId(appContext, "id", "id_offering_image"));
							the_image.setImageBitmap(bitmap);
					} else {
						ImageView the_image = (ImageView) activity.findViewById(ResourceLookup.getResourceId(appContext, "id", "id_offering_image"));
						the_image.setVisibility(View.GONE);
						Logger.debug("WigiLib", "Promotion View image not found");
						frameLayout.removeView(the_image);
					}
				} else {
					ImageView the_image = (ImageView) activity.findViewById(ResourceLookup.getResourceId(appContext, "id", "id_offering_image"));
					the_image.setVisibility(View.GONE);
					Logger.debug("WigiLib", "Gift View image not found");
					frameLayout.removeView(the_image);
				}

			}


			String ctaText = config.getButtonText();
			Button b = (Button) activity.findViewById(ResourceLookup.getResourceId(appContext, "id", "id_promotionbutton"));
			b.setText(ctaText);
			
			// INVISIBLE hides the branding but keeps its space in the layout.
			if (appConfig.isBlockedApp())
			{ 	TextView wigit = (TextView) activity.findViewById(ResourceLookup.getResourceId(appContext, "id", "id_wigi_branding"));
				wigit.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Treats the call-to-action URI as a class name: if it loads, that activity starts with the
	 * promotion type and any data. Otherwise non-empty data relaunches the host activity's own
	 * class with it; for example, an empty URI and data "x" restart the host with data x. Either
	 * way the screen finishes and state is cleared.
	 */
	final void proceed() {
		String intent = config.getCtaUri();
		String data = config.getCtaData();
		if (intent != null && intent.length() > 0) {
			Class<?> intentClass = null;
			try {
				// A name that does not resolve is only printed and falls through to the data
				// branch.
				intentClass  = Class.forName(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			if ( intentClass != null){
				Intent newIntent = new Intent();
				newIntent.setClass(activity, intentClass);
				newIntent.putExtra("activity",Constants.CampaignType.PROMOTION.toString());
				if (data != null) {
					newIntent.putExtra("data", data);
				}

				activity.startActivity(newIntent);
				activity.finish();
				clearState();
				return;
			}
		}

		if (data != null && data.length() > 0) {
			Intent newIntent = new Intent(activity.getApplicationContext(), activity.getClass());
			newIntent.putExtra("activity",Constants.CampaignType.PROMOTION.toString());
			newIntent.putExtra("data", data);
			activity.startActivity(newIntent);
		}

		activity.finish();
		clearState();
	}

	@SuppressLint("NewApi")
	void resizeFrame() {
		int width = 0;
		int height = 0;

		// getRealSize, from API 17, counts the system bar areas; older versions use display
		// metrics instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// get the height and width of the screen
			Point size = new Point();
			activity.getWindowManager().getDefaultDisplay().getRealSize(size);
			width = size.x;
			height = size.y;
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}

		int adjust_width = 60;
		int adjust_height = 200;

		LinearLayout frame = (LinearLayout) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "id_frame"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width - adjust_width, height - adjust_height);
		frame.setLayoutParams(params);
	}

	void cleanup() {
	}

	/**
	 * tracker exists only after show, so show must have run on this controller before close.
	 */
	public void close(Activity activity) {
		tracker.recordPromotion(ACTION_CLOSE);
		clearState();
		activity.finish();
	}

	/**
	 * Nulls only the statics; this object's prefs, tracker and config stay reachable through the
	 * listeners that hold it.
	 */
	void clearState() {
		instance = null;
		activity = null;
	}
}
