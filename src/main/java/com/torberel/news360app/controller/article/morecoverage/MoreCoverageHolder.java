/*
 * Holds the root, title and source views of a more-coverage row, looked up once at construction so
 * ArticleMoreAdapter can bind and colour rows without repeated view searches.
 */
package com.torberel.news360app.controller.article.morecoverage;

import android.view.View;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.ui.adapter.BaseListAdapter;

public class MoreCoverageHolder extends BaseListAdapter.ViewHolder {

    public View root;
    public TextView title;
    public TextView source;

    public MoreCoverageHolder(View root) {
        this.root = root;

        title = (TextView) root.findViewById(R.id.title);
        source = (TextView) root.findViewById(R.id.source);
    }

}
