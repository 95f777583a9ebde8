/*
 * Base for list adapters that recycle row views. getView reuses the holder stored on a convertView
 * when one is given, and otherwise inflates a view and builds a holder for it. Subclasses supply
 * the holder and the binding. The adapter keeps its own copy of the data and replaces it wholesale
 * in setList.
 */
package com.torberel.news360app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of data objects. Each row view keeps its holder as its tag; a new view
 * is inflated from getViewId and given a holder by createHolder, and every row is bound through
 * bindHolder with the holder's position and data set.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    /**
     * getView overwrites position and data on every bind, so a recycled holder always describes
     * the row it currently shows.
     */
    public static class ViewHolder {
        public int position;
        public Object data;
    }

    /**
     * A click listener that also gets the holder of the clicked row, as bound at the time of the
     * click.
     */
    public static abstract class OnClickListener implements View.OnClickListener {

        /**
         * The same holder object is rebound as its row is recycled, so a listener set once in
         * createHolder stays correct.
         */
        private final ViewHolder holder;

        public OnClickListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            onClick(v, holder);
        }

        public abstract void onClick(View v, ViewHolder holder);
    }

    protected Context context;
    protected final List<Object> mDataObjects = new ArrayList<Object>();
    private final int viewId;

    /**
     * The list is copied; null gives an empty adapter.
     */
    public BaseListAdapter(Context context, int viewId, List<?> dataObjects) {
        this.context = context;
        this.viewId = viewId;
        if (dataObjects != null) {
            mDataObjects.addAll(dataObjects);
        }
    }

    /**
     * Copies the list instead of keeping it, so later changes to the caller's list do not show
     * until setList is called again. The notify call makes the list view ask for its rows again.
     */
    public void setList(List<?> dataObjects) {
        mDataObjects.clear();
        if (dataObjects != null) {
            mDataObjects.addAll(dataObjects);
        }
        notifyDataSetChanged();
    }

    /**
     * The layout of the row at the position; by default the one given to the constructor.
     */
    public int getViewId(int position) {
        // The convertView is reused without checking its layout, so rows with different layouts
        // also need getViewTypeCount and getItemViewType overridden.
        return viewId;
    }

    protected abstract ViewHolder createHolder(View view, int position);

    protected abstract void bindHolder(ViewHolder holder);

    @Override
    public int getCount() {
        return mDataObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not survive setList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(getViewId(position), parent, false);
            // createHolder sees only the position the view was first built for. It is not called
            // again when the view is recycled for another row.
            holder = createHolder(view, position);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Set before bindHolder, so the subclass binds the row at this position rather than the
        // one the recycled view last showed.
        holder.position = position;
        holder.data = getItem(position);
        bindHolder(holder);

        return view;
    }
}
