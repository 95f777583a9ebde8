/*
 * RecyclerView adapter for a match's comment feed. Each comment becomes two rows, a time header
 * then the event cell, and one loading row may come first at position 0. setComments rebuilds the
 * whole row list, then reports the change: detailed insert and remove notices when the list did
 * not shrink, a full refresh when it did. Binding and coloring of both row kinds go through one
 * SoccerCommentCellBinder, with leftTeamId passed on so that icons line up with the left team.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;

import java.util.ArrayList;
import java.util.List;

public class SoccerCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_COMMENT_HEADER = 1;
    private static final int VIEW_TYPE_COMMENT = 2;

    private Context context;

    private List<CellInfo> cells = new ArrayList<>();

    private SoccerCommentCellBinder commentCellBinder = new SoccerCommentCellBinder();
    private String leftTeamId;

    /**
     * This is read only in buildCells, so changing it adds or removes the loading row only at the
     * next setComments.
     */
    private boolean needLoadingCell;

    public SoccerCommentsAdapter(Context context) {
        this.context = context;
    }

    public void setLeftTeamId(String leftTeamId) {
        this.leftTeamId = leftTeamId;
    }

    public void setNeedLoadingCell(boolean needLoadingCell) {
        this.needLoadingCell = needLoadingCell;
    }

    public void setComments(List<SoccerComment> comments) {
        // The old list is kept so its row counts can be compared with the new one.
        List<CellInfo> previousCells = cells;
        cells = buildCells(comments);

        updateCells(cells, previousCells);
    }

    private void updateCells(List<CellInfo> newCells, List<CellInfo> previousCells) {
        // A loading row can only sit at index 0, so checking the first row is enough.
        boolean previousLoadingCell = previousCells.size() > 0 && previousCells.get(0).viewType == VIEW_TYPE_LOADING;
        boolean newLoadingCell = newCells.size() > 0 && newCells.get(0).viewType == VIEW_TYPE_LOADING;

        int previousCommentsCount = previousCells.size() - (previousLoadingCell ? 1 : 0);
        int newCommentsCount = newCells.size() - (newLoadingCell ? 1 : 0);

        // New rows are reported at the top, right after any loading row, so this path matches
        // feeds where new comments come before old ones. For example, old [loading + 4 rows] and
        // new [loading + 6 rows]: remove 0, insert 0, then 2 rows inserted at 1.
        if (newCommentsCount >= previousCommentsCount) {
            if (previousLoadingCell) {
                notifyItemRemoved(0);
            }
            if (newLoadingCell){
                notifyItemInserted(0);
            }

            notifyItemRangeInserted(newLoadingCell ? 1 : 0, newCommentsCount - previousCommentsCount);
        } else {
            // When there are fewer rows, positions cannot be mapped, so the whole list is redrawn.
            notifyDataSetChanged();
        }
    }


    private List<CellInfo> buildCells(List<SoccerComment> comments) {
        List<CellInfo> cells = new ArrayList<>();

        if (needLoadingCell) {
            cells.add(new CellInfo(VIEW_TYPE_LOADING));
        }

        // comments must not be null, and their order is kept. Each comment makes two rows, so the
        // counts in updateCells are rows, not comments.
        for (SoccerComment comment : comments) {
            cells.add(new CellInfo(comment, VIEW_TYPE_COMMENT_HEADER));
            cells.add(new CellInfo(comment, VIEW_TYPE_COMMENT));
        }

        return cells;
    }

    @Override
    public int getItemViewType(int position) {
        // position indexes cells directly, with the loading row included when present.
        CellInfo comment = cells.get(position);
        return comment.viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // An unknown view type falls through and returns null.
        switch (viewType) {
            case VIEW_TYPE_LOADING:
                viewHolder = createLoadingViewHolder(parent);
                break;

            case VIEW_TYPE_COMMENT_HEADER:
                viewHolder = createCommentHeaderViewHolder(parent);
                break;

            case VIEW_TYPE_COMMENT:
                viewHolder = createCommentViewHolder(parent);
                break;
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent) {
        View view = inflateCell(R.layout.soccer_comment_loading, parent);
        return new LoadingViewHolder(view);
    }

    private SoccerCommentHeaderCellViewHolder createCommentHeaderViewHolder(ViewGroup parent) {
        View view = inflateCell(R.layout.soccer_comment_header_cell, parent);
        return new SoccerCommentHeaderCellViewHolder(view);
    }

    private SoccerCommentCellViewHolder createCommentViewHolder(ViewGroup parent) {
        View view = inflateCell(R.layout.soccer_comment_cell, parent);
        // The cell layout's root must be a FrameLayout, or this cast fails.
        FrameLayout frameLayout = (FrameLayout)view;
        return new SoccerCommentCellViewHolder(frameLayout);
    }

    private View inflateCell(@LayoutRes int cellId, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the view itself; parent only supplies
        // layout params.
        return layoutInflater.inflate(cellId, parent, false);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The loading row has no data to bind.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_LOADING:
                break;

            case VIEW_TYPE_COMMENT_HEADER:
                bindCommentHeaderCell((SoccerCommentHeaderCellViewHolder)holder, position);
                break;

            case VIEW_TYPE_COMMENT:
                bindCommentCell((SoccerCommentCellViewHolder)holder, position);
                break;
        }
    }

    private void bindCommentHeaderCell(SoccerCommentHeaderCellViewHolder holder, int position) {
        CellInfo cellInfo = cells.get(position);

        commentCellBinder.bind(holder, cellInfo.comment);
        commentCellBinder.applyColorScheme(holder);
    }

    private void bindCommentCell(SoccerCommentCellViewHolder holder, int position) {
        CellInfo cellInfo = cells.get(position);

        commentCellBinder.bind(holder, cellInfo.comment, leftTeamId);
        // Colors are applied on each bind, so a recycled holder always shows the current scheme.
        commentCellBinder.applyColorScheme(holder);
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    /**
     * Lets a caller recolor a holder in place after a color scheme change, without binding its
     * data again.
     */
    public void updateViewColors(RecyclerView.ViewHolder viewHolder) {
        switch (viewHolder.getItemViewType()) {
            case VIEW_TYPE_LOADING:
                break;

            case VIEW_TYPE_COMMENT_HEADER:
                commentCellBinder.applyColorScheme((SoccerCommentHeaderCellViewHolder)viewHolder);
                break;

            case VIEW_TYPE_COMMENT:
                commentCellBinder.applyColorScheme((SoccerCommentCellViewHolder)viewHolder);
                break;
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One row: its view type and, for header and comment rows, the comment it shows. The loading
     * row's comment is null.
     */
    public static class CellInfo {

        public CellInfo(int viewType) {
            this.viewType = viewType;
        }

        public CellInfo(SoccerComment comment, int viewType) {
            this.viewType = viewType;
            this.comment = comment;
        }

        int viewType;
        SoccerComment comment;
    }
}
