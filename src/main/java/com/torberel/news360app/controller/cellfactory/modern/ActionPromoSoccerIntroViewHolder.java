/*
 * Binds a soccer intro promo card with a title, a subtitle, a setup button and four spacers. The
 * constructor applies typefaces, and updateLayout resets the spacers to fixed dp heights.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public class ActionPromoSoccerIntroViewHolder extends ActionPromoViewHolder {

    protected TextView title;
    protected TextView subtitle;
    public TextView setupButton;
    protected View topSpacer;
    protected View subtitleTopSpacer;
    protected View setupTopSpacer;
    protected View bottomSpacer;

    public ActionPromoSoccerIntroViewHolder(View root) {
        super(root);
        title = (TextView) root.findViewById(R.id.title);
        subtitle = (TextView) root.findViewById(R.id.subtitle);
        setupButton = (TextView) root.findViewById(R.id.setup_button);
        topSpacer = root.findViewById(R.id.top_spacer);
        subtitleTopSpacer = root.findViewById(R.id.subtitle_top_spacer);
        setupTopSpacer = root.findViewById(R.id.setup_button_top_spacer);
        bottomSpacer = root.findViewById(R.id.bottom_spacer);
        applyTypefaces();
    }

    private void applyTypefaces() {
        Context context = getContext();
        FontsManager fontsManager = FontsManager.getInstance(context);
        title.setTypeface(fontsManager.getDefaultTextTypeface(FontsManager.FontStyle.SemiBold));
        // Only the title and subtitle get typefaces, so the setup button keeps whatever the layout
        // gives it.
        subtitle.setTypeface(fontsManager.getDefaultTextTypeface(FontsManager.FontStyle.Regular));
    }

    @Override
    public void updateLayout() {
        updateSpacers();
    }

    /**
     * Spacer heights are 32, 12, 24 and 32 dp from top to bottom. Each spacer must sit in a
     * LinearLayout for the cast to succeed. The conversion truncates, so 12 dp at density 1.5
     * gives 18 px.
     */
    protected void updateSpacers() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        updateParamsHeight(layoutParams, (int) UIUtils.convertDipToPixels(32));
        layoutParams = (LinearLayout.LayoutParams) subtitleTopSpacer.getLayoutParams();
        updateParamsHeight(layoutParams, (int) UIUtils.convertDipToPixels(12));
        layoutParams = (LinearLayout.LayoutParams) setupTopSpacer.getLayoutParams();
        updateParamsHeight(layoutParams, (int) UIUtils.convertDipToPixels(24));
        layoutParams = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        updateParamsHeight(layoutParams, (int) UIUtils.convertDipToPixels(32));
    }
}
