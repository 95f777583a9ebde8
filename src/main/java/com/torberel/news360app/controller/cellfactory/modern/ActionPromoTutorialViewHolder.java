/*
 * Builds and runs a looping tutorial card whose hand and card images animate on a timer, and sizes
 * its title, subtitle and "more" strip for the current screen. The constructor finds the views,
 * applies typefaces, sets card visibility and starts the first animation. Later the base class's
 * updateLayout hook runs: it refreshes fonts, texts, the "more" strip and the spacers, reloads the
 * card drawables, then rebuilds the animation. Screen class comes from UIUtils.isNormalLayout,
 * which picks four cards on phones and two on larger screens. Subclasses supply spacer sizing,
 * font sizes, the subtitle text and the "more" margin.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LineHeightSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.controller.cellfactory.headline.TutorialAnimationHelper;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public abstract class ActionPromoTutorialViewHolder extends ActionPromoViewHolder {

    protected ImageView cardBackground;
    private TextView title;
    private TextView subTitle;
    private ImageView imageCenter;
    private ImageView imageLeft;
    private ImageView imageRight;
    private ImageView imageRightSecond;
    private ImageView hand;

    /**
     * Wraps the "more" container and reuses its text view; the constructor sets its text once, and
     * updateShowMore later sets its visibility, margin and size.
     */
    private ActionPromoSwipeInsertViewHolder swipeHolder;
    /**
     * The looping set that is currently running; null only until the constructor's first
     * animateLayout call, and replaced on every later rebuild.
     */
    private AnimatorSet animation;

    protected View topSpacer;
    protected View titleSubtitleSpacer;
    protected View subtitleCardsSpacer;
    protected View bottomSpacer;

    /**
     * Owns the hand and center card it was built with, and creates, stops and resets the animators
     * that the methods below combine.
     */
    private TutorialAnimationHelper animationHelper;

    /**
     * Card drawables are not loaded here, so the first animation runs on the images set in the
     * layout file, and updateCards swaps them in on the first updateLayout.
     */
    public ActionPromoTutorialViewHolder(View root) {
        super(root);

        cardBackground = (ImageView) root.findViewById(R.id.card_background);
        title = (TextView) root.findViewById(R.id.title);
        subTitle = (TextView) root.findViewById(R.id.subtitle);
        imageCenter = (ImageView) root.findViewById(R.id.image_center);
        imageLeft = (ImageView) root.findViewById(R.id.image_left);
        imageRight = (ImageView) root.findViewById(R.id.image_right);
        imageRightSecond = (ImageView) root.findViewById(R.id.image_right_second);
        hand = (ImageView) root.findViewById(R.id.hand);

        View moreContainer = root.findViewById(R.id.more_container);
        swipeHolder = new ActionPromoSwipeInsertViewHolder(moreContainer);
        swipeHolder.textView.setText(R.string.ap_tutorial_more);

        topSpacer = root.findViewById(R.id.top_spacer);
        titleSubtitleSpacer = root.findViewById(R.id.title_subtitle_spacer);
        subtitleCardsSpacer = root.findViewById(R.id.subtitle_cards_spacer);
        bottomSpacer = root.findViewById(R.id.bottom_spacer);

        animationHelper = new TutorialAnimationHelper(hand, imageCenter);

        applyTypeface();
        updateImageVisibility();
        animateLayout();
    }

    /**
     * updateAnimationViewLayout must stay after the card drawables are chosen and last overall,
     * because the animation branch depends on the type of imageCenter's drawable at build time.
     */
    @Override
    public void updateLayout() {
        updateSubtitleTypeface();
        updateFontSize();
        updateTexts();
        updateShowMore();
        updateSpacers();
        updateAnimationViewLayout();
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        title.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        updateSubtitleTypeface();
    }

    private void updateSubtitleTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        // Phone layouts get a SemiBold subtitle and larger screens get Regular; this is
        // re-evaluated on each updateLayout because the screen class can change.
        FontsManager.FontStyle subTitleStyle = UIUtils.isNormalLayout(getContext()) ? FontsManager.FontStyle.SemiBold : FontsManager.FontStyle.Regular;
        subTitle.setTypeface(fontsManager.getDefaultTypeface(subTitleStyle));
    }

    private void updateFontSize() {
        float titleSize = getTitleFontSize();
        float subTitleSize = getSubtitleFontSize();

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize);
    }

    private void updateTexts() {
        title.setText(getTitleString());
        subTitle.setText(getSubtitle());
    }

    private String getTitleString() {
        // isSmartphone comes from the base class and may differ from UIUtils.isNormalLayout, which
        // is used elsewhere in this class.
        int titleId = isSmartphone() ? R.string.ap_tutorial_title : R.string.ap_tutorial_title_large;
        return getResources().getString(titleId);
    }

    /**
     * Only the text before the first newline gets extra spacing below it. For "Swipe\nto skip",
     * pos is 5 and RowSpan covers 0..5. A string with no newline, including an empty one, is
     * returned unchanged as a plain String.
     */
    private CharSequence getSubtitle() {
        String subtitle = getSubtitleString();
        CharSequence result = subtitle;

        int pos = subtitle.indexOf('\n');
        if (pos != -1) {
            int spacing = getResources().getDimensionPixelOffset(R.dimen.ap_tutorial_subtitle_text_spacing);

            SpannableString span = new SpannableString(result);
            span.setSpan(new RowSpan(spacing), 0, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            result = span;
        }

        return result;
    }

    @Override
    protected void updateParamsWeight(LinearLayout.LayoutParams params, int weight) {
        params.height = 0;
        params.weight = weight;
    }

    private void updateAnimationViewLayout() {
        updateCards();
        animationHelper.updateHand();
        animateLayout();
    }

    /**
     * A running set is first stopped through the helper and its views reset, so the new set starts
     * from neutral positions and two loops never drive the same views. The hand and card
     * animations start together after 500 ms.
     */
    private void animateLayout() {
        if (animation != null) {
            animationHelper.stopAnimation(animation);
            resetAnimationViews();
        }

        animation = new AnimatorSet();

        Animator cardsAnimation = createCardsAnimation();

        Animator handTranslationAnimation = animationHelper.createHandAnimation();
        animation.play(handTranslationAnimation).with(cardsAnimation);

        animation.setStartDelay(500);

        // The parameter shadows the field, so the set that just ended restarts itself, waiting its
        // 500 ms start delay again. This makes the tutorial loop forever.
        animation.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animation.start();
            }
        });
        animation.start();
    }

    /**
     * Phones use 1000 ms with DecelerateInterpolator(2) and larger screens 1500 ms with factor 3.
     * Both wait 150 ms inside the outer set's 500 ms delay. The set's duration is applied to every
     * child card animator.
     */
    private Animator createCardsAnimation() {
        AnimatorSet set = new AnimatorSet();
        boolean isNormalLayout = UIUtils.isNormalLayout(view.getContext());
        if (isNormalLayout) {
            fillSmartCardsAnimation(set);
        } else {
            fillTabletCardsAnimation(set);
        }
        set.setStartDelay(150);
        set.setDuration(isNormalLayout ? 1000 : 1500);
        set.setInterpolator(new DecelerateInterpolator(isNormalLayout ? 2.0f : 3.0f));
        return set;
    }

    private void fillSmartCardsAnimation(AnimatorSet set) {
        // A TransitionDrawable on the center card means the cross-fade drawables are loaded;
        // otherwise the plain four-card version is used.
        if (imageCenter.getDrawable() instanceof TransitionDrawable) {
            fillSmartCrossFadeAnimation(set);
        } else {
            fillSmartAlphaAnimation(set);
        }
    }

    private void fillSmartCrossFadeAnimation(AnimatorSet set) {
        Animator centerAnimator = animationHelper.createCardAnimation(imageCenter, 1.0f, 1.0f);
        Animator leftAnimator = animationHelper.createCardAnimation(imageLeft, 1.0f, 0);
        Animator rightAnimator = animationHelper.createCardAnimation(imageRight, 1.0f, 1.0f);
        Animator rightSecondAnimator = animationHelper.createCardAnimation(imageRightSecond, 0, 1.0f);

        // Both transitions hang off the center animator's start, so the center and right cards
        // cross-fade at the same moment.
        scheduleCardTransition(imageCenter, centerAnimator);
        scheduleCardTransition(imageRight, centerAnimator);

        set.playTogether(centerAnimator, leftAnimator, rightAnimator, rightSecondAnimator);
    }

    private void fillSmartAlphaAnimation(AnimatorSet set) {
        set.playTogether(animationHelper.createCardAnimation(imageCenter, 1.0f, 0.4f), animationHelper.createCardAnimation(imageLeft, 0.4f, 0),
                animationHelper.createCardAnimation(imageRight, 0.4f, 1.0f), animationHelper.createCardAnimation(imageRightSecond, 0.0f, 0.4f));
    }

    /**
     * The transition length is 60% of the animator's duration at start. With the phone set's 1000
     * ms applied to each child, the drawable cross-fades over 600 ms and finishes before the card
     * movement does.
     */
    private void scheduleCardTransition(final ImageView imageView, Animator animator) {
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                startCardTransition(imageView, (int) (animation.getDuration() * 0.6f));
            }
        });
    }

    /**
     * Only two cards move on larger screens, matching updateImageVisibility, which hides the left
     * and second right cards there.
     */
    private void fillTabletCardsAnimation(AnimatorSet set) {
        set.playTogether(animationHelper.createCardAnimation(imageCenter, 1.0f, 0), animationHelper.createCardAnimation(imageRight, 0, 1.0f));
    }

    /**
     * Precondition: the view's drawable must be a TransitionDrawable, otherwise the cast throws
     * ClassCastException.
     */
    private void startCardTransition(ImageView imageView, int durationMillis) {
        ((TransitionDrawable) imageView.getDrawable()).startTransition(durationMillis);
    }

    /**
     * Visibility is reapplied after the drawables are swapped because the screen class may have
     * changed since construction.
     */
    private void updateCards() {
        updateCard(imageLeft);
        updateCard(imageCenter);
        updateCard(imageRight);
        updateCard(imageRightSecond);

        updateImageVisibility();
    }

    private void updateImageVisibility() {
        boolean isVisible = UIUtils.isNormalLayout(getContext());
        // INVISIBLE rather than GONE keeps the hidden cards' space, so the remaining cards keep
        // their layout positions.
        imageLeft.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        imageRightSecond.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateCard(ImageView imageView) {
        Drawable drawable = getCardDrawable(imageView);
        imageView.setImageDrawable(drawable);
    }

    private Drawable getCardDrawable(ImageView imageView) {
        int id = getCardResource(imageView);
        return ContextCompat.getDrawable(getContext(), id);
    }

    private int getCardResource(ImageView imageView) {
        return UIUtils.isNormalLayout(getContext()) ? getNormalCardResource(imageView) : getLargeCardResource();
    }

    /**
     * The center card gets its own asset and so does imageRight; any other view, meaning imageLeft
     * or imageRightSecond, gets the swiped asset. On larger screens every card shares one asset.
     */
    private int getNormalCardResource(ImageView imageView) {
        return imageView == imageCenter ? R.drawable.ap_tutorial_center_cards
                : imageView == imageRight ? R.drawable.ap_tutorial_right_cards : R.drawable.ap_tutorial_swiped_cards;
    }

    private int getLargeCardResource() {
        return R.drawable.ap_tutorial_cards_asset;
    }

    /**
     * The hand is reset along with all four cards because createHandAnimation also moves it.
     */
    private void resetAnimationViews() {
        animationHelper.resetView(imageLeft);
        animationHelper.resetView(imageCenter);
        animationHelper.resetView(imageRight);
        animationHelper.resetView(imageRightSecond);
        animationHelper.resetView(hand);
    }

    /**
     * Margin and text size are updated only when the strip is shown; a hidden strip stays
     * INVISIBLE and keeps its space.
     */
    private void updateShowMore() {
        boolean visible = canShowSwipeToSkip();
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        swipeHolder.root.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            updateShowMoreLayout();
        }
    }

    private void updateShowMoreLayout() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) swipeHolder.root.getLayoutParams();
        layoutParams.bottomMargin = getMoreBottomMargin();

        float textSize = getResources().getDimensionPixelSize(R.dimen.ap_tutorial_more_text_size);

        swipeHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    // Hidden on extra-large portrait screens unless the window is tall enough
    private boolean canShowSwipeToSkip() {
        int height = UIUtils.getWindowHeight(getContext());

        boolean isXLarge = UIUtils.getScreenLayoutSizeParam(getContext()) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean isLandscape = UIUtils.isLandscape(getContext());
        // The threshold is 1200 dp converted to pixels. For example, an extra-large portrait
        // window measuring 1000 dp hides the strip, while one of 1300 dp, or any landscape or
        // smaller screen, shows it.
        boolean hasLargeRemainingSpace = height >= UIUtils.convertDipToPixels(1200);

        return !isXLarge || isLandscape || hasLargeRemainingSpace;
    }

    /**
     * Called on each updateLayout after the texts and strip are set, so implementations can size
     * the spacers from the current content.
     */
    protected abstract void updateSpacers();

    protected abstract int getMoreBottomMargin();

    abstract float getTitleFontSize();

    abstract float getSubtitleFontSize();

    protected abstract String getSubtitleString();

    /**
     * Adds fixed extra space below each line it covers, and getSubtitle applies it only to the
     * first line.
     */
    private static class RowSpan implements LineHeightSpan {

        private final int spacing;

        RowSpan(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanTopFrom, int spanTopTo, Paint.FontMetricsInt fontMetricsInt) {
            // Raising both bottom and descent by the spacing in pixels grows the line height. With
            // a spacing of 12, a line whose descent was 8 ends at 20 below its baseline.
            fontMetricsInt.bottom += spacing;
            fontMetricsInt.descent += spacing;
        }
    }
}
