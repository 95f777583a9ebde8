/*
 * Shows a launch screen while the app initializes, then opens the main activity or shows an error
 * panel with a retry button. onCreate binds views, applies resource-driven visibility, typeface
 * and text sizing, schedules a delayed progress indicator and loads a background bitmap from
 * assets chosen by screen size and orientation. The overridden callbacks onInitialized and
 * onInitializationError decide what happens next. A retry undoes what the error screens changed
 * and then runs the action supplied with the error. The activity also hosts a social sign-in
 * dialog with a WebView, built once and reused.
 */
package com.torberel.news360app.controller.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.network.exception.ConnectionError;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.ImageUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.view.snackbar.SnackbarToast;

/**
 * Subclasses can change the progress delay and the target activity through the protected
 * getProgressDelay and getMainActivityClass.
 */
public class SplashActivity extends BaseSocialAuthActivity {

    /**
     * Default wait in milliseconds before the progress view appears on first start; a retry posts
     * it with no delay.
     */
    private static final long SHOW_PROGRESS_DELAY = 5000; // 5 sec

    protected ImageView introBackground;
    protected View introSplashContainer;
    protected ImageView introSplashLogo;
    protected TextView introSplashTextView;
    protected View progress;
    protected View errorContainer;
    protected View retryButton;

    protected TextView introErrorDescriptionTextView;
    protected ImageView introErrorImageView;

    /**
     * Null until displaySocialAuthView first runs; every later use checks for null before touching
     * it.
     */
    private Dialog socialAuthDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // bindViews must run before initializeUI and updateLayout, since both dereference the
        // bound fields.
        bindViews();
        initializeUI();
        updateLayout();

