/*
 * Builds and loads ad views for the headline list. createPublisherAdView picks the ad unit: a test
 * unit from resources in dev builds, the advertisement zone from service settings otherwise.
 * startAdLoading sends a request targeted by the caller's position string and by tags taken from
 * the user's profile themes.
 */
package com.torberel.news360app.controller.headline;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementHelper {

    public PublisherAdView createPublisherAdView(Context context, AdSize adSize) {
        PublisherAdView publisherAdView = new PublisherAdView(context);

        String adUnitId;
        // Dev builds always request the test ad unit, so their traffic never reaches the
        // configured zone.
        if (GlobalDefs.isDevVersion) {
            adUnitId = context.getString(R.string.advertisement_ad_unit_id_test);

        } else {
            adUnitId = SettingsManager.getInstance(context).getServiceSettingsAdvertisementZone();
        }
        publisherAdView.setAdUnitId(adUnitId);

        publisherAdView.setAdSizes(adSize);

        return publisherAdView;
    }

    public void startAdLoading(PublisherAdView adView, String index) {
        Context context = adView.getContext();

        List<String> tags = getTagsTargetingParameter(context);
        // "posno" carries the position string the caller passes; "tags" carries the theme list,
        // which may be empty.
        PublisherAdRequest request = new PublisherAdRequest.Builder()
            .addCustomTargeting("posno", index)
            .addCustomTargeting("tags", tags)
            .build();

        adView.loadAd(request);
    }

    public List<String> getTagsTargetingParameter(Context context) {
        List<String> tags = new ArrayList<>();
        Profile profile = ProfileHolder.getInstance(context).getProfile();
        if (profile != null) {
            List<Theme> themes = profile.getThemes();
            // At most the first 50 themes are used; themes with a null name are skipped, so fewer
            // than 50 tags can result. Without a profile the list is empty.
            int maxTagsCount = Math.min(themes.size(), 50);
            for (int i = 0; i < maxTagsCount; i++) {
                String themeName = themes.get(i).getName();
                if (themeName != null) {
                    tags.add(themeName.toLowerCase());
                }
            }
        }
        return tags;
    }

    public boolean isFailureEvent(String name, String value) {
        // Only the event value is checked: any event whose value is "tracking_pixel" counts as a
        // failure, whatever its name.
        return "tracking_pixel".equals(value);
    }

}
