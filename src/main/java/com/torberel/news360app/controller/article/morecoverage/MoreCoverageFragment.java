/*
 * Shows the more-coverage list as a panel added directly to the activity's decor view, beside a
 * plain area whose share of the layout depends on orientation; clicks that reach the root view
 * become a back press. The host feeds data through updateList, and the fragment pushes it into
 * ArticleMoreAdapter, adding a loading row only while no error is set and a next page exists. When
 * the list is empty, it shows a connection error, a server error or an empty-result view instead.
 * Page requests and article taps from the adapter, and retries from the error views, are forwarded
 * to MoreCoverageFragmentListener.
 */
package com.torberel.news360app.controller.article.morecoverage;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.article.morecoverage.ArticleMoreAdapter.ArticleMoreAdapterListener;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

import java.util.List;

public class MoreCoverageFragment extends BaseFragment implements ArticleMoreAdapterListener {

    public static final String MORE_FRAGMENT_TAG = "moreFragmentTag";

    /**
     * Holds the last data passed to updateList, so it can be applied once the view and adapter
     * exist and reused by the try-again button.
     */
    private List<Article> articles;
    private boolean isNextPageAvailable;
    /**
     * A non-null error removes the loading row and, when the list is empty, selects which error
     * view is shown.
     */
    private Exception error;

    private MoreCoverageFragmentListener listener;
    private ArticleMoreAdapter adapter;

    private View plain;
    private ListView listView;

    private ApplicationColorScheme getAppColorScheme() {
        return ColorSchemeManager.getInstance(getActivity()).getApplicationColorScheme();
    }

    public ArticleColorScheme getColorScheme() {
        return getAppColorScheme().getArticleColorScheme();
    }

    protected MainColorScheme getMainColorScheme() {
        return getAppColorScheme().getMainColorScheme();
    }

    private View getContentView() {
        return getChildView(R.id.content);
    }

    private ServerErrorView getServerErrorView() {
        return (ServerErrorView) getChildView(R.id.server_error);
    }

    private ConnectionErrorView getConnectionErrorView() {
        return (ConnectionErrorView) getChildView(R.id.connection_error);
    }

