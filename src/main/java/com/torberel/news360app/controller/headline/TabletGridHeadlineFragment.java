/*
 * Headline grid fragment for tablets. After the parent's view setup, it pads the grid view equally
 * on all four sides. Each cell the parent creates is passed to updateHeadlineCell with both the
 * required and the cell width. The impressions delay is 3000, and cells of the three large types
 * request large images.
 */
package com.torberel.news360app.controller.headline;

import android.os.Bundle;
import android.view.View;

import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.UIUtils;

/**
 * Fragment that shows tablet grid headline
 */
public class TabletGridHeadlineFragment extends GridHeadlineFragment {

    //====================================================
    //Lifecycle
    //====================================================
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after the parent's onViewCreated, so the padding is applied to the view the parent
        // has already prepared.
        prepareGridView();
    }

    private void prepareGridView() {
        View gridView = getHeadlineGridView();

        int padding = getGridViewPadding();
        gridView.setPadding(padding, padding, padding, padding);
    }

    private int getGridViewPadding() {
        // A 2 dip padding converted to pixels; the cast drops any fractional pixel.
        return (int) UIUtils.convertDipToPixels(2.0f);
    }

    @Override
    protected int getImpressionsDelay() {
        return 3000;
    }

    @Override
    protected View createHeadlineCell(int cellWidth, int requiredWidth, HeadlineLayoutPage.CellType cellType) {
        View cell = super.createHeadlineCell(cellWidth, requiredWidth, cellType);
        updateHeadlineCell(cell, requiredWidth, cellWidth);
        return cell;
    }

    @Override
    public void setImageParams(NewsImage image, HeadlineLayoutPage.CellType cellType, Size imageSize) {
        // MEDIUM stays for every cell type except Large, LargeVertical and LargeHorizontal, which
        // share one assignment through the case fall-through.
        ImageCommand.ImageSize size = ImageCommand.ImageSize.MEDIUM;
        switch (cellType) {
            case Large:
            case LargeVertical:
            case LargeHorizontal:
                size = ImageCommand.ImageSize.LARGE;
        }
        setImageParams(image, size);
    }
}
