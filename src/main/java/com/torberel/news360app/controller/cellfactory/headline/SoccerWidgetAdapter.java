/*
 * Pages a flat list of soccer matches into a ViewPager, with each page holding exactly
 * maxCellCount match cells stacked vertically at equal weight. Page p shows the maxCellCount
 * matches starting at p * maxCellCount. Cells past the end of the list on the last page are
 * cleared rather than removed, so every page has the same number of rows. Match cells are inflated
 * here with images turned off, filled by SoccerMatchCellBinder, and a tap reports the match to the
 * listener. Changing the list or the cell count notifies the pager, and POSITION_NONE makes it
 * rebuild every page.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.modern.SoccerMatchCellViewHolder;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;

import java.util.ArrayList;
import java.util.List;

public class SoccerWidgetAdapter extends PagerAdapter {

    private List<SoccerMatch> matches = new ArrayList<>();
    private int maxCellCount = 0;

    private Listener listener;

    private SoccerMatchCellBinder cellBinder = new SoccerMatchCellBinder();

    public void setMaxCellCount(int maxCellCount) {
        if (this.maxCellCount != maxCellCount) {
            this.maxCellCount = maxCellCount;
            notifyDataSetChanged();
        }
    }

    public int getMaxCellCount() {
        return this.maxCellCount;
    }

    public void setMatches(List<SoccerMatch> matches) {
        // Compared by reference, so changing the current list in place does not notify the pager.
        if (this.matches != matches) {
            this.matches = matches;
            notifyDataSetChanged();
        }
    }

    public List<SoccerMatch> getMatches() {
        return matches;
    }

    /**
     * Returns a subList view of one page's matches; for example, with 7 matches and maxCellCount
     * 3, position 2 gives index 6 only. position must be below getCount, or offset runs past the
     * list size.
     */
    public List<SoccerMatch> getMatches(int position) {
        int offset = position * maxCellCount;
        int endIndex = Math.min(matches.size(), offset + maxCellCount);
        return matches.subList(offset, endIndex);
    }

    @Override
    public int getCount() {
        // Uses ceiling division, so 7 matches at 3 per page give 3 pages. A cell count of 0 gives
        // no pages rather than dividing by zero.
        int pages = maxCellCount > 0 ? (int) Math.ceil((double) matches.size() / maxCellCount) : 0;
        return pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = createPage(container.getContext());
        bindPage(page, position);

        container.addView(page);
        return page;
    }

    private LinearLayout createPage(Context context) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);

        // Every page gets maxCellCount cells, even a partly filled last page, so rows line up
        // across pages.
        for (int i = 0; i < maxCellCount; i++) {
            ViewGroup cell = createMatchCell(page);
            page.addView(cell, createCellParams());
        }

        return page;
    }

    private void bindPage(ViewGroup viewGroup, int position) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            // Global index of the cell; for example, cell 1 on page 2 at 3 per page is match 7,
            // which is cleared when only 7 matches exist.
            int matchIndex = maxCellCount * position + i;

            if (matchIndex < matches.size()) {
                bindMatchCell(view, matchIndex);
            } else {
                clearMatchCell(view);
            }
        }
    }

    private ViewGroup createMatchCell(ViewGroup parent) {
        Context context = parent.getContext();
        ViewGroup cell = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.action_promo_match_cell, parent, false);

        SoccerMatchCellViewHolder holder = new SoccerMatchCellViewHolder(cell);
        // Images are hidden, so bindSoccerCell skips loading team images for these cells.
        holder.setImagesVisible(false);
        // The holder is stored under R.id.cell_holder, where bindMatchCellContent, the binder's
        // clearMatchCell and updateCellLayouts look it up.
        cell.setTag(R.id.cell_holder, holder);

        return cell;
    }

    private void bindMatchCell(View cell, int index) {
        SoccerMatch match = matches.get(index);
        bindMatchCellListener(cell, match);
        bindMatchCellContent(cell, match);
    }

    /**
     * The match is captured when the cell is bound, while listener is read at click time, so a
     * later setListener still takes effect.
     */
    private void bindMatchCellListener(View cell, final SoccerMatch match) {
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.soccerCellPressed(match);
                }
            }
        });
    }

    private void bindMatchCellContent(View cell, final SoccerMatch match) {
        SoccerMatchCellViewHolder holder = (SoccerMatchCellViewHolder) cell.getTag(R.id.cell_holder);
        cellBinder.bindSoccerCell(holder, match);
    }

    private void clearMatchCell(View cell) {
        // The background is removed as well as the texts.
        cell.setBackgroundDrawable(null);
        cellBinder.clearMatchCell(cell);
    }

    /**
     * Expects the pager's children to be pages from createPage, with each cell carrying a holder.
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
            SoccerMatchCellViewHolder holder = (SoccerMatchCellViewHolder) child.getTag(R.id.cell_holder);
            holder.updateLayout();
        }
    }

    private LinearLayout.LayoutParams createCellParams() {
        // Height 0 with weight 1 makes all cells share the page height equally, whatever their
        // content.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and recreate every page on notifyDataSetChanged, since the list or
        // the cell count may have changed.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Receives the match of a tapped cell.
     */
    interface Listener {
        void soccerCellPressed(SoccerMatch match);
    }
}
