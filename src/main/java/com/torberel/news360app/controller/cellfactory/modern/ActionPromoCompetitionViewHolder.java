/*
 * Base view holder for a competition promo card. The constructor binds the background and a
 * spacer, wraps the swipe container, and sets its label to the continue prompt once. updateLayout
 * only resizes spacers and toggles the swipe hint, both through subclass hooks.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.ImageView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;

public abstract class ActionPromoCompetitionViewHolder extends ActionPromoViewHolder {

    protected ImageView cardBackground;
    protected View spacer;
    protected ActionPromoSwipeInsertViewHolder swipeHolder;

    public ActionPromoCompetitionViewHolder(View view) {
        super(view);
        cardBackground = (ImageView) this.view.findViewById(R.id.card_background);
        spacer = this.view.findViewById(R.id.spacer);

        View swipe = view.findViewById(R.id.swipe_to_skip_container);
        swipeHolder = new ActionPromoSwipeInsertViewHolder(swipe);
        // The label is set here and not in updateLayout, so it is applied once for each holder.
        swipeHolder.textView.setText(R.string.ap_swipe_to_continue);
    }

    @Override
    public void updateLayout() {
        updateSpacers();
        updateSwipeToSkipLayout();
    }

    protected abstract void updateSpacers();

    private void updateSwipeToSkipLayout() {
        boolean visible = isSwipeVisible();
        // GONE removes the swipe hint from layout, so hiding it also frees its space.
        swipeHolder.root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected abstract boolean isSwipeVisible();

}
