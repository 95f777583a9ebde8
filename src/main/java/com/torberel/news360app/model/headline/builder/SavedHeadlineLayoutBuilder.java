/*
 * Sets the page layout rules for saved headlines. Every headline is laid out as a normal cell,
 * with no large loading cells or advertisements, and each page uses the three-column size on
 * screens larger than the normal layout size and the phone size otherwise. A loading page is
 * turned into a regular page in place by clearing its loading flag and calling
 * removeRedundantCells with the headlines.
 */
package com.torberel.news360app.model.headline.builder;

import android.content.res.Configuration;

import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.tools.Size;

import java.util.List;

public class SavedHeadlineLayoutBuilder extends HeadlineLayoutBuilder {

    @Override
    protected HeadlineType getHeadlineType(Headline headline, HeadlineLayoutPage currentPage) {
        return HeadlineType.NORMAL;
    }

    @Override
    protected boolean canAddLargeHeadlineLoadingCell(HeadlineLayoutPage currentPage) {
        return false;
    }

    @Override
    protected boolean isAdvertisementAvailable(int index) {
        return false;
    }

    @Override
    protected Size getNextPageSize(int previousPageWeight) {
        // The previous page weight is ignored; only the screen size class decides.
        return getScreenLayoutSize() > Configuration.SCREENLAYOUT_SIZE_NORMAL ? getThreeColumnPageSize() : getPhonePageSize();
    }

    @Override
    protected HeadlineLayoutPage createCommonPage(List<Headline> headlineList) {
        HeadlineLayoutPage headlineLayoutPage = new HeadlineLayoutPage(getNextPageSize(getPreviousPageWeight()));
        List<HeadlineLayoutPage.CellType> pageItems = getPageCellTypes(headlineList, headlineLayoutPage);
        fillPage(headlineLayoutPage, pageItems);
        return headlineLayoutPage;
    }

    @Override
    protected boolean convertLoadingPage(HeadlineLayoutPage loadingPage, List<Headline> headlineList) {

        loadingPage.setLoadingPage(false);
        removeRedundantCells(loadingPage, headlineList);

        // Always reports the page as converted.
        return true;
    }

}
