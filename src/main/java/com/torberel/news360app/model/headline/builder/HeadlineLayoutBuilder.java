/*
 * Lays news headlines out as a sequence of grid pages: it picks a type for each cell (normal,
 * large, text-heavy, promo, advertisement, loading or error) and computes a normalized frame for
 * each cell in both landscape and portrait. build() drives everything. It resets newPages, drops
 * or converts the tail of the earlier pages, fills pages with the remaining headlines, and then
 * appends promo, loading and error pages as the flags ask. Placement is cumulative: each new page
 * takes its headline, advertisement and promo offsets from the last page of pages followed by
 * newPages. previousPageWeight, previousLargeCellType and lastAdvertisementPosition carry state
 * from one page to the next. The configuration setters (headlines, pages, promo cards, screen
 * size, density, advertisement settings) are read during build(), so they need to be set before it
 * runs.
 */
package com.torberel.news360app.model.headline.builder;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;

import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.tools.Size;

import java.util.ArrayList;
import java.util.List;

public class HeadlineLayoutBuilder {

    /**
     * A headline image counts as big only when both its server width and height are strictly
     * greater than this size, which is 300 on large and xlarge screens and 500 otherwise.
     */
    private static final int LARGE_IMAGE_MIN_SIZE_TABLET = 300;
    private static final int LARGE_IMAGE_MIN_SIZE_PHONE = 500;
    /**
     * Split point used to resize frames on mixed-weight large-screen pages: normal cells get 1 -
     * 0.62 = 0.38 of the axis and heavier cells get 0.62.
     */
    private static final float GOLDEN_RATIO = 0.62f;

    /**
     * Preview-text length thresholds that decide whether an imageless headline gets a large text
     * cell in the two- or three-column text layouts.
     */
    private static final int LARGE_TEXT_CELL_MIN_TEXT_LENGTH_2COLUMN = 1970;
    private static final int LARGE_TEXT_CELL_MIN_TEXT_LENGTH_3COLUMN = 1080;
    private static final int NORMAL_TEXT_CELL_MIN_TEXT_LENGTH_2COLUMN = 800;

    /**
     * Input headlines in display order; every page refers to them through its index offset into
     * this list.
     */
    private List<Headline> headlines;
    private List<ActionPromoCard> actionPromoCards;
    /**
     * Pages produced by earlier builds; preparePages removes trailing error, loading or partial
     * pages from this list in place.
     */
    private List<HeadlineLayoutPage> pages;
    /**
     * Pages produced by the current build; getLastPage and getPage treat pages followed by
     * newPages as one combined list.
     */
    private List<HeadlineLayoutPage> newPages;

    private SettingsManager.ContentDensityMode densityMode;
    /**
     * Cell type of the heaviest cell on the most recently placed page, recorded by
     * updatePreviousPageInfo.
     */
    private HeadlineLayoutPage.CellType previousLargeCellType = HeadlineLayoutPage.CellType.Normal;

    private boolean isLoadingPageNeeded;
    private boolean isErrorPageNeeded;
    private boolean isTabletWelcomeLarge;
    private boolean showSmallActionPromoFullScreen;
    /**
     * When true, a loading page whose heavy cell would get no large-typed headline is rejected
     * rather than forced to LARGE_TEXT (see moveLoadingPageLargeCell).
     */
    private boolean canModifyLoadingPage;
    /**
     * One of the Configuration.SCREENLAYOUT_SIZE_* values; checks such as ">
     * SCREENLAYOUT_SIZE_NORMAL" select the large and xlarge branches.
     */
    private int screenLayoutSize;
    /**
     * Max weight of the last placed page; on tablets a value of 6 switches the next page to the
     * two-column size.
     */
    private int previousPageWeight;
    private int actionPromoStart; //offset from beginning to start action promo insertion
    /**
     * Absolute headline position of the first advertisement; advertisementRepeat is the gap in
     * headline positions between consecutive advertisements.
     */
    private int advertisementStart;
    private int advertisementRepeat;
    private boolean isTextOnlyMode;
    /**
     * Number of advertisements that may be placed; a page receives one only while its
     * advertisement offset is below this count.
     */
    private int availableAdvertisementCount;
    /**
     * Absolute position of the newest advertisement cell, measured as cell index plus page index
     * offset; -1 means none has been placed, so the next goes at advertisementStart.
     */
    private int lastAdvertisementPosition = -1;
    /**
     * Added to portrait frame edges on small and normal screens by applyHeightOffset.
     */
    private float heightOffset;

    // region Properties
    public List<HeadlineLayoutPage> getPages() {
        return pages;
    }

    public void setPages(List<HeadlineLayoutPage> pages) {
        this.pages = pages;
    }

    private List<Headline> getHeadlines() {
        return headlines;
    }

    public void setNewPages(List<HeadlineLayoutPage> newPages) {
        this.newPages = newPages;
    }

    public List<HeadlineLayoutPage> getNewPages() {
        return newPages;
    }

    public void setHeadlines(List<Headline> headlines) {
        this.headlines = headlines;
    }

    public boolean isLoadingPageNeeded() {
        return isLoadingPageNeeded;
    }

    public void setLoadingPageNeeded(boolean isLoadingPageNeeded) {
        this.isLoadingPageNeeded = isLoadingPageNeeded;
    }

    public boolean isErrorPageNeeded() {
        return isErrorPageNeeded;
    }

    public void setErrorPageNeeded(boolean isErrorPageNeeded) {
        this.isErrorPageNeeded = isErrorPageNeeded;
    }

    public void setActionPromoCards(List<ActionPromoCard> actionPromoCards) {
        this.actionPromoCards = actionPromoCards;
    }

    public List<ActionPromoCard> getActionPromoCards() {
        return actionPromoCards;
    }

    public void setTabletWelcomeLarge(boolean isTabletWelcomeLarge) {
        this.isTabletWelcomeLarge = isTabletWelcomeLarge;
    }

    public void setShowSmallActionPromoFullScreen(boolean showSmallActionPromoFullScreen) {
        this.showSmallActionPromoFullScreen = showSmallActionPromoFullScreen;
    }

    public boolean isCanModifyLoadingPage() {
        return canModifyLoadingPage;
    }

    public void setCanModifyLoadingPage(boolean canModifyLoadingPage) {
        this.canModifyLoadingPage = canModifyLoadingPage;
    }

    public SettingsManager.ContentDensityMode getDensityMode() {
        return densityMode;
    }

    public void setDensityMode(SettingsManager.ContentDensityMode densityMode) {
        this.densityMode = densityMode;
    }

    public boolean isTextOnlyMode() {
        return isTextOnlyMode;
    }

    public void setTextOnlyMode(boolean isTextOnlyMode) {
        this.isTextOnlyMode = isTextOnlyMode;
    }

    public int getScreenLayoutSize() {
        return screenLayoutSize;
    }

    public void setScreenLayoutSize(int screenLayoutSize) {
        this.screenLayoutSize = screenLayoutSize;
    }

    protected int getPreviousPageWeight() {
        return previousPageWeight;
    }

    protected void setPreviousPageWeight(int previousPageWeight) {
        this.previousPageWeight = previousPageWeight;
    }

    protected HeadlineLayoutPage.CellType getPreviousLargeCellType() {
        return previousLargeCellType;
    }

    protected void setPreviousLargeCellType(HeadlineLayoutPage.CellType previousLargeCellType) {
        this.previousLargeCellType = previousLargeCellType;
    }

    protected int getLastAdvertisementPosition() {
        return lastAdvertisementPosition;
    }

    protected void setLastAdvertisementPosition(int lastAdvertisementPosition) {
        this.lastAdvertisementPosition = lastAdvertisementPosition;
    }

    // endregion

    public void setActionPromoStart(int actionPromoStart) {
        this.actionPromoStart = actionPromoStart;
    }

    public void setAdvertisementConfig(int advertisementStart, int advertisementRepeat) {
        this.advertisementStart = advertisementStart;
        this.advertisementRepeat = advertisementRepeat;
    }

    public void setAvailableAdvertisementCount(int availableAdvertisementCount) {
        this.availableAdvertisementCount = availableAdvertisementCount;
    }

    public int getAvailableAdvertisementCount() {
        return availableAdvertisementCount;
    }

