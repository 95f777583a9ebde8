/*
 * Splits a soccer match's event list into pages for a ViewPager, fitting as many events on each
 * page as the available height allows. measurePages computes the page boundaries from the
 * per-event heights that the cell binder reports, and the result is cached in pages. getCount,
 * createPage and bindPage all read that same cache. Either setter recomputes the cache before
 * notifyDataSetChanged, and because getItemPosition answers POSITION_NONE, every shown page is
 * rebuilt against the new boundaries. Space left on the last page is padded with cells tied to no
 * event, which are cleared instead of filled.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.modern.SoccerEventCellViewHolder;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.entity.soccer.events.SoccerEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SoccerMatchAdapter extends PagerAdapter {

    private SoccerMatch match;
    /**
     * Height one page can hold, in the same units as the binder's event heights; it stays 0 until
     * set, and remeasurePages packs against it.
     */
    private int availableHeight = 0;

    private Context context;
    private SoccerEventCellBinder cellBinder = new SoccerEventCellBinder();
    private List<PageInfo> pages = new ArrayList<>();

    public SoccerMatchAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only a real change remeasures, so repeated layout passes with the same height do not rebuild
     * every page.
     */
    public void setAvailableHeight(int availableHeight) {
        if (this.availableHeight != availableHeight) {
            this.availableHeight = availableHeight;
            remeasurePages();
            notifyDataSetChanged();
        }
    }

    /**
     * Compared by reference, so passing the same instance after its events changed does not
     * remeasure.
     */
    public void setMatch(SoccerMatch match) {
        if (this.match != match) {
            this.match = match;
            remeasurePages();
            notifyDataSetChanged();
        }
    }

    /**
     * Indexes at or past the end give null, which is how padding cells at the tail of the last
     * page are represented.
     */
    private SoccerEvent getEvent(int index) {
        List<SoccerEvent> events = getEvents();
        return index < events.size() ? events.get(index) : null;
    }

    private List<SoccerEvent> getEvents() {
        // With no match the adapter behaves as empty, with no pages and zero heights.
        return this.match != null ? match.getEvents() : Collections.<SoccerEvent>emptyList();
    }

    /**
     * Sums the heights of the first eventsCount events, capped at the list size. For example,
     * heights 80, 80 and 120 with eventsCount 5 give 280.
     */
    public int getFirstEventsHeight(int eventsCount) {
        List<SoccerEvent> events = getEvents();

        int firstEventsCount = Math.min(events.size(), eventsCount);

        int height = 0;
        for (int i = 0; i < firstEventsCount; i++) {
            height += getEventHeight(events.get(i));
        }
        return height;
    }

    /**
     * Lets a caller try a height without touching the cached pages or notifying observers.
     */
    public int getSupposedPageCount(int availableHeight) {
        return measurePages(availableHeight).size();
    }

    private void remeasurePages() {
        this.pages = measurePages(availableHeight);
    }

    /**
     * Packs greedily: events fill a page in order until the next one does not fit, then a new page
     * starts at that event. For example, with availableHeight 300 and four events of height 100,
     * the fourth event finds freeHeight 0, so page (offset 0, size 3) is closed. The last page
     * then starts at offset 3 with 200 free, and if an empty cell is 50 high, four padding cells
     * make it (3, 5).
     */
    private List<PageInfo> measurePages(int availableHeight) {
        List<PageInfo> pages = new ArrayList<>();

        int freeHeight = availableHeight;
        List<SoccerEvent> events = getEvents();
        int offset = 0;
        int pageSize = 0;
        for (int i = 0; i < events.size(); i++) {
            SoccerEvent event = events.get(i);

            int eventHeight = getEventHeight(event);
            // The event that did not fit opens the next page, so it is moved rather than dropped.
            if (freeHeight < eventHeight) {
                pages.add(new PageInfo(offset, pageSize));

                freeHeight = availableHeight;
                offset = i;
                pageSize = 0;
            }

            pageSize += 1;
            freeHeight -= eventHeight;
        }
        // An empty event list yields no pages at all. freeHeight can be negative when one event is
        // taller than a page, and the clamp keeps the padding count from going negative.
        if (pageSize > 0) {
            // fill the remaining space of the last page with empty cells
            pageSize += (Math.max(0, freeHeight) / getEventHeight(null));
            pages.add(new PageInfo(offset, pageSize));
        }

        return pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is built and bound before being attached, and the returned view is the key that
        // isViewFromObject compares against.
        LinearLayout page = createPage(container.getContext(), position);
        bindPage(page, position);

        container.addView(page);
        return page;
    }

    private LinearLayout createPage(Context context, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);

        PageInfo pageInfo = pages.get(position);
        // Indexes past the last event give null events, so the binder creates the padding cells as
        // empty cells.
        for (int i = pageInfo.offset; i < pageInfo.offset + pageInfo.size; i++) {
            SoccerEvent event = getEvent(i);
            page.addView(cellBinder.createEventCell(event, page), createCellParams(event));
        }

        return page;
    }

    private void bindPage(ViewGroup viewGroup, int position) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            // Child i of the page corresponds to event offset + i, which holds because createPage
            // added the cells in that order.
            SoccerEvent event = getEvent(pages.get(position).offset + i);
            bindCell(view, event);
        }
    }

    /**
     * A non-null event implies match is set, since events come only from the match. The cell is
     * bound as the home side when the event's team id equals the home team's id, and with no home
     * team isHomeTeam is false.
     */
    protected void bindCell(View view, SoccerEvent event) {
        if (event != null) {
            SoccerTeam homeTeam = match.getHomeTeam();
            boolean isHomeTeam = homeTeam != null && event.getTeamId().equals(homeTeam.getId());

            cellBinder.bindEventCell(view, event, isHomeTeam);
        } else {
            cellBinder.clearEventCell(view);
        }
    }

    /**
     * Expects the pager's children to be pages built by createPage, with each cell carrying a
     * SoccerEventCellViewHolder under R.id.cell_holder.
     */
    public void updatePageLayouts(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) viewGroup.getChildAt(i);
            updateCellLayouts(child);
        }
    }

    public void updateCellLayouts(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) viewGroup.getChildAt(i);
            SoccerEventCellViewHolder holder = (SoccerEventCellViewHolder) child.getTag(R.id.cell_holder);
            holder.updateLayout();
        }
    }

    /**
     * Each cell gets a fixed height equal to its measured event height, plus weight 1, so any
     * space left in the page is shared evenly among the cells.
     */
    private LinearLayout.LayoutParams createCellParams(SoccerEvent event) {
        int eventHeight = getEventHeight(event);
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, eventHeight, 1);
    }

    /**
     * Resolved with the adapter's own context both when measuring and when laying out, so page
     * packing and cell heights use the same values.
     */
    private int getEventHeight(SoccerEvent event) {
        return cellBinder.getEventHeight(event, context.getResources());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the ViewPager to discard every page on notifyDataSetChanged, since page
        // boundaries may have moved.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Describes one page by the index of its first event and its number of cells, padding cells
     * included.
     */
    private class PageInfo {
        int offset;
        int size;

        PageInfo(int offset, int size) {
            this.offset = offset;
            this.size = size;
        }
    }
}
