/*
 * Sets up and starts a Wootric satisfaction survey over a given activity. startSurvey first has
 * initialize create the SDK object with the client id and account token from string resources. It
 * then sets the end user's email, external id and creation time, custom properties, colors and
 * thank-you text, all before calling survey(). User data comes from the current GApp profile and
 * the SettingsManager singleton. Dev builds ask the SDK to survey at once.
 */
package com.torberel.news360app.controller.application;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import com.torberel.news360app.R;
import com.torberel.news360app.model.entity.User;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeviceManager;
import com.wootric.androidsdk.Wootric;
import com.wootric.androidsdk.objects.WootricCustomThankYou;

import java.util.HashMap;

public class WootricPresenter {

    public void startSurvey(FragmentActivity activity) {
        Wootric wootric = initialize(activity);
        if (GlobalDefs.isDevVersion) {
            // Set only when GlobalDefs.isDevVersion, and set before survey() so that call already
            // uses it.
            wootric.setSurveyImmediately(true);
        }
        wootric.survey();
    }

    private Wootric initialize(FragmentActivity activity) {
        Resources resources = activity.getResources();
        Wootric wootric = Wootric.init(activity, resources.getString(R.string.wootric_client_id), resources.getString(R.string.wootric_account_token));

        // Each step only configures the same Wootric object, so all of them finish before
        // startSurvey calls survey().
        initializeUserProperties(activity, wootric);
        initializeColors(activity, wootric);
        initializeCustomThankYouScreen(activity, wootric);

        return wootric;
    }

    private void initializeUserProperties(Context context, Wootric wootric) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        Profile profile = getProfile(context);
        // Email and external id (the settings UID) are sent only when a profile exists. The
        // creation time and custom properties are sent either way.
        if (profile != null) {
            String email = getEmail(profile);
            if (email != null) {
                wootric.setEndUserEmail(email);
            }
            wootric.setEndUserExternalId(settingsManager.getUID());
        }
        // The first-launch date is divided by 1000 in long arithmetic, so 1,500,000,123,456
        // becomes 1,500,000,123, which turns a millisecond value into whole seconds.
        wootric.setEndUserCreatedAt(settingsManager.getFirstLaunchDate() / 1000L);
        wootric.setProperties(getCustomProperties(context, settingsManager));
    }

    private HashMap<String, String> getCustomProperties(Context context, SettingsManager settingsManager) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("OS", "Android");
        // Every property value is a plain string. Edition is added only when a profile exists,
        // using the profile's edition name.
        properties.put("SigninType", getSignInString(settingsManager.getUserSignIn()));
        properties.put("Device", DeviceManager.getInstance(context).isSmartphone() ? "Phone" : "Tablet");
        properties.put("PushEnabled", settingsManager.isPushEnabled() ? "Yes" : "No");
        Profile profile = getProfile(context);
        if (profile != null) {
            properties.put("Edition", profile.getEdition().getName());
        }
        return properties;
    }

    private String getSignInString(SettingsManager.SignIn signIn) {
        // Any sign-in type other than the four listed, including new enum values, is reported as
        // "None".
        switch (signIn) {
            case FACEBOOK:
                return "Facebook";
            case TWITTER:
                return "Twitter";
            case GOOGLE_ID:
                return "Google";
            case MAIL:
                return "Email";
            default:
                return "None";
        }
    }

    private String getEmail(Profile profile) {
        // Prefers the account user's email and falls back to the profile's digest email. If
        // neither is set it returns null, and no email is sent.
        String email = null;
        User user = profile.getUser();
        if (user.getEmail() != null) {
            email = user.getEmail();
        } else if (profile.getDigestEmail() != null) {
            email = profile.getDigestEmail();
        }
        return email;
    }

    private void initializeColors(Context context, Wootric wootric) {
        // These calls pass color resource ids, not resolved color values.
        wootric.setSocialSharingColor(R.color.primary_color);
        wootric.setScoreColor(R.color.accent_color);
        wootric.setSurveyColor(R.color.primary_color);
        wootric.setThankYouButtonBackgroundColor(R.color.primary_color);
    }

    private void initializeCustomThankYouScreen(Context context, Wootric wootric) {
        Resources resources = context.getResources();
        WootricCustomThankYou customThankYou = new WootricCustomThankYou();
        // Only the thank-you text is customised, taken from the wootric_thankyou_title string.
        customThankYou.setText(resources.getString(R.string.wootric_thankyou_title));
        wootric.setCustomThankYou(customThankYou);
    }

    private Profile getProfile(Context context) {
        return GApp.getProfile(context);
    }
}
