/*
 * Shows one league's teams as a vertical list with loader, server-error, connection-error and
 * empty-result views, and leaves every loading and state decision to a presenter. That presenter
 * is created in an instance initializer and hands itself back through setPresenter; after that it
 * drives the screen through this class's view getters. onViewCreated builds the adapter, list and
 * error buttons before asking the presenter which view to show. Colors are reapplied on each
 * color-scheme change while the view exists, saved state goes through the presenter, and an
 * activity implementing Listener is told about transition animations.
 */
package com.torberel.news360app.controller.soccer.recommendations.league;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.Screen;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.helper.AdapterHelper;
import com.torberel.news360app.controller.soccer.recommendations.SoccerEntityCellBinder;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

public class SoccerLeagueFragment extends BaseFragment implements
        Screen,
        ColorSchemeManager.ColorSchemeManagerListener,
        SoccerLeagueContract.View {

    private SoccerLeagueContract.Presenter presenter;
    private SoccerLeagueAdapter adapter;

    private Listener listener;

    public interface Listener {
        void onAnimationStarted(SoccerLeagueFragment fragment, Animation animation, boolean enter);
    }

    {
        // The presenter's constructor calls setPresenter on this fragment, so the presenter field
        // is filled before any lifecycle method runs; this callback is the only place the new
        // object is kept.
        new SoccerLeaguePresenter(this);
    }

    @Override
    public void setPresenter(SoccerLeagueContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public SoccerLeagueAdapter getAdapter() {
        return adapter;
    }

    @Override
    public RecyclerView getRecyclerView() {
        // Callers here that may run without a view, such as updateLoaderColor and
        // updateDividerColor, check the returned view for null.
        return (RecyclerView) getChildView(R.id.list);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soccer_league, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with removeListener in onDestroyView, so scheme changes are only delivered while
        // this view exists.
        getColorSchemeManager().addListener(this);

        // Views must be initialized first: updateColors reads item decoration 0, which
        // initializeRecyclerView adds, and the presenter's visibility update reads the adapter
        // through getAdapter.
        initializeViews();
        updateColors();

        // On a fresh fragment with no league loaded, the presenter has no holder and shows the
        // loader until loadTeams is called.
        presenter.updateViewsVisibilityState();
        restoreListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // restoreState reloads the saved league through loadTeams. This runs after
            // onViewCreated, so the list already exists and the adapter and visibility are
            // refreshed at once.
            presenter.restoreState(savedInstanceState);
        }
    }

    private void restoreListener() {
        FragmentActivity activity = getActivity();
        // Only an activity implementing Listener gets animation callbacks; otherwise listener
        // keeps its previous value.
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;

        // A zero transit or nextAnim means there is no transition resource, so null is returned
        // and the listener is not notified.
        if (transit != 0 && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

            if (listener != null) {
                listener.onAnimationStarted(this, anim, enter);
            }
        }

        return anim;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter lives as long as the fragment, not the view, so its loaded holder outlives
        // view recreation.
        presenter.destroy();
    }

    private void initializeViews() {
        initializeViewClickListener();
        initializeAdapter();
        initializeRecyclerView();
        initializeErrors();
    }

    private void initializeViewClickListener() {
        // Skip clicks
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip any clicks on this view.
            }
        };

        // The no-op listener makes the root view clickable, so taps are consumed here instead of
        // reaching views drawn beneath this fragment.
        getView().setOnClickListener(clickListener);
    }

    private void initializeAdapter() {
        adapter = new SoccerLeagueAdapter(getActivity(), createSoccerEntityCellBinder());
    }

    private SoccerEntityCellBinder createSoccerEntityCellBinder() {
        SoccerEntityCellBinder binder = new SoccerEntityCellBinder();
        binder.setListener(new SoccerEntityCellBinder.Listener() {
            @Override
            public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion) {
                presenter.loadImage(image, imageSize, completion);
            }

            @Override
            public void onEntityClick(SoccerEntity entity) {
                // An entity with no connected theme ignores clicks and reports neither subscribed
                // nor loved.
                Theme theme = entity.getConnectedTheme();
                if (theme != null) {
                    presenter.onClick(theme);
                }
            }

            @Override
            public boolean isEntitySubscribed(SoccerEntity entity) {
                Theme theme = entity.getConnectedTheme();
                return theme != null && presenter.isThemeSubscribed(theme);
            }

            @Override
            public boolean isEntityLoved(SoccerEntity entity) {
                Theme theme = entity.getConnectedTheme();
                return theme != null && presenter.isThemeLoved(theme);
            }
        });
        return binder;
    }

    private void initializeRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView recyclerView = getRecyclerView();

        recyclerView.setLayoutManager(manager);
        // This is the only decoration added, which updateDividerColor relies on when it reads
        // index 0 and casts it to DividerDecorator.
        recyclerView.addItemDecoration(adapter.getDecorator(getDividerDrawable()));
        recyclerView.setAdapter(adapter);
    }

    private Drawable getDividerDrawable() {
        int dividerColor = getMainColorScheme().getSoccerRecommendationsDividerColor();

        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicHeight((int) UIUtils.convertDipToPixels(1));
        // The color is baked into this drawable, so a scheme change needs a new drawable rather
        // than a repaint.
        drawable.getPaint().setColor(dividerColor);

        return drawable;
    }

    private void initializeErrors() {
        initializeErrorTryAgainButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both error views share this listener; reload reruns the current league's load.
                presenter.reload();
            }
        });

        // Errors start hidden; the presenter's visibility update that follows decides which view
        // to show.
        presenter.hideErrors();
    }

    private void initializeErrorTryAgainButton(View.OnClickListener listener) {
        getServerErrorView().setOnTryAgainClick(listener);
        getConnectionErrorView().setOnTryAgainClick(listener);
    }

    /**
     * Can be called before the view exists. In that case the presenter only starts loading, and
     * onViewCreated later shows the result.
     */
    public void loadTeams(SoccerLeague league) {
        presenter.loadTeams(league);
    }

    @Override
    public String getViewTitle() {
        return presenter.getTitle();
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    private void updateColors() {
        // The presenter's colors are updated first, then this fragment's own views.
        presenter.updateColors();

        updateBackgroundColor();
        updateLoaderColor();

        updateDividerColor();
        // Rebinding lets each visible cell pick up the new scheme's colors through its binder.
        updateCellColors();
    }

    private void updateBackgroundColor() {
        int backgroundColor = getMainColorScheme().getBackgroundColor();
        View view = getView();
        if (view != null) {
            view.setBackgroundColor(backgroundColor);
        }
    }

    private void updateLoaderColor() {
        ProgressBar loadingView = getLoadingView();
        if (loadingView != null) {
            ViewColorUtils.updateProgressBarColor(loadingView);
        }
    }

    private void updateDividerColor() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            DividerDecorator decorator = (DividerDecorator) recyclerView.getItemDecorationAt(0);
            // Replaces the divider with a fresh drawable in the current scheme's divider color.
            decorator.setDrawable(getDividerDrawable());
        }
    }

    private void updateCellColors() {
        AdapterHelper.rebindCells(getRecyclerView());
    }

    @Override
    public String getScreenName() {
        return "Soccer League Teams";
    }

    public ColorSchemeManager getColorSchemeManager() {
        // The manager is looked up from the activity on each call, so these helpers need an
        // attached activity.
        return ColorSchemeManager.getInstance(getActivity());
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }
}
