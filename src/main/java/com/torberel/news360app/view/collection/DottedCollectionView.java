/*
 * A paging collection view that draws a page indicator over its content. Scroll callbacks and
 * showPageIndicator record the current time in a shared PageIndicatorPainter. Each onDraw then
 * refreshes the painter's page width, selected page and page count from the view before the
 * painter draws. The public setters only pass styling values through to the same painter.
 */
package com.torberel.news360app.view.collection;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.view.pageindicator.PageIndicatorPainter;

public class DottedCollectionView extends CollectionView {

    /**
     * Created by initialize() in every constructor, so it is non-null before any scroll, draw or
     * setter call.
     */
    private PageIndicatorPainter pageIndicatorPainter;

    public DottedCollectionView(Context context) {
        super(context);
        initialize();
    }

    public DottedCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        pageIndicatorPainter = new PageIndicatorPainter(this);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Only records the time of the latest scroll in the painter. The indicator's geometry is
        // updated in onDraw.
        pageIndicatorPainter.setLastScrollTimeStamp(System.currentTimeMillis());
    }

    /**
     * Lets callers show the indicator without a scroll. It stamps the time the same way a scroll
     * does and then asks for a redraw.
     */
    public void showPageIndicator() {
        pageIndicatorPainter.setLastScrollTimeStamp(System.currentTimeMillis());
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The indicator is drawn after super.onDraw, so it lands on top of the collection's
        // content.
        super.onDraw(canvas);

        // Page size, selected page and count are read again on every frame, so the indicator
        // follows resizes and data changes without separate notification.
        int width = getPageSize().getWidth();

        pageIndicatorPainter.setPageWidth(width);
        pageIndicatorPainter.setSelectedPage(getCurrentPageDidScroll());
        pageIndicatorPainter.setPageCount(getPageCount());
        pageIndicatorPainter.draw(canvas);
    }

    // -------------------------------------------------------------------------
    // Indicator customization API
    // -------------------------------------------------------------------------

    public void setIndicatorType(PageIndicatorPainter.IndicatorType type) {
        pageIndicatorPainter.setIndicatorType(type);
    }

    public void setDotColors(int dotColor, int lineColor) {
        pageIndicatorPainter.setDotColors(dotColor, lineColor);
    }

    public void setDotRadius(int dotRadiusDpi, int lineRadiusDpi) {
        pageIndicatorPainter.setDotRadius(dotRadiusDpi, lineRadiusDpi);
    }

    public void setDotGap(int lineGapDpi) {
        pageIndicatorPainter.setDotGap(lineGapDpi);
    }

    public void setLineCompressionRatio(float lineCompressionRatio) {
        pageIndicatorPainter.setLineCompressionRatio(lineCompressionRatio);
    }

    public void setDotPadding(int dotPadding) {
        pageIndicatorPainter.setDotPadding(dotPadding);
    }
}
