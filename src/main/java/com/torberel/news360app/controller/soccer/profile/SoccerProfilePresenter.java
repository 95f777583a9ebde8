/*
 * Builds the soccer profile list from two sources: leagues loaded by a SoccerLeaguesHolder and the
 * user's themes from the app-wide ProfileHolder. load starts the league request, and its
 * completion calls refreshIfNeeded, which redraws only while the view reports the profile visible.
 * Paging is disabled, so the list is one page.
 */
package com.torberel.news360app.controller.soccer.profile;

import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.holder.soccer.SoccerLeaguesHolder;
import com.torberel.news360app.network.loader.Loader;

public class SoccerProfilePresenter<T extends SoccerProfileContract.View> extends CollectionPresenter<T> implements SoccerProfileContract.Presenter {

    /**
     * Created with the presenter and nulled in destroy; refresh checks it for null.
     */
    private SoccerLeaguesHolder holder = new SoccerLeaguesHolder();

    public SoccerProfilePresenter(T view) {
        super(view);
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
    public void load() {
        holder.loadLeagues(new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception exception) {
                refreshIfNeeded();
            }
        });
    }

    @Override
    public void start() {

    }

    @Override
    public void refreshIfNeeded() {
        if (collectionView.isSoccerProfileVisible()) {
            refresh();
        }
    }

    /**
     * Three outcomes: a missing or still-loading holder shows the loader; a loaded holder with a
     * profile hands leagues and profile themes to the adapter and shows the list; no profile
     * prepares the error buttons and shows an error.
     */
    private void refresh() {
        Profile profile = getProfile();

        if (holder != null && !holder.isLoading()) {
            if (profile != null) {
                collectionView.getSoccerProfileAdapter().setThemes(holder.getResult(), profile.getThemes());
                showCollection();
            } else {
                collectionView.willShowSoccerProfileError();
                showError(new Exception("Profile is empty"));
            }
        } else {
            showLoader();
        }
    }

    /**
     * Uses the RecyclerView's context, so the view must still exist.
     */
    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(collectionView.getRecyclerView().getContext());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    @Override
    protected boolean canLoadNextPage() {
        return false;
    }

    @Override
    protected void loadNextPage() {

    }
}
