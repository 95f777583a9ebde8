/*
 * Splits a ViewGroup's children, from index firstVisibleItem on, into rows by top edge and returns
 * them as arrays of views in child order.
 */
package com.torberel.news360app.tools;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewGroupUtils {

    public static View[][] getVisibleRows(int firstVisibleItem, ViewGroup viewGroup) {

        List<View[]> rows = new ArrayList<>();
        List<View> lastRow = new ArrayList<>();
        int lastTop = Integer.MIN_VALUE;
        for (int i = firstVisibleItem; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            int currentTop = child.getTop();

            // A new row starts whenever a child's top differs from the previous child's: tops 0,
            // 0, 120, 120, 120 give rows of 2 and 3; no children give zero rows.
            if (lastTop != Integer.MIN_VALUE && currentTop != lastTop) {
                rows.add(lastRow.toArray(new View[lastRow.size()]));
                lastRow.clear();
            }

            lastTop = currentTop;
            lastRow.add(child);
        }

        if (lastRow.size() > 0) {
            rows.add(lastRow.toArray(new View[lastRow.size()]));
            lastRow.clear();
        }

        return rows.toArray(new View[rows.size()][]);
    }
}
