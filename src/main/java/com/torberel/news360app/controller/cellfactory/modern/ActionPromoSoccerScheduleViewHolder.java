/*
 * Builds a soccer schedule card by inflating league and match rows into a vertical container. Each
 * row is inflated against the container, wrapped in its holder, tagged with that holder and
 * appended. Callers clear the container with removeCells before rebuilding it. setFooterVisibility
 * shows or hides the footer button and divider and reserves the footer's height below the rows.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.tools.font.FontsManager;

public class ActionPromoSoccerScheduleViewHolder extends ActionPromoViewHolder {

    private LinearLayout leagueContainer;
    private View footerDivider;
    private TextView footerButton;

    public ActionPromoSoccerScheduleViewHolder(View root) {
        super(root);
        leagueContainer = (LinearLayout) root.findViewById(R.id.league_container);
        footerDivider = root.findViewById(R.id.footer_divider);
        footerButton = (TextView) root.findViewById(R.id.footer);
        applyTypeface();
    }

    private void applyTypeface() {
        Context context = getContext();
        FontsManager fontsManager = FontsManager.getInstance(context);

        footerButton.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
    }

    public View getFooterButton() {
        return footerButton;
    }

    public void removeCells() {
        leagueContainer.removeAllViews();
    }

    /**
     * Inflating with the container as parent but without attaching gives the row layout params
     * from the container. The holder is stored under R.id.cell_holder so it can be retrieved from
     * the row view later, and the row is appended after any existing rows.
     */
    public SoccerLeagueCellViewHolder addLeagueCell() {
        Context context = view.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        FrameLayout leagueCell = (FrameLayout) layoutInflater.inflate(R.layout.action_promo_league_cell, leagueContainer, false);
        SoccerLeagueCellViewHolder leagueViewHolder = new SoccerLeagueCellViewHolder(leagueCell);
        leagueCell.setTag(R.id.cell_holder, leagueViewHolder);
        leagueContainer.addView(leagueCell);
        return leagueViewHolder;
    }

    public SoccerMatchCellViewHolder addMatchCell() {
        Context context = view.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        FrameLayout matchCell = (FrameLayout) layoutInflater.inflate(R.layout.action_promo_match_cell, leagueContainer, false);
        SoccerMatchCellViewHolder matchViewHolder = new SoccerMatchCellViewHolder(matchCell);
        matchCell.setTag(R.id.cell_holder, matchViewHolder);

        // Match rows are given a fixed height equal to the footer height dimension.
        // getLayoutParams is non-null here because the row was inflated against the container.
        int cellHeight = context.getResources().getDimensionPixelOffset(R.dimen.ap_soccer_footer_height);
        matchCell.getLayoutParams().height = cellHeight;

        leagueContainer.addView(matchCell);
        return matchViewHolder;
    }

    /**
     * GONE removes the divider and button from layout. The container's bottom margin is the footer
     * height while the footer shows and 0 otherwise, so the rows do not run under the footer.
     */
    public void setFooterVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        footerDivider.setVisibility(visibility);
        footerButton.setVisibility(visibility);
        int margin = visible ? getResources().getDimensionPixelSize(R.dimen.ap_soccer_footer_height) : 0;
        updateMarginBottom(leagueContainer, margin);
    }

    private void updateMarginBottom(View view, int marginBottom) {
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = marginBottom;
    }

    @Override
    public void updateLayout() {

    }
}
