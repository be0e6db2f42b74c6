package com.ixranor.android.view;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

class ChildClickListener implements ExpandableListView.OnChildClickListener {
	final ShareView shareView;

	ChildClickListener(ShareView shareview) {
		shareView = shareview;
	}

	/**
	 * Shows "group : child" in a short toast from ShareView's static lists. Returning false leaves
	 * the click to default handling.
	 */
	@Override
	public boolean onChildClick(ExpandableListView expandablelistview, View view, int groupPosition, int childPosition,
			long l) {
		Toast.makeText(
				ShareView.activity,
				(new StringBuilder(String.valueOf((String) ShareView.groupNames.get(groupPosition)))).append(" : ")
						.append(ShareView.childItems.get(ShareView.groupNames.get(groupPosition)).get(childPosition))
						.toString(), Toast.LENGTH_SHORT).show();
		return false;
	}
}
