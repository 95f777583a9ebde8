/*
 * Builds a share dialog for one headline and dispatches the target the user picks. showShareDialog
 * filters the providers from ShareHolder, lists them with CustomShareAdapter, and on a tap
 * dismisses the dialog and calls performSharing. For an external provider, a copy of its intent is
 * aimed at the resolved activity, filled with a subject and text chosen by the target package, and
 * started. A News360 provider is passed to the ShareListener instead. Subclasses change the
 * header, the filtering and the email content through isTellFriends, getEmailTitle and
 * getEmailText.
 */
package com.torberel.news360app.controller.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.share.CustomShareAdapter;
import com.torberel.news360app.model.share.ExternalShareProvider;
import com.torberel.news360app.model.share.News360ShareProvider;
import com.torberel.news360app.model.share.ShareHolder;
import com.torberel.news360app.model.share.ShareProvider;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.utils.OneLinkBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Share {

	/**
	 * Packages that receive the headline's web view URL and title instead of the sharing link. The
	 * names are read from GApp.instance when the class initializes, so the application instance
	 * must exist by then.
	 */
	private static String[] PACKAGE_NAMES_TO_SHARE_ORIGINAL_LINK = {
			GApp.instance.getString(R.string.evernote_name),
			GApp.instance.getString(R.string.instapaper_package_name),
            GApp.instance.getString(R.string.pocket_package_name),
            GApp.instance.getString(R.string.readability_package_name)};

	public interface ShareListener {
		
		/**
		 * Called after every external share attempt, even when no activity could be started.
		 */
		void sharedForAppEvent(ResolveInfo resolveInfo);
		void shareWithNews360Selected(News360ShareProvider news360Provider, Headline headline);
		
	}
	
	protected Activity activity;
	
	protected Headline headline;
	
	/**
	 * Null until showShareDialog runs and again after cancel; every method that uses it checks for
	 * null first.
	 */
	protected Dialog dialog;
	private boolean excludeNews360Providers;
	
	TextView itemsListHeader;
	
	/**
	 * Recreated on each external performSharing call; buildShareIntent and fillInShareIntent write
	 * into this field, so they must run after it is assigned.
	 */
	Intent shareIntent;
	protected ShareListener listener;
	
	View containerView;
	
	public Share(final Activity activity, final Headline headline) {
		this.activity = activity;
		this.headline = headline;
	}
	
	public Headline getHeadline() {
		return headline;
	}
	
	/**
	 * Has effect only on an existing dialog, so it must be called after showShareDialog.
	 */
	public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
		if (dialog != null) {
			dialog.setOnDismissListener(listener);
		}
	}
	
	public boolean isExcludeNews360Providers() {
		return excludeNews360Providers;
	}
	
	public void setExcludeNews360Providers(boolean excludeNews360Providers) {
		this.excludeNews360Providers = excludeNews360Providers;
	}
	
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Unlike dismissDialog, this also clears the dismiss listener and drops the dialog reference.
	 * Later dismiss calls then do nothing, and taps in the old list are ignored.
	 */
	public void cancel() {
		if (dialog != null) {
			dialog.dismiss();
			dialog.setOnDismissListener(null);
			dialog = null;
		}
	}
	
	public void showShareDialog() {
        // The same list feeds both the adapter and the click handler, so a clicked position maps
        // directly to its provider.
        final List<ShareProvider> shareItemsList = getShareProviders();

        String title = activity.getString(R.string.app_name);

		dialog = new Dialog(activity, R.style.share_dialog_theme);
		dialog.setContentView(R.layout.dialog_base);

        // A tap on the dialog's root view closes the dialog without sharing.
        dialog.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        containerView = dialog.findViewById(R.id.container_view);
		ListView listView = (ListView) dialog.findViewById(R.id.listview);
		
		itemsListHeader = (TextView) dialog.findViewById(R.id.title);
        itemsListHeader.setTypeface(FontsManager.getInstance(activity).getDefaultTypeface(FontsManager.FontStyle.Regular));
				
		String message = isTellFriends() ? 
                activity.getString(R.string.tell_friends_about, title) : activity.getString(R.string.share_via);
		itemsListHeader.setText(message);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before sharing starts. A null dialog, after cancel,
				// means the tap is ignored.
				if (dialog != null) {
					dialog.dismiss();
					performSharing(shareItemsList.get(position));
				}
			}
		});
		listView.setAdapter(new CustomShareAdapter(activity, shareItemsList));

        // Must follow the lookups of itemsListHeader and containerView, because updateColors
        // dereferences both.
        updateColors();

		dialog.show();
	}
	
	protected List<ShareProvider> getShareProviders() {
		// Copied so that removals below do not change the list held by ShareHolder.
		List<ShareProvider> shareList = new ArrayList<ShareProvider>(ShareHolder.getInstance().getShareList());
		
		// News360 providers are dropped if the caller excluded them or if the
		// internal_share_providers_supported resource is false.
		boolean excludeNews360Provider = isExcludeNews360Providers() 
				|| !activity.getResources().getBoolean(R.bool.internal_share_providers_supported);
		
		// Iterating from the end means each removal shifts only entries already visited. Removing
		// index 3 of 5, for example, leaves indices 0 to 2 untouched.
		for (int i = shareList.size() - 1; i >= 0; i--) {
			ShareProvider provider = shareList.get(i);
			
			boolean notEnableForTellFriends = isTellFriends() && !provider.isTellFriends();
			boolean excludeAsProviderFromNews360 = excludeNews360Provider && provider instanceof News360ShareProvider;
			
			if (notEnableForTellFriends || excludeAsProviderFromNews360) {
				shareList.remove(i);
			}
		}
		
		return shareList;
	}

    public void performSharing( ShareProvider provider ) {
		if ( provider instanceof ExternalShareProvider) {
			ExternalShareProvider externalProvider = (ExternalShareProvider) provider;
			
			final ResolveInfo resolveInfo = externalProvider.resolveInfo;
			// A copy of the provider's intent, with an explicit component, so the provider's own
			// intent is never changed and the chosen activity is targeted directly.
			shareIntent = new Intent(externalProvider.intent);
			shareIntent.setClassName( resolveInfo.activityInfo.packageName, 
					resolveInfo.activityInfo.name );

			// View actions carry the web view URL as their data, while send actions get extras in
			// buildShareIntent.
			if (Intent.ACTION_VIEW.equals(shareIntent.getAction())) {
				shareIntent.setData(Uri.parse(headline.getWebViewUrl()));
			}
			
			buildShareIntent(headline, resolveInfo);			

			// If no activity is found the share silently does nothing, and the listener below is
			// still notified.
			try {
				activity.startActivity(shareIntent);				
			} catch (ActivityNotFoundException e) {
				// No installed apps which can provide service...
			}
			
			if( listener != null) {
				listener.sharedForAppEvent(resolveInfo);
			}
		} else if (provider instanceof News360ShareProvider) {
			if (listener != null) {
				listener.shareWithNews360Selected((News360ShareProvider) provider, headline);
			}
		}
	}
	
	protected String getEmailTitle(Headline headline) {
		return headline.getTitle();
	}
	
	protected Spanned getEmailText(Headline headline, ResolveInfo resolveInfo) {
		String title = activity.getString(R.string.app_name);
		String url = getSharingUrl(headline, resolveInfo);

		// The inner format builds the "Shared via" link to the app first, and its result becomes
		// the tail of the outer template. The outer template then shows the bold title and a link
		// whose visible text is the URL itself.
		return Html.fromHtml(String.format(Locale.US,
				"<br /> <b>%s</b><br /><a href=\"%s\"><![CDATA[%s]]></a> " +
				"<br /><br /> "+ String.format(Locale.US, "Shared via <a href=\"%s\">%s</a>", GlobalDefs.APP_SHARING_URL, title),
				headline.getTitle(), url, url));
	}
	
	private String getSharingUrl(Headline headline, ResolveInfo resolveInfo) {
    	String sharingUrl;
        // A OneLink URL is tagged with "share" and the target app's English name; otherwise the
        // headline's own sharing URL is used.
        if (GApp.instance.needShareOneLink()) {
            String sourceName = getNonLocalizedName(resolveInfo);
            sharingUrl = OneLinkBuilder.createArticleLink(activity, headline, "share", sourceName);
        } else {
        	sharingUrl = headline.getSharingUrl();
		}
		
		return sharingUrl;
    }

    /**
     * Loads the target app's resources with an English locale so its label is not localized. It
     * falls back to "unknown" when the package or the label resource cannot be found.
     */
    private String getNonLocalizedName(ResolveInfo resolveInfo) {
        PackageManager pm = activity.getPackageManager();
        String applicationName = "unknown";

        try {
            Configuration configuration = new Configuration();
            configuration.locale = new Locale("en");
            Resources resources = pm.getResourcesForApplication(resolveInfo.activityInfo.applicationInfo.packageName);
            resources.updateConfiguration(configuration, activity.getResources().getDisplayMetrics());

            applicationName = resources.getString(resolveInfo.activityInfo.applicationInfo.labelRes);
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (Resources.NotFoundException ignored) {
        }
        return applicationName;
    }
	
	protected void buildShareIntent(Headline headline, ResolveInfo resolveInfo) {
		String packageName = resolveInfo.activityInfo.packageName;
		CharSequence text = null;
		String subject = null;

		// Only send actions get a subject or text. For other actions both stay null, and
		// fillInShareIntent adds no extras.
		if (shareIntent.getAction().equals(android.content.Intent.ACTION_SEND)) {
			// This is an exact package match, while the template checks below match on substrings;
			// the first branch that matches wins.
			if (Arrays.asList(PACKAGE_NAMES_TO_SHARE_ORIGINAL_LINK).contains(packageName)) {
				text = headline.getWebViewUrl();
				subject = headline.getTitle();
			} else {
		    	String url = getSharingUrl(headline, resolveInfo);

				if (StringUtil.isStringContainsAny(packageName, ShareHolder.MAIL_TEMPLATES)) {
					text = getEmailText(headline, resolveInfo);
					subject = getEmailTitle(headline);			
				} else if (StringUtil.isStringContainsAny(packageName, ShareHolder.TWITTER_TEMPLATES)) {
					text = String.format(Locale.US, "%s %s", getTruncatedTitle(url), url);
				} else if (StringUtil.isStringContainsAny(packageName, ShareHolder.FACEBOOK_TEMPLATES)) {
					text = url;
					subject = headline.getTitle();
				} else {
					text = String.format(Locale.US, "%s %s", headline.getTitle(), url);
				}
			} 	
		}
		
		fillInShareIntent(subject, text);
	}

	private String getTruncatedTitle(String url) {
		// twitter title
		int MAX_TWEET_LENGTH = 140;
		// textLength + title = TWEET_MAX_LENGTH
		int MAX_TITLE_WITHOUT_URL = MAX_TWEET_LENGTH - Math.min(url.length(), 50) - 1;
		String title;
		if (headline.getTitle().length() > MAX_TITLE_WITHOUT_URL) {
			title = headline.getTitle().substring(0, MAX_TITLE_WITHOUT_URL - 3) + "...";
		} else {
			title = headline.getTitle();
		}
		return title;
	}

	private void fillInShareIntent(String subject, CharSequence text) {
		if (subject != null) {
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		
		if (text != null) {
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		}	
	}

	public void setListener(ShareListener listener) {
		this.listener = listener;
	}

    /**
     * False here, so the header reads share_via and no provider is filtered for tell-friends mode.
     */
    protected boolean isTellFriends() {
        return false;
    }

    /**
     * Needs the views that showShareDialog assigns, so it is only usable after the dialog has been
     * shown.
     */
    public void updateColors() {
        int titleColor = getMainColorScheme().getDialogTitleColor();
        itemsListHeader.setTextColor(titleColor);

        Drawable bgDrawable = getMainColorScheme().getPopupMenuBgDrawable();
        containerView.setBackgroundDrawable(bgDrawable);
    }

    private MainColorScheme getMainColorScheme(){
        return ColorSchemeManager.getInstance(activity).getApplicationColorScheme().getMainColorScheme();
    }
	
}
