/*
 * Hands the static list of ticked child texts from ContactListAdapter to ShareDialog.sendSms with
 * ShareView's activity, reading the list at click time; when nothing is ticked it shows a short
 * toast instead.
 */
package com.ixranor.android.view;

import android.view.View;
import android.widget.Toast;

import com.ixranor.android.share.ShareDialog;

import java.util.List;

class ShareClickListener implements View.OnClickListener {
	final ShareView shareView;

	ShareClickListener(ShareView shareview) {
		shareView = shareview;
	}

	@Override
	public void onClick(View view) {
		List<String> l = ContactListAdapter.getSelectedChildren();
		if(l.size() != 0){		
			ShareDialog.sendSms(l, ShareView.activity);
		}
		else
			Toast.makeText(ShareView.activity, "No contects Selected!", Toast.LENGTH_SHORT).show();
	}
}
