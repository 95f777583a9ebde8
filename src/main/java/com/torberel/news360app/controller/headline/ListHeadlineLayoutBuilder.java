/*
 * Turns a list of headlines into a flat sequence of layout pages, one cell per page, and adds them
 * to a feed that may already hold pages from earlier builds. build resets its per-run state from
 * the old pages. It then walks the headlines from where the old pages stopped, in groups of three
 * to five, and inserts advertisement and action promo pages before headlines at configured
 * intervals. One headline per group is promoted to a Large cell. Every page stores its offsets
 * into the ad and promo sequences, so the next run resumes from the last page.
 */
package com.torberel.news360app.controller.headline;

import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.tools.Size;

import java.util.ArrayList;
import java.util.List;

public class ListHeadlineLayoutBuilder {

    /**
     * Pages produced by earlier builds; read only to find where this build resumes and where the
     * last ad and promo sit.
     */
    private List<HeadlineLayoutPage> pages;
    /**
     * Output of the current build. getLastPage checks it before pages, so resume offsets come from
     * the new pages as soon as any exist.
     */
    private List<HeadlineLayoutPage> newPages;
	/**
	 * All headlines of the feed; each page stores the headline index it sits at as its index
	 * offset.
	 */
	private List<Headline> headlines;
    private List<ActionPromoCard> actionPromoCards;

    /**
     * Positions are headline indexes, and -1 means none recorded yet.
     */
    private int lastLargeIndex = -1;
    private int lastAdvertisementPosition = -1;
    private int lastActionPromoPosition = -1;

    /**
     * advertisementStart is the headline index of the first ad page when the feed holds none.
     * advertisementRepeat and actionPromoRepeat are the gaps, in headlines, after the last ad or
     * promo. A repeat of zero lets the insert loops place every remaining ad or card before the
     * same headline.
     */
    private int advertisementStart;
    private int actionPromoRepeat;
    private int advertisementRepeat;
    /**
     * Ads are placed only while their running offset is below this count, so zero or a negative
     * value means no ads.
     */
    private int availableAdvertisementCount;

    private boolean isTextOnlyMode;
    private boolean isErrorPageNeeded;
    private boolean isLoadingPageNeeded;
    private boolean isLargeCellsSupported;

    public List<HeadlineLayoutPage> getPages() {
        return pages;
    }

    public void setPages(List<HeadlineLayoutPage> pages) {
        this.pages = pages;
    }

    public List<HeadlineLayoutPage> getNewPages() {
        return newPages;
    }

    public void setNewPages(List<HeadlineLayoutPage> newPages) {
        this.newPages = newPages;
    }

    public List<Headline> getHeadlines() {
        return headlines;
    }

    public void setHeadlines(List<Headline> headlines) {
        this.headlines = headlines;
    }

    public List<ActionPromoCard> getActionPromoCards() {
        return actionPromoCards;
    }

    public void setActionPromoCards(List<ActionPromoCard> actionPromoCards) {
        this.actionPromoCards = actionPromoCards;
    }

    protected int getLastLargeIndex() {
        return lastLargeIndex;
    }

    protected void setLastLargeIndex(int lastLargeIndex) {
        this.lastLargeIndex = lastLargeIndex;
    }

