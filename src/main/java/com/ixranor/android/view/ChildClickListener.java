/*
 * Shows a short toast reading "group : child" for the tapped child row, taking both names by
 * position from ShareView's static groupNames and childItems, and returns false so the click is
 * reported as not handled.
 */
package com.ixranor.android.view;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

class ChildClickListener implements ExpandableListView.OnChildClickListener {
	final ShareView shareView;

	ChildClickListener(ShareView shareview) {
		shareView = shareview;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition,
			long id) {
		Toast.makeText(
				ShareView.activity,
				ShareView.groupNames.get(groupPosition) + " : "
						+ ShareView.childItems.get(ShareView.groupNames.get(groupPosition)).get(childPosition),
				Toast.LENGTH_SHORT).show();
		return false;
	}
}
