/*
 * Base for view groups that take their items from an adapter: subclasses own the adapter through
 * getAdapter and setAdapter, while this class keeps one tap listener and turns a tap on an item
 * into a click sound and a listener call.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view group whose children come from an adapter, with a listener for taps on its items.
 */
public abstract class HorizontalAdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(HorizontalAdapterView<?> parent, View view, int position, long id);
    }

    /**
     * At most one listener is kept; a later setOnItemClickListener replaces it, and null turns
     * item taps off.
     */
    private OnItemClickListener onItemClickListener;

    public HorizontalAdapterView(Context context) {
        super(context);
    }

    public HorizontalAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Null when no adapter is set or the position is negative; any other position goes straight to
     * the adapter's getItem, so positions past the count are left to the adapter.
     */
    public Object getItemAtPosition(int position) {
        T adapter = getAdapter();
        return (adapter == null || position < 0) ? null : adapter.getItem(position);
    }

    /**
     * Returns true only when a listener took the tap; without a listener no sound plays and false
     * is returned.
     */
    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            onItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }
}