        // Only smartphones are locked to portrait; tablets may rotate, which is why the background
        // is reloaded on configuration changes.
        if (isSmartphone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void bindViews() {
        progress = findViewById(R.id.splash_progress);
        errorContainer = findViewById(R.id.splash_error_container);
        retryButton = findViewById(R.id.splash_retry_button);

        introBackground = findViewById(R.id.intro_bg);

        introSplashContainer = findViewById(R.id.intro_splash_container);
        introSplashLogo = findViewById(R.id.splash_logo);
        introSplashTextView = findViewById(R.id.intro_splash_text);

        introErrorDescriptionTextView = findViewById(R.id.error_description);
        introErrorImageView = findViewById(R.id.error_image);
    }

    /*************************************************/
    /******************* UI Updates ******************/
    /*************************************************/

    protected void initializeUI() {

        updateStatusBar();
        updateTypeface();
        updateViewVisibility();

        // Overrides the container visibility set by updateViewVisibility; as needToShowIntro
        // returns false, the container ends up INVISIBLE, keeping its layout space unlike GONE.
        setIntroSplashContainerVisibility(needToShowIntro() ? View.VISIBLE : View.INVISIBLE);
        progress.setBackgroundResource(R.drawable.splash_loader_bg);

        // Progress is posted rather than shown, so if initialization ends within the delay (5000
        // ms by default) hideProgress cancels it and it never appears.
        showProgressDelayed(getProgressDelay());

        setBgIfNeeded();
    }

    private void setBgIfNeeded() {
        String bgName = getBgName();
        // An empty image name in resources means no background is loaded.
        if (!bgName.isEmpty()) {
            // With the right shift, loading waits for the first pre-draw, because
            // updateImageScaleType reads the decor view size, which is still 0 before layout.
            if (needSetBgImageDelayed()) {
                setBgDelayed(bgName);
            }
            else {
                setBg(bgName);
            }
        }
    }

    private boolean needSetBgImageDelayed() {
        return needShiftBgRight();
    }

    private boolean needShiftBgRight() {
        return getResources().getBoolean(R.bool.splash_shift_bg_right);
    }

    private void setBgDelayed(final String imageName) {
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so the image loads once; returning false skips this
                // frame, and setting the bitmap asks for a new one.
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                setBg(imageName);
                return false;
            }
        });
    }

    /**
     * Large and xlarge screens pick a tablet image by orientation; every other size gets the
     * smartphone image.
     */
    private String getBgName() {
        return getString(isLarge() ?
                (UIUtils.isLandscape(this) ?
                        R.string.splash_image_name_tablet_landscape :
                        R.string.splash_image_name_tablet_portrait)
                : R.string.splash_image_name_smartphone);
    }

    private void setBg(String imageName) {
        Bitmap bitmap = ImageUtil.loadFromAssets(this, imageName, getImageSampleRate());
        introBackground.setImageBitmap(bitmap);
        updateImageScaleType(introBackground.getDrawable());
    }

    /**
     * The sample rate passed to the asset loader differs for tablets and for other screens.
     */
    private int getImageSampleRate() {
        return isLarge() ? UIUtils.getXhdpiAssertSampleRate() : UIUtils.getXxhdpiAssertSampleRate();
    }

    private boolean isLarge() {
        int layoutSize = UIUtils.getScreenLayoutSizeParam(this);
        return layoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE || layoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private void updateImageScaleType(Drawable drawable) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        int windowHeight = getWindow().getDecorView().getHeight();
        int windowWidth = getWindow().getDecorView().getWidth();

        // Cross-multiplied aspect test, true when the image is relatively wider than the window.
        // Example: image 2000x1000, window 1080x1920 gives 3,840,000 > 1,080,000, so scale =
        // 1920/1000 = 1.92, scaled width 3840, translate x = 1080 - 3840 = -2760, so the image
        // fills the height with its right edge on the window's right edge.
        if (needShiftBgRight() && intrinsicWidth * windowHeight > windowWidth * intrinsicHeight) {
            float scale = (float) windowHeight / (float) intrinsicHeight;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(Math.round(windowWidth - intrinsicWidth * scale), Math.round(0));
            introBackground.setScaleType(ImageView.ScaleType.MATRIX);
            introBackground.setImageMatrix(matrix);
        }
        else {
            // Otherwise the image fills the view and is cropped evenly on both sides.
            introBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    private void updateTypeface() {
        if (introSplashTextView != null) {
            introSplashTextView.setTypeface(FontsManager.getInstance(this).getDefaultTypeface(FontsManager.FontStyle.Light));
        }
    }

    private void updateViewVisibility() {
        // Logo and text are each toggled by a boolean resource; the container is GONE only when
        // both are hidden.
        boolean needShowLogo = getResources().getBoolean(R.bool.splash_need_logo);
        setViewVisible(introSplashLogo, needShowLogo);

        boolean needShowText = getResources().getBoolean(R.bool.splash_need_text);
        setViewVisible(introSplashTextView, needShowText);

        boolean needShowContainer = needShowLogo || needShowText;
        setViewVisible(introSplashContainer, needShowContainer);
    }

    private void setViewVisible(View view, boolean visible) {
        // GONE rather than INVISIBLE, so hidden views take no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /*************************************************/
    /****************** Intro Logic ******************/
    /*************************************************/

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The callback can arrive after the activity started finishing; returning here avoids
        // touching views or starting another activity.
        if (isFinishing()) {
            return;
        }

        hideProgress();
        // As needToShowIntro returns false, this branch is the one taken; the 500 ms post
        // re-checks isFinishing because the activity may close during the wait.
        if (!needToShowIntro()) {
            ThreadManager.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        showMainActivity();
                    }
                }
            }, 500);
        }
        else {
            tryShowIntro();
        }
    }

    @Override
    public void onInitializationError(Exception e, final Runnable actionOnRetry) {
        // Cancels any pending progress post so the spinner cannot appear over the error panel.
        hideProgress();

        if (isConnectionError(e)) {
            showConnectionError();
        } else {
            showServerError();
        }

        // The listener is replaced on each error, so a retry always runs the action from the
        // latest failure.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryInitializationClick(actionOnRetry);
            }
        });
    }

    private void tryShowIntro() {
        if (GApp.instance.isGAppInitialized()) {
        }
    }

    protected void showConnectionError() {
        // The background is cleared so the error panel shows on a plain screen; a retry restores
        // it through setBgIfNeeded.
        clearBg();
        errorContainer.setVisibility(View.VISIBLE);
        setIntroSplashContainerVisibility(View.INVISIBLE);
        introErrorDescriptionTextView.setText(getResources().getText(R.string.base_connection_error));
        introErrorImageView.setImageResource(R.drawable.connection_error_intro);
        getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeConnection);
    }

    protected void showServerError() {
        clearBg();
        errorContainer.setVisibility(View.VISIBLE);
        setIntroSplashContainerVisibility(View.INVISIBLE);
        introErrorDescriptionTextView.setText(getResources().getText(R.string.base_server_error));
        introErrorImageView.setImageResource(R.drawable.server_error_intro);
        getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeServer);
    }

    private void clearBg() {
        introBackground.setImageDrawable(null);
    }

    private void hideErrorView() {
        errorContainer.setVisibility(View.INVISIBLE);
    }

    protected void setIntroSplashContainerVisibility(int visibility) {
        if (introSplashContainer != null) {
            introSplashContainer.setVisibility(visibility);
        }
    }

    boolean isConnectionError(Exception e) {
        // Lack of internet counts as a connection error whatever the exception type, so a failure
        // while offline shows the connection message, not the server one.
        return !GApp.instance.canUseInternet() || e instanceof ConnectionError;
    }

    private void onRetryInitializationClick(Runnable action) {
        // Reverses the error screen step by step: hides the panel, posts progress at once,
        // restores the container and background, and only then re-runs initialization.
        hideErrorView();
        showProgressDelayed(0);
        setIntroSplashContainerVisibility(View.VISIBLE);
        setBgIfNeeded();
        action.run();
    }

    private void showProgressDelayed(long delay) {
        Handler mainHandler = ThreadManager.getMainHandler();
        // Removing first keeps at most one pending post, so each call restarts the timer instead
        // of stacking runnables.
        mainHandler.removeCallbacks(showProgressRunnable);
        mainHandler.postDelayed(showProgressRunnable, delay);
    }

    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    };

    private void hideProgress() {
        ThreadManager.getMainHandler().removeCallbacks(showProgressRunnable);
        progress.setVisibility(View.INVISIBLE);
    }

    /*************************************************/
    /************* UI Utility Methods ****************/
    /*************************************************/

    private void showMainActivity() {
        Intent intent = new Intent(this, getMainActivityClass());
        // Forwards the launch intent's data URI to the main activity; finish drops the splash from
        // the back stack before the transition animation is set.
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.splash_to_main_enter_anim, R.anim.splash_to_main_exit_anim);
    }

    protected Class<? extends Activity> getMainActivityClass() {
        return GApp.instance.getMainActivityClass();
    }

    private boolean isSmartphone() {
        return DeviceManager.getInstance(this).isSmartphone();
    }

    /*************************************************/
    /************** Activity Lifecycle ***************/
    /*************************************************/

    @Override
    public void onBackPressed() {
        // Back first closes an open sign-in dialog and only leaves the activity when none is
        // showing.
        if (socialAuthDialog != null && socialAuthDialog.isShowing()) {
            socialAuthDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation may have changed, so getBgName may now pick another image and the scale
        // matrix is recomputed.
        setBgIfNeeded();
    }

    private void updateLayout() {
        updateTextViewSize();
        updateTextViewMargins();
    }

    private void updateTextViewMargins() {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) introSplashTextView.getLayoutParams();
        // Top margin comes from a dimension resource, so it can vary by screen configuration.
        marginLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.splash_text_top_margin);
    }

    private void updateTextViewSize() {
        int px = getResources().getDimensionPixelSize(R.dimen.splash_text_size);
        // Size is read in pixels and applied with COMPLEX_UNIT_PX so it is not scaled a second
        // time.
        introSplashTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /*************************************************/
    /**************** Overrides Methods **************/
    /*************************************************/

    @Override
    public void finish() {
        super.finish();
    }

    /*************************************************/
    /***************** Social Methods ****************/
    /*************************************************/

    @Override
    protected void displaySocialAuthView(int requestCode, SocialManager.ServiceType aServiceType) {
        // Built only once; later calls just show the same dialog, keeping its WebView.
        if (socialAuthDialog == null) {
            socialAuthDialog = new Dialog(this, R.style.DefaultDialogTheme);
            socialAuthDialog.setContentView(R.layout.dialog_webview_signin);
            initSocialAuthDialogUI();
            socialAuthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling, by back or by the arrow, hands the WebView to the base class to
                    // abort the web authorization.
                    cancelWebAuthorization((WebView) socialAuthDialog.findViewById(R.id.webView));
                }
            });

            View back = socialAuthDialog.findViewById(R.id.arrow_image);
            // The arrow view is optional in the dialog layout; its click cancels the dialog, which
            // fires the cancel listener above.
            if (back != null) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        socialAuthDialog.cancel();
                    }
                });
            }
        }
        socialAuthDialog.show();
    }

    protected void initSocialAuthDialogUI() {
        TextView textView = socialAuthDialog.findViewById(R.id.title);
        textView.setTypeface(FontsManager.getInstance(this).getDefaultTypeface(FontsManager.FontStyle.SemiBold));
    }

    @Override
    protected void hideSocialAuthView(int requestCode, SocialManager.ServiceType aServiceType) {
        if (socialAuthDialog != null && socialAuthDialog.isShowing()) {
            socialAuthDialog.dismiss();
        }
    }

    @Override
    protected WebView getAuthWebView(int requestCode) {
        // Returns null until the dialog has been created.
        WebView webView = null;
        if (socialAuthDialog != null) {
            webView = socialAuthDialog.findViewById(R.id.webView);
        }
        return webView;
    }

    @Override
    protected View getAuthWebViewProgress(int requestCode) {
        // No separate progress view is supplied for the sign-in web page.
        return null;
    }

    @Override
    protected void onWebAuthError(int requestCode, String aExtraInfo) {
        Context context = SplashActivity.this;
        // The error text from the web authorization is shown as a snackbar-style toast tied to
        // this activity.
        SnackbarToast snackbarToast = new SnackbarToast(context, aExtraInfo, 1);
        snackbarToast.show();
    }

    /*************************************************/
    /***************** Things to OverWrite ***********/
    /*************************************************/

    protected long getProgressDelay() {
        // Override to change when the progress view first appears.
        return SHOW_PROGRESS_DELAY;
    }

    private boolean needToShowIntro() {
        // Returns false, so onInitialized goes straight to the main activity and the intro
        // container stays invisible.
        return false;
    }
}
