/*
 * Base for the rating and feedback prompts, with shared actions here and dialog presentation in
 * subclasses. Each public final show method delegates to an abstract *Internal method, then
 * records in SettingsManager which prompts have been shown. Subclass dialogs call back into
 * rateApplication, which opens a store page chosen by GlobalDefs.MARKET, and openFeedBackMail,
 * which opens an e-mail chooser with device details filled in.
 */
package com.torberel.news360app.controller.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.ShareCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeviceManager;

import java.util.Locale;

public abstract class FeedbackHelper {

    private Activity activity;

    public FeedbackHelper(Activity activity) {
        this.activity = activity;
    }

    protected Context getContext() {
        return activity;
    }

    public final void showFeedbackDialog() {
        showFeedbackDialogInternal();
        // The flags are written right after the dialog is shown, not when the user answers;
        // showing this dialog also marks the after-update prompt as shown.
        getSettings().setShowedHelp("ShowedFeedbackDialog", true);
        getSettings().setShowedHelp("ShowedRateAfterUpdateDialog", true);
    }

    public final void showRateDialog() {
        showRateDialogInternal();
    }

    public final void showCriticismDialog() {
        showCriticismDialogInternal();
    }

    public final void showRateAfterUpdateDialog() {
        showRateAfterUpdateDialogInternal();
        getSettings().setShowedHelp("ShowedRateAfterUpdateDialog", true);
    }

    /**
     * Empty hook for subclasses whose dialogs must react to rotation.
     */
    public void onConfigurationChanged() {
    }

    private void startActivity(Intent i) {
        activity.startActivity(i);
    }

    protected Resources getResources() {
        return getContext().getResources();
    }

    protected String getString(int resId) {
        return getContext().getString(resId);
    }

    public SettingsManager getSettings() {
        return SettingsManager.getInstance(getContext());
    }

    private DeviceManager getDevice() {
        return DeviceManager.getInstance(getContext());
    }

    public void rateApplication() {
        // For any other market value nothing is started.
        if (GlobalDefs.MARKET == GlobalDefs.Market.AndroidMarket) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(getMarketUri(activity));
            startActivity(i);
        } else if (GlobalDefs.MARKET == GlobalDefs.Market.AmazonAppStore) {
            // The store link resource is a format pattern with the package name substituted;
            // Locale.US keeps formatting independent of the device locale.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, getString(R.string.amazonMarketLink), getContext().getPackageName())));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(marketIntent);
        }
    }

    /**
     * Static so callers without a helper instance can build the same store link.
     */
    public static Uri getMarketUri(Context context) {
        return Uri.parse(getMarketLink(context));
    }

    private static String getMarketLink(Context context) {
        Resources resources = context.getResources();
        return String.format(Locale.US, resources.getString(R.string.marketLink), context.getPackageName());
    }

    public void openFeedBackMail() {
        ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(activity);
        // The message/rfc822 type narrows the chooser to e-mail capable apps.
        intentBuilder.setType("message/rfc822");
        intentBuilder.addEmailTo(GlobalDefs.FEEDBACK_MAIL);
        intentBuilder.setSubject(getString(R.string.settings_feedback_mail_title));
        intentBuilder.setText(getFeedbackMailBody());
        intentBuilder.setChooserTitle(R.string.send_via);
        intentBuilder.startChooser();
    }

    private String getFeedbackMailBody() {
        String appVersion = getDevice().appVersionName;
        String device = getDevice().getFullModelName();
        String deviceId = getSettings().getUID();
        String os = getDevice().osFull;

        String bodyPattern = getResources().getString(R.string.settings_feedback_mail_body);
        // The body pattern must take four arguments in this order: version, model name, OS string,
        // UID.
        return String.format(Locale.US, bodyPattern, appVersion, device, os, deviceId);
    }

    protected abstract void showFeedbackDialogInternal();

    protected abstract void showRateDialogInternal();

    protected abstract void showCriticismDialogInternal();

    protected abstract void showRateAfterUpdateDialogInternal();
}
