/*
 * Hosts the digest email screen: a toolbar with back navigation, a fragment container and a loader
 * overlay whose visibility doubles as the busy flag. onCreate reads the intro flag and locks
 * smartphones to portrait in intro mode. It then builds the toolbar and registers for color scheme
 * changes, which onDestroy removes. While the loader is visible, back presses are ignored, so
 * whoever shows the loader must hide it before the screen can close. Orientation tracking starts
 * on resume and on each configuration change, and stops on pause.
 */
package com.torberel.news360app.controller.settings.digest;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.toolbar.AppBarLayout;

public class DigestEmailActivity extends BaseActivity implements ColorSchemeManager.ColorSchemeManagerListener {
    /**
     * Intent extra key; when the extra is absent the screen behaves as non-intro.
     */
    public static final String IS_INTRO_PARAM = "IS_INTRO_PARAM";

    /**
     * Set once in onCreate; drives the portrait lock and whether finish plays the slide-out
     * animation.
     */
    private boolean isIntro;

    private View root;
    private View fragmentContainer;
    private View loaderContainer;

    @Override
    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(this);
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isIntro = getIntent().getBooleanExtra(IS_INTRO_PARAM, false);
        // Portrait is forced only when both hold: a smartphone and the intro flow. A tablet in
        // intro, or any device outside intro, keeps free rotation.
        if (DeviceManager.getInstance(this).isSmartphone() && isIntro) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_digest_email);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(createActionBarString(getString(R.string.signin_title_signin)));
        setAppBar(appBarLayout);
        setToolbar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Views are looked up before updateColors runs below, since it paints fragmentContainer.
        root = findViewById(R.id.root);
        fragmentContainer = findViewById(R.id.fragment_container);

        loaderContainer = findViewById(R.id.loader_view);
        // Setting even a null click listener makes the view clickable. While visible, the overlay
        // therefore swallows taps meant for the form underneath.
        loaderContainer.setOnClickListener(null);

        // Paired with removeListener in onDestroy so the scheme manager does not keep calling a
        // destroyed activity.
        getColorSchemeManager().addListener(this);
        updateStatusBar();
        initActionBar();
        updateColors();
        getStatisticsDispatcher().trackScreen(this, "Digest Email Setup");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getColorSchemeManager().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts tracking with the current orientation; onConfigurationChanged restarts it with
        // the new one, and onPause stops it.
        startTrackOrientation(UIUtils.isLandscape(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTrackOrientation();
    }

    private void initActionBar() {
        setActionBarNavigationIcon(R.drawable.actionbar_back);
        // A null or empty digest email gives the setup title, any other value the change title. A
        // missing profile yields null through getDigestEmail, so it also shows setup.
        int titleId = (!StringUtil.isNullOrEmpty(getDigestEmail())) ?
                R.string.settings_digest_email_change :
                R.string.settings_digest_email_setup;
        updateActionBarTitle(titleId);
    }

    private void updateActionBarTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        startTrackOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void startTrackOrientation(boolean isLandscape) {
        N360StatisticsDispatcher.getProxy(this).startOrientationChange(
                "Digest Email Setup", isLandscape);
    }

    private void stopTrackOrientation() {
        N360StatisticsDispatcher.getProxy(this).stopOrientationChange();
    }

    @Override
    public void onBackPressed() {
        // The toolbar's navigation icon also routes here, so both back paths are blocked while the
        // loader is showing.
        if (!isProcessing()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Only the non-intro flow plays the slide-to-right exit; the intro flow keeps the default
        // transition.
        if (!isIntro) {
            overridePendingTransition(R.anim.smart_screen_slide_from_left, R.anim.smart_screen_slide_to_right);
        }
    }

    public boolean isProcessing() {
        // Only VISIBLE counts as busy; setLoaderVisibility hides the loader as INVISIBLE, which
        // reads as idle.
        return loaderContainer.getVisibility() == View.VISIBLE;
    }

    public void setLoaderVisibility(boolean visible) {
        loaderContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    private void updateColors() {
        updateActionBarColor();
        updateContainerBackgroundColor();
    }

    private void updateContainerBackgroundColor() {
        int fragmentContainerBackgroundColor = getMainColorScheme().getBackgroundColor();
        fragmentContainer.setBackgroundColor(fragmentContainerBackgroundColor);
    }

    private void updateActionBarColor() {
        int actionBarColor = getMainColorScheme().getActionBarColor();
        setActionBarColor(actionBarColor);
    }

    private ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(this);
    }

    private Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    private String getDigestEmail() {
        Profile profile = getProfile();
        // Returns null when the holder has no profile, which initActionBar treats like an empty
        // email.
        return profile != null ? profile.getDigestEmail() : null;
    }
}
