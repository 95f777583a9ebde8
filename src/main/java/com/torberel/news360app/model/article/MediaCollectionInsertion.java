/*
 * Holds a row of media items placed as one insertion, together with the horizontal gap between
 * items; isScrollable tells whether the row scrolls, and a subclass overrides it to return true.
 */
package com.torberel.news360app.model.article;

import com.torberel.news360app.ui.view.textcore.Insertion;

import java.util.List;

public class MediaCollectionInsertion extends Insertion {

    private List<? extends Object> content;
    private int horizontalSpacing;

    public MediaCollectionInsertion(List<? extends Object> content, Frame frame) {
        super(frame);

        this.content = content;
    }

    public List<? extends Object> getContent() {
        return content;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    /**
     * Fixed rows return false; the insertion builder picks the scrollable subclass instead.
     */
    public boolean isScrollable() {
        return false;
    }

}
