/*
 * A single Activity whose behaviour is chosen by the "activity" extra. onCreate parses that extra
 * into a CampaignType, and every later lifecycle or UI callback switches on it to forward work to
 * PromotionController, InviteView, GiftingUi or ShareView. For free gifting, the "stype" extra
 * (default 1) selects InviteView over GiftingUi. The other methods switch on activityType, so
 * onCreate must run first.
 */
package com.ixranor.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixranor.android.gifting.GiftingUi;
import com.ixranor.android.data.Constants.CampaignType;
import com.ixranor.android.promotions.PromotionController;
import com.ixranor.android.util.Logger;

/**
 * DisplayActivity hosts the promotion and free-gifting screens
 *
 */

public class DisplayActivity extends Activity {
	private CampaignType activityType ;
	private String overrideData = null;
	private String shareParams = null;
	// 1 selects the invite view and the action-bar theme
	int sourceType  = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
	    // when the extra is missing, so the launching intent must carry a valid CampaignType name.
	    activityType = CampaignType.valueOf(getIntent().getStringExtra("activity"));
	    // The key is read exactly as "overidedata", so senders must use the same spelling.
	    overrideData = getIntent().getStringExtra("overidedata");
	    shareParams = getIntent().getStringExtra("share_params");
	    sourceType = getIntent().getIntExtra("stype", 1);
	    if(sourceType == 1){

	    	// The theme is applied before anything is inflated; content views are set later by the
	    	// controllers started in onStart.
	    	this.setTheme(android.R.style.Theme_WithActionBar);
	    }
	    Logger.debug("DisplayActivity", "onCreate");
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (activityType) {
		case FREE_GIFTING:
			// Only results for request code 1000 are passed on, together with their result code,
			// and other campaign types ignore results.
			if(1000 == requestCode)
				GiftingUi.getInstance().onDismiss(this, resultCode);
			break;
		}
    }
	
	@Override
	protected void onStart(){
		super.onStart();

		switch (activityType) {
		case PROMOTION:
			PromotionController.getInstance().show(this);
			break;
		case FREE_GIFTING:
			// Every branch under FREE_GIFTING makes the same call with the same arguments, so only
			// sourceType changes the outcome. Null overrideData or shareParams is passed straight
			// through.
			if(overrideData!=null){
				if(shareParams!=null){
					if(sourceType == 1)
						InviteView.getInstance().startWithExtra(this, overrideData, shareParams);
					else
						GiftingUi.getInstance().showWithGift(this, overrideData, shareParams);
					}
				else{
					if(sourceType == 1)
						InviteView.getInstance().startWithExtra(this, overrideData, shareParams);
					else
						GiftingUi.getInstance().showWithGift(this, overrideData, shareParams);
					}
			}
			else{
				if(sourceType == 1)
					InviteView.getInstance().startWithExtra(this, overrideData, shareParams);
				else
					GiftingUi.getInstance().showWithGift(this, overrideData, shareParams);
				}
			break;
		case INVITE_FROM_CONTACTS:
			ShareView.getInstance().init(this);
			break;
		}
	}
	
    @Override
    public void onBackPressed() {
		// super.onBackPressed is not called here, so finishing is left to the controllers; for
		// example, ShareView.close calls finish.
		switch (activityType) {
		case PROMOTION:
			PromotionController.getInstance().close(this);
			break;
		case FREE_GIFTING:
			if(sourceType == 1)
				InviteView.getInstance().onClose(this);
			else
				GiftingUi.getInstance().onClose(this);
			break;
		case INVITE_FROM_CONTACTS:
			ShareView.getInstance().close(this);
			break;
		}
    }
    
    /**
     * Grid taps only have an effect for free gifting.
     */
    public void onGridItemClick(String item){
		switch (activityType) {
		case FREE_GIFTING:
			if(sourceType == 1)
				InviteView.getInstance().setShareText(this, item);
			else
				GiftingUi.getInstance().setTriggerName(this, item);
			break;
		}

    }
    
    /**
     * After the controller closes, super.onBackPressed finishes the activity by default. For
     * INVITE_FROM_CONTACTS nothing is closed before that.
     */
    public void onPositiveButtonPress(){
		switch (activityType) {
		case PROMOTION:
			PromotionController.getInstance().close(this);
			break;
		case FREE_GIFTING:
			if(sourceType == 1)
				InviteView.getInstance().onClose(this);
			else
				GiftingUi.getInstance().onClose(this);
		}
		super.onBackPressed();
    }
}
