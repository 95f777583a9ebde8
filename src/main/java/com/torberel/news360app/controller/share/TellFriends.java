/*
 * A share variant that invites friends to the app. It builds a synthetic headline with the invite
 * text and uses the app sharing URL as both of its URLs. Tell-friends mode limits the providers
 * and changes the header, and the email subject and body are replaced.
 */
package com.torberel.news360app.controller.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.text.Html;
import android.text.Spanned;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

public class TellFriends extends Share {

	public TellFriends(Activity activity) {
		// Static because the headline must be built before the super constructor runs.
		super(activity, createTellFriendsHeadline(activity));	
	}
	
	private static Headline createTellFriendsHeadline(Context context) {
		Headline headline = new Headline();
		headline.setTitle(context.getString(R.string.tell_friends_text));
		headline.setWebViewUrl(GlobalDefs.APP_SHARING_URL);
		headline.setSharingUrl(GlobalDefs.APP_SHARING_URL);
		return headline;
	}

	@Override
	protected boolean isTellFriends() {
		return true;
	}
	
	@Override
	protected String getEmailTitle(Headline headline) {
		return activity.getString(R.string.tell_friends_subject);
	}
	
	@Override
	protected Spanned getEmailText(Headline headline, ResolveInfo resolveInfo) {
		// Uses the headline's sharing URL directly, so the email body never gets a OneLink URL.
		String url = headline.getSharingUrl();	
		return Html.fromHtml(String.format(Locale.US, "%s - <a href=\"%s\">%s</a>", 
				headline.getTitle(), url, url));
	}
}
