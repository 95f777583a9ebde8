/*
 * Puts one search presenter and one subclass-made collection presenter behind a single presenter.
 * Search calls go to the search presenter, while shared calls such as colors, errors, paging and
 * images go to whichever presenter matches the view's search visibility. Both presenters share the
 * same view and are started and destroyed together.
 */
package com.torberel.news360app.controller.soccer.details;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;

public abstract class SoccerSearchCollectionWrapperPresenter<T extends CollectionContract.Presenter> implements SoccerSearchCollectionWrapperContract.Presenter {

    protected SoccerSearchCollectionWrapperContract.View view;

    protected T collectionPresenter;
    protected SoccerSearchCollectionContract.Presenter searchPresenter;

    public SoccerSearchCollectionWrapperPresenter(SoccerSearchCollectionWrapperContract.View view) {
        this.view = view;

        searchPresenter = new SoccerSearchCollectionPresenter<>(this.view);
        // Called from the constructor, so the subclass implementation runs before the subclass's
        // own field initializers; it must set collectionPresenter, which start and destroy use.
        createCollectionPresenter(this.view);
    }

    private void hideSearch() {
        // Errors are hidden before the view hides search, because hideErrors routes by visibility
        // and must still reach the search presenter.
        hideErrors();

        searchPresenter.clear();
        view.hideSearch();
    }

    @Override
    public void search(String query) {
        showSearchIfNeeded();
        searchPresenter.search(query);
    }

    private void showSearchIfNeeded() {
        // The search layer is shown only when it is hidden and holds no results.
        if (!searchPresenter.hasSearchResult() && !view.isSearchVisible()) {
            view.showSearch();
        }
    }

    @Override
    public void updateViewsVisibilityState() {
        searchPresenter.updateViewsVisibilityState();
    }

    @Override
    public String getQuery() {
        return searchPresenter.getQuery();
    }

    @Override
    public void onSearchTextUpdated(String newText) {
        boolean isEmpty = newText == null || newText.length() == 0;

        // Clearing the text closes an inline search; in toolbar mode empty text does nothing, and
        // nonempty text opens the search and runs it.
        if (!view.isNeedToolbarSearch() && view.isSearchVisible() && isEmpty) {
            hideSearch();
        } else if (!isEmpty){
            showSearchIfNeeded();
            searchPresenter.onSearchTextUpdated(newText);
        }
    }

    @Override
    public void onSearchSubmitted(String submitQuery) {
        searchPresenter.onSearchSubmitted(submitQuery);
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;

        // Back is consumed whenever search is visible: a focused toolbar search loses focus first,
        // otherwise the search layer closes. With search hidden, false is returned.
        if (view.isSearchVisible()) {
            result = searchPresenter.onBackPressed();

            if (!result) {
                hideSearch();
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onScrolled() {
        searchPresenter.onScrolled();
    }

    @Override
    public boolean hasSearchResult() {
        return searchPresenter.hasSearchResult();
    }

    @Override
    public void clear() {
        searchPresenter.clear();
    }

    private CollectionContract.Presenter getCurrentPresenter() {
        return view.isSearchVisible() ? searchPresenter : collectionPresenter;
    }

    @Override
    public void updateColors() {
        getCurrentPresenter().updateColors();
    }

    @Override
    public void hideErrors() {
        getCurrentPresenter().hideErrors();
    }

    @Override
    public void loadNextPageIfNeeded() {
        getCurrentPresenter().loadNextPageIfNeeded();
    }

    @Override
    public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
        getCurrentPresenter().loadImage(image, size, completion);
    }

    @Override
    public void start() {
        searchPresenter.start();
        collectionPresenter.start();
    }

    @Override
    public void destroy() {
        searchPresenter.destroy();
        collectionPresenter.destroy();
    }

    protected abstract void createCollectionPresenter(SoccerSearchCollectionWrapperContract.View view);
}
