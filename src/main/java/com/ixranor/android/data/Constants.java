package com.ixranor.android.data;

/**
 * The kinds of screen DisplayActivity hosts, passed by name in its "activity" extra.
 */
public class Constants {

	public enum CampaignType {
		PROMOTION, FREE_GIFTING, INVITE_FROM_CONTACTS
	}
}
