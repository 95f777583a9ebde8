/*
 * Common base type for every piece of parsed article content.
 */
package com.torberel.news360app.model.deprecated.fragments;

public class Fragment {
    public Fragment() {

    }
}
