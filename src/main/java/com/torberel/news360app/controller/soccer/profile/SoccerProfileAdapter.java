/*
 * Shows the user's followed soccer leagues and teams as a flat list of cells: a header for each
 * group, one cell per theme, and a final show-more button. setThemes rebuilds the cell list
 * through SoccerProfileDataBuilder and then refreshes the list view, with a full reload the first
 * time and a DiffUtil diff afterwards. The view type of each cell selects its holder and how it is
 * bound. The same cell list also drives divider decisions and theme lookup. Colors are read from
 * the application's current main color scheme each time a header or the button is bound.
 */
package com.torberel.news360app.controller.soccer.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.soccer.recommendations.SoccerEntityCellBinder;
import com.torberel.news360app.controller.soccer.recommendations.SoccerEntityCellHolder;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsAdapterHelper;
import com.torberel.news360app.controller.soccer.recommendations.league.DividerDecorator;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.tools.font.FontsManager;

import java.util.ArrayList;
import java.util.List;

public class SoccerProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One row of the list. Header cells use isLeagueHeader, entity cells use theme, and the
     * show-more cell carries only its view type; theme stays null except in entity cells.
     */
    static class CellInfo {
        public int viewType;

        public Theme theme;
        public boolean isLeagueHeader;

        public CellInfo(boolean isLeagueHeader) {
            this.viewType = VIEW_TYPE_HEADER;
            this.isLeagueHeader = isLeagueHeader;
        }

        public CellInfo(Theme theme) {
            this.viewType = VIEW_TYPE_ENTITY;
            this.theme = theme;
        }

        public CellInfo(int viewType) {
            this.viewType = viewType;
        }
    }

    public interface Listener {
        void onShowMoreClicked();
    }

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ENTITY = 1;
    private static final int VIEW_TYPE_MORE = 2;

    private Context context;
    private Listener listener;

    private SoccerEntityCellBinder binder;

    /**
     * Starts empty so that the first setThemes does a full reload; after any build it holds at
     * least the show-more cell.
     */
    private List<CellInfo> cells = new ArrayList<>();
    private final SoccerRecommendationsAdapterHelper helper = new SoccerRecommendationsAdapterHelper();

    public SoccerProfileAdapter(Context context, SoccerEntityCellBinder binder) {
        this.context = context;
        this.binder = binder;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setThemes(List<SoccerLeague> displayLeagues, List<Theme> themes) {
        // The previous list is kept because buildCells replaces the cells field with a new list,
        // and the diff compares the two.
        List<CellInfo> oldCells = cells;
        buildCells(displayLeagues, themes);
        // The old list is empty only before the first build, because every build appends the
        // show-more cell; from then on, every call goes through DiffUtil.
        if (oldCells.size() == 0) {
            notifyDataSetChanged();
        } else {
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(oldCells, cells));
            diffResult.dispatchUpdatesTo(this);
        }
    }

    /**
     * For a leagues group with L1 and a teams group with T1 and T2, the cells are header(leagues),
     * L1, header(teams), T1, T2, show-more, six in total.
     */
    private void buildCells(List<SoccerLeague> displayLeagues, List<Theme> themes) {
        List<SoccerProfileDataBuilder.Group> groups = new SoccerProfileDataBuilder().build(displayLeagues, themes);

        cells = new ArrayList<>();

        for (SoccerProfileDataBuilder.Group group : groups) {
            cells.add(new CellInfo(group.isLeagueGroup));

            for (Theme theme : group.themes) {
                cells.add(new CellInfo(theme));
            }
        }
        // The show-more cell is appended even when there are no groups, so the list is never empty
        // after a build.
        cells.add(new CellInfo(VIEW_TYPE_MORE));
    }

    @Override
    public int getItemViewType(int position) {
        return cells.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                View headerCell = inflateCell(R.layout.soccer_profile_manager_header_cell, parent);
                return new HeaderCellViewHolder(headerCell);
            case VIEW_TYPE_ENTITY:
                View entityCell = inflateCell(R.layout.soccer_recommendation_cell, parent);
                return new SoccerEntityCellHolder(entityCell);
            case VIEW_TYPE_MORE:
                View moreCell = inflateCell(R.layout.soccer_profile_manager_footer_cell, parent);
                return new MoreCellViewHolder(moreCell);
            default:
                return null;
        }
    }

    private View inflateCell(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_HEADER:
                bindHeaderHolder((HeaderCellViewHolder) holder, position);
                break;
            case VIEW_TYPE_ENTITY:
                int padding;
                // League cells use the helper's default padding and every other entity uses its
                // medium padding; the padding is set on each bind because RecyclerView reuses
                // holders across cells.
                if (cells.get(position).theme.getSoccerEntity() instanceof SoccerLeague) {
                    padding = helper.getDefaultPadding();
                } else {
                    padding = helper.getMediumPadding();
                }
                helper.applyPadding(holder, padding);
                bindEntityHolder((SoccerEntityCellHolder) holder, position);
                break;
            case VIEW_TYPE_MORE:
                bindMoreCell((MoreCellViewHolder) holder);
                break;
        }
    }

    private void bindHeaderHolder(HeaderCellViewHolder headerHolder, int position) {
        CellInfo cellInfo = cells.get(position);
        String title = getHeaderText(cellInfo.isLeagueHeader);
        headerHolder.title.setText(title);
        updateHeaderColors(headerHolder);
    }

    private void updateHeaderColors(HeaderCellViewHolder headerHolder) {
        MainColorScheme colorScheme = getMainColorScheme();
        headerHolder.title.setTextColor(colorScheme.getSoccerPopularHeaderColor());
    }

    private void bindMoreCell(MoreCellViewHolder viewHolder) {
        updateMoreCellColors(viewHolder);
        // A new click listener is set on every bind. It reads the listener field at click time, so
        // a listener set later still receives clicks.
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShowMoreClicked();
                }
            }
        });
    }

    private void updateMoreCellColors(MoreCellViewHolder viewHolder) {
        MainColorScheme colorScheme = getMainColorScheme();
        viewHolder.button.setBackground(colorScheme.getSoccerProfileManagerButtonBg());
        viewHolder.button.setTextColor(colorScheme.getSearchTextColor());
    }

    private void bindEntityHolder(SoccerEntityCellHolder cellHolder, int position) {
        CellInfo cellInfo = cells.get(position);
        binder.bindSoccerCell(cellHolder, cellInfo.theme.getSoccerEntity());
    }

    private String getHeaderText(boolean isLeagueHeader) {
        int titleId = isLeagueHeader
                ? R.string.soccer_profile_manager_leagues_header : R.string.soccer_profile_manager_teams_header;

        return context.getString(titleId);
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    static class HeaderCellViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public HeaderCellViewHolder(View itemView) {
            super(itemView);
            // The root view of the header layout is itself the title TextView.
            this.title = (TextView) itemView;
            updateTypeface(itemView.getContext());
        }

        protected void updateTypeface(Context context) {
            FontsManager fontsManager = FontsManager.getInstance(context);
            Typeface typeface = fontsManager.getDefaultTypeface();
            title.setTypeface(typeface);
        }
    }

    static class MoreCellViewHolder extends RecyclerView.ViewHolder {

        public TextView button;

        public MoreCellViewHolder(View itemView) {
            super(itemView);
            this.button = (TextView) itemView.findViewById(R.id.button);
        }

        protected void updateTypeface(Context context) {
            FontsManager fontsManager = FontsManager.getInstance(context);
            Typeface typeface = fontsManager.getDefaultTypeface();
            button.setTypeface(typeface);
        }

    }

    /**
     * Builds a divider decorator whose decision for each view comes from needShowDivider, using
     * this adapter's current cells.
     */
    public DividerDecorator getDecorator(Drawable drawable) {
        DividerDecorator decorator = new DividerDecorator(drawable);
        decorator.setListener(new DividerDecorator.Listener() {
            @Override
            public boolean needShowDivider(View view) {
                return SoccerProfileAdapter.this.needShowDivider(view);
            }
        });
        return decorator;
    }

    private boolean needShowDivider(View view) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = layoutParams.getViewAdapterPosition();

        // Views that are being removed or are not yet laid out have no adapter position, and they
        // get no divider.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }

        CellInfo cellInfo = cells.get(position);
        int nextIndex = position + 1;
        CellInfo next = nextIndex < cells.size() ? cells.get(nextIndex) : null;
        // The next cell ends the run of theme cells when it is a header, the show-more cell, or
        // missing.
        boolean lastItem = next == null || next.viewType != VIEW_TYPE_ENTITY;

        boolean isThemeCell = cellInfo.viewType == VIEW_TYPE_ENTITY;
        boolean lastThemeInGroup = isThemeCell && lastItem;

        boolean isHeader = cellInfo.viewType == VIEW_TYPE_HEADER;

        // Dividers go under every header and under the last theme of each group. In the six-cell
        // example above, positions 0, 1, 2 and 4 get one, while T1 at position 3 and the show-more
        // cell at position 5 do not.
        return lastThemeInGroup || isHeader;
    }

    /**
     * Scans the cells in order and returns the first theme whose soccer entity equals the given
     * one, or null when no cell holds it. Header and show-more cells are passed over because their
     * theme is null.
     */
    public Theme getTheme(SoccerEntity entity) {
        for (CellInfo cellInfo : cells) {
            Theme theme = cellInfo.theme;
            if (theme != null && entity.equals(theme.getSoccerEntity())) {
                return theme;
            }
        }

        return null;
    }

    /**
     * Tells DiffUtil how the old and new cell lists relate; it matches cells by identity and
     * reports every matched pair as unchanged.
     */
    public static class DiffCallback extends DiffUtil.Callback {

        private List<CellInfo> oldCells;
        private List<CellInfo> newCells;

        public DiffCallback(List<CellInfo> oldCells, List<CellInfo> newCells) {
            this.oldCells = oldCells;
            this.newCells = newCells;
        }

        @Override
        public int getOldListSize() {
            return oldCells.size();
        }

        @Override
        public int getNewListSize() {
            return newCells.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return areCellsTheSame(oldCells.get(oldItemPosition), newCells.get(newItemPosition));
        }

        /**
         * Two cells match when their view types are equal and, in addition, theme cells have equal
         * theme getId() values and header cells are both league headers or both team headers. Any
         * two show-more cells match.
         */
        private boolean areCellsTheSame(CellInfo oldCell, CellInfo newCell) {
            boolean sameViewTypes = oldCell.viewType == newCell.viewType;
            boolean sameCellContents = true;

            if (sameViewTypes && isThemeCell(newCell)) {
                sameCellContents = oldCell.theme.getId() == newCell.theme.getId();
            }

            if (sameViewTypes && newCell.viewType == VIEW_TYPE_HEADER) {
                sameCellContents = oldCell.isLeagueHeader == newCell.isLeagueHeader;
            }

            return sameViewTypes && sameCellContents;
        }

        private boolean isThemeCell(CellInfo cell) {
            return cell.viewType == VIEW_TYPE_ENTITY;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Always true, so the diff never rebinds matched cells; only insertions, removals and
            // moves are dispatched.
            return true;
        }

    }

    private ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(context);
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

}
