/*
 * Fragment holding an ordered list of child fragments, which the parser fills in place.
 */
package com.torberel.news360app.model.deprecated.fragments;

import java.util.ArrayList;
import java.util.List;

public class GroupFragment extends Fragment {
    public final List<Fragment> fragments = new ArrayList<Fragment>();

    public GroupFragment() {
        super();
    }
}
