/*
 * Supplies the selection and geometry queries of the base menu from a WrappingTextView. Offsets
 * come from the view's selection, and line and horizontal positions come from its current layout.
 * The viewport offsets let those content positions be turned into on-screen positions for the
 * popup.
 */
package com.torberel.news360app.ui.view.textcore;

import android.widget.PopupWindow;

/**
 * Selection popup over a WrappingTextView: the selection and line positions come from the view
 * and its layout. Subclasses build the popup view and colour it.
 */
public abstract class WrappingTextSelectionMenu extends BaseTextSelectionMenu {

    public WrappingTextSelectionMenu(WrappingTextView textView, PopupWindow.OnDismissListener onDismissListener) {
        super(textView, onDismissListener);
    }

    /**
     * The cast holds because the only constructor takes a WrappingTextView.
     */
    private WrappingTextView getTextView() {
        return (WrappingTextView) textView;
    }

    @Override
    protected boolean hasLayout() {
        // The line and position queries below call getLayout() without checking for null, so they
        // need this to be true.
        return getTextView().getLayout() != null;
    }

    @Override
    protected int getSelectionStart() {
        return getTextView().getSelectionStart();
    }

    @Override
    protected int getSelectionEnd() {
        return getTextView().getSelectionEnd();
    }

    @Override
    protected int getLineForOffset(int offset) {
        return getTextView().getLayout().getLineForOffset(offset);
    }

    @Override
    protected float getPrimaryHorizontal(int offset) {
        return getTextView().getLayout().getPrimaryHorizontal(offset);
    }

    @Override
    protected int getLineTop(int line) {
        return getTextView().getLayout().getLineTop(line);
    }

    @Override
    protected int getLineBottom(int line) {
        return getTextView().getLayout().getLineBottom(line);
    }

    @Override
    protected int viewportToContentHorizontalOffset() {
        return getTextView().viewportToContentHorizontalOffset();
    }

    @Override
    protected int viewportToContentVerticalOffset() {
        return getTextView().viewportToContentVerticalOffset();
    }
}
