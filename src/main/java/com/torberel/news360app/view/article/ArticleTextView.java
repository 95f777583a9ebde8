/*
 * An article text view that gives WrappingTextView, by overriding its hooks, the article selection
 * popup and the selection-handle drawables and color.
 */
package com.torberel.news360app.view.article;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.PopupWindow;

import com.torberel.news360app.R;
import com.torberel.news360app.ui.view.textcore.BaseTextSelectionMenu;
import com.torberel.news360app.ui.view.textcore.WrappingTextView;

public class ArticleTextView extends WrappingTextView {

    public ArticleTextView(Context context) {
        super(context);
    }

    public ArticleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BaseTextSelectionMenu createSelectionMenu(PopupWindow.OnDismissListener dismissListener) {
        return new ArticleTextSelectionMenu(this, dismissListener);
    }

    @Override
    public int getTextSelectHandleAccentColor() {
        Resources resources = getContext().getResources();
        // Both handles use one accent color from resources, taken regardless of the app's color
        // scheme.
        return resources.getColor(R.color.accent_color);
    }

    @Override
    public int getTextSelectHandleLeftRes() {
        return R.drawable.text_select_handle_left;
    }

    @Override
    public int getTextSelectHandleRightRes() {
        return R.drawable.text_select_handle_right;
    }
}
