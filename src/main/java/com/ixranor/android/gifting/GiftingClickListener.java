/*
 * Handles the share button: records a referral of the click type on the UI's referral data, then
 * starts the share flow.
 */
package com.ixranor.android.gifting;

import android.view.View;

class GiftingClickListener implements View.OnClickListener{

    final GiftingUi gifting;

    GiftingClickListener(GiftingUi instance) {
        gifting  = instance;
    }

    @Override
        public void onClick(View v) {
            gifting.referralData.recordReferral(gifting.clickAction);
            gifting.shareGift();
        }

}
