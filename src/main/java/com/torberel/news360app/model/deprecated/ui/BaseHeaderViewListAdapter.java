/*
 * A list adapter that keeps its rows in a plain List and builds each row from a layout resource,
 * reusing recycled views through a ViewHolder stored as the view's tag. getView asks canReuseView
 * whether a recycled view was inflated from the same layout id, which is written into the view as
 * its id. If it was not, getView inflates a new view and calls createHolder. It then fills the
 * holder's data and position and hands it to bindHolder. Subclasses supply createHolder and
 * bindHolder, and may vary the layout per position by overriding getViewId.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import com.torberel.news360app.controller.application.GApp;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHeaderViewListAdapter extends HeaderViewListAdapter {

    protected List mDataObjects;
    private int mViewId;
    public BaseHeaderViewListAdapter(int viewId, List<? extends Object> dataObjects) {
        // The parent gets no wrapped adapter or header lists; the count, item and id methods below
        // answer from mDataObjects instead.
        super(null, null, null);
        mDataObjects = dataObjects;
        mViewId = viewId;

        // A null list becomes an empty one, so getCount returns 0 rather than throwing.
        if(mDataObjects == null) {
            mDataObjects = new ArrayList();
        }
    }
    
    /**
     * Unlike the constructor, this does not substitute an empty list, so the list passed must be
     * non-null for getCount and getItem to work.
     */
    protected void setList(List<? extends Object> dataObjects) {
        mDataObjects = dataObjects;
    }
    
    @Override
    public int getCount() {
        return mDataObjects.size();
    }

    @Override
    public Object getItem(int index) {
        return mDataObjects.get(index);
    }
    
    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id follows its slot, not its item, when the list
        // changes.
        return position;
    }
    
    /**
     * The position is ignored here; a subclass overrides this to use different layouts for
     * different rows.
     */
    public int getViewId(int position) {
        return mViewId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;

        if(!canReuseView(position, convertView, parent)) {
            int viewId = getViewId(position);
            // Falls back to the application instance when no parent is given, so inflation still
            // has a context.
            Context context = parent != null ? parent.getContext() : GApp.instance;
            view = android.view.View.inflate(context, viewId, null);
            // The layout id is stored as the view id so that canReuseView can later match a
            // recycled view to the layout it came from.
            view.setId(viewId);
            viewHolder = createHolder(view, position);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // A reused holder is overwritten with the current row before bindHolder runs, so
        // bindHolder never sees a previous row's data.
        viewHolder.data = getItem(position);
        viewHolder.position = position;

        bindHolder(viewHolder);

        return view;
    }
    
    public boolean canReuseView(int position, View convertView, ViewGroup parent) {
        // A view with no tag was not built by this getView and has no holder to reuse.
        if(convertView == null || convertView.getTag() == null) {
            return false;
        }

        int viewId = getViewId(position);
        
        return viewId == convertView.getId();
    }

    protected abstract void bindHolder(ViewHolder holder);

    protected abstract ViewHolder createHolder(View view, int position);

    /**
     * getView fills only data and position; the other fields keep their defaults unless a subclass
     * sets them.
     */
    public static class ViewHolder {
        public boolean canMove = true;
        public Object data;
        public int position;
        public int positionInSection;
        public int sectionIndex = -1;
    }

    /**
     * Keeps the holder it was built with; because getView rewrites that holder in place, the
     * handler sees whatever row the view currently shows.
     */
    public static abstract class OnClickListener implements android.view.View.OnClickListener {
        private ViewHolder mViewHolder;

        public OnClickListener(ViewHolder holder) {
            mViewHolder = holder;
        }

        @Override
        public void onClick(View view) {
            onClick(view, mViewHolder);
        }

        public abstract void onClick(View view, ViewHolder holder);
    }
    
    public static abstract class OnLongClickListener implements android.view.View.OnLongClickListener {
        private ViewHolder mViewHolder;

        public OnLongClickListener(ViewHolder holder) {
            mViewHolder = holder;
        }

        @Override
        public boolean onLongClick(View view) {
            onLongClick(view, mViewHolder);
            // Always reports the long click as consumed.
            return true;
        }

        public abstract void onLongClick(View view, ViewHolder holder);
    }
}
