/*
 * Runs a soccer entity search through a SoccerSearchHolder and shows its pages in the view's
 * search adapter. Typing and submitting call search, which shows a loader only when nothing is
 * held yet; when a load completes, results are applied only while the search is visible. Scrolling
 * asks the base class for the next page, which loadNextPage fetches from the holder.
 * updateViewsVisibilityState then picks error, loader, empty view or results, and only entities
 * with a connected theme count as results. destroy releases the holder and drops the reference.
 */
package com.torberel.news360app.controller.soccer.details;

import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsSearchAdapter;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.holder.soccer.SoccerSearchHolder;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

public class SoccerSearchCollectionPresenter<T extends SoccerSearchCollectionContract.View> extends CollectionPresenter<T> implements SoccerSearchCollectionContract.Presenter {

    private SoccerSearchHolder holder = new SoccerSearchHolder();

    public SoccerSearchCollectionPresenter(T collectionView) {
        super(collectionView);
    }

    @Override
    public void destroy() {
        super.destroy();

        if (holder != null) {
            holder.destroy();
            holder = null;
        }
    }

    @Override
    public void start() {
        // Do nothing
    }

    @Override
    public void onSearchTextUpdated(String newText) {
        // Empty or null text is ignored here, so clearing the field keeps the last results.
        if (newText != null && newText.length() > 0) {
            search(newText);
        }
    }

    @Override
    public void onSearchSubmitted(String submitQuery) {
        // In toolbar mode with a focused field, the action view is collapsed instead of only
        // hiding the keyboard.
        if (collectionView.isNeedToolbarSearch() && collectionView.isSearchFocused()) {
            collectionView.collapseSearchActionView();
        } else {
            collectionView.hideKeyboard();
        }

        searchIfNeeded(submitQuery);
    }

    private void searchIfNeeded(String submitQuery) {
        String query = getQuery();
        // A submit equal to the holder's current query starts no new search; a null held query
        // always searches.
        if (query == null || !query.equals(submitQuery)) {
            search(submitQuery);
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;

        // Only a focused toolbar search consumes back; false lets the caller handle it.
        if (collectionView.isNeedToolbarSearch() && collectionView.isSearchFocused()) {
            collectionView.dismissSearchFocus();
            result = true;
        }

        return result;
    }

    @Override
    public void onScrolled() {
        loadNextPageIfNeeded();
    }

    @Override
    public void clear() {
        holder.clearHolder();
    }

    @Override
    public void search(String query) {
        updateSearchTitleIfNeeded(query);
        hideErrors();

        // The loader is shown only for an empty holder, so a new query over existing results keeps
        // them on screen while loading.
        boolean needLoad = holder.getResult().size() == 0;
        if (needLoad) {
            showLoader();
        }

        holder.search(query, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                // Results that arrive after the search was hidden are not applied.
                if (collectionView.isSearchVisible()) {
                    setLoadingVisible(false);
                    onDataLoaded(error);
                }
            }
        });
    }

    private void updateSearchTitleIfNeeded(String query) {
        if (collectionView.isNeedToolbarSearch() && query != null && query.length() > 0) {
            collectionView.showSearchTitle(query);
        }
    }

    @Override
    protected void loadNextPage() {
        holder.loadNext(new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                onDataLoaded(error);
            }
        });
    }

    @Override
    protected boolean hasNextResultAvailable() {
        return holder != null && holder.hasNextResultAvailable();
    }

    @Override
    protected boolean canLoadNextPage() {
        // After an error, paging waits until the base class reports enough time has passed.
        return isEnoughTimeSinceLastError();
    }

    @Override
    protected void onDataLoaded(Exception error) {
        super.onDataLoaded(error);

        if (collectionView.isSearchVisible()) {
            updateViewsVisibilityState();
        }
    }

    private void showSearchResult() {
        setRecyclerViewVisible(true);

        SoccerRecommendationsSearchAdapter adapter = collectionView.getSearchAdapter();
        if (adapter != null) {
            List<SoccerEntity> result = new ArrayList<>(getSearchResult());
            boolean hasNextResultAvailable = holder.hasNextResultAvailable();

            // The first page replaces the adapter contents; later pages pass the whole filtered
            // list to setEntities.
            if (holder.isFirstPage()) {
                adapter.reload(result, hasNextResultAvailable);
            } else {
                adapter.setEntities(result, hasNextResultAvailable);
            }
        }
    }

    @Override
    public void updateViewsVisibilityState() {
        if (holder.getError() != null) {
            collectionView.willShowSearchError();
            showError(holder.getError());
        } else {
            if (holder == null || holder.isLoading()) {
                showLoader();
            } else if (!hasSearchResult()) {
                showEmptyResultView();
            } else {
                showCollection();
                showSearchResult();
            }
        }
    }

    public String getQuery() {
        return holder.getQuery();
    }

    @Override
    public boolean hasSearchResult() {
        return getSearchResult().size() > 0;
    }

    private List<SoccerEntity> getSearchResult() {
        return getDisplayEntities(holder.getResult());
    }

    /**
     * Keeps entities that have a connected theme and drops the rest, preserving order.
     */
    private List<SoccerEntity> getDisplayEntities(List<SoccerEntity> entities) {
        List<SoccerEntity> displayEntities = new ArrayList<>();

        for (SoccerEntity entity : entities) {
            if (entity.getConnectedTheme() != null) {
                displayEntities.add(entity);
            }
        }

        return displayEntities;
    }
}
