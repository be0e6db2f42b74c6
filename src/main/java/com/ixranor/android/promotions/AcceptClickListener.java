/*
 * Handles a tap on the promotion's accept button: it records the accept action and stores 1 under
 * the current trigger id.
 */
package com.ixranor.android.promotions;

import android.view.View;

import com.ixranor.android.data.CurrentTrigger;
import com.ixranor.android.util.Logger;

class AcceptClickListener implements View.OnClickListener {
	final PromotionController presenter;

	AcceptClickListener(PromotionController controller) {
		presenter = controller;
	}

	@Override
	public void onClick(View view) {
		presenter.tracker.recordPromotion(presenter.ACTION_ACCEPT);
		presenter.prefs.edit().putInt(CurrentTrigger.getCurrentTriggerId(), 1).commit();
		Logger.debug("PromotionView", CurrentTrigger.getCurrentTriggerId() + "" + "1");
		// Called last, since proceed finishes the activity and clears the controller state.
		presenter.proceed();
	}
}
