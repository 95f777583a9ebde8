/*
 * Contract for pages shown in the recommendations pager, so the host can forward back presses,
 * visibility, animations and back-stack changes to them.
 */
package com.torberel.news360app.controller.recommendations;

import android.animation.Animator;

import com.torberel.news360app.controller.Screen;

public interface RecommendationsScreen extends Screen {
    boolean isOpenedFromAP();
    boolean handleBackPressed();
    void animateDisappearIfNeeded(Animator.AnimatorListener listener);
    void onBecomeVisible();
    void onBackStackChanged();
}