    public void setHeightOffset(float heightOffset) {
        this.heightOffset = heightOffset;
    }

    public List<HeadlineLayoutPage> build() {
        // newPages has to be installed before preparePages, because getLastPage and the offset
        // getters read both lists while the tail is being prepared.
        List<HeadlineLayoutPage> newPages = new ArrayList<>();
        setNewPages(newPages);
        preparePages();

        // Headline pages are built first so that promo, loading and error pages take their offsets
        // from the last headline page.
        buildHeadlinePages();
        appendActionPromoPageIfNeeded();
        appendLoadingPageIfNeeded();
        appendErrorPageIfNeeded();

        return newPages;
    }

    private void preparePages() {
        // removeLastPages runs first so that a trailing error page does not hide a loading page
        // from tryConvertLoadingPage; state is then restored from whichever page now ends the
        // combined list.
        List<HeadlineLayoutPage> pages = getPages();
        removeLastPages(pages);
        tryConvertLoadingPage(pages);
        restoreLastPageInfo();
        restoreLastAdvertisementIfNeeded();
    }

    private void restoreLastPageInfo() {
        HeadlineLayoutPage lastPage = getLastPage();
        if (lastPage != null) {
            updatePreviousPageInfo(lastPage);
        }
    }

    private void restoreLastAdvertisementIfNeeded() {
        if (isAdvertisementAvailable()) {
            restoreLastAdvertisement();
        }
    }

    private void restoreLastAdvertisement() {
        // Walks the combined list from its end and stops at the first page holding an
        // advertisement cell. At this point newPages may already hold a converted loading page.
        List<HeadlineLayoutPage> newPages = getNewPages();
        List<HeadlineLayoutPage> pages = getPages();
        // Maps one index over both lists; for example, with 3 old pages and 1 new page, index 3
        // reads newPages.get(0) and indexes 2..0 read pages.
        for (int index = pages.size() + newPages.size()  - 1;index >= 0;index--) {
            HeadlineLayoutPage targetPage = index < pages.size()? pages.get(index) : newPages.get(index - pages.size());
            updateLastAdvertisement(targetPage);
            if (getLastAdvertisementPosition() > -1) {
                break;
            }
        }
    }

    private void tryConvertLoadingPage(List<HeadlineLayoutPage> pages) {
        // A trailing loading placeholder is replaced once enough headlines have arrived or loading
        // has stopped; a trailing page that is not full is simply dropped so buildHeadlinePages
        // lays its headlines out again.
        List<HeadlineLayoutPage> newPages = getNewPages();
        List<Headline> headlines = getHeadlines();
        if (pages.size() > 0) {
            HeadlineLayoutPage lastPage = pages.get(pages.size() - 1);
            if (lastPage.isLoadingPage()) {
                int headlineCount = lastPage.getSupposedHeadlineCount();
                int indexOffset = lastPage.getIndexOffset();
                // Example: a loading page at indexOffset 20 that expects 6 headlines counts as
                // satisfied once headlines.size() reaches 26.
                boolean hasReceivedNewHeadlines = headlines.size() >= headlineCount + indexOffset;
                if (hasReceivedNewHeadlines || !isLoadingPageNeeded()) {
                    pages.remove(pages.size() - 1);
                    // Short-circuit order matters. canStartConversion runs after the page has left
                    // pages, so getNextPromoCard evaluates the same slot the loading page
                    // occupied, and convertLoadingPage, which mutates the page, runs only when the
                    // promo still matches. A rejected page is discarded, and its headlines are
                    // laid out again from the previous page's offset.
                    if (headlines.size() > indexOffset && canStartConversion(lastPage) &&
                            convertLoadingPage(lastPage, headlines.subList(indexOffset, headlines.size())) && canAddPage(lastPage)) {
                        newPages.add(lastPage);
                    }
                }
            } else if (!lastPage.isFull()) {
                pages.remove(pages.size() - 1);
            }
        }
    }

    private boolean canStartConversion(HeadlineLayoutPage lastPage) {
        // Conversion is refused in three cases: a promo is now due but the page has no promo cell;
        // the page has a promo cell but none is due; or the due promo maps to a different cell
        // type than the one the page holds.
        ActionPromoCard promoCard = getNextPromoCard();
        int actionPromoCardIndex = lastPage.indexOfActionPromoCellType();
        boolean needPromoCard = promoCard != null && actionPromoCardIndex == -1;
        boolean needConversionToNormalPage = promoCard == null && actionPromoCardIndex != -1;
        boolean hasDifferentPromo = promoCard != null && actionPromoCardIndex != -1 && getActionPromoType(promoCard.getCardType(), isTabletActionPromoLayout()) != lastPage.getCellType(actionPromoCardIndex);
        return !needPromoCard && !needConversionToNormalPage && !hasDifferentPromo;
    }

    private void buildHeadlinePages() {
        // Each iteration lays out one page starting at headline i and advances i by the number of
        // headlines the page actually took. A partial page that canAddPage rejects is not added,
        // so the following loading page starts at that page's index offset and covers those
        // headlines.
        List<HeadlineLayoutPage> newPages = getNewPages();
        List<Headline> headlines = getHeadlines();
        for (int i = getNextPageIndexOffset() ;i < headlines.size();) {
            HeadlineLayoutPage currentPage = createPage(headlines.subList(i, headlines.size()));
            currentPage.setIndexOffset(i);
            currentPage.setAdvertisementOffset(getNextPageAdvertisementOffset());
            i += currentPage.getHeadlineCount();
            if (canAddPage(currentPage)) {
                newPages.add(currentPage);
                onNewPageAdded(currentPage);
            }
        }
    }

    private boolean canAddPage(HeadlineLayoutPage lastPage) {
        // A page that is not full is kept only when no loading or error page will follow it.
        return lastPage.isFull() || !isAdditionalPagesNeeded();
    }

    private void appendActionPromoPageIfNeeded() {
        // A standalone promo page carries no headlines and is appended only at the end of the
        // feed, with no loading or error page pending, and only for SoccerMatch cards.
        boolean canAddPromo = !isAdditionalPagesNeeded();
        ActionPromoCard actionPromo = getNextPromoCard();
        if (canAddPromo && actionPromo != null) {
            ActionPromoCard.ActionPromoType cardType = actionPromo.getCardType();
            if (cardType == ActionPromoCard.ActionPromoType.SoccerMatch) {
                HeadlineLayoutPage currentPage = createActionPromoPage(new ArrayList<Headline>(), actionPromo);
                currentPage.setIndexOffset(getNextPageIndexOffset());
                currentPage.setAdvertisementOffset(getNextPageAdvertisementOffset());
                currentPage.setActionPromoOffset(getActionPromoIndex(actionPromo));
                getNewPages().add(currentPage);
            }
        }
    }

    private void appendLoadingPageIfNeeded() {
        // Skips creating a loading page when the combined list already ends with one, which
        // happens when tryConvertLoadingPage left an unsatisfied placeholder in place.
        if (isLoadingPageNeeded()) {
            HeadlineLayoutPage lastPage = getLastPage();
            if (lastPage == null || !lastPage.isLoadingPage()) {
                HeadlineLayoutPage loadingPage = createLoadingPage();
                loadingPage.setIndexOffset(getNextPageIndexOffset());
                loadingPage.setAdvertisementOffset(getNextPageAdvertisementOffset());
                getNewPages().add(loadingPage);
            }
        }
    }

    private void appendErrorPageIfNeeded() {
        // The error page is always last; removeLastPages strips it again at the start of the next
        // build because its first cell has type Error.
        if (isErrorPageNeeded()) {
            HeadlineLayoutPage errorPage = createSingleCellPage(HeadlineLayoutPage.CellType.Error);
            errorPage.setIndexOffset(getNextPageIndexOffset());
            errorPage.setAdvertisementOffset(getNextPageAdvertisementOffset());
            errorPage.setActionPromoOffset(getNextActionPromoOffset());
            getNewPages().add(errorPage);
        }
    }

    private boolean isAdditionalPagesNeeded() {
        return isLoadingPageNeeded() || isErrorPageNeeded();
    }

