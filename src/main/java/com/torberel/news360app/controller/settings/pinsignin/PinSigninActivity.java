/*
 * Hosts the PIN sign-in screen: it sets the layout, a titled toolbar whose navigation icon acts as
 * back, and action bar colors from the main color scheme. It reports the screen to statistics on
 * each start and plays a slide animation when it finishes. On creation and after each
 * configuration change it chooses how the window reacts to the soft keyboard, based on orientation
 * and screen size.
 */
package com.torberel.news360app.controller.settings.pinsignin;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.toolbar.AppBarLayout;

public class PinSigninActivity extends BaseActivity {
    @Override
    public ColorSchemeManager getColorSchemeManager() {
        // The manager is obtained with this activity as context each time it is requested.
        return ColorSchemeManager.getInstance(this);
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pin_signin);

        AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.app_bar);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.settings_pin_signin));
        setAppBar(appBarLayout);
        setToolbar(toolbar);

        // The toolbar's navigation icon behaves like the system back action.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initActionBar();
        updateStatusBar();

        // On creation the orientation is read through UIUtils; later changes use the orientation
        // carried by the new configuration.
        boolean isLandscape = UIUtils.isLandscape(this);
        updateLayoutByOrientation(isLandscape);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so returning from the background records the screen again.
        getStatisticsDispatcher().trackScreen(this, "PIN Authorization");
    }

    private void initActionBar() {
        setActionBarNavigationIcon(R.drawable.actionbar_back);
        setActionBarColor(getMainColorScheme().getActionBarColor());
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that this exit animation is the one played.
        overridePendingTransition(R.anim.smart_screen_slide_from_left, R.anim.smart_screen_slide_to_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        updateLayoutByOrientation(isLandscape);
    }

    private void updateLayoutByOrientation(boolean isLandscape) {
        int screenSize = UIUtils.getScreenLayoutSizeParam(this);
        // Smaller screens in landscape pan instead of resizing
        boolean adjustResize = (screenSize > 2 || !isLandscape);
        // Example: landscape with a size parameter of 2 pans, landscape with 3 resizes, and
        // portrait always resizes.
        getWindow().setSoftInputMode(adjustResize ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE :
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
