/*
 * Autocomplete text field that reports two extra events to optional listeners: selection changes
 * and the back key pressed while the keyboard is up. Each listener is held in a single field, so
 * setting a new one replaces the old one, and a null listener turns that report off.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

public class News360EditText extends AutoCompleteTextView {

  private OnSelectionChangedListener onSelectionChangedListener;
  private OnKeyBoardBackPressedListener onKeyBoardBackPressedListener;

  public News360EditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public News360EditText(Context context) {
    super(context);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent keyEvent) {
    // The superclass handles the key first and its result is returned unchanged, so the listener
    // only observes and never consumes the back press.
    boolean res = super.onKeyPreIme(keyCode, keyEvent);
    // Fires only on key down, so a single press calls the listener once rather than again on key
    // up.
    if (onKeyBoardBackPressedListener != null && keyEvent != null &&
        keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
        keyCode == KeyEvent.KEYCODE_BACK) {
      onKeyBoardBackPressedListener.onKeyBoardBackPressed();
    }

    return res;
  }

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
    super.onSelectionChanged(selStart, selEnd);
    // Runs after the superclass, with the same selection bounds it received.
    if (onSelectionChangedListener != null) {
      onSelectionChangedListener.onSelectionChanged(selStart, selEnd);
    }
  }

  public void setOnKeyBoardBackPressedListener(OnKeyBoardBackPressedListener onKeyBoardBackPressedListener) {
    this.onKeyBoardBackPressedListener = onKeyBoardBackPressedListener;
  }

  public void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
    this.onSelectionChangedListener = onSelectionChangedListener;
  }

  public interface OnSelectionChangedListener {
    void onSelectionChanged(int selStart, int selEnd);
  }

  public interface OnKeyBoardBackPressedListener {
    void onKeyBoardBackPressed();
  }
}
