/*
 * Shows a sign-in screen with three social services and a mail option, and sends every choice into
 * one UserDataHolder sign-in call. Social buttons ask the hosting activity, through
 * SignInFragmentListener, to authorize the service, then pass its credentials on to sign in. Mail
 * choices swap MailAuthFragment subclasses into the same container, and those screens call back
 * through the SignInMailFragmentListener methods. Results arrive in userSignIn: a failure shows a
 * snackbar and reports at once, while a success waits for the ProfileHolder to leave INITIALIZING
 * before reporting on the main thread. setFragmentContainer must be called before any mail screen
 * opens, because every transaction uses that view's id.
 */
package com.torberel.news360app.controller.signin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.model.user.UserResetPasswordCommand;
import com.torberel.news360app.model.deprecated.model.user.UserSignIn;
import com.torberel.news360app.model.deprecated.social.Credentials;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.ui.span.TapStateClickableSpan;
import com.torberel.news360app.ui.span.TapStateLinkMovementMethod;
import com.torberel.news360app.view.snackbar.SnackbarToast;

/**
 * Serves as its own listener for color schemes, mail screens, sign-in results and profile state,
 * so each of those callbacks lands on this one instance.
 */
public class SignInFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener,
        MailAuthFragment.SignInMailFragmentListener, UserDataHolder.UserSignInListener, ProfileHolder.StateListener {

    public static final String SOCIAL_SIGNIN_TAG = "socialSignIn";
    /**
     * Back-stack names for the mail screens' transactions; both ways of opening mail sign-in use
     * the same sign-in name.
     */
    public static final String BACKSTACK_RECORD_MAIL_RESET = "mailReset";
    public static final String BACKSTACK_RECORD_MAIL_SIGNIN = "mailSignIn";
    public static final String BACKSTACK_RECORD_MAIL_SIGNUP = "mailSignUp";

    private FrameLayout facebookButton, googleButton, twitterButton;
    private TextView mailButton, headerTextView;

    private View fragmentContainer;

    /**
     * Created in onCreate and shut down and nulled in onDestroy; signIn and resetUserPassword
     * dereference it, so they must only run between those two calls.
     */
    private UserDataHolder dataHolder;

    private View rootView;

    /**
     * Set through setIntro; it decides whether the terms text is shown and whether sign-in
     * requests carry the "intro" tag.
     */
    private boolean isIntro;
    /**
     * Kept from a successful sign-in result so that onProfileHolderStateChanged, which gets no
     * arguments, can report it later.
     */
    private boolean isNewUser;

    private TextView termsOfUseTextView;

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built on the application-wide GApp.instance, and this fragment registers to receive its
        // userSignIn results.
        dataHolder = new UserDataHolder(GApp.instance);
        dataHolder.setUserSignInListener(this);
    }

    public View getFragmentContainer() {
        return fragmentContainer;
    }

    public void setFragmentContainer(View fragmentContainer) {
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    public void onDestroy() {
        // Shuts the holder down once and clears the field; the profile listener is also removed
        // here because it is added only after a successful sign-in and is not tied to the view.
        if(dataHolder != null) {
            dataHolder.shutdown();
            dataHolder = null;
        }

        getProfileHolder().removeStateListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signin, null);
        bindViews(v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeViews();

        // Passing null still marks the root clickable, so taps on empty areas are consumed here
        // instead of reaching views behind the fragment.
        view.setOnClickListener(null);
        // Added here and removed in onDestroyView, so scheme changes only touch views that exist;
        // the two updates then apply the current scheme and layout.
        getColorSchemeManager().addListener(this);

        updateColorScheme();
        updateLayoutByConfiguration();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);
    }

    private void bindViews(View v) {
        facebookButton = (FrameLayout) v.findViewById(R.id.signin_facebook);
        twitterButton = (FrameLayout) v.findViewById(R.id.signin_twitter);
        googleButton = (FrameLayout) v.findViewById(R.id.signin_google);
        mailButton = (TextView) v.findViewById(R.id.signin_mail_button);
        rootView = v.findViewById(R.id.root);
        termsOfUseTextView = (TextView) v.findViewById(R.id.terms_of_use);
        headerTextView = (TextView) v.findViewById(R.id.signin_header);
    }

    /**
     * Runs on every resume, so a change made through setIntro shows up the next time the fragment
     * resumes; INVISIBLE keeps the text's space in the layout.
     */
    private void buildTermsOfUseText() {
        if(isIntro()) {
            termsOfUseTextView.setVisibility(View.VISIBLE);
            buildInIntroTermsOfUseText();
        } else {
            termsOfUseTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void buildInIntroTermsOfUseText() {
        String text = getActivity().getResources().getString(R.string.signin_termsofuse_and_privacypolicy);
        String termsOfUseHighLight = getActivity().getResources().getString(R.string.signin_termsofuse_highlight);
        String privacyHighlight = getActivity().getResources().getString(R.string.signin_privacypolicy_highlight);
        ColorStateList highlightColorStateList = getResources().getColorStateList(R.color.article_link_selector_light);

        // Each highlight phrase must occur inside the full text; for example, a full text of
        // "Accept Terms of Use" with highlight "Terms of Use" gives index 7, and the span then
        // covers 7 to 19.
        int termsOfUseHighLightIndex = text.indexOf(termsOfUseHighLight);
        int privacyHighlightIndex = text.indexOf(privacyHighlight);

        SpannableStringBuilder str = new SpannableStringBuilder(text);

        // The span takes its color from the selector, and updateDrawState turns the underline off
        // after the superclass has set its styling.
        TapStateClickableSpan termsOfUseSpan = new TapStateClickableSpan(highlightColorStateList) {
            @Override
            public void onClick(View widget) {
                openTermsOfUseSettings();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        TapStateClickableSpan privacyPolicySpan = new TapStateClickableSpan(highlightColorStateList) {
            @Override
            public void onClick(View widget) {
                openPrivacyPolicySettings();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // EXCLUSIVE_EXCLUSIVE keeps a span from growing when text is inserted at either of its
        // edges.
        str.setSpan(termsOfUseSpan, termsOfUseHighLightIndex, termsOfUseHighLightIndex + termsOfUseHighLight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(privacyPolicySpan, privacyHighlightIndex, privacyHighlightIndex + privacyHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int color = getMainColorScheme().getSettingsTextColor();
        termsOfUseTextView.setTextColor(color);
        termsOfUseTextView.setText(str);
        termsOfUseTextView.setHighlightColor(Color.TRANSPARENT); // prevent TextView change background when highlight
        // The movement method passes touches on the text to the spans, which is what triggers
        // their onClick.
        termsOfUseTextView.setMovementMethod(TapStateLinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();

        buildTermsOfUseText();
    }

    /**
     * Opens the address in whatever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if no app can take it.
     */
    public void openTermsOfUseSettings() {
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalDefs.TERMS_OF_USE_URL));
        startActivity(in);
    }

    public void openPrivacyPolicySettings() {
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalDefs.PRIVACY_POLICY_URL));
        startActivity(in);
    }

    /**
     * Sets the mail button's font and color from the current scheme, then attaches the click
     * handlers.
     */
    private void initializeViews() {
        mailButton.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());

        mailButton.setTextColor(getMainColorScheme().getSigninTextColor());

        initializeListeners();
    }

    private void initializeListeners() {
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onServiceSignInClick(SocialManager.ServiceType.Facebook);
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onServiceSignInClick(SocialManager.ServiceType.Twitter);
            }
        });
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onServiceSignInClick(SocialManager.ServiceType.Google);
            }
        });
        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMailSignIn();
            }
        });
    }

    /**
     * With no listening activity the tap does nothing; otherwise the activity runs authorization
     * and its completion leads on to startSignInProcess.
     */
    private void onServiceSignInClick(SocialManager.ServiceType serviceType) {
        SignInFragmentListener listener = getListener();
        if (listener != null) {
            listener.authorizeForSignIn(serviceType, new Service.AuthorizationCompletion() {

                @Override
                public void invoke(Service sender, Exception exception) {
                    onServiceAuthorized(sender, exception);
                }

            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutByConfiguration();
    }

    /**
     * Called on creation and on every configuration change, because the drawables and dimension
     * resources can differ between configurations.
     */
    private void updateLayoutByConfiguration() {
        updateButtonImages();
        updateButtonForegrounds();
        updateHeaderTextView();
        updateMailButton();
    }

    /**
     * A normal layout gets the phone drawables; any other layout gets the tablet ones.
     */
    private void updateButtonImages() {
        boolean isNormal = UIUtils.isNormalLayout(getContext());
        updateButtonImage(facebookButton, isNormal ? R.drawable.phone_sign_in_facebook : R.drawable.tablet_sign_in_facebook);
        updateButtonImage(twitterButton, isNormal ? R.drawable.phone_sign_in_twitter : R.drawable.tablet_sign_in_twitter);
        updateButtonImage(googleButton, isNormal ? R.drawable.phone_sign_in_google : R.drawable.tablet_sign_in_google);
    }

    /**
     * Puts the tap selector in front of each button image so the pressed state is drawn over the
     * picture.
     */
    private void updateButtonForegrounds() {
        boolean isNormal = UIUtils.isNormalLayout(getContext());
        updateButtonForeground(facebookButton, isNormal ? R.drawable.phone_sign_in_button_selector : R.drawable.tablet_sign_in_button_selector);
        updateButtonForeground(twitterButton, isNormal ? R.drawable.phone_sign_in_button_selector : R.drawable.tablet_sign_in_button_selector);
        updateButtonForeground(googleButton, isNormal ? R.drawable.phone_sign_in_button_selector : R.drawable.tablet_sign_in_button_selector);
    }

    private void updateHeaderTextView() {
        // getDimensionPixelOffset truncates the dimension to whole pixels, so the size is set in
        // PX to avoid scaling it a second time.
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.signin_header_text_size));
    }

    private void updateMailButton() {
        mailButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.signin_email_text_size));
    }

    @SuppressWarnings("deprecation")
    private void updateButtonImage(View button, int drawableId) {
        button.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), drawableId));
    }

    @SuppressLint("NewApi")
    private void updateButtonForeground(FrameLayout button, int drawableId) {
        button.setForeground(ContextCompat.getDrawable(getContext(), drawableId));
    }

    private void onServiceAuthorized(Service sender, Exception exception) {
        startSignInProcess(sender);
    }

    /**
     * Turns the service type into the network name sent with the sign-in; a type not listed leaves
     * it empty. Social sign-in always passes shouldCreate as true.
     */
    protected void startSignInProcess(Service service) {
        Credentials credentials = service.getCredentials();
        String tokenNetwork = "";

        switch (service.getType()) {
            case Facebook:
                tokenNetwork = "facebook";
                break;
            case Google:
                tokenNetwork = "google";
                break;
            case Twitter:
                tokenNetwork = "twitter";
                break;
        }

        signIn(service, tokenNetwork, credentials.token, credentials.secret, true);
    }

    /**
     * Same as showMailSignIn but with no animation or transition, for callers that want to open
     * straight onto the mail screen.
     */
    public void showMailOnlySignIn() {
        MailAuthFragment fragment = new MailSignInFragment();
        fragment.setListener(this);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction()
                .detach(this)
                .replace(fragmentContainer.getId(), fragment)
                .addToBackStack(BACKSTACK_RECORD_MAIL_SIGNIN)
                .commit();
    }

    /**
     * Detaching this fragment removes its view while the mail screen is up, and popping the back
     * stack reattaches it. The four animations are enter, exit, pop-enter and pop-exit.
     */
    private void showMailSignIn() {
        MailAuthFragment fragment = new MailSignInFragment();
        fragment.setListener(this);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction()
                .setCustomAnimations(R.anim.smart_screen_slide_from_right, R.anim.smart_screen_slide_to_left,
                        R.anim.smart_screen_slide_from_left, R.anim.smart_screen_slide_to_right)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .detach(this)
                .replace(fragmentContainer.getId(), fragment)
                .addToBackStack(BACKSTACK_RECORD_MAIL_SIGNIN)
                .commit();
    }

    /**
     * Replaces the current mail screen without detaching, so back returns to the mail sign-in
     * screen.
     */
    @Override
    public void onMailShowSignUpPressed(String email) {
        MailAuthFragment fragment = new MailSignUpFragment();
        fragment.setListener(this);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction()
                .setCustomAnimations(R.anim.smart_screen_slide_from_right, R.anim.smart_screen_slide_to_left,
                        R.anim.smart_screen_slide_from_left, R.anim.smart_screen_slide_to_right)
                .replace(fragmentContainer.getId(), fragment)
                .addToBackStack(BACKSTACK_RECORD_MAIL_SIGNUP)
                .commit();

        // Runs the commit synchronously so the new fragment is attached before the typed email is
        // copied into it.
        fm.executePendingTransactions(); // required
        fragment.setEmailText(email);
    }

    @Override
    public void onMailShowResetPasswordPressed(String email) {
        // Same pattern as sign-up: the email typed on the sign-in screen is carried over once the
        // transaction has run.
        MailAuthFragment fragment = new MailResetPasswordFragment();
        fragment.setListener(this);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction()
                .setCustomAnimations(R.anim.smart_screen_slide_from_right, R.anim.smart_screen_slide_to_left,
                        R.anim.smart_screen_slide_from_left, R.anim.smart_screen_slide_to_right)
                .replace(fragmentContainer.getId(), fragment)
                .addToBackStack(BACKSTACK_RECORD_MAIL_RESET)
                .commit();

        fm.executePendingTransactions(); // required
        fragment.setEmailText(email);
    }

    /**
     * Mail sign-in uses the "news360" network with shouldCreate false; sign-up below differs only
     * in passing true.
     */
    @Override
    public void onMailSignInPressed(String email, String password) {
        SignInFragmentListener listener = getListener();
        if (listener != null) {
            listener.onStartLoading();
        }
        signIn(null, "news360", email, password, false);
    }

    @Override
    public void onMailSignUpPressed(String email, String password) {
        SignInFragmentListener listener = getListener();
        if (listener != null) {
            listener.onStartLoading();
        }
        signIn(null, "news360", email, password, true);
    }

    /**
     * Every sign-in path goes through here, and it adds the "intro" tag only while isIntro is set.
     */
    private void signIn(Service service, String net, String login, String password, boolean shouldCreate) {
        dataHolder.signIn(service, net, null, login, password, null, shouldCreate, isIntro() ? "intro" : null);
    }

    @Override
    public void onMailResetPasswordPressed(String email) {
        SignInFragmentListener listener = getListener();
        if (listener != null) {
            listener.onStartLoading();
        }

        // The holder's callback is forwarded to onUserPasswordReset, which informs the activity
        // and updates the screens.
        dataHolder.resetUserPassword(email, new UserDataHolder.UserPasswordResetCallback() {
            @Override
            public void onComplete(UserResetPasswordCommand data, Exception ex) {
                onUserPasswordReset(data, ex);
            }
        });
    }

    /**
     * A failure reports to the activity right away; a success reports only after the profile
     * holder changes state.
     */
    @Override
    public void userSignIn(final UserDataHolder dataHolder, UserSignIn data, Exception ex) {
        if(ex != null || !data.isSuccessful()) {
            String messageError = getSignInError(data);

            SnackbarToast snackbar = new SnackbarToast(getActivity(), messageError, 0);
            snackbar.show();

            SignInFragmentListener listener = getListener();
            if (listener != null) {
                listener.onSignInCompleted(data.isNew(), ex);
            }
        } else {
            this.isNewUser = data.isNew();
            getProfileHolder().addStateListener(this);
            // The new user's profile may have changed state before the listener was added.
            if (getProfileHolder().getState() != ProfileHolder.State.INITIALIZING) {
                onProfileHolderStateChanged();
            }
        }
    }

    /**
     * Mail sign-ins with an account error get a sign-up or sign-in message depending on the
     * request; other mail failures get a general mail message; social failures name the network.
     */
    private String getSignInError(final UserSignIn tempSignIn) {
        String messageError;
        if(tempSignIn.getSignInType() == SettingsManager.SignIn.MAIL) {
            if(tempSignIn.isMailAccountError()) {
                if(tempSignIn.isCreateUser()) {
                    messageError = getString(R.string.intro_mail_signup_error);
                } else {
                    messageError = getString(R.string.intro_mail_signin_error);
                }
            } else {
                messageError = GApp.instance.getString(R.string.signin_mail_error);
            }
        } else {
            messageError = getNetworkError(tempSignIn.getNetwork());
        }
        return messageError;
    }

    /**
     * The network name fills the format argument, for example "twitter" from startSignInProcess.
     */
    public String getNetworkError(String net) {
        return getString(R.string.signin_error, net);
    }

    /**
     * The activity is told about every result first; only a successful reset changes the screens.
     */
    public void onUserPasswordReset(UserResetPasswordCommand data, Exception ex) {
        SignInFragmentListener listener = getListener();
        if (listener != null) {
            listener.onUserPasswordReset(data, ex);
        }

        if (ex == null && data.isSuccess()) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // Popping at once removes the reset screen, so the fragment now in the container is
            // the one before it, which is then cast to MailAuthFragment and told the reset
            // succeeded.
            fm.popBackStackImmediate();

            MailAuthFragment fragment = (MailAuthFragment) fm.findFragmentById(fragmentContainer.getId());
            fragment.onResetPasswordSuccess(data.getEmail());
        }
    }

    /**
     * Posting moves the report onto the main thread, whatever thread reported the state change,
     * and runs it after the current call returns.
     */
    @Override
    public void onProfileHolderStateChanged() {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                SignInFragmentListener listener = getListener();
                if (listener != null) {
                    listener.onSignInCompleted(isNewUser, null);
                }
            }
        });
    }


    public boolean isIntro() {
        return isIntro;
    }

    public void setIntro(boolean isIntro) {
        this.isIntro = isIntro;
    }

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    /**
     * Returns the activity only when it implements the interface; a detached fragment or an
     * activity without it gives null, and every caller checks for that.
     */
    public SignInFragmentListener getListener() {
        return getActivity() instanceof SignInFragmentListener ? (SignInFragmentListener)getActivity() : null;
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    private void updateColorScheme() {
        updateBackgroundColor();
        updateHeaderColor();
    }

    private void updateBackgroundColor() {
        int color = getMainColorScheme().getBackgroundColor();
        rootView.setBackgroundColor(color);
    }

    private void updateHeaderColor() {
        int color = getMainColorScheme().getSettingsTextColor();
        headerTextView.setTextColor(color);
    }

    /**
     * Implemented by the hosting activity: it runs service authorization and receives loading,
     * sign-in and password-reset events.
     */
    interface SignInFragmentListener {
        void authorizeForSignIn(SocialManager.ServiceType serviceType, Service.AuthorizationCompletion completion);
        void onSignInCompleted(boolean isNew, Exception ex);
        void onUserPasswordReset(UserResetPasswordCommand data, Exception ex);
        void onStartLoading();
    }

}
