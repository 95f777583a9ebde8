/*
 * Drives a collection screen's visible state (loading, list, server error, connection error or
 * empty result), along with its image loading and paging. Each show method first hides all three
 * error views and then sets the list and loader, so at most one error view is left showing. Paging
 * runs through loadNextPageIfNeeded, which asks the subclass whether a page may load and, by
 * default, whether the last laid-out row is within five of the end. Subclasses report load results
 * to onDataLoaded, which records failure times for isEnoughTimeSinceLastError.
 */
package com.torberel.news360app.controller;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.utils.ViewColorUtils;

public abstract class CollectionPresenter<T extends CollectionContract.View> implements CollectionContract.Presenter {

    /**
     * Set in the constructor; every visibility change goes through its getters.
     */
    protected T collectionView;

    private ImageLoader imageLoader = new ImageLoader();
    /**
     * Millisecond time of the last failed load. It stays 0 until a load fails, so the two-second
     * check passes before any error.
     */
    private long lastErrorDate;

    public CollectionPresenter(T collectionView) {
        this.collectionView = collectionView;
    }

    // Presenter methods:
    @Override
    public void destroy() {
        if (imageLoader != null) {
            imageLoader.destroy();
            // Set to null so that a second destroy does nothing.
            imageLoader = null;
        }
    }

    // Load image:
    @Override
    public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion imageCompletion) {
        ImageCommand imageCommand = new ImageCommand(image, imageSize);
        imageLoader.loadImage(imageCommand, imageCompletion);
    }

    protected void showCollection() {
        hideErrors();

        setRecyclerViewVisible(true);
        setLoadingVisible(false);
    }

    protected void showLoader() {
        hideErrors();

        setRecyclerViewVisible(false);
        setLoadingVisible(true);
    }

    protected void setLoadingVisible(boolean isVisible) {
        setViewVisible(collectionView.getLoadingView(), isVisible);
    }

    /**
     * Hides the list and loader first. GApp's connection check picks the error view, and any other
     * error counts as a server error.
     */
    public void showError(Exception error) {
        setRecyclerViewVisible(false);
        setLoadingVisible(false);

        if (GApp.instance.isConnectionError(error)) {
            showConnectionError();
        } else {
            showServerError();
        }
    }

    // Errors:
    public void hideErrors() {
        setServerErrorVisible(false);
        setConnectionErrorVisible(false);
        setEmptyResultVisible(false);
    }

    protected void showServerError() {
        hideErrors();

        // Unlike showEmptyResultView, this leaves the list's visibility as it is.
        setLoadingVisible(false);
        setServerErrorVisible(true);
    }

    protected void showConnectionError() {
        hideErrors();

        setLoadingVisible(false);
        setConnectionErrorVisible(true);
    }

    protected void showEmptyResultView() {
        hideErrors();

        setRecyclerViewVisible(false);
        setLoadingVisible(false);
        setEmptyResultVisible(true);
    }

    protected void setRecyclerViewVisible(boolean isVisible) {
        setViewVisible(collectionView.getRecyclerView(), isVisible);
    }

    private void setServerErrorVisible(boolean isVisible) {
        setViewVisible(collectionView.getServerErrorView(), isVisible);
    }

    private void setConnectionErrorVisible(boolean isVisible) {
        setViewVisible(collectionView.getConnectionErrorView(), isVisible);
    }

    private void setEmptyResultVisible(boolean isVisible) {
        setViewVisible(collectionView.getEmptyResultView(), isVisible);
    }

    // Colors:
    @Override
    public void updateColors() {
        updateLoaderColor();
    }

    private void updateLoaderColor() {
        ProgressBar loadingView = collectionView.getLoadingView();
        if (loadingView != null) {
            ViewColorUtils.updateProgressBarColor(loadingView);
        }
    }

    // Helpers:
    private void setViewVisible(View view, boolean isVisible) {
        if (view != null) {
            // INVISIBLE rather than GONE keeps the hidden view's layout space, and null views are
            // skipped.
            view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // Load Next Page If Needed:
    @Override
    public final void loadNextPageIfNeeded() {
        // canLoadNextPage is checked first and short-circuits, so the scroll position is measured
        // only when loading is allowed.
        if (canLoadNextPage() && shouldLoadNextPage()) {
            loadNextPage();
        }
    }

    protected boolean shouldLoadNextPage() {
        return isAtLoadNextPageOffset();
    }

    protected void onDataLoaded(Exception exception) {
        if (exception != null) {
            saveErrorDate();
        }
    }

    protected boolean isEnoughTimeSinceLastError() {
        // Example: an error at 10,000 ms and a check at 11,500 gives 1,500, which is under 2,000,
        // so the result is false. At 12,000 the time passes, but hasNextResultAvailable must also
        // be true.
        long timeInterval = System.currentTimeMillis() - this.lastErrorDate;
        boolean less2Seconds = timeInterval < 2000;

        return hasNextResultAvailable() && !less2Seconds;
    }

    protected boolean isAtLoadNextPageOffset() {
        // Example: the last laid-out child at adapter position 15 gives 20, which is true with 20
        // items and false with 25. With no adapter the count is 0, which the sum always reaches.
        final int offset = 5;

        RecyclerView recyclerView = collectionView.getRecyclerView();
        View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        int offsetToEndPosition = recyclerView.getChildAdapterPosition(lastChild) + offset;

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int itemCount = adapter != null ? adapter.getItemCount() : 0;

        return offsetToEndPosition >= itemCount;
    }

    private void saveErrorDate() {
        lastErrorDate = System.currentTimeMillis();
    }

    // Abstract:
    protected abstract void loadNextPage();
    protected abstract boolean canLoadNextPage();

    /**
     * Defaults to false, so isEnoughTimeSinceLastError stays false unless a subclass overrides
     * this.
     */
    protected boolean hasNextResultAvailable() {
        return false;
    }
}
