/*
 * Links the matches screen's view, which exposes a SoccerMatchesAdapter alongside the shared
 * collection views, with a presenter that is given a matches holder or load error and asked to
 * refresh visibility.
 */
package com.torberel.news360app.controller.soccer.details.matches;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.model.holder.soccer.SoccerMatchesHolder;

public interface SoccerMatchesContract{
    interface View extends CollectionContract.View<Presenter> {
        SoccerMatchesAdapter getAdapter();
    }

    interface Presenter extends CollectionContract.Presenter{
        void setMatchesHolder(SoccerMatchesHolder holder, Exception error);
        void updateViewsVisibilityState();
    }
}