    private View getEmptyResultView() {
        return  getChildView(R.id.empty_result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent because onViewCreated attaches it to the window's decor view
        // rather than to a fragment container.
        View view = inflater.inflate(R.layout.fragment_more_coverage, null);

        plain = view.findViewById(R.id.plain);

        adapter = new ArticleMoreAdapter(getActivity());
        adapter.setListener(this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);

        View statusBarOverlay = view.findViewById(R.id.status_bar_overlay);
        // Without SUPPORT_KIT_KAT, the overlay height is measured as the vertical screen offset of
        // the window's content area instead of the status bar height.
        if (Constants.SUPPORT_KIT_KAT) {
            statusBarOverlay.getLayoutParams().height = UIUtils.getStatusBarHeight(getActivity());
        } else {
            View contentGroup = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            int[] statusBarLocation = new int[2];
            contentGroup.getLocationOnScreen(statusBarLocation);
            statusBarOverlay.getLayoutParams().height = statusBarLocation[1];
        }
        statusBarOverlay.setBackgroundColor(getMainColorScheme().getActionBarColor());

        // updateColors in onViewCreated replaces this white with the scheme's background colour.
        listView.setBackgroundColor(Color.WHITE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clicks that reach the root, such as on the plain area, are turned into a back press.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        boolean landscape = UIUtils.isLandscape(getActivity());
        updateLayoutByOrientation(landscape);

        updateColors();
        initializeErrors();

        // A first creation requests the first page; after a restore no request is made here.
        if (savedInstanceState == null) {
            loadNextMoreCoverage();
        }

        // Applies whatever updateList stored, even if it arrived before the view existed.
        onCoverageListUpdated();

        // Attaching to the decor view places the panel above the whole window content;
        // onDestroyView detaches it again.
        ViewGroup decor = (ViewGroup) getActivity().getWindow().getDecorView();
        decor.addView(view);
    }

    private void initializeErrors() {
        hideErrors();
        prepareTryAgainButton();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Without this removal the view would stay in the decor view after the fragment's view is
        // destroyed.
        clearView(getView());
    }

    private void clearView(View root) {
        root.setOnClickListener(null);

        ViewGroup parent = (ViewGroup) root.getParent();

        parent.removeView(root);
    }

    private void updateColors() {
        getContentView().setBackgroundColor(getColorScheme().getBgColor());
        listView.setBackgroundColor(getColorScheme().getBgColor());

        ColorDrawable divider = new ColorDrawable(getMainColorScheme().getSettingsDividerColor());
        listView.setDivider(divider);
        listView.setDividerHeight((int) UIUtils.convertDipToPixels(1.0F));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateLayoutByOrientation(landscape);
    }

    private void updateLayoutByOrientation(boolean landscape) {
        LinearLayout.LayoutParams plainParams = (LinearLayout.LayoutParams) plain.getLayoutParams();
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) getContentView().getLayoutParams();
        float newWeight;
        if (landscape) {
            // With a base of 1, getFraction returns the resource's fraction unchanged. Example: a
            // value of 0.6 gives the content a weight of 0.6 and the plain area 0.4, so the two
            // always sum to 1.
            newWeight = getResources().getFraction(R.fraction.article_more_coverage_weight_l, 1, 1);
        } else {
            newWeight = getResources().getFraction(R.fraction.article_more_coverage_weight_p, 1, 1);
        }
        contentParams.weight = newWeight;
        plainParams.weight = 1 - newWeight;

        updatePaddingsByOrientation(landscape);
    }

    private void updatePaddingsByOrientation(boolean landscape) {
        View root = getView();

        // With no view there is nothing to pad, for example when a configuration change arrives
        // without one.
        if (root == null) {
            return;
        }

        FragmentActivity activity = getActivity();

        int rightPadding = 0;
        int bottomPadding = 0;

        // In multi-window mode both paddings stay 0. Otherwise, on a normal layout the navigation
        // bar is padded at the bottom in portrait and at the right in landscape. On other layouts
        // it is padded at the bottom, except in the Amazon Appstore market, which gets no padding.
        if (!UIUtils.isInMultiWindow(activity)) {
            if (UIUtils.isNormalLayout(activity))  {
                if (!landscape) {
                    bottomPadding = UIUtils.getResourceNavigationBarHeight(activity);
                } else {
                    rightPadding = UIUtils.getResourceNavigationBarWidth(activity);
                }
            } else {
                if (GlobalDefs.MARKET != GlobalDefs.Market.AmazonAppStore) {
                    bottomPadding = UIUtils.getResourceNavigationBarHeight(activity);
                }
            }
        }

        // Left and top paddings are kept; right and bottom are replaced, so values from the
        // previous orientation are cleared.
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), rightPadding, bottomPadding);
    }

    public void updateList(List<Article> articles, boolean isNextPageAvailable, Exception error) {
        this.articles = articles;
        this.isNextPageAvailable = isNextPageAvailable;
        this.error = error;

        // Before onCreateView the data is only stored; onViewCreated applies it later.
        if (adapter != null) {
            hideErrors();
            onCoverageListUpdated();
        }
    }

    private void onCoverageListUpdated() {
        adapter.setArticlesList(articles, needLoadingRow());

        // Error and empty views appear only for a non-null, empty list. A null list leaves the
        // adapter empty with no message, and a non-empty list with an error only drops the loading
        // row.
        if (articles == null || articles.size() != 0) {
            return;
        }

        if (error != null) {
            showError(error);
        } else {
            showEmptyResultView();
        }
    }

    /**
     * Example: an error with isNextPageAvailable true still gives false, so no loading row can
     * trigger another request until try-again is pressed.
     */
    private boolean needLoadingRow() {
        return error == null && isNextPageAvailable;
    }

    public void setListener(MoreCoverageFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void openArticle(Headline article) {
        if (listener != null) {
            listener.showMoreCoverageHeadline(this, article);
        }
    }

    @Override
    public void loadNextMoreCoverage() {
        if (listener != null) {
            listener.loadNextMoreCoverage(this);
        }
    }

    private void prepareTryAgainButton() {
        // One listener serves both error views. Passing true shows the loading row again and
        // clears the adapter's in-flight flag before the explicit page request.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideErrors();
                adapter.setArticlesList(articles, true);
                loadNextMoreCoverage();
            }

        };

        getServerErrorView().setOnTryAgainClick(listener);
        getConnectionErrorView().setOnTryAgainClick(listener);
    }

    private void showError(Exception error) {
        // GApp decides whether the exception counts as a connection problem; every other error is
        // shown as a server error.
        if (GApp.instance.isConnectionError(error)) {
            showConnectionError();
        } else {
            showServerError();
        }
    }

    private void setServerErrorVisible(boolean isVisible) {
        ServerErrorView serverErrorView = getServerErrorView();

        setViewVisible(serverErrorView, isVisible);
    }

    private void setConnectionErrorVisible(boolean isVisible) {
        ConnectionErrorView connErrView = getConnectionErrorView();

        setViewVisible(connErrView, isVisible);
    }

    private void setEmptyResultVisible(boolean isVisible) {
        View emptyResultsView = getEmptyResultView();

        setViewVisible(emptyResultsView, isVisible);
    }

    /**
     * Each show method calls this first, so these methods leave at most one of the three views
     * visible.
     */
    private void hideErrors() {
        setServerErrorVisible(false);
        setConnectionErrorVisible(false);
        setEmptyResultVisible(false);
    }

    private void showServerError() {
        hideErrors();
        setServerErrorVisible(true);
    }

    private void showConnectionError() {
        hideErrors();
        setConnectionErrorVisible(true);
    }

    private void showEmptyResultView() {
        hideErrors();
        setEmptyResultVisible(true);
    }

    /**
     * Each callback passes the fragment itself, so the listener can tell which instance is asking.
     */
    public interface MoreCoverageFragmentListener {

        void loadNextMoreCoverage(MoreCoverageFragment fragment);

        void showMoreCoverageHeadline(MoreCoverageFragment fragment, Headline headline);
    }

}
