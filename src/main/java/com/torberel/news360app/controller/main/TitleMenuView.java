/*
 * The frame builds its only child, a RecyclerView, in the constructor and passes adapter calls
 * straight through to it.
 */
package com.torberel.news360app.controller.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Content of the title menu popup: a list of the screen's title menu entries inside a frame that
 * carries the popup's background and padding.
 */
public class TitleMenuView extends FrameLayout {

    private final RecyclerView recyclerView;

    public TitleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        recyclerView = new RecyclerView(context);
        // The list fills the frame's width and wraps its height, so its height follows the number
        // of entries.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * No layout manager is set here, so callers set one on this list before entries can show.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }
}
