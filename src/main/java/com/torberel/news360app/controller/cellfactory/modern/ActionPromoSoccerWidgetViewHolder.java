/*
 * Binds a soccer widget promo card: a background image, a header image and the shared pagination
 * controls found in the same root. updateLayout places the pager directly below the header and
 * then lets the pagination holder resize its dots and arrows.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;

public class ActionPromoSoccerWidgetViewHolder extends ActionPromoViewHolder {

    protected ImageView cardBackground;
    protected ImageView header;

    protected ActionPromoPaginationViewHolder paginationHolder;

    public ActionPromoSoccerWidgetViewHolder(View root) {
        super(root);
        cardBackground = (ImageView) root.findViewById(R.id.card_background);
        header = (ImageView) root.findViewById(R.id.header);
        paginationHolder = new ActionPromoPaginationViewHolder(root);
    }

    /**
     * The top margin equals the header height dimension, which keeps the pager from overlapping
     * the header. Example: a header of 56 px gives the pager a top margin of 56 px.
     */
    @Override
    public void updateLayout() {
        int headerTotalHeight = getResources().getDimensionPixelSize(R.dimen.ap_soccer_header_height);
        ((ViewGroup.MarginLayoutParams) paginationHolder.getViewPager().getLayoutParams()).topMargin = headerTotalHeight;
        paginationHolder.updateLayout();
    }

    public ActionPromoPaginationViewHolder getPaginationHolder() {
        return paginationHolder;
    }
}
