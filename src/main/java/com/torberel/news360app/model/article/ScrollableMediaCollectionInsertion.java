/*
 * Media row that differs from its parent only by reporting itself scrollable; the insertion
 * builder picks it for wide collections with many items.
 */
package com.torberel.news360app.model.article;

import com.torberel.news360app.ui.view.textcore.Insertion;

import java.util.List;

public class ScrollableMediaCollectionInsertion extends MediaCollectionInsertion {

    public ScrollableMediaCollectionInsertion(List<? extends Object> content, Insertion.Frame frame) {
        super(content, frame);
    }

    @Override
    public boolean isScrollable() {
        return true;
    }

}