    public void setActionPromoRepeat(int actionPromoRepeat) {
        this.actionPromoRepeat = actionPromoRepeat;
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

	public boolean isLargeCellsSupported() {
		return isLargeCellsSupported;
	}

	public void setLargeCellsSupported(boolean isLargeCellsSupported) {
		this.isLargeCellsSupported = isLargeCellsSupported;
	}

	public boolean isTextOnlyMode() {
		return isTextOnlyMode;
	}

	public void setTextOnlyMode(boolean isTextOnlyMode) {
		this.isTextOnlyMode = isTextOnlyMode;
	}

    protected int getLastAdvertisementPosition() {
        return lastAdvertisementPosition;
    }

    protected void setLastAdvertisementPosition(int lastAdvertisementPosition) {
        this.lastAdvertisementPosition = lastAdvertisementPosition;
    }

    protected int getLastActionPromoPosition() {
        return lastActionPromoPosition;
    }

    protected void setLastActionPromoPosition(int lastActionPromoPosition) {
        this.lastActionPromoPosition = lastActionPromoPosition;
    }

	/**
	 * Each call starts a new newPages list, so a list returned by an earlier call is not touched
	 * again. The order matters. The restore step reads getLastPage while newPages is still empty,
	 * so it sees the old pages. The final promo check must see the headline pages just added.
	 * pages, headlines and actionPromoCards must be set before this is called.
	 */
	public List<HeadlineLayoutPage> build() {
        List<HeadlineLayoutPage> newPages = new ArrayList<>();
        setNewPages(newPages);

        prepareBuilder();

        buildHeadlinePages();

        appendActionPromoPageIfNeeded();

		return newPages;
	}

    private void prepareBuilder() {
        restoreLastLargeIndex();

        // Positions are cleared before the restores, which leave them at -1 when the old feed used
        // no ad or promo or none remain to place.
        setLastAdvertisementPosition(-1);
        setLastActionPromoPosition(-1);

        restoreLastAdvertisementIfNeeded();
        restoreLastActionPromoIfNeeded();
    }

    /**
     * Records the list index of the newest old page holding a Large cell, or -1 when there is none
     * or pages is empty.
     */
    private void restoreLastLargeIndex() {
        setLastLargeIndex(-1);

        for(int i = pages.size() - 1; i >= 0; i--) {
            HeadlineLayoutPage page = pages.get(i);

            if(page.containsCellType(HeadlineLayoutPage.CellType.Large)) {
                setLastLargeIndex(i);
                break;
            }
        }
    }

	private void buildHeadlinePages() {
        List<HeadlineLayoutPage> newPages = getNewPages();
        List<Headline> headlineList = getHeadlines();

        // Resume points: the headline after the last page, plus the next unused ad and promo
        // offsets. All three are taken from the last old page, or are 0 on an empty feed.
        int index = getNextPageIndexOffset();
        int nextAdvertisementOffset = getNextPageAdvertisementOffset();
        int nextActionPromoOffset = getNextActionPromoOffset();

        while (index < headlineList.size()) {
            // The group size comes from the first headline's id. The last group may be shorter
            // because size is clipped to the headlines left.
            int newGroupSize = getNewGroupSize(headlineList.get(index).getId());

            Headline largeHeadline = null;
            HeadlineLayoutPage largePage = null;

            int size = Math.min(newGroupSize, headlineList.size() - index);
            for(int i = index; i < index + size; i++) {
                // Ads go before headline i while ads remain and i has reached the next ad
                // position. Each inserted page records its own position. With advertisementStart
                // 2, advertisementRepeat 5 and three ads on an empty feed, ad pages come before
                // headlines 2, 7 and 12, and the offset reaching 3 stops further ads.
                while(shouldBeAdvertisement(nextAdvertisementOffset, i)) {
                    HeadlineLayoutPage advertPage = createPage(i, HeadlineLayoutPage.CellType.Advertisement);
                    // The ad page carries the offset of its own ad, then the counter moves on to
                    // the next ad.
                    advertPage.setAdvertisementOffset(nextAdvertisementOffset++);
                    advertPage.setActionPromoOffset(nextActionPromoOffset);

                    updateLastAdvertisement(advertPage);

                    newPages.add(advertPage);
                }

                // Promo pages follow any ads at the same headline. With no promo recorded, the
                // next one goes before the first headline reached; later ones follow every
                // actionPromoRepeat headlines until the card list runs out.
                while(shouldBeActionPromo(nextActionPromoOffset, i)) {
                    HeadlineLayoutPage actionPomoPage = createPage(i, HeadlineLayoutPage.CellType.ActionPromo);
                    actionPomoPage.setAdvertisementOffset(nextAdvertisementOffset);
                    actionPomoPage.setActionPromoOffset(nextActionPromoOffset++);

                    updateLastActionPromo(actionPomoPage);

                    newPages.add(actionPomoPage);
                }

                Headline headline = getHeadlines().get(i);

                // Every headline gets its own Normal page, stamped with the offsets in effect
                // after any pages inserted before it.
                HeadlineLayoutPage page = createPage(i, HeadlineLayoutPage.CellType.Normal);
                page.setAdvertisementOffset(nextAdvertisementOffset);
                page.setActionPromoOffset(nextActionPromoOffset);

                newPages.add(page);

                // Keeps the strongest Large candidate of the group. On a tie the earlier headline
                // stays, because isBetterMetrics compares strictly.
                if(isBetterCandidate(largeHeadline, headline)) {
                    largeHeadline = headline;
                    largePage = page;
                }
            }

            // At most one page per group becomes Large, and none when no headline qualifies.
            if(largePage != null) {
                HeadlineLayoutPage.CellType cellType = HeadlineLayoutPage.CellType.Large;
                setPageType(largePage, cellType);
                setLastLargeIndex(largePage.getIndexOffset());
            }

            // Advancing by the full group size rather than size ends the loop after a clipped last
            // group.
            index += newGroupSize;
        }
	}

    /**
     * Adds one extra promo page at the end of the feed. This happens only when no loading or error
     * page will follow and the next unused card is a SoccerMatch card. Offsets come from the last
     * page just built, so the card is the one after the last promo placed.
     */
    private void appendActionPromoPageIfNeeded() {
        boolean keepScrollingPreference = isAdditionalPagesNeeded();
        int nextActionPromoOffset = getNextActionPromoOffset();
        ActionPromoCard actionPromoCard = getActionPromoCard(nextActionPromoOffset);

        if(!keepScrollingPreference && actionPromoCard != null
                && ActionPromoCard.ActionPromoType.SoccerMatch.equals(actionPromoCard.getCardType())) {
            int pageIndex = getNextPageIndexOffset();
            int advertisementOffset = getNextPageAdvertisementOffset();

            HeadlineLayoutPage page = createPage(pageIndex, HeadlineLayoutPage.CellType.ActionPromo);
            page.setIndexOffset(getNextPageIndexOffset());
            page.setAdvertisementOffset(advertisementOffset);
            page.setActionPromoOffset(nextActionPromoOffset);

            getNewPages().add(page);
        }
    }

    private boolean isAdditionalPagesNeeded() {
        return isLoadingPageNeeded() || isErrorPageNeeded();
    }

    /**
     * Every page holds a single cell, at cell 0, of the given type; pageIndex becomes the page's
     * headline index offset.
     */
    private HeadlineLayoutPage createPage(int pageIndex, HeadlineLayoutPage.CellType cellType) {
        HeadlineLayoutPage page = new HeadlineLayoutPage((Size)null);
        page.setCellType(0, cellType);
        page.setIndexOffset(pageIndex);

        return page;
    }

    private ActionPromoCard getActionPromoCard(int offset) {
        List<ActionPromoCard> cardList = getActionPromoCards();

        // Returns null for any offset outside the card list. shouldBeActionPromo and
        // appendActionPromoPageIfNeeded rely on this to tell that the cards have run out.
        return offset >= 0 && offset < cardList.size() ? cardList.get(offset) : null;
    }

    private int getLargeImageMinSize() {
        return 300;
    }

    private void setPageType(HeadlineLayoutPage page, HeadlineLayoutPage.CellType cellType) {
        page.setCellType(0, cellType);
    }

    /**
     * The cast applies to id before the modulo, so non-negative ids give 3 to 5. For example, id 7
     * gives 7 % 3 + 3 = 4.
     */
    private int getNewGroupSize(long id) {
        return (int) id % 3 + 3;
	}

    /**
     * second replaces first only when large cells are supported and second can be Large. It must
     * also either beat first on metrics or face a null first.
     */
    private boolean isBetterCandidate(Headline first, Headline second) {
        if(!isLargeCellsSupported()) {
            return false;
        }

        return canBeLargeCell(second) && (first == null || isBetterMetrics(first, second));
    }

    private boolean isBetterMetrics(Headline first, Headline second) {
        return second.getMoreSourcesCount() > first.getMoreSourcesCount();
    }

    /**
     * Text-only mode rules out every headline. Otherwise both server dimensions must exceed
     * getLargeImageMinSize, so a 300 by 400 image fails and a 301 by 301 one passes.
     */
    private boolean canBeLargeCell(Headline headline) {
        NewsImage image = headline.getImage();

		if (image == null || !image.isValid() || isTextOnlyMode()) {
			return false;
		}
		
		int imageMinSize = getLargeImageMinSize();
		if (image.getServerWidth() > imageMinSize && image.getServerHeight() > imageMinSize) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Prefers the newest page of this build and falls back to the old pages; returns null only
	 * when both lists are empty.
	 */
	private HeadlineLayoutPage getLastPage() {
		List<HeadlineLayoutPage> pageList = getNewPages();
		List<HeadlineLayoutPage> oldPages = getPages();

		HeadlineLayoutPage page = null;
		if(pageList.size() > 0) {
			page = pageList.get(pageList.size() - 1);
		} else if(oldPages.size() > 0) {
			page = oldPages.get(oldPages.size() - 1);
		}

		return page;
	}

    /**
     * Total page count across old and new pages.
     */
    protected int getNextPageIndex() {
        List<HeadlineLayoutPage> oldPageList = getPages();
        List<HeadlineLayoutPage> pageList = getNewPages();

        return oldPageList.size() + pageList.size();
    }

    /**
     * Headline index after the last page: its index offset plus the headlines it is meant to show,
     * or 0 on an empty feed.
     */
    protected int getNextPageIndexOffset() {
        int imageIndex = 0;

        HeadlineLayoutPage page = getLastPage();

        if(page != null) {
            imageIndex += page.getIndexOffset() + page.getSupposedHeadlineCount();
        }

        return imageIndex;
    }

    /**
     * Same pattern for the ad sequence: the last page's ad offset plus the ads it holds.
     */
    protected int getNextPageAdvertisementOffset() {
        int advertOffset = 0;

        HeadlineLayoutPage page = getLastPage();

        if(page != null) {
            advertOffset += page.getAdvertisementOffset() + page.getAdvertisementCount();
        }

        return advertOffset;
    }

    /**
     * Same pattern for the promo card sequence.
     */
    protected int getNextActionPromoOffset() {
        int actionPromoOffset = 0;
        HeadlineLayoutPage lastPage = getLastPage();

        if(lastPage != null) {
            actionPromoOffset += lastPage.getActionPromoOffset() + lastPage.getActionPromoCount();
        }

        return actionPromoOffset;
    }

    private boolean isActionPromoAvailable(int offset) {
        return getActionPromoCard(offset) != null;
    }

    private boolean shouldBeActionPromo(int actionPromoOffset, int index) {
        return isActionPromoAvailable(actionPromoOffset) && index >= getNextActionPromoPosition();
    }

    private int getNextActionPromoPosition() {
        int actionPromoPosition = getLastActionPromoPosition();

        return actionPromoPosition > -1 ? actionPromoPosition + getActionPromoRepeatOffset() : 0;
    }

    private int getActionPromoRepeatOffset() {
        return actionPromoRepeat;
    }

    protected boolean isAdvertisementAvailable(int offset) {
        return offset < getAvailableAdvertisementCount();
    }

    private boolean shouldBeAdvertisement(int offset, int index) {
        return isAdvertisementAvailable(offset) && index >= getNextAdvertisementPosition();
    }

    private int getNextAdvertisementPosition() {
        int firstAdvertisementPosition = getFirstAdvertisementPosition();
        int advertisementPosition = getLastAdvertisementPosition();

        // A recorded -1 means no ad seen this run, so the configured start applies; otherwise the
        // next ad is due at the last position plus the repeat.
        return advertisementPosition > -1 ? advertisementPosition + getAdvertisementRepeatOffset() : firstAdvertisementPosition;
    }

    private int getFirstAdvertisementPosition() {
        return advertisementStart;
    }

    private int getAdvertisementRepeatOffset() {
        return advertisementRepeat;
    }

    /**
     * Spacing continues from the last old ad only when the old feed already used one (offset not
     * 0) and another remains. On a feed with no ads yet, the first ad goes at advertisementStart.
     */
    private void restoreLastAdvertisementIfNeeded() {
        int nextAdvertisementOffset = getNextPageAdvertisementOffset();

        boolean isAdTilesOnFeed = nextAdvertisementOffset != 0;
        boolean isAdvertisementAvailable = isAdvertisementAvailable(nextAdvertisementOffset);

        if(isAdTilesOnFeed && isAdvertisementAvailable) {
            restoreLastAdvertisement();
        }
    }

    /**
     * Scans old pages from newest to oldest and stops at the first one holding an ad cell.
     */
    private void restoreLastAdvertisement() {
        List<HeadlineLayoutPage> oldPages = getPages();

        for(int i = oldPages.size() - 1; i >= 0; i--) {
            HeadlineLayoutPage page = oldPages.get(i);

            updateLastAdvertisement(page);

            int advertPos = getLastAdvertisementPosition();
            if(advertPos > -1) {
                break;
            }
        }
    }

    /**
     * Position is the ad cell's index within the page plus the page's headline offset. Pages with
     * no ad cell leave the recorded position unchanged.
     */
    private void updateLastAdvertisement(HeadlineLayoutPage page) {
        int lastAdvertIndex = page.indexOfAdvertisementCellType();

        if(lastAdvertIndex > -1) {
            int pos = lastAdvertIndex + page.getIndexOffset();
            setLastAdvertisementPosition(pos);
        }
    }

    /**
     * Same rule as for ads. When nothing is restored, the position stays -1 and the next promo
     * goes before the first headline handled.
     */
    private void restoreLastActionPromoIfNeeded() {
        int nextActionPromoOffset = getNextActionPromoOffset();

        boolean isActionPromoOnFeed = nextActionPromoOffset != 0;
        boolean isActionPromoAvailable = isActionPromoAvailable(nextActionPromoOffset);

        if(isActionPromoOnFeed && isActionPromoAvailable) {
            restoreLastActionPromo();
        }
    }

    private void restoreLastActionPromo() {
        List<HeadlineLayoutPage> oldPages = getPages();

        for(int i = oldPages.size() - 1; i >= 0; i--) {
            HeadlineLayoutPage page = oldPages.get(i);

            updateLastActionPromo(page);

            int actionPromoPos = getLastActionPromoPosition();
            if(actionPromoPos > -1) {
                break;
            }
        }
    }

    private void updateLastActionPromo(HeadlineLayoutPage page) {
        int lastActionPromoIndex = page.indexOfActionPromoCellType();

        if(lastActionPromoIndex > -1) {
            int pos = lastActionPromoIndex + page.getIndexOffset();
            setLastActionPromoPosition(pos);
        }
    }
}
