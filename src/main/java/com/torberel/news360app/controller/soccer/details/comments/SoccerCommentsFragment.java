/*
 * Shows a match's comment feed together with a countdown timer for before kickoff and loader,
 * error and empty-result views. The paired presenter makes every choice of what to show, and it
 * calls back into the getters and timer methods here. The owner passes data through setComments,
 * which goes straight to the presenter. onViewCreated builds the adapter, list and error views
 * first, then attaches the presenter and asks it to refresh visibility. onDestroyView detaches the
 * presenter and onDestroy destroys it, and the retry callback has to be set before the view is
 * created.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

import java.util.Date;
import java.util.List;

public class SoccerCommentsFragment extends BaseFragment implements SoccerCommentsContract.View {

    /**
     * The presenter's constructor calls setPresenter(this) on this fragment, so this field ends up
     * holding that same instance either way.
     */
    private SoccerCommentsContract.Presenter presenter = new SoccerCommentsPresenter(this);

    private SoccerCommentsAdapter adapter;
    /**
     * Read only once, by initializeErrors during onViewCreated, so a callback set later never
     * reaches the error views' try-again buttons.
     */
    private View.OnClickListener onErrorTryAgainCallback;

    @Override
    public void setPresenter(SoccerCommentsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Exposes the presenter so the owner can, for example, register its listener for the
     * match-start event.
     */
    public SoccerCommentsContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return (RecyclerView) getChildView(R.id.recycler_view);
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

    @Override
    public SoccerCommentsAdapter getAdapter() {
        return adapter;
    }

    /**
     * Must be called before onViewCreated to take effect, because the listener is handed to the
     * server and connection error views only at that point.
     */
    public void setOnErrorTryAgainCallback(View.OnClickListener onErrorTryAgainCallback) {
        this.onErrorTryAgainCallback = onErrorTryAgainCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soccer_comments, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here: updateAdapter in the presenter quietly skips the list while
        // getAdapter is still null. For that reason the views and adapter are built before the
        // presenter shows any data stored by an earlier setComments.
        initializeViews();
        // Registers for color-scheme changes and immediately recolors the timer and any attached
        // cells.
        presenter.onViewAttached(getContext());
        presenter.updateViewsVisibilityState();
    }

    private SoccerCommentTimerView getTimerView() {
        return (SoccerCommentTimerView) getChildView(R.id.timer_view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the color-scheme manager so later scheme changes no longer call
        // updateColors on views that are gone.
        presenter.onViewDetached(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter cancel its pending countdown, so no further ticks or match-start
        // callbacks arrive after the fragment is destroyed.
        presenter.destroy();
    }

    private void initializeViews() {
        // The adapter must exist before initializeRecyclerView, which attaches it to the list.
        initializeAdapter();
        initializeRecyclerView();
        initializeErrors();
    }

    private void initializeAdapter() {
        adapter = new SoccerCommentsAdapter(getContext());
    }

    private void initializeRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // A custom cell animator with 200 ms insert and remove animations, used when comment cells
        // are added or dropped.
        recyclerView.setItemAnimator(new SoccerCommentCellAnimator());
        recyclerView.getItemAnimator().setAddDuration(200);
        recyclerView.getItemAnimator().setRemoveDuration(200);
    }

    /**
     * Safe to call before the view exists: the presenter stores the values and refreshes the
     * screen only once the recycler view can be found.
     */
    public void setComments(SoccerMatch match, List<SoccerComment> comments, Exception commentsError) {
       presenter.setComments(match, comments, commentsError);
    }

    private void initializeErrors() {
        initializeEmptyError();
        // Uses whatever retry callback was set before view creation; a null callback is passed on
        // as is.
        initializeErrorTryAgainButton(onErrorTryAgainCallback);
        presenter.hideErrors();
    }

    private void initializeEmptyError() {
        EmptyErrorView emptyResultView = getEmptyResultView();
        emptyResultView.setImageResource(R.drawable.soccer_error_ball);
        emptyResultView.setDescription(getString(R.string.soccer_comments_empty_error));
    }

    private void initializeErrorTryAgainButton(View.OnClickListener onTryAgainClick) {
        getServerErrorView().setOnTryAgainClick(onTryAgainClick);
        getConnectionErrorView().setOnTryAgainClick(onTryAgainClick);
    }

    @Override
    public void updateColors() {
        updateCellsColors();
        updateTimerViewColors();
    }

    /**
     * Only the cells currently attached to the list are recolored here; each one is handed to the
     * adapter through its view holder.
     */
    private void updateCellsColors() {
        RecyclerView recyclerView = getRecyclerView();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            getAdapter().updateViewColors(recyclerView.getChildViewHolder(view));
        }
    }

    private void updateTimerViewColors() {
        getTimerView().applyColorScheme();
    }

    @Override
    public boolean isTimerVisible() {
        SoccerCommentTimerView timerView = getTimerView();
        return timerView != null && timerView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideTimer() {
        SoccerCommentTimerView timerView = getTimerView();
        if (timerView != null) {
            // INVISIBLE rather than GONE, so the timer keeps its space in the layout.
            timerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideTimerAnimated(final Runnable completion) {
        final SoccerCommentTimerView timerView = getTimerView();
        // When the timer is not visible, or the view already has an Animation set, nothing happens
        // and completion is never run.
        if (isTimerVisible() && timerView.getAnimation() == null) {
            // Fades the timer to alpha 0 over 300 ms. When the fade ends, the view is marked
            // INVISIBLE and then the caller's continuation runs.
            timerView.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    hideTimer();
                    completion.run();
                }
            }).start();
        }
    }

    @Override
    public void updateTimer(Date date) {
        SoccerCommentTimerView timerView = getTimerView();
        if (timerView != null) {
            // The presenter passes a Date built from the remaining milliseconds, so the value
            // carries a duration until kickoff rather than a calendar time.
            timerView.setVisibility(View.VISIBLE);
            timerView.showDate(date);
        }
    }
}
