/*
 * Binds a soccer match promo card: a background image, a header text, one match-info cell and the
 * shared pagination controls. updateLayout sets the header font size, then stacks the pager below
 * the header and the match cell by giving it a top margin. It then has the match cell and the
 * pagination holder lay out their own parts.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.tools.font.FontsManager;

public class ActionPromoSoccerMatchViewHolder extends ActionPromoViewHolder {

    protected ImageView cardBackground;
    protected TextView header;
    protected SoccerMatchCellViewHolder matchInfo;

    protected ActionPromoPaginationViewHolder paginationHolder;

    public ActionPromoSoccerMatchViewHolder(View root) {
        super(root);
        cardBackground = (ImageView) root.findViewById(R.id.card_background);
        header = (TextView) root.findViewById(R.id.header);

        matchInfo = new SoccerMatchCellViewHolder(root.findViewById(R.id.match_info));
        matchInfo.setImagesVisible(false); //no need for the images here

        // The pagination holder searches the whole card root, so the pager, footer and indicator
        // ids must exist in this card's layout.
        paginationHolder = new ActionPromoPaginationViewHolder(root);

        applyTypeface();
    }

    private void applyTypeface() {
        Context context = view.getContext();
        FontsManager fontsManager = FontsManager.getInstance(context);
        header.setTypeface(fontsManager.getDefaultTextTypeface(FontsManager.FontStyle.Bold));
    }

    /**
     * The pager's top margin is the header height plus the match cell height, and the cell is
     * forced to that same height so the two line up. Example: a 56 px header and a 72 px cell give
     * a top margin of 128 px.
     */
    @Override
    public void updateLayout() {
        applyFontSize();
        int headerTotalHeight = getResources().getDimensionPixelSize(R.dimen.ap_soccer_header_height);
        int cellHeight = getResources().getDimensionPixelSize(R.dimen.ap_soccer_match_cell_min_height);
        ((ViewGroup.MarginLayoutParams) paginationHolder.getViewPager().getLayoutParams()).topMargin = headerTotalHeight + cellHeight;
        ((ViewGroup.MarginLayoutParams) matchInfo.root.getLayoutParams()).height = cellHeight;
        matchInfo.updateLayout();
        paginationHolder.updateLayout();
    }

    private void applyFontSize() {
        // getDimensionPixelSize rounds to a whole pixel before the value is widened to float. It
        // is applied in px, so no further scaling happens.
        float fontSize = getResources().getDimensionPixelSize(R.dimen.ap_soccer_match_header);
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    public SoccerMatchCellViewHolder getMatchInfo() {
        return matchInfo;
    }

    public TextView getHeader() {
        return header;
    }

    public ActionPromoPaginationViewHolder getPaginationHolder() {
        return paginationHolder;
    }
}
