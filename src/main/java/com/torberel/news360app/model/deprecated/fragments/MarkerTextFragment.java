/*
 * List item content: a marker string shown before the item's text fragments, which are collected
 * until the item ends.
 */
package com.torberel.news360app.model.deprecated.fragments;

import java.util.ArrayList;
import java.util.List;

public class MarkerTextFragment extends Fragment {

    public final String marker;
    public List<TextFragment> fragments = new ArrayList<TextFragment>();

    public MarkerTextFragment(String marker) {
        super();

        this.marker = marker;
    }
}
