/*
 * Turns a list of soccer players into RecyclerView rows, with a header row for each position
 * followed by the players in that position. setPlayers has SoccerSquadDataBuilder group the
 * players, flattens the groups into the cells list and refreshes the whole list. The view-type,
 * create and bind callbacks then read cells by adapter position. SoccerSquadCellBinder fills in
 * text and colors for both kinds of row, and updateViewColors recolors rows already on screen
 * without rebinding their data.
 */
package com.torberel.news360app.controller.soccer.details.squad;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;

import java.util.ArrayList;
import java.util.List;

public class SoccerSquadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two view-type values only need to differ from each other; each is stored in CellInfo and
     * picks both the layout and the holder class.
     */
    private final static int VIEW_TYPE_PLAYER_HEADER = 3;
    private final static int VIEW_TYPE_PLAYER = 4;

    /**
     * Rows in display order; for groups GK with two players and DF with one, this holds header GK,
     * player, player, header DF, player, so positions 0 and 3 are headers.
     */
    private List<CellInfo> cells = new ArrayList<>();
    private SoccerSquadCellBinder binder = new SoccerSquadCellBinder();


    public void setPlayers(List<SoccerPlayer> players) {
        buildCells(players);

        notifyDataSetChanged();
    }

    private void buildCells(List<SoccerPlayer> players) {
        // A new list replaces the old one, so no rows from an earlier setPlayers call remain.
        cells = new ArrayList<>();
        List<SoccerSquadDataBuilder.Group> data = new SoccerSquadDataBuilder().build(players);
        for (SoccerSquadDataBuilder.Group playersGroup : data) {
            cells.add(new CellInfo(playersGroup.position));
            for (SoccerPlayer player : playersGroup.players) {
                cells.add(new CellInfo(player));
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        return cells.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case VIEW_TYPE_PLAYER_HEADER: {
                holder = createSoccerSquadHeaderViewHolder(parent);
            } break;

            case VIEW_TYPE_PLAYER: {
                holder = createSoccerSquadPlayerViewHolder(parent);
            } break;

            default:
                break;
        }

        return holder;
    }

    private SoccerSquadHeaderCellViewHolder createSoccerSquadHeaderViewHolder(ViewGroup parent) {
        View view = inflateCell(R.layout.soccer_squad_header_cell, parent);
        return new SoccerSquadHeaderCellViewHolder(view);
    }

    private SoccerSquadPlayerCellViewHolder createSoccerSquadPlayerViewHolder(ViewGroup parent) {
        View view = inflateCell(R.layout.soccer_squad_player_cell, parent);
        return new SoccerSquadPlayerCellViewHolder(view);
    }

    private View inflateCell(int layoutRes, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(layoutRes, parent, false);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below hold because onCreateViewHolder built each holder class from this same
        // view type.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_PLAYER_HEADER: {
                bindSoccerSquadHeaderViewHolder((SoccerSquadHeaderCellViewHolder) holder, position);
            } break;

            case VIEW_TYPE_PLAYER: {
                bindSoccerSquadPlayerViewHolder((SoccerSquadPlayerCellViewHolder) holder, position);
            } break;

            default:
                break;
        }
    }

    private void bindSoccerSquadHeaderViewHolder(SoccerSquadHeaderCellViewHolder holder, int position) {
        CellInfo cell = cells.get(position);
        binder.bind(holder, cell.playerPosition);
        // Colors are applied on every bind, so a recycled holder gets the current scheme even if
        // it was off screen when the scheme changed.
        binder.applyColorScheme(holder);
    }

    private void bindSoccerSquadPlayerViewHolder(SoccerSquadPlayerCellViewHolder holder, int position) {
        CellInfo cell = cells.get(position);
        binder.bind(holder, cell.player);
        binder.applyColorScheme(holder);
    }


    @Override
    public int getItemCount() {
        return cells.size();
    }

    /**
     * Recolors an existing holder by its own view type without touching its text; the presenter
     * calls this for each row attached to the list after a scheme change.
     */
    public void updateViewColors(RecyclerView.ViewHolder holder) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case VIEW_TYPE_PLAYER_HEADER: {
                binder.applyColorScheme((SoccerSquadHeaderCellViewHolder) holder);
            } break;

            case VIEW_TYPE_PLAYER: {
                binder.applyColorScheme((SoccerSquadPlayerCellViewHolder) holder);
            } break;
            
            default:
                break;
        }
    }


    /**
     * Describes one row: header rows set only playerPosition and player rows set only player, and
     * viewType records which of the two applies.
     */
    class CellInfo {
        int viewType;

        String playerPosition;
        SoccerPlayer player;

        CellInfo(String position) {
            this.viewType = VIEW_TYPE_PLAYER_HEADER;
            this.playerPosition = position;
        }

        CellInfo(SoccerPlayer player) {
            this.viewType = VIEW_TYPE_PLAYER;
            this.player = player;
        }
    }
}
