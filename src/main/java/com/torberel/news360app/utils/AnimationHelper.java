/*
 * Overlays a translucent black scrim on a container and fades it in or out alongside a given view
 * Animation. The scrim borrows that animation's interpolator and start offset and runs one and a
 * half times as long. It is removed as soon as its own fade ends, so it lasts for a single
 * transition.
 */
package com.torberel.news360app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class AnimationHelper {

    public static void animateFade(final ViewGroup containerView, Animation animation, int index, boolean isShow) {
        final View view = new View(containerView.getContext());
        view.setBackgroundColor(0x99000000);
        view.setAlpha(isShow ? 0 : 1);
        // The scrim is inserted at the given child index with match-parent size (-1, -1), so it
        // covers the children below that index and stays under those above it.
        containerView.addView(view, index, new ViewGroup.LayoutParams(-1, -1));
        view.animate()
                .alpha(isShow ? 1 : 0)
                .setDuration((long) (animation.getDuration() * 1.5f))
                .setInterpolator(animation.getInterpolator())
                .setStartDelay(animation.getStartOffset())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        containerView.removeView(view);
                    }
                })
                .start();
    }

}
