/*
 * Handles a tap on the decline button: it records the decline action, stores 0 under the current
 * trigger id and closes the screen.
 */
package com.ixranor.android.promotions;

import android.app.Activity;
import android.view.View;

import com.ixranor.android.data.CurrentTrigger;
import com.ixranor.android.util.Logger;

class DeclineClickListener implements View.OnClickListener {
	final PromotionController presenter;

	DeclineClickListener(PromotionController controller) {
		presenter = controller;
	}

	@Override
	public void onClick(View view) {
		presenter.tracker.recordPromotion(presenter.ACTION_DECLINE);
		presenter.prefs.edit().putInt(CurrentTrigger.getCurrentTriggerId(), 0).commit();
		Logger.debug("PromotionView", CurrentTrigger.getCurrentTriggerId() + "" + "0");
		((Activity) view.getContext()).finish();
		// Cleared after finish so that the next getInstance call builds a fresh controller.
		presenter.clearState();
	}
}
