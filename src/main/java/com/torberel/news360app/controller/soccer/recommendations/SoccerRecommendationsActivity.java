/*
 * Hosts the soccer recommendations flow in one container, R.id.root. A
 * SoccerRecommendationsFragment is added at creation, and a SoccerLeagueFragment is pushed over it
 * onto the back stack when a league's teams are requested. The fragment that the container
 * resolves to is treated as the current screen: it supplies the toolbar title and the statistics
 * screen name. When it is the recommendations fragment, it also gets the first chance to consume
 * back presses. Creation and every back stack change post a screen update to the front of the main
 * handler queue. Finishing returns FINISH_INTRO_RESULT_CODE and marks the intro finished while the
 * intro is still unfinished; otherwise it returns RESULT_OK.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.Screen;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.soccer.recommendations.league.SoccerLeagueFragment;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.utils.AnimationHelper;
import com.torberel.news360app.view.toolbar.AppBarLayout;

public class SoccerRecommendationsActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener, SoccerRecommendationsFragment.Listener, SoccerLeagueFragment.Listener {

    /**
     * Differs from RESULT_OK (-1), so the caller can tell an intro completion apart from an
     * ordinary close.
     */
    public static final int FINISH_INTRO_RESULT_CODE = 2;

    /**
     * Name of the back stack entry created when a league's teams are shown.
     */
    public static final String BACKSTACK_RECORD_LEAGUE_TEAMS = "soccer_league_teams";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_soccer_recommendations);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title starts empty and is filled in from the current fragment once the posted screen
        // update runs.
        toolbar.setTitle("");

        setAppBar(appBarLayout);
        setToolbar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The initial fragment add does not touch the back stack, so this listener does not fire
        // for it; that is why onCreate posts its own screen update.
        fragmentManager.addOnBackStackChangedListener(this);

        updateStatusBar();
        initActionBar();

        // After recreation the fragment manager restores the fragment in R.id.root. A new
        // recommendations fragment is added only when the container is empty, which avoids
        // stacking duplicates.
        initializeFragmentsIfNeeded();

        postScreenUpdated();
    }

    private void initActionBar() {
        setActionBarColor(ContextCompat.getColor(this, R.color.primary_color));
        setActionBarNavigationIcon(R.drawable.actionbar_back);
    }

    private void initializeFragmentsIfNeeded() {
        BaseFragment baseFragment = getCurrentScreenFragment();

        if (baseFragment == null) {
            initializeRecommendationsFragment();
        }
    }

    private void initializeRecommendationsFragment() {
        SoccerRecommendationsFragment recommendationsFragment = new SoccerRecommendationsFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(R.id.root, recommendationsFragment).commitAllowingStateLoss();
        // Runs the add synchronously, so the fragment is attached before onCreate continues.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        BaseFragment fragment = getCurrentScreenFragment();
        // Only the recommendations fragment is asked. With the league fragment on top, super pops
        // the back stack entry; with nothing to pop, it closes the activity.
        if (fragment instanceof SoccerRecommendationsFragment) {
            handled = ((SoccerRecommendationsFragment) fragment).handleBackPressed();
        }

        if (!handled) {
            super.onBackPressed();
        }
    }

    public void finishRecommendations() {
        // While the intro is unfinished, the flag is set before the result is delivered, so later
        // checks of isIntro return false.
        final int resultCode = isIntro() ? FINISH_INTRO_RESULT_CODE : RESULT_OK;
        if (resultCode == FINISH_INTRO_RESULT_CODE) {
            GApp.instance.setIntroFinished();
        }

        setResult(resultCode);
        finish();
        // No enter animation for the screen beneath, while this activity fades out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    private boolean isIntro() {
        return !GApp.instance.isIntroFinished();
    }

    @Override
    public void showLeagueTeams(SoccerLeague league) {
        showLeagueTeamsFragment(league);
    }

    private void showLeagueTeamsFragment(SoccerLeague league) {
        SoccerLeagueFragment leagueFragment = new SoccerLeagueFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.smart_screen_slide_from_right, R.anim.smart_screen_slide_to_left, R.anim.smart_screen_slide_from_left, R.anim.smart_screen_slide_to_right)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.root, leagueFragment)
                .addToBackStack(BACKSTACK_RECORD_LEAGUE_TEAMS)
                .commitAllowingStateLoss();
        // Forces the transaction to run now, so the fragment is attached before loadTeams is
        // called on it.
        fragmentManager.executePendingTransactions();

        leagueFragment.loadTeams(league);
    }

    @Override
    public void onAnimationStarted(SoccerLeagueFragment fragment, Animation animation, boolean enter) {
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        if (root != null) {
            // The fade is given the league fragment's index among root's children. If the root
            // view is missing, the call is skipped.
            AnimationHelper.animateFade(root, animation, root.indexOfChild(fragment.getView()), enter);
        }
    }

    @Override
    public void onBackStackChanged() {
        postScreenUpdated();

        BaseFragment fragment = getCurrentScreenFragment();
        if (fragment instanceof SoccerRecommendationsFragment) {
            ((SoccerRecommendationsFragment) fragment).onBackStackChanged();
        }
    }

    private void postScreenUpdated() {
        // Posting to the front of the queue runs the update before other pending main thread
        // messages but after the current call returns. The isFinishing check skips updating a
        // screen that is closing.
        ThreadManager.getMainHandler().postAtFrontOfQueue(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    onScreenUpdated();
                }
            }
        });
    }

    private void onScreenUpdated() {
        updateActionBar();

        trackView();
    }

    private void updateActionBar() {
        updateToolbarTitle();
    }

    private void updateToolbarTitle() {
        String title = getToolbarTitle();
        getToolbar().setTitle(title);
    }

    private String getToolbarTitle() {
        // The current fragment must implement Screen for this cast to succeed. An empty container
        // yields a null title.
        Screen fragment = (Screen) getCurrentScreenFragment();
        return (fragment != null) ? fragment.getViewTitle() : null;
    }

    private void trackView() {
        String screenName = getScreenName();
        // When there is no current screen the name is null and nothing is tracked.
        if (screenName != null) {
            getStatisticsDispatcher().trackScreen(this, screenName);
        }
    }

    public String getScreenName() {
        final Screen fragment = (Screen) getCurrentScreenFragment();
        return (fragment != null) ? fragment.getScreenName() : null;
    }

    protected BaseFragment getCurrentScreenFragment() {
        // The fragment manager resolves the id to the most recently added fragment in that
        // container. While a league is shown, the league fragment is therefore the current screen.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.root);
    }
}
