/*
 * Group fragment whose children are the contents of one HTML list.
 */
package com.torberel.news360app.model.deprecated.fragments;

public class ListFragment extends GroupFragment {

    public ListFragment() {
        super();
    }
}
