/*
 * An AutoCompleteTextView that opens its suggestion list as soon as it gains focus and treats any
 * text, even empty, as enough to filter. It also reports the Back key to a listener while the soft
 * keyboard still holds that key. On focus, it filters the current text and shows the drop-down,
 * but only once an adapter is set and the view is attached to a window.
 */
package com.torberel.news360app.view.search;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

//AutoCompleteTextView, which show suggestions after click on field,
// and handles backPressed event
public class SearchAutoComplete extends AutoCompleteTextView {

    public interface OnKeyBoardBackPressedListener {
        void onKeyBoardBackPressed();
    }

    private OnKeyBoardBackPressedListener onKeyBoardBackPressedListener;

    public SearchAutoComplete(Context context) {
        super(context);
    }

    public SearchAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardBackPressedListener(OnKeyBoardBackPressedListener onKeyBoardBackPressedListener) {
        this.onKeyBoardBackPressedListener = onKeyBoardBackPressedListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The superclass runs first so its own pre-IME handling still happens. Its result is
        // returned unchanged, so the listener only observes Back and never consumes it.
        boolean result = super.onKeyPreIme(keyCode, event);

        if (onKeyBoardBackPressedListener != null) {
            if (event != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only the down event of Back fires the listener, so one press calls it once
                    // rather than once for down and again for up.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onKeyBoardBackPressedListener.onKeyBoardBackPressed();
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // The list is opened only when both exist: without an adapter there is nothing to filter,
        // and without a window token the drop-down has nowhere to attach.
        if (focused && getAdapter() != null && getWindowToken() != null) {
            performFiltering(getText(), 0);
            showDropDown();
        }
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true lets filtering run for text of any length, including none, so focusing an
        // empty field still queries the adapter's filter.
        return true;
    }
}
