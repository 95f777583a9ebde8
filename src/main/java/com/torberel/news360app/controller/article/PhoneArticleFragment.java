/*
 * Adds scroll-driven bar hiding to the tablet article. Text scroll changes ask the activity to
 * hide or show its action bar, while onHideActionBar and onShowActionBar move this fragment's own
 * app bar.
 */
package com.torberel.news360app.controller.article;

import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.view.toolbar.AppBarLayout;

/**
 * Phone article: it opens and shows the web page as the tablet article does, and scrolling the
 * text down hides the action bars for full screen reading.
 */
public class PhoneArticleFragment extends TabletArticleFragment {

    /**
     * Scrolling the text down past the toolbar hides the bars; any scroll up brings them back.
     * Only the current article drives the activity.
     */
    @Override
    public void onTextScrollChanged(int oldT, int t) {
        BaseActivity activity = getBaseActivity();
        AppBarLayout appBar = getAppBar();
        if (activity == null || appBar == null || !isCurrentArticleFragment()) {
            return;
        }

        // The app bar's activated state is read as "shown". Example with a 150 px bar: oldT 100
        // and t 180 while activated hides it; t 120 would not, since it is not yet past the bar.
        if (t > oldT && t > appBar.getHeight() && appBar.isActivated()) {
            activity.hideActionBar();
        } else if (t < oldT && !appBar.isActivated()) {
            activity.showActionBar();
        }
    }

    public void onHideActionBar(boolean animated) {
        getAppBar().hide(animated);
    }

    public void onShowActionBar(boolean animated) {
        getAppBar().show(animated);
    }
}
