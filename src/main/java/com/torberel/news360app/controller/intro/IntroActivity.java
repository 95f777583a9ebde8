/*
 * Hosts the intro screen: it inflates a layout that holds an IntroFragment, sets up the toolbar
 * and back navigation, and serves as that fragment's listener for social authorization and for
 * ending the intro. Social sign-in runs through the base class, which calls back into
 * displaySocialAuthView, getAuthWebView and hideSocialAuthView. Those three share one lazily built
 * dialog, and the base class drives the web view inside it. While the screen is resumed, its
 * orientation is reported to statistics. Finishing returns FINISH_RESULT_CODE and marks the intro
 * finished application-wide.
 */
package com.torberel.news360app.controller.intro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.view.snackbar.SnackbarToast;
import com.torberel.news360app.view.toolbar.AppBarLayout;

public class IntroActivity extends BaseSocialAuthActivity implements IntroFragment.PersonalizedIntroFragmentListener {

    /**
     * Passed to setResult only in finishIntro, so a caller that started this activity for a result
     * can tell a completed intro from one left by pressing back.
     */
    public static final int FINISH_RESULT_CODE = 2;

    /**
     * Null until the first displaySocialAuthView call and reused after that; onBackPressed,
     * hideSocialAuthView and getAuthWebView each null-check it.
     */
    private Dialog socialAuthDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getStatisticsDispatcher().introStart();

        // Phones are locked to portrait; on other devices the screen still rotates, and
        // onConfigurationChanged reports the new orientation.
        if (DeviceManager.getInstance(this).isSmartphone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_intro);

        // set UI settings
        IntroFragment introFragment = getIntroFragment();
        // The fragment comes from the layout, so it can only be found after setContentView has
        // run.
        introFragment.setHasProgress(getResources().getBoolean(R.bool.intro_progress));

        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.app_bar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(createActionBarString(introFragment.getViewTitle()));

        setAppBar(appBar);
        setToolbar(toolbar);

        // The toolbar arrow routes through onBackPressed, so an open auth dialog or the fragment
        // can consume it before the activity closes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        updateStatusBar();

        initActionBar();
    }

    private void initActionBar() {
        setActionBarColor(ContextCompat.getColor(this, R.color.primary_color));
        setActionBarNavigationIcon(R.drawable.actionbar_back);

        if (!getSettings().isUserSignedIn()) {
            setActionBarNavigationIcon(R.drawable.actionbar_back);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean isLandscape = UIUtils.isLandscape(this);
        // Tracking starts each time the screen comes forward and is stopped in onPause.
        startTrackOrientation(isLandscape);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTrackOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Each configuration change reports the new orientation by calling startOrientationChange
        // again; stopOrientationChange is not called before it.
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        startTrackOrientation(isLandscape);
    }

    private void startTrackOrientation(boolean isLandscape) {
        N360StatisticsDispatcher.getProxy(this)
                .startOrientationChange("Intro", isLandscape);
    }

    private void stopTrackOrientation() {
        N360StatisticsDispatcher.getProxy(this).stopOrientationChange();
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in this order: an open auth dialog is dismissed first, then the
        // fragment may handle it, and only if neither does the superclass handling run.
        if (socialAuthDialog != null && socialAuthDialog.isShowing()) {
            socialAuthDialog.dismiss();
        } else if (!getIntroFragment().handleBackPressed()) {
            super.onBackPressed();
        }
    }

    private IntroFragment getIntroFragment() {
        return (IntroFragment) getSupportFragmentManager().findFragmentById(R.id.intro_fragment);
    }

    @Override
    protected void displaySocialAuthView(int loaderId, final SocialManager.ServiceType serviceType) {
        // The dialog is built once; later calls only show it again, so the web view and listeners
        // stay the same across sign-in attempts.
        if (socialAuthDialog == null) {
            socialAuthDialog = new Dialog(this, R.style.DefaultDialogTheme);
            socialAuthDialog.setContentView(R.layout.dialog_webview_signin);

            initSocialAuthDialogUI();

            // Canceling, whether by the back key inside the dialog or by the arrow image, hands
            // the dialog's web view to the base class to stop the web authorization;
            // hideSocialAuthView uses dismiss, which does not trigger this listener.
            socialAuthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    WebView webView = (WebView) socialAuthDialog.findViewById(R.id.webView);
                    cancelWebAuthorization(webView);
                }
            });

            View backButton = socialAuthDialog.findViewById(R.id.arrow_image);
            // The arrow view is optional in the dialog layout, so the listener is attached only
            // when the view is found.
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        socialAuthDialog.cancel();
                    }
                });
            }
        }

        socialAuthDialog.show();
    }

    /**
     * Needs socialAuthDialog to already have its content view, which displaySocialAuthView sets
     * just before calling this.
     */
    protected void initSocialAuthDialogUI() {
        TextView titleText = (TextView) socialAuthDialog.findViewById(R.id.title);
        titleText.setTypeface(FontsManager.getInstance(this).getDefaultTypeface(FontsManager.FontStyle.SemiBold));
    }

    @Override
    protected void hideSocialAuthView(int loaderId, SocialManager.ServiceType serviceType) {
        if (socialAuthDialog != null && socialAuthDialog.isShowing())
            socialAuthDialog.dismiss();
    }

    @Override
    protected WebView getAuthWebView(int loaderId) {
        // Returns null until the dialog has been created by displaySocialAuthView.
        return socialAuthDialog != null ? (WebView) socialAuthDialog.findViewById(R.id.webView) : null;
    }

    @Override
    protected View getAuthWebViewProgress(int loaderId) {
        // The dialog has no separate progress view, so the base class receives null.
        return null;
    }

    @Override
    protected void onWebAuthError(int loaderId, String message) {
        new SnackbarToast(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void authorizeForPersonalization(SocialManager.ServiceType type, Service.AuthorizationCompletion completion) {
        // The statistics event is sent right after the authorized action is started, tagged with
        // the intro as its place.
        performAuthorizedSocialAction(type, true, completion);
        sendPersonalizationStatistics(type, N360Statistics.PersonalizationPlace.PersonalizationPlaceIntro);
    }

    @Override
    public void finishIntro() {
        // The intro is marked finished before the activity ends; the exit runs only a fade-out,
        // with 0 meaning no enter animation.
        GApp.instance.setIntroFinished();
        setResult(FINISH_RESULT_CODE);
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
