/*
 * Extends the design library app bar so it can hide and show itself by translating along Y. The
 * activated flag records whether the bar is shown or hidden. A fresh tag object is created for
 * each animated hide or show, and that tag reports which animation is still running. hideView and
 * showView run the same animators on other views, shortened by a shift. The CoordinatorLayout
 * behavior's dragging can be switched off and restored.
 */
package com.torberel.news360app.view.toolbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class AppBarLayout extends android.support.design.widget.AppBarLayout {

    /**
     * Each animated hide or show creates a new tag object. An end listener clears the view tag
     * only if it still matches, so an earlier animation finishing does not wipe a later one's tag.
     */
    private Object hidingAnimationTag;
    private Object showingAnimationTag;
    /**
     * This is kept so an instant hide can cancel a running show animation. Without that, the show
     * would keep pulling the bar back to 0.
     */
    private ObjectAnimator showingAnimator;

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A newly built bar counts as shown.
        setActivated(true);
    }

    @Override
    public void dispatchSetActivated(boolean activated) {
    }

    public void hide(boolean withAnimation){
        // A call while already hidden does nothing, so repeated hide calls never restart the
        // animation.
        if(isActivated()) {
            setActivated(false);
            if (withAnimation) {
                hidingAnimationTag = new Object();
                setTag(hidingAnimationTag);

                // A shift of 0 means full-height travel at the full default duration.
                ObjectAnimator animator = getHideAnimator(this, 0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (getTag() == hidingAnimationTag) {
                            setTag(null);
                        }
                    }
                });

                animator.start();
            } else {
                if (showingAnimator != null) {
                    showingAnimator.cancel();
                }
                // The bar moves up by its own height, off the top edge.
                setTranslationY(-getHeight());
            }
        }
    }

    public void show(boolean withAnimation){
        if(!isActivated()) {
            setActivated(true);
            if (withAnimation) {
                showingAnimationTag = new Object();
                setTag(showingAnimationTag);

                // The animator is stored so that an instant hide can cancel it.
                ObjectAnimator animator = getShowAnimator(this, 0);
                showingAnimator = animator;
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (getTag() == showingAnimationTag) {
                            setTag(null);
                        }
                    }
                });

                animator.start();
            } else {
                setTranslationY(0);
            }
        }
    }

    public boolean isAnimating() {
        // The result relies only on the tags, so it turns false as soon as the matching end
        // listener clears them.
        return isShowing() || isHiding();
    }

    public boolean isShowing() {
        Object tag = getTag();
        return tag != null && tag == showingAnimationTag;
    }

    public boolean isHiding() {
        Object tag = getTag();
        return tag != null && tag == hidingAnimationTag;
    }

    /**
     * Performs hiding the given view with animation.
     *
     * @param shiftY Y translation shift for the initial position.
     */
    public void hideView(View view, float shiftY) {
        view.clearAnimation();
        ObjectAnimator animator = getHideAnimator(view, shiftY);
        animator.start();
    }

    /**
     * Performs showing the given view from invisible position with animation.
     *
     * @param shiftY Y translation shift for the initial position.
     */
    public void showView(View view, float shiftY) {
        view.clearAnimation();
        ObjectAnimator animator = getShowAnimator(view, shiftY);
        animator.start();
    }

    /**
     * Start and end values come from this bar's translation and height, even when another view is
     * being animated. Example: height 200, translation 0, shift 50 animates from 0 to -150. The
     * default 300ms duration drops by 50*300/200 = 75, giving 225ms.
     */
    private ObjectAnimator getHideAnimator(View view, float shiftY) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
                getTranslationY(), getTranslationY() - getHeight() + shiftY);
        animator.setInterpolator(new AccelerateInterpolator());

        long decreaseDuration = (long) (shiftY * animator.getDuration() / getHeight());
        animator.setDuration(animator.getDuration() - decreaseDuration);

        return animator;
    }

    /**
     * Example: hidden at -200 with height 200 and shift 50, the animation runs from -150 to 0 over
     * 225ms after a 75ms delay. It therefore ends at the same moment a full 300ms show would.
     */
    private ObjectAnimator getShowAnimator(View view, float shiftY) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
                getTranslationY() + shiftY, 0);
        animator.setInterpolator(new DecelerateInterpolator());

        long decreaseDuration = (long) (shiftY * animator.getDuration() / getHeight());
        animator.setDuration(animator.getDuration() - decreaseDuration);
        animator.setStartDelay(decreaseDuration);

        return animator;
    }

    public void disableDragging() {
        Behavior behavior = getLayoutBehavior();
        if (behavior != null) {
            // Returning false from canDrag stops drag gestures on the bar itself from scrolling
            // it.
            behavior.setDragCallback(new Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull android.support.design.widget.AppBarLayout appBarLayout) {
                    return false;
                }
            });
        }
    }

    public void resetDraggingBehavior() {
        Behavior behavior = getLayoutBehavior();
        if (behavior != null) {
            // A null callback restores the behavior's default drag rules.
            behavior.setDragCallback(null);
        }
    }

    private Behavior getLayoutBehavior() {
        Behavior result = null;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Outside a CoordinatorLayout there is no behavior, and both drag methods do nothing.
        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) layoutParams;
            CoordinatorLayout.Behavior behavior = coordinatorLayoutParams.getBehavior();
            // The behavior is expected to be this AppBarLayout's Behavior type or null. Any other
            // type fails this cast.
            result = (Behavior) behavior;
        }
        return result;
    }
}
