/*
 * Each showDialog call queries the apps that accept an ACTION_SEND of text/plain, shows their
 * labels three to a row, and on a pick starts that exact activity. The labels and the ResolveInfo
 * entries are filled in the same loop, so one grid position indexes both lists. Both the button
 * and a pick cast the activity to DisplayActivity, so it must be one. sendSms is a separate static
 * path that takes its text from ShareView.
 */
package com.ixranor.android.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.ixranor.android.util.ResourceLookup;
import com.ixranor.android.view.DisplayActivity;
import com.ixranor.android.view.ShareView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the apps that take a plain-text share. The activity passed in is the DisplayActivity
 * showing the screen; a pick and the button are handed back to it.
 */
public class ShareDialog {

	/**
	 * One shared instance with no state of its own; every showDialog call builds a fresh dialog.
	 */
	private static ShareDialog instance = null;

	public static ShareDialog getInstance() {
		if (instance == null)
			instance = new ShareDialog();
		return instance;
	}

	/**
	 * A pick reports the app's name to the screen, then starts that app with the message and the
	 * link for result 1000.
	 */
	public void showDialog(final Activity activity, final String message, final String link) {
		Intent in = new Intent(Intent.ACTION_SEND);
		in.setType("text/plain");
		PackageManager pm = activity.getPackageManager();
		// Flags 0 adds no filtering; when no app matches, the grid is empty and only the button
		// remains.
		final List<ResolveInfo> apps = pm.queryIntentActivities(in, 0);
		final List<String> names = new ArrayList<String>();
		for (ResolveInfo app : apps)
			names.add(app.loadLabel(pm).toString());

		GridView grid = new GridView(activity);
		grid.setNumColumns(3);
		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));

		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(ResourceLookup.getString(activity, "ixranor_share_title"))
				.setView(grid)
				.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						((DisplayActivity) activity).onPositiveButtonPress();
					}
				}).create();

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed before the screen is told or the app is started, so the dialog is gone
				// whatever the chosen app does.
				dialog.dismiss();
				ResolveInfo app = apps.get(position);
				((DisplayActivity) activity).onGridItemClick(names.get(position));
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				// Message and link are joined by one space; for example, message "Join me" and
				// link L give "Join me L".
				send.putExtra(Intent.EXTRA_TEXT, message + " " + link);
				// setClassName targets the picked activity directly, so no system chooser appears.
				send.setClassName(app.activityInfo.packageName, app.activityInfo.name);
				activity.startActivityForResult(send, 1000);
			}
		});
		dialog.show();
	}

	/**
	 * Opens the SMS app addressed to every selected number, with the share link as its text.
	 */
	public static void sendSms(List<String> numbers, Activity activity) {
		StringBuilder to = new StringBuilder();
		for (String number : numbers) {
			// Numbers are joined with ';'; for example, ["111","222"] gives "111;222".
			if (to.length() > 0)
				to.append(';');
			to.append(number);
		}
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", to.toString(), null));
		sms.putExtra("sms_body", ShareView.getShareUrl());
		activity.startActivity(sms);
	}
}
