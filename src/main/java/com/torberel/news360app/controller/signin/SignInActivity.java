/*
 * Runs the sign-in flow inside a fragment container, with a SignInFragment as the base screen and
 * named mail sub-screens pushed on the back stack. Whichever entry is on top sets the toolbar
 * title, the tracked screen name and the orientation-statistics screen name. Social sign-in goes
 * through the base class's performAuthorizedSocialAction, which shows a lazily built web-view
 * dialog when it needs one. A full-screen loader marks busy periods, and back presses are ignored
 * while it is visible. A successful sign-in either finishes with RESULT_OK and the new-user flag,
 * or first opens DigestEmailActivity when the current profile has no digest email.
 */
package com.torberel.news360app.controller.signin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookOperationCanceledException;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.digest.DigestEmailActivity;
import com.torberel.news360app.model.deprecated.model.base.ActionCancelledException;
import com.torberel.news360app.model.deprecated.model.user.UserResetPasswordCommand;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.view.snackbar.SnackbarToast;
import com.torberel.news360app.view.toolbar.AppBarLayout;

import java.util.List;

public class SignInActivity extends BaseSocialAuthActivity implements
        FragmentManager.OnBackStackChangedListener,
        ColorSchemeManager.ColorSchemeManagerListener,
        SignInFragment.SignInFragmentListener {

    /**
     * Bundle key that keeps isNewUser across recreation, so finishWithSuccess still reports a
     * sign-in result that arrived before the activity was rebuilt.
     */
    public static final String IS_NEW_USER_STATE_KEY = "IS_NEW_USER_STATE_KEY";

    /**
     * Result extra written by finishWithSuccess and read by whichever screen started this
     * activity.
     */
    public static final String NEW_USER_PARAM = "NEW_USER_PARAM";
    /**
     * Input extra that is also forwarded to DigestEmailActivity, so the next screen runs in the
     * same mode.
     */
    public static final String IS_INTRO_PARAM = "IS_INTRO_PARAM";
    /**
     * Input extra that makes the fragment open straight on mail sign-in and makes back from the
     * "mailSignIn" entry close the whole activity.
     */
    public static final String MAIL_ONLY_PARAM = "MAIL_ONLY_PARAM";

    /**
     * Matched in onActivityResult to recognise the return from the digest email screen.
     */
    private static final int DIGEST_EMAIL_REQUEST_CODE = 10001;

    /**
     * Only its window token is used, to hide the soft keyboard.
     */
    private View root;
    private View fragmentContainer;
    /**
     * Its visibility doubles as the busy flag read by isProcessing.
     */
    private View loaderContainer;

    /**
     * Read from the intent on every onCreate. It drives the phone portrait lock, the
     * DigestEmailActivity extra and whether finish plays the slide-back animation.
     */
    private boolean isIntro;

    /**
     * Set only by a successful onSignInCompleted and saved in onSaveInstanceState.
     */
    private boolean isNewUser;
    /**
     * Created on first use in displaySocialAuthView and reused for later authorizations.
     */
    private Dialog socialAuthDialog;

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

        // Restored only on recreation; a fresh start keeps the default of false.
        if (savedInstanceState != null) {
            isNewUser = savedInstanceState.getBoolean(IS_NEW_USER_STATE_KEY);
        }

        isIntro = getIntent().getBooleanExtra(IS_INTRO_PARAM, false);

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // The portrait lock applies only on smartphones during the intro; tablets and non-intro
        // sign-in keep free rotation.
        if (DeviceManager.getInstance(this).isSmartphone() && isIntro) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_signin);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(createActionBarString(getString(R.string.signin_title_signin)));

        setAppBar(appBarLayout);
        setToolbar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        root = findViewById(R.id.root);
        fragmentContainer = findViewById(R.id.fragment_container);
        loaderContainer = findViewById(R.id.loader_view);
        // Registering even a null click listener marks the view clickable, so while the loader is
        // shown it takes touches meant for the form beneath it.
        loaderContainer.setOnClickListener(null);

        // Paired with removeListener in onDestroy, so scheme changes stop reaching this activity
        // once it is destroyed.
        getColorSchemeManager().addListener(this);
        updateStatusBar();

        initActionBar();

        updateColors();

        // Looking the fragment up by tag lets a recreated activity reuse the restored instance
        // instead of adding a second one.
        SignInFragment fragment = (SignInFragment) getSupportFragmentManager().findFragmentByTag("socialSignIn");
        if (fragment == null) {
            fragment = new SignInFragment();
            addSignInFragment(fragment);
        }

        // These setters run for both new and restored fragments, because the container view and
        // intro flag come from this activity instance.
        fragment.setIntro(isIntro);
        fragment.setFragmentContainer(fragmentContainer);

        boolean mailOnly = getIntent().getBooleanExtra(MAIL_ONLY_PARAM, false);
        // Runs only on first creation; after recreation the restored back stack already shows
        // whichever mail screen was open.
        if (savedInstanceState == null && mailOnly) {
            fragment.showMailOnlySignIn();
        }

        // Points every other MailAuthFragment held by the manager back at the sign-in fragment as
        // its listener; null entries in the list are skipped.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragmentItem : fragmentList) {
            if (fragmentItem != null && !fragmentItem.equals(fragment) && fragmentItem instanceof MailAuthFragment)
                ((MailAuthFragment) fragmentItem).setListener(fragment);
        }

        // Applies the title and screen tracking for the current top entry at startup, since the
        // back-stack listener only reacts to later changes.
        onTopBackEntryChanged(getTopBackStackEntryName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(IS_NEW_USER_STATE_KEY, isNewUser);
    }

    /**
     * Committing and then executing pending transactions attaches the fragment before onCreate
     * goes on to call its setters and showMailOnlySignIn.
     */
    private void addSignInFragment(SignInFragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment, "socialSignIn")
                .commitAllowingStateLoss();

        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both listeners were added in onCreate and are removed here, so neither the fragment
        // manager nor the color scheme manager calls back into a destroyed activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        getColorSchemeManager().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts orientation statistics under the top entry's name; onPause stops it, and config
        // changes and back-stack changes start it again.
        startTrackOrientation(UIUtils.isLandscape((this)));
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopTrackOrientation();
    }

    private void initActionBar() {
        setActionBarNavigationIcon(R.drawable.actionbar_back);
    }

    private void updateActionBarTitle(int titleResId) {
        setTitle(getString(titleResId));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Uses the new configuration's orientation rather than querying the view, which may not
        // yet reflect the change.
        startTrackOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void startTrackOrientation(boolean landscape) {
        String screenName = getTopBackStackEntryName();
        N360StatisticsDispatcher.getProxy(this).startOrientationChange(screenName, landscape);
    }

    private void stopTrackOrientation() {
        N360StatisticsDispatcher.getProxy(this).stopOrientationChange();
    }

    /**
     * The order of checks matters: an open auth dialog is dismissed first; while the loader is
     * visible the press is dropped; otherwise mail-only mode may finish instead of popping.
     */
    @Override
    public void onBackPressed() {
        if (socialAuthDialog != null && socialAuthDialog.isShowing()) {
            socialAuthDialog.dismiss();
        } else if (!isProcessing()) {
            String entryName = getTopBackStackEntryName();

            if (shouldCloseActivityOnBack(entryName)) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        String entryName = getTopBackStackEntryName();

        startTrackOrientation(UIUtils.isLandscape(this));
        onTopBackEntryChanged(entryName);
    }

    /**
     * Any unknown name, including the "Sign In" fallback for an empty stack, counts as the main
     * screen.
     */
    private void onTopBackEntryChanged(String entryName) {
        if ("mailSignIn".equals(entryName)) {
            onMailSignInScreenShown();
        } else if ("mailSignUp".equals(entryName)) {
            onMailSignUpScreenShown();
        } else if ("mailReset".equals(entryName)) {
            onMailResetScreenShown();
        } else {
            onMainScreenShown();
        }
    }

    /**
     * Example: MAIL_ONLY_PARAM true and top entry "mailSignIn" gives true, so back finishes the
     * activity; any other entry, or the flag false, gives false and the normal pop runs.
     */
    private boolean shouldCloseActivityOnBack(String entryName) {
        boolean should = false;

        if ("mailSignIn".equals(entryName)) {
            should = getIntent().getBooleanExtra(MAIL_ONLY_PARAM, false);
        }

        return should;
    }

    /**
     * Returns the top entry's name, or "Sign In" for an empty stack, which matches the main
     * screen's tracked name.
     */
    private String getTopBackStackEntryName() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();

        return count > 0 ? fm.getBackStackEntryAt(count - 1).getName() : "Sign In";
    }

    protected void hideKeyboard() {
        if (root != null) {
            GApp.instance.hideKeyboard(root.getWindowToken());
        }
    }

    /**
     * Only the main screen hides the keyboard, since the mail screens keep it open for their input
     * fields.
     */
    private void onMainScreenShown() {
        updateActionBarTitle(R.string.signin_title_signin);
        hideKeyboard();

        getStatisticsDispatcher().trackScreen(this, "Sign In");
    }

    private void onMailSignInScreenShown() {
        updateActionBarTitle(R.string.signin_title_signin);

        getStatisticsDispatcher().trackScreen(this, "Sign In Email");
    }

    private void onMailSignUpScreenShown() {
        updateActionBarTitle(R.string.signin_title_signup);

        getStatisticsDispatcher().trackScreen(this, "Sign Up Email");
    }

    private void onMailResetScreenShown() {
        updateActionBarTitle(R.string.signin_title_reset_password);

        getStatisticsDispatcher().trackScreen(this, "Reset Password");
    }

    @Override
    public void onSignInCompleted(boolean newUser, Exception e) {
        setLoaderVisibility(false);

        if (e == null) {
            isNewUser = newUser;

            ProfileHolder profileHolder = GApp.getProfileHolder(this);
            Profile profile = GApp.getProfile(this);
            // Example: a profile in state ACTUAL with a null digest email leads to
            // DigestEmailActivity; any other state, or an email already set, finishes at once.
            if (profileHolder.getState() == ProfileHolder.State.ACTUAL && profile.getDigestEmail() == null) {
                openDigestEmailActivity();
            } else {
                finishWithSuccess();
            }
        }
    }

    private void openDigestEmailActivity() {
        Intent intent = new Intent(this, DigestEmailActivity.class);
        intent.putExtra(IS_INTRO_PARAM, isIntro);

        startActivityForResult(intent, DIGEST_EMAIL_REQUEST_CODE);
        overridePendingTransition(R.anim.smart_screen_slide_from_right, R.anim.smart_screen_slide_to_left);
    }

    @Override
    public void onUserPasswordReset(UserResetPasswordCommand command, Exception e) {
        setLoaderVisibility(false);

        if (e != null) {
            String toastMessage = getString(R.string.signin_mail_error);
            new SnackbarToast(this, toastMessage, Toast.LENGTH_LONG).show();
        } else if (!command.isSuccess()) {
            String toastMessage = getString(R.string.signin_mail_reset_error, command.getEmail());
            new SnackbarToast(this, toastMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses isNewUser as set by onSignInCompleted or restored from saved state.
     */
    private void finishWithSuccess() {
        Intent result = new Intent();
        result.putExtra(NEW_USER_PARAM, isNewUser);
        setResult(RESULT_OK, result);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result code from the digest screen, cancel included, ends sign-in as a success.
        if (requestCode == DIGEST_EMAIL_REQUEST_CODE) {
            finishWithSuccess();
        }
    }

    @Override
    public void finish() {
        // The transition override runs after super.finish so it applies to this exit; intro mode
        // keeps the default transition.
        super.finish();

        if (!(isIntro)) {
            overridePendingTransition(R.anim.smart_screen_slide_from_left, R.anim.smart_screen_slide_to_right);
        }
    }

    @Override
    public void onStartLoading() {
        setLoaderVisibility(true);
    }

    /**
     * True only for VISIBLE; setLoaderVisibility hides with INVISIBLE, which counts as idle.
     */
    public boolean isProcessing() {
        return loaderContainer.getVisibility() == View.VISIBLE;
    }

    private void setLoaderVisibility(boolean visible) {
        loaderContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void authorizeForSignIn(final SocialManager.ServiceType serviceType, final Service.AuthorizationCompletion completion) {
        setLoaderVisibility(true);

        performAuthorizedSocialAction(serviceType, false, new Service.AuthorizationCompletion() {
            @Override
            public void invoke(Service service, Exception e) {
                if (e != null) {
                    setLoaderVisibility(false);

                    boolean isCancelled = e instanceof FacebookOperationCanceledException
                            || e instanceof ActionCancelledException;
                    if (!isCancelled) {
                        String text = getResources().getString(R.string.signin_service_error, SocialManager.getServiceLocalizedName(SignInActivity.this, serviceType));
                        new SnackbarToast(SignInActivity.this, text, Toast.LENGTH_LONG).show();
                    }
                } else {
                    completion.invoke(service, e);
                }
            }
        });
    }

    @Override
    protected void displaySocialAuthView(int consumerKey, SocialManager.ServiceType type) {
        if (socialAuthDialog == null) {
            socialAuthDialog = new Dialog(this, R.style.DefaultDialogTheme);
            socialAuthDialog.setContentView(R.layout.dialog_webview_signin);
            initSocialAuthDialogUI();

            // Cancel (back, or the arrow image) also aborts the web authorization, while dismiss
            // from any cause, including hideSocialAuthView, tracks the main screen again.
            socialAuthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelWebAuthorization((WebView) socialAuthDialog.findViewById(R.id.webView));
                }
            });

            socialAuthDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getStatisticsDispatcher().trackScreen(SignInActivity.this, "Sign In");
                }
            });

            // The layout may lack the arrow image, so the null check decides whether it gets a
            // cancel handler.
            View arrowImage = socialAuthDialog.findViewById(R.id.arrow_image);
            if (arrowImage != null) {
                arrowImage.setOnClickListener(new View.OnClickListener() {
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
     * Colors and fonts are applied only when the dialog is built; later scheme changes go through
     * updateColors, which does not touch the dialog.
     */
    protected void initSocialAuthDialogUI() {
        View dialogActionBarView = socialAuthDialog.findViewById(R.id.topbar);
        dialogActionBarView.setBackgroundColor(getMainColorScheme().getActionBarColor());

        TextView titleTextView = (TextView) socialAuthDialog.findViewById(R.id.title);
        titleTextView.setTypeface(FontsManager.getInstance(this).getDefaultTypeface(FontsManager.FontStyle.SemiBold));
    }

    @Override
    protected void hideSocialAuthView(int consumerKey, SocialManager.ServiceType type) {
        if (socialAuthDialog != null && socialAuthDialog.isShowing()) {
            socialAuthDialog.dismiss();
        }
    }

    @Nullable
    @Override
    protected WebView getAuthWebView(int consumerKey) {
        // Returns null until displaySocialAuthView has built the dialog for the first time.
        return socialAuthDialog != null ? (WebView) socialAuthDialog.findViewById(R.id.webView) : null;
    }

    @Nullable
    @Override
    protected View getAuthWebViewProgress(int consumerKey) {
        // There is no separate progress view for the web authorization.
        return null;
    }

    @Override
    protected void onWebAuthError(int consumerKey, String data) {
        // The text passed in is shown as-is as the toast message.
        new SnackbarToast(this, data, Toast.LENGTH_LONG).show();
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
        int backgroundColor = getMainColorScheme().getBackgroundColor();
        fragmentContainer.setBackgroundColor(backgroundColor);
    }

    private void updateActionBarColor() {
        setActionBarColor(getMainColorScheme().getActionBarColor());
    }
}
