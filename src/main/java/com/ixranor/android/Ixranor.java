/*
 * Singleton entry point of a referral and sharing client. It stores app credentials and user IDs,
 * puts typed request packets into a persistent queue and starts a runner to send them, then
 * interprets each server response by packet type. initialize records the IDs and queues a
 * get-all-details packet when the device is online. That response loads app and trigger
 * configuration, downloads images and chains further packets: save-profile, then launch-status, or
 * install, then save-profile. enqueue applies per-type deduplication and prerequisites, and
 * handleResponse posts listener callbacks on the main looper. triggerConfig is filled only by that
 * response, and show, share and requestCredits return early until it is set.
 */
package com.ixranor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.ixranor.android.data.AppConfig;
import com.ixranor.android.data.Constants;
import com.ixranor.android.data.CurrentTrigger;
import com.ixranor.android.data.LidManager;
import com.ixranor.android.data.SharedPrefs;
import com.ixranor.android.data.TriggerConfig;
import com.ixranor.android.download.BitmapDownloadManager;
import com.ixranor.android.download.Packet;
import com.ixranor.android.util.Logger;
import com.ixranor.android.util.NetworkStatus;
import com.ixranor.android.user.UserPrefs;
import com.ixranor.android.service.NetworkChangeReceiver;
import com.ixranor.android.tracking.PacketDatabase;
import com.ixranor.android.tracking.PacketRunner;
import com.ixranor.android.view.DisplayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per process is kept in sInstance; the private constructor opens the packet queue
 * and preference store with the context it is given.
 */
public class Ixranor {
	/**
	 * Replaced by the context passed to initialize, so the getInstance context only serves to open
	 * the queue and the preference store.
	 */
	private Context appContext; // need just one context
	private String facebookId; // optional
	private String twitterId; // optional
	private String sharedSecret; // optional
	private String alternateId; // optional
	private String applicationId; // required
	private String clientKey; // required
	/**
	 * Persistent packet queue shared with PacketRunner; enqueue inserts packets and handleResponse
	 * deletes them by id once they succeed or are rejected.
	 */
	private PacketDatabase requestQueue;
	private SharedPrefs preferenceStore;
	private String trackingId;
	/**
	 * Set by a show overload and consumed by the next free-gifting show, which clears it after
	 * putting it into the intent.
	 */
	private String overrideShareData;
	private static final String LOG_TAG = "com.ixranor.android.ixranor";
	// request types
	private final int TYPE_GET_ALL_DETAILS = 1;
	/**
	 * These codes, including the one above, are stored in each Packet and come back in the
	 * response "tag" field; handleResponse uses them to find the queued packet. Credits and events
	 * use the bare codes 8 and 9.
	 */
	private final int TYPE_SHARE_CLICK = 2;
	private final int TYPE_SAVE_PROFILE = 3;
	private final int TYPE_LAUNCH_STATUS = 4;
	private final int TYPE_INSTALL = 5;
	private final int TYPE_SHARE_ITEM = 6;
	private final int TYPE_URL_METRICS = 7;
	// trigger categories
	private static final int CATEGORY_PROMOTION = 1;
	/**
	 * Compared with TriggerConfig.getCategory in show: 2 and 3 both open the free-gifting screen,
	 * 1 opens promotion, 4 opens invite-from-contacts and 0 does nothing.
	 */
	private static final int CATEGORY_FREE_GIFTING = 2;
	private static final int CATEGORY_FREE_GIFTING_ALT = 3;
	/**
	 * Stays true until the first successful install response; while true, each launch-status
	 * success posts the init callback.
	 */
	private static boolean isInitCallbackPending = true;
	/**
	 * Set by update() so that the next save-profile success does not queue a launch-status packet;
	 * that response resets it to false.
	 */
	private static boolean isUpdateCalled = false;
	/**
	 * backoff sleeps RETRY_SHORT_MS for the first MAX_RETRIES failures and RETRY_LONG_MS after
	 * them: retryCount 1 to 5 sleeps 3000 ms, and 6 or more sleeps 10000 ms, until a success
	 * resets the count to 0.
	 */
	private final int RETRY_SHORT_MS = 3 * 1000;
	private final int RETRY_LONG_MS = 10 * 1000;
	private final int MAX_RETRIES = 5;
	private int retryCount;
	private static Ixranor sInstance = null;
	/**
	 * Set only by the initialize overloads that take a Callbacklistener; the launch-status and
	 * install branches check it before posting callbacks.
	 */
	Callbacklistener initCallbackListener = null;
	/**
	 * Null until a get-all-details response carries a non-empty "triggers" array.
	 */
	private TriggerConfig triggerConfig = null;
	private AppConfig appConfig = null;
	ShareUrlListener shareUrlListener = null;
	ShareCallback shareCallback = null;
	CreditsListener creditsListener = null;
	EventListener eventListener = null;
	/**
	 * Filled by the show overloads or, after an install success, from the stored "referral_args"
	 * string; show sends it as "share_params".
	 */
	JSONObject referralArgs = null;
	/**
	 * Copy of AppConfig.isActive() from the last configuration, persisted as "status" by
	 * saveStatus.
	 */
	private boolean isFromReferral = false;
	/**
	 * Guards the listener registration in initialize; because there is only one instance, the
	 * listener is added once per process.
	 */
	private boolean isNetworkListenerAdded = false;

	private Ixranor(Context applicationContext) {
		this.appContext = applicationContext;
		requestQueue = PacketDatabase.getInstance(appContext);
		preferenceStore = SharedPrefs.getInstance(appContext);
	}

