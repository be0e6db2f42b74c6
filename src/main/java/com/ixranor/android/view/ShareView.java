/*
 * Builds the invite-from-contacts screen inside a host Activity. init inflates the layout, wires
 * the invite button and the expandable list, and loads phone contacts into groupNames and
 * childItems, which are then handed to ContactListAdapter. Most state lives in static fields, so
 * init must run before getShareUrl, getMessage or loadEmailContacts, all of which read the static
 * activity. close clears the lazily created singleton and finishes the activity. getShareUrl and
 * getMessage produce the link and the text used for sharing.
 */
package com.ixranor.android.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.Editable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.ixranor.android.R;
import com.ixranor.android.data.AppConfig;
import com.ixranor.android.data.CurrentTrigger;
import com.ixranor.android.data.LidManager;
import com.ixranor.android.util.Logger;
import com.ixranor.android.util.ResourceLookup;
import com.ixranor.android.util.ShareMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ShareView {

	public static final String LOG_TAG = "MainActivity FriendList";

	Cursor cursor = null;
	static Button inviteButton;
	HashMap<String, String> templates;
	ArrayList<String> selectedItems = new ArrayList<String>();


	
	private String customMessage = null;

	static private ShareView instance = null;

	/**
	 * A new instance is created on the first call and again after reset has set instance to null.
	 */
	public static ShareView getInstance() {
		if (null == instance) {
			instance = new ShareView();
		}
		return instance;
	}

	static Activity activity;
	
	static ExpandableListView expandableList;
	static ContactListAdapter adapter;
	static List<String> groupNames;
	static HashMap<String, List<String>> childItems;
	static HashMap<String, List<String>> filteredChildItems;
	static List<String> pendingEmails;
	static int contactCount;
	static List<String> selectedRecipients = new ArrayList<String>();
	static List<String> recipientNames = new ArrayList<String>();;
	

	public void init(Activity args) {
		activity = args;
		// set the xml as content view
		activity.setContentView(ResourceLookup.getResourceId(args,"layout", "contactlist_shareview"));

		inviteButton = (Button) activity.findViewById(ResourceLookup.getResourceId(activity,"id", "invitefrnds"));
		inviteButton.setBackgroundColor(Color.parseColor("#ff4d4d"));
		inviteButton.setOnClickListener(new ShareClickListener(this));
		
		expandableList = (ExpandableListView) activity.findViewById(R.id.expandable_list);
	
		expandableList.setOnChildClickListener(new ChildClickListener(this));
		expandableList.setOnGroupCollapseListener(new GroupCollapseListener(this));


		// Set up our adapter
		loadPhoneContacts();
		
		// Contacts are loaded on the calling thread before the adapter is built from the lists
		// loadPhoneContacts just filled.
		adapter = new ContactListAdapter(activity, groupNames, childItems);
		expandableList.setAdapter(adapter);

	}

	public void close(Activity args) {
		reset();
		args.finish();
	}

	/**
	 * Only instance and activity are cleared. groupNames, childItems and the other statics keep
	 * their contents until the next load.
	 */
	void reset() {
		instance = null;
		activity = null;
	}

	/**
	 * Returns "" when the current trigger has no lid. For example, lid "L1" gives
	 * ".../click/?lid=L1", with "&s=test" appended when AppConfig.isActivated() is true.
	 */
	public static String getShareUrl() {
		String clickurl = "";
		String trigname = CurrentTrigger.getCurrentTriggerId();
		String lid = null;
		LidManager.init(activity);
		if (LidManager.hasTrigger(trigname)) {
			lid = LidManager.buildLid(trigname);
		}
		if (lid != null) {
			clickurl = "http://links.example/1/click/?lid=" + lid;
		}
		boolean isTest = AppConfig.isActivated();
		if (isTest && lid != null) {
			clickurl = clickurl.concat("&s=test");
			Logger.debug(LOG_TAG, "Clickurl" + clickurl);
		}

		return clickurl;

	}

	/**
	 * Priority order: text typed into sender_message comes first, then customMessage, and
	 * otherwise buildMessage(null) lets ShareMessage choose the text.
	 */
	String getMessage() {
		String result = null;

		EditText etext = (EditText) activity
				.findViewById(ResourceLookup.getResourceId(activity,"id", "sender_message"));
		Editable emsg = etext.getText();

		// Now proceed to set the message
		if (customMessage != null) {
			if (emsg != null && emsg.length() > 0) {
				result = buildMessage(emsg.toString());
			} else {
				result = buildMessage(customMessage);
			}
		} else {
			if (emsg != null && emsg.length() > 0) {
				result = buildMessage(emsg.toString());
			} else {
				result = buildMessage(null);
			}
		}

		return result;
	}

	/**
	 * Each call creates a fresh ShareMessage for the current activity.
	 */
	String buildMessage(String message) {
		ShareMessage msgHandler = new ShareMessage(activity, message);
		return msgHandler.buildShareText();
	}

	String identity(String arg) {
		return arg;
	}

	/**
	 * Reads phone rows sorted by display name and merges consecutive rows with the same name into
	 * one group. For example, rows Ann/111, Ann/222, Bob/333 give groups [Ann, Bob], with Ann
	 * mapped to [email, 111, 222]. The email is taken only when a group's first row is read, and
	 * groupId always equals groupNames.size().
	 */
	private static void loadPhoneContacts() {
		groupNames = new ArrayList<String>();
		childItems = new HashMap<String, List<String>>();
		
		Cursor cursor = activity.getContentResolver()
				.query(CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name ASC");
		Cursor emailCursor = activity.getContentResolver()
				.query(CommonDataKinds.Email.CONTENT_URI, null, null, null, null);
		String lastName = null;
		String contName = null;
		String contactId;
		int groupId = 0;
		String email = null;
		List<String> child = new ArrayList<String>();
		while (cursor.moveToNext()) {
			
			contName = cursor.getString(cursor.getColumnIndex("display_name"));
			contactId = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID));
			
			// On the first row lastName is null, so equals is false and a new group starts.
			// Different contacts with the same name are merged.
			if (contName.equals(lastName)) {
				// groupId always points one past the last group, so it steps back to reach the
				// current group and then restores.
				groupId = groupId - 1;
				child.add(cursor.getString(cursor
						.getColumnIndex(CommonDataKinds.Phone.NUMBER)));
				// Remove followed by put stores the same list object again under the same name.
				childItems.remove(groupNames.get(groupId));
				childItems.put(groupNames.get(groupId), child);
				groupId = groupId + 1;
			} else {
				groupNames.add(contName);
				child = new ArrayList<String>();
				email = null;
				// The email cursor is rescanned from its first row for each new name, and the
				// first email whose contact id matches is taken.
				if (emailCursor.moveToFirst()) {
					do {
						String emailID = emailCursor.getString(emailCursor
								.getColumnIndex(CommonDataKinds.Email.CONTACT_ID));
						if (contactId.equals(emailID)) {
							email = emailCursor
									.getString(emailCursor
											.getColumnIndex(CommonDataKinds.Email.DATA1));
							Logger.info("shareview", "email=" + email);

							break;
						}
						
					} while (emailCursor.moveToNext());
				}
				
				// The email, when found, is placed ahead of the phone numbers in the child list.
				if (email != null) {
					child.add(email);
				}
				 
				child.add(cursor.getString(cursor
						.getColumnIndex(CommonDataKinds.Phone.NUMBER)));
				childItems.put(groupNames.get(groupId), child);
				groupId = groupId + 1;
			}
			
			System.out.println(".................." + child);
			lastName = contName;
			}

		// A trailing group with an empty name and null children is appended at index groupId, just
		// past the last real group.
		groupNames.add("");
		childItems.put(groupNames.get(groupId), null);
		cursor.close();
		emailCursor.close();
		
	}
	

	public static void loadEmailContacts() {
		
		groupNames = new ArrayList<String>();
		childItems = new HashMap<String, List<String>>();
		contactCount = 0;
		String name = null;
		String e_id = null;
		String email;
		
		ContentResolver cr = activity.getContentResolver(); // Activity/Application android.content.Context
		ArrayList<Object> contacts = new ArrayList<Object>();

		HashSet<String> set = new HashSet<String>(); // lower-cased emails already seen
		String[] projection = {Email._ID, "display_name", Email.PHOTO_ID, Email.DATA1, Email.CONTACT_ID};
		// The sort puts display names without '@' first, then orders by name and then by address.
		Cursor emails = cr.query(Email.CONTENT_URI, projection, Email.DATA1 + " NOT LIKE ''", null, "CASE WHEN display_name NOT LIKE '%@%' THEN 1 ELSE 2 END, display_name, " + Email.DATA1 + ", " + Email.DATA1 + " COLLATE NOCASE");

		if (emails.moveToFirst()) {
			do {
				name = emails.getString(emails.getColumnIndex("display_name"));
				Logger.info("shareview", "name=" + name);
				email = emails.getString(emails.getColumnIndex(Email.DATA1));
				Logger.info("shareview", "email=" + email);
				 e_id = emails.getString(emails.getColumnIndex(Email.CONTACT_ID));
				 Logger.info("shareview", "no=" +  e_id);

				// make insure we aren't adding the same email twice
				if (set.add(email.toLowerCase())) {
					contacts.add(email);
					

				}

			} while (emails.moveToNext());
		}
		emails.close();
		
	}

	/**
	 * Runs loadPhoneContacts on a background thread, and onPostExecute only calls super. Because
	 * this is an inner class, it needs a ShareView instance to be created.
	 */
	public class LoadContactsTask extends AsyncTask<Void, Void, Void> {

		  protected Void doInBackground(Void... args) {
			  loadPhoneContacts();
		    return null;
		  }

		  protected void onPostExecute(Void result) {
		    super.onPostExecute(result);
		  
		  }
		}
	
	
	
	
}
