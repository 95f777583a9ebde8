/*
 * Adds a centered tap-to-load label and a hidden progress spinner to a given ViewGroup, and
 * switches between the prompt, loading and error states. The holder tags the container with itself
 * under R.id.tap_to_load_holder. createTapToLoadUI must run first, because fadeOutLoadingText and
 * setOnClickListener use the label and spinner without null checks. After a tap,
 * fadeOutLoadingText fades the label and shows the spinner only if loading is still pending two
 * seconds later. hideLoadUI and showTapToLoadError cancel that by clearing the spinner's tag.
 */
package com.torberel.news360app.view.article;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberel.news360app.R;

public class ArticleTapToLoadViewHolder {
    private boolean withText;

    public ViewGroup view;

    public TextView loadText;
    public ProgressBar loadingProgress;

    public ArticleTapToLoadViewHolder(ViewGroup view) {
        this.view = view;
        this.view.setTag(R.id.tap_to_load_holder, this);
    }

    public void createTapToLoadUI(boolean withText, boolean isError) {
        Context context = view.getContext();

        // The label must exist before updateTapToLoadText runs, because that method reads the
        // label's context and sets its text. withText is assigned just before that call for the
        // same reason.
        addLoadTextView(context);

        this.withText = withText;
        updateTapToLoadText(isError);

        addLoadingProgress(context);
    }

    public boolean isLoadTextVisible() {
        return loadText != null && loadText.getVisibility() == View.VISIBLE;
    }

    public void fadeOutLoadingText() {
        loadText.animate().setDuration(300).alpha(0f).start();
        // The nanoTime stamp identifies this request. hideLoadingProgress clears the tag and a
        // later call replaces it, so an earlier delayed runnable fails its check. For example, a
        // fade at time t followed by a hide at t+1s leaves the tag null when the 2 s runnable
        // fires, and the spinner stays hidden.
        final Long timestamp = System.nanoTime();
        loadingProgress.setTag(timestamp);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (timestamp.equals(loadingProgress.getTag())) {
                    loadingProgress.setVisibility(TextView.VISIBLE);
                }
            }
        }, 2000);
    }

    public void hideLoadUI() {
        if (loadText != null)
            loadText.setVisibility(TextView.INVISIBLE);
        hideLoadingProgress();
    }

    private void hideLoadingProgress() {
        if (loadingProgress != null) {
            loadingProgress.setTag(null);
            loadingProgress.setVisibility(ProgressBar.INVISIBLE);
        }
    }

    public void showTapToLoadError() {
        hideLoadingProgress();
        if (loadText != null) {
            // Full opacity is restored here because fadeOutLoadingText may have animated the label
            // down to 0.
            loadText.setAlpha(1);
            updateTapToLoadText(true);
        }
    }

    private void updateTapToLoadText(boolean isError) {
        Context context = loadText.getContext();
        // When withText is false the label stays empty but still covers the container and takes
        // clicks.
        String title = "";
        if (withText) {
            title = isError ?
                    context.getResources().getString(R.string.load_image_error) + "\n" + context.getResources().getString(R.string.article_image_tap_to_retry)
                    : context.getResources().getString(R.string.article_image_tap_to_load);
        }
        loadText.setText(title);
    }

    private void addLoadTextView(Context context) {
        loadText = new TextView(context);
        loadText.setGravity(Gravity.CENTER);
        loadText.setTextColor(0xFFFFFFFF);
        // Match-parent size makes the whole container area tappable through the label.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        view.addView(loadText, params);
    }

    private void addLoadingProgress(Context context) {
        loadingProgress = new ProgressBar(context);
        RelativeLayout.LayoutParams loadingProgressLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingProgressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        view.addView(loadingProgress, loadingProgressLayoutParams);
        // The spinner is added after the label, so it draws on top of it once shown.
        loadingProgress.setVisibility(ProgressBar.INVISIBLE);
    }

    public void setOnClickListener(final View.OnClickListener listener) {
        // Clicks are taken on the label, which covers the container, and forwarded to the given
        // listener.
        loadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });
    }

}
