package com.torberel.news360app.controller.main;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookOperationCanceledException;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.actionpromo.ActionPromoEditionsDialog;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.article.PhoneArticleFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.intro.IntroActivity;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.menu.MenuBlockerFragment;
import com.torberel.news360app.controller.menu.MenuFragment;
import com.torberel.news360app.controller.recommendations.RecommendationsFragment;
import com.torberel.news360app.controller.recommendations.RecommendationsScreen;
import com.torberel.news360app.controller.search.SearchFragment;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.controller.settings.profile.ProfileSettingsFragment;
import com.torberel.news360app.controller.signin.SignInActivity;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.controller.soccer.profile.SoccerProfileFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsActivity;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsFragment;
import com.torberel.news360app.controller.soccer.recommendations.league.SoccerLeagueFragment;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.actionpromo.ConnectAccountsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.EditionsCard;
import com.torberel.news360app.model.deprecated.model.base.ActionCancelledException;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.saved.SavedHandler;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.toolbar.TabLayout;
import java.util.List;
import java.util.Locale;

import net.simonvt.menudrawer.DraggableDrawer;
import net.simonvt.menudrawer.MenuDrawer;

public class MainActivity extends BaseSocialAuthActivity implements FragmentManager.OnBackStackChangedListener,
        ArticleFragment.ArticleFragmentListener,
        ArticlePagerFragment.OnPageChangeListener,
        ColorSchemeManager.ColorSchemeManagerListener,
        HeadlineFragment.ActionPromoListener,
        HeadlineFragment.Listener,
        IntroFragment.PersonalizedIntroFragmentListener,
        InitialFragment.Listener,
        MenuBlockerFragment.MenuBlockerFragmentListener,
        MenuFragment.MenuFragmentListener,
        SearchFragment.SearchFragmentListener,
        SettingsFragment.SettingsFragmentListener,
        ProfileSettingsFragment.ProfileSettingsFragmentListener,
        SoccerDetailsFragment.Listener,
        SoccerProfileFragment.Listener,
        SoccerRecommendationsFragment.Listener,
        SoccerLeagueFragment.Listener,
        BaseDataHolder.ImageLoadedListener,
        SavedHandler.SaveHandlerListener,
        UserDataHolder.UserSignInListener,
        SaveListener,
        News360SearchView.News360SearchViewListener,
        ProfileHolder.StateListener,
        MenuDrawer.OnDrawerStateChangeListener {

    public interface OnMuteDialogDismissListener {
        void onDismiss(boolean action, List<Tag> list);
    }

    protected boolean isActive = false;

    protected View blockerView;

    protected DraggableDrawer mainDrawer;
    protected HintView swipeDownHint;
    protected HintView actionbarAddHint;
    protected HintView longTapHint;

    private Runnable swipeDownRunnable;
    protected ViewGroup root;

    private TabLayout tabs;
    protected MenuItem addButton;

    /**
     * Maps the stored sign-in type to a social service; any other value gives null.
     */
    private SocialManager.ServiceType convertSignInType(SettingsManager.SignIn signInType) {
        SocialManager.ServiceType serviceType = null;
        switch (signInType) {
            case FACEBOOK:
                serviceType = SocialManager.ServiceType.Facebook;
                break;
            case TWITTER:
                serviceType = SocialManager.ServiceType.Twitter;
                break;
            case GOOGLE_ID:
                serviceType = SocialManager.ServiceType.Google;
                break;
        }
        return serviceType;
    }

    @Override
    public void onConnectAccount(final ConnectAccountsCard card, final SocialManager.ServiceType serviceType) {
        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(card);
        // The blocker view stays visible while authorization runs, covering the screen until the
        // completion callback fires.
        blockerView.setVisibility(View.VISIBLE);
        performAuthorizedSocialAction(serviceType, true, new Service.AuthorizationCompletion() {
            @Override
            public void invoke(Service service, Exception error) {
                // The blocker shown before the authorization is hidden on every outcome, success
                // or error.
                blockerView.setVisibility(View.INVISIBLE);
                if (error == null) {
                    // Personalization is allowed for the service before the account is connected.
                    SocialManager.getInstance(MainActivity.this).allowPersonalizationForService(service);
                    connectAccount(serviceType);
                } else {
                    showSocialError(serviceType, error);
                }
            }
        });

        sendPersonalizationStatistics(serviceType, N360Statistics.PersonalizationPlace.PersonalizationPlaceExplore);
    }

    /**
     * Reports a failed social authorization as a snackbar naming the service.
     */
    private void showSocialError(SocialManager.ServiceType serviceType, Exception error) {
        // Cancellations by the user are not reported
        boolean isCancel = (error instanceof FacebookOperationCanceledException) || (error instanceof ActionCancelledException);
        if (!isCancel) {
            String localizedName = SocialManager.getServiceLocalizedName(this, serviceType);
            String errorMessage = String.format(Locale.US, this.getResources().getString(R.string.signin_service_error), localizedName);
            showSnackbarToast(errorMessage);
        }
    }

    @Override
    public void onExplorePressed() {
        // Handled by ExclusiveActionManager, like the other promo buttons, so only one of these
        // actions runs at a time.
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                showExploreFromActionPromo();
            }
        });
    }

    private void showExploreFromActionPromo() {
        boolean isTabHidden = isTabsVisible();

        addMenuBackRecord();

        if (isTabHidden) {
            tabs.setVisibility(View.VISIBLE);
            tabs.clearAnimation();
        }

        showRecommendationsFragment(true);
        // Runs once the drawer animation ends: refreshes the action bar and lets the
        // recommendations screen know the animation finished.
        setupExplicitDrawerListener(new Runnable() {
            @Override
            public void run() {
                updateCurrentActionBar();

                RecommendationsScreen screen = getRecommendationsFragment();
                if (screen != null && screen instanceof RecommendationsFragment) {
                    ((RecommendationsFragment) screen).onAnimationFinished();
                }
            }
        });

        // Opening the drawer is posted to the main handler so it runs after the fragment change
        // and listener setup above.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mainDrawer.openMenu(true);
            }
        });
    }

    @Override
    public void onChangeEditionPressed(final EditionsCard card) {
        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(card);

        final ActionPromoEditionsDialog dialog = new ActionPromoEditionsDialog();
        dialog.setCard(card);
        dialog.setListener(new ActionPromoEditionsDialog.Listener() {
            @Override
            public void onChangeEdition(EditionsCard card, Edition edition) {
                onActionPromoEditionChanged(card, edition);
                dialog.dismiss();
            }

            @Override
            public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
                HeadlineFragment headlineFragment = extractMainHeadlineFragment();
                if (headlineFragment != null) {
                    headlineFragment.loadImage(image, size, completion);
                }
            }
        });
        dialog.show(this.getSupportFragmentManager(), "");
    }

    @Override
    public void onSetupHomeFeedPressed() {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                setupHomeFeed();
            }
        });
    }

    private void setupHomeFeed() {
        // When the soccer home is hidden, setup goes to soccer recommendations instead of the
        // personalized intro.
        if (isSoccerHomeHidden()) {
            showSoccerRecommendations(true);
        } else {
            showPersonalizedIntro();
        }
    }

    private void showPersonalizedIntro() {
        // Without a profile the intro is not started.
        if (this.getProfile() != null) {
            this.getStatisticsDispatcher().introStartAP(com.torberel.news360app.controller.application.SettingsManager.getInstance(this).getLaunchesCount());
            GApp.getProfileHolder(this).startIntro();
            Intent intent = new Intent(this, IntroActivity.class);
            this.startActivityForResult(intent, 43691);
            // Passing 0, 0 turns off the activity transition animation.
            this.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onSignInPressed() {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                showSignInActivity();
            }
        });
    }

    private void showSignInActivity() {
        Intent intent = new Intent(this, SignInActivity.class);
        intent.putExtra("NEW_USER_PARAM", true);
        startActivityForResult(intent, 43690);
    }

    @Override
    public void onSetupSoccerPressed() {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                showSoccerRecommendations(true);
            }
        });
    }

    private void showSoccerRecommendations(boolean isSetup) {
        Intent intent = new Intent(this, SoccerRecommendationsActivity.class);
        intent.putExtra("EXTRA_IS_SETUP", isSetup);
        this.startActivityForResult(intent, 43692);
        this.overridePendingTransition(0, 0);
    }

    private void onActionPromoEditionChanged(EditionsCard card, Edition edition) {
        // The profile is updated and synced only when the chosen edition differs from the current
        // one; the card is still marked updated either way.
        if (getProfile().getEdition().getId() != edition.getId()) {
            getProfile().updateEdition(edition);
            getProfileHolder().syncProfile(0L);
        }

        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(card);

        card.setUpdated(true);
        HeadlineFragment headlineFragment = extractMainHeadlineFragment();
        if (headlineFragment != null) {
            headlineFragment.updateEditionsCard(card);
        }
    }

    @Override
    public void onSettingsOpenFragment(final Fragment fragment, final String name) {
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                final FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The four animations cover entering and leaving on push, then entering and
                // leaving on pop.
                transaction.setCustomAnimations(R.anim.smart_screen_slide_from_right, R.anim.smart_screen_slide_to_left, R.anim.smart_screen_slide_from_left, R.anim.smart_screen_slide_to_right);
                // commitAllowingStateLoss lets the transaction commit even after the activity
                // state has been saved; the screen is added to the back stack under the given name
                // so back returns to the previous settings screen.
                transaction.replace(R.id.settings_container, fragment).addToBackStack(name).commitAllowingStateLoss();
            }
        });
    }

    private void postShowSwipeDownHint() {
        // The null check on swipeDownRunnable keeps at most one pending swipe-down hint; a second
        // call while one is waiting does nothing.
        if (canShowSwipeDownHint(getTopBackStackEntryName()) && shouldShowSwipeDownHint() && swipeDownRunnable == null) {
            swipeDownRunnable = new Runnable() {
                @Override
                public void run() {
                    String name = getTopBackStackEntryName();
                    if (canShowSwipeDownHint(name) && shouldShowSwipeDownHint()) {
                        showSwipeDownHint();
                        onSwipeDownHintShowed();
                    }
                    // Clearing the field after the run, whether or not the hint was shown, lets a
                    // later call schedule a new one.
                    swipeDownRunnable = null;
                }
            };
            // The hint is posted ten seconds ahead, so the conditions are checked twice: once here
            // to decide whether to schedule, and again in the runnable, because the back stack,
            // open hints or list mode may change during the delay.
            root.postDelayed(swipeDownRunnable, 10000L);
        }
    }

    /**
     * Cancels a pending swipe-down hint and clears the field so that postShowSwipeDownHint can
     * schedule again.
     */
    private void removePostShowSwipeDown() {
        if (swipeDownRunnable != null) {
            root.removeCallbacks(swipeDownRunnable);
            swipeDownRunnable = null;
        }
    }

    private void showSwipeDownHint() {
        TextView text = (TextView) swipeDownHint.findViewById(R.id.text);
        text.setTypeface(FontsManager.getInstance(this).getDefaultTypeface());
        // The hint hides itself after four seconds.
        swipeDownHint.show(4000L);
    }

    private void onSwipeDownHintShowed() {
        this.getSettings().incrementHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.SWIPE_DOWN);
        // The next swipe-down hint is allowed two launches later; for example, shown on launch 5,
        // it can appear again from launch 7.
        this.getSettings().setNextSwipeDownHintSessionCount(this.getSettings().getLaunchesCount() + 2);
    }

    /**
     * The swipe-down hint never shows on smartphones, while another main hint is visible, while
     * the menu blocker is needed, off a main screen, or in list mode.
     */
    protected boolean canShowSwipeDownHint(String name) {
        boolean needShowMenuBlocker = needShowMenuBlocker();

        return !DeviceManager.getInstance(this).isSmartphone()
                && canShowMainHint()
                && !needShowMenuBlocker
                && isAnyMainScreen(name)
                && !isListMode();
    }

    private boolean shouldShowSwipeDownHint() {
        int sessionsCount = getSettings().getLaunchesCount();

        // The swipe-down hint is shown at most three times in total, and only once the launch
        // count has reached the stored next-session count.
        return getSettings().getHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.SWIPE_DOWN) < 3
                && sessionsCount >= getSettings().getNextSwipeDownHintSessionCount();
    }

    private void postShowActionbarAddHint() {
        if (canShowActionbarAddHint() && shouldShowActionbarAddHint()) {
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The conditions are checked again after the one-second delay because the
                    // button state or other hints may have changed.
                    if (canShowActionbarAddHint() && shouldShowActionbarAddHint()) {
                        showActionbarAddHint();
                        // The count goes up only when the hint was actually shown, so a skipped
                        // attempt can be retried.
                        getSettings().incrementHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.ACTIONBAR_ADD);
                    }
                }
            }, 1000L);
        }
    }

    private void showActionbarAddHint() {
        showActionbarTagHint(getString(R.string.main_hint_actionbar_add));
    }

    private void showActionbarLoveHint() {
        showActionbarTagHint(getString(R.string.main_hint_actionbar_love));
    }

    private void showActionbarTagHint(String text) {
        TextView hintText = (TextView) actionbarAddHint.findViewById(R.id.text);
        hintText.setTypeface(FontsManager.getInstance(this).getDefaultTypeface());
        hintText.setText(text);
        // The hint must be measured before its width can be used to place it against the add
        // button.
        actionbarAddHint.measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED));
        // Place the hint under the add button of the action bar
        Rect r = new Rect();
        MenuItemCompat.getActionView(addButton).getGlobalVisibleRect(r);
        int delta = (int) UIUtils.convertDipToPixels(72.0F);
        // Puts the hint's right edge 72 dp to the right of the add button's center.
        int left = r.centerX() - actionbarAddHint.getMeasuredWidth() + delta;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actionbarAddHint.getLayoutParams();
        params.leftMargin = left;
        int imageSize = (int) UIUtils.convertDipToPixels(2.0F);
        // Lifts the hint by 2 dp so it overlaps the bottom of the translucent top bar.
        params.topMargin = getTranslucentTopPadding() - imageSize;
        actionbarAddHint.setLayoutParams(params);
        actionbarAddHint.show(4000L);
    }

    private void hideActionbarAddHint() {
        actionbarAddHint.setVisibility(View.GONE);
    }

    private boolean canShowActionbarAddHint() {
        // The add hint is skipped when the add button is absent, hidden, or its tagged view is
        // already selected.
        return (addButton != null) && canShowMainHint() && addButton.isVisible() && !MenuItemCompat.getActionView(addButton).findViewById(R.id.tagged).isSelected();
    }

    private boolean canShowActionbarLoveHint() {
        View v = MenuItemCompat.getActionView(addButton).findViewById(R.id.tagged);
        boolean isSelected = v.isActivated() && v.isSelected();

        return (addButton != null) && canShowMainHint() && addButton.isVisible() && !isSelected;
    }

    private boolean shouldShowActionbarAddHint() {
        // The add and love hints each show only once, while their display count is still zero.
        return this.getSettings().getHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.ACTIONBAR_ADD) == 0;
    }

    private boolean shouldShowActionbarLoveHint() {
        return this.getSettings().getHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.ACTIONBAR_LOVE) == 0;
    }

    private boolean canShowLongTapHint(String name) {
        // Callers must keep the main fragment an InitialFragment, because it is cast here once it
        // is non-null.
        Fragment fragment = getMainFragment();
        return fragment != null && canShowMainHint() && isMainScreen(name) && ((InitialFragment) fragment).canShowLongTapHint();
    }

    private boolean shouldShowLongTapHint() {
        int sessionsCount = getSettings().getLaunchesCount();
        int nextHintSession = getSettings().getNextLongTapHintSessionCount();
        // The long-tap hint is shown only once, only from the stored launch count onwards, and not
        // in saved or menu-blocked states.
        return getSettings().getHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.LONG_TAP) == 0
                && sessionsCount >= nextHintSession
                && !isSaved()
                && !isMenuBlocked();
    }

    private void postShowLongTapHint() {
        if (shouldShowLongTapHint()) {
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity may have left the foreground during the one-second delay; the
                    // hint is then skipped and, since the count is not incremented, can come back
                    // later.
                    if (!isActive) {
                        return;
                    }

                    String name = getTopBackStackEntryName();
                    if (canShowLongTapHint(name) && shouldShowLongTapHint()) {
                        HeadlineFragment headlineFragment = extractMainHeadlineFragment();
                        // The headline fragment supplies where the hint should point; with no rect
                        // nothing is shown and the display count stays unchanged.
                        Rect rect = headlineFragment.getLongTapHintRect();
                        if (rect != null) {
                            showLongTapHint(rect);
                            getSettings().incrementHintDisplayCount(com.torberel.news360app.controller.application.SettingsManager.HintType.LONG_TAP);
                        }
                    }
                }
            }, 1000L);
        }
    }

    private void showLongTapHint(Rect rect) {
        TextView text = (TextView) longTapHint.findViewById(R.id.text);
        text.setTypeface(FontsManager.getInstance(this).getDefaultTypeface());
        // The hint is measured first so its measured width and height are valid for the placement
        // below.
        longTapHint.measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED));
        // Center the hint over the rect, kept inside the window with an inset
        int inset = (int) UIUtils.convertDipToPixels(35.0F);
        // Centers the hint horizontally on the rect, then clamps it between the inset and the
        // window width minus hint width minus inset; for a 1080 px window, a 400 px hint and a 35
        // px inset, left stays within 35..645.
        int left = rect.centerX() - longTapHint.getMeasuredWidth() / 2;
        int maxRight = UIUtils.getWindowWidth(GApp.instance) - longTapHint.getMeasuredWidth() - inset;
        left = Math.min(Math.max(left, inset), maxRight);
        int maxTop = getTranslucentTopPadding() + inset;
        // Places the hint above the rect but never higher than the translucent top padding plus
        // the inset.
        int top = Math.max(rect.top - longTapHint.getMeasuredHeight() + inset, maxTop);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) longTapHint.getLayoutParams();
        params.leftMargin = left;
        // Margins are relative to the drawer, so its top offset is subtracted from the window
        // coordinate.
        params.topMargin = top - mainDrawer.getTop();
        longTapHint.setLayoutParams(params);
        longTapHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLongTapHint();
            }
        });
        // Tapping the hint hides it before its four-second timeout ends.
        longTapHint.show(4000L);
    }

    private void hideLongTapHint() {
        longTapHint.setVisibility(View.GONE);
    }

    /**
     * Only one of the three main hints is visible at a time; any showing hint blocks the others.
     */
    private boolean canShowMainHint() {
        boolean isSwipeDownHintShowed = swipeDownHint.isShown();
        boolean isActionbarHintShowed = actionbarAddHint.isShown();
        boolean isLongTapHintShowed = longTapHint.isShown();

        return !(isSwipeDownHintShowed || isActionbarHintShowed || isLongTapHintShowed);
    }

    @Override
    public void finishIntro() {

    }

    @Override
    protected View getAuthWebViewProgress(int type) {
        return null;
    }

    protected int getCloseAnimation(boolean image) {
        if (image) {
            return R.anim.slide_to_right;
        } else {
            return R.anim.slide_to_bottom;
        }
    }

    @Override
    public boolean isMenuButtonsDisplayed() {
        return true;
    }

    @Override
    public boolean isMenuEditSupported() {
        return true;
    }

    @Override
    public void onChange(SaveListener.SaveListenerParams args) {
        // Save changes may come in off the main thread, so the saved progress is updated on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSavedProgress(getTopBackStackEntryName());
            }
        });
    }

    @Override
    public void onHideActionBar(boolean animated) {
        super.onHideActionBar(animated);

        // The hide is forwarded only to article fragments whose view exists, so a fragment without
        // a view is not touched.
        Fragment fragment = getCurrentScreenFragment();
        if (fragment instanceof PhoneArticleFragment && fragment.getView() != null) {
            ((PhoneArticleFragment) fragment).onHideActionBar(animated);
        } else if (fragment instanceof ArticlePagerFragment && fragment.getView() != null) {
            ((ArticlePagerFragment) fragment).onHideActionBar(animated);
        }
    }

    @Override
    public void onShowActionBar(boolean animated) {
        super.onShowActionBar(animated);

        // The show is forwarded only to article fragments whose view exists, so a fragment without
        // a view is not touched.
        Fragment fragment = getCurrentScreenFragment();
        if (fragment instanceof PhoneArticleFragment && fragment.getView() != null) {
            ((PhoneArticleFragment) fragment).onShowActionBar(animated);
        } else if (fragment instanceof ArticlePagerFragment && fragment.getView() != null) {
            ((ArticlePagerFragment) fragment).onShowActionBar(animated);
        }
    }
}
