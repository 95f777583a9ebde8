/*
 * Pairs the view and presenter roles of a paged collection screen. The view exposes its loading
 * bar, list and three error views, and the presenter toggles their visibility, recolours the
 * loader, loads images at a chosen size and fetches further pages.
 */
package com.torberel.news360app.controller;

import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

public interface CollectionContract {

    /**
     * T is the presenter type handed over through setPresenter.
     */
    interface View<T> extends BaseView<T> {
        ProgressBar getLoadingView();
        RecyclerView getRecyclerView();
        ServerErrorView getServerErrorView();
        ConnectionErrorView getConnectionErrorView();
        EmptyErrorView getEmptyResultView();
    }

    interface Presenter extends BasePresenter {
        void hideErrors();
        void updateColors();
        void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion imageCompletion);
        void loadNextPageIfNeeded();
    }
}
