/*
 * Plain holder pairing a list of items with a title, an arbitrary tag and an index.
 */
package com.torberel.news360app.model.deprecated.model.base;

import java.util.List;

public class GroupList<T> {
    public List<T> list;
    public String title;
    public Object tag;
    public int index;
}
