/*
 * Keeps the app-wide list of share targets and a short list of up to four top targets.
 * rebuildShareList queries installed SEND and VIEW handlers, drops filtered ones, appends the
 * built-in target and calls resortShareList. resortShareList orders the list by saved use counts
 * and priority, then calls updateTopShare. updateTopShare picks top targets from the counts, fills
 * gaps with default services, restores saved slot positions and writes the slots back to settings.
 * Both lists are handed out by reference and refilled in place.
 */
package com.torberel.news360app.model.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ShareHolder {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile ShareHolder instance;

    public static ShareHolder getInstance() {
        if (instance == null) {
            synchronized (ShareHolder.class) {
                if (instance == null) {
                    instance = new ShareHolder();
                }
            }
        }
        return instance;
    }

    public static final String[] FACEBOOK_TEMPLATES = {".facebook"};
    public static final String[] TWITTER_TEMPLATES = {".twitter", ".seesmic", ".thedeck", ".tweetcaster"};
    public static final String[] GOOGLE_PLUS_TEMPLATES = {".apps.plus"};
    public static final String[] MAIL_TEMPLATES = {".google.android.gm", ".google.android.apps.inbox", ".mail", ".email", ".hotmail"};
    public static final String[] BROWSER_TEMPLATES = {".chrome", ".browser", ".firefox"};
    /**
     * Number of top slots; also the length of the saved slot array in updateTopShare.
     */
    public static final int TOP_SHARE_LIST_SIZE = 4;
    private static final String[] SHARE_ACTIVITY_FILTERING_TEMPLATES = {".SendTabActivity"};

    // Fields
    private final List<ShareProvider> shareList = new ArrayList<ShareProvider>();
    /**
     * Refilled by updateTopShare; the getter hands out this same list object.
     */
    private final List<ShareProvider> topShareList = new ArrayList<ShareProvider>();


    // Getters
    public List<ShareProvider> getShareList() {
        return shareList;
    }

    public List<ShareProvider> getTopShareList() {
        return topShareList;
    }

    // Methods
    public void rebuildShareList() {
        shareList.clear();

        PackageManager pm = GApp.instance.getApplicationContext().getPackageManager();

        List<ExternalShareProvider> shareProviders = new ArrayList<ExternalShareProvider>();

        Intent shareActionIntent = new Intent("android.intent.action.SEND");

        shareActionIntent.setType("text/plain");

        List<ResolveInfo> sendActivities = pm.queryIntentActivities(shareActionIntent, 0);
        for (ResolveInfo sendActivity : sendActivities) {
            shareProviders.add(new ExternalShareProvider(sendActivity, shareActionIntent));
        }

        Intent viewActionIntent = new Intent("android.intent.action.VIEW");

        viewActionIntent.setType("text/plain");
        // The VIEW query finds handlers for the sharing URL; their providers report isTellFriends
        // false.
        viewActionIntent.setData(Uri.parse(GlobalDefs.APP_SHARING_URL));

        List<ResolveInfo> viewActivities = pm.queryIntentActivities(viewActionIntent, 0);

        for (ResolveInfo viewActivity : viewActivities) {
            shareProviders.add(new ExternalShareProvider(viewActivity, viewActionIntent));
        }

        filterExternalShareList(shareProviders);

        shareList.addAll(shareProviders);

        // Added after filtering, so the templates never remove the built-in target.
        shareList.add(new OneNoteShareProvider());

        // Sorting also rebuilds the top list, so both reflect the new provider set.
        resortShareList();
    }

    void filterExternalShareList(List<ExternalShareProvider> shareProviders) {
        String[] activitiesTemplates = getPackageFilteringTemplates();

        // Walks backwards so removing index i does not shift entries not yet visited.
        for (int i = shareProviders.size() - 1; i >= 0; i--) {
            ExternalShareProvider shareProvider = shareProviders.get(i);
            if (StringUtil.isStringContainsAny(shareProvider.resolveInfo.activityInfo.packageName, activitiesTemplates)
                    || StringUtil.isStringContainsAny(shareProvider.resolveInfo.activityInfo.name, SHARE_ACTIVITY_FILTERING_TEMPLATES)) {
                shareProviders.remove(i);
            }
        }
    }

    private String[] getPackageFilteringTemplates() {
        List<String> templates = new ArrayList<String>();
        // The hard-coded package template applies only when the internal-providers flag resource
        // is true; otherwise no package template is used.
        if (GApp.instance.getResources().getBoolean(R.bool.internal_share_providers_supported)) {
            templates.add("com.microsoft.office.onenote");
        }
        return templates.toArray(new String[templates.size()]);
    }

    public void resortShareList() {
        final Map<String, Integer> saves = SettingsManager.getInstance(GApp.instance).getAllShares();
        Collections.sort(shareList, new Comparator<ShareProvider>() {
            // Providers with a saved count come before those without, higher counts first; with
            // counts {A: 5, B: 2} the order is A, B, then the rest by compareProviders.
            public int compare(ShareProvider v1, ShareProvider v2) {
                if (saves.containsKey(v1.getShareId())) {
                    if (saves.containsKey(v2.getShareId())) {
                        Integer saveCount1 = saves.get(v1.getShareId());
                        Integer saveCount2 = saves.get(v2.getShareId());
                        return (saveCount1.compareTo(saveCount2)) * -1;
                    } else {
                        return -1;
                    }
                } else if (saves.containsKey(v2.getShareId())) {
                    return 1;
                } else {
                    return compareProviders(v1, v2);
                }
            }
        });
        updateTopShare();
    }

    private int compareProviders(ShareProvider v1, ShareProvider v2) {
        int index1 = priorityIndex(v1);
        int index2 = priorityIndex(v2);

        // Two ranked providers go by lower index, and a ranked one precedes an unranked one
        // (index1 2 and index2 -1 give -3, so v1 first). Two unranked ones go alphabetically by
        // label.
        if (index1 != -1 && index2 != -1) {
            return index1 - index2;
        } else if (index1 != -1 || index2 != -1) {
            return index2 - index1;
        } else {
            return v1.getLabel().compareTo(v2.getLabel());
        }
    }
    /**
     * Returns the index of the share_top_packages entry matching the provider, or -1; the loop
     * never stops early, so the last match wins. The mail alias entry matches any id fitting
     * MAIL_TEMPLATES, while other entries need an exact id and a provider that is not the
     * direct-message activity. Resources are reread on each call, which happens once per
     * comparison.
     */
    private int priorityIndex(ShareProvider sharePackage) {
        Context context = GApp.instance.getApplicationContext();
        
        String[] packageArray = context.getResources().getStringArray(R.array.share_top_packages);
        String mailAlias = context.getResources().getString(R.string.mail_package_alias_name);
        
        int index = -1;

        for (int i = 0; i < packageArray.length; i++) {
            String pkg = packageArray[i];
            boolean isCurrentPKG = pkg.equals(mailAlias) && StringUtil.isStringContainsAny(sharePackage.getShareId(), MAIL_TEMPLATES);
            
            isCurrentPKG |= pkg.equals(sharePackage.getShareId()) && !isTwitterDirectMessage(sharePackage, context);

            if (isCurrentPKG) {
                index = i;
            }
        }

        return index;
    }

    @TargetApi(16)
    private boolean isTwitterDirectMessage(ShareProvider sharePackage, Context context) {
        if (sharePackage instanceof ExternalShareProvider) {
            ExternalShareProvider provider = (ExternalShareProvider) sharePackage;
            
            String areaAlias = context.getResources().getString(R.string.twitter_package_name);
            String twitterDictMessageAreaAlias = context.getResources().getString(R.string.twitter_direct_massage_activity);

            if (provider.getShareId().equals(areaAlias) && hasParentActivityName(provider)) {
                return provider.resolveInfo.activityInfo.parentActivityName.equals(twitterDictMessageAreaAlias);
            }
        }

        return false;
    }

    @TargetApi(16)
    private boolean hasParentActivityName(ExternalShareProvider provider) {
        return Constants.SUPPORT_JELLY_BEAN
                && provider.resolveInfo != null
                && provider.resolveInfo.activityInfo != null
                && provider.resolveInfo.activityInfo.parentActivityName != null;
    }

    public void updateTopShare() {
        // Slot i holds the current provider for saved top id i, or null when nothing is saved or
        // no provider has that id.
        final ShareProvider[] topShareFromSettings = new ShareProvider[TOP_SHARE_LIST_SIZE];
        for(int i = 0; i < topShareFromSettings.length; ++i) {
            String savedTopPackageName = SettingsManager.getInstance(GApp.instance).getTopSharePackageName(i);
            if(savedTopPackageName != null) {
                topShareFromSettings[i] = getShareProvider(savedTopPackageName);
            }
        }
        final List<ShareProvider> topShareList = new ArrayList<ShareProvider>(topShareFromSettings.length);
        final Map<String, Integer> saves = SettingsManager.getInstance(GApp.instance).getAllShares();
        final List<String> keys = new ArrayList<String>(saves.keySet());
        // Ids sort by saved count, highest first; on equal counts an id already in a saved slot
        // comes first, since b1.compareTo(b0) is negative when only s0 is saved.
        Collections.sort(keys, new Comparator<String>() {
            public int compare(String s0, String s1) {
                Integer i0 = saves.get(s0);
                Integer i1 = saves.get(s1);
                int diff = i0.compareTo(i1);
                if(diff != 0) return diff * -1;
                else {
                    Boolean b0 = false;
                    Boolean b1 = false;
                    for(ShareProvider share : topShareFromSettings) {
                        if (share != null) {
                            if (share.getShareId().equals(s0)) {
                                b0 = true;
                            }
                            if (share.getShareId().equals(s1)) {
                                b1 = true;
                            }
                        }
                    }
                    return b1.compareTo(b0);
                }
            }
        });
        // Takes the sorted ids that still have a provider, up to four, and skips the rest.
        for(String pkg : keys) {
            ShareProvider share = getShareProvider(pkg);
            if(share != null) {
                topShareList.add(share);
            } else {
                continue;
            }
            if(topShareList.size() >= topShareFromSettings.length) {
                break;
            }
        }
        int index = 0;
        // focusIndex counts free slots. Defaults are tried in the FACEBOOK, TWITTER, GOOGLE_PLUS,
        // MAIL, BROWSER order, each inserted at the front after earlier defaults. With used
        // providers a and b and matches F and T for the first two groups, the list becomes [F, a,
        // b] and then [F, T, a, b], which fills it.
        int focusIndex = topShareFromSettings.length - topShareList.size();
        if(focusIndex > 0 && addDefaultShareByTemplates(FACEBOOK_TEMPLATES, topShareList, index)) {
            focusIndex--;
            index++;
        }
        if(focusIndex > 0 && addDefaultShareByTemplates(TWITTER_TEMPLATES, topShareList, index)) {
            index++;
            focusIndex--;
        }
        if(focusIndex > 0 && addDefaultShareByTemplates(GOOGLE_PLUS_TEMPLATES, topShareList, index)) {
            index++;
            focusIndex--;
        }
        if(focusIndex > 0 && addDefaultShareByTemplates(MAIL_TEMPLATES, topShareList, index)) {
            index++;
            focusIndex--;
        }
        if(focusIndex > 0) {
            addDefaultShareByTemplates(BROWSER_TEMPLATES, topShareList, index);
        }

        // Moves providers back to the slots they held in settings before the list is published.
        reorganizeSupposedShareList(topShareList, topShareFromSettings);

        this.topShareList.clear();
        this.topShareList.addAll(topShareList);

        SettingsManager settings = SettingsManager.getInstance(GApp.instance);

        // Saves each slot's id, writing null for empty slots so stale ids are cleared.
        for (int i = 0; i < topShareFromSettings.length; i++) {
            settings.setTopSharePackageName(i, i < topShareList.size() ? topShareList.get(i).getShareId() : null);
        }

    }

    /**
     * For each slot i below both lengths whose saved provider is in the list, that provider is
     * removed and later reinserted at i, in ascending order. For example, [A, B, C, D] with saved
     * [null, C, null, A] becomes [B, D], then [B, C, D], then [B, C, D, A]. Lookups use the copy,
     * so removals do not disturb the search.
     */
    void reorganizeSupposedShareList(List<ShareProvider> shareList, ShareProvider[] supposedShareList) {
        ShareProvider[] result = new ShareProvider[supposedShareList.length];
        List<ShareProvider> oldShareList = new ArrayList<ShareProvider>(shareList);

        for (int i = 0; i < Math.min(supposedShareList.length, oldShareList.size()); i++) {
            ShareProvider shareProvider = supposedShareList[i];
            if (shareProvider != null) {
                ShareProvider readyForChange = null;
                for (ShareProvider oldShareProvider : oldShareList) {
                    if (shareProvider.getShareId().equals(oldShareProvider.getShareId())) {
                        readyForChange = oldShareProvider;
                        break;
                    }
                }
                if (readyForChange != null) {
                    shareList.remove(readyForChange);
                    result[i] = readyForChange;
                }
            }
        }

        for (int i = 0; i < result.length; i++) {
            ShareProvider shareProvider = result[i];
            if (shareProvider != null) {
                shareList.add(i, shareProvider);
            }
        }
    }

    /**
     * Inserts the first provider matching templates at index unless the list already holds a
     * match; returns true only when something was inserted.
     */
    boolean addDefaultShareByTemplates(String[] templates, List<ShareProvider> shareArray, int index) {
        boolean contains = false;
        for(int i = 0; i < shareArray.size(); ++i) {
            if(StringUtil.isStringContainsAny(shareArray.get(i).getShareId(), templates)) {
                contains = true;
                break;
            }
        }
        if(!contains) {
            ShareProvider provider = getShareProviderByTemplates(templates);
            if(provider != null) {
                shareArray.add(index, provider);
                return true;
            }
        }
        return false;
    }

    /**
     * Earlier templates win: for MAIL_TEMPLATES a provider containing .google.android.gm is chosen
     * before any .email one, and within one template the first in sorted list order wins.
     */
    ShareProvider getShareProviderByTemplates(String[] templates) {
        ShareProvider result = null;
        for(String template: templates) {
            for(ShareProvider shareProvider: shareList) {
                if(shareProvider.getShareId().contains(template)) {
                    result = shareProvider;
                    break;
                }
            }
            if(result != null) {
                break;
            }
        }
        return result;
    }

    /**
     * Exact id match in list order, or null; for package-name ids the first activity of that
     * package in the sorted list is returned.
     */
    public ShareProvider getShareProvider(String packageName) {
        for(ShareProvider shareProvider: shareList) {
            if(shareProvider.getShareId().equals(packageName)) {
                return shareProvider;
            }
        }

        return null;
    }
}
