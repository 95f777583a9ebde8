package com.torberel.news360app.controller.article;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.statistics.N360Statistics.ArticlePageViewState;
import com.torberel.news360app.ui.view.textcore.Layout;
import com.torberel.news360app.view.toolbar.AppBarLayout;

/**
 * Phone article: it opens by zooming out of the headline cell, the web page slides up over the
 * text, and scrolling the text down hides the action bars for full screen reading.
 */
public class PhoneArticleFragment extends ArticleFragment {

    private static final long ANIMATION_DURATION = 300;

    /**
     * Set when the transition already showed the text layout, so the first layout does not fade
     * in a second time.
     */
    private boolean isLayoutShownInTransition;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The web page covers the article only while the web state is shown.
        getWebFullscreenContainer().setVisibility(View.INVISIBLE);
        bindCover();
    }

    /**
     * The cover takes the headline cell's bitmap when there is one, and is loaded otherwise. With
     * no cover image, or where covers are off, the cover is removed.
     */
    private void bindCover() {
        boolean showCover = coverImage != null && getResources().getBoolean(R.bool.article_with_cover);
        coverViewHolder.root.setVisibility(showCover ? View.VISIBLE : View.GONE);
        if (!showCover) {
            return;
        }

        Drawable cellDrawable = headlineViewHolder != null && headlineViewHolder.image != null ? headlineViewHolder.image.getDrawable() : null;
        if (cellDrawable != null) {
            coverViewHolder.image.setImageDrawable(cellDrawable);
            coverViewHolder.image.setRects(coverImage.getFaces());
        } else {
            coverImage.setOnLoadCallback(new NewsImage.OnLoadCallback() {
                @Override
                public void onNewsImageLoaded(NewsImage image) {
                    if (getView() != null && image.getImage() != null) {
                        coverViewHolder.image.setImageBitmap(image.getImage());
                        coverViewHolder.image.setRects(image.getFaces());
                    }
                }
            });
            loadImage(coverImage);
        }
    }

    /**
     * The article grows from the cell's place on screen to its own; the main article is loaded
     * when it has arrived. A layout built in advance is shown during the zoom.
     */
    @Override
    protected void animateTransition(HeadlineViewHolder viewHolder, Layout layout) {
        if (layout != null) {
            textFragment.onLayoutReady(layout, false);
            isLayoutShownInTransition = true;
        }

        View root = getRootView();
        Rect cellRect = new Rect();
        getGlobalVisibleRect(viewHolder.root, cellRect);
        Rect articleRect = new Rect();
        root.getGlobalVisibleRect(articleRect);

        if (cellRect.isEmpty() || articleRect.isEmpty()) {
            onDefaultTransition();
            return;
        }

        root.setPivotX(0);
        root.setPivotY(0);
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(
                ObjectAnimator.ofFloat(root, "translationX", cellRect.left - articleRect.left, 0),
                ObjectAnimator.ofFloat(root, "translationY", cellRect.top - articleRect.top, 0),
                ObjectAnimator.ofFloat(root, "scaleX", cellRect.width() / (float) articleRect.width(), 1),
                ObjectAnimator.ofFloat(root, "scaleY", cellRect.height() / (float) articleRect.height(), 1));
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getView() != null) {
                    loadMainArticle();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void animateFirstLayout() {
        if (isLayoutShownInTransition) {
            isLayoutShownInTransition = false;
            return;
        }

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(textFragment.getTextView(), "alpha", 0.0f, 1.0f);
        fadeIn.setDuration(ANIMATION_DURATION);
        fadeIn.start();
    }

    @Override
    protected void showOnlyWebView() {
        showWeb(false);
    }

    /**
     * The web view moves into the full screen container, which slides up over the article.
     */
    @Override
    protected void showWeb(boolean animateIfNeeded) {
        addCurrentArticleReadTime();
        updateReaderButtonState(ArticlePageViewState.WEB);
        pushArticlePageView(ArticlePageViewState.WEB);

        updateWebFragmentLayout(true);
        // Loading the same address again is a no-op in the web fragment.
        if (isCurrentArticleFragment() && isHeadlineReadyForLayout()) {
            startLoadWebView();
        }

        View container = getWebFullscreenContainer();
        container.setVisibility(View.VISIBLE);
        if (animateIfNeeded) {
            container.startAnimation(createWebAnimation(1.0f, 0.0f));
        }
    }

    @Override
    protected void hideWeb(boolean animateIfNeeded) {
        addCurrentArticleReadTime();
        popArticlePageView();
        updateReaderButtonState(getCurrentViewState());

        if (animateIfNeeded) {
            Animation animation = createWebAnimation(0.0f, 1.0f);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getView() != null) {
                        onWebHidden();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            getWebFullscreenContainer().startAnimation(animation);
        } else {
            onWebHidden();
        }
    }

    /**
     * Skipped when the web state came back while the container slid down.
     */
    private void onWebHidden() {
        if (getCurrentViewState() != ArticlePageViewState.WEB) {
            getWebFullscreenContainer().setVisibility(View.INVISIBLE);
            updateWebFragmentLayout(false);
            onWebViewHidden();
        }
    }

    private Animation createWebAnimation(float fromY, float toY) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIMATION_DURATION);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    /**
     * Scrolling the text down past the toolbar hides the bars; any scroll up brings them back.
     * Only the current article drives the activity.
     */
    @Override
    public void onTextScrollChanged(int oldT, int t) {
        BaseActivity activity = getBaseActivity();
        AppBarLayout appBar = getAppBar();
        if (activity == null || appBar == null || !isCurrentArticleFragment()) {
            return;
        }

        if (t > oldT && t > appBar.getHeight() && appBar.isActivated()) {
            activity.hideActionBar();
        } else if (t < oldT && !appBar.isActivated()) {
            activity.showActionBar();
        }
    }

    public void onHideActionBar(boolean animated) {
        getAppBar().hide(animated);
    }

    public void onShowActionBar(boolean animated) {
        getAppBar().show(animated);
    }
}
