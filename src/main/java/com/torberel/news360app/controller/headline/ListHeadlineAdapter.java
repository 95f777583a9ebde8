/*
 * Adapts a list of layout pages to a RecyclerView, one page per adapter position, where only the
 * first cell of each page decides what is shown there. Pages come from a ListHeadlineLayoutBuilder
 * supplied by the Listener, fed with the current headlines, action promo cards and available
 * advertisement count. Each page finds its content through offsets into the headline list, the
 * promo card list or the advertisement holder, so single-item inserts and removals shift those
 * offsets on every later page to keep them aligned. Positions past the last page show one loading
 * row when requested, and the cell factory creates, binds, recolours and recycles all views.
 */
package com.torberel.news360app.controller.headline;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.AdvertisementViewHolder;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.cellfactory.headline.LoadingViewHolder;
import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.tools.Size;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListHeadlineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Promo cards in page order; a page's action promo offset indexes into this list, and headline
     * positions are computed as if all promo pages come first.
     */
    private List<ActionPromoCard> actionPromoCards = new ArrayList<>();
    /**
     * Index in this list is the adapter position; anything that changes it must be followed by a
     * matching notify call.
     */
    private List<HeadlineLayoutPage> pages = new ArrayList<>();
    /**
     * Stays null until reset or addHeadlines runs, so insertHeadline and removeHeadline need one
     * of those first; a page's index offset indexes into this list.
     */
    private List<Headline> headlines;
    private HeadlineCellFactory cellFactory;
    private Context context;
    /**
     * When true, getItemCount adds exactly one loading row after the last page.
     */
    private boolean needLoadingCell;
    private Listener listener;
    /**
     * Pixel size read once in the constructor and applied to all four sides of every
     * non-advertisement cell.
     */
    private int cellMargins;

    // CONST
    private static final int VIEW_TYPE_HEADLINE = 0;
    private static final int VIEW_TYPE_HEADLINE_LARGE = 1;
    private static final int VIEW_TYPE_LOADING = 2;
    private static final int VIEW_TYPE_ADVERTISEMENT = 3;

    /**
     * The promo view types map one-to-one to ActionPromoType in the two switch methods below, so
     * the view type alone tells onCreateViewHolder which card to inflate.
     */
    private static final int VIEW_TYPE_ACTION_PROMO_INTRO = 4;
    private static final int VIEW_TYPE_ACTION_PROMO_WELCOME = 5;
    private static final int VIEW_TYPE_ACTION_PROMO_ADD_TOPICS = 6;
    private static final int VIEW_TYPE_ACTION_PROMO_CREATE_ACCOUNT = 7;
    private static final int VIEW_TYPE_ACTION_PROMO_CONNECT_ACCOUNT = 8;
    private static final int VIEW_TYPE_ACTION_PROMO_SAVED = 9;
    private static final int VIEW_TYPE_ACTION_PROMO_SOCCER_WIDGET = 10;
    private static final int VIEW_TYPE_ACTION_PROMO_SOCCER_SCHEDULE = 11;
    private static final int VIEW_TYPE_ACTION_PROMO_SOCCER_MATCH = 12;
    private static final int VIEW_TYPE_ACTION_PROMO_EDITIONS = 13;
    private static final int VIEW_TYPE_ACTION_PROMO_COMPETITION = 14;
    private static final int VIEW_TYPE_ACTION_PROMO_SOCCER_INTRO = 15;
    private static final int VIEW_TYPE_ACTION_PROMO_SOCCER_HINT = 16;

    /**
     * createLayoutBuilder is called once per build, getAdvertisementHolder may return null, and
     * prepareNextAdView receives the advertisement offset of the page after a cell that attaches.
     */
    public interface Listener {
        ListHeadlineLayoutBuilder createLayoutBuilder();
        AdvertisementHolder getAdvertisementHolder();
        void prepareNextAdView(int advertisementIndex);
    }

    public ListHeadlineAdapter(Context context, HeadlineCellFactory cellFactory, Listener listener) {
        super();
        this.context = context;
        this.cellFactory = cellFactory;
        this.listener = listener;
        Resources resources = context.getResources();
        cellMargins = resources.getDimensionPixelSize(R.dimen.headline_list_cells_margin);
    }

    public HeadlineCellFactory getCellFactory() {
        return cellFactory;
    }

    /**
     * Returns the live list, so callers that change it must notify the adapter themselves.
     */
    public List<HeadlineLayoutPage> getPages() {
        return pages;
    }

    /**
     * Replaces the list reference without any notify call, unlike reset.
     */
    public void setPages(List<HeadlineLayoutPage> pages) {
        this.pages = pages;
    }

    /**
     * Empties all content and the loading row, then refreshes every position; afterwards headlines
     * is non-null, so single-headline inserts become valid.
     */
    public void reset() {
        actionPromoCards = new ArrayList<>();
        headlines = new ArrayList<>();
        needLoadingCell = false;
        pages = new ArrayList<>();

        notifyDataSetChanged();
    }

    /**
     * The page goes at index plus the promo count; with 2 promo cards and index 0 it lands at
     * position 2. Pages after it get their index offset raised by 1 so they still point at the
     * headlines they showed before the list shifted.
     */
    public void insertHeadline(int index, Headline headline) {
        headlines.add(index, headline);
        int pageIndex = getSavedInsertionIndex(index);

        pages.add(pageIndex, createNewSavedPage(index));

        updatePageIndexOffsets(pageIndex + 1, 1);
        notifyItemInserted(pageIndex);
    }

    /**
     * Mirrors insertHeadline: after the removal the next page sits at the freed position, so
     * offsets are lowered by 1 from that position on.
     */
    public void removeHeadline(int index) {
        headlines.remove(index);
        index = getSavedInsertionIndex(index);

        pages.remove(index);

        updatePageIndexOffsets(index, -1);
        notifyItemRemoved(index);
    }

    /**
     * Example: 3 promo cards and headline index 4 give position 7.
     */
    private int getSavedInsertionIndex(int inputIndex) {
        return  inputIndex + actionPromoCards.size();
    }

    /**
     * Uses the same index for the card list and the page list, so promo card i must sit at
     * position i. Later pages get their action promo offset lowered by 1 to match the shorter card
     * list.
     */
    public void removeActionPromo(int index) {
        actionPromoCards.remove(index);
        pages.remove(index);

        updatePageAPIndexOffsets(index, -1);
        notifyItemRemoved(index);
    }

    /**
     * Adds indexOffset to the headline offset of each page from startIndex to the end; a negative
     * value shifts them down.
     */
    private void updatePageIndexOffsets(int startIndex, int indexOffset){
        for(int i=startIndex; i<pages.size(); i++){
            HeadlineLayoutPage page = pages.get(i);
            page.setIndexOffset(page.getIndexOffset() + indexOffset);
        }
    }

    /**
     * Same as updatePageIndexOffsets but for the action promo offset.
     */
    private void updatePageAPIndexOffsets(int startIndex, int advertisementIndexOffset){
        for(int i=startIndex; i<pages.size(); i++){
            HeadlineLayoutPage page = pages.get(i);
            page.setActionPromoOffset(page.getActionPromoOffset() + advertisementIndexOffset);
        }
    }

    /**
     * Builds a one-cell Normal page with no size, pointing at headline index and at the current
     * end of the promo card list.
     */
    private HeadlineLayoutPage createNewSavedPage(int index) {
        HeadlineLayoutPage newPage = new HeadlineLayoutPage((Size) null);
        newPage.setCellType(0, HeadlineLayoutPage.CellType.Normal);
        newPage.setIndexOffset(index);
        newPage.setActionPromoOffset(actionPromoCards.size());

        return newPage;
    }

    /**
     * Notifies only on a real change; the loading row always sits at the position just past the
     * last page, for example position 10 with 10 pages.
     */
    public void setNeedLoadingCell(boolean needLoading) {
        if (needLoadingCell != needLoading) {
            needLoadingCell = needLoading;

            if (needLoadingCell) {
                notifyItemInserted(getPagesCount());
            } else {
                notifyItemRemoved(getPagesCount());
            }
        }
    }

    /**
     * Copies the cards without notifying, so they take effect at the next build or rebuild.
     */
    public void setActionPromoCards(List<ActionPromoCard> cards) {
        actionPromoCards = new ArrayList<>();
        actionPromoCards.addAll(cards);
    }

    /**
     * The given collection replaces the headline list rather than being appended to it, while the
     * builder's output is appended after the existing pages. Example: 5 pages and a build
     * returning 3 inserts positions 5 through 7.
     */
    public void addHeadlines(Collection<? extends Headline> headlines) {
        int pageCount = getPagesCount();

        this.headlines = new ArrayList<>();
        this.headlines.addAll(headlines);

        buildNewPages();

        notifyItemRangeInserted(pageCount, getPagesCount() - pageCount);
    }

    /**
     * startAction is an adapter position; nothing happens when it is at or past the page count.
     */
    public void rebuildLayout(int startAction) {
        int count = getPagesCount() - startAction;

        if (count > 0) {
            // The pages before startAction are copied into a new list, which buildNewPages then
            // appends to. Pages from startAction on are dropped and rebuilt from the current
            // headlines and promo cards.
            pages = new ArrayList<>(pages.subList(0, startAction));
            buildNewPages();

            // The first count positions are reported as changed, not removed and re-inserted. Pages
            // the new build adds beyond the old count are reported as inserted, and pages it no
            // longer has at the end as removed.
            notifyItemRangeChanged(startAction, count);

            // Example: 10 pages and startAction 4 give count 6; a rebuild to 12 pages gives 2
            // inserted at 10, and a rebuild to 8 gives -2, so 2 are removed starting at 8.
            int addedCount = getPagesCount() - startAction - count;
            if (addedCount > 0) {
                notifyItemRangeInserted(startAction + count, addedCount);
            } else if (addedCount < 0) {
                notifyItemRangeRemoved(startAction + count + addedCount, -addedCount);
            }
        }
    }

    /**
     * Appends to pages, so callers must trim pages to what should stay before calling. The builder
     * is given the kept pages along with headlines and cards, and the ad count is set only when an
     * advertisement holder exists.
     */
    private void buildNewPages() {
        ListHeadlineLayoutBuilder builder = listener.createLayoutBuilder();

        builder.setPages(pages);

        builder.setHeadlines(headlines);

        builder.setActionPromoCards(actionPromoCards);

        AdvertisementHolder advertisementHolder = listener.getAdvertisementHolder();
        if (advertisementHolder != null) {
            builder.setAvailableAdvertisementCount(advertisementHolder.getAdvertisementCount());
        }

        pages.addAll(builder.build());
    }

    /**
     * Treats a null page list as empty, which setPages allows.
     */
    private int getPagesCount() {
        return pages != null ? pages.size() : 0;
    }

    /**
     * Any position at or after the page count is the loading row, whatever needLoadingCell says.
     */
    @Override
    public int getItemViewType(int position) {
        int result;

        if (position < getPagesCount()) {
            HeadlineLayoutPage page = pages.get(position);
            HeadlineLayoutPage.CellType cellType = page.getCellType(0);

            if (cellType == HeadlineLayoutPage.CellType.ActionPromo) {
                result = getActionPromoViewType(page);
            } else if (cellType == HeadlineLayoutPage.CellType.Advertisement) {
                result = VIEW_TYPE_ADVERTISEMENT;
            } else {
                result = getHeadlineViewType(cellType);
            }
        } else {
            result = VIEW_TYPE_LOADING;
        }
        return result;
    }

    /**
     * Resolves the page's card through its action promo offset, so that offset must be within the
     * card list.
     */
    private int getActionPromoViewType(HeadlineLayoutPage page) {
        return getActionPromoViewType(this.actionPromoCards.get(page.getActionPromoOffset()).getCardType());
    }

    /**
     * Returns the first card of the type, so with duplicate types every cell of that type gets the
     * same card; null when none matches.
     */
    private ActionPromoCard getActionPromoCard(ActionPromoCard.ActionPromoType cardType) {
        for (ActionPromoCard card : actionPromoCards) {
            if(card.getCardType() == cardType) {
                return card;
            }
        }

        return null;
    }

    private int getHeadlineViewType(HeadlineLayoutPage.CellType cellType) {
        return (cellType == HeadlineLayoutPage.CellType.Large) ? VIEW_TYPE_HEADLINE_LARGE : VIEW_TYPE_HEADLINE;
    }

    private HeadlineLayoutPage.CellType getHeadlineCellType(int viewType) {
        boolean isLargeCell = (viewType == VIEW_TYPE_HEADLINE_LARGE);
        return (isLargeCell) ? HeadlineLayoutPage.CellType.Large : HeadlineLayoutPage.CellType.Normal;
    }

    /**
     * Any card type not listed throws, so a page for such a card fails as soon as its view type is
     * asked for.
     */
    private int getActionPromoViewType(ActionPromoCard.ActionPromoType cardType) {
        int result;
        switch (cardType) {
            case Intro:
                result = VIEW_TYPE_ACTION_PROMO_INTRO;
                break;
            case Welcome:
                result = VIEW_TYPE_ACTION_PROMO_WELCOME;
                break;
            case AddTopics:
                result = VIEW_TYPE_ACTION_PROMO_ADD_TOPICS;
                break;
            case CreateAccount:
                result = VIEW_TYPE_ACTION_PROMO_CREATE_ACCOUNT;
                break;
            case ConnectAccounts:
                result = VIEW_TYPE_ACTION_PROMO_CONNECT_ACCOUNT;
                break;
            case Saved:
                result = VIEW_TYPE_ACTION_PROMO_SAVED;
                break;
            case SoccerWidget:
                result = VIEW_TYPE_ACTION_PROMO_SOCCER_WIDGET;
                break;
            case SoccerSchedule:
                result = VIEW_TYPE_ACTION_PROMO_SOCCER_SCHEDULE;
                break;
            case SoccerMatch:
                result = VIEW_TYPE_ACTION_PROMO_SOCCER_MATCH;
                break;
            case Editions:
                result = VIEW_TYPE_ACTION_PROMO_EDITIONS;
                break;
            case Competition:
                result = VIEW_TYPE_ACTION_PROMO_COMPETITION;
                break;
            case SoccerIntro:
                result = VIEW_TYPE_ACTION_PROMO_SOCCER_INTRO;
                break;
            case SoccerHint:
                result = VIEW_TYPE_ACTION_PROMO_SOCCER_HINT;
                break;
            default:
                throw new RuntimeException("Card of this type is not support in list");
        }
        return result;
    }

    /**
     * Inverse of the card-type switch; any view type that is not a promo type throws.
     */
    private ActionPromoCard.ActionPromoType getActionPromoType(int viewType) {
        ActionPromoCard.ActionPromoType cardType;
        switch (viewType) {
            case VIEW_TYPE_ACTION_PROMO_INTRO:
                cardType = ActionPromoCard.ActionPromoType.Intro;
                break;
            case VIEW_TYPE_ACTION_PROMO_WELCOME:
                cardType = ActionPromoCard.ActionPromoType.Welcome;
                break;
            case VIEW_TYPE_ACTION_PROMO_ADD_TOPICS:
                cardType = ActionPromoCard.ActionPromoType.AddTopics;
                break;
            case VIEW_TYPE_ACTION_PROMO_CREATE_ACCOUNT:
                cardType = ActionPromoCard.ActionPromoType.CreateAccount;
                break;
            case VIEW_TYPE_ACTION_PROMO_CONNECT_ACCOUNT:
                cardType = ActionPromoCard.ActionPromoType.ConnectAccounts;
                break;
            case VIEW_TYPE_ACTION_PROMO_SAVED:
                cardType = ActionPromoCard.ActionPromoType.Saved;
                break;
            case VIEW_TYPE_ACTION_PROMO_SOCCER_WIDGET:
                cardType = ActionPromoCard.ActionPromoType.SoccerWidget;
                break;
            case VIEW_TYPE_ACTION_PROMO_SOCCER_SCHEDULE:
                cardType = ActionPromoCard.ActionPromoType.SoccerSchedule;
                break;
            case VIEW_TYPE_ACTION_PROMO_SOCCER_MATCH:
                cardType = ActionPromoCard.ActionPromoType.SoccerMatch;
                break;
            case VIEW_TYPE_ACTION_PROMO_EDITIONS:
                cardType = ActionPromoCard.ActionPromoType.Editions;
                break;
            case VIEW_TYPE_ACTION_PROMO_COMPETITION:
                cardType = ActionPromoCard.ActionPromoType.Competition;
                break;
            case VIEW_TYPE_ACTION_PROMO_SOCCER_INTRO:
                cardType = ActionPromoCard.ActionPromoType.SoccerIntro;
                break;
            case VIEW_TYPE_ACTION_PROMO_SOCCER_HINT:
                cardType = ActionPromoCard.ActionPromoType.SoccerHint;
                break;
            default:
                throw new RuntimeException("Card of this type is not support in list");
        }

        return cardType;
    }

    /**
     * parent is used only for the loading holder; other holders come from the factory without it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_HEADLINE:
            case VIEW_TYPE_HEADLINE_LARGE:
                HeadlineLayoutPage.CellType cellType = getHeadlineCellType(viewType);
                holder = cellFactory.getListHolder(cellType);
                break;
            case VIEW_TYPE_LOADING:
                holder = cellFactory.getListLoadingHolder(parent);
                break;
            case VIEW_TYPE_ADVERTISEMENT:
                holder = cellFactory.getAdvertisementHolder(HeadlineLayoutPage.CellType.Advertisement);
                break;
            default:
                ActionPromoCard.ActionPromoType actionCardType = getActionPromoType(viewType);
                ActionPromoCard actionCard = getActionPromoCard(actionCardType);
                holder = cellFactory.getActionPromoCell(actionCard, HeadlineLayoutPage.CellType.ActionPromo);
                // Lets promo cards size to their content.
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
        }

        // Advertisements get negative margins so they span the parent's padding; every other cell
        // gets the uniform cell margin.
        if (viewType == VIEW_TYPE_ADVERTISEMENT) {
            compensateAdvertisementMargins(holder, parent);
        } else {
            applyAdditionalMargins(holder);
        }

        return holder;
    }

    /**
     * Creates match-width, wrap-height params when the view has none, then sets the same margin on
     * every side.
     */
    private void applyAdditionalMargins(RecyclerView.ViewHolder holder) {
        RecyclerView.LayoutParams params =
                (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (params == null) {
            params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.setMargins(cellMargins,cellMargins,cellMargins,cellMargins);
        holder.itemView.setLayoutParams(params);
    }

    /**
     * Example: parent padding of 16 left and 24 right gives margins of -16 and -24, pulling the ad
     * to both edges; top and bottom margins are 0.
     */
    private void compensateAdvertisementMargins(RecyclerView.ViewHolder holder, ViewGroup parent) {
        RecyclerView.LayoutParams params =
            (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (params == null) {
            params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.setMargins(-parent.getPaddingLeft(),0,-parent.getPaddingRight(),0);
        holder.itemView.setLayoutParams(params);
    }

    /**
     * Returns null for positions past the last page, such as the loading row.
     */
    private HeadlineLayoutPage getLayoutPage(int position) {
        HeadlineLayoutPage page = (position < pages.size()) ? pages.get(position) : null;
        return page;
    }

    /**
     * Switches on the holder's view type from creation, which matches this position's current view
     * type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();

        switch (viewType) {
            case VIEW_TYPE_HEADLINE:
            case VIEW_TYPE_HEADLINE_LARGE:
                HeadlineLayoutPage.CellType cellType = getHeadlineCellType(viewType);
                HeadlineViewHolder headlineHolder = (HeadlineViewHolder)holder;
                HeadlineLayoutPage page = getLayoutPage(position);
                // The page's index offset selects the headline, so it must stay in range of the
                // current headline list.
                Headline headline = headlines.get(page.getIndexOffset());

                cellFactory.bindListHolder(headlineHolder, headline, cellType);
                break;
            case VIEW_TYPE_LOADING:
                LoadingViewHolder loadingHolder = (LoadingViewHolder)holder;

                cellFactory.bindLoadingHolder(loadingHolder);
                break;
            case VIEW_TYPE_ADVERTISEMENT:
                AdvertisementViewHolder advertisementViewHolder = (AdvertisementViewHolder)holder;
                HeadlineLayoutPage advertPage = getLayoutPage(position);
                // The page's advertisement offset selects which ad view the listener's holder
                // provides.
                int advertisementOffset = advertPage.getAdvertisementOffset();
                PublisherAdView view = listener.getAdvertisementHolder().getAdvertisementView(context,advertisementOffset);

                cellFactory.bindAdvertisementHolder(advertisementViewHolder,view);
                break;
            default:
                // The card is found by type, not by the page's action promo offset.
                ActionPromoCard.ActionPromoType actionCardType = getActionPromoType(viewType);
                ActionPromoCard actionCard = getActionPromoCard(actionCardType);
                View cellView = holder.itemView;
                cellFactory.bindActionPromoCell(cellView,actionCard);
                break;
        }
    }

    /**
     * Headline cells get their colours refreshed each time they attach, not only when bound.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_HEADLINE:
            case VIEW_TYPE_HEADLINE_LARGE:
                cellFactory.updateHeadlineViewColors((HeadlineViewHolder)holder);
            break;
        }

        // Looks at the page after this holder and asks the listener to prepare the ad for its
        // advertisement offset whatever that page's type; the last page and the loading row have
        // no next page, so nothing is prepared.
        HeadlineLayoutPage advertPage = getLayoutPage(holder.getAdapterPosition() + 1);
        if (advertPage != null) {
            int advertisementOffset = advertPage.getAdvertisementOffset();
            listener.prepareNextAdView(advertisementOffset);
        }
    }

    /**
     * Page count plus one when the loading row is on.
     */
    @Override
    public int getItemCount() {
        return getPagesCount() + ((needLoadingCell) ? 1 : 0);
    }

    /**
     * Gives the factory each recycled view so it can release per-view state before reuse.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        View view = holder.itemView;
        cellFactory.onRecycle(view);
    }

    /**
     * Thin delegates to the cell factory for views the caller already holds.
     */
    public void updateCellColors(View cellView) {
        cellFactory.updateViewColors(cellView);
    }

    public void updateActionPanelStates(View cellView, Headline headline) {
        cellFactory.updateActionPanelStates(cellView, headline);
    }

    public void bindErrorView(View errorView, HeadlinesGridStrategy layoutStrategy) {
        cellFactory.bindErrorView(errorView, layoutStrategy);
    }

    public boolean needUpdateErrorView(View errorView, HeadlinesGridStrategy layoutStrategy) {
        return cellFactory.needUpdateErrorView(errorView, layoutStrategy);
    }

    public void updateErrorView(View errorView, HeadlinesGridStrategy layoutStrategy) {
        cellFactory.updateErrorView(errorView, layoutStrategy);
    }

    public void hideActionPanel(View cellView) {
        cellFactory.hideActionPanelIfNeeded(cellView);
    }

    /**
     * Reports false when there is no cell factory instead of delegating.
     */
    public boolean isActionPanelVisible(View cellView) {
        return (cellFactory != null) ? cellFactory.isActionPanelVisible(cellView) : false;
    }
}
