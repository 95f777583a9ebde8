/*
 * Base for holders that send requests through one Loader and want a hook when it goes idle. Each
 * loader made here reports its request count, and afterLoadingComplete runs whenever that count
 * reaches zero. The loader field starts as null, so subclasses call reinitializeLoader before any
 * request.
 */
package com.torberel.news360app.model.holder;

import com.torberel.news360app.network.loader.Loader;

public abstract class Holder {

    private Loader loader;

    private void initializeLoader() {
        loader = new Loader();
        loader.setRequestCountChangedListener(new Loader.LoaderRequestCountChangedListener() {
            @Override
            public void onRequestCountChanged(int requestsCount) {
                requestCountChanged(requestsCount);
            }
        });
    }

    public Loader getLoader() {
        return loader;
    }

    /**
     * Stores the loader as given; the request-count listener is attached only by initializeLoader.
     */
    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    /**
     * Subclass hook, empty here, run each time the loader's request count drops to zero.
     */
    public void afterLoadingComplete() {

    }

    private void requestCountChanged(int requestsCount) {
        if (requestsCount == 0) {
            afterLoadingComplete();
        }
    }

    private void destroyLoader() {
        if (loader != null) {
            loader.destroy();
        }
    }

    /**
     * Destroys the current loader, if any, before creating a new one. AuthorizationHolder.cancel
     * relies on this and then ignores results from the old loader.
     */
    public void reinitializeLoader() {
        destroyLoader();
        initializeLoader();
    }

    public void destroy() {
        destroyLoader();
    }

    public interface RestoreCompletion {

        void invoke(Exception error);
    }

}
