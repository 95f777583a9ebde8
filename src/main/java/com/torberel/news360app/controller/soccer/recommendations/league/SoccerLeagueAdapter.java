/*
 * Adapter for a league screen: position 0 is the league cell, position 1 a title header, and the
 * teams follow from position 2. update copies the team list and refreshes everything; while no
 * league is set the item count is zero. Entity cells are filled by the binder, and the header text
 * color comes from the application's main color scheme. getDecorator returns a DividerDecorator
 * whose listener puts dividers under the league cell, the header and the last item.
 */
package com.torberel.news360app.controller.soccer.recommendations.league;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.soccer.recommendations.SoccerEntityCellBinder;
import com.torberel.news360app.controller.soccer.recommendations.SoccerEntityCellHolder;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsAdapterHelper;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;

import java.util.ArrayList;
import java.util.List;

public class SoccerLeagueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int LEAGUE_CELL_TYPE = 0;
    protected static final int TEAMS_TITLE_CELL_TYPE = 1;
    protected static final int TEAM_CELL_TYPE = 2;

    private Context context;
    /**
     * The constructor turns off team subtitles on the binder instance it receives.
     */
    protected SoccerEntityCellBinder binder;

    private SoccerLeague league;
    /**
     * Stays null until update runs; getItemCount then counts no teams.
     */
    private List<SoccerTeam> teams;

    private final SoccerRecommendationsAdapterHelper helper = new SoccerRecommendationsAdapterHelper();

    public SoccerLeagueAdapter(Context context, SoccerEntityCellBinder binder) {
        this.context = context;
        this.binder = binder;
        binder.setShowTeamSubtitles(false);
    }

    void update(SoccerLeague league, List<SoccerTeam> teams) {
        this.league = league;
        // The copy keeps later changes to the caller's list from altering the rows without a
        // notification.
        this.teams = new ArrayList<>(teams);
        notifyDataSetChanged();
    }

    private SoccerTeam getTeam(int position) {
        // Subtracts the two leading rows: position 2 maps to teams[0] and position 5 to teams[3].
        return teams.get(position - getTeamsOffset());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case LEAGUE_CELL_TYPE:
            case TEAM_CELL_TYPE: {
                View cellView = helper.inflateCell(R.layout.soccer_recommendation_cell, parent);
                holder = new SoccerEntityCellHolder(cellView);
                break;
            }
            case TEAMS_TITLE_CELL_TYPE: {
                View cellView = helper.inflateCell(R.layout.soccer_league_title_header, parent);
                holder = new TitleHolder(cellView);
                break;
            }
            // getItemViewType returns only the three known types, so this branch is not reached
            // through it.
            default: {
                holder = null;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case LEAGUE_CELL_TYPE: {
                SoccerEntityCellHolder leagueHolder = (SoccerEntityCellHolder) holder;
                helper.applyPadding(leagueHolder, helper.getDefaultPadding());
                binder.bindSoccerCell(leagueHolder, league);

                // The league cell's subtitle is set after binding to a fixed string and shown, so
                // this must run after bindSoccerCell.
                String subtitle = context.getString(R.string.soccer_recommendations_league_subtitle);
                leagueHolder.subtitle.setText(subtitle);
                leagueHolder.subtitle.setVisibility(View.VISIBLE);
                break;
            }
            case TEAM_CELL_TYPE: {
                SoccerEntityCellHolder teamHolder = (SoccerEntityCellHolder) holder;
                // Depends on getItemViewType sending only positions 2 and above here; lower
                // positions would give a negative index.
                SoccerTeam team = getTeam(position);
                helper.applyPadding(teamHolder, helper.getDefaultPadding());
                binder.bindSoccerCell(teamHolder, team);
                break;
            }
            case TEAMS_TITLE_CELL_TYPE: {
                TitleHolder titleHolder = (TitleHolder) holder;
                updateTitleColors(titleHolder);
                break;
            }
        }
    }

    private void updateTitleColors(TitleHolder holder) {
        MainColorScheme mainColorScheme = getMainColorScheme();
        holder.textView.setTextColor(mainColorScheme.getSoccerHintHeaderColor());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    private ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        // A league with 3 teams gives 5 rows, a league with null teams gives 2 (league and
        // header), and no league gives 0 whatever the team list holds.
        int teamsCount = 0;
        if (league != null) {
            teamsCount = (teams != null) ? teams.size() : 0;
            teamsCount += getTeamsOffset();
        }
        return teamsCount;
    }

    /**
     * Recolors a holder that is already bound without touching its data. Entity cells go to the
     * binder, and the header reuses updateTitleColors.
     */
    public void updateViewColors(RecyclerView.ViewHolder holder) {
        switch (holder.getItemViewType()) {
            case LEAGUE_CELL_TYPE:
            case TEAM_CELL_TYPE: {
                SoccerEntityCellHolder entityCellHolder = (SoccerEntityCellHolder) holder;
                binder.updateColors(entityCellHolder);
                break;
            }
            case TEAMS_TITLE_CELL_TYPE: {
                TitleHolder titleHolder = (TitleHolder) holder;
                updateTitleColors(titleHolder);
                break;
            }
        }
    }

    public DividerDecorator getDecorator(Drawable drawable) {
        DividerDecorator dividerDecorator = new DividerDecorator(drawable);
        dividerDecorator.setListener(new DividerDecorator.Listener() {
            @Override
            public boolean needShowDivider(View view) {
                return SoccerLeagueAdapter.this.needShowDivider(view);
            }
        });
        return dividerDecorator;
    }

    private boolean needShowDivider(View view) {
        // With 3 teams (5 rows), positions 0, 1 and 4 get a divider and positions 2 and 3 do not.
        int adapterPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        boolean isLeagueCell = isLeagueCell(adapterPosition);
        boolean isTitleCell = isTitleCell(adapterPosition);
        boolean isTheLastItem = adapterPosition == getItemCount() - 1;
        return isLeagueCell || isTitleCell || isTheLastItem;
    }

    private int getTeamsOffset() {
        // The two rows before the teams are the league and the header. isLeagueCell, isTitleCell
        // and getItemViewType hard-code positions 0 and 1, so they must change together with this
        // value.
        return 2;
    }

    private boolean isLeagueCell(int position) {
        return position == 0;
    }

    private boolean isTitleCell(int position) {
        return position == 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return LEAGUE_CELL_TYPE;
        } else if (position == 1) {
            return TEAMS_TITLE_CELL_TYPE;
        } else {
            return TEAM_CELL_TYPE;
        }
    }

    public class TitleHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public TitleHolder(View itemView) {
            super(itemView);
            // Expects the header layout to contain a TextView with id title.
            textView = (TextView) itemView.findViewById(R.id.title);
        }
    }

}
