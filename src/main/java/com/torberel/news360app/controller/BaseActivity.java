/*
 * Common base for the app's activities. It logs each lifecycle step and registers with GApp to
 * hear when app initialization finishes or fails. It also records itself as GApp's current
 * activity while resumed, and starts and stops statistics tracking in onStart and onStop.
 * Subclasses hand over their Toolbar and AppBarLayout through the setters, and several status bar
 * and app bar helpers skip their work while those fields are null. Fullscreen state lives in the
 * decor view's system UI flags, and the app bar is shown or hidden to match them on every
 * visibility change, start and resume. Orientation is locked or unlocked according to the
 * can_rotate boolean resource.
 */
package com.torberel.news360app.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.span.CustomTypefaceSpan;
import com.torberel.news360app.view.toolbar.AppBarLayout;

import java.net.UnknownHostException;

public class BaseActivity extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener, BusinessApp.AppInitializationListener {

    private Toolbar toolbar;
    private AppBarLayout appBar;

    public AppBarLayout getAppBar() {
        return appBar;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Only stores the field; the app bar is matched to the fullscreen flag at the next onStart,
     * onResume or system UI visibility change.
     */
    public void setAppBar(AppBarLayout appBar) {
        this.appBar = appBar;
    }

    /**
     * Also installs the toolbar as the support action bar, so assigning the field alone would
     * leave the action bar calls unconnected to it.
     */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
    }

    /**
     * Keeps at most one initialization error dialog open at a time; cleared when that dialog is
     * cancelled or Retry is pressed.
     */
    boolean isShowingError = false;
    /**
     * Read once in onCreate from the theme's windowActionBarOverlay attribute; decides whether
     * translucent top padding applies at all.
     */
    private boolean isWindowOverlay;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LifeCycle", "onCreate: " + getLogName());

        // Getting the boolean from current theme
        isWindowOverlay = getTheme().obtainStyledAttributes(new int[] {R.attr.windowActionBarOverlay}).getBoolean(0, false);

