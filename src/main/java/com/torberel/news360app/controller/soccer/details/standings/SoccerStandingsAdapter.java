/*
 * Shows soccer standings as expandable groups, one per league. Each group's children are a flat
 * run of division headers, each followed by that division's rankings. buildCells flattens the data
 * for the library adapter, child view types tell the two kinds apart, and each bind hands text,
 * colors and column widths to the league and ranking binders. Column widths are measured once
 * across all leagues, when the first child holder is created, so every table shares aligned
 * columns.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.SoccerLeagueCellBinder;
import com.torberel.news360app.controller.cellfactory.modern.SoccerLeagueCellViewHolder;
import com.torberel.news360app.model.entity.soccer.SoccerDivision;
import com.torberel.news360app.model.entity.soccer.SoccerRanking;
import com.torberel.news360app.model.entity.soccer.SoccerStage;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;

public class SoccerStandingsAdapter extends MultiTypeExpandableRecyclerViewAdapter<SoccerLeagueCellViewHolder, BaseSoccerRankingCellViewHolder> {

    /**
     * Child view types. isChild must list both, and updateViewColors matches against the same
     * values.
     */
    private static final int VIEW_TYPE_RANKING_HEADER = 3;

    private static final int VIEW_TYPE_RANKING = 4;

    public interface Listener extends SoccerLeagueCellBinder.Listener, SoccerRankingCellBinder.Listener {
        void onSoccerRankingPressed(SoccerRanking ranking);

        boolean isTeamHighlighted(SoccerTeam team);
    }

    /**
     * When true, league header rows are kept in the list but given zero height.
     */
    private boolean hideLeagueHeaders;

    private Listener listener;
    
    private List<SoccerStandings> standings;

    private SoccerLeagueCellBinder leagueCellBinder = new SoccerLeagueCellBinder();

    private SoccerRankingCellBinder rankingCellBinder = new SoccerRankingCellBinder();

    /**
     * Shared column widths, null until the first child holder is created; the indexes follow
     * SoccerRankingCellBinder.updateColumnWidths.
     */
    private int[] rankingWidths;
    
    public SoccerStandingsAdapter(List<SoccerStandings> standings, boolean hideLeagueHeaders) {
        super(buildCells(standings));
        this.standings = standings;
        this.hideLeagueHeaders = hideLeagueHeaders;

        // With only one league, group 0 is expanded at creation so its table shows without a tap.
        if (standings.size() == 1) {
            toggleGroup(0);
        }
    }
    
    public List<SoccerStandings> getStandings() {
        return standings;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        leagueCellBinder.setListener(listener);
        rankingCellBinder.setListener(listener);
    }

    private static List<LeagueGroup> buildCells(List<SoccerStandings> standingsList) {
        List<LeagueGroup> cells = new ArrayList<>();

        // A league with two divisions of three teams becomes [D1, R, R, R, D2, R, R, R]; stages
        // add no items of their own.
        for (SoccerStandings standings: standingsList) {

            List<Parcelable> items = new ArrayList<>();
            for (SoccerStage stage: standings.getStages()) {
                for (SoccerDivision division : stage.getDivisions()) {
                    items.add(division);
                    items.addAll(division.getRankings());
                }
            }

            LeagueGroup group = new LeagueGroup(standings.getLeague(), items);
            cells.add(group);
        }

        return cells;
    }

    @Override
    public int getChildViewType(int groupPosition, ExpandableGroup group, int childIndex) {
        // Any item that is not a ranking, in practice a division, is a header.
        if (group.getItems().get(childIndex) instanceof SoccerRanking) {
            return VIEW_TYPE_RANKING;
        }

        return VIEW_TYPE_RANKING_HEADER;
    }

    @Override public SoccerLeagueCellViewHolder onCreateGroupViewHolder(final ViewGroup parent, int viewType) {
        return createSoccerLeagueViewHolder(parent);
    }

    @Override
    public BaseSoccerRankingCellViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        BaseSoccerRankingCellViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_RANKING_HEADER:
                holder = createSoccerRankingHeaderViewHolder(parent);
                break;
            case VIEW_TYPE_RANKING:
                holder = createSoccerRankingViewHolder(parent);
                break;
        }

        // Only the first child holder created runs the measurement; later holders reuse the widths
        // unless updateRankingWidths is called again.
        if (rankingWidths == null) {
            updateRankingWidths(holder);
        }

        return holder;
    }

    /**
     * Starts from zeros and keeps, for each column, the maximum over every ranking in every
     * league, using this holder's paint for the digit width.
     */
    public void updateRankingWidths(BaseSoccerRankingCellViewHolder holder) {
        rankingWidths = rankingCellBinder.getEmptyColumnWidths();
        rankingCellBinder.prepareForColumnMeasure(holder);
        for (SoccerStandings standings : standings) {
            for (SoccerStage stage: standings.getStages()) {
                for (SoccerDivision division : stage.getDivisions()) {
                    for (SoccerRanking ranking : division.getRankings()) {
                        rankingCellBinder.updateColumnWidths(ranking, rankingWidths);
                    }
                }
            }
        }
    }

    @Override
    public void onBindGroupViewHolder(SoccerLeagueCellViewHolder holder, int flatPosition, ExpandableGroup group) {
        bindLeagueHeaderCell(holder, (LeagueGroup) group);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.root.getLayoutParams();
        // Zero height hides the header while it stays in the flat list, so expand and collapse
        // positions still count it.
        params.height = hideLeagueHeaders? 0: RecyclerView.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onBindChildViewHolder(BaseSoccerRankingCellViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // The view type is read from the flat position to choose the matching holder and item
        // casts.
        int viewType = getItemViewType(flatPosition);

        Object item = group.getItems().get(childIndex);
        switch (viewType) {
            case VIEW_TYPE_RANKING_HEADER:
                bindRankingHeaderCell((SoccerRankingHeaderCellViewHolder) holder, (SoccerDivision) item, childIndex);
                break;
            case VIEW_TYPE_RANKING:
                bindRankingCell((SoccerRankingCellViewHolder) holder, (SoccerRanking) item);
                break;
        }
    }

    private SoccerLeagueCellViewHolder createSoccerLeagueViewHolder(ViewGroup parent) {
        View view = inflateCell(R.layout.soccer_league_expandable_cell, parent);
        SoccerLeagueCellViewHolder holder = new SoccerLeagueCellViewHolder(view);
        holder.setFontStyle(FontsManager.FontStyle.Regular);

        return holder;
    }

    private SoccerRankingHeaderCellViewHolder createSoccerRankingHeaderViewHolder(ViewGroup parent) {
        View view = inflateCell(R.layout.soccer_ranking_header_cell, parent);
        return new SoccerRankingHeaderCellViewHolder(view);
    }

    private SoccerRankingCellViewHolder createSoccerRankingViewHolder(ViewGroup parent) {
        View view = inflateCell(R.layout.soccer_ranking_cell, parent);

        return new SoccerRankingCellViewHolder(view);
    }

    private View inflateCell(int layoutResourceId, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return inflater.inflate(layoutResourceId, parent, false);
    }

    private void bindLeagueHeaderCell(SoccerLeagueCellViewHolder holder, LeagueGroup group) {
        leagueCellBinder.bind(holder, group.getLeague(), false);
        leagueCellBinder.setExpanded(holder, isGroupExpanded(group));
        leagueCellBinder.applyColorScheme(holder);
    }

    @Override
    public void onGroupExpanded(int positionStart, int itemCount) {
        super.onGroupExpanded(positionStart, itemCount);
        // positionStart is the first child row, so the row before it is the group header;
        // rebinding that row refreshes the expanded state set in bindLeagueHeaderCell.
        notifyItemChanged(positionStart - 1);
    }

    @Override
    public void onGroupCollapsed(int positionStart, int itemCount) {
        super.onGroupCollapsed(positionStart, itemCount);
        notifyItemChanged(positionStart - 1);
    }

    private void bindRankingHeaderCell(SoccerRankingHeaderCellViewHolder holder, SoccerDivision division, int divisionIndex) {
        rankingCellBinder.bind(holder, division);
        rankingCellBinder.applyColorScheme(holder);
        rankingCellBinder.applyColumnWidths(holder, rankingWidths);

        // childIndex counts all items in the group, so every header except the group's first gets
        // an 8 dp gap (for example D2 at index 4). Otherwise the margin is set back to 0, because
        // holders are recycled.
        int topMargin = 0;
        if (divisionIndex >= 1) {
            topMargin = (int) UIUtils.convertDipToPixels(8.0f);
        }

        ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = topMargin;
    }

    private void bindRankingCell(SoccerRankingCellViewHolder holder, final SoccerRanking ranking) {
        // The listener is used here without a null check, so it must be set before ranking rows
        // are bound. The highlight flag must be set before applyColorScheme reads it.
        holder.isHighlighted = listener.isTeamHighlighted(ranking.getTeam());

        rankingCellBinder.bind(holder, ranking);
        rankingCellBinder.applyColorScheme(holder);
        rankingCellBinder.applyColumnWidths(holder, rankingWidths);
        
        // Each bind creates a new click listener that captures this ranking and replaces the one
        // from the recycled view's previous bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSoccerRankingPressed(ranking);
                }
            }
        });
    }

    /**
     * Reapplies colors to an already bound holder by its view type without rebinding data; other
     * view types are ignored.
     */
    public void updateViewColors(RecyclerView.ViewHolder holder) {
        switch(holder.getItemViewType()) {
            // league group view type
            case 2:{
                leagueCellBinder.applyColorScheme((SoccerLeagueCellViewHolder) holder);
                break;
            }
            case VIEW_TYPE_RANKING_HEADER:
                rankingCellBinder.applyColorScheme((SoccerRankingHeaderCellViewHolder) holder);
                break;
            case VIEW_TYPE_RANKING:
                rankingCellBinder.applyColorScheme((SoccerRankingCellViewHolder) holder);
                break;
        }
    }

    @Override
    public boolean isChild(int viewType) {
        return viewType == VIEW_TYPE_RANKING || viewType == VIEW_TYPE_RANKING_HEADER;
    }
}
