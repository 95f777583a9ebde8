/*
 * Builds and drives the settings screen. It binds the inflated layout's rows, then shows or hides
 * each row based on boolean resources, screen size and the current profile and settings. Each tap
 * is routed to one of four kinds of handling: an in-place toggle (night mode, JavaScript, push,
 * content density), a sub-screen fragment handed to the host's SettingsFragmentListener with a
 * back-stack tag, a browser intent, or an activity started for a result. State comes from three
 * shared sources: the ProfileHolder's profile, getSettings() and the per-activity
 * ColorSchemeManager. The call order is fixed: onCreate restores the listener, onCreateView binds
 * views, onViewCreated wires listeners, fills rows, paints colors and subscribes to scheme
 * changes, and onDestroyView unsubscribes from both the profile holder and the color scheme
 * manager.
 */
package com.torberel.news360app.controller.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.about.AboutSettingsFragment;
import com.torberel.news360app.controller.settings.contentdensity.ContentDensityFragment;
import com.torberel.news360app.controller.settings.digest.DigestEmailActivity;
import com.torberel.news360app.controller.settings.digest.DigestFragment;
import com.torberel.news360app.controller.settings.editions.EditionsSettingsFragment;
import com.torberel.news360app.controller.settings.feedback.FeedbackSettingsFragment;
import com.torberel.news360app.controller.settings.imagequality.ImageQualityFragment;
import com.torberel.news360app.controller.settings.muted.MutedSettingsFragment;
import com.torberel.news360app.controller.settings.notifications.NotificationsSettingsFragment;
import com.torberel.news360app.controller.settings.pinsignin.PinSigninActivity;
import com.torberel.news360app.controller.settings.profile.ProfileSettingsFragment;
import com.torberel.news360app.controller.share.TellFriends;
import com.torberel.news360app.controller.signin.SignInActivity;
import com.torberel.news360app.managers.gcm.FCMManager;
import com.torberel.news360app.model.command.binary.UserPicCommand;
import com.torberel.news360app.model.entity.User;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.settings.ColorScheme;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.FragmentViewContainer;
import com.torberel.news360app.view.settings.SettingsGroupView;
import com.torberel.news360app.view.settings.SettingsRowView;

import java.util.List;

/**
 * Listens to color scheme changes to repaint and to profile-holder state changes to refresh rows;
 * both registrations are made in onViewCreated and removed in onDestroyView.
 */