        // Registers for GApp's initialization callbacks before any content work, so onInitialized
        // or onInitializationError can reach this activity.
        checkGAppInitialized();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        // Forces portrait from the start when the can_rotate resource is false.
        lockPortraitIfNeeded();
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        fixStatusBarOverlayTranslation(visibility);
    }

    /**
     * The listener is set before the check so that a result reported by checkAppInitialized
     * reaches this activity; onInitialized clears it again.
     */
    protected void checkGAppInitialized() {
        GApp.instance.setAppInitializationListener(this);
        GApp.instance.checkAppInitialized();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("LifeCycle", "onNewIntent: " + getLogName());
        // Replaces the stored intent so later getIntent calls see the newest one instead of the
        // one that first started the activity.
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("LifeCycle", "onSaveInstanceState: " + getLogName() + ", bundle: " + outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("LifeCycle", "onRestoreInstanceState: " + getLogName() + ", bundle: " + savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("LifeCycle", "onPause: " + getLogName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("LifeCycle", "onResume: " + getLogName());

        // Each resume makes this the current activity; onDestroy clears the pointer only if it
        // still points here.
        GApp.instance.setCurrentActivity(this);
        fixStatusBarOverlayTranslation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("LifeCycle", "onStart: " + getLogName());

        // Tracking uses the UID from settings; onStop stops it through the same dispatcher proxy.
        N360StatisticsDispatcher.getProxy(this).startTracking(this, false, SettingsManager.getInstance(this).getUID());

        fixStatusBarOverlayTranslation();
    }

    private void fixStatusBarOverlayTranslation() {
        fixStatusBarOverlayTranslation(getWindow().getDecorView().getSystemUiVisibility());
    }

    /**
     * Returns early when SUPPORT_KIT_KAT is false, there is no app bar, or the app bar carries any
     * tag, so a tag opts it out of this syncing. Example: visibility containing
     * SYSTEM_UI_FLAG_FULLSCREEN hides the app bar without animation and calls
     * onHideActionBar(false); without that flag it is shown.
     */
    private void fixStatusBarOverlayTranslation(int visibility) {
        if (!Constants.SUPPORT_KIT_KAT || appBar == null || appBar.getTag() != null) {
            return;
        }

        if (hasFullscreenFlag(visibility)) {
            appBar.hide(false);
            onHideActionBar(false);
        } else {
            appBar.show(false);
            onShowActionBar(false);
        }
    }

    /**
     * Only the FULLSCREEN flag counts; a hidden navigation bar alone does not make this true.
     */
    public boolean isFullscreenMode() {
        return Constants.SUPPORT_KIT_KAT && hasFullscreenFlag(getWindow().getDecorView().getSystemUiVisibility());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("LifeCycle", "onStop: " + getLogName());

        getStatisticsDispatcher().stopTracking(this, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation or a resize can change both inputs: navigation hiding depends on portrait, and
        // translucency turns off in multi-window mode.
        updateFullscreenNavigationBar();
        updateStatusBar();
    }

    protected void updateStatusBar() {
        setStatusBarTranslucent(getResultStatusBarTranslucent());
    }

    /**
     * Translucent only when the subclass asks for it and the activity is not in multi-window mode.
     */
    private boolean getResultStatusBarTranslucent() {
        final boolean inMultiWindow = UIUtils.isInMultiWindow(this);
        return isStatusBarTranslucent() && !inMultiWindow;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("LifeCycle", "onDestroy: " + getLogName());

        // Guards against an older activity, destroyed after a newer one has resumed, clearing the
        // newer one's registration.
        if (GApp.instance.getCurrentActivity() == this) {
            GApp.instance.setCurrentActivity(null);
        }
    }

    @Override
    public void onInitialized() {
        Log.d("LifeCycle", "onInitialized: " + getLogName());
        // Unregisters after success so GApp no longer calls back into this activity.
        GApp.instance.setAppInitializationListener(null);
    }

    @Override
    public void onInitializationError(Exception ex, final Runnable retry) {
        // No second dialog while one is showing, and none on an activity that is already
        // finishing.
        if (isShowingError || isFinishing()) return;
        View view = getLayoutInflater().inflate(R.layout.error, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        // The OK button is labelled exit and cancels the dialog, which runs the cancel listener
        // below and finishes the activity, the same as a back press.
        btnOK.setText(R.string.exit);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Retry appears only when a retry runnable is given. It dismisses rather than cancels, so
        // the activity is not finished, and it resets the flag first so a repeated failure can
        // open a new dialog.
        if (retry != null) {
            View btnRetry = view.findViewById(R.id.btnRetry);
            btnRetry.setVisibility(View.VISIBLE);
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShowingError = false;
                    dialog.dismiss();
                    if (retry != null) {
                        retry.run();
                    }
                }
            });
        }

        ((TextView)view.findViewById(R.id.txtMessage)).setText(getFriendlyMessage(ex, true));

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isShowingError = false;
                BaseActivity.this.finish();
            }
        });
        dialog.show();
        // Set after show; the cancel and retry paths are the only places that reset it.
        isShowingError = true;
    }

    /**
     * With checkInternet set, it returns the internet_connection_required text when GApp reports
     * no internet or the direct cause is an UnknownHostException. Otherwise it uses the deepest
     * cause's message, or ex.toString() when that is empty. Example: RuntimeException("load
     * failed") caused by IOException with no message gives "java.lang.RuntimeException: load
     * failed". ex must be non-null unless the first branch returns.
     */
    public String getFriendlyMessage(Throwable ex, boolean checkInternet){
        if (checkInternet && (!GApp.instance.canUseInternet() || ex != null && ex.getCause() instanceof UnknownHostException)) {
            return GApp.instance.getResources().getString(R.string.internet_connection_required);
        }

        // get last nested exception in chain
        Throwable lastNestedEx = ex;
        while (lastNestedEx.getCause() != null) {
            lastNestedEx = lastNestedEx.getCause();
        }

        String message = lastNestedEx.getMessage();
        if (StringUtil.isNullOrEmpty(message)) {
            message = ex.toString();
        }

        return message;
    }

    /**
     * Default is translucent whenever SUPPORT_KIT_KAT is set; subclasses override it to opt out.
     */
    protected boolean isStatusBarTranslucent() {
        return Constants.SUPPORT_KIT_KAT;
    }

    private void setStatusBarTranslucent(boolean on) {
        if (Constants.SUPPORT_KIT_KAT) {
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            Window window = getWindow();
            // The mask limits the change to FLAG_TRANSLUCENT_STATUS: on sets it, off clears it,
            // and other window flags stay as they were.
            window.setFlags(on ? bits : 0, bits);

            updateToolbarHeight(appBar, toolbar, on);
        }
    }

    /**
     * Lets callers size a given app bar and toolbar, not just this activity's fields, using the
     * current translucency result.
     */
    public void updateToolbarHeight(AppBarLayout appBar, Toolbar toolbar) {
        updateToolbarHeight(appBar, toolbar, getResultStatusBarTranslucent());
    }

    /**
     * Translucent: the app bar gets a top padding equal to the status bar height, and the toolbar
     * height stays action_bar_height because statusBarHeight is always 0 here. Example: a 24px
     * status bar and 56px action bar give app bar padding 24 and toolbar height 56. Not
     * translucent: padding 0.
     */
    private void updateToolbarHeight(AppBarLayout appBar, Toolbar toolbar, boolean on) {
        if (toolbar != null) {
            int batHeight;
            int statusBarHeight;

            if (on) {
                batHeight = UIUtils.getStatusBarHeight(this);
                statusBarHeight = 0;
            } else {
                statusBarHeight = batHeight = 0;
            }

            int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);

            if (appBar != null) {
                appBar.setPadding(appBar.getPaddingLeft(), batHeight + statusBarHeight, appBar.getPaddingRight(), appBar.getPaddingBottom());
            }

            ViewGroup.LayoutParams toolbarParams = toolbar.getLayoutParams();
            toolbarParams.height = toolbarHeight + statusBarHeight;
        }
    }

    /**
     * Defaults to the theme's overlay setting; when false, every translucent top padding is 0.
     */
    protected boolean shouldApplyTranslucentTopPadding() {
        return isWindowOverlay;
    }

    public void setTranslucentTopPadding(View view) {
        if (view != null) {
            int padding = getTranslucentTopPadding();
            view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * The status bar height is added only on smartphones where SUPPORT_LOLLIPOP is false; other
     * devices get just the action bar height, or 0 without overlay.
     */
    public int getTranslucentPopupTopPadding() {
        return getTranslucentTopPadding(DeviceManager.getInstance(this).isSmartphone() ? !Constants.SUPPORT_LOLLIPOP : false);
    }

    public int getTranslucentTopPadding() {
        return getTranslucentTopPadding(getResultStatusBarTranslucent());
    }

    /**
     * Example: overlay on, SUPPORT_KIT_KAT set, translucent, 56px action bar and 24px status bar
     * give 80; translucent off gives 56; no overlay gives 0.
     */
    private int getTranslucentTopPadding(boolean isStatusBarTranslucent) {
        int padding;

        if (shouldApplyTranslucentTopPadding()) {
            padding = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
            if (Constants.SUPPORT_KIT_KAT && isStatusBarTranslucent) {
                padding += UIUtils.getStatusBarHeight(this);
            }
        } else {
            padding = 0;
        }

        return padding;
    }

    /**
     * Returns the newest back stack entry's name, or defaultValue when the stack is empty; an
     * entry's own name can still be null.
     */
    protected String getTopBackStackEntryName(String defaultValue) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        String topEntryName = defaultValue;

        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            topEntryName = fragmentManager.getBackStackEntryAt(count - 1).getName();
        }

        return topEntryName;
    }

    /**
     * The sensor variants keep the current orientation but still allow flipping to its reverse
     * side.
     */
    private int getCurrentOrientation() {
        return UIUtils.isLandscape(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    /**
     * Acts only on rotatable devices; the others are already held in portrait from onCreate.
     */
    public void lockOrientationIfNeeded() {
        if (canRotate()) {
            setOrientation(getCurrentOrientation());
        }
    }

    public void unlockOrientationIfNeeded() {
        if (canRotate()) {
            unlockOrientation();
        }
    }

    /**
     * Unconditional, unlike unlockOrientationIfNeeded, so it also lifts the portrait lock on
     * devices where can_rotate is false.
     */
    public void unlockOrientation() {
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    public void lockPortraitIfNeeded() {
        if (!canRotate()) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private boolean canRotate() {
        return getResources().getBoolean(R.bool.can_rotate);
    }

    private void setOrientation(int orientation) {
        // Skips setRequestedOrientation when nothing would change.
        if (getRequestedOrientation() != orientation) {
            setRequestedOrientation(orientation);
        }
    }

    public void setTitle(String title) {
        setTitle(title, 0);
    }

    /**
     * The style is passed to CustomTypefaceSpan; this needs the toolbar to be set first.
     */
    public void setTitle(String title, int style) {
        SpannableStringBuilder actionBarTitle = createActionBarString(title, style);
        this.getToolbar().setTitle(actionBarTitle);
    }

    public SpannableStringBuilder createActionBarString(String title) {
        return createActionBarString(title, 0);
    }

    public SpannableStringBuilder createActionBarString(String title, int style) {
        return createActionBarString(title, style, getActionBarTitleTypeface());
    }

    public SpannableStringBuilder createActionBarString(String title, int style, Typeface typeface) {
        SpannableStringBuilder actionBarTitle = new SpannableStringBuilder();

        actionBarTitle.append(title);
        // An empty title gets no span, since a zero-length range would style nothing.
        if (actionBarTitle.length() > 0) {
            // With SPAN_EXCLUSIVE_INCLUSIVE, text appended later at the end also takes the
            // typeface.
            actionBarTitle.setSpan(new CustomTypefaceSpan(typeface, style), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return actionBarTitle;
    }

    protected Typeface getActionBarTitleTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(this);
        return fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold);
    }

    public void setActionBarNavigationIcon(int resId) {
        Toolbar actionBar = getToolbar();
        // Any resId of 0 or below removes the navigation icon.
        if (resId > 0) {
            actionBar.setNavigationIcon(resId);
        } else {
            actionBar.setNavigationIcon(null);
        }
    }

    public void setActionBarColor(int color) {
        getActionBarView().setBackgroundColor(color);
    }

    public void setActionBarElevation(float elevation) {
        if (Constants.SUPPORT_LOLLIPOP) {
            getActionBarView().setElevation(elevation);
        }
    }

    /**
     * Prefers the app bar and falls back to the toolbar; returns null when neither is set.
     */
    private View getActionBarView() {
        ViewGroup appBar = getAppBar();
        View view = appBar != null ? appBar : getToolbar();
        return view;
    }

    /**
     * The navigation bar is hidden only in portrait.
     */
    private boolean canHideNavigationBar() {
        return !UIUtils.isLandscape(this);
    }

    /**
     * Acts only when already fullscreen, adding or removing HIDE_NAVIGATION to suit the new
     * orientation while keeping the other flags.
     */
    private void updateFullscreenNavigationBar() {
        if (!Constants.SUPPORT_KIT_KAT) return;

        if (isFullscreenMode()) {
            int visibility = getWindow().getDecorView().getSystemUiVisibility();
            if (canHideNavigationBar()) {
                visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                visibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    private void enterFullscreenMode() {
        if (!Constants.SUPPORT_KIT_KAT) return;

        int visibility = getWindow().getDecorView().getSystemUiVisibility();
        // FULLSCREEN and IMMERSIVE are always added; HIDE_NAVIGATION only in portrait.
        visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;

        if (canHideNavigationBar()) {
            visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    private void exitFullscreenMode() {
        if (!Constants.SUPPORT_KIT_KAT) return;

        int visibility = getWindow().getDecorView().getSystemUiVisibility();
        // Clears the three flags this class sets and leaves all other system UI flags untouched.
        visibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_FULLSCREEN & ~View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    /**
     * The app bar's activated state is treated as showing, so calling this on an already hidden
     * bar does nothing.
     */
    public void hideActionBar() {
        if (appBar != null) {
            if (appBar.isActivated()) {
                enterFullscreenMode();
                appBar.hide(true);
                onHideActionBar(true);
            }
        }
    }

    /**
     * Hook for subclasses; animate is true from hideActionBar and false from the fullscreen flag
     * sync.
     */
    protected void onHideActionBar(boolean animate) {

    }

    /**
     * Final, so subclasses react through onShowActionBar. The elevation below is reapplied on
     * every call, even when the bar was already showing.
     */
    public final void showActionBar() {
        if (appBar != null) {
            if (!appBar.isActivated()) {
                exitFullscreenMode();
                appBar.show(true);
                onShowActionBar(true);
            }
        }

        setActionBarElevation(getResources().getDimensionPixelOffset(R.dimen.action_bar_elevation));
    }

    protected void onShowActionBar(boolean animate) {

    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(this);
    }

    public SettingsManager getSettings() {
        return SettingsManager.getInstance(this);
    }

    public N360Statistics getStatisticsDispatcher() {
        return N360StatisticsDispatcher.getProxy(this);
    }

    /**
     * Class name plus hash code tells apart several instances of the same activity in the
     * LifeCycle log.
     */
    private String getLogName() {
        return StringUtil.getClassSimpleName(this) + "@" + hashCode();
    }

    private boolean hasFullscreenFlag(int visibility) {
        final int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
        return (visibility & flags) != 0;
    }

}
