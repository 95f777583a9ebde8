/*
 * Gives empty bodies for six CollectionView page callbacks, so a subclass overrides only the page
 * and layout events it needs and inherits no-ops for the rest.
 */
package com.torberel.news360app.model.deprecated.ui;

public abstract class CollectionViewListenerAdapter implements CollectionView.CollectionViewListener {

    @Override
    public void onPageCountDidChange(CollectionView collectionView) {
    }

    @Override
    public void onDidScrollToPage(CollectionView collectionView, int page) {
    }

    @Override
    public void onDidScrollToPageMiddle(CollectionView collectionView, int page) {
    }

    @Override
    public void beforeCurrentPageChanged(CollectionView collectionView, int page) {
    }

    @Override
    public void afterCurrentPageChanged(CollectionView collectionView, int page) {
    }

    @Override
    public void beforeLayoutPage(CollectionView collectionView, int page) {
    }
}
