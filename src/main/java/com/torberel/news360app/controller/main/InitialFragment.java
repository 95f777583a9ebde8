/*
 * Contract for a fragment that shows loading and error states, reports and reloads its data
 * holder, and forwards retry requests.
 */
package com.torberel.news360app.controller.main;

public interface InitialFragment {

    void showLoading();

    void showError();

    void reloadCurrentDataHolderIfNeeded();

    boolean isDataHolderValid();

    boolean hasData();

    boolean canShowLongTapHint();

    public static interface Listener {
        boolean handleTryAgain();
    }

}
