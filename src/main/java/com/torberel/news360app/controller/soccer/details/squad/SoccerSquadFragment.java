/*
 * Shows a team's squad as a grouped list, with loader, empty and error views driven by
 * SoccerSquadPresenter. Players may arrive through setPlayers before the view exists; the
 * presenter keeps them, and onViewCreated asks it to apply the current state once the adapter and
 * list are set up. Between onViewCreated and onDestroyView the fragment listens to
 * ColorSchemeManager and answers scheme changes by recoloring cells and rebuilding the divider.
 */
package com.torberel.news360app.controller.soccer.details.squad;

import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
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
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

import java.util.List;

public class SoccerSquadFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener, SoccerSquadContract.View {

    private SoccerSquadContract.Presenter presenter;

    private SoccerSquadAdapter adapter;

    private View.OnClickListener onErrorTryAgainCallback;


    /**
     * The presenter's constructor calls setPresenter on this fragment, so the presenter field is
     * set before any lifecycle callback runs.
     */
    public SoccerSquadFragment() {
        new SoccerSquadPresenter(this);
    }

    @Override
    public void setPresenter(SoccerSquadContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public SoccerSquadAdapter getAdapter() {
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
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    /**
     * Must be called before onViewCreated: initializeErrors reads the field once and hands it to
     * the retry buttons, so a later call does not reach them.
     */
    public void setOnErrorTryAgainCallback(View.OnClickListener onErrorTryAgainCallback) {
        this.onErrorTryAgainCallback = onErrorTryAgainCallback;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soccer_squad, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This registration is undone in onDestroyView, matching the lifetime of the view.
        getColorSchemeManager().addListener(this);

        // Views are set up before colors are applied, since updateColors works on the recycler
        // view and its cells.
        initializeViews();
        updateColors();

        // Applies any players or error already stored in the presenter, including ones set before
        // the view existed.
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
        // The presenter is created in the constructor and kept across view recreation; it is
        // released only when the fragment itself is destroyed.
        presenter.destroy();
    }


    private void initializeViews() {
        // The adapter must exist before initializeRecyclerView attaches it to the list.
        initializeAdapter();
        initializeRecyclerView();
        initializeErrors();
    }

    private void initializeAdapter() {
        adapter = new SoccerSquadAdapter();
    }

    private void initializeRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setPlayers(List<SoccerPlayer> players, Exception playersError) {
        presenter.setPlayers(players, playersError);
    }


    private void initializeErrors() {
        initializeEmptyError();
        initializeErrorTryAgainButton(onErrorTryAgainCallback);
        // The screen starts with the error views hidden; updateViewsVisibilityState later shows
        // the one that applies.
        presenter.hideErrors();
    }

    private void initializeEmptyError() {
        EmptyErrorView emptyErrorView = getEmptyResultView();
        emptyErrorView.setImageResource(R.drawable.soccer_error_ball);
        emptyErrorView.setDescription(getString(R.string.soccer_squad_empty_error));
    }

    private void initializeErrorTryAgainButton(View.OnClickListener onErrorTryAgainCallback) {
        getServerErrorView().setOnTryAgainClick(onErrorTryAgainCallback);
        getConnectionErrorView().setOnTryAgainClick(onErrorTryAgainCallback);
    }


    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    private void updateColors() {
        presenter.updateColors();
        updateDividerColor();
    }

    private void updateDividerColor() {
        RecyclerView list = getRecyclerView();

        DividerItemDecoration dividerItemDecoration = createDividerItemDecorator(list);
        // Only one divider decoration is kept: the one added by an earlier call is removed first,
        // so repeated scheme changes do not stack dividers. This relies on the divider being the
        // list's first decoration.
        if (list.getItemDecorationCount() > 0) {
            list.removeItemDecorationAt(0);
        }
        list.addItemDecoration(dividerItemDecoration);
    }

    private DividerItemDecoration createDividerItemDecorator(RecyclerView list) {
        DividerItemDecoration dividerItemDecoration
                = new DividerItemDecoration(list.getContext(), LinearLayoutManager.VERTICAL);

        int dividerColor = getMainColorScheme().getSoccerRankingCellDividerColor();

        ShapeDrawable drawable = new ShapeDrawable();
        // The divider is one density-independent pixel tall, converted to pixels for the current
        // screen.
        drawable.setIntrinsicHeight((int) UIUtils.convertDipToPixels(1));
        drawable.getPaint().setColor(dividerColor);

        dividerItemDecoration.setDrawable(drawable);
        return dividerItemDecoration;
    }
}
