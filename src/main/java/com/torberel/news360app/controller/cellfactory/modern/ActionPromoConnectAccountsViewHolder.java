/*
 * Base view holder for a connect-accounts promo card with a title, three buttons, two descriptions
 * and an explore button. The constructor binds the views, wraps the swipe container and sets
 * typefaces. updateLayout applies sizes, gravity, margins and texts each time it is called. Most
 * values come from abstract hooks; button dimensions come from overridable defaults read from
 * resources.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.tools.font.FontsManager;

public abstract class ActionPromoConnectAccountsViewHolder extends ActionPromoViewHolder {

    protected ImageView cardBackground;
    protected View topSpacer;
    protected View buttonsTopSpacer;
    protected View buttonsBottomSpacer;
    protected View bottomSpacer;

    public TextView title;
    public View button1;
    public View button2;
    public View button3;
    public TextView description1;
    public TextView description2;
    public TextView exploreButton;

    protected ActionPromoSwipeInsertViewHolder swipeHolder;

    /**
     * Every id looked up here must exist in the layout, because applyTypeface and updateLayout
     * dereference these views.
     */
    public ActionPromoConnectAccountsViewHolder(View view) {
        super(view);
        cardBackground = (ImageView) view.findViewById(R.id.card_background);
        title = (TextView) view.findViewById(R.id.title);
        button1 = view.findViewById(R.id.button1);
        button2 = view.findViewById(R.id.button2);
        button3 = view.findViewById(R.id.button3);
        description1 = (TextView) view.findViewById(R.id.description1);
        description2 = (TextView) view.findViewById(R.id.description2);
        exploreButton = (TextView) view.findViewById(R.id.explorer_button);

        topSpacer = view.findViewById(R.id.top_spacer);
        buttonsTopSpacer = view.findViewById(R.id.top_buttons_spacer);
        buttonsBottomSpacer = view.findViewById(R.id.bottom_buttons_spacer);
        bottomSpacer = view.findViewById(R.id.bottom_spacer);

        View swipe = view.findViewById(R.id.swipe_to_skip_container);
        swipeHolder = new ActionPromoSwipeInsertViewHolder(swipe);

        applyTypeface();
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(view.getContext());

        title.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        description1.setTypeface(fontsManager.getDefaultTypeface());
        description2.setTypeface(fontsManager.getDefaultTypeface());
        exploreButton.setTypeface(fontsManager.getDefaultTypeface());
    }

    @Override
    public void updateLayout() {
        // Each step overwrites layout params or text directly, so calling updateLayout again
        // reapplies current hook values without carrying over previous state.
        updateTextFontSize();
        updateTitleMargins();
        updateStrings();
        updateButton();
        updateSpacers();
        updateSwipeToSkipLayout();
        updateExploreButtonLayout();
    }

    protected abstract void updateSpacers();

    protected void updateExploreButtonLayout() {
        // The cast requires the explore button's parent to be a FrameLayout; gravity and top
        // margin are set on its existing params.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) exploreButton.getLayoutParams();
        lp.gravity = exploreButtonGravity();
        lp.topMargin = exploreButtonTopMargin();
    }

    protected abstract int exploreButtonGravity();

    protected abstract int exploreButtonTopMargin();

    private void updateTextFontSize() {
        float title = getTitleFontSize();
        float description = getDescriptionFontSize();
        float button = getButtonFontSize();
        // this.title is the TextView field, which the local float named title shadows.
        this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title);
        this.title.setGravity(getTitleGravity());
        description1.setTextSize(TypedValue.COMPLEX_UNIT_PX, description);
        description2.setTextSize(TypedValue.COMPLEX_UNIT_PX, description);
        exploreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, button);
    }

    protected abstract int getTitleGravity();

    protected abstract float getButtonFontSize();

    protected abstract float getDescriptionFontSize();

    protected abstract float getTitleFontSize();

    private void updateTitleMargins() {
        // The same pixel margin goes on both sides, keeping the title's horizontal inset
        // symmetric.
        int margins = getResources().getDimensionPixelSize(R.dimen.ap_connect_accounts_title_margin);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
        lp.leftMargin = margins;
        lp.rightMargin = margins;
    }

    private void updateStrings() {
        // Both descriptions are reset to their initial strings on every updateLayout, replacing
        // any text set between layout passes.
        description1.setText(R.string.ap_connect_initial_description1);
        description2.setText(R.string.ap_connect_initial_description2);
    }

    /**
     * Protected, so subclasses can supply a different width; updateButton reads it on each layout.
     */
    protected int getButtonWidth() {
        return getResources().getDimensionPixelSize(R.dimen.ap_connect_accounts_button_width);
    }

    protected int getButtonHeight() {
        return getResources().getDimensionPixelSize(R.dimen.ap_connect_accounts_button_height);
    }

    private void updateButton() {
        int width = getButtonWidth();
        int height = getButtonHeight();

        // Only a minimum width is set, so long text can widen the button; the height is fixed.
        exploreButton.setMinWidth(width);
        exploreButton.getLayoutParams().height = height;
    }

    protected abstract boolean isSwipeVisible();

    public abstract boolean shouldHideDescription1();

    private void updateSwipeToSkipLayout() {
        // GONE collapses the swipe hint's space when a subclass reports it hidden.
        boolean visible = isSwipeVisible();
        swipeHolder.root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
