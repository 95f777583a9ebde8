/*
 * Auto-complete text field that keeps its suggestion list open on the first Back press while the
 * soft keyboard is believed to be up. A boolean flag tracks that belief: gaining focus and clicks
 * set it, and losing focus clears it. onKeyPreIme reads the flag to hide only the keyboard and
 * consume Back.
 */
package com.torberel.news360app.controller.localsettings;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

public class LocationAutoCompleteTextView extends AutoCompleteTextView {
    /**
     * Estimate only; the view never asks the input method whether the keyboard is really shown.
     */
    private boolean mIsKeyboardVisible;

    public LocationAutoCompleteTextView(Context context) {
        super(context);
    }

    public LocationAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        mIsKeyboardVisible = focused;
    }

    @Override
    public boolean performClick() {
        mIsKeyboardVisible = true;
        return super.performClick();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With the popup closed, Back is left to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPopupShowing()) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mIsKeyboardVisible) {
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                mIsKeyboardVisible = false;
                // Consuming the event keeps the popup showing; the next Back finds the flag false
                // and reaches super.
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
