/*
 * Gathers insertion fragments and turns them into Insertion objects. build repeatedly hands the
 * remaining list to the subclass's sliceInsertion and collects every non-null result.
 */
package com.torberel.news360app.managers.textcore;

import com.torberel.news360app.model.deprecated.fragments.InsertionFragment;
import com.torberel.news360app.ui.view.textcore.Insertion;

import java.util.ArrayList;
import java.util.List;

public abstract class LayoutInsertionBuilder {

    protected final int layoutWidth;

    private final List<InsertionFragment> fragments;

    public LayoutInsertionBuilder (int layoutWidth) {

        this.layoutWidth = layoutWidth;

        this.fragments = new ArrayList<>();
    }

    public void append(InsertionFragment fragment) {
        fragments.add(fragment);
    }

    public void append(List<InsertionFragment> fragments) {
        this.fragments.addAll(fragments);
    }

    public List<Insertion> build() {
        List<Insertion> insertions = new ArrayList<>();

        // Works on a copy, so the appended fragments survive and build can run again; later
        // appends add to the same list.
        List<InsertionFragment> toProcess = new ArrayList<>(fragments);

        while (toProcess.size() > 0) {
            Insertion insertion = sliceInsertion(toProcess);

            if (insertion != null) {
                insertions.add(insertion);
            }
        }

        return insertions;
    }

    /**
     * Must remove at least one fragment from the list, or build never ends; returning null
     * consumes fragments without producing an insertion.
     */
    protected abstract Insertion sliceInsertion(List<InsertionFragment> fragments);
}
