/*
 * Extends BaseAdapter with one more abstract method that must return a view for a given position
 * to measure.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class HorizontalListViewAdapter extends BaseAdapter {
  public abstract View getViewForMeasuring(int position, ViewGroup parent);
}
