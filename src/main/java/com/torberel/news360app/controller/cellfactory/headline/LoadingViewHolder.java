/*
 * Holds the views of a loading placeholder cell: a content view, a background, three shimmer rows
 * and a progress bar, each found once by id so binding code can reach them without new lookups.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.torberel.news360app.R;
import com.torberel.news360app.view.shimmer.ShimmerView;

public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public View root;

    public View content;

    public View background;

    public ShimmerView firstRow;
    public ShimmerView secondRow;
    public ShimmerView thirdRow;

    public ProgressBar progressBar;

    /**
     * findViewById returns null for an id the inflated layout lacks, so such a field stays null
     * rather than failing here; a cast fails only when a view with that id has a different type.
     */
    public LoadingViewHolder(View itemView) {
        super(itemView);

        this.root = itemView;

        this.content = itemView.findViewById(R.id.content);
        this.background = itemView.findViewById(R.id.background);

        this.firstRow = (ShimmerView)itemView.findViewById(R.id.first_row);
        this.secondRow = (ShimmerView)itemView.findViewById(R.id.second_row);
        this.thirdRow = (ShimmerView)itemView.findViewById(R.id.third_row);

        this.progressBar = (ProgressBar)itemView.findViewById(R.id.progress);
    }
}
