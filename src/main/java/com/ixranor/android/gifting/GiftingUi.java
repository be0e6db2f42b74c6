/*
 * Runs a gift-sharing screen on a host activity: show inflates the layout, keeps the activity in a
 * static field, wires the share button, and fills text, images and branding from TriggerConfig and
 * AppConfig. A click records a referral and calls shareGift, which builds text through
 * ShareMessage and a click URL through LidManager and passes both to ShareDialog. Most state is
 * static (instance, activity, clickId, triggerName, giftMessage), so it outlives one instance, and
 * reset clears only instance and activity. notifyIxranor reports the collected values to Ixranor
 * but does nothing while no activity is set, so show must come before it and before any share or
 * close call.
 */
package com.ixranor.android.gifting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixranor.android.tracking.ReferralData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GiftingUi {

    private static final String TAG = "AcmeUserGiftingUI";
    /**
     * These static fields are shared by every instance; reset nulls only instance and activity, so
     * a later notifyIxranor still sends the last clickId, triggerName and giftMessage.
     */
    private static GiftingUi instance              = null;
    private static Activity activity               = null;
    private static String clickId                  = null;
    private static String triggerName              = null;
    private static String giftMessage              = null;
    /**
     * Built in populateViews on every show and null until then, so the recordReferral calls from a
     * click or from onClose need show to have run first.
     */
    ReferralData        referralData     = null;
    private String presetMessage       = null;
    private String referralId          = null;
    String shareMessage         = null;
    /**
     * These match ReferralData's types: 1 adds to its positive count and 3 to its back count, and
     * both raise the total.
     */
    final int clickAction                   = 1;
    private final int closeAction           = 3;

    /**
     * Lazily creates the shared instance; after reset the next call makes a fresh one whose
     * presetMessage, referralId and shareMessage start as null.
     */
    public static GiftingUi getInstance() {
        if(instance == null)
            instance = new GiftingUi();

        return instance;
    }

    /**
     * The layout must be set before any findViewById, and the static activity must be set before
     * populateViews, which reads that field rather than this parameter.
     */
    public void show(Activity activity) {
        activity.setContentView(ResourceLookup.getResourceId(activity, "layout", "viraltric_lwigiui"));

        GiftingUi.activity = activity;

        Button button = (Button) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "id_button"));
        button.setOnClickListener(new GiftingClickListener(this));

        populateViews();
    }

    /**
     * The gift stays in a static field until overwritten and is sent later by notifyIxranor.
     */
    public void showWithGift(Activity activity, String message, String gift){
        giftMessage = gift;
        showWithMessage(activity, message);
    }

    /**
     * The message is stored before show so that populateViews puts it into the sender field
     * instead of showing the config hint.
     */
    public void showWithMessage(Activity activity, String message) {
        presetMessage = message;
        show(activity);
    }

    /**
     * The message text comes from the current sender field and the URL from the trigger's lid;
     * shareMessage keeps the text only after the dialog has been requested.
     */
    void shareGift() {
        String msgToShare = buildMessage();
        String urlToShare = buildShareUrl();
        ShareDialog.getInstance().showDialog(activity, msgToShare, urlToShare);
        shareMessage = msgToShare;

    }

    void onReady() {
        notifyIxranor();
    }

    /**
     * Sizes the id_frame layout to the screen minus 30 px on each side and 100 px above and below,
     * so a 1080x1920 screen gives 1020x1720. API 17 and later read the real display size, and
     * older levels fall back to display metrics.
     */
    @SuppressLint("NewApi")
    void resizeLayout() {
        int width = 0;
        int height = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(size);
            width = size.x;
            height = size.y;
        }
        else {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        int padding = 30;
        int gap = 100;
        width -= 2 * padding;
        height -= 2 * gap;

        LinearLayout frameLayout = (LinearLayout) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "id_frame"));
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    void onPause() {

    }

    /**
     * Opens the share dialog at once, so show must already have set the activity and the sender
     * field.
     */
    public void onStart(Activity activity) {
        shareGift();
    }

    public void onStop(Activity activity) {}

    /**
     * Finishes and resets only when a trigger name has been set; triggerName is static, so a name
     * set for an earlier screen also counts.
     */
    public void onDismiss(Activity activity, int result) {
        if(triggerName != null) {
            activity.finish();
            reset();
        }
    }

    /**
     * Records a close (type 3, which raises the back count) and then resets; finish uses the
     * parameter, so it still works after reset has cleared the static activity.
     */
    public void onClose(Activity activity) {
        referralData.recordReferral(closeAction);
        reset();
        activity.finish();
    }

    /**
     * Stores the name for later dismiss checks and payloads; the immediate notify is skipped if no
     * screen is showing.
     */
    public void setTriggerName(Activity activity, String trigger){
        triggerName = trigger;
        notifyIxranor();
    }

    @SuppressLint("NewApi")
    private void populateViews() {
        Context ctx = activity.getApplicationContext();

        // ReferralData is created and keyed before the config check, so referralData exists even
        // when the screen finishes early below.
        referralId = CurrentTrigger.getCurrentTriggerId();
        referralData = new ReferralData(activity);
        referralData.setTriggerName(referralId);

        TriggerConfig tc = TriggerConfig.load(ctx);
        // Without trigger config the screen cannot be built, so it finishes, resets and skips the
        // rest of the view setup.
        if( null == tc) {
            Logger.info(TAG, "Configuration is empty. Something is terribly wrong");
            activity.finish();
            reset();
            return;
        }

        String heading = tc.getHeading();
        if(heading != null && heading.length() > 0) {
            TextView viewHeading = (TextView) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "id_message"));
            viewHeading.setText(heading);
        }

        // A preset message fills the field and puts the cursor at its end. Otherwise a non-empty
        // config message is shown only as a hint, so unless the user types, buildMessage finds an
        // empty field.
        if(presetMessage != null) {
            EditText fromMessage = (EditText) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "sender_message"));
            fromMessage.setText(presetMessage);
            fromMessage.setSelection(fromMessage.getText().length());
        }
        else {
            String hint = tc.getMessage();
            if(hint != null && hint.length() > 0 ) {
                EditText fromMessage = (EditText) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "sender_message"));
                fromMessage.setHint(hint);
            }
        }

        // With no app config the screen closes; images, button text and branding are set only in
        // the else branch.
        AppConfig appConfig = AppConfig.load(ctx);
        if(appConfig == null) {
            activity.finish();
            reset();
        }

        else {

            String bgImg = appConfig.readBgImageName();
            String offImg = tc.getImageName();
            SharedPreferences prefs = ctx.getSharedPreferences("WIGI", Context.MODE_PRIVATE);
            // Images come from the directory saved under imagepath in the WIGI prefs; with no
            // saved path, both image views keep their layout defaults.
            String path = prefs.getString("imagepath", null);
            if(path != null) {
                LinearLayout imageView = (LinearLayout) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "id_mainframe"));
                if(bgImg != null && bgImg.length() > 0) {
                    File imageFile = new File(path+ File.separator +bgImg);
                    // File.length returns 0 for a missing file, so this test skips both absent and
                    // empty files.
                    if(0l != imageFile.length() && imageFile.exists()){
                        Bitmap bitmap = loadBitmap(imageFile.getAbsolutePath());
                        ImageView bck_imageView = (ImageView) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "id_bckimage"));
                        // fall back to a plain white image when decoding fails
                        if(bitmap == null){
                            bitmap = Bitmap.createBitmap(400,400, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawColor(Color.WHITE);
                            canvas.save();
                        }
                        bck_imageView.setImageBitmap(bitmap);
                    }
                }

                // The offering image view is hidden and removed from id_mainframe when no name is
                // configured or when its file is missing or empty.
                if(offImg != null && offImg.length() > 0) {
                    File imageFile = new File(path+ File.separator +offImg);
                    if(0l != imageFile.length() && imageFile.exists()){
                        Bitmap bitmap = loadBitmap(imageFile.getAbsolutePath());
                        ImageView offer_imageView = (ImageView) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "id_offering_image"));
                        if(bitmap == null){
                            bitmap = Bitmap.createBitmap(400,400, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawColor(Color.WHITE);
                            canvas.save();
                        }
                        offer_imageView.setImageBitmap(bitmap);
                    }
                    else {
                        ImageView offer_imageView = (ImageView) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "id_offering_image"));
                        offer_imageView.setVisibility(View.GONE);
                        Logger.info("AcmeLib", "Gift View image not found");
                        imageView.removeView(offer_imageView);
                    }
                }
                else {
                    ImageView offer_imageView = (ImageView) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "id_offering_image"));
                    offer_imageView.setVisibility(View.GONE);
                    Logger.info("AcmeLib", "Gift View image not found");
                    imageView.removeView(offer_imageView);
                }

            }

            String buttonImgText = tc.getButtonText();
            Button giftButton = (Button) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "id_button"));
            giftButton.setText(buttonImgText);

            // INVISIBLE hides the branding text but keeps its space in the layout.
            if(appConfig.isBlockedApp()){
                TextView ul_brand = (TextView) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "id_wigi_branding"));
                ul_brand.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Returns null when the file cannot be opened, when reading fails, when the data is not a
     * decodable image or when decoding runs out of memory, and populateViews then substitutes a
     * white 400x400 bitmap. The stream is closed in finally after any decode attempt.
     */
    private Bitmap loadBitmap(String s) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[32 * 1024];

        File f = new File(s);

        FileInputStream fs = null;
        try {
            fs = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (fs != null) {
            try {
                bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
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
        }
        return bitmap;
    }

    /**
     * Sends plain text through the system chooser, titled with the ixranor_share_title string.
     */
    void shareText(String message) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, ResourceLookup.getString(activity, "ixranor_share_title")));
    }

    void shareWithTarget(String message, String clickUrl) {
        Intent in = new Intent(android.content.Intent.ACTION_SEND);
        in.setType("text/plain");
        Context ctx = activity.getApplicationContext();
        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> inlist = pm.queryIntentActivities(in, 0);

        // With no ACTION_SEND text handler, the message and URL are joined by one space and passed
        // to shareText.
        if(inlist.size() == 0)
            shareText(message + " "+ clickUrl);
        else {
            // only the first matching activity decides what is shared
            Iterator<ResolveInfo> itin = inlist.iterator();
            while(itin.hasNext()){
                ResolveInfo app = itin.next();
                Logger.debug("AcmeUserGiftingUI","app.actinfo.name: " + app.activityInfo.name);
                // If the first handler is the Facebook link-share activity, only the URL is
                // shared; otherwise the message and URL are joined by two spaces.
                if("com.facebook.katana.ShareLinkActivity".equals(app.activityInfo.name)) {
                    in.putExtra(Intent.EXTRA_TEXT, clickUrl);
                    activity.startActivity(Intent.createChooser(in, ResourceLookup.getString(activity, "ixranor_share_title")));
                    break;
                }
                else {
                    in.putExtra(Intent.EXTRA_TEXT, message + "  " + clickUrl);
                    activity.startActivity(Intent.createChooser(in, ResourceLookup.getString(activity, "ixranor_share_title")));
                    break;
                }
            }

        }
    }

    /**
     * Returns an empty string unless a lid is known. clickId is static, so when the current
     * trigger has no lid the previous one is reused. LidManager.init runs before hasTrigger on
     * each call. When AppConfig.isActivated is true, &s=test is appended, so lid abc gives a click
     * URL ending in ?lid=abc&s=test.
     */
    String buildShareUrl() {

        String urlToShare ="";
        String trigger = CurrentTrigger.getCurrentTriggerId();
        LidManager.init(activity);
        if(LidManager.hasTrigger(trigger))
            clickId = LidManager.buildLid(trigger);

        if(clickId != null)
            urlToShare = "http://clicks.example/1/click/?lid=" + clickId;

        boolean sandBoxCheck =  AppConfig.isActivated();
        if(sandBoxCheck){
            urlToShare = urlToShare.concat("&s=test");
            Logger.verbose(TAG , "Clickurl" + urlToShare);
        }
        return urlToShare;
    }

    /**
     * Typed text always wins. Field text hi gives processMessage(hi), an empty field with preset p
     * gives processMessage(p), and an empty field with no preset passes null to ShareMessage.
     */
    String buildMessage() {
        EditText fromMessage = (EditText) activity.findViewById(ResourceLookup.getResourceId(activity, "id", "sender_message"));
        Editable textStr = fromMessage.getText();
        String message = null;

        if(presetMessage != null)
            message = (textStr != null && textStr.length() > 0) ? processMessage(textStr.toString()) : processMessage(presetMessage);
        else
            message = (textStr != null && textStr.length() > 0) ? processMessage(textStr.toString()) : processMessage(null);

        return message;
    }

    String processMessage(String message) {
        ShareMessage shareMsg = new ShareMessage(activity, message);
        return shareMsg.buildShareText();
    }

    String passThrough(String message) {
        return message;
    }

    /**
     * After this, notifyIxranor does nothing until show() sets an activity again.
     */
    void reset() {
        instance = null;
        activity = null;
    }

    /**
     * Sends a seven-entry list in fixed order: share, clickId, triggerName, referralId, gift text,
     * receiver call-to-action text and receiver call-to-action URI. The last three become empty
     * strings when null, while the three ids are added even if null.
     */
    void notifyIxranor() {
        if(activity == null)
            return;

        ArrayList<String> payload = new ArrayList<String>();
        payload.add("share");
        payload.add(clickId);
        payload.add(triggerName);
        payload.add(referralId);
        if(giftMessage != null)
            payload.add(giftMessage);
        else
            payload.add("");

        TriggerConfig tc = TriggerConfig.load(activity);
        String mtext = tc.getRcvrCtaData();
        String murl = tc.getRcvrCtaUri();
        payload.add((mtext == null)? "" : mtext);
        payload.add((murl == null) ? "" : murl);
        Ixranor ixranor = Ixranor.getInstance(activity);
        ixranor.sendShareClick(payload);
    }

}