	/**
	 * Only the first call's context creates the instance; later calls return the same object and
	 * ignore their argument.
	 */
	public static Ixranor getInstance(Context appContext) {
		if (sInstance == null) {
			sInstance = new Ixranor(appContext);
		}
		return sInstance;
	}

	/**
	 * 
	 * @param context
	 *            Application context eg, activity.getApplicationContext()
	 * 
	 * @param applicationId
	 *            The application id.
	 * @param clientKey
	 *            The client key.
	 */
	public void initialize(Context context, String applicationId, String clientKey) {

		initialize(context, applicationId, clientKey, null, null, null, null);

	}

	public void initialize(Context context, String applicationId, String clientKey, String overrideShare) {

		initialize(context, applicationId, clientKey, null, null, null, overrideShare);

	}

	public void initialize(Context context, String applicationId, String clientKey, String overrideShare,
			Callbacklistener cl) {

		// The listener is stored before delegating, so it is in place before any packet that the
		// delegate queues gets a response.
		initCallbackListener = cl;
		initialize(context, applicationId, clientKey, null, null, null, overrideShare);

	}

	public void initialize(Context context, String applicationId, String clientKey, String fbid, String twtId,
			String altId) {
		// Must be set before delegating, because the seven-argument initialize passes alternateId
		// to UserPrefs.setEmailId. The overloads without altId do not clear it, so a value from an
		// earlier call stays.
		this.alternateId = altId;
		initialize(context, applicationId, clientKey, fbid, twtId, null, null);

	}

	public void initialize(Context context, String applicationId, String clientKey, String fbid, String twtId,
			String sharedSecret, String overrideShare, Callbacklistener cl) {
		initCallbackListener = cl;
		initialize(context, applicationId, clientKey, fbid, twtId, sharedSecret, overrideShare);
	}

	public void initialize(Context context, String applicationId, String clientKey, String fbid, String twtId,
			String sharedSecret, String altId, String overrideShare, Callbacklistener cl) {

		initCallbackListener = cl;
		this.alternateId = altId;
		initialize(context, applicationId, clientKey, fbid, twtId, sharedSecret, overrideShare);

	}

	/**
	 * @param context
	 *            Application context eg, activity.getApplicationContext()
	 * @param applicationId
	 *            The application id.
	 * @param clientKey
	 *            The client key.
	 * @param fbid
	 *            Optional Facebook ID.
	 * @param twtId
	 *            Optional Twitter ID.
	 * @param sharedSecret
	 *            Optional shared secret.
	 * @param overrideShare
	 *            Optional tracking id.
	 * 
	 */
	public void initialize(Context context, String applicationId, String clientKey, String fbid, String twtId,
			String sharedSecret, String overrideShare) {

		appContext = context;
		preferenceStore.setAppId(applicationId);
		preferenceStore.setClientId(clientKey);

		// Each check throws an unchecked RuntimeException, which stops initialization before any
		// instance field, user pref or packet is set. The app and client ids have already been
		// written to the preference store at this point.
		if (applicationId == null) {
			throw new RuntimeException(
					"applicationId is null. You must call Wigi.initialize(context, applicationId, clientKey) before using the Wigi library.");
		}

		if (clientKey == null) {
			throw new RuntimeException(
					"clientKey is null. You must call Wigi.initialize(context, applicationId, clientKey) before using the Wigi library.");
		}

		if (context == null) {
			throw new RuntimeException(
					"applicationContext is null. You must call Wigi.initialize(context, applicationId, clientKey) before using the Wigi library.");
		}

		this.applicationId = applicationId;
		this.clientKey = clientKey;
		facebookId = fbid;
		twitterId = twtId;
		this.sharedSecret = sharedSecret;
		trackingId = overrideShare;
		Logger.debug("Ixranor", "OnCreate");

		// UserPrefs receives the ids from this call; the UUID copied two lines below stays null
		// until a save-profile or install response stores one.
		UserPrefs.setEmailId(alternateId);
		UserPrefs.setSocialIds(facebookId, twitterId, this.sharedSecret);
		UserPrefs.setTrackingId(trackingId);

		// Every initialize call counts as a launch; the network listener is registered once.
		UserPrefs.incrementLaunchCount(appContext);
		UserPrefs.setUuid(preferenceStore.getUuid());
		initUserPrefs();

		// Registration happens only on the first initialize, so repeated initialize calls never
		// add duplicate listeners.
		if (!isNetworkListenerAdded) {
			isNetworkListenerAdded = true;
			NetworkChangeReceiver.addListener(new InitNetworkListener(this));
		}

		// When offline, no get-all-details packet is queued here; the call only updates prefs and
		// the launch count.
		if (NetworkStatus.isConnected(appContext)) {
			sendGetAllDetails();
		}

	}

	/**
	 * Enable test mode for wigi. Sends a value to server to track the test session.
	 */
	public void enableTestMode() {
		// Sets AppConfig's activation flag; buildShareClickJson reads it to add "is_test_session".
		AppConfig.markActivated();
	}

	/**
	 * 
	 * @return Test mode status.
	 */
	public static boolean isActivated() {
		return AppConfig.isActivated();
	}

	/**
	 * @param fbid
	 *            Facebook ID
	 * @return Wigi is returned to provide chained methods.
	 */
	public Ixranor setFacebookID(String fbid) {
		// Each ID setter writes only to UserPrefs and returns the singleton for chaining; nothing
		// reaches the server until update() queues a save-profile.
		UserPrefs.setFacebookId(fbid);
		return sInstance;
	}

	/**
	 * @param twtId
	 *            Twitter ID
	 * @return Wigi is returned to provide chained methods.
	 */
	public Ixranor setTwitterID(String twtId) {
		UserPrefs.setTwitterId(twtId);
		return sInstance;
	}

