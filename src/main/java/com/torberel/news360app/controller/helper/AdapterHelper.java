/*
 * Refreshes the cells currently attached to a RecyclerView by calling the adapter's
 * onBindViewHolder for each child directly, without notifying a data change. Nothing happens when
 * the view or its adapter is null.
 */
package com.torberel.news360app.controller.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AdapterHelper {

    public static void rebindCells(RecyclerView recyclerView) {
        if (canRebindCells(recyclerView)) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            for (int index = 0; index < recyclerView.getChildCount(); index++) {
                View view = recyclerView.getChildAt(index);
                int position = recyclerView.getChildAdapterPosition(view);
                // Children that are being removed or are not yet laid out report NO_POSITION;
                // skipping them avoids binding with an invalid index.
                if (position == RecyclerView.NO_POSITION) {
                    continue;
                }
                adapter.onBindViewHolder(recyclerView.getChildViewHolder(view), position);
            }
        }
    }

    private static boolean canRebindCells(RecyclerView recyclerView) {
        return recyclerView != null && recyclerView.getAdapter() != null;
    }

}
