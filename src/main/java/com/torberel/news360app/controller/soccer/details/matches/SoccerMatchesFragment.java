/*
 * Android fragment that shows a paged vertical list of soccer matches, with loader and error
 * states, under a view/presenter contract. The constructor creates SoccerMatchesPresenter, which
 * registers itself back through setPresenter, so the presenter exists before any view does. Data,
 * paging and visibility decisions go through the presenter. The fragment supplies the views,
 * forwards scroll events, and relays league and match taps from the adapter to its own Listener.
 * The retry callback and the empty-result text may be set before the view exists; they are stored
 * and applied when the views are initialized.
 */
package com.torberel.news360app.controller.soccer.details.matches;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.holder.soccer.SoccerMatchesHolder;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

public class SoccerMatchesFragment extends BaseFragment
        implements ColorSchemeManager.ColorSchemeManagerListener,
        SoccerMatchesAdapter.Listener, SoccerMatchesContract.View {

    private SoccerMatchesAdapter adapter;

    private View.OnClickListener onErrorTryAgainCallback;
    private String emptyErrorString;

    private SoccerMatchesContract.Presenter presenter;
    /**
     * Receiver for league and match taps; it may be null, and then taps are ignored.
     */
    private Listener listener;

    public interface Listener {

        void onSoccerLeaguePressed(SoccerLeague soccerLeague);
        void onSoccerMatchPressed(SoccerMatch match);

    }

    public SoccerMatchesFragment() {
        // The presenter calls setPresenter(this) from its own constructor, and that call fills the
        // presenter field, so no local reference is kept here.
        new SoccerMatchesPresenter(this);
    }

    @Override
    public void setPresenter(SoccerMatchesContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    @Override
    public SoccerMatchesAdapter getAdapter() {
        return adapter;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return (RecyclerView) getChildView(R.id.matches_list);
    }

    @Override
    public ProgressBar getLoadingView() {
        return (ProgressBar) getChildView(R.id.loader_view);
    }

    @Override
    public ServerErrorView getServerErrorView() {
        return (ServerErrorView) getChildView(R.id.server_error);
    }

    @Override
    public ConnectionErrorView getConnectionErrorView() {
        return (ConnectionErrorView) getChildView(R.id.connection_error);
    }

    @Override
    public EmptyErrorView getEmptyResultView() {
        return (EmptyErrorView) getChildView(R.id.empty_result);
    }
    
    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    protected MainColorScheme getMainColorScheme() {
        ColorSchemeManager colorSchemeManager = getColorSchemeManager();
        return colorSchemeManager.getApplicationColorScheme().getMainColorScheme();
    }

    /**
     * The callback is stored so that initializeErrors can apply it once the view is built; it is
     * applied at once only when the error view already exists.
     */
    public void setOnErrorTryAgainCallback(View.OnClickListener onErrorTryAgainCallback) {
        this.onErrorTryAgainCallback = onErrorTryAgainCallback;
        if (getServerErrorView() != null) {
            initializeErrorTryAgainButton(this.onErrorTryAgainCallback);
        }
    }
    /**
     * The text is stored for initializeEmptyError and pushed to the view right away only if the
     * view already exists.
     */
    public void setEmptyErrorString(String errorString) {
        emptyErrorString = errorString;
        EmptyErrorView emptyResultView = getEmptyResultView();
        if (emptyResultView != null) {
            emptyResultView.setDescription(emptyErrorString);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soccer_matches, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is registered here and removed in onDestroyView, so color scheme changes
        // reach the fragment only while its view exists.
        getColorSchemeManager().addListener(this);

        // Views are set up before colors are applied and before the presenter chooses the visible
        // state, because both steps work on these views.
        initializeViews();
        updateColors();

        // Applies any holder or error that arrived through setMatchesHolder before the view
        // existed, which the presenter stored without touching any views.
        presenter.updateViewsVisibilityState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter belongs to the fragment instance, not its view, so it is destroyed here
        // rather than in onDestroyView.
        presenter.destroy();
    }

    private void initializeViews() {
        // The adapter must exist before initializeRecyclerView attaches it to the list.
        initializeAdapter();
        initializeRecyclerView();
        initializeErrors();
    }

    private void initializeAdapter() {
        adapter = new SoccerMatchesAdapter(getActivity());
        adapter.setListener(this);
    }

    private void initializeRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView recyclerView = getRecyclerView();
        // Every scroll event asks the presenter whether to load the next page; the presenter's own
        // checks decide whether a request is made.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                SoccerMatchesFragment.this.onScrolled();
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Can be called before the view exists; the presenter keeps the holder and error until the
     * view is ready.
     */
    public void setMatchesHolder(SoccerMatchesHolder holder, Exception error) {
        presenter.setMatchesHolder(holder, error);
    }

    private void initializeErrors() {
        initializeEmptyError();
        initializeErrorTryAgainButton(onErrorTryAgainCallback);
        // All error views start hidden; the state that updateViewsVisibilityState chooses
        // afterwards in onViewCreated decides what is shown.
        presenter.hideErrors();
    }

    private void initializeEmptyError() {
        EmptyErrorView emptyResultView = getEmptyResultView();
        emptyResultView.setImageResource(R.drawable.soccer_error_ball);
        emptyResultView.setDescription(emptyErrorString);
    }

    /**
     * The server and connection error views share one retry callback, which is null if none was
     * set.
     */
    private void initializeErrorTryAgainButton(View.OnClickListener onClickListener) {
        getServerErrorView().setOnTryAgainClick(onClickListener);
        getConnectionErrorView().setOnTryAgainClick(onClickListener);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    private void updateColors() {
        presenter.updateColors();
    }

    @Override
    public void onSoccerLeaguePressed(SoccerLeague soccerLeague) {
        if (listener != null) {
            listener.onSoccerLeaguePressed(soccerLeague);
        }
    }

    @Override
    public void onSoccerMatchPressed(SoccerMatch match) {
        if (listener != null) {
            listener.onSoccerMatchPressed(match);
        }
    }

    @Override
    public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion) {
        presenter.loadImage(image, imageSize, completion);
    }

    private void onScrolled() {
        presenter.loadNextPageIfNeeded();
    }

}
