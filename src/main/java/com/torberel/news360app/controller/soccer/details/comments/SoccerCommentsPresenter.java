/*
 * Decides which state the comment screen shows, based on the last match, comment list and error
 * passed to setComments. The states are error, loader, pre-kickoff countdown, empty result or the
 * comment list. While kickoff is ahead, a one-second CountDownTimer pushes the remaining time to
 * the view and tells the listener when it runs out. When the list becomes due while the timer is
 * still visible, the timer is faded out first and the decision is made again from the fade's
 * completion. While the view is attached, the presenter also listens for color-scheme changes and
 * forwards them to the view. destroy must be called to cancel a running countdown.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;

import java.util.Date;
import java.util.List;

public class SoccerCommentsPresenter extends CollectionPresenter<SoccerCommentsContract.View>
        implements ColorSchemeManager.ColorSchemeManagerListener, SoccerCommentsContract.Presenter {

    /**
     * A null list with no error means the data is still loading; an empty list is a real result.
     */
    private List<SoccerComment> comments;
    private Exception commentsError;
    private Listener listener;

    /**
     * May be null; with no match there is no countdown, and the match counts as inactive.
     */
    private SoccerMatch match;
    /**
     * At most one countdown exists: every start cancels the previous one first.
     */
    private CountDownTimer timerToStart;

    public SoccerCommentsPresenter(SoccerCommentsContract.View view) {
        super(view);

        view.setPresenter(this);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setComments(SoccerMatch match, List<SoccerComment> comments, Exception commentsError) {
        this.match = match;
        this.comments = comments;
        this.commentsError = commentsError;

        // Without a list view there is nothing to update yet; the fragment's onViewCreated later
        // calls updateViewsVisibilityState, which shows the stored values.
        if (collectionView.getRecyclerView() != null) {
            updateViewsVisibilityState();
        }
    }

    private void startCountDownTimer() {
        stopTimerIfNeeded();

        long milliSecondsToStart = getMillisecondsToStart();

        // Each tick gets the milliseconds still left and forwards them to the view as a Date. For
        // example, with 90000 ms left the view receives a Date 90 seconds after the epoch.
        timerToStart = new CountDownTimer(milliSecondsToStart, 1000) {
            @Override
            public void onTick(long l) {
                collectionView.updateTimer(new Date(l));
            }

            @Override
            public void onFinish() {
                // Only notifies the listener; the view is not refreshed here and keeps its last
                // tick until new data arrives through setComments.
                if (listener != null) {
                    listener.onMatchStarted();
                }
            }
        };

        timerToStart.start();
    }

    private void stopTimerIfNeeded() {
        if (timerToStart != null) {
            timerToStart.cancel();
            timerToStart = null;
        }
    }

    private long getMillisecondsToStart() {
        // Negative once the start time has passed, and 0 without a match, so both cases skip the
        // countdown branch. For example, kickoff 5 minutes ahead gives 300000.
        return match != null ? (match.getStartDate().getTime() - new Date().getTime()) : 0;
    }

    @Override
    public void updateViewsVisibilityState() {
        // Priority order: an error wins, then a missing list, then a future kickoff. For example,
        // an empty list for an inactive match starting in ten minutes shows the timer, not the
        // empty view. Once kickoff has passed, the same empty inactive match shows the empty view,
        // while an active one shows the list with a loading cell.
        if (commentsError != null) {
            showError(commentsError);
        } else if (comments == null) {
            showLoader();
        } else {
            if (getMillisecondsToStart() > 0) {
                showTimer();
            } else if (comments.size() == 0 && !isMatchActive()) {
                showEmptyResultView();
            } else {
                // This branch can only run while the timer is visible, so the fade always starts.
                // Its completion calls this method again, and by then the hidden timer lets it
                // reach showCollection.
                if (collectionView.isTimerVisible()) {
                    hideTimerWithAnimation();
                } else {
                    showCollection();
                    updateAdapter();
                }
            }
        }
    }

    private void hideTimerWithAnimation() {
        collectionView.hideTimerAnimated(new Runnable() {
            @Override
            public void run() {
                updateViewsVisibilityState();
            }
        });
    }

    /**
     * Writes the remaining time right away rather than waiting for the first tick. Every call
     * restarts the countdown from the current remaining time.
     */
    private void showTimer() {
        hideErrors();
        setLoadingVisible(false);
        setRecyclerViewVisible(false);
        Date date = new Date(getMillisecondsToStart());
        collectionView.updateTimer(date);
        startCountDownTimer();
    }

    /**
     * This override and the other state overrides below add hideTimer, so switching to any
     * non-timer state also stops the countdown.
     */
    @Override
    protected void showCollection() {
        super.showCollection();

        hideTimer();
    }

    @Override
    protected void showLoader() {
        super.showLoader();

        hideTimer();
    }

    @Override
    protected void showServerError() {
        super.showServerError();

        hideTimer();
    }

    @Override
    protected void showConnectionError() {
        super.showConnectionError();

        hideTimer();
    }

    @Override
    protected void showEmptyResultView() {
        super.showEmptyResultView();

        hideTimer();
    }

    /**
     * Cancels the countdown before hiding, so a late tick cannot make the timer visible again
     * through updateTimer.
     */
    private void hideTimer() {
        stopTimerIfNeeded();

        collectionView.hideTimer();
    }

    /**
     * Comments are not paged: no next page is ever requested, and loadNextPage does nothing.
     */
    protected boolean canLoadNextPage() {
        return false;
    }

    protected void loadNextPage() {
    }

    @Override
    public void start() {
    }

    /**
     * The home team's id becomes the left team, or null when the match or its home team is
     * unknown. A loading cell is asked for only while the match is active.
     */
    private void updateAdapter() {
        SoccerCommentsAdapter adapter = collectionView.getAdapter();
        if (adapter != null) {
            String leftTeamId = null;
            if (match != null && match.getHomeTeam() != null) {
                leftTeamId = match.getHomeTeam().getId();
            }

            adapter.setNeedLoadingCell(isMatchActive());
            adapter.setLeftTeamId(leftTeamId);
            setAdapterComments(adapter);
        }
    }

    private boolean isMatchActive() {
        return match != null && match.isActive();
    }

    /**
     * When the list is already scrolled exactly to its top, it is pinned to position 0 before the
     * new comments are set, so cells added at the top come into view. A list with no attached
     * child has a null first view, so wasOnTop is false and no scroll happens.
     */
    private void setAdapterComments(SoccerCommentsAdapter adapter) {
        RecyclerView recyclerView = collectionView.getRecyclerView();
        if (recyclerView != null) {
            View firstVisibleView = recyclerView.getChildAt(0);
            boolean isFirstCellVisible = recyclerView.getChildAdapterPosition(firstVisibleView) == 0;
            boolean wasOnTop = firstVisibleView != null && firstVisibleView.getTop() == 0;

            if (isFirstCellVisible && wasOnTop) {
                recyclerView.getLayoutManager().scrollToPosition(0);
            }
        }

        adapter.setComments(comments);
    }

    @Override
    public void destroy() {
        super.destroy();

        // Runs after the base cleanup and cancels any pending countdown, so onFinish cannot notify
        // the listener later.
        stopTimerIfNeeded();
    }

    @Override
    public void onViewAttached(Context context) {
        ColorSchemeManager colorSchemeManager = getColorSchemeManager(context);
        // Paired with removeListener in onViewDetached; the updateColors call right after applies
        // the current scheme without waiting for a change.
        colorSchemeManager.addListener(this);

        updateColors();
    }

    @Override
    public void onViewDetached(Context context) {
        ColorSchemeManager colorSchemeManager = getColorSchemeManager(context);
        colorSchemeManager.removeListener(this);
    }

    public ColorSchemeManager getColorSchemeManager(Context context) {
        return ColorSchemeManager.getInstance(context);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    @Override
    public void updateColors() {
        collectionView.updateColors();
    }
}
