package com.torberel.news360app.controller.main;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseSocialAuthActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.menu.MenuBlockerFragment;
import com.torberel.news360app.controller.menu.MenuFragment;
import com.torberel.news360app.controller.search.SearchFragment;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.controller.settings.profile.ProfileSettingsFragment;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.controller.soccer.profile.SoccerProfileFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsFragment;
import com.torberel.news360app.controller.soccer.recommendations.league.SoccerLeagueFragment;
import com.torberel.news360app.model.deprecated.model.articles.ArticleStatistics;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.impressions.ImpressionsDataHolder;
import com.torberel.news360app.model.deprecated.model.saved.SavedHandler;
import com.torberel.news360app.model.deprecated.model.tracking.TrackingHolder;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.utils.AnimationHelper;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.toolbar.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.simonvt.menudrawer.MenuDrawer;

public class MainActivity extends BaseSocialAuthActivity implements FragmentManager.OnBackStackChangedListener,
        ArticleFragment.ArticleFragmentListener, ArticlePagerFragment.OnPageChangeListener,
        ColorSchemeManager.ColorSchemeManagerListener, HeadlineFragment.ActionPromoListener, HeadlineFragment.Listener,
        IntroFragment.PersonalizedIntroFragmentListener, InitialFragment.Listener,
        MenuBlockerFragment.MenuBlockerFragmentListener, MenuFragment.MenuFragmentListener,
        SearchFragment.SearchFragmentListener, SettingsFragment.SettingsFragmentListener,
        ProfileSettingsFragment.ProfileSettingsFragmentListener, SoccerDetailsFragment.Listener,
        SoccerProfileFragment.Listener, SoccerRecommendationsFragment.Listener, SoccerLeagueFragment.Listener,
        BaseDataHolder.ImageLoadedListener, SavedHandler.SaveHandlerListener, UserDataHolder.UserSignInListener,
        SaveListener, News360SearchView.News360SearchViewListener, ProfileHolder.StateListener,
        MenuDrawer.OnDrawerStateChangeListener {

    protected static final String TAG_ARTICLE = "article";
    protected static final String TAG_FEED = "feed";
    protected static final String TAG_SETTINGS = "settings";

    protected static final long TABS_VISIBILITY_ANIMATION_DELAY = 200;
    private static final long TABS_VISIBILITY_ANIMATION_DURATION = 300;

    protected final Set<Headline> shownHeadlines = new HashSet<>();

    protected ViewGroup root;
    protected ViewGroup fragmentContainer;

    protected HintView swipeDownHint;

    protected TrackingHolder trackingHolder;

    private TabLayout tabs;

    @Override
    public void onArticleFragmentPageChanged(int page) {
        HeadlineFragment fragment = getLatestHeadlineFragment();
        fragment.setHeadlineIndexToRestore(page);
    }

    public void sendOpenImpression(Headline headline) {
        List<String> impressions = Collections.singletonList(headline.getTrackingCode());
        List<String> impressionParams = Collections.singletonList(getHeadlineAttributes(headline, getFragmentAttributes(), true));
        ImpressionsDataHolder.getInstance().saveImpressions(impressions,impressionParams);
    }

    private String getHeadlineAttributes(Headline headline, String attributes, boolean addDefaultAttributes) {
        return ArticleStatistics.addHeadlineAttributes(attributes, headline, addDefaultAttributes, ";");
    }

    private String getFragmentAttributes() {
        Theme theme = getLatestHeadlineFragment().getCurrentTheme();

        String attributes = ImpressionsDataHolder.getEditionAttribute(getEditionId(this));
        String screenOrTagAttributes = "";
        if(isSaved()) {
            screenOrTagAttributes = ImpressionsDataHolder.getScreenAttribute("saved");
        } else if(theme != null) {
            screenOrTagAttributes = ImpressionsDataHolder.getTagAttribute(theme.getId());
        }

        // Joins the edition attribute and the screen or tag attribute with ";" only when both are
        // non-empty, so no empty ";" parts appear. The saved screen wins over the current theme.
        if(screenOrTagAttributes.length() > 0) {
            if(attributes.length() > 0) {
                attributes += ";";
            }
            attributes += screenOrTagAttributes;
        }

        return attributes;
    }

    protected long getEditionId(Context context) {
        return getSettingsManager(context).getEditionId();
    }

    private com.torberel.news360app.controller.application.SettingsManager getSettingsManager(Context context) {
        return com.torberel.news360app.controller.application.SettingsManager.getInstance(context);
    }

    private void logSeenImpression(Headline headline) {
        N360StatisticsDispatcher.getProxy(this).seenImpression();
        if(headline.isPromoted()) {
            N360StatisticsDispatcher.getProxy(this).promoSeenImpression();
        }
    }

    private void sendSeenTracking(Headline headline) {
        trackingHolder.trackImpression(headline);
    }
    @Override
    public boolean needSendShownImpressions() {
        return DeviceManager.getInstance(this).isSmartphone();
    }

    @Override
    public void sendShownImpressions(List<Headline> headlines) {
        for (Headline headline: headlines) {
            // Each headline counts as shown once per activity, using Headline equality; headlines
            // with no tracking code are still recorded but not counted.
            if (!shownHeadlines.contains(headline)) {
                shownHeadlines.add(headline);
                if(headline.getTrackingCode() != null) {
                    N360StatisticsDispatcher.getProxy(this).shownImpression();
                }
            }
        }
    }
    @Override
    public void openArticle(Headline article) {
        openArticle(article, null);
    }

    public void openArticle(Headline article, HeadlineViewHolder holder) {
        // Taps are ignored while the main drawer is opening, closing or open.
        if (!isMainDrawerIdle()) {
            return;
        }

        // Articles found in the current feed open in a pager over those headlines; others open
        // alone.
        List<Headline> screenHeadlines = getCurrentScreenHeadlines();
        boolean isArticleInScreen = screenHeadlines != null && screenHeadlines.contains(article);

        prepareSnapshotBeforeTransition(true);

        if (isArticleInScreen) {
            if (isListMode()) {
                showArticlePagerFromRight(article, holder, screenHeadlines);
            } else {
                showArticlePagerFragment(article, holder, screenHeadlines);
            }
        } else {
            if (isListMode()) {
                showArticleFragmentFromRight(article, holder);
            } else {
                showArticleFragment(article, holder);
            }
        }
        GApp.instance.trackRevenueIfNeeded(article);
    }
    /**
     * Takes a bitmap of the current screen and sets it as the container background, so the old
     * screen stays visible behind the incoming fragment while it animates. forRoot snapshots the
     * whole root view, otherwise only the current screen fragment's view.
     */
    private void prepareSnapshotBeforeTransition(boolean forRoot) {
        View view = forRoot ? root : getCurrentScreenFragment().getView();

        // The swipe-down hint and, outside list mode, the app bar are hidden before the snapshot,
        // so they are not captured in it.
        removePostShowSwipeDown();
        swipeDownHint.setVisibility(View.GONE);

        if(!isListMode()) {
            getAppBar().setVisibility(View.INVISIBLE);
        }

        Bitmap snapshot = UIUtils.getViewSnapshot(view);
        // In list mode before Lollipop the snapshot is laid over the background color, so gaps in
        // the bitmap show that color in place of whatever sits behind the container.
        if(isListMode() && !Constants.SUPPORT_LOLLIPOP && snapshot != null) {
            snapshot = fillSnapshotGaps(snapshot, getMainColorScheme().getBackgroundColor());
        }

        fragmentContainer.setBackgroundDrawable(new BitmapDrawable(snapshot));
    }
    /**
     * Returns a new bitmap of the same size and config, filled with color, with the source drawn
     * over it. The source bitmap is recycled and must not be used after this call.
     */
    private Bitmap fillSnapshotGaps(Bitmap bitmap, int color) {
        Bitmap filledBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        filledBitmap.eraseColor(color);
        Canvas canvas = new Canvas(filledBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();

        return filledBitmap;
    }
    protected void showArticlePagerFragment(Headline article, HeadlineViewHolder holder, List<Headline> headlines) {
        ArticlePagerFragment fragment = createArticlePager();
        fragment.setHeadlines(headlines);
        fragment.setInitialState(headlines.indexOf(article), holder);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(TAG_ARTICLE)
                .commitAllowingStateLoss();
        // Runs the replace now so the fragment's view exists when this method returns.
        fragmentManager.executePendingTransactions();
    }
    protected void showArticleFragment(Headline article, HeadlineViewHolder holder) {
        if (holder != null) {
            holder.updateVisibleRect();
        }

        ArticleFragment fragment = createArticleFragment();
        fragment.setHeadline(article, holder);
        fragment.setListener(this);

        // Read before the replace, since afterwards the top back stack entry is the new article;
        // the slide-in is used only when an article screen was already on top.
        boolean isNonFeedFragment = isArticleScreen(getTopBackStackEntryName());

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(TAG_ARTICLE)
                .commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        if (isNonFeedFragment) showFragmentFromRight(fragment);
    }

    protected void animateScreenFade(Animation animation, boolean isFadeIn) {
        AnimationHelper.animateFade(fragmentContainer, animation, isFadeIn ? 0 : -1, isFadeIn);
    }

    private void showArticlePagerFromRight(Headline article, HeadlineViewHolder holder, List<Headline> headlines) {
        final ArticlePagerFragment articlePager = createArticlePager();
        articlePager.setHeadlines(headlines);
        articlePager.setInitialState(headlines.indexOf(article), holder);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, articlePager)
                .addToBackStack(TAG_ARTICLE)
                .commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        final View fragmentView = articlePager.getView();
        fragmentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the slide-in is set up only once, on the first frame after the
                // pager's view is laid out.
                fragmentView.getViewTreeObserver().removeOnPreDrawListener(this);
                // The current article fragment may not exist yet, in which case the pager shows
                // with no slide-in.
                final ArticleFragment article = articlePager.getCurrentArticleFragment();
                if (article != null) showFragmentFromRight(article);

                // Returning false cancels this frame, so the pager is not drawn before the current
                // article is hidden and its slide-in starts.
                return false;
            }
        });
    }
    protected ArticlePagerFragment createArticlePager() {
        return new ArticlePagerFragment();
    }
    private void showArticleFragmentFromRight(Headline article, HeadlineViewHolder holder) {
        final ArticleFragment fragment = createArticleFragment();
        fragment.setHeadline(article, holder);
        fragment.setListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(TAG_ARTICLE)
                .commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        showFragmentFromRight(fragment);
    }

    private void showFragmentFromRight(Fragment fragment) {
        showFragmentFromRight(fragment, null);
    }
    /**
     * The fragment's view must already exist, so callers run executePendingTransactions before
     * this; the view is hidden until the animation starts, so it does not flash in place during
     * the 200 ms start offset.
     */
    private void showFragmentFromRight(final Fragment fragment, final Runnable callback) {
        // start with invisible

        fragment.getView().setVisibility(View.INVISIBLE);

        // setup animations

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
        // Waits 200 ms before the slide starts; the view is kept invisible until then.
        animation.setStartOffset(200);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Checked because the fragment may have lost its view during the start offset.
                if (fragment.getView() != null) {
                    fragment.getView().setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(callback != null) callback.run();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animateScreenFade(animation, true);

        fragment.getView().startAnimation(animation);
    }

    private N360Statistics.ArticleOpenEventPlace getCurrentArticleOpenPlace() {
        if (isSearchScreen(getTopBackStackEntryName())) {
            return N360Statistics.ArticleOpenEventPlace.SEARCH;
        } else if (isSaved()) {
            return N360Statistics.ArticleOpenEventPlace.SAVED;
        } else {
            return N360Statistics.ArticleOpenEventPlace.GRID;
        }
    }
    private List<Headline> getCurrentScreenHeadlines() {
        if (!isSearchScreen(getTopBackStackEntryName())) {
            HeadlineFragment fragment = extractTopHeadlineFragment();
            if (fragment != null) {
                HeadlinesDataHolder dataHolder = fragment.getDataHolder();
                if (dataHolder != null) {
                    // Copied so that trimming below never changes the data holder's own list.
                    List<Headline> headlines = new ArrayList<>(dataHolder.getHeadlines());
                    int currentPosition = fragment.getLastHeadlineIndex();

                    // remove all headlines after current position
                    if (headlines.size() - 1 > currentPosition) headlines = headlines.subList(0, currentPosition + 1);

                    fragment.bindCurrentHeadlinesImages();
                    return headlines;
                }
            }
        }

        // Null on the search screen or when no headline fragment or data holder exists;
        // openArticle then treats the article as not on screen and opens a single ArticleFragment.
        return null;
    }
    public void openSettings() {
        SettingsFragment fragment = createSettingsFragment();
        fragment.setListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_from_bottom_fade, R.anim.fake_transition,
                R.anim.fake_transition, R.anim.slide_to_bottom_fade);
        transaction.replace(R.id.settings_container, fragment).addToBackStack(TAG_SETTINGS).commitAllowingStateLoss();

        getStatisticsDispatcher().openSettings();
    }

    protected SettingsFragment createSettingsFragment() {
        return new SettingsFragment();
    }

    private float getRevealEffectRadius(Point center) {
        int width = root.getWidth();
        int height = root.getHeight();
        // The radius must reach the farthest corner; the larger of the distances to the top-left
        // and bottom-right corners is used. For a 1080x1920 root and center (200, 300) that is
        // max(hypot(200,300)≈360.6, hypot(880,1620)≈1843.6) = 1843.6.
        return Math.max((float) Math.hypot(center.x, center.y), (float) Math.hypot(width - center.x, height - center.y));
    }

    private void showSaved() {
        HeadlineFragment fragment = ensureMainHeadlineFragment();
        fragment.showSaved();
        onMainFragmentUpdated();
    }

    @Override
    public boolean canAnimateCover() {
        return !isListMode();
    }

    @Override
    public void openTag(Tag tag, Point revealCenter) {
        // With no reveal center given, the reveal starts from the middle of the root view.
        if (revealCenter == null) revealCenter = new Point(root.getWidth()/2, root.getHeight()/2);

        trackThemeOpenIfNeeded(tag, N360Statistics.ThemePlace.ThemePlaceArticle);

        if (canOpenSoccerTheme(tag)) {
            SoccerEntity entity = tag.getSoccerEntity();
            openSoccerScreen(entity, revealCenter);
            trackSoccerEntityOpenIfNeeded(entity, N360Statistics.ThemePlace.ThemePlaceArticle);
        } else {
            openTagScreen(tag, revealCenter);
        }
    }
    private void openTagScreen(Tag tag, Point revealCenter) {
        HeadlineFragment fragment = createHeadlineFragment();
        fragment.setListener(this);

        if (Constants.SUPPORT_LOLLIPOP) {
            openTagMaterial(tag, fragment, revealCenter);
        } else {
            openTagCompat(tag, fragment);
        }
    }
    private void openTagCompat(Tag tag, HeadlineFragment fragment) {
        // Before Lollipop there is no reveal, so the snapshot background is cleared and a plain
        // fade is used.
        fragmentContainer.setBackgroundDrawable(null);

        showTagFragment(tag, fragment, true);
    }
    private void openTagMaterial(Tag tag, HeadlineFragment fragment, Point revealCenter){
        // On Lollipop and later the old screen is kept as the background while the new fragment is
        // revealed from revealCenter over it.
        Bitmap snapshot = UIUtils.getViewSnapshot(root);
        fragmentContainer.setBackgroundDrawable(new BitmapDrawable(snapshot));

        fragment.setRevealCenter(revealCenter);
        showTagFragment(tag, fragment, false);
        animateRevealOpen(fragment, revealCenter);
    }
    private void showTagFragment(Tag tag, HeadlineFragment fragment, boolean animate) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animate) transaction.setCustomAnimations(R.anim.fade_enter, R.anim.fake_transition);

        // The feed tag lets the fragment be found again; the "tag" back stack name marks this as a
        // tag screen.
        transaction.replace(R.id.fragment_container, fragment, TAG_FEED).addToBackStack("tag").commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        fragment.openTheme(tag, true);

        onScreenUpdated();
    }
    private void closeTag() {
        if (Constants.SUPPORT_LOLLIPOP) {
            closeTagMaterial();
        } else {
            closeTagCompat();
        }
    }

    private void openSoccerScreen(SoccerEntity entity, Point revealCenter) {
        SoccerDetailsFragment fragment = createSoccerFragment();

        if (Constants.SUPPORT_LOLLIPOP) {
            openSoccerMaterial(entity, fragment, revealCenter);
        } else {
            openSoccerCompat(entity, fragment);
        }
    }
    private void closeSoccer() {
        if (Constants.SUPPORT_LOLLIPOP) {
            closeSoccerMaterial();
        } else {
            closeSoccerCompat();
        }
    }
    private void openSoccerMaterial(SoccerEntity entity, SoccerDetailsFragment fragment, Point revealCenter) {
        Bitmap snapshot = UIUtils.getViewSnapshot(root);
        fragmentContainer.setBackgroundDrawable(new BitmapDrawable(snapshot));

        fragment.setRevealCenter(revealCenter);
        showSoccerFragment(entity, fragment, false);
        animateRevealOpen(fragment, revealCenter);
    }
    private void openSoccerCompat(SoccerEntity entity, SoccerDetailsFragment fragment) {
        fragmentContainer.setBackgroundDrawable(null);

        showSoccerFragment(entity, fragment, true);
    }

    private void showSoccerFragment(SoccerEntity entity, SoccerDetailsFragment fragment, boolean animate) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animate) transaction.setCustomAnimations(R.anim.fade_enter, R.anim.fake_transition);

        transaction.replace(R.id.fragment_container, fragment, TAG_FEED).addToBackStack("soccer").commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        fragment.openEntity(entity, true);

        onScreenUpdated();
    }

    private void openSoccerScreenFromRight(Entity entity) {
        prepareSnapshotBeforeTransition(false);

        SoccerDetailsFragment fragment = createSoccerFragment();
        showSoccerFragmentFromRight(entity, fragment);
    }
    private void showSoccerFragmentFromRight(Entity entity, final SoccerDetailsFragment fragment) {
        // If the tabs are already shown they are hidden at once; otherwise they are animated in
        // after TABS_VISIBILITY_ANIMATION_DELAY.
        final boolean isInstantTabsHide = isTabsVisible();

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().
                replace(R.id.fragment_container, fragment, TAG_FEED).addToBackStack("soccer").
                commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        fragment.onAnimationStarted();
        fragment.openEntity(entity, true);

        onScreenUpdated();

        showFragmentFromRight(fragment, new Runnable() {
            @Override
            public void run() {
                // The fragment may have been removed while the slide ran; then there is nothing to
                // finish.
                if(fragment.getView() == null) return;
                fragment.onAnimationFinished();
            }
        });

        if (!isInstantTabsHide) {
            animateTabsAppearing(TABS_VISIBILITY_ANIMATION_DELAY, null);
        }
    }

    private void animateTabsAppearing(long animationDelay, Animation.AnimationListener listener) {
        animateTabs(animationDelay, true, listener);
    }
    private void animateTabsDisappearing(long animationDelay, Animation.AnimationListener listener) {
        animateTabs(animationDelay, false, listener);
    }

    private void animateTabs(long animationDelay, boolean isAppearing, Animation.AnimationListener listener) {
        final float openRatio = isAppearing ? 1f : 0f;
        // Sets the starting ratio at once so the tabs hold their start state during the start
        // offset, before applyTransformation first runs.
        updateAppBarTabsInterpolation(openRatio);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);

                // openRatio is 1 when appearing and 0 when disappearing, so abs(openRatio - t)
                // runs 1→0 for appearing and 0→1 for disappearing; e.g. appearing at t=0.25 gives
                // 0.75, disappearing at t=0.25 gives 0.25.
                float value = Math.abs(openRatio - interpolatedTime);
                updateAppBarTabsInterpolation(value);
            }
        };

        animation.setDuration(TABS_VISIBILITY_ANIMATION_DURATION);
        animation.setStartOffset(animationDelay);
        animation.setInterpolator(new DecelerateInterpolator());

        if (listener != null) animation.setAnimationListener(listener);
        tabs.startAnimation(animation);
    }

}