    private HeadlineLayoutPage getLastPage() {
        // The last page of pages followed by newPages, or null when both are empty.
        int countOfPages = getAllPageCount();
        return countOfPages > 0 ? getPage(countOfPages - 1) : null;
    }

    private int getAllPageCount() {
        return getNewPages().size() + getPages().size();
    }

    private HeadlineLayoutPage getPage(int index) {
        List<HeadlineLayoutPage> newPages = getNewPages();
        List<HeadlineLayoutPage> pages = getPages();
        return index < pages.size() ? pages.get(index) : newPages.get(index - pages.size());
    }

    protected int getNextPageIndex() {
        // Position the next page will occupy in the combined list; getNextPromoCard compares it
        // with actionPromoStart.
        return getPages().size() + getNewPages().size();
    }

    /**
     * headline offset for new page
     */
    protected int getNextPageIndexOffset() {
        // Uses the supposed headline count so that a loading page reserves its slots; for example,
        // a last page at offset 12 expecting 5 headlines gives 17.
        int result = 0;
        HeadlineLayoutPage page = getLastPage();
        if (page != null) {
            result += page.getIndexOffset() + page.getSupposedHeadlineCount();
        }
        return result;
    }

    /**
     * Advertisement offset for new page
     */
    protected int getNextPageAdvertisementOffset() {
        // Example: the last page starts at advertisement offset 2 and holds 1 advertisement, so
        // the next page starts at 3; with no pages it is 0.
        int result = 0;
        HeadlineLayoutPage lastPage = getLastPage();
        if (lastPage != null) {
            result += lastPage.getAdvertisementOffset() + lastPage.getAdvertisementCount();
        }
        return result;
    }

    protected int getNextActionPromoOffset() {
        // Scans backwards while pages carry promo cells, keeping the largest offset-plus-count,
        // and stops after the first page without one. For example, offsets 3 then 4 (count 1
        // each), preceded by a page at offset 3 with count 0, give max(5, 4, 3) = 5.
        int offset = 0;
        for (int index = getAllPageCount() - 1;index >= 0;index--) {
            HeadlineLayoutPage page = getPage(index);
            int actionPromoCount = page.getActionPromoCount();
            offset = Math.max(offset, page.getActionPromoOffset() + actionPromoCount);
            if (actionPromoCount == 0) {
                break;
            }
        }
        return offset;
    }

    protected HeadlineLayoutPage createPage(List<Headline> headlines) {
        HeadlineLayoutPage page;
        // A page gets a promo whenever getNextPromoCard returns a card. Promo pages record that
        // card's index in the card list, while common pages carry the running promo offset
        // forward.
        ActionPromoCard actionPromoCard = getNextPromoCard();
        if (actionPromoCard != null) {
            page = createActionPromoPage(headlines, actionPromoCard);
            page.setActionPromoOffset(getActionPromoIndex(actionPromoCard));
        } else {
            page = createCommonPage(headlines);
            page.setActionPromoOffset(getNextActionPromoOffset());
        }
        return page;
    }

    private HeadlineLayoutPage createActionPromoPage(List<Headline> headlines, ActionPromoCard actionPromo) {
        return isTabletActionPromoLayout() ?
                createTabletActionPromoPage(headlines, actionPromo.getCardType()) :
                createSmartphoneActionPromoPage(headlines, actionPromo.getCardType());
    }

    private boolean isTabletActionPromoLayout() {
        // True when the promo page size for the current screen is wider than one column.
        return getActionPromoPageSize().getWidth() > 1;
    }

    private HeadlineLayoutPage createSmartphoneActionPromoPage(List<Headline> headlines, ActionPromoCard.ActionPromoType promoType) {
        // Cell budget starts at the page's max weight. A promo other than ActionPromoSmall uses up
        // one extra unit, and the remaining normal cells are capped by the headlines available.
        HeadlineLayoutPage result = new HeadlineLayoutPage(getActionPromoPageSize());
        List<HeadlineLayoutPage.CellType> cells = new ArrayList<>();
        // Example: with max weight 2, a small promo leaves min(1, available) normal cells and a
        // full promo leaves none.
        int headlineCount = result.getMaxWeight();
        HeadlineLayoutPage.CellType promoCellType = getActionPromoType(promoType, false);
        cells.add(promoCellType);
        if (promoCellType != HeadlineLayoutPage.CellType.ActionPromoSmall) {
            headlineCount--;
        }
        headlineCount = Math.min(headlineCount - 1, headlines.size() - result.indexOffset);
        for (int count = 0;count < headlineCount;count++) {
            cells.add(HeadlineLayoutPage.CellType.Normal);
        }
        fillPage(result, cells);
        return result;
    }

    private HeadlineLayoutPage createTabletActionPromoPage(List<Headline> headlines, ActionPromoCard.ActionPromoType promoType) {
        // The promo goes in cell 0 and is followed by the regular cell types for up to max-weight
        // headlines; fillPage downgrades or drops cells that exceed the page weight.
        HeadlineLayoutPage result = new HeadlineLayoutPage(getActionPromoPageSize());
        List<HeadlineLayoutPage.CellType> cells = new ArrayList<>();
        HeadlineLayoutPage.CellType promoCellType = getActionPromoType(promoType, true);
        cells.add(promoCellType);
        cells.addAll(getPageCellTypes(headlines, result));
        fillPage(result, cells);
        return result;
    }

    private HeadlineLayoutPage.CellType getActionPromoType(ActionPromoCard.ActionPromoType promoType, boolean isTabletLayout) {
        // showSmallActionPromoFullScreen upgrades any small promo cell to the full ActionPromo
        // type.
        HeadlineLayoutPage.CellType result = getModernActionPromoType(promoType, isTabletLayout, getScreenLayoutSize());
        if (showSmallActionPromoFullScreen && result == HeadlineLayoutPage.CellType.ActionPromoSmall) {
            result = HeadlineLayoutPage.CellType.ActionPromo;
        }
        return result;
    }

    private HeadlineLayoutPage.CellType getModernActionPromoType(ActionPromoCard.ActionPromoType promoType, boolean isTabletLayout, int screenLayoutSize) {
        // Non-tablet layouts always get ActionPromoSmall and large screens always get ActionPromo;
        // only the remaining tablet sizes decide by card type.
        if (!isTabletLayout) {
            return HeadlineLayoutPage.CellType.ActionPromoSmall;
        } else if (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return HeadlineLayoutPage.CellType.ActionPromo;
        } else {
            switch (promoType) {
                case Welcome: return isTabletWelcomeLarge ? HeadlineLayoutPage.CellType.ActionPromo : HeadlineLayoutPage.CellType.ActionPromoSmall;
                case SoccerMatch: return HeadlineLayoutPage.CellType.ActionPromoVertical;
                case Tutorial:
                case AddTopics:
                case Editions: return HeadlineLayoutPage.CellType.ActionPromo;
                default: return HeadlineLayoutPage.CellType.ActionPromoSmall;
            }
        }
    }

    protected HeadlineLayoutPage createCommonPage(List<Headline> headlines) {
        // Large and xlarge screens use the tablet layouts; small and normal screens use
        // single-column phone pages.
        return getScreenLayoutSize() > Configuration.SCREENLAYOUT_SIZE_NORMAL ?
                createTabletCommonPage(headlines) : createPhoneCommonPage(headlines);
    }

    private HeadlineLayoutPage createTabletCommonPage(List<Headline> headlines) {
        // The test looks at every remaining headline, not just this page's chunk, so a single
        // image further down the feed keeps the image layout; LOW density also keeps the image
        // layout.
        boolean canCreateWithoutImages = getContentDensityRule() != SettingsManager.ContentDensityMode.LOW && isAllHeadlinesWithoutImage(headlines);
        return canCreateWithoutImages ? createCommonPageWithoutImages(headlines) :
                createCommonPageWithImages(headlines);
    }

    private HeadlineLayoutPage createPhoneCommonPage(List<Headline> headlines) {
        return createPhonePage(headlines);
    }

    private HeadlineLayoutPage createPhonePage(List<Headline> headlines) {
        // Phone pages take their cell types from getPageCellTypes, and the advertisement, if any,
        // is inserted before the frames are computed.
        HeadlineLayoutPage result = new HeadlineLayoutPage(getPhonePageSize());
        List<HeadlineLayoutPage.CellType> cellTypes = getPageCellTypes(headlines, result);
        insertAdvertisementIfNeeded(result, cellTypes);
        fillPage(result, cellTypes);
        return result;
    }

