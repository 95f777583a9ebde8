/*
 * A custom snackbar, inflated from XML, that shows a message and an optional action with a
 * fade-and-scale animation, and hides itself 3000 ms after showing. Alpha alone serves as the
 * visible state. show skips while a view Animation is set, and first hides a visible bar, then
 * shows again from the hide's completion. Each hide cancels the pending timer, disables clicks and
 * fires the dismiss listener once. Layout follows UIUtils.isNormalLayout: full width with no
 * offset, or wrap content inset from the corner by 24 dp.
 */
package com.torberel.news360app.view.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public class Snackbar extends FrameLayout {

    public interface OnDismissListener {
        void onDismiss();
    }

    private TextView textView;
    private TextView actionView;

    private Handler mainHandler;

    /**
     * This is the pending auto-hide, replaced on each show and set to null by onHide.
     * removeCallbacks is still called with it while it is null.
     */
    private Runnable hideRunnable;

    /**
     * These texts are held until the next show copies them into the views, so changing them while
     * the bar is visible does not change what is displayed.
     */
    private CharSequence descriptionText;
    private CharSequence actionText;

    private OnDismissListener dismissListener;

    public Snackbar(Context context) {
        super(context);
    }

    public Snackbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Snackbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child views exist only after inflation, so a Snackbar built from a constructor
        // without inflating its layout has null views and would fail in applyTypeface.
        textView = (TextView) findViewById(R.id.text);
        actionView = (TextView) findViewById(R.id.action);

        applyTypeface();

        // An empty click listener makes the bar consume taps so they do not reach the views
        // beneath it. setClickable(false) right after this undoes the clickable state the listener
        // turns on, so touches pass through until onShow.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing, just not to allow to click on the content
            }
        });
        setClickable(false);

        // The handler is bound to the main looper, so the auto-hide runnable runs on the UI
        // thread.
        mainHandler = new Handler(getContext().getMainLooper());

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The params are null when the view is inflated without a parent, as in SnackbarToast. In
        // either case the width is then forced to match the layout mode.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(getWidthParam(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.width = getWidthParam();
        setLayoutParams(layoutParams);

        updatePaddings();
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        textView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
        actionView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
    }

    public void setActionListener(final View.OnClickListener clickListener) {
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves the action doing nothing on tap. Otherwise, the dismiss
                // listener is cleared before hide, so tapping the action does not also report a
                // dismissal.
                if (clickListener != null) {
                    clickListener.onClick(v);
                    setActionListener(null);
                    setDismissListener(null);
                    hide(true, null);
                }
            }
        });
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setText(CharSequence text) {
        descriptionText = text;
    }

    public void setActionText(CharSequence text) {
        actionText = text;
    }

    public void setTextResource(int resid) {
        setText(getResourceString(resid));
    }

    public void setActionTextResource(int resid) {
        setActionText(getResourceString(resid));
    }

    private String getResourceString(int resid) {
        return getContext().getResources().getString(resid);
    }

    public void show() {
        // The plain form clears the action text, so only the message appears, with no action
        // handler and no dismiss listener.
        setActionText(null);
        show(null, null);
    }

    public void show(final View.OnClickListener clickListener, final OnDismissListener dismissListener) {
        if (getAnimation() == null) {
            //cancel previous scheduled hide
            mainHandler.removeCallbacks(hideRunnable);

            // Any nonzero alpha counts as visible, for example 0.4 mid-fade. The bar is hidden
            // with animation first, which also fires the old dismiss listener, and show is called
            // again once alpha reaches 0.
            if (getAlpha() != 0.0f) {
                hide(true, new Runnable() {
                    @Override
                    public void run() {
                        show(clickListener, dismissListener);
                    }
                });
            } else {
                // The listener is stored before showing so whatever hides the bar next (the timer,
                // the action or a caller) reports to it.
                this.dismissListener = dismissListener;

                setActionListener(clickListener);

                hideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        hide(true, null);
                    }
                };

                show(new Runnable() {
                    @Override
                    public void run() {
                        onShow();
                    }
                });

                // The 3000 ms count starts when the show animation begins, so it includes the 150
                // ms fade-in.
                mainHandler.postDelayed(hideRunnable, 3000);
            }
        }
    }

    private void show(final Runnable completion) {
        clearAnimation();

        textView.setText(descriptionText);
        // forceLayout marks the text view for a fresh measure so a message of a different length
        // is sized again.
        textView.forceLayout();

        actionView.setText(actionText);

        Animator animator = getShowAnimator();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setAlpha(1.0f);
                if (completion != null) {
                    completion.run();
                }
            }
        });
        animator.start();
    }

    public void hide(boolean animated, final Runnable completion) {
        // onHide runs on every path, even when the bar is already hidden, so the timer is always
        // cancelled. invokeDismissListener nulls the listener, so it fires at most once per show.
        onHide();

        // Animation is skipped when alpha is already 0. In the non-animated branch the completion
        // runnable is not called.
        if (animated && getAlpha() != 0.0f) {
            clearAnimation();

            Animator animator = getHideAnimator();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setAlpha(0.0f);

                    if (completion != null) {
                        completion.run();
                    }
                }
            });
            animator.start();
        } else {
            setAlpha(0.0f);
        }
    }

    private void onShow() {
        // Clicks are enabled only after the fade-in ends, so taps during the animation pass
        // through the bar.
        setClickable(true);
        actionView.setClickable(true);
    }

    private void onHide() {
        mainHandler.removeCallbacks(hideRunnable);
        hideRunnable = null;

        setClickable(false);
        actionView.setClickable(false);

        invokeDismissListener();
    }

    private void invokeDismissListener() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
            dismissListener = null;
        }
    }

    private Animator getShowAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();

        // Alpha is set to the start value right away so the bar does not show at its old alpha
        // before the first frame. Alpha goes 0 to 1 while scale grows from 0.6 to 1.0 over 150 ms.
        setAlpha(0.0f);

        animatorSet.play(ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f))
                .with(ObjectAnimator.ofFloat(this, "scaleX", 0.6f, 1.0f))
                .with(ObjectAnimator.ofFloat(this, "scaleY", 0.6f, 1.0f));

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(150);

        return animatorSet;
    }

    private Animator getHideAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();

        // Hiding mirrors the show animation: alpha 1 to 0 and scale 1.0 down to 0.6 over 150 ms,
        // starting from full alpha.
        setAlpha(1.0f);

        animatorSet.play(ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f))
                .with(ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0.6f))
                .with(ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.6f));

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(150);

        return animatorSet;
    }

    private void updatePaddings() {
        // In normal layout the offset is 0 and every padding is zero. Otherwise the bar gets 24 dp
        // of padding on the left and bottom only, which lifts it off the bottom-left corner.
        int padding = getCornerOffset();
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(padding, 0, 0, padding);
    }

    int getCornerOffset() {
        // Package-private so SnackbarToast can place its toast with the same corner offset.
        return (!UIUtils.isNormalLayout(getContext())) ? (int) UIUtils.convertDipToPixels(24) : 0;
    }

    private int getWidthParam() {
        return UIUtils.isNormalLayout(getContext()) ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutByConfiguration();
    }

    private void updateLayoutByConfiguration() {
        updatePaddings();
        updateWidth();
        updateContainerLayout();
        updateTextViewLayout();
        updateActionViewLayout();
    }

    private void updateWidth() {
        // The params are edited in place. They must already exist, which onFinishInflate ensures
        // by setting them.
        getLayoutParams().width = getWidthParam();
    }

    private void updateContainerLayout() {
        View view = findViewById(R.id.container);
        if (view != null) {
            // The container width and background are reloaded so resources qualified for the new
            // configuration apply.
            view.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.snackbar_width);
            view.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.snackbar_bg));
        }
    }

    private void updateTextViewLayout() {
        int paddingH = getResources().getDimensionPixelOffset(R.dimen.snackbar_horizontal_padding);
        // Only the left padding follows the dimension; top, right and bottom keep their current
        // values.
        textView.setPadding(paddingH, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
    }

    private void updateActionViewLayout() {
        int rightMargin = getResources().getDimensionPixelOffset(R.dimen.snackbar_action_right_margin);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) actionView.getLayoutParams();
        lp.rightMargin = rightMargin;
    }
}
