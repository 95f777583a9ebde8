package com.torberel.news360app.controller.main;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.article.MuteDialog;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.menu.MenuBlockerFragment;
import com.torberel.news360app.controller.menu.MenuFragment;
import com.torberel.news360app.controller.search.SearchFragment;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.controller.settings.profile.ProfileSettingsFragment;
import com.torberel.news360app.controller.share.Share;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.controller.soccer.profile.SoccerProfileFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsFragment;
import com.torberel.news360app.controller.soccer.recommendations.league.SoccerLeagueFragment;
import com.torberel.news360app.model.deprecated.model.base.ActionCancelledException;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.impressions.ImpressionsDataHolder;
import com.torberel.news360app.model.deprecated.model.saved.SavedHandler;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerSport;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.share.News360ShareProvider;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.snackbar.SnackbarToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.simonvt.menudrawer.DraggableDrawer;
import net.simonvt.menudrawer.MenuDrawer;

/**
 * Main screen hub: every fragment on the back stack reports to this activity, which owns
 * navigation, save/like/dislike/mute/share actions and headline impression bookkeeping.
 */
public class MainActivity extends BaseSocialAuthActivity implements FragmentManager.OnBackStackChangedListener,
        ArticleFragment.ArticleFragmentListener, ArticlePagerFragment.OnPageChangeListener,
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
        SaveListener, News360SearchView.News360SearchViewListener,
        ProfileHolder.StateListener,
        MenuDrawer.OnDrawerStateChangeListener {

    protected SearchFragment searchFragment;

    /**
     * Headlines already reported as seen; sendSeenImpressions skips anything in here so each
     * headline is counted once per first page load.
     */
    protected final Set<Headline> seenHeadlines = new HashSet<>();
    /**
     * Cleared together with seenHeadlines when the first page of a feed loads.
     */
    protected final Set<Headline> shownHeadlines = new HashSet<>();

    private Share shareUtil;

    protected DraggableDrawer mainDrawer;

    public interface OnMuteDialogDismissListener {
        void onDismiss(boolean isConfirmed, List<Tag> checkedCategories);
    }

    /**
     * Returns null for any screen that is neither recommendations nor menu, so callers must accept
     * a null search type.
     */
    private N360Statistics.SearchType getSearchType(String backStackEntry) {
        if (isRecommendationsScreen(backStackEntry))
            return N360Statistics.SearchType.SearchTypeExplorer;
        else if (isMenuScreen(backStackEntry))
            return N360Statistics.SearchType.SearchTypeMenu;
        return null;
    }

    @Override
    public void onSearchHeadlineClick(Headline headline, HeadlineViewHolder viewHolder) {
        trackOpenArticle(headline, N360Statistics.ArticleOpenEventPlace.SEARCH);
        // Throws if the search fragment has no view yet; the invalidate redraws the list before
        // the article opens on top of it.
        searchFragment.getView().invalidate();
        openArticle(headline, viewHolder);
    }

    @Override
    public void authorizeForPersonalization(SocialManager.ServiceType type, Service.AuthorizationCompletion onAuthorizationCompletion) {
        // The request goes out before the statistics event is sent, so statistics record the
        // chosen service even if authorization is still pending or fails.
        performAuthorizedSocialAction(type, true, onAuthorizationCompletion);
        sendPersonalizationStatistics(type, N360Statistics.PersonalizationPlace.PersonalizationPlaceExplore);
    }



    @Override
    public void onEntityLoaded(Tag data) {
        updateActionBarTitle(getTopBackStackEntryName());
    }



    @Override
    public void onHeadlinesListUpdated(HeadlinesDataHolder dataHolder) {
        // A first page means a fresh feed, so seen/shown sets reset and impressions for the new
        // list are counted again; later pages keep them.
        if (dataHolder.isFirstPage()) {
            seenHeadlines.clear();
            shownHeadlines.clear();
        }
        // Only the saved screen needs its overflow button refreshed, since the saved list content
        // can change what it offers.
        if (isSaved())
            updateOverflowButton(getTopBackStackEntryName());
        showFeedbackDialogIfNeeded();
        postShowLongTapHint();
    }

    @Override
    public void onHeadlinesPageChanged() {
        postShowLongTapHint();
    }



    /*
        Actions of back navigation
     */
    @Override
    public void onBackToHomeClick() {
        popBackStackToRoot();
        updateHome(true);
    }

    /**
     * Root is the bottom back stack entry, unless that entry is the menu screen, in which case the
     * menu stays and everything above it is popped.
     */
    protected void popBackStackToRoot() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 0) {
            // With the menu at index 0, popping from index 1 inclusive leaves the menu as the only
            // entry; with a single menu entry nothing is popped here.
            if (isMenuScreen(fragmentManager.getBackStackEntryAt(0).getName())) {
                if (fragmentManager.getBackStackEntryCount() > 1)
                    fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

        // An open drawer is only closed; otherwise the remaining bottom entry (such as the kept
        // menu screen) is popped too, so back-to-home from a closed drawer ends with an empty
        // stack.
        if (mainDrawer.getDrawerState() == MenuDrawer.STATE_OPEN) {
            mainDrawer.closeMenu(false);
        } else {
            if (fragmentManager.getBackStackEntryCount() > 0)
                fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // The menu fragment is made visible in both cases, since the root screen shows it.
        setMenuFragmentVisibility(View.VISIBLE);
    }

    /*
        Behavior for saving/sharing from feed
     */
    private N360Statistics.UserActionPlace getCurrentUserActionPlace() {
        // Actions taken from an article or article pager count as Article; everything else,
        // including a null fragment, counts as Grid.
        Fragment fragment = getCurrentScreenFragment();
        return (fragment instanceof ArticleFragment) || (fragment instanceof ArticlePagerFragment) ?
                N360Statistics.UserActionPlace.Article : N360Statistics.UserActionPlace.Grid;
    }

    @Override
    public void saveStory(final Headline headline, final AppStorage.SavedStateCompletion onStateRecognized) {
        final long id = headline.getId();
        AppStorage.getInstance(this).checkArticleSaveState(id, new AppStorage.SavedStateCompletion() {

            @Override
            public void invoke(boolean isSaved, boolean isDeleted) {
                // Toggle: an article that is neither saved nor deleted gets saved; one that is
                // saved or marked deleted gets removed from Saved.
                boolean store = !isSaved && !isDeleted;
                if (store) {
                    AppStorage.ArticleSavingMetadata metadata = new AppStorage.ArticleSavingMetadata(id);
                    metadata.trackingCode = headline.getTrackingCode();
                    AppStorage.getInstance(MainActivity.this).saveArticle(this, metadata, false, ArticleStorage.SyncType.Saved,
                            headline.getPublishDate().getTime());
                } else {
                    AppStorage.getInstance(MainActivity.this).deleteArticle(this, id, ArticleStorage.SyncType.Saved);
                }
                // Statistics and the callback report the new state, not the state found in
                // storage.
                getStatisticsDispatcher().save(store, getCurrentUserActionPlace());
                if (store) {
                    // The session save count only grows on saves, never drops on removal.
                    getSettings().setSessionSaveCount(getSettings().getSessionSaveCount() + 1);
                }
                // The second flag is always false because a toggle never leaves the article in the
                // deleted state.
                onStateRecognized.invoke(store, false);
            }
        });
    }

    public void showSaveToast(Snackbar snackbar) {
        // The longer first-time text appears once; the help flag is set as it is shown, so every
        // later save gets the short text.
        if (getSettings().isShowedHelp("ShowedSaveNotification")) {
            snackbar.setTextResource(R.string.action_save_notification);
        } else {
            getSettings().setShowedHelp("ShowedSaveNotification", true);
            snackbar.setTextResource(R.string.first_action_save_notification);
        }
        snackbar.setActionText(null);
        snackbar.show();
    }


    @Override
    public void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion onStateRecognized) {
        long id = headline.getId();
        AppStorage.getInstance(this).checkArticleSaveState(id, onStateRecognized);
    }

    @Override
    public void checkStoryLikedState(Headline headline, final AppStorage.LikedStateCompletion completion) {
        long id = headline.getId();
        AppStorage.getInstance(this).checkArticleLikeState(id, completion);
    }

    @Override
    public void likeStory(final Headline headline, final AppStorage.LikedStateCompletion completion) {
        final long id = headline.getId();
        AppStorage.getInstance(this).checkArticleLikeState(id, new AppStorage.LikedStateCompletion() {
            @Override
            public void invoke(boolean liked, boolean disliked) {
                // Toggle: the new liked state is the opposite of what storage reported.
                liked = !liked;
                if (liked) {
                    AppStorage.ArticleSavingMetadata metadata = new AppStorage.ArticleSavingMetadata(id);
                    metadata.trackingCode = headline.getTrackingCode();
                    AppStorage.getInstance(MainActivity.this).saveArticle(this, metadata, false, ArticleStorage.SyncType.Liked,
                            headline.getPublishDate().getTime());
                    // Liking and disliking exclude each other, so a new like clears a stored
                    // dislike before the callback runs.
                    if (disliked) {
                        disliked = false;
                        AppStorage.getInstance(MainActivity.this).setArticleDisliked(id, false, headline.getTrackingCode(), true);
                    }
                } else {
                    AppStorage.getInstance(MainActivity.this).deleteArticle(this, id, ArticleStorage.SyncType.Liked);
                }
                getStatisticsDispatcher().like(liked, getCurrentUserActionPlace());
                completion.invoke(liked, disliked);
            }
        });
    }

    public void showLikedToast(Snackbar snackbar) {
        if (getSettings().isShowedHelp("ShowedLikeNotification")) {
            snackbar.setTextResource(R.string.action_like_notification);
        } else {
            getSettings().setShowedHelp("ShowedLikeNotification", true);
            // The first-time like text is an HTML resource, so it goes through Html.fromHtml
            // unlike the plain save text.
            snackbar.setText(Html.fromHtml(getResources().getString(R.string.first_action_like_notification)));
        }
        snackbar.setActionText(null);
        snackbar.show();
    }

    @Override
    public void dislikeStory(final Headline headline, final AppStorage.LikedStateCompletion completion) {
        final long id = headline.getId();
        AppStorage.getInstance(this).checkArticleLikeState(id, new AppStorage.LikedStateCompletion() {
            @Override
            public void invoke(boolean liked, boolean disliked) {

                // Toggle: the new disliked state is the opposite of what storage reported.
                disliked = !disliked;

                // An empty name is used when the headline has no source, so mute statistics never
                // get a null name.
                final String sourceName = headline.getSource() != null ? headline.getSource().getName() : "";
                Profile profile = getProfile();
                AppStorage.getInstance(MainActivity.this).setArticleDisliked(id, disliked, headline.getTrackingCode(), true);
                if (disliked) {
                    // A dislike removes any like, so the callback reports liked as false.
                    AppStorage.getInstance(MainActivity.this).deleteArticle(this, id, ArticleStorage.SyncType.Liked);
                    liked = false;
                }
                else {
                    // Un-disliking also unmutes the headline's source if the profile had it muted,
                    // and records that unmute.
                    if (profile != null && profile.isThemeMuted(headline.getSource())) {
                        toggleMutedSource(headline, true);
                        getStatisticsDispatcher().mute(false, getCurrentUserActionPlace(), sourceName);
                    }
                }
                getStatisticsDispatcher().dislike(disliked, getCurrentUserActionPlace());

                completion.invoke(liked, disliked);
            }
        });
    }

    public void showDislikeSnackbar(Snackbar snackbar, View.OnClickListener mute) {
        snackbar.setText(getSnackbarMuteText());
        snackbar.setActionTextResource(R.string.mute_action);
        snackbar.show(mute, null);
    }

    public void showDislikedSnackbar(Snackbar snackbar, List<Tag> tags) {
        snackbar.setText(getDislikedSnackbarText(tags));
        snackbar.setActionText(null);
        snackbar.show();

    }

    /**
     * Zero tags gives the plain dislike text, one tag names it, two or more give just the count,
     * for example "3".
     */
    private String getDislikedSnackbarText(List<Tag> tags) {
        if (tags.size() == 0) {
            return getString(R.string.action_dislike_notification);
        } else if (tags.size() == 1) {
            return getString(R.string.action_single_mute_notification, tags.get(0).getName());
        } else {
            return getString(R.string.action_several_mute_notification, tags.size());
        }
    }

    private SpannableStringBuilder getSnackbarMuteText() {
        SpannableStringBuilder text = new SpannableStringBuilder(getResources().getString(R.string.mute_text));
        final String highlightString = getResources().getString(R.string.mute_highlight_text);
        // The highlight is applied only if the highlight text occurs in the message; a translation
        // without it shows plain text instead of failing.
        int pos = text.toString().indexOf(highlightString);
        if (pos != -1) {
            text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.snackbar_mute_highlight_color)), pos, pos + highlightString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    public void showMuteDialog(final Headline headline, final OnMuteDialogDismissListener dismissListener) {
        final ArrayList<Tag> tags = new ArrayList<>();
        // The source is added after the headline's elements unless it already is one of them, so
        // the dialog never lists it twice.
        tags.addAll(headline.getElements());
        Source source = headline.getSource();
        if (!tags.contains(source)) {
            tags.add(source);
        }
        final MuteDialog muteDialog = MuteDialog.createDialog(tags);
        // Needs a current screen fragment; the dialog lives in its child fragment manager.
        muteDialog.show(getCurrentScreenFragment().getChildFragmentManager(), "MuteDialog");
        muteDialog.setOnDismissListener(new MuteDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The profile is updated before the caller's listener runs, so the listener sees
                // the new muted themes.
                handleMuteDialogResult(muteDialog);
                if (dismissListener != null) {
                    dismissListener.onDismiss(muteDialog.isConfirmed(), muteDialog.getCheckedTags());
                }
            }
        });
    }

    private void handleMuteDialogResult(MuteDialog muteDialog) {
        // Cancelling the dialog changes nothing; on confirm, checked tags become muted and
        // unchecked ones unmuted.
        if (muteDialog.isConfirmed()) {
            for (Tag tag : muteDialog.getCheckedTags()) {
                // The membership checks keep statistics to real changes; tags already in the
                // wanted state send no event.
                if (!getProfile().isThemeMuted(tag)) {
                    getProfile().addMutedTheme(tag);
                    getStatisticsDispatcher().mute(true, getCurrentUserActionPlace(), tag.getName());
                }
            }
            for (Tag tag : muteDialog.getUncheckedTags()) {
                if (getProfile().isThemeMuted(tag)) {
                    getProfile().removeMutedTheme(tag);
                    getStatisticsDispatcher().mute(false, getCurrentUserActionPlace(), tag.getName());
                }
            }
        }
    }

    /**
     * isRemove true unmutes the headline's source, false mutes it.
     */
    private void toggleMutedSource(Headline headline, boolean isRemove) {
        if (isRemove)
            getProfile().removeMutedTheme(headline.getSource());
        else
            getProfile().addMutedTheme(headline.getSource());
    }

    @Override
    public void shareStory(final Headline headline) {
        if (headline == null)
            return;

        // Only one share session at a time; a pending one is cancelled before the new dialog
        // opens.
        if (shareUtil != null) {
            shareUtil.cancel();
            shareUtil = null;
        }

        // The place is read now, before the share dialog opens, so the event is tied to the screen
        // the share started from.
        final N360Statistics.UserActionPlace userActionPlace = getCurrentUserActionPlace();
        shareUtil = new Share(this, headline);
        shareUtil.setListener(new Share.ShareListener() {

            @Override
            public void sharedForAppEvent(ResolveInfo resolveInfo) {
                // Headline comes from shareUtil, which at callback time is the latest session.
                trackSharing(shareUtil.getHeadline(), resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name, userActionPlace);
            }

            @Override
            public void shareWithNews360Selected(News360ShareProvider provider, Headline headline) {
                shareHeadline(headline, provider.getServiceType());
                trackSharing(headline, provider.getShareId(), provider.getLabel(), userActionPlace);
            }
        });
        shareUtil.showShareDialog();
    }

    @Override
    public boolean isHeadlineFragmentVisible(HeadlineFragment headlineFragment) {
        String name = getTopBackStackEntryName();
        // A headline fragment counts as visible only when the top screen is a feed or soccer
        // screen and that fragment is the top headline fragment.
        if (isFeedScreen(name) || isAnySoccerScreen(name)) {
            if (extractTopHeadlineFragment() == headlineFragment)
                return true;
        }
        return false;
    }

    @Override
    public boolean isSoccerDetailsFragmentVisible(SoccerDetailsFragment soccerDetailsFragment) {
        String screenName = getTopBackStackEntryName();
        return (isAnySoccerScreen(screenName) && getTopSoccerFragment() == soccerDetailsFragment);
    }

    private void shareHeadline(Headline headline, SocialManager.ServiceType serviceType) {
        shareHeadline(headline, serviceType, new Service.ShareCompletion() {
            @Override
            public void invoke(Service service, Headline item, Exception exception) {
                onShareCompleted(service, item, exception);
            }
        });
    }

    public void onShareCompleted(Service service, Headline item, Exception exception) {
        // Only OneNote shares get a result toast; a null item means nothing was shared.
        if ((item != null) && (service.getType() == SocialManager.ServiceType.OneNote)) {
            onOneNoteShareCompleted(exception);
        }
    }

    void onOneNoteShareCompleted(Exception exception) {
        if (exception != null) {
            // A user cancel is silent; any other exception shows the failure toast.
            if (!(exception instanceof ActionCancelledException))
                showSnackbarToast(getString(R.string.sharing_onenote_fail));
        } else {
            showSnackbarToast(getString(R.string.sharing_onenote_success));
        }
    }

    /**
     * The app share counter and statistics always update, but the article is stored under Shared
     * only the first time it is shared.
     */
    void trackSharing(final Headline headline, final String appId, String appName, N360Statistics.UserActionPlace userActionPlace) {
        GApp.instance.increaseSharesCountForApp(appId);
        getStatisticsDispatcher().share(appName, userActionPlace);
        AppStorage.getInstance(this).checkArticleShareState(headline.getId(), new AppStorage.SharedStateCompletion() {
            @Override
            public void invoke(boolean shared) {
                if (!shared) {
                    AppStorage.ArticleSavingMetadata metadata = new AppStorage.ArticleSavingMetadata(headline.getId());
                    metadata.trackingCode = headline.getTrackingCode();
                    metadata.sharedAppName = appId;
                    AppStorage.getInstance(MainActivity.this).saveArticle(this, metadata, false, ArticleStorage.SyncType.Shared,
                            headline.getPublishDate().getTime());
                }
            }
        });
    }

    private void showSnackbarToast(String message) {
        // The application context is used so the toast can outlive this activity.
        SnackbarToast toast = new SnackbarToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }



    /*
        Show/hide toolbar
     */
    @Override
    public void hideToolbar(boolean animated) {
        // The animated flag is ignored; the app bar always collapses and expands with animation.
        getAppBar().setExpanded(false, true);
    }

    @Override
    public void showToolbar(boolean animated) {
        getAppBar().setExpanded(true, true);
    }

    // Provide implementations to fragments

    @Override
    public void openHeadline(final Headline headline, final HeadlineViewHolder holderFrom) {
        // Runs through the exclusive action manager so rapid taps cannot open two articles at
        // once.
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                // A local list shadows the seenHeadlines field; sendSeenImpressions still dedupes
                // against the field.
                List<Headline> seenHeadlines = new ArrayList<>();
                seenHeadlines.add(headline);
                sendSeenImpressions(seenHeadlines);
                sendOpenImpression(headline);
                //Stop fragment impression tracking
                HeadlineFragment headlineFragment = extractTopHeadlineFragment();
                // Impression tracking stops before the article covers the feed, so headlines
                // hidden behind it are not counted as seen.
                if (headlineFragment != null)
                    headlineFragment.stopImpressionsTracking();

                //Set read
                headline.setRead(true);

                N360Statistics.ArticleOpenEventPlace place = getCurrentArticleOpenPlace();
                // No theme name is sent for articles opened from Saved or when there is no current
                // theme.
                String themeName = place != N360Statistics.ArticleOpenEventPlace.SAVED && getCurrentTheme() != null ?
                        getCurrentTheme().getName() : null;
                trackOpenArticle(headline, place, themeName);
                openArticle(headline, holderFrom);
            }
        });
    }

    @Override
    public void openLeague(SoccerLeague league) {
        final N360Statistics.ThemePlace place = N360Statistics.ThemePlace.ThemePlaceActionPromo;
        getStatisticsDispatcher().themeChoose(league.getName(), place);
        getStatisticsDispatcher().openSoccerLeague(league.getName(), place);
        // League, match and soccer home promos all open from the right; openMatchOld uses the
        // match feed screen instead.
        openSoccerScreenFromRight(league);
    }

    @Override
    public void openMatch(SoccerMatch match) {
        getStatisticsDispatcher().openSoccerMatch(N360Statistics.ThemePlace.ThemePlaceActionPromo);
        openSoccerScreenFromRight(match);
    }

    @Override
    public void openMatchOld(SoccerMatch match) {
        getStatisticsDispatcher().openSoccerMatch(N360Statistics.ThemePlace.ThemePlaceActionPromo);
        showSoccerMatchFeedFragment(match);
    }

    @Override
    public void openSoccerHome() {
        getStatisticsDispatcher().openSoccerHome(N360Statistics.ThemePlace.ThemePlaceActionPromo);
        openSoccerScreenFromRight(new SoccerSport());
    }

    @Override
    public void sendSeenImpressions(List<Headline> headlines) {
        List<String> trackingCodes = new ArrayList<>();
        List<String> attributes = new ArrayList<>();
        // Fragment attributes are read once and shared by every headline in this batch.
        String fragmentAttributes = getFragmentAttributes();

        for (Headline headline : headlines) {

            // Headlines already seen are skipped entirely: no log, no tracking, no saved
            // impression.
            if (seenHeadlines.contains(headline)) {
                continue;
            }

            seenHeadlines.add(headline);
            // Getting text attributes about event
            if (headline.getTrackingCode() != null) {
                String headlineAttributes = getHeadlineAttributes(headline, fragmentAttributes, false);
                trackingCodes.add(headline.getTrackingCode());
                // trackingCodes and attributes grow together, so entries at the same index belong
                // to the same headline.
                attributes.add(headlineAttributes);

                Log.i("impr", "adding tracking code: " + headline.getTrackingCode() + ", id: " + headline.getId());
            }

            logSeenImpression(headline);

            sendSeenTracking(headline);
        }

        // Nothing is saved when no headline in the batch had a new tracking code, including for an
        // empty list.
        if (!trackingCodes.isEmpty()) {
            // Saving impressions
            ImpressionsDataHolder.getInstance().saveImpressions(trackingCodes, attributes);
        }
    }
}
