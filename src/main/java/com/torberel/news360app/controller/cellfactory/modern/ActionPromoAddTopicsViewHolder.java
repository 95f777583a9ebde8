/*
 * Base view holder for an "add topics" promo card. The constructor binds the views, wraps the
 * swipe container in its own holder, sets typefaces, and gives the recycler a flow layout manager
 * that centers items vertically. These setup steps happen once. updateLayout can be called again
 * and reapplies font sizes, the button size and the spacers, then shows or hides the swipe hint.
 * Subclasses supply the title size, the spacer sizes and the swipe visibility.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.layout.AlignedFlowLayoutManager;

public abstract class ActionPromoAddTopicsViewHolder extends ActionPromoViewHolder {

    protected ImageView cardBackground;
    protected View titleTopSpacer;
    protected View recyclerTopSpacer;
    protected View findTopSpacer;
    protected View findBottomSpacer;

    protected TextView title;
    public RecyclerView recyclerView;

    public TextView findMoreButton;

    protected ActionPromoSwipeInsertViewHolder swipeHolder;

    /**
     * Each id must exist in the inflated layout, because the typeface and layout steps dereference
     * these views at once.
     */
    public ActionPromoAddTopicsViewHolder(View view) {
        super(view);
        cardBackground = (ImageView) view.findViewById(R.id.card_background);
        title = (TextView) view.findViewById(R.id.title);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        findMoreButton = (TextView) view.findViewById(R.id.find_more_button);

        titleTopSpacer = view.findViewById(R.id.title_top_spacer);
        recyclerTopSpacer = view.findViewById(R.id.recycler_top_spacer);
        findTopSpacer = view.findViewById(R.id.find_more_top_spacer);
        findBottomSpacer = view.findViewById(R.id.find_more_bottom_spacer);

        View swipe = view.findViewById(R.id.swipe_to_skip_container);
        swipeHolder = new ActionPromoSwipeInsertViewHolder(swipe);
        // Typefaces and the layout manager are set only here, so updateLayout does not replace the
        // recycler's layout manager on each call.
        applyTypeface();
        applyAddTopicsCellLayout();
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(view.getContext());

        title.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        findMoreButton.setTypeface(fontsManager.getDefaultTypeface());
    }

    private void applyAddTopicsCellLayout() {
        recyclerView.setLayoutManager(createAddTopicsLayoutManager());
    }

    private RecyclerView.LayoutManager createAddTopicsLayoutManager() {
        AlignedFlowLayoutManager layoutManager = new AlignedFlowLayoutManager(false);
        layoutManager.setNeedCenterVertically(true);

        return layoutManager;
    }

    @Override
    public void updateLayout() {
        // The subclass hooks getTitleFontSize, updateSpacers and isSwipeVisible are all consulted
        // on each call.
        updateFontSize();
        updateButtonsSize();
        updateSpacers();
        updateSwipeToSkipLayout();
    }

    protected abstract float getTitleFontSize();

    private void updateFontSize() {
        float titleSize = getTitleFontSize();
        float buttonSize = getButtonFontSize();

        // Sizes are already in pixels from resources, so the PX unit stops Android from scaling
        // them again as sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        findMoreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
    }

    private float getButtonFontSize() {
        // getDimensionPixelSize rounds the dimension to whole pixels; the result is then widened
        // to float.
        return getResources().getDimensionPixelSize(R.dimen.ap_add_topics_button_text_size);
    }

    private int getButtonWidth() {
        return getResources().getDimensionPixelSize(R.dimen.ap_add_topics_grid_button_width);
    }

    private int getButtonHeight() {
        return getResources().getDimensionPixelSize(R.dimen.ap_add_topics_grid_button_height);
    }

    private void updateButtonsSize() {
        int width = getButtonWidth();
        int height = getButtonHeight();

        // Only a minimum width is set, so longer button text can still widen it; the height is
        // fixed.
        findMoreButton.setMinWidth(width);
        findMoreButton.getLayoutParams().height = height;
    }

    protected abstract void updateSpacers();

    private void updateSwipeToSkipLayout() {
        boolean visible = isSwipeVisible();
        // GONE removes the swipe hint from layout entirely, so it takes up no space when hidden.
        swipeHolder.root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected abstract boolean isSwipeVisible();

}
