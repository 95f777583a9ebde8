/*
 * Supplies the selection popup for article text. It inflates a layout with copy and select-all
 * buttons, gives both buttons the app's default regular typeface, and colors the popup and the
 * buttons from the current article color scheme. The context, mContentView, mCopyButton and
 * mSelectAllButton fields come from WrappingTextSelectionMenu. createPopupView fills the two
 * buttons, and updateColor reads them.
 */
package com.torberel.news360app.view.article;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.view.textcore.WrappingTextSelectionMenu;
import com.torberel.news360app.ui.view.textcore.WrappingTextView;

public class ArticleTextSelectionMenu extends WrappingTextSelectionMenu {

    public ArticleTextSelectionMenu(WrappingTextView mSourceTextView, PopupWindow.OnDismissListener onDismissListener) {
        super(mSourceTextView, onDismissListener);
    }

    @Override
    protected View createPopupView() {
        View v = View.inflate(context, R.layout.article_selection_menu, null);
        mCopyButton = (TextView) v.findViewById(R.id.copy);
        mSelectAllButton = (TextView) v.findViewById(R.id.select_all);

        FontsManager fm = FontsManager.getInstance(context);
        mSelectAllButton.setTypeface(fm.getDefaultTypeface(FontsManager.FontStyle.Regular));
        mCopyButton.setTypeface(fm.getDefaultTypeface(FontsManager.FontStyle.Regular));
        return v;
    }

    public ArticleColorScheme getColorScheme() {
        // The scheme is looked up fresh on every call, so a scheme change is picked up the next
        // time colors are applied.
        return getAppColorScheme().getArticleColorScheme();
    }

    private ApplicationColorScheme getAppColorScheme() {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme();
    }

    @Override
    public void updateColor() {
        // Returns early, with no change, until the content view and both buttons exist.
        if(mContentView == null || mCopyButton == null || mSelectAllButton == null)
            return;

        ArticleColorScheme scheme = getColorScheme();
        // Both buttons share the action bar text color, and the popup takes the menu background
        // drawable from the same scheme.
        mContentView.setBackgroundDrawable(scheme.getActionBarMenuBgDrawable());
        mCopyButton.setTextColor(scheme.getActionBarTextColor());
        mSelectAllButton.setTextColor(scheme.getActionBarTextColor());
    }
}
