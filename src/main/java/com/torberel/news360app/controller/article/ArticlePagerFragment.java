/*
 * Shows one ArticleFragment per headline in a ViewPager and keeps track of which page is current.
 * The adapter is attached in onViewStateRestored, so headlines must be set or restored before
 * then. The adapter reads its base class's private fragment list by reflection, and position
 * lookups use that list. When the user settles on a new page, the pages within the offscreen limit
 * and a listening activity are told. Page selection that arrives mid-scroll is deferred until the
 * pager goes idle.
 */
package com.torberel.news360app.controller.article;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.tools.DeviceManager;

import java.lang.reflect.Field;
import java.util.List;

public class ArticlePagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private static final String HEADLINES_KEY = "HEADLINES_KEY";
    private static final String CURRENT_FRAGMENT_INDEX_KEY = "CURRENT_FRAGMENT_INDEX_KEY";

    /**
     * The headlines that back the pages. They are saved in light form and restored in onCreate.
     */
    private List<Headline> headlines;
    private int currentFragmentIndex;
    /**
     * Handed only to the fragment first created at the current index, then dropped.
     */
    private HeadlineViewHolder headlineViewHolder;

    /**
     * The last scroll state reported by the pager, used by onPageSelected to defer changes made
     * during a scroll.
     */
    private int viewPagerState = ViewPager.SCROLL_STATE_IDLE;

    private OnPageChangeListener onPageChangeListener;

    public static interface OnPageChangeListener {
        public void onArticleFragmentPageChanged(int index);
    }

    // ===================================================================================
    // Note: Fragment override methods
    // ===================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreStateIfNeeded(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof OnPageChangeListener) {
            // The activity becomes the page-change listener only if it implements the interface.
            // Otherwise changes are not reported outside this fragment.
            onPageChangeListener = (OnPageChangeListener) activity;
        }
    }

    public ViewPager getArticlePager() {
        return (ViewPager) getChildView(R.id.view_pager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article_pager, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    private void saveState(Bundle outState) {
        outState.putParcelableArrayList(HEADLINES_KEY, Article.createLightArticles(headlines));
        outState.putInt(CURRENT_FRAGMENT_INDEX_KEY, currentFragmentIndex);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        ViewPager viewPager = getArticlePager();
        // The adapter is set before super restores the view state, so the pager's saved position
        // applies to a populated pager.
        viewPager.setAdapter(new ArticlePagerAdapter(getChildFragmentManager()));
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) {
            // With no saved state, the pager starts at the index from setInitialState.
            viewPager.setCurrentItem(currentFragmentIndex);
        }
        // The listener is attached after positioning, so the initial setCurrentItem does not
        // trigger onPageSelected here.
        viewPager.setOnPageChangeListener(this);
        ArticleFragment currentFragment = getChildArticleFragment(currentFragmentIndex);
        if (currentFragment != null) {
            // A page view is tracked only if the current page's fragment already exists at this
            // point.
            currentFragment.trackArticlePageView(currentFragment.getCurrentViewState());
        }
    }

    private void restoreStateIfNeeded(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        headlines = savedInstanceState.getParcelableArrayList(HEADLINES_KEY);
        // getInt falls back to 0 if the key is missing.
        currentFragmentIndex = savedInstanceState.getInt(CURRENT_FRAGMENT_INDEX_KEY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    private void clearViews() {
        // Detaching the listener stops page callbacks from reaching this fragment once its view is
        // gone.
        getArticlePager().setOnPageChangeListener(null);
    }

    // ===================================================================================
    // Note: Pager callback
    // ===================================================================================

    private class ArticlePagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        private FragmentTransaction transaction = null;

        private ArticlePagerAdapter(FragmentManager fm) {
            super(fm);
            readFragments();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            FragmentManager manager = getChildFragmentManager();
            Fragment fragment = (Fragment) object;
            if (this.transaction == null) {
                this.transaction = manager.beginTransaction();
            }
            this.transaction.remove(fragment);
            fragments.set(position, null);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            if (transaction != null) {
                // The removals collected in destroyItem are committed after the base commit.
                // commitAllowingStateLoss avoids an exception if the activity state is already
                // saved.
                transaction.commitAllowingStateLoss();
                transaction = null;
            }
        }

        public List<Fragment> getFragments() {
            return fragments;
        }

        @SuppressWarnings("unchecked")
        private void readFragments() {
            try {
                Field persistantFragments = FragmentStatePagerAdapter.class.getDeclaredField("mFragments");
                persistantFragments.setAccessible(true);
                // The base adapter's own list of live fragments, indexed by position. Position
                // lookups in this class depend on it. It stays null if the field cannot be read.
                fragments = (List<Fragment>) persistantFragments.get(this);
            } catch (Exception e) {
            }
        }

        @Override
        public Fragment getItem(int position) {
            ArticleFragment articleFragment = createArticleFragment();
            articleFragment.setSingleArticle(false);

            HeadlineViewHolder headlineViewHolder = null;
            if (position == currentFragmentIndex) {
                headlineViewHolder = ArticlePagerFragment.this.headlineViewHolder;
                // Cleared after use, so a later rebuild of the same page gets no holder.
                ArticlePagerFragment.this.headlineViewHolder = null;
            }

            Headline headline = headlines.get(position);
            articleFragment.setHeadline(headline, headlineViewHolder);
            articleFragment.setCoverIfNeeded(headline);

            return articleFragment;
        }

        @Override
        public int getCount() {
            // Needs headlines to be non-null when the pager asks for its count.
            return headlines.size();
        }

    }

    // ================================================================================================
    // Note: OnPageChangeListener
    // ================================================================================================

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only acts when the pager is idle, such as after a jump without scrolling. Example: the
        // user swipes from page 2 to 3, and onPageSelected(3) arrives while settling, so it is
        // ignored here. The change is handled when the state returns to IDLE.
        if (viewPagerState == ViewPager.SCROLL_STATE_IDLE) {
            updateCurrentFragment(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        viewPagerState = state;
        // here we react to finish scrolling if page was changed while scrolling
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            ViewPager viewPager = getArticlePager();
            if (viewPager.getCurrentItem() != currentFragmentIndex) {
                // so we need to process "onPageSelected" event ourselves
                updateCurrentFragment(viewPager.getCurrentItem());
            }
            // The action bar is shown again whenever scrolling stops, whether or not the page
            // changed.
            getBaseActivity().showActionBar();
        }
    }

    private void updateCurrentFragment(int position) {
        // Repeated calls for the same position do nothing, so the idle handling and onPageSelected
        // cannot notify twice.
        if (position != currentFragmentIndex) {
            currentFragmentIndex = position;
            sendCurrentArticleFragmentChanged(position);
            if (onPageChangeListener != null) {
                onPageChangeListener.onArticleFragmentPageChanged(position);
            }
        }
    }

    private void sendCurrentArticleFragmentChanged(int position) {
        int range = getArticlePager().getOffscreenPageLimit();
        // Notifies every page the pager may keep alive. Example: offscreen limit 1 and position 4
        // notify pages 3, 4 and 5. Indexes out of range resolve to null and are skipped.
        for (int i = position - range, end = position + range; i <= end; i++) {
            ArticleFragment articleFragment = getChildArticleFragment(i);
            if (articleFragment != null) {
                articleFragment.onCurrentArticleFragmentChanged();
            }
        }
    }

    // ================================================================================================
    // Note: public methods
    // ================================================================================================

    private ArticleFragment getChildArticleFragment(int position) {
        List<Fragment> fragments = getChildArticleFragments();
        // Returns null for negative or too-large positions, for slots nulled by destroyItem, and
        // when the adapter or its list is missing.
        if (fragments != null && position >= 0 && fragments.size() > position) {
            return (ArticleFragment) fragments.get(position);
        }

        return null;
    }

    private List<Fragment> getChildArticleFragments() {
        ArticlePagerAdapter adapter = getArticleAdapter();
        return (adapter != null) ? adapter.getFragments() : null;
    }

    private ArticlePagerAdapter getArticleAdapter() {
        ViewPager viewPager = getArticlePager();
        return (viewPager != null) ? (ArticlePagerAdapter) viewPager.getAdapter() : null;
    }

    public List<Headline> getHeadlines() {
        return headlines;
    }

    public void setHeadlines(List<Headline> headlines) {
        this.headlines = headlines;
    }

    /**
     * Meant to be called before the view state is restored, since the adapter reads both values
     * when it creates the first page.
     */
    public void setInitialState(int currentFragmentIndex, HeadlineViewHolder headlineViewHolder) {
        this.currentFragmentIndex = currentFragmentIndex;
        this.headlineViewHolder = headlineViewHolder;
        if (this.headlineViewHolder != null) {
            this.headlineViewHolder.updateVisibleRect();
        }
    }

    public ArticleFragment getCurrentArticleFragment() {
        ViewPager viewPager = getArticlePager();
        return (viewPager != null) ? getChildArticleFragment(viewPager.getCurrentItem()) : null;
    }

    public void onHideActionBar(boolean animated) {
        ViewPager viewPager = getArticlePager();
        int range = viewPager.getOffscreenPageLimit();
        for (int i = viewPager.getCurrentItem() - range, end = viewPager.getCurrentItem() + range; i <= end; i++) {
            Fragment fragment = getChildArticleFragment(i);
            // Only phone fragments with a live view are told. instanceof is false for null slots.
            if (fragment instanceof PhoneArticleFragment && fragment.getView() != null) {
                ((PhoneArticleFragment) fragment).onHideActionBar(animated);
            }
        }
    }

    public void onShowActionBar(boolean animated) {
        ViewPager viewPager = getArticlePager();
        int range = viewPager.getOffscreenPageLimit();
        for (int i = viewPager.getCurrentItem() - range, end = viewPager.getCurrentItem() + range; i <= end; i++) {
            Fragment fragment = getChildArticleFragment(i);
            if (fragment instanceof PhoneArticleFragment && fragment.getView() != null) {
                ((PhoneArticleFragment) fragment).onShowActionBar(animated);
            }
        }
    }

    protected ArticleFragment createArticleFragment() {
        // Phones get PhoneArticleFragment, which alone reacts to action bar hide and show. Other
        // devices get TabletArticleFragment.
        return DeviceManager.getInstance(getActivity()).isSmartphone() ?
                new PhoneArticleFragment() :
                new TabletArticleFragment();
    }

}