    private HeadlineLayoutPage createCommonPageWithImages(List<Headline> headlines) {
        // The page size alternates according to the previous page's weight. A two-row portrait
        // page whose first three cells are all Normal is rebuilt at the three-column size, unless
        // density is LOW.
        int previousPageWeight = getPreviousPageWeight();
        Size pageSize = getNextPageSize(previousPageWeight);
        HeadlineLayoutPage result = new HeadlineLayoutPage(pageSize);
        List<HeadlineLayoutPage.CellType> cellTypes = getPageCellTypes(headlines, result);
        //use three-column layout
        if (result.getPortraitHeight() == 2 && !canLayoutTwoColumns(cellTypes)) {
            result = new HeadlineLayoutPage(getThreeColumnPageSize());
            cellTypes = getPageCellTypes(headlines, result);
        }
        insertAdvertisementIfNeeded(result, cellTypes);
        fillPage(result, cellTypes);
        return result;
    }

    private HeadlineLayoutPage createCommonPageWithoutImages(List<Headline> headlines) {
        // Tries the two-column text layout, then the three-column one, and otherwise falls back to
        // the image layout.
        HeadlineLayoutPage result;
        if (canLayoutTwoColumnWithoutImages(headlines)) {
            result = createCommonTwoColumnPageWithoutImages(headlines);
        } else if (canLayoutThreeColumnWithoutImages(headlines)) {
            result = createCommonThreeColumnPageWithoutImages(headlines);
        } else {
            result = createCommonPageWithImages(headlines);
        }
        return result;
    }

    private HeadlineLayoutPage createCommonTwoColumnPageWithoutImages(List<Headline> headlines) {
        // At most one headline on the page becomes LARGE_TEXT: the first whose preview text has at
        // least 1970 characters.
        HeadlineLayoutPage result = new HeadlineLayoutPage(getTwoColumnPageSize());
        List<HeadlineType> headlineTypes = new ArrayList<>();
        boolean layoutLargeCell = false;
        for (Headline headline : getPageHeadlinesChunk(headlines, result)) {
            if (headline.getPreviewText().length() >= LARGE_TEXT_CELL_MIN_TEXT_LENGTH_2COLUMN && !layoutLargeCell) {
                headlineTypes.add(HeadlineType.LARGE_TEXT);
                layoutLargeCell = true;
            } else {
                headlineTypes.add(HeadlineType.NORMAL);
            }
        }
        List<HeadlineLayoutPage.CellType> cellTypes = convertHeadlineTypes(headlineTypes, result);
        insertAdvertisementIfNeeded(result, cellTypes);
        fillPage(result, cellTypes);
        return result;
    }

    private HeadlineLayoutPage createCommonThreeColumnPageWithoutImages(List<Headline> headlines) {
        // Up to two headlines become LARGE_TEXT: the first two whose preview text has at least
        // 1080 characters.
        HeadlineLayoutPage result = new HeadlineLayoutPage(getThreeColumnPageSize());
        List<HeadlineType> headlineTypes = new ArrayList<>();
        int largeTextCellCount = 0;
        for (Headline headline : getPageHeadlinesChunk(headlines, result)) {
            if (headline.getPreviewText().length() >= LARGE_TEXT_CELL_MIN_TEXT_LENGTH_3COLUMN && largeTextCellCount < 2) {
                headlineTypes.add(HeadlineType.LARGE_TEXT);
                largeTextCellCount++;
            } else {
                headlineTypes.add(HeadlineType.NORMAL);
            }
        }
        List<HeadlineLayoutPage.CellType> cellTypes = convertHeadlineTypes(headlineTypes, result);
        insertAdvertisementIfNeeded(result, cellTypes);
        fillPage(result, cellTypes);
        return result;
    }

    private int getActionPromoIndex(ActionPromoCard actionCard) {
        // Index of the card in actionPromoCards; it is stored as the page's promo offset.
        return getActionPromoCards().indexOf(actionCard);
    }

    private ActionPromoCard getNextPromoCard() {
        //first check whether it's time for promo
        int nextPageIndex = getNextPageIndex();
        int actionPromoOffset = getNextActionPromoOffset();
        int relativeCellIndex = nextPageIndex - actionPromoStart;
        if (relativeCellIndex < 0) {
            return null;
        }

        ActionPromoCard result = getActionPromoCard(actionPromoOffset);
        if (result == null) {
            // After all cards are used, only an Intro card repeats, at the list position given by
            // the page distance from the start modulo 10. For example, with actionPromoStart 2 and
            // next page index 22, card 0 is tried; at index 25, index 3 is tried and yields null
            // if the list is shorter.
            result = getActionPromoCard(relativeCellIndex % getRepeatOffset());
            if (result == null || !isRepeatable(result)) {
                result = null;
            }
        }

        return result;
    }

    private boolean isRepeatable(ActionPromoCard card) {
        return card.getCardType() == ActionPromoCard.ActionPromoType.Intro;
    }

    private ActionPromoCard getActionPromoCard(int index) {
        List<ActionPromoCard> cards = getActionPromoCards();
        // Negative or out-of-range indexes yield null, which callers read as "no promo".
        return index >= 0 && index < cards.size() ? cards.get(index) : null;
    }

    private void insertAdvertisementIfNeeded(final HeadlineLayoutPage page, final List<HeadlineLayoutPage.CellType> cellTypes) {
        // The next advertisement position is absolute. It is inserted only when it falls within
        // this page's span of headline positions, from its index offset up to the offset plus the
        // number of cell types. Example: position 14 on a page at offset 12 with 4 cells gives
        // page position 2, clamped to the allowed index range.
        if (isAdvertisementAvailable(getNextPageAdvertisementOffset()) && canInsertAdvertisement(page)) {
            int nextPageIndexOffset = getNextPageIndexOffset();
            int advertisementPosition = getNextAdvertisementPosition();
            int pageAdvertisementPosition = advertisementPosition - nextPageIndexOffset;
            if (advertisementPosition < nextPageIndexOffset + cellTypes.size()) {
                int minimumIndex = getMinimumAdvertisementIndex(page);
                int maximumIndex = getMaximumAdvertisementIndex();
                // On large screens the advertisement is clamped to index 0 or 1. Elsewhere it goes
                // at index 1 or later, or at 0 on a page whose max weight is 1.
                int positionIndex = Math.max(minimumIndex, Math.min(pageAdvertisementPosition, maximumIndex));
                // The advertisement adds a cell, and fillPage stops once the page is full, so the
                // last cell types in the list may not be placed on this page.
                cellTypes.add(positionIndex, getAdvertisementType());
                onAdvertisementInserted(cellTypes);
            }
        }
    }

    private void onAdvertisementInserted(final List<HeadlineLayoutPage.CellType> cellTypes) {
        // Only normal screens in LOW density react. Cell 0 is downgraded only when
        // isHeadlineCellType accepts it, so an advertisement or promo in that slot stays.
        boolean isNormalScreen = getScreenLayoutSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL;
        boolean isLowDensityMode = getContentDensityRule() == SettingsManager.ContentDensityMode.LOW;
        if (isNormalScreen && isLowDensityMode) {
            // On normal screens in low density mode the first headline cell
            // is reduced to a normal cell
            int minimumIndex = 0;
            reduceCellTypeIfNeeded(cellTypes, minimumIndex);
        }
    }

    private void reduceCellTypeIfNeeded(final List<HeadlineLayoutPage.CellType> cellTypes, int index) {
        if (HeadlineLayoutPage.isHeadlineCellType(cellTypes.get(index))) {
            cellTypes.set(index, HeadlineLayoutPage.CellType.Normal);
        }
    }

    private HeadlineLayoutPage.CellType getAdvertisementType() {
        // Large screens use the full Advertisement cell type; every other size uses
        // AdvertisementSmall.
        return isLargeAdvertisement() ? HeadlineLayoutPage.CellType.Advertisement : HeadlineLayoutPage.CellType.AdvertisementSmall;
    }

