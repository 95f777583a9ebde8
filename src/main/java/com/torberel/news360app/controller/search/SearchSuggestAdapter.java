/*
 * Shows search suggestion strings in a list, one text row per suggestion, in the app's regular
 * default typeface. setSuggestion replaces the list. The Filterable filter does no matching: it
 * reports the whole current list and only refreshes the views.
 */
package com.torberel.news360app.controller.search;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.adapter.BaseListAdapter;

import java.util.List;

public class SearchSuggestAdapter extends BaseListAdapter implements Filterable {
    private Filter filter;

    public SearchSuggestAdapter(Context context, List<String> list) {
        super(context, R.layout.search_suggest_item, list);
    }

    public void setSuggestion(List<String> suggestions) {
        setList(suggestions);
    }

    @Override
    protected BaseListAdapter.ViewHolder createHolder(View view, int viewType) {
        return new SearchViewHolder(view);
    }

    @Override
    protected void bindHolder(BaseListAdapter.ViewHolder h) {
        SearchViewHolder holder = (SearchViewHolder) h;
        // The holder's data is read as a String, matching the list of suggestion strings given to
        // the constructor and setSuggestion.
        String suggest = (String) holder.data;
        holder.name.setText(suggest);
    }

    @Override
    public Filter getFilter() {
        // The filter is created on the first request, and the same instance is returned
        // afterwards.
        if (filter == null) {
            createFilter();
        }

        return filter;
    }

    private void createFilter() {
        this.filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Ignores the typed text, so the result is always the adapter's full current list
                // and suggestions change only through setSuggestion.
                FilterResults results = new FilterResults();
                results.values = mDataObjects;
                results.count = mDataObjects.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Nothing is copied from the results because the list already holds the values, so
                // a redraw is enough.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the row's text view and sets its font once, when the row view is first wrapped.
     */
    private class SearchViewHolder extends BaseListAdapter.ViewHolder {
        public View root;
        public TextView name;

        public SearchViewHolder(View view) {
            root = view;
            name = (TextView) view.findViewById(R.id.name);
            applyTypeface(view.getContext());
        }

        private void applyTypeface(Context context) {
            Typeface typeface = FontsManager.getInstance(context).getDefaultTypeface(FontsManager.FontStyle.Regular);
            name.setTypeface(typeface);
        }
    }
}
