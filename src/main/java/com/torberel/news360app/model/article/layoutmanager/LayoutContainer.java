/*
 * Cache entry for one headline: the fragment list parsed for it, plus the layouts built from those
 * fragments keyed by LayoutOptions. getLayout returns null until put has stored a layout under
 * equal options, and a later put under equal options replaces the earlier one.
 */
package com.torberel.news360app.model.article.layoutmanager;

import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.ui.view.textcore.Layout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutContainer {

    private List<Fragment> fragments;
    private Map<LayoutOptions, Layout> layouts;

    public LayoutContainer(List<Fragment> fragments) {
        this.fragments = fragments;

        layouts = new HashMap<>();
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public Layout getLayout(LayoutOptions options) {
        return layouts.get(options);
    }

    //**********************************************************************************************
    // Methods
    //**********************************************************************************************

    public void put(LayoutOptions options, Layout layout) {
        layouts.put(options, layout);
    }
}
