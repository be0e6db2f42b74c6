/*
 * Builds share text from the trigger configuration's message, or a default line, followed by a
 * newline and the link in double quotes when one is given.
 */
package com.ixranor.android.util;

import android.content.Context;

import com.ixranor.android.data.TriggerConfig;

public class ShareMessage {
	private String appLink;
	private Context context;

	public ShareMessage(Context context, String url) {
		this.appLink = url;
		this.context = context;
	}

	public String buildShareText() {
		TriggerConfig config = TriggerConfig.load(context);
		String message = config.getMessage();
		if ( message == null )
				message = "Hey check out this app!";
		message += "\n";
		
		if (appLink != null){
			message += ("\"" + appLink) + "\"";
		} 
		return message;
	}

}
