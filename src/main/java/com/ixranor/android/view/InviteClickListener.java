/*
 * Forwards every click to the static InviteView.shareInvite, which opens the share dialog with the
 * invite link.
 */
package com.ixranor.android.view;

import android.view.View;

class InviteClickListener implements View.OnClickListener {
	final InviteView inviteView;

	InviteClickListener(InviteView inviteview) {
		inviteView = inviteview;
	}

	@Override
	public void onClick(View view) {
		InviteView.shareInvite();
	}
}
