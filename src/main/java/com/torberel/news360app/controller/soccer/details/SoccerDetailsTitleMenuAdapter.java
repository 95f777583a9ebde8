/*
 * Feeds a title drop-down menu with a flat row list: one sport header row, then each league row
 * followed by the profile's teams in that league. setEntities rebuilds the rows from the builder's
 * groups and refreshes the list, and until it runs the list is empty. Each row's type picks its
 * layout, while titles, entity clicks and the header's settings button are handed to the Listener.
 * The entity given at construction is compared with each row to mark the selected row, and
 * clicking that row does nothing.
 */
package com.torberel.news360app.controller.soccer.details;

import android.content.Context;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.main.MainTitleMenuAdapter;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerSport;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.holder.ProfileHolder;

import java.util.ArrayList;
import java.util.List;

public class SoccerDetailsTitleMenuAdapter extends MainTitleMenuAdapter {

    /**
     * Row types are both the keys getLayoutRes switches on and the values getItemViewType returns,
     * so they must stay distinct.
     */
    private static final int VIEW_TYPE_SPORT = 0;
    private static final int VIEW_TYPE_LEAGUE = 1;
    private static final int VIEW_TYPE_TEAM = 2;

    /**
     * Rows in display order; rebuildCells replaces this list as a whole rather than editing it.
     */
    private List<CellInfo> cells = new ArrayList<>();

    private Listener listener;
    /**
     * Compared by equals with each row's entity; the matching row is shown selected and ignores
     * clicks.
     */
    private Entity currentEntity;

    public SoccerDetailsTitleMenuAdapter(Entity currentEntity, Context context) {
        super(context);
        this.currentEntity = currentEntity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Followed teams are read from the current profile's themes, so the menu reflects the profile
     * at call time; call again to refresh it.
     */
    public void setEntities(SoccerSport sport, List<SoccerLeague> leagues) {
        List<SoccerDetailsTitleMenuDataBuilder.Group> groups =
                new SoccerDetailsTitleMenuDataBuilder().build(leagues, getProfileThemes());
        rebuildCells(sport, groups);
        notifyDataSetChanged();
    }

    /**
     * Returns an empty list when there is no profile, so the builder then yields only leagues
     * without teams.
     */
    private List<Theme> getProfileThemes() {
        List<Theme> themes = new ArrayList<>();

        Profile profile = getProfile(context);
        if (profile != null) {
            themes = profile.getThemes();
        }

        return themes;
    }

    /**
     * Order matters: the header is row 0 and each league row is directly followed by its teams,
     * e.g. groups B[Alpha, Zeta], A[] give rows sport, B, Alpha, Zeta, A.
     */
    private void rebuildCells(SoccerSport sport, List<SoccerDetailsTitleMenuDataBuilder.Group> groups) {
        cells = new ArrayList<>();

        cells.add(new CellInfo(sport));

        CellInfo cellInfo;
        for (SoccerDetailsTitleMenuDataBuilder.Group group : groups) {
            cellInfo = new CellInfo(group.league);
            cells.add(cellInfo);

            for (SoccerTeam team : group.teams) {
                cellInfo = new CellInfo(team);
                cells.add(cellInfo);
            }
        }
    }

    public static ProfileHolder getProfileHolder(Context context) {
        return ProfileHolder.getInstance(context);
    }

    public static Profile getProfile(Context context) {
        return getProfileHolder(context).getProfile();
    }

    @Override
    protected String getTitle(int position) {
        CellInfo cellInfo = cells.get(position);
        // With no listener the row gets a null title.
        return listener != null ? listener.getTitle(cellInfo.soccerEntity) : null;
    }

    @Override
    public int getTextColor(int viewType) {
        if (cells.get(viewType).viewType == VIEW_TYPE_TEAM) {
            return getMainColorScheme().getSettingsSubTextColor();
        } else {
            return super.getTextColor(viewType);
        }
    }

    @Override
    protected boolean isSelected(int position) {
        return cells.get(position).soccerEntity.equals(currentEntity);
    }

    @Override
    protected void onItemClick(int position) {
        // Clicking the entity already shown is ignored, so the listener only hears about moves to
        // a different entity.
        if (!isSelected(position)) {
            if (listener != null) {
                CellInfo cellInfo = cells.get(position);
                listener.onEntityClicked(cellInfo.soccerEntity);
            }
        }
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public int getItemViewType(int position) {
        return cells.get(position).viewType;
    }

    @Override
    protected void onViewHolderCreated(MenuViewHolder holder) {
        super.onViewHolderCreated(holder);

        // Only the header layout carries the divider and settings cog, so only sport rows get them
        // wired; this runs once per created holder, not on every bind.
        if (holder.viewType == VIEW_TYPE_SPORT) {
            bindSportCell(holder);
        }
    }

    private void bindSportCell(MenuViewHolder holder) {
        holder.itemView.findViewById(R.id.divider).
                setBackgroundColor(getMainColorScheme().getSoccerRecommendationsDividerColor());
        holder.itemView.findViewById(R.id.soccer_cog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSettingsPressed();
                }
            }
        });
    }

    @Override
    public int getLayoutRes(int viewType) {
        // An unknown view type falls through and returns 0.
        int viewRes = 0;

        switch (viewType) {
            case VIEW_TYPE_SPORT:{
                viewRes = R.layout.main_title_menu_header_item;
                break;
            }
            case VIEW_TYPE_LEAGUE:{
                viewRes = R.layout.main_title_menu_item;
                break;
            }
            case VIEW_TYPE_TEAM:{
                viewRes = R.layout.main_title_menu_subitem;
                break;
            }
        }

        return viewRes;
    }

    public interface Listener {
        void onEntityClicked(SoccerEntity soccerEntity);
        void onSettingsPressed();
        String getTitle(SoccerEntity soccerEntity);
    }

    public static class CellInfo {
        /**
         * Each constructor overwrites this default, so the field always matches the entity kind
         * passed in.
         */
        public int viewType = VIEW_TYPE_SPORT;
        SoccerEntity soccerEntity;

        CellInfo(SoccerSport soccerSport) {
            this.viewType = VIEW_TYPE_SPORT;
            this.soccerEntity = soccerSport;
        }

        CellInfo(SoccerLeague soccerLeague) {
            this.viewType = VIEW_TYPE_LEAGUE;
            this.soccerEntity = soccerLeague;
        }

        CellInfo(SoccerTeam soccerTeam) {
            this.viewType = VIEW_TYPE_TEAM;
            this.soccerEntity = soccerTeam;
        }
    }
}
