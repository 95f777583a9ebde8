/*
 * Hosts a two-page swipeable pager with a soccer recommendations page and an explore page. Screen
 * calls such as title, screen name, back press, disappear animation and back-stack changes are
 * forwarded to whichever child page is current. The current page index changes only when the pager
 * is idle, and each change tracks the screen for statistics and tells the page it became visible.
 * While an animation runs, the adapter creates empty placeholders, which are swapped for real
 * pages when the animation ends. The background color follows the shared color scheme through a
 * listener registered for the view's lifetime.
 */
package com.torberel.news360app.controller.recommendations;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsFragment;

public class RecommendationsFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
                                                                     ColorSchemeManager.ColorSchemeManagerListener,
                                                                     RecommendationsScreen {
    /**
     * Page indices used by the adapter both for creating pages and for tab titles.
     */
    private static final int SOCCER_RECOMMENDATION_PAGE = 0;
    private static final int EXPLORE_PAGE = 1;

    /**
     * Index of the page last treated as current. It starts at 0, the soccer page, so selecting
     * page 0 at first triggers no change.
     */
    private int currentFragmentIndex;
    /**
     * While true, the adapter creates EmptyFragment placeholders instead of real pages.
     */
    private boolean isAnimating;
    private PagerAdapter adapter;
    private boolean isOpenedFromAP;

    /**
     * Last scroll state reported by the pager; page changes are applied only while it is idle.
     */
    private int viewPagerState = ViewPager.SCROLL_STATE_IDLE;

    public void setOpenedFromAP(boolean opendFromAP) {
        this.isOpenedFromAP = opendFromAP;
    }

    @Override
    public boolean isOpenedFromAP() {
        return isOpenedFromAP;
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    public ViewPager getTabsViewPager() {
        return (ViewPager)getChildView(R.id.view_pager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Only isOpenedFromAP survives recreation; currentFragmentIndex restarts at 0.
        restoreStateIfNeeded(savedInstanceState);
    }

    private void restoreStateIfNeeded(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        isOpenedFromAP = savedInstanceState.getBoolean("isOpenedFromAP");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key must match the one read in restoreState.
        outState.putBoolean("isOpenedFromAP", isOpenedFromAP);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered here and removed in onDestroyView, so the listener lives exactly as long as
        // the view.
        getColorSchemeManager().addListener(this);

        // Uses the child fragment manager so the pages belong to this fragment.
        adapter = new PagerAdapter(getChildFragmentManager(), getContext());

        ViewPager viewPager = getTabsViewPager();
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);

        // Runs after setup because updateBackgroundColor calls getView(), which must already be
        // non-null.
        updateColors();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommendations_pager, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);
    }

    public void onAnimationStarted() {
        isAnimating = true;
    }

    /**
     * Acts only if onAnimationStarted ran first. With isAnimating now false, notifyDataSetChanged
     * makes the adapter report placeholders as POSITION_NONE and create the real pages. The page
     * that is now current is then tracked.
     */
    public void onAnimationFinished() {
        if (isAnimating) {
            isAnimating = false;
            adapter.notifyDataSetChanged();

            trackView();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // During a drag or settle the selection is deferred; onPageScrollStateChanged applies it
        // once the pager goes idle.
        if (isViewPagerInIdleState()) {
            updateCurrentFragment(position);
        }
    }

    /**
     * Returns true only while the pager is neither dragging nor settling.
     */
    public boolean isNavigationAllowed() {
        return isViewPagerInIdleState();
    }

    private boolean isViewPagerInIdleState() {
        return viewPagerState == ViewPager.SCROLL_STATE_IDLE;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Example swipe from page 0 to 1: onPageSelected(1) arrives while settling and is ignored.
        // Then the IDLE state finds current item 1, which differs from index 0, and switches.
        viewPagerState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            ViewPager viewPager = getTabsViewPager();
            if (viewPager.getCurrentItem() != currentFragmentIndex) {
                updateCurrentFragment(viewPager.getCurrentItem());
            }
        }
    }

    private void updateCurrentFragment(int index) {
        // Guards against announcing the same page twice.
        if (index != currentFragmentIndex) {
            currentFragmentIndex = index;
            onCurrentFragmentChanged(index);
        }
    }

    private void onCurrentFragmentChanged(int position) {
        trackView();

        RecommendationsScreen fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onBecomeVisible();
        }
    }

    /**
     * Skips tracking when there is no current page or the page has no screen name.
     */
    void trackView() {
        String screenName = getScreenName();
        if (screenName != null) {
            getStatisticsDispatcher().trackScreen(getActivity(), screenName);
        }
    }

    private RecommendationsScreen getCurrentFragment() {
        return getFragment(currentFragmentIndex);
    }

    /**
     * instantiateItem returns the fragment the adapter already holds for the position, or creates
     * one through getItem. The result is null before the view exists or when the page is an
     * EmptyFragment, which is not a RecommendationsScreen.
     */
    private RecommendationsScreen getFragment(int position) {
        View view = getView();
        Fragment fragment = view != null ? ((Fragment)adapter.instantiateItem(getTabsViewPager(), position)) : null;
        return fragment instanceof RecommendationsScreen ? (RecommendationsScreen)fragment : null;
    }

    @Override
    public void onBecomeVisible() {
    }

    @Override
    public boolean handleBackPressed() {
        RecommendationsScreen currentFragment = getCurrentFragment();
        // Returns false, leaving back handling to the caller, when there is no current screen.
        return currentFragment != null ? currentFragment.handleBackPressed() : false;
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    private void updateColors() {
        updateBackgroundColor();
    }

    private void updateBackgroundColor() {
        int backgroundColor = getMainColorScheme().getBackgroundColor();
        getView().setBackgroundColor(backgroundColor);
    }

    @Override
    public String getViewTitle() {
        RecommendationsScreen fragment = getCurrentFragment();
        // Falls back to the default title when the current page is missing or a placeholder.
        return fragment != null ? fragment.getViewTitle() : getDefaultTitle();
    }

    private String getDefaultTitle() {
        return getString(R.string.personalized_intro_select_title);
    }

    @Override
    public String getScreenName() {
        RecommendationsScreen fragment = getCurrentFragment();
        return fragment != null ? fragment.getScreenName() : null;
    }

    @Override
    public void animateDisappearIfNeeded(Animator.AnimatorListener listener) {
        RecommendationsScreen fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.animateDisappearIfNeeded(listener);
        }
        else {
            // With no page to animate, the listener is finished at once with a null animator, so
            // it must accept null.
            listener.onAnimationEnd(null);
        }
    }

    @Override
    public void onBackStackChanged() {
        RecommendationsScreen fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onBackStackChanged();
        }
    }

    /**
     * Placeholder page used while animating. Its empty setUserVisibleHint skips the base
     * Fragment's handling of visibility hints.
     */
    public static class EmptyFragment extends Fragment {
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
        }
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {

        private Context context;

        public PagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getItemPosition(Object object) {
            // Placeholders get POSITION_NONE only once the animation has stopped, so the pager
            // discards them and calls getItem again. Real pages always keep their position.
            boolean isEmptyFragment = object instanceof EmptyFragment && !isAnimating;
            return isEmptyFragment ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            if (isAnimating) {
                fragment = new EmptyFragment();
            }
            else if (position == SOCCER_RECOMMENDATION_PAGE) {
                SoccerRecommendationsFragment soccerFragment = new SoccerRecommendationsFragment();
                soccerFragment.setNeedToolbarSearch(true);
                soccerFragment.setExplicitTitle(getDefaultTitle());

                fragment = soccerFragment;
            }
            else if (position == EXPLORE_PAGE) {
                IntroFragment exploreFragment = new IntroFragment();
                exploreFragment.setExplorer(true);

                fragment = exploreFragment;
            } else {
                // Positions other than the two page constants yield null.
                fragment = null;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;

            if(position == SOCCER_RECOMMENDATION_PAGE) {
                title = context.getString(R.string.recommendations_soccer_tab);
            }
            else if(position == EXPLORE_PAGE) {
                title = context.getString(R.string.recommendations_explore_tab);
            }
            else {
                title = null;
            }

            return title;
        }

        @Override
        public int getCount() {
            // Two pages, matching the two page constants.
            return 2;
        }
    }
}