public class SettingsFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener, ProfileHolder.StateListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * recognise which launched activity returned.
     */
    private static final int SIGNIN_REQUEST_CODE = 10002;
    private static final int PIN_SIGNIN_REQUEST_CODE = 10003;
    /**
     * Back-stack tags passed with each sub-screen fragment to
     * SettingsFragmentListener.onSettingsOpenFragment, one per openXxx method that builds a
     * fragment.
     */
    public static final String BACKSTACK_RECORD_EDITIONS = "editions";
    public static final String BACKSTACK_RECORD_MUTED = "muted";
    public static final String BACKSTACK_RECORD_NOTIFICATIONS = "notification";
    public static final String BACKSTACK_RECORD_PROFILE = "profile";
    public static final String BACKSTACK_RECORD_ABOUT = "about";
    public static final String BACKSTACK_RECORD_CONTENT_DENSITY = "content_density";
    public static final String BACKSTACK_RECORD_IMAGE_QUALITY = "image_quality";
    public static final String BACKSTACK_RECORD_SIGN_IN = "sign_in";
    public static final String BACKSTACK_RECORD_PIN_SIGNIN = "pin_signin";
    public static final String BACKSTACK_RECORD_DIGEST = "digest";
    public static final String BACKSTACK_RECORD_FEEDBACK = "feedback";
    /**
     * View references assigned in initUI; they stay null until onCreateView runs, so any method
     * touching them must run after view creation.
     */
    protected LinearLayout scrollViewContent;
    protected SettingsGroupView profileGroup;
    protected SettingsGroupView appGroup;
    protected SettingsGroupView news360Group;
    protected SettingsRowView editionsContainer;
    protected SettingsRowView mutedContainer;
    protected SettingsRowView notificationsContainer;
    protected SettingsRowView notificationsSwitchContainer;
    protected SwitchCompat notificationsSwitch;
    protected SettingsRowView shareWithFriendsContainer;
    protected SettingsRowView faqContainer;
    protected SettingsRowView feedbackContainer;
    protected SettingsRowView aboutContainer;
    protected LinearLayout signInContainer;
    protected SettingsRowView privacyPolicyContainer;
    protected SettingsRowView termsOfUseContainer;
    protected SettingsRowView userRulesContainer;
    protected FrameLayout avatarContainer;
    protected ImageView accountAvatarImageView;
    protected TextView signInTextView;
    protected FragmentViewContainer rootView;
    protected SettingsRowView nightModeContainer;
    protected SwitchCompat nightModeSwitch;
    protected SettingsRowView contentDensityContainer;
    protected SwitchCompat contentDensitySwitch;
    protected SettingsRowView imageQualityContainer;
    protected SettingsRowView pinSignInContainer;
    protected SettingsRowView javascriptContainer;
    protected SwitchCompat javascriptSwitch;
    protected SettingsRowView digestContainer;
    private static final int DIGEST_EMAIL_REQUEST_CODE = 10004;
    protected SettingsRowView digestEmailContainer;
    /**
     * Created in onViewCreated before initializeBlocks, because initializeBlocks reaches
     * loadAvatarImage through updateViews, updateSignInRow and updateAvatar, and would hit a null
     * loader otherwise.
     */
    private ImageLoader imageLoader;

    /**
     * Looked up on every call rather than cached, so it follows the currently attached activity;
     * getActivity() is null while detached.
     */
    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    /**
     * Resolved on each call, so callers always get the palette of whichever application scheme is
     * current, including right after a night-mode switch.
     */
    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    // region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener field is not saved with the instance, so a fragment recreated by the system
        // starts with null and must pick the host up again here.
        super.onCreate(savedInstanceState);
        restoreListener();
    }

    /**
     * Adopts the host activity as listener only when it implements SettingsFragmentListener;
     * otherwise the listener is left as it was, and the open-sub-screen methods then do nothing.
     */
    private void restoreListener() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof SettingsFragmentListener) {
            setListener((SettingsFragmentListener) activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root element's layout attributes are not resolved against
        // container, and the view comes back unattached for the fragment manager to add.
        View view = inflater.inflate(R.layout.fragment_settings, null);
        initUI(view);
        return view;
    }

    /**
     * Every lookup assumes the id exists in fragment_settings; a missing id leaves the field null
     * and fails later when the row is configured or colored.
     */
    private void initUI(View view) {
        this.scrollViewContent = (LinearLayout) view.findViewById(R.id.scroll_view_content);
        this.profileGroup = (SettingsGroupView) view.findViewById(R.id.profile_group);
        this.appGroup = (SettingsGroupView) view.findViewById(R.id.app_group);
        this.news360Group = (SettingsGroupView) view.findViewById(R.id.news360_group);
        this.editionsContainer = (SettingsRowView) view.findViewById(R.id.editions_container);
        this.mutedContainer = (SettingsRowView) view.findViewById(R.id.muted_container);
        this.notificationsContainer = (SettingsRowView) view.findViewById(R.id.notifications_container);
        this.digestEmailContainer = (SettingsRowView) view.findViewById(R.id.digest_email_container);
        this.notificationsSwitchContainer = (SettingsRowView) view.findViewById(R.id.notifications_switch_container);
        this.notificationsSwitch = (SwitchCompat) view.findViewById(R.id.notifications_switch);
        this.shareWithFriendsContainer = (SettingsRowView) view.findViewById(R.id.share_with_friends_container);
        this.faqContainer = (SettingsRowView) view.findViewById(R.id.faq_container);
        this.feedbackContainer = (SettingsRowView) view.findViewById(R.id.feedback_container);
        this.aboutContainer = (SettingsRowView) view.findViewById(R.id.about_container);
        this.signInContainer = (LinearLayout) view.findViewById(R.id.sign_in_container);
        this.avatarContainer = (FrameLayout) view.findViewById(R.id.avatar_container);
        this.privacyPolicyContainer = (SettingsRowView) view.findViewById(R.id.privacy_policy_container);
        this.termsOfUseContainer = (SettingsRowView) view.findViewById(R.id.terms_of_use_container);
        this.userRulesContainer = (SettingsRowView) view.findViewById(R.id.user_rules_container);
        this.accountAvatarImageView = (ImageView) view.findViewById(R.id.account_avatar_image_view);
        this.signInTextView = (TextView) view.findViewById(R.id.sign_in_text_view);
        this.rootView = (FragmentViewContainer) view.findViewById(R.id.root);
        this.nightModeContainer = (SettingsRowView) view.findViewById(R.id.night_mode_container);
        // The switch is searched inside its own row, so the id only needs to be unique within that
        // row; the same pattern is used for the JavaScript and content density switches.
        this.nightModeSwitch = (SwitchCompat) this.nightModeContainer.findViewById(R.id.night_mode_switch);
        this.pinSignInContainer = (SettingsRowView) view.findViewById(R.id.pin_signin_container);
        this.javascriptContainer = (SettingsRowView) view.findViewById(R.id.javascript_container);
        this.javascriptSwitch = (SwitchCompat) this.javascriptContainer.findViewById(R.id.javascript_switch);
        this.contentDensityContainer = (SettingsRowView) view.findViewById(R.id.content_density_mode_container);
        this.contentDensitySwitch = (SwitchCompat) this.contentDensityContainer.findViewById(R.id.content_density_switch);
        this.imageQualityContainer = (SettingsRowView) view.findViewById(R.id.image_quality_container);
        this.digestContainer = (SettingsRowView) view.findViewById(R.id.digest_container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must precede initializeBlocks, which may load the avatar through this loader.
        imageLoader = new ImageLoader();
        // Setting a click listener, even null, makes the root clickable, so taps on empty areas
        // are consumed here instead of reaching views underneath.
        view.setOnClickListener(null);

        // Order matters: listeners and the profile subscription first, then row visibility and
        // content, then colors, and only then the scheme subscription, so the first paint is done
        // directly rather than by callback.
        initListeners();
        initializeBlocks();
        updateColorScheme();
        getColorSchemeManager().addListener(this);
    }

    /**
     * Visibility set-up runs before updateViews on purpose: updateContentDensityView branches on
     * whether contentDensitySwitch is visible, which initContentDensityView decides. Layout
     * margins are applied last.
     */
    private void initializeBlocks() {
        initPinSignInView();
        initUserRulesView();
        initTermsOfUseView();
        initAboutView();
        initContentDensityView();
        initImageQualityView();
        initDigestView();
        initEditionView();
        initNotificationsSettings();
        updateNightModeView();
        updateJavascriptView();
        updateViews();
        updateLayoutByConfiguration();
    }

    /**
     * Mirrors the global scheme rather than a stored flag; updateColorScheme calls it too, so the
     * switch follows scheme changes made elsewhere.
     */
    private void updateNightModeView() {
        nightModeSwitch.setChecked(getColorScheme() == ColorScheme.Dark);
    }

    private void updateJavascriptView() {
        javascriptSwitch.setChecked(getSettings().isJavaScriptEnabled());
    }

    /**
     * Pin sign-in row shown only when the settings_pin_supported resource is true.
     */
    private void initPinSignInView() {
        boolean needShowPinSignIn = needShowPinSignIn();
        pinSignInContainer.setVisibility(needShowPinSignIn ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads a bool resource, so the answer can differ by resource qualifiers; protected so a
     * subclass can override the decision. The other needShow hooks follow the same pattern.
     */
    protected boolean needShowPinSignIn() {
        return getResources().getBoolean(R.bool.settings_pin_supported);
    }

    private void initAboutView() {
        boolean needShowAbout = needShowAbout();
        aboutContainer.setVisibility(needShowAbout ? View.VISIBLE : View.GONE);
    }

    protected boolean needShowAbout() {
        return getResources().getBoolean(R.bool.settings_about_supported);
    }

    private void initTermsOfUseView() {
        boolean needShowTermsOfUse = needShowTermsOfUse();
        termsOfUseContainer.setVisibility(needShowTermsOfUse ? View.VISIBLE : View.GONE);
    }

    protected boolean needShowTermsOfUse() {
        return getResources().getBoolean(R.bool.settings_terms_supported);
    }

    private void initUserRulesView() {
        boolean needShowUserRules = needShowUserRules();
        userRulesContainer.setVisibility(needShowUserRules ? View.VISIBLE : View.GONE);
    }

    protected boolean needShowUserRules() {
        return getResources().getBoolean(R.bool.settings_user_rules_supported);
    }

    /**
     * Exactly one of the two notification rows is visible: either an inline on/off switch bound to
     * the push flag, or a row that opens the full notifications sub-screen.
     */
    private void initNotificationsSettings() {
        if (needShowSimplePushSettings()) {
            notificationsContainer.setVisibility(View.GONE);
            notificationsSwitchContainer.setVisibility(View.VISIBLE);

            boolean pushEnabled = getSettings().isPushEnabled();
            notificationsSwitch.setChecked(pushEnabled);
        } else {
            notificationsContainer.setVisibility(View.VISIBLE);
            notificationsSwitchContainer.setVisibility(View.GONE);
        }
    }

    protected boolean needShowSimplePushSettings() {
        return getResources().getBoolean(R.bool.settings_simple_push_supported);
    }

    /**
     * Row shown only on screens smaller than XLARGE and when the host is not in list mode. The
     * inline switch is shown only above NORMAL. For example, a LARGE screen not in list mode shows
     * the row with its switch; a NORMAL screen shows the row without a switch, so taps open a
     * sub-screen; an XLARGE screen hides the row.
     */
    private void initContentDensityView() {
        boolean listMode = isListMode();
        int sizeParam = UIUtils.getSystemScreenLayoutSizeParam();
        boolean availableSplitView = sizeParam < Configuration.SCREENLAYOUT_SIZE_XLARGE && !listMode;
        boolean visibleSplitView = availableSplitView;

        contentDensityContainer.setVisibility(visibleSplitView ? View.VISIBLE : View.GONE);

        // The variable is reused here with a different meaning: it now decides whether the inline
        // switch is shown, not the row.
        availableSplitView = sizeParam > Configuration.SCREENLAYOUT_SIZE_NORMAL;

        contentDensitySwitch.setVisibility(availableSplitView ? View.VISIBLE : View.GONE);
        TextView textViewHint = contentDensityContainer.getTextViewHint();
        textViewHint.setVisibility(View.VISIBLE);
        textViewHint.setText(getString(R.string.settings_content_density_help));
        // When the switch is present, 150dp of right padding keeps the help text from running
        // under it; otherwise the hint spans the full width.
        int paddingRight = 0;
        if (availableSplitView) {
            paddingRight = (int) UIUtils.convertDipToPixels(150.f);
        }

        textViewHint.setPadding(textViewHint.getPaddingLeft(),
                textViewHint.getPaddingTop(),
                paddingRight,
                textViewHint.getPaddingBottom());
    }

    /**
     * False when no host listener is attached, so content density then behaves as if not in list
     * mode.
     */
    private boolean isListMode() {
        return listener != null && listener.isListMode();
    }

    private void initImageQualityView() {
        imageQualityContainer.getTextViewHint().setVisibility(View.VISIBLE);
    }

    private void initDigestView() {
        digestContainer.getTextViewHint().setVisibility(View.VISIBLE);
    }

    /**
     * Digest email row appears only for signed-in users, and its label and hint depend on whether
     * an address is already stored.
     */
    private void updateDigestEmailView() {
        updateDigestEmailViewVisibility();
        updateDigestEmailHint();
    }

    private void updateDigestEmailViewVisibility() {
        int visibility = isSignedIn() ? View.VISIBLE : View.GONE;
        digestEmailContainer.setVisibility(visibility);
    }

    /**
     * An empty or missing address shows the "set up" label with no hint; a stored address shows
     * the "change" label and the address as the hint.
     */
    private void updateDigestEmailHint() {
        String digestEmail = getDigestEmail();
        TextView textView = digestEmailContainer.getTextView();
        TextView textViewHint = digestEmailContainer.getTextViewHint();

        if (StringUtil.isNullOrEmpty(digestEmail)) {
            textView.setText(R.string.settings_digest_email_setup);
            textViewHint.setVisibility(View.GONE);
        } else {
            textView.setText(R.string.settings_digest_email_change);
            textViewHint.setVisibility(View.VISIBLE);
            textViewHint.setText(digestEmail);
        }
    }

    /**
     * The hint is made visible only when the row itself is shown; its text is filled in later by
     * updateCurrentEdition.
     */
    private void initEditionView() {
        boolean canChangeEdition = canChangeEdition();
        int itemVisibility = canChangeEdition ? View.VISIBLE : View.GONE;
        editionsContainer.setVisibility(itemVisibility);

        if (canChangeEdition) {
            editionsContainer.getTextViewHint().setVisibility(View.VISIBLE);
        }
    }

    protected boolean canChangeEdition() {
        return getResources().getBoolean(R.bool.editions_supported);
    }

    /**
     * contentDensityMode stays null when the user never chose one. With the switch shown, it is
     * checked for everything except LOW, so null, AUTO and HIGH all show as on. Without the
     * switch, the hint shows the mode's label, and null gives the generic help text.
     */
    private void updateContentDensityView() {
        SettingsManager.ContentDensityMode contentDensityMode = null;
        if (getSettings().isContentDensityModeSet()) {
            contentDensityMode = getSettings().getContentDensityMode();
        }

        if (contentDensitySwitch.getVisibility() == View.VISIBLE) {
            contentDensitySwitch.setChecked(contentDensityMode != SettingsManager.ContentDensityMode.LOW);
        } else {
            contentDensityContainer.getTextViewHint().setText(getContentDensityModeString(contentDensityMode));
        }
    }

    /**
     * Passes the stored quality straight to getImageQualityString, which needs it non-null.
     */
    private void updateImageQualityView() {
        com.torberel.news360app.settings.SettingsManager.ImageQuality imageQuality = getSettings().getImageQuality();
        imageQualityContainer.getTextViewHint().setText(getImageQualityString(imageQuality));
    }

    /**
     * Null means no choice yet and gives the help text; LOW and HIGH get their own labels, and any
     * other value, such as AUTO, shows as "mixed".
     */
    private String getContentDensityModeString(SettingsManager.ContentDensityMode contentDensityMode) {
        String modeString;

        if (contentDensityMode != null) {
            switch (contentDensityMode) {
                case LOW:
                    modeString = getString(R.string.settings_content_density_low);
                    break;

                case HIGH:
                    modeString = getString(R.string.settings_content_density_high);
                    break;

                default:
                    modeString = getString(R.string.settings_content_density_mixed);
            }
        } else {
            modeString = getString(R.string.settings_content_density_help);
        }

        return modeString;
    }

    /**
     * The hint is set first and the row is then shown only when a digest email exists.
     */
    private void updateDigestView() {
        updateDigestHint();
        updateDigestVisibility();
    }

    /**
     * Without a profile the hint is left untouched, so it keeps whatever text it had before.
     */
    private void updateDigestHint() {
        if (getProfile() != null) {
            Profile.Digest digest = getProfile().getDigest();
            digestContainer.getTextViewHint().setText(getDigestString(digest));
        }
    }

    private void updateDigestVisibility() {
        setDigestVisibility(!StringUtil.isNullOrEmpty(getDigestEmail()));
    }

    /**
     * Null when no profile is loaded yet; callers treat that like an empty address.
     */
    private String getDigestEmail() {
        return getProfile() != null ? getProfile().getDigestEmail() : null;
    }

    private void setDigestVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        digestContainer.setVisibility(visibility);
    }

    /**
     * Switching on a null enum throws NullPointerException, so the profile's digest must be set.
     * Any value outside NEVER, DAILY and WEEKLY yields an empty string.
     */
    private String getDigestString(Profile.Digest digest) {
        String modeString = "";
        switch (digest) {
            case NEVER:
                modeString = getString(R.string.settings_digest_off);
                break;

            case DAILY:
                modeString = getString(R.string.settings_digest_daily);
                break;

            case WEEKLY:
                modeString = getString(R.string.settings_digest_weekly);
                break;
        }

        return modeString;
    }

    /**
     * quality must be non-null for the switch; TEXT_ONLY, LOW and HIGH have their own labels, and
     * every other value falls back to the "auto" label.
     */
    private String getImageQualityString(com.torberel.news360app.settings.SettingsManager.ImageQuality quality) {
        String qualityText;

        switch (quality) {
            case TEXT_ONLY:
                qualityText = getString(R.string.settings_image_quality_text_only);
                break;

            case LOW:
                qualityText = getString(R.string.settings_image_quality_low);
                break;

            case HIGH:
                qualityText = getString(R.string.settings_image_quality_high);
                break;

            default:
                qualityText = getString(R.string.settings_image_quality_auto);
                break;
        }

        return qualityText;
    }

    /**
     * The color scheme is application-wide state held on the GApp instance, not in this fragment
     * or its settings.
     */
    private ColorScheme getColorScheme() {
        return GApp.instance.getColorScheme();
    }

    private void setColorScheme(ColorScheme colorScheme) {
        GApp.instance.setColorScheme(colorScheme);
    }

    /**
     * Without a loaded profile the notifications row stays visible but cannot be tapped.
     */
    private void updateNotifications() {
        boolean hasProfile = getProfile() != null;
        notificationsContainer.setEnabled(hasProfile);
    }

    /**
     * With a profile the edition's name is shown and the row enabled; this expects getEdition() to
     * be non-null whenever a profile exists. Without a profile the hint is cleared and the row
     * disabled.
     */
    private void updateCurrentEdition() {
        if (getProfile() != null) {
            String name = getProfile().getEdition().getName();
            editionsContainer.getTextViewHint().setText(name);
            editionsContainer.setEnabled(true);
        } else {
            editionsContainer.setEnabled(false);
            editionsContainer.getTextViewHint().setText("");
        }
    }

    /**
     * Row shown only when the profile has at least one muted theme; a missing profile, null list
     * or empty list all hide it.
     */
    private void updateMutedRow() {
        boolean hasMuted = false;
        Profile profile = getProfile();
        if (profile != null) {
            List<Theme> list = getProfile().getMuted();
            if ((list != null) && (list.size() > 0)) {
                hasMuted = true;
            }
        }

        mutedContainer.setVisibility(hasMuted ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the first space becomes a line break, so a name "first second third" shows as "first"
     * over "second third". The avatar is refreshed in both branches, so a signed-out user still
     * gets the default image set even though its container is hidden.
     */
    private void updateSignInRow() {
        if (isSignedIn()) {
            // The signed-in flag comes from settings, not the profile, so it can be true while the
            // profile is null; getUserName then returns the localized "profile" text instead of
            // failing.
            String text = getUserName(getUser()).replaceFirst(" ", "\n");
            signInTextView.setText(text);
            avatarContainer.setVisibility(View.VISIBLE);
            setSignInTypeface(FontsManager.FontStyle.Bold);
        } else {
            CharSequence text = getResources().getText(R.string.settings_sign_in);
            signInTextView.setText(text);
            avatarContainer.setVisibility(View.GONE);
            setSignInTypeface(FontsManager.FontStyle.Regular);
        }

        updateAvatar();
    }

    private void setSignInTypeface(FontsManager.FontStyle fontStyle) {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        signInTextView.setTypeface(fontsManager.getDefaultTypeface(fontStyle));
    }

    /**
     * Never returns null: full name first, then the plain name, then the localized "profile"
     * string when the user is null or both names are empty.
     */
    private String getUserName(User user) {
        String userName = null;

        if (user != null) {
            userName = user.getFullName();
            if (StringUtil.isNullOrEmpty(userName)) {
                userName = user.getName();
            }
        }

        if (StringUtil.isNullOrEmpty(userName)) {
            userName = getString(R.string.settings_profile);
        }

        return userName;
    }

    // endregion

    // region Avatar

    private void updateAvatar() {
        // A user avatar is loaded asynchronously through imageLoader; with none, the scheme's
        // default drawable is set at once.
        Image avatar = getAvatar();
        if (avatar != null) {
            loadAvatarImage(avatar);
        } else {
            applyDefaultAvatar();
        }
    }

    /**
     * Null when there is no profile, no user or no avatar; updateColorScheme uses the same check
     * to decide whether to repaint the default avatar.
     */
    private Image getAvatar() {
        User user = getUser();
        Image avatar = null;

        if (user != null) {
            avatar = user.getAvatar();
        }

        return avatar;
    }

    // endregion

    // region Public access

    private void updateControlsColor() {
        // Re-tints all four switches with the current scheme; a new switch on this screen needs
        // adding here to follow night mode.
        ViewColorUtils.updateSwitchColor(javascriptSwitch);
        ViewColorUtils.updateSwitchColor(nightModeSwitch);
        ViewColorUtils.updateSwitchColor(contentDensitySwitch);
        ViewColorUtils.updateSwitchColor(notificationsSwitch);
    }

    /**
     * Fetched per call from the application for the current activity; getProfile may return null
     * until a profile is loaded, and most row updates handle that case.
     */
    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    public User getUser() {
        return getProfile() != null ? getProfile().getUser() : null;
    }

    public boolean isSignedIn() {
        return getSettings().isUserSignedIn();
    }

    // endregion

    // region Helper methods

    @Override
    public void onDestroyView() {
        // Undoes the two registrations from initListeners and onViewCreated, so neither source
        // calls back into a fragment whose views are gone.
        super.onDestroyView();
        getProfileHolder().removeStateListener(this);
        getColorSchemeManager().removeListener(this);
    }

    /**
     * Refreshes every profile- and settings-dependent row. It runs at start-up, when the fragment
     * is shown again, and on each profile-holder state change.
     */
    private void updateViews() {
        updateNotifications();
        updateCurrentEdition();
        updateSignInRow();
        updateMutedRow();
        updateContentDensityView();
        updateImageQualityView();
        updateDigestView();
        updateDigestEmailView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the transition to visible triggers a refresh, since values may have changed in a
        // sub-screen while this fragment was hidden.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateViews();
        }
    }

    protected void initListeners() {
        // Paired with removeStateListener in onDestroyView; state changes arrive in
        // onProfileHolderStateChanged.
        getProfileHolder().addStateListener(this);

        editionsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditionSettings();
            }
        });
        mutedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMutedSettings();
            }
        });
        notificationsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationsSettings();
            }
        });
        notificationsSwitchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNotificationsSwitchClick();
            }
        });
        signInContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same row opens the profile sub-screen when signed in and the sign-in
                // activity otherwise; the choice is made at tap time from the settings flag.
                if (isSignedIn()) {
                    openProfileSettings();
                } else {
                    openSignIn();
                }
            }
        });
        privacyPolicyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicySettings();
            }
        });
        termsOfUseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsOfUseSettings();
            }
        });
        userRulesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserRulesSettings();
            }
        });
        aboutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAboutSettings();
            }
        });
        shareWithFriendsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTellFriendsDialog();
            }
        });
        faqContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFAQSettings();
            }
        });
        feedbackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFeedbackSettings();
            }
        });
        nightModeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNightModeClick();
            }
        });
        contentDensityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentDensityClick();
            }
        });
        javascriptContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJavascriptClick();
            }
        });
        imageQualityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageQualitySettings();
            }
        });
        digestContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDigestSettings();
            }
        });
        digestEmailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDigestEmailSettings();
            }
        });
        pinSignInContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPinSignIn();
            }
        });
    }

    /**
     * Tracks the share screen while the dialog is up, and its dismiss listener re-tracks
     * "Settings" so statistics return to this screen afterwards.
     */
    public void showTellFriendsDialog() {
        FragmentActivity activity = getActivity();
        TellFriends tellFriends = new TellFriends(activity);
        tellFriends.showShareDialog();
        tellFriends.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                trackCurrentScreen();
            }
        });
        getStatisticsDispatcher().trackScreen(activity, "Share with friends");
    }

    /**
     * The push flag is stored first so that updateRegistration runs after the new value is in
     * place; the switch is then set to the inverted old value to match.
     */
    private void onNotificationsSwitchClick() {
        boolean pushEnabled = getSettings().isPushEnabled();
        getSettings().setPushEnabled(!pushEnabled);

        FCMManager fcmManager = FCMManager.getInstance(getActivity());
        fcmManager.updateRegistration();

        notificationsSwitch.setChecked(!pushEnabled);
    }

    /**
     * The next state is taken from the switch, not from the scheme: an unchecked switch becomes
     * night mode. The global scheme is then set and the statistics color mode updated to match.
     */
    private void onNightModeClick() {
        boolean isNight = !nightModeSwitch.isChecked();
        nightModeSwitch.setChecked(isNight);

        ColorScheme scheme = isNight ? ColorScheme.Dark : ColorScheme.Light;
        setColorScheme(scheme);

        getStatisticsDispatcher().updateColorMode(ColorSchemeManager.getColorModeType(scheme));
    }

    /**
     * With the inline switch, a tap stores HIGH or LOW directly; without it, the tap opens the
     * full content density sub-screen.
     */
    private void onContentDensityClick() {
        if (contentDensitySwitch.getVisibility() == View.VISIBLE) {
            boolean isHigh = !contentDensitySwitch.isChecked();
            contentDensitySwitch.setChecked(isHigh);

            getSettings().setContentDensityMode(isHigh ? SettingsManager.ContentDensityMode.HIGH : SettingsManager.ContentDensityMode.LOW);
        } else {
            openContentDensitySettings();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void onJavascriptClick() {
        // The switch is flipped in code and the stored JavaScript flag updated to the same value,
        // so the two stay in step.
        boolean isEnabled = !javascriptSwitch.isChecked();
        javascriptSwitch.setChecked(isEnabled);

        getSettings().setJavaScriptEnabled(isEnabled);
    }

    /**
     * Called after the share dialog closes and after every activity result so statistics record
     * this screen again.
     */
    public void trackCurrentScreen() {
        getStatisticsDispatcher().trackScreen(getActivity(), "Settings");
    }

    /**
     * Uses the drawable of the current main scheme, so it must be reapplied after a scheme change;
     * updateColorScheme does this when there is no user avatar.
     */
    private void applyDefaultAvatar() {
        accountAvatarImageView.setImageDrawable(getMainColorScheme().getAvatarDrawable());
    }

    /**
     * On success the loaded bitmap replaces the image; any exception falls back to the default
     * avatar rather than leaving the previous image.
     */
    private void loadAvatarImage(Image image) {
        UserPicCommand command = new UserPicCommand(image);
        imageLoader.loadImage(command, new ImageCompletion() {

            @Override
            public void invoke(Bitmap result, Exception exception) {
                if (exception == null) {
                    accountAvatarImageView.setImageBitmap(result);
                } else {
                    applyDefaultAvatar();
                }
            }
        });
    }

    /**
     * Each open method builds a new fragment and hands it to the host with its back-stack tag;
     * with no listener the tap does nothing.
     */
    public void openEditionSettings() {
        EditionsSettingsFragment fragment = new EditionsSettingsFragment();
        SettingsFragmentListener listener = getListener();

        if (listener != null) {
            listener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_EDITIONS);
        }
    }

    public void openMutedSettings() {
        MutedSettingsFragment fragment = new MutedSettingsFragment();
        SettingsFragmentListener listener = getListener();

        if (listener != null) {
            listener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_MUTED);
        }
    }

    public void openNotificationsSettings() {
        NotificationsSettingsFragment fragment = new NotificationsSettingsFragment();
        SettingsFragmentListener listener = getListener();

        if (listener != null) {
            listener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_NOTIFICATIONS);
        }
    }

    public void openProfileSettings() {
        ProfileSettingsFragment fragment = new ProfileSettingsFragment();
        SettingsFragmentListener listener = getListener();
        if (listener != null) {
            listener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_PROFILE);
        }
    }

    public void openFAQSettings() {
        // The FAQ, privacy, terms and user-rules rows open their GlobalDefs URLs in whatever app
        // handles ACTION_VIEW, leaving this screen in the back stack.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalDefs.FAQ_URL));
        startActivity(intent);
    }

    public void openFeedbackSettings() {
        FeedbackSettingsFragment fragment = new FeedbackSettingsFragment();
        SettingsFragmentListener listener = getListener();

        if (listener != null) {
            listener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_FEEDBACK);
        }
    }

    public void openPrivacyPolicySettings() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalDefs.PRIVACY_POLICY_URL));
        startActivity(intent);
    }

    public void openTermsOfUseSettings() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalDefs.TERMS_OF_USE_URL));
        startActivity(intent);
    }

    public void openUserRulesSettings() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalDefs.USER_RULES_URL));
        startActivity(intent);
    }

    /**
     * Supported builds open the in-app About fragment; otherwise the About URL is opened. The row
     * is hidden when unsupported, so the URL branch runs only when this public method is called
     * from elsewhere.
     */
    public void openAboutSettings() {
        if (needShowAbout()) {
            AboutSettingsFragment fragment = new AboutSettingsFragment();
            SettingsFragmentListener listener = getListener();

            if (listener != null) {
                listener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_ABOUT);
            }
        } else {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalDefs.ABOUT_URL));
            startActivity(intent);
        }
    }

    public void openContentDensitySettings() {
        // Stores AUTO before opening when no mode was ever chosen, so the sub-screen starts with a
        // value. Back on this screen, AUTO falls to the default case and shows the "mixed" label.
        if (!getSettings().isContentDensityModeSet()) {
            getSettings().setContentDensityMode(SettingsManager.ContentDensityMode.AUTO);
        }

        ContentDensityFragment fragment = new ContentDensityFragment();
        SettingsFragmentListener listener = getListener();

        if (listener != null) {
            listener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_CONTENT_DENSITY);
        }
    }

    public void openImageQualitySettings() {
        ImageQualityFragment fragment = new ImageQualityFragment();
        SettingsFragmentListener listener = getListener();

        if (listener != null) {
            listener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_IMAGE_QUALITY);
        }
    }

    public void openDigestSettings() {
        DigestFragment fragment = new DigestFragment();
        SettingsFragmentListener listener = getListener();

        if (listener != null) {
            listener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_DIGEST);
        }
    }

    /**
     * Started from the fragment, so the result returns to this fragment's onActivityResult; the
     * slide animation is overridden right after launch. The pin and digest-email launchers follow
     * the same pattern.
     */
    public void openSignIn() {
        Intent intent = new Intent(getActivity(), SignInActivity.class);
        startActivityForResult(intent, SIGNIN_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.smart_screen_slide_from_right, R.anim.smart_screen_slide_to_left);
    }

    private void openPinSignIn() {
        Intent intent = new Intent(getActivity(), PinSigninActivity.class);
        startActivityForResult(intent, PIN_SIGNIN_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.smart_screen_slide_from_right, R.anim.smart_screen_slide_to_left);
    }

    public void openDigestEmailSettings() {
        Intent intent = new Intent(getActivity(), DigestEmailActivity.class);
        startActivityForResult(intent, DIGEST_EMAIL_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.smart_screen_slide_from_right, R.anim.smart_screen_slide_to_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tracking runs for every returning activity, whatever the request code or result.
        trackCurrentScreen();

        // Only a successful sign-in with result data and an attached listener notifies the host;
        // NEW_USER_PARAM defaults to false when the extra is absent.
        if (requestCode == SIGNIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null && listener != null) {
                boolean newUser = data.getBooleanExtra("NEW_USER_PARAM", false);
                listener.onSignInCompleted(newUser);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Margins and paddings come from dimension resources that may differ per configuration, so
        // they are reapplied whenever the configuration changes.
        updateLayoutByConfiguration();
    }

    private void updateLayoutByConfiguration() {
        updateScrollContentLayout();
        updateSignInLayout();
    }

    /**
     * Top and bottom padding both use the vertical list padding, and the side margins use the row
     * margin; this expects scrollViewContent's layout params to be MarginLayoutParams, or the cast
     * fails.
     */
    private void updateScrollContentLayout() {
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.settings_list_vertical_padding);
        scrollViewContent.setPadding(scrollViewContent.getPaddingLeft(), paddingTop,
                scrollViewContent.getPaddingRight(), paddingTop);

        int rowPadding = getResources().getDimensionPixelSize(R.dimen.settings_row_margin);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollViewContent.getLayoutParams();
        params.leftMargin = rowPadding;
        params.rightMargin = rowPadding;
    }

    /**
     * Indents the avatar from the left and gives the sign-in text equal left and right margins,
     * all taken from the row padding dimension.
     */
    private void updateSignInLayout() {
        int rowPadding = getResources().getDimensionPixelSize(R.dimen.settings_row_padding);

        ViewGroup.MarginLayoutParams avatarParams = (ViewGroup.MarginLayoutParams) avatarContainer.getLayoutParams();
        avatarParams.leftMargin = rowPadding;

        ViewGroup.MarginLayoutParams textParams = (ViewGroup.MarginLayoutParams) signInTextView.getLayoutParams();
        textParams.leftMargin = textParams.rightMargin = rowPadding;
    }

    // endregion

    // region ColorSchemeManagerListener

    @Override
    public void onColorSchemeChanged() {
        // Invoked by ColorSchemeManager for as long as the fragment is registered, which is from
        // onViewCreated until onDestroyView.
        updateColorScheme();
    }

    /**
     * The default avatar is reapplied only when the user has none, so a loaded user picture is not
     * replaced on a scheme change.
     */
    private void updateColorScheme() {
        updateBackgroundColor();
        updateDividerColors();

        updateNightModeView();
        updateControlsColor();

        if (getAvatar() == null) {
            applyDefaultAvatar();
        }
    }

    private void updateBackgroundColor() {
        // Both colors are read from the scheme current at call time and applied together to the
        // root container.
        int foreground = getMainColorScheme().getFragmentContainerForegroundColor();
        int background = getMainColorScheme().getFragmentContainerBackgroundColor();
        rootView.setColors(background, foreground);
    }

    /**
     * Sets the sign-in text color and asks every group and row to re-read its colors; a new row on
     * this screen must be added here or it keeps the old scheme.
     */
    protected void updateDividerColors() {
        int textColor = getMainColorScheme().getSettingsTextColor();
        signInTextView.setTextColor(textColor);

        profileGroup.updateColors();
        appGroup.updateColors();
        news360Group.updateColors();
        nightModeContainer.updateColors();
        contentDensityContainer.updateColors();
        editionsContainer.updateColors();
        javascriptContainer.updateColors();
        mutedContainer.updateColors();
        notificationsContainer.updateColors();
        notificationsSwitchContainer.updateColors();
        shareWithFriendsContainer.updateColors();
        faqContainer.updateColors();
        feedbackContainer.updateColors();
        aboutContainer.updateColors();
        privacyPolicyContainer.updateColors();
        termsOfUseContainer.updateColors();
        userRulesContainer.updateColors();
        digestContainer.updateColors();
        digestEmailContainer.updateColors();
        imageQualityContainer.updateColors();
        pinSignInContainer.updateColors();
    }

    // endregion

    // region Listener

    public void setListener(SettingsFragmentListener listener) {
        // Also set from onCreate when the host activity implements the interface; a later call
        // replaces that listener.
        this.listener = listener;
    }

    public SettingsFragmentListener getListener() {
        return listener;
    }

    // endregion

    @Override
    public void onProfileHolderStateChanged() {
        // Posted to the main thread before touching views; by the time it runs, the fragment may
        // be detached or its activity finishing, so the update is skipped in those cases.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    updateViews();
                }
            }
        });

    }

    /**
     * May be null. The open methods, isListMode and onActivityResult each check it before use.
     */
    protected SettingsFragmentListener listener;

    /**
     * Contract for the host: show a sub-screen fragment under a back-stack tag, learn of a
     * completed sign-in and whether it created a new user, and report list mode, which hides the
     * content density row.
     */
    public interface SettingsFragmentListener {
        public void onSettingsOpenFragment(Fragment fragment, String tag);

        public void onSignInCompleted(boolean newUser);

        boolean isListMode();
    }
}
