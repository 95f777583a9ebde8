/*
 * RecyclerView adapter that lists soccer entities, with an optional loading row at the end. The
 * item count is the entity count plus one when the loading cell is requested, and that last
 * position takes the loading view type. Cells are inflated through the shared helper and filled by
 * the binder, and their padding depends on each entity's index among the entities. reload swaps
 * the data and refreshes everything, while setEntities tries to report pure growth as an insert.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torberel.news360app.R;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.ArrayList;
import java.util.List;

public class SoccerRecommendationsSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int LOADING_CELL_TYPE = 0;
    protected static final int SOCCER_CELL_TYPE = 1;

    protected Context context;
    /**
     * reload and setEntities store the caller's list itself without copying it, so later changes
     * to that list reach the adapter without any notification.
     */
    protected List<SoccerEntity> entities = new ArrayList<>();
    protected SoccerEntityCellBinder binder;

    /**
     * When true, one extra row follows the entities and shows a progress bar.
     */
    private boolean needLoadingCell = false;

    private final SoccerRecommendationsAdapterHelper helper = new SoccerRecommendationsAdapterHelper();

    public SoccerRecommendationsSearchAdapter(Context context, SoccerEntityCellBinder binder) {
        this.context = context;
        this.binder = binder;
    }

    public void reload(List<SoccerEntity> entities, boolean needLoadingCell) {
        this.entities = entities;
        this.needLoadingCell = needLoadingCell;

        notifyDataSetChanged();
    }

    public void setEntities(List<SoccerEntity> entities, boolean needLoadingCell) {
        // The count must be read before the fields change, because the delta below compares the
        // old and new counts.
        int itemCountCache = getItemCount();

        this.entities = entities;
        this.needLoadingCell = needLoadingCell;

        int delta = getItemCount() - itemCountCache;
        // Pure growth, such as 10 entities becoming 20 plus a loader (10 to 21 items), is sent as
        // an inserted range at index 10, after the old rows are reported as changed: the old loader
        // row now holds an entity, and the old last entity is no longer last. Shrinking or an
        // unchanged count falls back to a full refresh, so changed contents of the same size
        // still redraw.
        if (delta > 0) {
            notifyItemRangeChanged(0, itemCountCache);
            notifyItemRangeInserted(itemCountCache, delta);
        } else {
            notifyDataSetChanged();
        }
    }

    public List<SoccerEntity> getEntities() {
        return entities;
    }

    public boolean needLoadingCell() {
        return needLoadingCell;
    }

    @Override
    public int getItemCount() {
        // For example, 10 entities with the loading cell give 11 items, and without it 10.
        return entities.size() + (needLoadingCell() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadingCell(position) ? LOADING_CELL_TYPE : SOCCER_CELL_TYPE;
    }

    private boolean isLoadingCell(int position) {
        // With 10 entities and the loading cell, position 10 is the loading row and positions 0 to
        // 9 are entities.
        return needLoadingCell() && (position == getItemCount() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == LOADING_CELL_TYPE) {
            View cell = helper.inflateCell(R.layout.personalized_intro_loading_cell, parent);
            holder = new LoadingHolder(cell);
        } else {
            View cell = helper.inflateCell(R.layout.soccer_recommendation_cell, parent);
            holder = new SoccerEntityCellHolder(cell);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch follows the holder's view type, which getItemViewType fixed when the holder
        // was created.
        if (holder.getItemViewType() == SOCCER_CELL_TYPE) {
            SoccerEntityCellHolder soccerHolder = (SoccerEntityCellHolder) holder;

            int soccerIndex = getSoccerIndex(position);
            SoccerEntity soccerEntity = entities.get(soccerIndex);
            binder.bindSoccerCell(soccerHolder, soccerEntity);

            // Padding receives the entity index and entities.size(), not the item count, so the
            // loading row does not count as a neighbour.
            helper.updateEntityPadding(soccerHolder, soccerIndex, entities.size());
        } else if (holder.getItemViewType() == LOADING_CELL_TYPE) {
            LoadingHolder loadingHolder = (LoadingHolder) holder;
            updateLoadingColors(loadingHolder);
        }
    }

    private void updateLoadingColors(LoadingHolder holder) {
        ViewColorUtils.updateProgressBarColor(holder.progressBar);
    }

    private int getSoccerIndex(int position) {
        // Entities start at position 0 and the loading row sits only at the end, so positions map
        // to entity indexes unchanged.
        return position;
    }

    public class LoadingHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);
            // Expects the loading layout to contain a view with id loader.
            progressBar = (ProgressBar) itemView.findViewById(R.id.loader);
        }
    }

}