    private boolean isLargeAdvertisement() {
        return getScreenLayoutSize() == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private boolean canInsertAdvertisement(final HeadlineLayoutPage page) {
        boolean result = true;
        // On large screens an advertisement can only go on pages whose max weight is 4; other
        // sizes have no restriction.
        if (getScreenLayoutSize() == Configuration.SCREENLAYOUT_SIZE_LARGE && page.getMaxWeight() != 4) {
            result = false;
        }
        return result;
    }

    private int getMinimumAdvertisementIndex(final HeadlineLayoutPage page) {
        return isLargeAdvertisement()? 0 : Math.min(page.getMaxWeight() - 1, 1);
    }

    private int getMaximumAdvertisementIndex() {
        return isLargeAdvertisement()? 1 : Integer.MAX_VALUE;
    }

    private int getNextAdvertisementPosition() {
        int advertisementStart = getFirstAdvertisementPosition();
        int lastAdvertisementPosition = getLastAdvertisementPosition();
        // Example: with advertisementStart 4 and advertisementRepeat 10, the first advertisement
        // goes at position 4 and, once it is placed, the next at 14.
        return lastAdvertisementPosition > -1? lastAdvertisementPosition + getAdvertisementRepeatOffset() : advertisementStart;
    }

    private int getAdvertisementRepeatOffset() {
        return advertisementRepeat;
    }

    private int getFirstAdvertisementPosition() {
        return advertisementStart;
    }

    protected final boolean isAdvertisementAvailable() {
        // Offset 0 asks whether any advertisement is configured at all.
        return isAdvertisementAvailable(0);
    }

    protected boolean isAdvertisementAvailable(int advertisementOffset) {
        return advertisementOffset < getAvailableAdvertisementCount();
    }

    private boolean hasImage(final Headline headline) {
        NewsImage image = headline.getImage();
        // In text-only mode every headline counts as imageless; otherwise the image must be
        // present and report itself valid.
        return !isTextOnlyMode() && image != null && image.isValid();
    }

    private boolean isAllHeadlinesWithoutImage(final List<Headline> headlines) {
        boolean result = true;
        for (Headline headline : headlines) {
            if (hasImage(headline)) {
                result = false;
                break;
            }
        }
        return result;
    }

    private boolean canLayoutTwoColumnWithoutImages(List<Headline> headlines) {
        boolean result = false;
        if (headlines.size() > 2) {
            boolean layoutLargeCell = false;
            for (Headline headline : headlines.subList(0, 3)) {
                int textLength = headline.getPreviewText().length();
                if (textLength >= LARGE_TEXT_CELL_MIN_TEXT_LENGTH_2COLUMN && !layoutLargeCell) {
                    layoutLargeCell = true;
                } else if (textLength < NORMAL_TEXT_CELL_MIN_TEXT_LENGTH_2COLUMN) {
                    break;
                }
            }
            result = false & layoutLargeCell;
        }
        return result;
    }

    private boolean canLayoutThreeColumnWithoutImages(List<Headline> headlines) {
        // Requires more than three headlines and at least one of the first five with a preview
        // text of 1080 characters or more.
        boolean result = false;
        if (headlines.size() > 3) {
            for (Headline headline : headlines.subList(0, Math.min(headlines.size(), 5))) {
                int textLength = headline.getPreviewText().length();
                if (textLength >= LARGE_TEXT_CELL_MIN_TEXT_LENGTH_3COLUMN) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private boolean canLayoutTwoColumns(List<HeadlineLayoutPage.CellType> cellTypes) {
        // LOW density always permits two columns. Otherwise one of the first three cells has to be
        // other than Normal, or the caller switches to three columns.
        if (getContentDensityRule() != SettingsManager.ContentDensityMode.LOW) {
            for (int i = 0;i < Math.min(3, cellTypes.size());i++) {
                HeadlineLayoutPage.CellType type = cellTypes.get(i);
                if (type != HeadlineLayoutPage.CellType.Normal) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    protected boolean canAddLargeHeadlineLoadingCell(HeadlineLayoutPage page) {
        // Only pages wider than one portrait column reserve a large placeholder cell.
        return page.getPortraitWidth() > 1;
    }

    private HeadlineLayoutPage createLoadingPage() {
        // Builds a placeholder page shaped like the page the next headlines would get: a promo
        // page if a card is due, otherwise the regular size. Its cells are filled in once
        // headlines arrive (see convertLoadingPage).
        ActionPromoCard actionCard = getNextPromoCard();
        ActionPromoCard.ActionPromoType actionPromoType = actionCard != null? actionCard.getCardType() : null;
        boolean isActionPromoPage = actionPromoType != null;
        Size pageSize = isActionPromoPage? getActionPromoPageSize() : getNextPageSize(getPreviousPageWeight());
        boolean isTabletPromoLayout = pageSize.getWidth() > 1;
        HeadlineLayoutPage result = new HeadlineLayoutPage(pageSize);

        result.setLoadingPage(true);

        // One weight unit is held back while filling and then spent on the large cell inserted
        // below.
        int weight = result.getMaxWeight();
        boolean canAddLargeCell = canAddLargeHeadlineLoadingCell(result);
        //reserve space for large cell
        if (canAddLargeCell) {
            weight--;
        }
        List<HeadlineLayoutPage.CellType> cellTypes = new ArrayList<>(weight);
        //add action promo cell at position 0 if needed
        if (isActionPromoPage) {
            cellTypes.add(getActionPromoType(actionPromoType, isTabletPromoLayout));
        }

        // The fill starts after the promo cell, if any. Normal screens in LOW density use Large
        // placeholders to match getNormalScreenHeadlineType, which makes imaged headlines large
        // there.
        for (int i = cellTypes.size();i < weight;i++) {
            if (getScreenLayoutSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL &&
                getContentDensityRule() == SettingsManager.ContentDensityMode.LOW &&
                    !isTextOnlyMode()) {
                //on normal screen+low density we have large cells
                cellTypes.add(HeadlineLayoutPage.CellType.Large);
            } else {
                cellTypes.add(HeadlineLayoutPage.CellType.Normal);
            }
        }
        if (canAddLargeCell) {
            // The product is cast to a non-negative int so the modulo is non-negative. Example
            // with weight 3: a common page picks index 0..2, while a promo page picks 1..2 so the
            // promo stays first.
            int insertCellIndex = !isActionPromoPage ? ((int) (Math.random() * Integer.MAX_VALUE)) % weight: ((int) (Math.random() * Integer.MAX_VALUE)) % (weight - 1) + 1;
            cellTypes.add(insertCellIndex, convertHeadlineType(HeadlineType.LARGE, result));
        }
        //no advertisement on action promo pages
        if (!isActionPromoPage) {
            insertAdvertisementIfNeeded(result, cellTypes);
        }

        fillPage(result, cellTypes);

        if (actionCard != null) {
            result.setActionPromoOffset(getActionPromoIndex(actionCard));
        } else {
            result.setActionPromoOffset(getNextActionPromoOffset());
        }

        return result;
    }

    protected boolean convertLoadingPage(HeadlineLayoutPage loadingPage, List<Headline> headlines) {
        // Clears the loading flag, removes cells beyond the headlines received, then checks that
        // the large or single cell suits its headline; false tells tryConvertLoadingPage to
        // discard the page.
        loadingPage.setLoadingPage(false);
        boolean result = true;
        removeRedundantCells(loadingPage, headlines);

        if (loadingPage.getPortraitWidth() > 1) {
            int maxWeightCellIndex = loadingPage.getMaxWeightCellIndex();
            HeadlineLayoutPage.CellType cellType = loadingPage.getCellType(maxWeightCellIndex);
            boolean isLarge = cellType == convertHeadlineType(HeadlineType.LARGE, loadingPage);
            // Only the headlines the page actually holds are passed on, so candidate indexes match
            // page headline indexes.
            result = !isLarge || moveLoadingPageLargeCell(loadingPage, headlines.subList(0, loadingPage.getHeadlineCount()));
        } else {
            //do not convert single-cell page if its headline has no image
            Headline headline = headlines.get(0);
            // A single-column page with exactly one cell is accepted only when that headline has
            // an image.
            result = loadingPage.getNumberOfCells() != 1 || hasImage(headline);
        }
        return result;
    }

    private boolean moveLoadingPageLargeCell(HeadlineLayoutPage loadingPage, List<Headline> headlines) {
        boolean result = true;
        HeadlineType type = null;
        int headlineCellIndex = -1;
        // If the headline already under the heavy cell qualifies as large, it stays there with its
        // own large type. Otherwise the best candidate is swapped into the heavy cell.
        int maxWeightCellIndex = loadingPage.getMaxWeightCellIndex();
        int headlineIndex = loadingPage.getHeadlineIndex(maxWeightCellIndex);
        type = getHeadlineType(headlines.get(headlineIndex), loadingPage);
        boolean isLarge = isLargeType(type);
        if (isLarge) {
            headlineCellIndex = headlineIndex;
        } else {
            headlineCellIndex = getBestHeadlineIndex(headlines, loadingPage);
            if (headlineCellIndex >= 0) {
                type = getHeadlineType(headlines.get(headlineCellIndex), loadingPage);
                // The candidate is not a large type: it is forced to LARGE_TEXT only when the
                // previous loading page cannot be modified; otherwise conversion fails.
                if (!isLargeType(type)) {
                    //large cell inserted only if we can't modify previous loading page
                    if (!isCanModifyLoadingPage()) {
                        type = HeadlineType.LARGE_TEXT;
                    } else {
                        result = false;
                    }
                }
            } else {
                // No candidate at all: headline 0 is swapped into the heavy cell, which takes the
                // original headline's non-large type.
                headlineCellIndex = 0;
            }
        }

        if (result) {
            // The heavy cell takes the chosen type, then exchanges places with the cell of the
            // chosen headline when the two differ.
            loadingPage.setCellType(maxWeightCellIndex, convertHeadlineType(type, loadingPage));
            if (headlineCellIndex != headlineIndex) {
                loadingPage.exchange(maxWeightCellIndex, loadingPage.getHeadlineCellIndex(headlineCellIndex));
            }
        }
        return result;
    }

    private int getBestHeadlineIndex(List<Headline> headlines, HeadlineLayoutPage page) {
        // Preference order: the first headline of large type, then the longest preview text among
        // headlines with an image, then the longest preview text overall.
        int result = getLargeHeadlineIndex(headlines, page);
        if (result < 0) {
            result = getMaxTextHeadlineIndex(headlines, true);
            if (result < 0) {
                result = getMaxTextHeadlineIndex(headlines, false);
            }
        }
        return result;
    }

    private int getLargeHeadlineIndex(List<Headline> headlines, HeadlineLayoutPage loadingPage) {
        int result = -1;
        for (int i = 0;i < headlines.size();i++) {
            Headline headline = headlines.get(i);
            if (isLargeType(getHeadlineType(headline, loadingPage))) {
                result = i;
                break;
            }
        }
        return result;
    }

    private int getMaxTextHeadlineIndex(List<Headline> headlines, boolean withImageOnly) {
        // Comparison is strict, so ties keep the earlier headline, and empty preview texts are
        // never chosen; -1 means nothing qualified.
        int maxTextLength = 0;
        int result = -1;
        for (int i = 0;i < headlines.size();i++) {
            Headline headline = headlines.get(i);
            boolean skip = withImageOnly && !hasImage(headline);
            int textLength = headline.getPreviewText().length();
            if (!skip && textLength > maxTextLength) {
                result = i;
                maxTextLength = textLength;
            }
        }
        return result;
    }

    protected static boolean isLargeType(HeadlineType type) {
        return type == HeadlineType.LARGE || type == HeadlineType.LARGE_TEXT;
    }

    protected static int getFirstLargeIndex(List<HeadlineType> headlineTypes) {
        // Index of the first LARGE or LARGE_TEXT entry, or -1 when there is none.
        int result = -1;
        for (int i = 0;i < headlineTypes.size();i++) {
            if (isLargeType(headlineTypes.get(i))) {
                result = i;
                break;
            }
        }
        return  result;
    }

    // region Page Conversion Logic
    protected void removeLastPages(List<HeadlineLayoutPage> pages) {
        // A trailing page is recognized as an error page by an Error type in cell 0.
        if (pages.size() > 0) {
            HeadlineLayoutPage lastPage = pages.get(pages.size() - 1);
            if (lastPage.getCellType(0) == HeadlineLayoutPage.CellType.Error) {
                pages.remove(pages.size() - 1);
            }
        }
    }

    protected HeadlineLayoutPage createSingleCellPage(HeadlineLayoutPage.CellType cellType) {
        // Uses the two-column size with cell 0 framed over the whole page in both orientations.
        HeadlineLayoutPage result = new HeadlineLayoutPage(getTwoColumnPageSize());
        result.setCellType(0, cellType);
        result.setCellFrame(0, new RectF(0f, 0f, 1f, 1f), false);
        result.setCellFrame(0, new RectF(0f, 0f, 1f, 1f), true);
        return result;
    }

    protected List<HeadlineLayoutPage.CellType> getPageCellTypes(List<Headline> headlines, HeadlineLayoutPage page) {
        // Works on at most max-weight headlines; an empty input gives an empty list.
        List<HeadlineLayoutPage.CellType> cellTypes = new ArrayList<>();
        List<Headline> pageHeadlines = getPageHeadlinesChunk(headlines, page);
        if (pageHeadlines.size() > 0) {
            cellTypes.addAll(convertHeadlineTypes(getHeadlineTypes(pageHeadlines, page), page));
        }
        return cellTypes;
    }

    protected List<HeadlineLayoutPage.CellType> convertHeadlineTypes(List<HeadlineType> headlineTypes, HeadlineLayoutPage page) {
        List<HeadlineLayoutPage.CellType> result = new ArrayList<>(headlineTypes.size());
        for (HeadlineType type : headlineTypes) {
            result.add(convertHeadlineType(type, page));
        }
        return result;
    }

    protected HeadlineLayoutPage.CellType convertHeadlineType(HeadlineType type, HeadlineLayoutPage page) {
        // NORMAL maps directly; the two large kinds depend on the page's portrait height.
        HeadlineLayoutPage.CellType result = null;
        switch (type) {
            case NORMAL: result = HeadlineLayoutPage.CellType.Normal; break;
            case LARGE: result = getLargeCellType(page); break;
            case LARGE_TEXT: result = getLargeTextCellType(page); break;
        }
        return result;
    }

    private HeadlineLayoutPage.CellType getLargeCellType(HeadlineLayoutPage page) {
        // Pages with a portrait height of 3, the three-column size, use the horizontal variants.
        return page.getPortraitHeight() != 3 ? HeadlineLayoutPage.CellType.Large :
                HeadlineLayoutPage.CellType.LargeHorizontal;
    }

    private HeadlineLayoutPage.CellType getLargeTextCellType(HeadlineLayoutPage page) {
        return page.getPortraitHeight() != 3 ? HeadlineLayoutPage.CellType.LargeText :
                HeadlineLayoutPage.CellType.LargeTextHorizontal;
    }

    protected RectF normalizeFrame(Rect rect, int width, int height) {
        // Converts grid units to page fractions; for example, rect (1,0,2,1) in a 2x3 map becomes
        // (0.5, 0, 1, 0.333).
        return new RectF((float)rect.left / width, (float)rect.top / height,
                (float)rect.right / width, (float)rect.bottom / height);
    }

    protected LayoutMap createLayoutMap(HeadlineLayoutPage page, boolean forLandscape) {
        int width = page.getWidth(forLandscape);
        int height = page.getHeight(forLandscape);
        return new LayoutMap(width, height);
    }

    protected void removeRedundantCells(HeadlineLayoutPage page, List<Headline> headlines) {
        // Example: a page laid out for 5 headlines that received 3 clears every cell from the cell
        // of headline 3 to the end.
        if (page.getHeadlineCount() > headlines.size()) {
            int cellCount = page.getHeadlineCellIndex(headlines.size());
            int numberOfCells = page.getNumberOfCells();
            for (int i = cellCount;i < numberOfCells;i++) {
                page.clear(i);
            }
        }
    }

    protected Rect getCellRect(LayoutMap layoutMap, HeadlineLayoutPage page, HeadlineLayoutPage.CellType cellType, boolean forLandscape) {
        int cellOrientationWidth = page.getTypeWidth(cellType, forLandscape);
        int cellOrientationHeight = page.getTypeHeight(cellType, forLandscape);
        // fillRect may return null when the cell no longer fits; fillPage handles that case.
        return layoutMap.fillRect(cellOrientationWidth, cellOrientationHeight);
    }

    protected void prepareLayoutMap(HeadlineLayoutPage page, List<HeadlineLayoutPage.CellType> cellTypes, LayoutMap layoutMap, boolean forLandscape) {
        //vertical cell check for designing rules
        int largeCellCount = getLargeCellCount(page, cellTypes);
        boolean hasVerticalCell = containsVerticalCellType(cellTypes, page, forLandscape);
        //collisions
        layoutMap.setVerticalLayout(hasVerticalCell);
        if (largeCellCount > 1) {
            layoutMap.setMinimizeRectCollisions(true);
        }
    }

    private int getLargeCellCount(HeadlineLayoutPage page, List<HeadlineLayoutPage.CellType> cellTypes) {
        int result = 0;
        for (HeadlineLayoutPage.CellType cellType : cellTypes) {
            if (page.getTypeWeight(cellType) > 1) {
                result++;
            }
        }
        return result;
    }

    private boolean containsVerticalCellType(List<HeadlineLayoutPage.CellType> cellTypes, HeadlineLayoutPage page, boolean forLandscape) {
        boolean result = false;
        for (HeadlineLayoutPage.CellType type : cellTypes) {
            int w = page.getTypeWidth(type, forLandscape);
            int h = page.getTypeHeight(type, forLandscape);
            if (h > w) {
                result = true;
                break;
            }
        }
        return result;
    }

    protected void fillPage(HeadlineLayoutPage page, List<HeadlineLayoutPage.CellType> cellTypes) {
        // The weight counter starts at the page's current sum because new cells are appended after
        // any cells already present, such as the loading placeholder cells.
        int maxWeight = page.getMaxWeight();
        int weightCounter = page.getWeightSum();

        //layout map
        LayoutMap landscapeLayoutMap = createLayoutMap(page, true);
        LayoutMap portraitLayoutMap  = createLayoutMap(page, false);

        prepareLayoutMap(page, cellTypes, landscapeLayoutMap, true);
        prepareLayoutMap(page, cellTypes, portraitLayoutMap, false);

        int cellIndex = page.getNumberOfCells();
        for (HeadlineLayoutPage.CellType cellType : cellTypes) {
            weightCounter += page.getTypeWeight(cellType);
            // A cell that would push the total past the max weight is placed as Normal instead.
            if (maxWeight < weightCounter) {
                cellType = HeadlineLayoutPage.CellType.Normal;
            }

            page.setCellType(cellIndex, cellType);

            Rect landscapeRect = getCellRect(landscapeLayoutMap, page, cellType, true);
            Rect portraitRect  = getCellRect(portraitLayoutMap, page, cellType, false);
            //no room for the cell: revert and fall back to a normal cell
            if (landscapeRect == null || portraitRect == null) {
                if (landscapeRect != null) {
                    landscapeLayoutMap.revertLastAction();
                }
                if (portraitRect != null) {
                    portraitLayoutMap.revertLastAction();
                }
                weightCounter = weightCounter - page.getTypeWeight(cellType) + page.getTypeWeight(HeadlineLayoutPage.CellType.Normal);
                page.setCellType(cellIndex, HeadlineLayoutPage.CellType.Normal);
                landscapeRect = getCellRect(landscapeLayoutMap, page, HeadlineLayoutPage.CellType.Normal, true);
                portraitRect  = getCellRect(portraitLayoutMap, page, HeadlineLayoutPage.CellType.Normal, false);
            }

            page.setCellFrame(cellIndex, normalizeFrame(landscapeRect, landscapeLayoutMap.getWidth(), landscapeLayoutMap.getHeight()), true);
            page.setCellFrame(cellIndex, normalizeFrame(portraitRect, portraitLayoutMap.getWidth(), portraitLayoutMap.getHeight()), false);
            // Stops once the page reports it is full; any remaining cell types stay unplaced.
            if (page.isFull()) {
                break;
            }
            cellIndex++;
        }

        onPageFilled(page);
    }

    private void onPageFilled(HeadlineLayoutPage page) {
        // Large-screen pages that mix cell weights get golden-ratio frames; small and normal
        // screens get the height offset on portrait frames instead.
        int screenLayoutSize = getScreenLayoutSize();

        if (shouldApplyGoldenRatio(page)) {
            for (int i = 0;i < page.getNumberOfCells();i++) {
                HeadlineLayoutPage.CellType cellType = page.getCellType(i);
                applyGoldenRatioHorizontal(cellType, page.getCellFrame(i, true));
                applyGoldenRatioVertical(cellType, page.getCellFrame(i, false));
            }
        } else if (screenLayoutSize <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            for (int i = 0;i < page.getNumberOfCells();i++) {
                applyHeightOffset(heightOffset, page.getCellFrame(i, false));
            }
        }
    }

    private boolean shouldApplyGoldenRatio(HeadlineLayoutPage page) {
        boolean result = false;
        int screenLayoutSize = getScreenLayoutSize();
        // Applies only to large-screen pages with max weight 4 and at least two different cell
        // weights.
        if (page.getMaxWeight() == 4 && screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int minCellWeight = Integer.MAX_VALUE;
            int maxCellWeight = 0;
            for (int i = 0; i < page.getNumberOfCells(); i++) {
                HeadlineLayoutPage.CellType cellType = page.getCellType(i);
                int weight = page.getTypeWeight(cellType);
                minCellWeight = Math.min(weight, minCellWeight);
                maxCellWeight = Math.max(weight, maxCellWeight);
            }
            result = maxCellWeight != minCellWeight;
        }
        return result;
    }

    private void applyHeightOffset(float heightOffset, RectF rectF) {
        // Only frames shorter than the full height are shifted. The top cell grows and the lower
        // cell's top moves down by the same amount, so the shared edge moves; for example, with
        // offset 0.1, halves at 0.5 meet at 0.6.
        boolean isHorizontalGap = rectF.height() < 1f;
        if (isHorizontalGap) {
            if (rectF.top == 0) {
                rectF.bottom += heightOffset;
            } else {
                rectF.top += heightOffset;
            }
        }
    }

    private void applyGoldenRatioHorizontal(HeadlineLayoutPage.CellType cellType, RectF rectF) {
        // Normal cells get the narrow 0.38 share and heavier cells the 0.62 share; the side is
        // chosen by whether the frame touches the left edge.
        if (cellType == HeadlineLayoutPage.CellType.Normal) {
            if (rectF.left == 0) {
                rectF.right = 1 - GOLDEN_RATIO;
            } else {
                rectF.left = GOLDEN_RATIO;
            }
        } else {
            if (rectF.left == 0) {
                rectF.right = GOLDEN_RATIO;
            } else {
                rectF.left = 1 - GOLDEN_RATIO;
            }
        }
    }

    private void applyGoldenRatioVertical(HeadlineLayoutPage.CellType cellType, RectF rectF) {
        // The same split as the horizontal case, applied to the top or bottom edge of portrait
        // frames.
        if (cellType == HeadlineLayoutPage.CellType.Normal) {
            if (rectF.top == 0) {
                rectF.bottom = 1 - GOLDEN_RATIO;
            } else {
                rectF.top = GOLDEN_RATIO;
            }
        } else {
            if (rectF.top == 0) {
                rectF.bottom = GOLDEN_RATIO;
            } else {
                rectF.top = 1 - GOLDEN_RATIO;
            }
        }
    }

    private void onNewPageAdded(HeadlineLayoutPage newPage) {
        // Records the page's weight and heavy cell type, and its advertisement position, so the
        // next createPage and insertAdvertisementIfNeeded continue from it.
        updatePreviousPageInfo(newPage);
        updateLastAdvertisementIfNeeded(newPage);
    }

    private void updatePreviousPageInfo(final HeadlineLayoutPage page) {
        setPreviousLargeCellType(page.getCellType(page.getMaxWeightCellIndex()));
        setPreviousPageWeight(page.getMaxWeight());
    }

    private void updateLastAdvertisementIfNeeded(final HeadlineLayoutPage page) {
        if (isAdvertisementAvailable()) {
            updateLastAdvertisement(page);
        }
    }

    private void updateLastAdvertisement(final HeadlineLayoutPage lastPage) {
        // Example: an advertisement in cell 2 of a page at index offset 10 records position 12;
        // pages without one leave the value unchanged.
        int advertisementCellIndex = lastPage.indexOfAdvertisementCellType();
        if (advertisementCellIndex > -1) {
            setLastAdvertisementPosition(advertisementCellIndex + lastPage.getIndexOffset());
        }
    }

    protected Size getNextPageSize(int previousPageWeight) {
        return getScreenLayoutSize() > Configuration.SCREENLAYOUT_SIZE_NORMAL ?
                getTabletNextPageSize(previousPageWeight) : getPhoneNextPageSize(previousPageWeight);
    }

    private Size getTabletNextPageSize(int previousPageWeight) {
        // LOW density always uses two columns. Otherwise a page whose max weight is 6 is followed
        // by a two-column page and any other weight by a three-column page.
        boolean isLowDensityMode = getContentDensityRule() == SettingsManager.ContentDensityMode.LOW;
        boolean isTwoColumnLayout = isLowDensityMode || previousPageWeight == 6;
        return isTwoColumnLayout ? getTwoColumnPageSize() : getThreeColumnPageSize();
    }

    private Size getPhoneNextPageSize(int previousPageWeight) {
        return getPhonePageSize();
    }

    private List<HeadlineType> getHeadlineTypes(final List<Headline> headlines, HeadlineLayoutPage page) {
        // At most one headline becomes large; if none qualifies, index 0 is simply set back to
        // NORMAL.
        List<HeadlineType> headlineTypes = new ArrayList<>();
        int largeIndex = 0;
        HeadlineType largeType = HeadlineType.NORMAL;
        for (int i = 0;i < headlines.size();i++) {
            Headline headline = headlines.get(i);
            // The last headline is never made large, and once a LARGE has been chosen no later
            // headline is considered.
            boolean rejectCell = headlines.size() - i <= 1 || largeType == HeadlineType.LARGE;
            if (!rejectCell) {
                HeadlineType headlineType = getHeadlineType(headline, page);
                // LARGE always takes over, while LARGE_TEXT counts only while nothing is chosen
                // yet. For example, N, LT, L, N ends as N, N, L, N.
                boolean isLarge = headlineType == HeadlineType.LARGE || headlineType == HeadlineType.LARGE_TEXT &&
                        largeType == HeadlineType.NORMAL;
                if (isLarge) {
                    largeType = headlineType;
                    largeIndex = i;
                }
            }
            headlineTypes.add(HeadlineType.NORMAL);
        }
        headlineTypes.set(largeIndex, largeType);
        return headlineTypes;
    }

    protected HeadlineType getHeadlineType(Headline headline, HeadlineLayoutPage page) {
        return getScreenLayoutSize() > Configuration.SCREENLAYOUT_SIZE_NORMAL ?
                getCommonRuleHeadlineType(headline, page) : getNormalScreenHeadlineType(headline, page);
    }

    private HeadlineType getNormalScreenHeadlineType(Headline headline, HeadlineLayoutPage page) {
        HeadlineType resultType;
        // HIGH density makes nothing large. LOW makes every imaged headline large unless it
        // qualifies as LARGE_TEXT.
        switch (getContentDensityRule()) {
            case HIGH:
                resultType = HeadlineType.NORMAL;
                break;
            case LOW:
                resultType = getCommonRuleHeadlineType(headline, page);
                if (resultType != HeadlineType.LARGE_TEXT) {
                    resultType = HeadlineType.LARGE;
                }
                break;
            default:
                resultType = getCommonRuleHeadlineType(headline, page);
                break;
        }

        //if headline doesn't have image it must not be large
        if (!hasImage(headline)) {
            resultType = HeadlineType.NORMAL;
        }

        return resultType;
    }

    private HeadlineType getCommonRuleHeadlineType(Headline headline, HeadlineLayoutPage page) {
        HeadlineType headlineType;
        // In text-only mode only the preview length decides: more than 1970 characters makes the
        // headline LARGE.
        if (isTextOnlyMode()) {
            headlineType = HeadlineType.NORMAL;
            if (headline.getPreviewText().length() > 1970) {
                headlineType = HeadlineType.LARGE;
            }
        } else {
            if (!hasImage(headline)) {
                headlineType = HeadlineType.NORMAL;
            } else if (hasBigImage(headline)) {
                headlineType = HeadlineType.LARGE;
            } else {
                headlineType = canShowText(headline, page) ? HeadlineType.LARGE_TEXT : HeadlineType.NORMAL;
            }
        }
        return headlineType;
    }

    private boolean hasBigImage(Headline headline) {
        NewsImage image = headline.getImage();
        int size = getLargeImageMinSize();
        // Example on a tablet (size 300): a 301x400 image is big, while a 300x800 image is not
        // because the width is not strictly greater.
        return image.getServerWidth() > size && image.getServerHeight() > size;
    }

    private int getLargeImageMinSize() {
        return getScreenLayoutSize() > Configuration.SCREENLAYOUT_SIZE_NORMAL ?
                LARGE_IMAGE_MIN_SIZE_TABLET : LARGE_IMAGE_MIN_SIZE_PHONE;
    }

    private boolean canShowText(Headline headline, HeadlineLayoutPage page) {
        boolean result = false;
        // Large screens accept text cells only on two-row pages with more than 700 characters.
        // Xlarge screens use 700 on two-row pages and 400 otherwise, and other sizes never accept
        // them.
        switch (getScreenLayoutSize()) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE: {
                if (page.getPortraitHeight() == 2) {
                    if (headline.getPreviewText().length() > 700) {
                        result = true;
                    }
                }
                break;
            }

            case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
                if (page.getPortraitHeight() == 2) {
                    if (headline.getPreviewText().length() > 700) {
                        result = true;
                    }
                } else if (headline.getPreviewText().length() > 400) {
                    result = true;
                }
                break;
            }

            default:
                break;
        }
        return result;
    }

    private List<Headline> getPageHeadlinesChunk(List<Headline> headlines, HeadlineLayoutPage page) {
        // A new list of the first min(size, max weight) headlines; adding to it leaves the input
        // list unchanged.
        List<Headline> resultHeadlines = new ArrayList<>();
        int maxHeadlineCount = Math.min(headlines.size(), page.getMaxWeight());
        if (maxHeadlineCount > 0) {
            resultHeadlines.addAll(headlines.subList(0, maxHeadlineCount));
        }
        return resultHeadlines;
    }

    private int getRepeatOffset() {
        return 10; //repeat every 10th page
    }

    private Size getActionPromoPageSize() {
        // Large screens use the two-column size, xlarge the three-column size, and smaller screens
        // the phone size.
        int screenLayoutSize = getScreenLayoutSize();
        Size result;
        switch (screenLayoutSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                result = getTwoColumnPageSize();
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                result = getThreeColumnPageSize();
                break;
            default:
                result = getPhonePageSize();
                break;
        }
        return result;
    }

    protected Size getTwoColumnPageSize() { return new Size(2, 2); }

    protected Size getThreeColumnPageSize() { return new Size(2, 3); }

    protected Size getPhonePageSize() { return new Size(1, getPhonePageHeight()); }

    private int getPhonePageHeight() {
        // Normal screens get phone pages 2 cells tall; every other size that reaches this gets 1.
        return screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL ?
                2 : 1;
    }

    protected SettingsManager.ContentDensityMode getContentDensityRule() {
        // Xlarge screens ignore the user's density choice and behave as AUTO.
        return getScreenLayoutSize() < Configuration.SCREENLAYOUT_SIZE_XLARGE ?
                getDensityMode() : SettingsManager.ContentDensityMode.AUTO;
    }
    // endregion

    protected enum HeadlineType {
        /**
         * NORMAL fills a single-weight cell; LARGE and LARGE_TEXT become image or text large cells
         * through convertHeadlineType, in their horizontal forms on three-row pages.
         */
        NORMAL,
        LARGE,
        LARGE_TEXT
    }
}
