/*
 * Drives the swipe-to-skip strip: a text view with a shimmer effect and an arrow view. The
 * constructor sets the typeface and configures the shimmer. The animation itself is tied to the
 * root's attach state, starting when the root attaches to a window and cancelling when it
 * detaches.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

public class ActionPromoSwipeInsertViewHolder {

    private Shimmer shimmer;
    public View root;
    public ShimmerTextView textView;
    public View arrowView;

    public ActionPromoSwipeInsertViewHolder(View root) {
        this.root = root;
        textView = (ShimmerTextView) root.findViewById(R.id.swipe_to_skip_text);
        arrowView = root.findViewById(R.id.swipe_to_skip_arrow);
        applyTypeface();
        prepareShimmering();
    }

    private void applyTypeface() {
        Context context = root.getContext();
        FontsManager fontsManager = FontsManager.getInstance(context);
        textView.setTypeface(fontsManager.getDefaultTypeface());
    }

    private void prepareShimmering() {
        // The base color is taken from the text color the layout already set, with white as the
        // moving highlight, so setTextColor must be applied before this runs.
        textView.setPrimaryColor(textView.getCurrentTextColor());
        textView.setReflectionColor(Color.WHITE);

        shimmer = new Shimmer();
        // One sweep lasts 2000 ms and runs right to left.
        shimmer.setDuration(2000);
        shimmer.setDirection(Shimmer.ANIMATION_DIRECTION_RTL);
        // Nothing starts the shimmer in the constructor. If the root is already attached when this
        // holder is built, the animation only starts after the root is detached and attached
        // again.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                startShimmerAnimation();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stopShimmerAnimation();
            }
        });
    }

    private void startShimmerAnimation() {
        shimmer.start(textView);
    }

    /**
     * Besides cancelling the running animation, this clears the view's animation setup callback.
     */
    private void stopShimmerAnimation() {
        shimmer.cancel();
        textView.setAnimationSetupCallback(null);
    }
}