	/**
	 * @param altId
	 *            Any custom ID
	 * @return Wigi is returned to provide chained methods.
	 */
	public Ixranor setAlternateID(String altId) {
		UserPrefs.setMemberId(altId);
		return sInstance;
	}

	/**
	 * @param emailid
	 *            EmailID
	 * @return Wigi is returned to provide chained methods.
	 */
	public Ixranor setEmailID(String emailid) {
		// Writes the same member id as setAlternateID, so whichever of the two is called last
		// holds the value.
		UserPrefs.setMemberId(emailid);
		return sInstance;
	}

	/**
	 * Wigi should be informed about updates to the social ids. Call this everytime any social ID is changed.
	 * 
	 */
	public void update() {

		// The flag must be raised before queuing so that the save-profile response sees it and
		// skips its launch-status packet.
		isUpdateCalled = true;
		sendSaveProfile();

	}

	public void fetchUrlMetrics(String triggerId, ShareCallback sc) {

		// The callback is replaced even when the method returns early below for a missing lid.
		shareCallback = sc;
		LidManager.init(appContext);
		final String lid = LidManager.buildLid(triggerId);
		// Until the user has a lid there is nothing to ask for; such a packet would never leave the queue.
		if (lid == null) {
			return;
		}
		// The lid is the payload; the matching response must carry "downloadcount", "sharecount"
		// and "clickcount".
		enqueue(new Packet(TYPE_URL_METRICS, lid));
		PacketRunner.getInstance(appContext).start();
	}

	/**
	 * Each send helper queues a packet and then starts the runner; the runner is started even when
	 * enqueue's rules skip the insert.
	 */
	private void sendLaunchStatus() {
		enqueue(new Packet(TYPE_LAUNCH_STATUS, null));
		PacketRunner.getInstance(appContext).start();
	}

	private void sendSaveProfile() {
		enqueue(new Packet(TYPE_SAVE_PROFILE, null));
		PacketRunner.getInstance(appContext).start();
	}

	/**
	 * Package-private so that other classes of this package can call it; enqueue keeps at most one
	 * get-all-details packet in the queue.
	 */
	final void sendGetAllDetails() {
		enqueue(new Packet(TYPE_GET_ALL_DETAILS, null));
		PacketRunner.getInstance(appContext).start();
	}

	public void sendReferralInstall(String ulid, String test) {
		enqueue(new Packet(TYPE_INSTALL, buildInstallJson(ulid, test)));
		PacketRunner.getInstance(appContext).start();
	}

	public void sendShareClick(ArrayList<String> dataList) {
		enqueue(new Packet(TYPE_SHARE_CLICK, buildShareClickJson(dataList)));
		PacketRunner.getInstance(appContext).start();
	}

