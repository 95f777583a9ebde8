/*
 * Declares the presenter and view roles for the soccer comments screen, each extending the general
 * collection contract. The presenter receives a match with its comments or an error, follows view
 * attach and detach, and tells a listener when the match starts. The view exposes the adapter,
 * recoloring, and a timer that can be updated, checked, hidden or hidden with an animation and a
 * callback.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.content.Context;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;

import java.util.Date;
import java.util.List;

public interface SoccerCommentsContract {

    interface Presenter extends CollectionContract.Presenter {

        void onViewAttached(Context context);
        void onViewDetached(Context context);
        void setComments(SoccerMatch match, List<SoccerComment> comments, Exception error);
        void setListener(Listener listener);
        void updateViewsVisibilityState();

        interface Listener {
            void onMatchStarted();
        }
    }

    interface View extends CollectionContract.View<Presenter> {

        SoccerCommentsAdapter getAdapter();
        void updateColors();
        void hideTimer();
        void hideTimerAnimated(final Runnable onHideCallback);
        boolean isTimerVisible();
        void updateTimer(Date date);
    }
}
