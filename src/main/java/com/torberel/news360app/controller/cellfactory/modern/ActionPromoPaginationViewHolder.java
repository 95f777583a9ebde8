/*
 * Binds the paging controls of a promo card from one root view: a pager that tracks its size, a
 * footer holding back and next arrow images, and a dot page indicator. The constructor caps the
 * indicator at 13 dots, sets the pager's offscreen limit and styles the dots. updateLayout
 * reapplies dot sizes and arrow margins from dimension resources. setPagingVisibility and
 * getPagerHeight both read the same footer height resource, so the pager's bottom margin and its
 * reported height agree on whether the footer counts.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberel.news360app.R;
import com.torberel.news360app.view.pageindicator.PageIndicatorView;
import com.torberel.news360app.view.viewpager.SizeTrackingViewPager;

public class ActionPromoPaginationViewHolder {

    protected SizeTrackingViewPager viewPager;
    protected ViewGroup footer;
    protected ImageView backButton;
    protected ImageView nextButton;
    protected PageIndicatorView pageIndicator;

    public ActionPromoPaginationViewHolder(View root) {
        viewPager = (SizeTrackingViewPager) root.findViewById(R.id.view_pager);
        footer = (ViewGroup) root.findViewById(R.id.footer);
        backButton = (ImageView) root.findViewById(R.id.previous_button);
        nextButton = (ImageView) root.findViewById(R.id.next_button);
        pageIndicator = (PageIndicatorView) root.findViewById(R.id.page_indicator);
        pageIndicator.setMaxDotCount(13);
        viewPager.setOffscreenPageLimit(0);
        initializePageIndicator();
    }

    private Context getContext() {
        return viewPager.getContext();
    }

    private Resources getResources() {
        return viewPager.getResources();
    }

    protected void initializePageIndicator() {
        // Selected and unselected dots get the same color, so only the two radii set in
        // updatePageIndicatorDots tell the current page apart.
        pageIndicator.setDotColors(Color.WHITE, Color.WHITE);
        updatePageIndicatorDots();
    }

    /**
     * Dimensions are read fresh on each call, so calling it again from updateLayout picks up
     * values for the current configuration rather than ones cached at construction.
     */
    protected void updatePageIndicatorDots() {
        pageIndicator.setDotGap(getResources().getDimensionPixelOffset(R.dimen.ap_soccer_match_cell_indicator_gap));
        int radius = getResources().getDimensionPixelOffset(R.dimen.ap_soccer_match_cell_indicator_radius);
        int selectedRadius = getResources().getDimensionPixelOffset(R.dimen.ap_soccer_match_cell_indicator_radius_selected);
        pageIndicator.setDotRadius(radius, selectedRadius);
    }

    public void updateLayout() {
        updatePageIndicatorDots();
        updateArrowMargin();
    }

    /**
     * Both arrows share one edge margin, set as the left margin of the back arrow and the right
     * margin of the next arrow. The layout params are edited in place, so the change shows on the
     * next layout pass of these views.
     */
    private void updateArrowMargin() {
        final int arrowEdgeMargin = getResources().getDimensionPixelOffset(R.dimen.ap_soccer_arrow_edge_margin);
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).leftMargin = arrowEdgeMargin;
        ((ViewGroup.MarginLayoutParams) nextButton.getLayoutParams()).rightMargin = arrowEdgeMargin;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getNextButton() {
        return nextButton;
    }

    public SizeTrackingViewPager getViewPager() {
        return viewPager;
    }

    public PageIndicatorView getPageIndicator() {
        return pageIndicator;
    }

    public ViewGroup getFooter() {
        return footer;
    }

    /**
     * INVISIBLE keeps the footer in the layout. The pager's bottom margin is set to the footer
     * height only while the footer shows, and to 0 otherwise, so a hidden footer lets the pager
     * extend down over its area.
     */
    public void setPagingVisibility(boolean visible) {
        footer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        ((ViewGroup.MarginLayoutParams) viewPager.getLayoutParams()).bottomMargin = visible ? getFooterSize() : 0;
    }

    private int getFooterSize() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.ap_soccer_footer_height);
    }

    /**
     * Starts from the measured height, so the result is only meaningful after the pager has been
     * measured. Example with a measured height of 400 px and a footer height of 48 px: footer
     * hidden and withFooter false gives 352; footer visible and withFooter true gives 448; the two
     * mixed cases return 400 unchanged.
     */
    public int getPagerHeight(boolean withFooter) {
        int pagerHeight = viewPager.getMeasuredHeight();
        boolean isFooterVisible = footer.getVisibility() == View.VISIBLE;
        if (!isFooterVisible && !withFooter) {
            pagerHeight -= getFooterSize();
        } else if (isFooterVisible && withFooter) {
            pagerHeight += getFooterSize();
        }

        return pagerHeight;
    }
}
