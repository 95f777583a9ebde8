/*
 * The base for full-screen error views, which share a content container, a description text and an
 * optional top margin. Subclasses must bind content and descriptionTextView before they call
 * applyTypeface, and they recompute their layout in applyErrorLayout. This class calls
 * applyErrorLayout again on every configuration change.
 */
package com.torberel.news360app.view.error;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torberel.news360app.tools.font.FontsManager;

public abstract class ErrorView extends FrameLayout {

    protected ViewGroup content;
    protected TextView descriptionTextView;
    /**
     * A dimension resource id. Subclasses treat 0 as meaning no top margin.
     */
    protected int topMarginResource;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void applyTypeface() {
        descriptionTextView.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.Regular));
    }

    protected abstract void applyErrorLayout();

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-runs the subclass layout, so visibility choices that depend on screen size and
        // orientation follow the new configuration.
        applyErrorLayout();
    }

    public ViewGroup getContentView() {
        return content;
    }

    public void setDescription(CharSequence description) {
        descriptionTextView.setText(description);
    }

    public CharSequence getDescription() {
        return descriptionTextView.getText();
    }

    /**
     * Only stores the id. It takes effect on the next applyErrorLayout call, such as the next
     * configuration change.
     */
    public void setTopMarginResource(int topMarginResource) {
        this.topMarginResource = topMarginResource;
    }
}
