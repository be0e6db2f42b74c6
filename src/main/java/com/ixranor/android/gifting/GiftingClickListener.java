package com.ixranor.android.gifting;

import android.view.View;

/**
 * Attached to the gift button in GiftingUi.show; records the click, then opens the share dialog.
 */
class GiftingClickListener implements View.OnClickListener{

    final GiftingUi gifting;

    GiftingClickListener(GiftingUi instance) {
        gifting  = instance;
    }

    @Override
        public void onClick(View v) {
            // 1 counts the click as a positive referral
            gifting.referralData.recordReferral(1);
            gifting.shareGift();
        }

}
