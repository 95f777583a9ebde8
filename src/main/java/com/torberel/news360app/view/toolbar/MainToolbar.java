/*
 * A support Toolbar that shows its navigation icon, logo, title and subtitle in child views from
 * its inflated layout instead of the built-in ones. The overridden setters blank the base values
 * and write to those views. After inflation, the views are looked up by id, and the content
 * container is told which child to shrink when space runs short. The class also provides a
 * custom-view slot, alpha helpers and a small builder that describes a logo or right-icon image.
 */
package com.torberel.news360app.view.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;

public class MainToolbar extends Toolbar {

    /**
     * A chainable style holder. An unset drawable stays null, and width defaults to WRAP_CONTENT.
     */
    public static class ToolbarImageStyle {

        private ToolbarImageStyle() {
        }

        public static ToolbarImageStyle buildStyle() {
            return new ToolbarImageStyle();
        }

        public ToolbarImageStyle drawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public ToolbarImageStyle width(int width) {
            this.width = width;
            return this;
        }

        public Drawable drawable;
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private ImageView navigationIconView;
    private ImageView logoView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconRightView;
    private ViewGroup customContainer;

    public ImageView getNavigationIconView() {
        return navigationIconView;
    }

    public ImageView getLogoView() {
        return logoView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public ImageView getIconRightView() {
        return iconRightView;
    }

    public ViewGroup getCustomContainer() {
        return customContainer;
    }

    public MainToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The start content inset is zeroed and the current end inset kept, so the inflated
        // content begins at the left edge.
        setContentInsetsAbsolute(0, getContentInsetRight());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The setters below dereference these views, so they only work once inflation has
        // finished.
        findViews();
        setupShrinking();
    }

    private void findViews() {
        navigationIconView = (ImageView) findViewById(R.id.icon);
        logoView = (ImageView) findViewById(R.id.logo);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        iconRightView = (ImageView) findViewById(R.id.icon_right);
        customContainer = (ViewGroup) findViewById(R.id.custom_container);
    }

    private void setupShrinking() {
        // The layout must contain a ToolbarLinearLayout with this id. If title_container is not
        // one of its direct children, no child gets shrunk.
        ToolbarLinearLayout contentContainer = (ToolbarLinearLayout) findViewById(R.id.content_container);
        contentContainer.setupShrinkView(findViewById(R.id.title_container));
    }

    @Override
    public void setNavigationIcon(@DrawableRes int resId) {
        // The base navigation icon is cleared so that only the inflated icon view shows.
        super.setNavigationIcon(null);
        navigationIconView.setImageResource(resId);
    }

    @Override
    public void setNavigationIcon(Drawable icon) {
        super.setNavigationIcon(null);
        navigationIconView.setImageDrawable(icon);
    }

    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        // The listener goes to the inflated icon only, because the base navigation button was
        // cleared.
        navigationIconView.setOnClickListener(listener);
    }

    @Override
    public void setTitle(@StringRes int resId) {
        // The base title is set empty so the built-in title view never duplicates this text.
        super.setTitle("");
        titleView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle("");
        titleView.setText(title);
    }

    @Override
    public void setSubtitle(@StringRes int resId) {
        super.setSubtitle("");
        subtitleView.setText(resId);
        // Visibility is decided from the resolved text, so an empty string resource hides the
        // subtitle with GONE.
        subtitleView.setVisibility(subtitleView.getText().length() != 0 ? VISIBLE : GONE);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        super.setSubtitle("");
        subtitleView.setText(subtitle);
        // A null subtitle is rejected by the length call. Empty text collapses the view.
        subtitleView.setVisibility(subtitle.length() != 0 ? VISIBLE : GONE);
    }

    public void setCustomView(View view) {
        // A null view clears the slot. The view that is already the first child is kept. Any other
        // view replaces the current children.
        boolean needToRemoveChildren = view == null || view != customContainer.getChildAt(0);
        if (needToRemoveChildren) {
            customContainer.removeAllViews();
        }
        // The parent check stops the already-present view from being added a second time.
        if (view != null && view.getParent() != customContainer) {
            customContainer.addView(view);
        }
        // An empty container is GONE so it takes no space in the row.
        customContainer.setVisibility(customContainer.getChildCount() > 0 ? VISIBLE : GONE);
    }

    public void updateDrawablesAlpha(float alpha) {
        Drawable[] drawables = { logoView.getDrawable(), iconRightView.getDrawable() };

        for (int i = 0; i < drawables.length; ++i) {
            Drawable drawable = drawables[i];
            if (drawable != null) {
                // Alpha from 0 to 1 maps onto 0 to 255 with truncation. For example, 0.5 gives
                // 127.
                drawable.setAlpha((int) (alpha * 255));
            }
        }
    }

    public void updateCustomViewAlpha(float alpha) {
        // Unlike the drawable alpha above, this fades the whole container view, children included.
        customContainer.setAlpha(alpha);
    }

    public void setLogoStyle(ToolbarImageStyle style) {
        applyToolbarImageStyle(logoView, style);
    }

    public void setIconRightStyle(ToolbarImageStyle style) {
        applyToolbarImageStyle(iconRightView, style);
    }

    /**
     * A null style hides the view with GONE. Otherwise the drawable and the width are written onto
     * the existing layout params.
     */
    private void applyToolbarImageStyle(ImageView view, ToolbarImageStyle style) {
        if (style != null) {
            view.setImageDrawable(style.drawable);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = style.width;
        }
        view.setVisibility(style != null ? VISIBLE : GONE);
    }
}
