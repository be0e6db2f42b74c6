/*
 * Shows a short toast "<group name> Collapsed", reading the name by position from ShareView's
 * static groupNames.
 */
package com.ixranor.android.view;

import android.widget.ExpandableListView;
import android.widget.Toast;

class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
	final ShareView shareView;

	GroupCollapseListener(ShareView shareview) {
		shareView = shareview;
	}

	@Override
	public void onGroupCollapse(int position) {
		Toast.makeText(ShareView.activity, ShareView.groupNames.get(position) + " Collapsed", Toast.LENGTH_SHORT).show();
	}
}