	String buildInstallJson(String ulid, String t) {
		// A null ANDROID_ID is sent as an empty string rather than left out.
		String device_id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (device_id == null) {
			device_id = "";
		}
		// For example, model "X1", product "x1", maker "Maker" and SDK 30 give "X1, x1, Maker,
		// 30", which URL-encodes to "X1%2C+x1%2C+Maker%2C+30".
		final String device_info = android.os.Build.MODEL + ", " + android.os.Build.PRODUCT + ", "
				+ android.os.Build.MANUFACTURER + ", " + android.os.Build.VERSION.SDK_INT;
		// Stays empty only if encoding throws, and Java guarantees UTF-8 support.
		String device_model = "";
		try {
			device_model = URLEncoder.encode(device_info, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		final JSONObject json = new JSONObject();
		try {

			json.put("lid", ulid);
			json.put("rcvr_device_id", device_id);
			json.put("rcvr_model", device_model);
			json.put("rcvr_city", "Mumbai");// static
			json.put("rcvr_country", "India");// static

			// The "test" key is added only when t equals "test" ignoring case. A null t throws
			// NullPointerException, which the following catch absorbs, so the packet still carries
			// the five fields put before it.
			if (t.compareToIgnoreCase("test") == 0)
				json.put("test", t);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	/**
	 * dataList is read at indexes 1 to 6, and index 0 is unused. Indexes 1, 3 and 4 are read
	 * outside the try, so a list with fewer than five entries throws IndexOutOfBoundsException to
	 * the caller.
	 */
	String buildShareClickJson(ArrayList<String> dataList) {

		final String isAppActive = AppConfig.isActivated() ? "1" : "0";
		final String nativeUrl = "http://a.clicktracker.example/1/click/?lid=" + dataList.get(1);
		String intent = null;
		final String trig = dataList.get(3);
		String url = null;
		LidManager.init(appContext);
		// A lid is built only for a registered trigger; otherwise "lid" is sent as an empty
		// string.
		if (LidManager.hasTrigger(trig))
			url = LidManager.buildLid(trig);
		if (url == null) {
			url = "";
			Logger.info(LOG_TAG, "Lid null");
		}

		String uuid = UserPrefs.getUuid();
		if (uuid == null) {
			uuid = "";
			Logger.info(LOG_TAG, "UDID null");
		}

		TriggerConfig triggerConfig;
		// The local variable shadows the field, so this always reads the stored configuration
		// rather than the one in memory.
		triggerConfig = TriggerConfig.load(appContext);
		String uri;
		// With no stored configuration, uri and intent stay null, and org.json's put with a null
		// value removes the key, so "uri" and "intent" are absent from the JSON.
		if (triggerConfig != null) {
			uri = triggerConfig.getCtaUri();
			intent = triggerConfig.getCtaData();
		} else {
			uri = null;
		}
		String dashAppId = AppConfig.getAppId();
		if (dashAppId == null) {
			dashAppId = "";
		}
		String referral_args = dataList.get(4);

		final JSONObject json = new JSONObject();

		try {
			// Outside test mode, "is_test_session" is left out rather than sent as "0".
			if (isAppActive.equals("1"))
				json.put("is_test_session", isAppActive);// is_test_session = 1 marks a test session

			json.put("lid", url);

			json.put("UDID", uuid);
			json.put("trigger_id", dataList.get(3));

			json.put("uri", uri);
			json.put("intent", intent);
			json.put("shared_via", dataList.get(2));
			json.put("dash_app_id", dashAppId);
			json.put("referral_args", referral_args);
			json.put("rcvr_uri", dataList.get(6));
			json.put("rcvr_intent", dataList.get(5));

		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.debug(LOG_TAG, "url = " + nativeUrl);
		Logger.debug(LOG_TAG, json.toString());
		return json.toString();
	}

	/**
	 * Non api methods. Queues a request packet depending on its type.
	 */
	private void enqueue(Packet packet) {
		final int reqType = packet.getType();
		long packetId = requestQueue.findPacketId(reqType);
		switch (reqType) {

		// Inserted only when none is queued, so repeated initialize calls cannot stack
		// get-all-details packets.
		case TYPE_GET_ALL_DETAILS:
			if (packetId == 0) {
				requestQueue.insertPacket(packet);
			}
			break;
		// Without both UUID and LID, a save-profile is inserted ahead of the click unless both a
		// save-profile and an install are already queued. For example, a queued save-profile with
		// no install still adds a second save-profile.
		case TYPE_SHARE_CLICK:

			// without UDID and LID, a save profile has to be queued first
			if (preferenceStore.getUuid() == null || preferenceStore.getLid() == null) {

				// if install (tag 5) or save profile (tag 3) is not queued
				if (requestQueue.findPacketId(TYPE_SAVE_PROFILE) == 0 || requestQueue.findPacketId(TYPE_INSTALL) == 0)
					requestQueue.insertPacket(new Packet(TYPE_SAVE_PROFILE, null));

			}
			requestQueue.insertPacket(packet);
			break;
		// When "_iFr_" is set and neither id is stored, the packet is dropped; the install success
		// path queues its own save-profile later.
		case TYPE_SAVE_PROFILE:

			if (preferenceStore.getBoolean("_iFr_") && preferenceStore.getUuid() == null
					&& preferenceStore.getLid() == null) {
				break;
			}
			requestQueue.insertPacket(packet);

			break;
		case TYPE_LAUNCH_STATUS:
			requestQueue.insertPacket(packet);
			break;
		// An install removes a pending save-profile, but only when the packet fetched by type has
		// the same id as findPacketId found. The install success branch queues a fresh one.
		case TYPE_INSTALL:

			long prevPackId = requestQueue.findPacketId(TYPE_SAVE_PROFILE);
			// check if a save profile request is already queued
			if (prevPackId != 0) {
				final Packet prevProfile = requestQueue.getPacketByType(TYPE_SAVE_PROFILE);
				if (prevProfile != null) {
					if (prevProfile.getId() == prevPackId) {
						requestQueue.deletePacket(prevPackId);
					}
				} else {
					Logger.info("Ixranor", "Get req With tag Save Profile not present");
				}
			} else {
				Logger.info("Ixranor", "ChkifPresent Save profile Not present");
			}

			requestQueue.insertPacket(packet);

			break;
		// Unlike the share-click rule, a save-profile is added only when both UUID and LID are
		// missing.
		case TYPE_SHARE_ITEM:

			if (preferenceStore.getUuid() == null && preferenceStore.getLid() == null
					&& (requestQueue.findPacketId(TYPE_INSTALL) == 0 || requestQueue.findPacketId(TYPE_SAVE_PROFILE) == 0))
				requestQueue.insertPacket(new Packet(TYPE_SAVE_PROFILE, null));
			requestQueue.insertPacket(packet);
			break;
		case TYPE_URL_METRICS:
			requestQueue.insertPacket(packet);
			break;
		// Credits and event packets are inserted without checks, so repeated calls queue
		// duplicates.
		case 8: // credits
			requestQueue.insertPacket(packet);
			break;
		case 9: // event
			requestQueue.insertPacket(packet);
			break;
		// Packets of any other type are dropped without being queued.
		default:
			break;

		}
	}

	/**
	 * A missing "status-code" throws JSONException, which the outer catch absorbs, so the queue is
	 * left as it was.
	 */
	public void handleResponse(JSONObject response) {
		try {

			String udid = null, lid, gcmError, gcm;

			SharedPrefs sharedPrefs = SharedPrefs.getInstance(appContext);
			int tag = 0;
			boolean success = false;
			Packet packet = null;
			int status_code = -99;

			status_code = response.getInt("status-code");
			Logger.info("VTresp", response.toString());

			try {
				// The "tag" echoes the request type, and the queued packet of that type is taken
				// as the one this response answers.
				tag = response.getInt("tag");
				packet = requestQueue.getPacketByType(tag);
				Logger.info("Ixranor", "Got tag in response " + tag);
			} catch (org.json.JSONException e) {
				Logger.info("Ixranor", "Tag not present in response Must be get_all_details");

				// Without a tag, the response is matched to a get-all-details packet, or else to
				// the head of the queue. If the queue is empty, packet stays null and the later
				// getId or getType call throws NullPointerException, which the outer catch
				// absorbs.
				packet = requestQueue.getPacketByType(TYPE_GET_ALL_DETAILS);
				if (packet == null) {
					packet = requestQueue.getFirstPacket();
				} else
					Logger.info("Ixranor", "Got get all details packet");
			}

			// A 4xx removes the packet for good. Any other status but 200 leaves it queued and
			// blocks the calling thread in backoff: a first 503 sets retryCount to 1 and sleeps
			// 3000 ms.
			if (status_code >= 400 && status_code < 500) { // Don't retry incase
															// of errors
				Logger.info(LOG_TAG, "Rejected permanently/remove from queue");
				requestQueue.deletePacket(packet.getId());
				return;
			} else if (status_code != 200) {
				Logger.info(LOG_TAG, "status_code!=200, Retry");
				backoff();
				return;
			}

			if (packet.getType() == TYPE_GET_ALL_DETAILS) {

				requestQueue.deletePacket(packet.getId());
				Logger.info(LOG_TAG, "Get all details success");
				retryCount = 0;

				handleAllDetails(response);

				// Save-profile is queued only while "_iSpC_" is false. With "_iFr_" set, it also
				// needs both UUID and LID to be stored.
				if (!sharedPrefs.getBoolean("_iSpC_"))// if _iSpC_ is true save profile is called
				{
					if (sharedPrefs.getBoolean("_iFr_")) {// if _iFr_ is true, from referral
						Logger.info(LOG_TAG, "Inside all_details_int IS_FROM_REFERRAL");
						if (sharedPrefs.getUuid() != null && sharedPrefs.getLid() != null) {
							Logger.info(LOG_TAG, " all_details_int UUID and LID is not null ");
							Logger.info(LOG_TAG, "all_details_int Save profile is not called yet");
							sendSaveProfile();
						}

					} else {
						sendSaveProfile();
					}
				}

				// Launch-status is queued whenever both ids are already stored, independently of
				// the save-profile decision above.
				if (sharedPrefs.getUuid() != null && sharedPrefs.getLid() != null) {
					Logger.info(LOG_TAG, "update launch status all_details_int");
					sendLaunchStatus();
				}

			} else if (packet.getType() == TYPE_SAVE_PROFILE) {

				try {
					requestQueue.deletePacket(packet.getId());// remove packet from queue
					Logger.info(LOG_TAG, "SAveprofile success");
					retryCount = 0;

					// Ids from "metrices" are stored only when none is stored yet, so existing
					// values are never overwritten.
					if (sharedPrefs.getUuid() == null) {
						final String UDID = response.getJSONObject("metrices").getString("UDID");
						sharedPrefs.setUuid(UDID);
						UserPrefs.setUuid(UDID);
					} else
						Logger.info("Sharelinkupdater", "saveprofile_int status Udid is already present");

					// Fetching LID

					if (sharedPrefs.getLid() == null) {

						sharedPrefs.setLid(response.getJSONObject("metrices").getString("ulid"));
					} else
						Logger.info("Sharelinkupdater", "saveprofile_int status LID is already present");

					// The flag is set only after both lookups succeed. A missing key jumps to the
					// catch and returns, but the packet has already been deleted, so it is not
					// retried.
					sharedPrefs.putBoolean("_iSpC_", true);
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}

				if (sharedPrefs.getUuid() != null && sharedPrefs.getLid() != null) {

					// An update() call suppresses this launch-status once, and the flag is cleared
					// on the next line either way.
					if (!isUpdateCalled)
						sendLaunchStatus();

				}
				isUpdateCalled = false;

			} else if (packet.getType() == TYPE_LAUNCH_STATUS) {
				requestQueue.deletePacket(packet.getId());
				Logger.info(LOG_TAG, "launch status success");
				retryCount = 0;

				// The init callback is posted on every launch-status success until an install
				// success clears isInitCallbackPending.
				if (isInitCallbackPending) {
					Logger.info(LOG_TAG, "launch status response inside isInitCallbackPending");
					if (initCallbackListener != null) {
						Logger.info(LOG_TAG, "launch status response inside CallbackListener_");
						new Handler(appContext.getMainLooper()).post(new InitCallbackRunnable(this));
					}
				}
			} else if (packet.getType() == TYPE_INSTALL) {

				try {
					// Only a "success" value of exactly "1" counts; otherwise the packet stays
					// queued, and retryCount and backoff are left alone.
					success = response.getString("success").equals("1");
				} catch (JSONException e) {
					Logger.info(LOG_TAG, e.toString());

				}
				if (success) {

					requestQueue.deletePacket(packet.getId());
					Logger.debug(LOG_TAG, "Install success");
					retryCount = 0;
					try {
						// "data" holds a JSON object encoded as a string. Error codes 0 and 1 both
						// carry "UDID" and "ulid"; any other code leaves both ids null, so nothing
						// is stored.
						final JSONObject data = new JSONObject(response.getString("data"));
						final String error = data.getString("error");

						// A non-numeric "error" throws NumberFormatException, which this
						// JSONException catch does not handle. The outer catch takes it, so the
						// install callback is not posted and isInitCallbackPending stays true.
						final Integer errorResponse = Integer.parseInt(error);
						if (errorResponse == 0) {
							// udid and lid sent by the server
							udid = data.getString("UDID");
							lid = data.getString("ulid");
							gcmError = data.optString("gcmError");
							if (gcmError.equals("1") || gcmError.equals("2")) {
							} else {
								gcm = data.optString("gcm");
								if (gcm.equals("1")) {
								} else if (gcm.equals("0")) {
								}
							}
						} else if (errorResponse == 1) {

							udid = data.getString("UDID");
							lid = data.getString("ulid");

						} else
							lid = null;

						if (udid != null) {

							sharedPrefs.setUuid(udid);
							UserPrefs.setUuid(udid);

						} else {
							Logger.info("Ixranor", "Udid null");
						}

						if (lid != null) {
							sharedPrefs.setLid(lid);

						} else {
							Logger.info("Ixranor", "lid null");
						}

						// Stored referral args move into the field once, and the stored copy is
						// cleared so that a later install does not reuse it.
						String referralargs = sharedPrefs.getString("referral_args");
						if (referralargs != null) {
							Logger.info(LOG_TAG, "install status referral_args is not NULL");
							try {

								referralArgs = new JSONObject(referralargs);
								sharedPrefs.putString("referral_args", null);
							} catch (JSONException e) {

								e.printStackTrace();
							}

						}

						sharedPrefs.putBoolean("_iDaC_", true);

						// enqueue may still drop this save-profile when "_iFr_" is set and neither
						// id was stored.
						sendSaveProfile();

					} catch (JSONException e) {
						Logger.info(LOG_TAG, e.toString());

					}

					// Posted even when parsing "data" failed above, provided "success" was "1".
					if (initCallbackListener != null) {
						Logger.info(LOG_TAG, "install status inside CallbackListener_");
						new Handler(appContext.getMainLooper()).post(new InstallCallbackRunnable(this));
					}

					isInitCallbackPending = false; // callback has been served. Later,callbacks will be called like
													// regular callbacks.
				}

			} else if (packet.getType() == TYPE_SHARE_CLICK) {

				requestQueue.deletePacket(packet.getId());
				Logger.info(LOG_TAG, "Share success");
				retryCount = 0;

			} else if (packet.getType() == 9) { // event

				// The event callback is posted whenever "success" and "data" exist, before success
				// is checked. A failed event keeps its packet queued.
				try {
					success = response.getString("success").equals("1");
					response.getString("data");

					if (eventListener != null) {

						new Handler(appContext.getMainLooper()).post(new EventCallbackRunnable(this, response));

					}

				} catch (JSONException e) {

				}
				if (success) {

					Logger.info(LOG_TAG, "Event fire success");
					requestQueue.deletePacket(packet.getId());
					retryCount = 0;

				}

			} else if (packet.getType() == TYPE_SHARE_ITEM) {

				requestQueue.deletePacket(packet.getId());
				Logger.info(LOG_TAG, "ShareItem success");
				retryCount = 0;
				if (shareUrlListener != null) {
					Logger.info("com.ixranor.android.ixranor", "newshare_int status inside CallbackListener_");
					new Handler(appContext.getMainLooper()).post(new ShareCallbackRunnable(this, response));
				}
			} else if (packet.getType() == TYPE_URL_METRICS) {

				// The packet is deleted before the counts are read, so a missing count key throws
				// to the outer catch and the callback is skipped without a retry.
				requestQueue.deletePacket(packet.getId());
				Logger.info(LOG_TAG, "Geturlmetrices success");
				retryCount = 0;
				final int inst = response.getInt("downloadcount");
				final int shares = response.getInt("sharecount");
				final int click = response.getInt("clickcount");
				Logger.info("UrlMetrices",
						"Clicks-" + click + "downloads-" + inst + "shares" + shares);
				if (shareCallback != null) {
					new Handler(appContext.getMainLooper()).post(new UrlMetricsRunnable(this, response));
				}
			}

			else if (packet.getType() == 8) { // credits

				// Both outcomes delete the packet. Empty "data" posts the empty-credits runnable,
				// and a parse error posts the error runnable without checking creditsListener.
				try {
					success = response.getString("success").equals("1");
				} catch (JSONException e) {

				}
				if (success) {

					Logger.info(LOG_TAG, "Getcredits success");
					requestQueue.deletePacket(packet.getId());
					retryCount = 0;

					final JSONObject json_data;
					try {
						json_data = new JSONObject(response.getString("data"));
						if (json_data.length() == 0) {// no credits
							if (creditsListener != null) {
								new Handler(appContext.getMainLooper()).post(new EmptyCreditsRunnable(this));
							}
						} else {

							if (creditsListener != null) {
								new Handler(appContext.getMainLooper()).post(new CreditsRunnable(this, response));

							}

						}
					} catch (JSONException e) {
						Logger.debug("Ixranor", e.toString());
						new Handler(appContext.getMainLooper()).post(new CreditsErrorRunnable(this));

					}

				} /* error from server */
				else {
					Logger.info(LOG_TAG, "Getcredits error");
					requestQueue.deletePacket(packet.getId());
					retryCount = 0;
					new Handler(appContext.getMainLooper()).post(new CreditsFailureRunnable(this));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On this early return the new listener is not stored, and nothing is queued.
	 */
	public void requestCredits(CreditsListener cl) {
		if (triggerConfig == null) {
			Logger.info("WigiLib", "Configuration not created yet");
			return;
		}

		creditsListener = cl;
		enqueue(new Packet(8, null));
		PacketRunner.getInstance(appContext).start();

	}

	public void share(JSONObject shareObject, ShareUrlListener sul) {
		shareUrlListener = sul;
		// validateConfig throws when initialize has not set the ids and context. The listener is
		// already stored before the triggerConfig check can return.
		validateConfig();
		final JSONObject jsonObject = new JSONObject();
		if (triggerConfig == null) {
			Logger.info("WigiLib", "Configuration not created yet");
			return;
		}

		try {
			// A null UUID makes org.json drop the "udid" key instead of sending null.
			jsonObject.put("udid", preferenceStore.getUuid());
			jsonObject.put("sharedata", shareObject.toString());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		enqueue(new Packet(TYPE_SHARE_ITEM, jsonObject.toString()));
		PacketRunner.getInstance(appContext).start();

	}

	/**
	 * Runs on the thread that delivered the response and blocks it for the whole sleep; it does
	 * not resend anything itself.
	 */
	private void backoff() {
		retryCount += 1;

		Logger.info(LOG_TAG, "Enter retry");

		if (retryCount > MAX_RETRIES) {
			try {
				Logger.info(LOG_TAG, "Retry>maxtries sleep longer");
				Thread.sleep(RETRY_LONG_MS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			try {
				Logger.info(LOG_TAG, "Retry<maxtries sleep");
				Thread.sleep(RETRY_SHORT_MS);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Private methods
	 */
	private void handleAllDetails(JSONObject response) {
		applyConfig(response);

	}

	/**
	 * A missing "app" or "triggers" key throws JSONException. The catch leaves triggersObject
	 * null, so downloadImages returns at once. An empty triggers array keeps the previous
	 * triggerConfig.
	 */
	private void applyConfig(JSONObject allDetails) {
		if (allDetails != null) {
			JSONArray triggersObject = null;
			try {
				String appObject = allDetails.getJSONObject("app").toString();
				appConfig = new AppConfig(appObject);
				appConfig.save(appContext);

				isFromReferral = appConfig.isActive();

				saveStatus(isFromReferral);
				triggersObject = allDetails.getJSONArray("triggers");

				if (triggersObject == null) {
					return;
				} else if (triggersObject.length() == 0) {
				} else {
					String configObject = triggersObject.toString();
					triggerConfig = new TriggerConfig(configObject);
					triggerConfig.registerTriggers(appContext);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The app id is written even when parsing failed above.
			SharedPreferences wigi_prefs = appContext.getSharedPreferences("WIGI", Context.MODE_PRIVATE);
			// NOTE: Use editor.commit() not editor.apply().
			SharedPreferences.Editor editor;
			editor = wigi_prefs.edit();
			editor.putString("appid", applicationId);
			editor.commit();

			downloadImages(triggersObject);

		}

	}

	/**
	 * Configurations are loaded from storage when the fields are still null. The list holds the
	 * background image followed by each trigger's image URL by index, with empty URLs skipped.
	 */
	private void downloadImages(JSONArray triggersObject) {
		if (triggersObject == null)
			return;
		String urlOfImage;

		if (appConfig == null)
			appConfig = AppConfig.load(appContext);
		if (triggerConfig == null)
			triggerConfig = TriggerConfig.load(appContext);
		ArrayList<String> imageList = new ArrayList<String>();

		urlOfImage = appConfig.readBgImageUrl();
		if (urlOfImage != null) {
			if (urlOfImage.length() != 0)
				imageList.add(urlOfImage);
		}
		for (int i = 0; i < triggersObject.length(); i++) {
			urlOfImage = triggerConfig.getImageUrlAt(i);
			if (urlOfImage != null) {
				if (urlOfImage.length() == 0)
					continue;
				imageList.add(urlOfImage);
			}
		}
		BitmapDownloadManager bmdm = new BitmapDownloadManager(appContext, imageList);
		Logger.debug("WigiLib", "Before start startDownload");
		bmdm.startDownload();
		Logger.debug("WigiLib", "After startDownload");
	}

	/**
	 * Synchronous commit of the referral status taken from AppConfig.isActive().
	 */
	void saveStatus(boolean isFromReferral) {
		final SharedPreferences preferences = appContext.getSharedPreferences("WIGI", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor;
		editor = preferences.edit();
		editor.putBoolean("status", isFromReferral);
		editor.commit();
	}

	/**
	 * Both checks throw RuntimeException, so any caller stops before touching the queue.
	 */
	private void validateConfig() {
		checkIds();
		checkContext();

	}

	/**
	 * An event is sent only when "_iFr_" is set and the name was recorded through recordEvent; the
	 * listener is stored even when nothing is sent.
	 */
	public void sendReferralEvent(Activity act, String evtName, EventListener el) {
		eventListener = el;
		final SharedPrefs sharedPrefs = SharedPrefs.getInstance(act);
		if (sharedPrefs.getBoolean("_iFr_") && hasEvent(act, evtName)) {
			String triggerId = null;
			final JSONObject jsonObject = new JSONObject();
			final String eventsString = preferenceStore.getString("Events");
			if (eventsString != null) {
				try {
					JSONObject tempObj;
					final JSONArray eventsArray = new JSONArray(eventsString);
					// The loop does not break, so with duplicate names the last matching entry's
					// trigger wins.
					for (int i = 0; i < eventsArray.length(); i++) {
						tempObj = eventsArray.getJSONObject(i);
						final String eventName = tempObj.getString("event");
						if (eventName.compareToIgnoreCase(evtName) == 0) {
							triggerId = tempObj.getString("trigger");
						}
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
			try {
				jsonObject.put("invitee_UDID", sharedPrefs.getUuid());
				jsonObject.put("trigger_id", triggerId);
				jsonObject.put("referring_LID", sharedPrefs.getReferrerLid());
			} catch (JSONException e) {

				e.printStackTrace();
			}

			// If building the packet with a payload throws, it is queued again with a null
			// payload.
			try {
				enqueue(new Packet(9, jsonObject.toString()));
			} catch (Exception e) {
				enqueue(new Packet(9, null));
				Logger.info("Ixranor", e.toString());

			}
			PacketRunner.getInstance(appContext).start();

		}
	}

	/**
	 * Appends an event and trigger pair to the stored "Events" array; calling it again with the
	 * same name adds a duplicate entry.
	 */
	public void recordEvent(Context appContext, String evtName, String triggerId) {
		storeEvent(appContext, evtName, triggerId);

	}

	private boolean hasEvent(Context context, String input) {

		final SharedPrefs sharedPrefs = SharedPrefs.getInstance(context);
		final String eventString = sharedPrefs.getString("Events");
		if (eventString != null) {
			try {
				JSONObject jsonObject;
				final JSONArray jsonArray = new JSONArray(eventString);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					final String eventName = jsonObject.getString("event");
					// The index of the first match, compared ignoring case, is saved under
					// "eventindex" as a side effect of this lookup.
					if (eventName.compareToIgnoreCase(input) == 0) {
						sharedPrefs.putInt("eventindex", i);
						return true;
					}
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * A stored "Events" value that cannot be parsed throws JSONException, so the new event is not
	 * saved.
	 */
	private void storeEvent(Context appContext, String evtName, String triggerId) {
		String eventString = null;
		final SharedPrefs sharedPrefs = SharedPrefs.getInstance(appContext);
		try {
			eventString = sharedPrefs.getString("Events");
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("event", evtName);
			jsonObject.put("trigger", triggerId);
			JSONArray jsonArray;
			if (eventString == null) {
				jsonArray = new JSONArray();
			} else {
				jsonArray = new JSONArray(eventString);
			}
			jsonArray.put(jsonObject);
			sharedPrefs.putString("Events", jsonArray.toString());
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param appContext
	 *            Activity that starts the display screen
	 * @param input
	 *            Trigger id
	 * @param overrideData
	 *            String containing the override share data
	 * @param referralShareData
	 *            JSON object passed on as share parameters
	 */
	public void show(Activity appContext, String input, String overrideData, JSONObject referralShareData) {
		// referralArgs persists after the call and applies to later free-gifting shows until it is
		// replaced.
		referralArgs = referralShareData;

		show(appContext, input, overrideData);

	}

	/**
	 * 
	 * @param appContext
	 *            Activity that starts the display screen
	 * @param input
	 *            Trigger id
	 * @param referralShareData
	 *            JSON object passed on as share parameters
	 */
	public void show(Activity appContext, String input, JSONObject referralShareData) {
		referralArgs = referralShareData;

		show(appContext, input);

	}

	/**
	 * 
	 * @param appContext
	 *            Activity that starts the display screen
	 * @param input
	 *            Trigger id
	 * @param overrideData
	 *            String containing the override share data.
	 */
	public void show(Activity appContext, String input, String overrideData) {
		// Only a free-gifting show consumes and clears this value; other categories leave it for
		// the next call.
		overrideShareData = overrideData;
		show(appContext, input);
	}

	/**
	 * 
	 * @param appContext
	 *            Activity that starts the display screen
	 * @param input
	 *            Trigger id
	 */
	public void show(Activity appContext, String input) {
		validateConfig();

		// The current trigger id is set before the configuration and UUID checks, so it changes
		// even when show returns early.
		CurrentTrigger.setCurrentTriggerId(input);
		if (triggerConfig == null) {
			Logger.info("WigiLib", "Configuration not created yet");
			return;
		}

		if (preferenceStore.getUuid() == null) {
			Logger.info("Ixranor", "No udid yet");
			return;
		}

		final int category = triggerConfig.getCategory();

		final int sType = triggerConfig.getSType();
		// Category 0 does nothing and unknown categories fall through silently. Category 4 starts
		// the invite screen without the "stype" extra.
		if (0 == category) {

			Logger.debug("WigiLib", "No action for this trigger set");
			return;
		} else if (CATEGORY_PROMOTION == category) {
			final Intent intent = new Intent();
			intent.setClass(appContext, DisplayActivity.class);
			intent.putExtra("stype", sType);
			intent.putExtra("activity", Constants.CampaignType.PROMOTION.toString());
			appContext.startActivity(intent);
		} else if (CATEGORY_FREE_GIFTING == category || CATEGORY_FREE_GIFTING_ALT == category) {
			final Intent intent = new Intent();
			intent.setClass(appContext, DisplayActivity.class);
			intent.putExtra("stype", sType);
			intent.putExtra("activity", Constants.CampaignType.FREE_GIFTING.toString());
			if (overrideShareData != null) {
				intent.putExtra("overidedata", overrideShareData);
				overrideShareData = null;
			}
			if (referralArgs != null) {
				intent.putExtra("share_params", referralArgs.toString());
			}

			appContext.startActivity(intent);
		} else if (4 == category) {
			final Intent intent = new Intent();
			intent.setClass(appContext, DisplayActivity.class);
			intent.putExtra("activity", Constants.CampaignType.INVITE_FROM_CONTACTS.toString());
			appContext.startActivity(intent);

		}

	}

	/**
	 * Same checks as in initialize, reused by validateConfig for calls made after initialization.
	 */
	void checkIds() {
		if (applicationId == null) {
			throw new RuntimeException(
					"applicationId is null. You must call Wigi.initialize(context, applicationId, clientKey) before using the Wigi library.");
		}

		if (clientKey == null) {
			throw new RuntimeException(
					"clientKey is null. You must call Wigi.initialize(context, applicationId, clientKey) before using the Wigi library.");
		}
	}

	void checkContext() {
		if (appContext == null) {
			throw new RuntimeException(
					"applicationContext is null. You must call Wigi.initialize(context, applicationId, clientKey) before using the Wigi library.");
		}
	}

	/**
	 * Called by initialize after the ids, UUID and launch count are written to UserPrefs.
	 */
	void initUserPrefs() {
		UserPrefs.init(appContext);
	}

}
