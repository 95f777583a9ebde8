/*
 * Flattens a list of matches into rows for a RecyclerView, using SoccerMatchesDataBuilder to group
 * them by date and then by league. Each date group gives a header row with its stage, each league
 * group may give a league header, and each match gives its own row. An optional loading row
 * follows the last cell. updateMatches rebuilds every cell but reports changes to the list only as
 * rows added or removed at the end, plus a refresh of the old or new loader position. Colors come
 * from ColorSchemeManager, and match and league taps go to the Listener.
 */
package com.torberel.news360app.controller.soccer.details.matches;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.SoccerLeagueCellBinder;
import com.torberel.news360app.controller.cellfactory.headline.SoccerMatchCellBinder;
import com.torberel.news360app.controller.cellfactory.headline.SoccerScheduleDataBuilder;
import com.torberel.news360app.controller.cellfactory.modern.SoccerLeagueCellViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.SoccerMatchCellViewHolder;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerStage;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.utils.ViewColorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SoccerMatchesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row view types. VIEW_TYPE_LOADING is never stored in cells; it is reported only for the
     * position just past the last cell.
     */
    private static final int VIEW_TYPE_DATE_HEADER = 0;
    private static final int VIEW_TYPE_LEAGUE_HEADER = 1;
    private static final int VIEW_TYPE_MATCH = 2;
    private static final int VIEW_TYPE_LOADING = 3;

    private Context context;

    private List<CellInfo> cells = new ArrayList<>();
    private SoccerMatchCellBinder matchBinder = new SoccerMatchCellBinder();
    private SoccerLeagueCellBinder leagueBinder = new SoccerLeagueCellBinder();

    /**
     * needLoadingCell adds one row after the cells. needLeagueHeaders is read only while cells are
     * being built, so changing it affects the next rebuild only.
     */
    private boolean needLoadingCell = false;
    private boolean needLeagueHeaders = false;

    private Listener listener;

    /**
     * Shared by getHeaderDateString, which overwrites its time on every call.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Formats an English weekday abbreviation followed by the day and month numbers joined by a
     * dot.
     */
    private SimpleDateFormat headerDateFormat = new SimpleDateFormat("EEE, dd.MM", Locale.US);

    public SoccerMatchesAdapter(Context context) {
        super();

        this.context = context;
    }

    /**
     * Besides storing the listener, this hands it to both binders and limits the match binder's
     * top info to current matches. Without this call, taps on cells report to no one.
     */
    public void setListener(Listener listener) {
        this.listener = listener;

        matchBinder.setTopInfoOnlyForCurrentMatches(true);
        matchBinder.setListener(listener);
        leagueBinder.setListener(listener);
    }

    /**
     * Clears cells and both flags and redraws everything at once. This avoids the end-only change
     * reporting that updateMatches uses.
     */
    public void reset() {
        needLoadingCell = false;
        needLeagueHeaders = false;
        cells = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * The old row count and old loader index are captured before the flag changes, because
     * getItemCount depends on needLoadingCell. For example, 10 cells plus a loader give 11 rows
     * and loader index 10.
     */
    public void updateMatches(List<SoccerMatch> matches, boolean needLoadingCell) {
        int prevItemCount = getItemCount();
        int loaderCellIndex = this.needLoadingCell ? prevItemCount - 1 : -1;

        this.needLoadingCell = needLoadingCell;

        rebuildCells(matches, prevItemCount, loaderCellIndex);
    }

    /**
     * Builds the cells first so that getItemCount, read inside notifyDataChanges, already reflects
     * the new list.
     */
    private void rebuildCells(List<SoccerMatch> matches, int originalItemCount, int originalLoaderCellIndex) {
        buildCells(matches);

        notifyDataChanges(originalItemCount, originalLoaderCellIndex);
    }

    /**
     * A new list replaces the old one, so rows bound earlier are not changed by the rebuild
     * itself.
     */
    private void buildCells(List<SoccerMatch> matches) {
        SoccerMatchesDataBuilder dataBuilder = new SoccerMatchesDataBuilder();
        List<SoccerMatchesDataBuilder.DateGroup> groups = dataBuilder.build(matches);

        cells = new ArrayList<>();

        for (SoccerMatchesDataBuilder.DateGroup dateGroup : groups) {
            cells.add(new CellInfo(dateGroup.date, dateGroup.stage));
            for (SoccerScheduleDataBuilder.Group leagueGroup : dateGroup.groups) {
                if (needLeagueHeaders) {
                    cells.add(new CellInfo(leagueGroup.league));
                }
                for(SoccerMatch match : leagueGroup.matches) {
                    cells.add(new CellInfo(match));
                }
            }
        }
    }

    /**
     * Take 10 cells plus a loader (11 rows) growing to 15 plus a loader (16 rows): index 10 is
     * refreshed and 5 rows are inserted at 11. Take 11 rows shrinking to 7 cells plus a loader (8
     * rows): the change is -3, index 7 (the new loader) is refreshed and 3 rows are removed at 8.
     */
    private void notifyDataChanges(int originalItemCount, int originalLoaderCellIndex) {
        int sizeChange = getItemCount() - originalItemCount;

        if (sizeChange >= 0) {
            if (originalLoaderCellIndex != -1) {
                notifyItemChanged(originalLoaderCellIndex);
            }
            notifyItemRangeInserted(originalItemCount, sizeChange);
        } else {
            if (needLoadingCell) {
                notifyItemChanged(originalItemCount + sizeChange - 1);
            }
            notifyItemRangeRemoved(originalItemCount + sizeChange, -sizeChange);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past cells.size() is the trailing loading row.
        return position < cells.size() ?
            cells.get(position).viewType : VIEW_TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type defined above has a case, so holder is set for each value that
        // getItemViewType can return.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case VIEW_TYPE_DATE_HEADER :
                holder = createSoccerMatchDateHeaderViewHolder(parent);
                break;
            case VIEW_TYPE_LEAGUE_HEADER: {
                holder = createSoccerLeagueViewHolder(parent);
                break;
            }
            case VIEW_TYPE_MATCH: {
                holder = createSoccerMatchViewHolder(parent);
                break;
            }
            case VIEW_TYPE_LOADING: {
                holder = createLoadingViewHolder(parent);
                break;
            }
        }

        return holder;
    }

    private SoccerMatchCellViewHolder createSoccerMatchViewHolder(ViewGroup parent) {
        View v = inflateCell(R.layout.action_promo_match_cell, parent);

        SoccerMatchCellViewHolder holder = new SoccerMatchCellViewHolder((FrameLayout) v);
        // Hides the top divider, tags the view with its holder under R.id.cell_holder, and
        // replaces the layout's height with a fixed dimension.
        holder.topDivider.setVisibility(View.GONE);
        v.setTag(R.id.cell_holder, holder);
        v.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.soccer_match_cell_height);

        return holder;
    }

    private SoccerMatchHeaderCellViewHolder createSoccerMatchDateHeaderViewHolder(ViewGroup parent) {
        View v = inflateCell(R.layout.soccer_match_header_cell, parent);

        return new SoccerMatchHeaderCellViewHolder(v);
    }

    private SoccerLeagueCellViewHolder createSoccerLeagueViewHolder(ViewGroup parent) {
        View v = inflateCell(R.layout.action_promo_league_cell, parent);

        return new SoccerLeagueCellViewHolder(v);
    }

    private RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent) {
        View v = inflateCell(R.layout.personalized_intro_loading_cell, parent);

        return new LoadingViewHolder(v);
    }

    private View inflateCell(int resId, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the parent without attaching gives the row its parent's layout params, which the
        // height and margin changes below modify. RecyclerView then attaches the row itself.
        return inflater.inflate(resId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the holder's own view type, which RecyclerView sets from getItemViewType
        // for this position.
        switch (viewHolder.getItemViewType()) {
            case VIEW_TYPE_DATE_HEADER: {
                bindMatchDateHeaderCell((SoccerMatchHeaderCellViewHolder) viewHolder, position);
                break;
            }
            case VIEW_TYPE_LEAGUE_HEADER: {
                bindLeagueHeaderCell((SoccerLeagueCellViewHolder) viewHolder, position);
                break;
            }
            case VIEW_TYPE_MATCH: {
                bindMatchCell((SoccerMatchCellViewHolder) viewHolder, position);
                break;
            }
            case VIEW_TYPE_LOADING: {
                bindLoadingCell((LoadingViewHolder) viewHolder);
                break;
            }
        }
    }

    private void bindMatchCell(SoccerMatchCellViewHolder holder, int position) {
        // Captured in a final local so the click reports the match bound now. The click handler is
        // replaced on every bind, so a recycled row never reports its earlier match.
        final SoccerMatch match = cells.get(position).match;

        matchBinder.bindSoccerCell(holder, match);
        matchBinder.applyColorScheme(holder);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the tap happens, so a listener set after binding is
                // still used.
                if (listener != null) {
                    listener.onSoccerMatchPressed(match);
                }
            }
        });
    }

    private void bindMatchDateHeaderCell(SoccerMatchHeaderCellViewHolder holder, int position) {
        CellInfo cellInfo = cells.get(position);

        String dateString = getHeaderDateString(cellInfo);

        holder.dateTextView.setText(dateString);
        holder.stageTextView.setText(cellInfo.stage.getName());

        updateSoccerMathDateHeaderColors(holder);
    }

    /**
     * Compares the cell's day of year and year with the current date. The cell reads "today" on
     * the same day, "tomorrow" on the next day, and otherwise shows the formatted date.
     */
    private String getHeaderDateString(CellInfo cellInfo) {
        calendar.setTime(getCurrentDate());

        int todayDay = calendar.get(Calendar.DAY_OF_YEAR);
        int todayYear = calendar.get(Calendar.YEAR);

        calendar.setTime(cellInfo.date);

        int curCellDay = calendar.get(Calendar.DAY_OF_YEAR);
        int curCellYear = calendar.get(Calendar.YEAR);

        boolean isSameYear = curCellYear == todayYear;

        if (todayDay == curCellDay && isSameYear) {
            return context.getString(R.string.soccer_header_today);
        } else if (todayDay + 1 == curCellDay && isSameYear) {
            return context.getString(R.string.soccer_header_tomorrow);
        } else {
            return headerDateFormat.format(cellInfo.date);
        }
    }

    /**
     * The only place this class reads the current time, so an override can fix the "today" and
     * "tomorrow" comparison.
     */
    protected Date getCurrentDate() {
        return new Date();
    }

    private void updateSoccerMathDateHeaderColors(SoccerMatchHeaderCellViewHolder holder) {
        // Looked up on every bind and recolor, so rows pick up the current scheme each time.
        final MainColorScheme colorScheme = getMainColorScheme(holder.root.getContext());

        holder.dateTextView.setTextColor(colorScheme.getSoccerPopularHeaderColor());
        holder.stageTextView.setTextColor(colorScheme.getSoccerHintHeaderColor());
    }

    public ColorSchemeManager getColorSchemeManager(Context context) {
        return ColorSchemeManager.getInstance(context);
    }

    private MainColorScheme getMainColorScheme(Context context) {
        return getColorSchemeManager(context).getApplicationColorScheme().getMainColorScheme();
    }

    private void bindLeagueHeaderCell(SoccerLeagueCellViewHolder holder, int position) {
        CellInfo cellInfo = cells.get(position);
        leagueBinder.bind(holder, cellInfo.league, true);
        leagueBinder.applyColorScheme(holder);

        // Adds an 8 dp gap when a league header follows a match row, separating league groups
        // under the same date. Directly under a date header, or at position 0, the margin is reset
        // to 0 because recycled rows may carry the old margin.
        int topMargin = 0;
        if (position >= 1 && cells.get(position - 1).viewType != VIEW_TYPE_DATE_HEADER) {
            topMargin = (int) UIUtils.convertDipToPixels(8);
        }
        ((ViewGroup.MarginLayoutParams)holder.root.getLayoutParams()).topMargin = topMargin;
    }

    private void bindLoadingCell(LoadingViewHolder holder) {
        // The loading row only needs its progress bar tinted, so binding and recoloring do the
        // same thing.
        ViewColorUtils.updateProgressBarColor(holder.progressBar);
    }

    @Override
    public int getItemCount() {
        // For example, 12 cells with a loader make 13 rows.
        return cells.size() + (needLoadingCell ? 1 : 0);
    }

    /**
     * Does not redraw anything; it takes effect at the next updateMatches.
     */
    public void setNeedLeagueHeaders(boolean needLeagueHeaders) {
        this.needLeagueHeaders = needLeagueHeaders;
    }

    /**
     * Recolors an attached row without rebinding its data, mirroring the color step of each bind.
     */
    public void updateViewColors(RecyclerView.ViewHolder viewHolder) {
        switch (viewHolder.getItemViewType()) {
            case VIEW_TYPE_DATE_HEADER: {
                updateSoccerMathDateHeaderColors((SoccerMatchHeaderCellViewHolder) viewHolder);
                break;
            }
            case VIEW_TYPE_LEAGUE_HEADER: {
                leagueBinder.applyColorScheme((SoccerLeagueCellViewHolder) viewHolder);
                break;
            }
            case VIEW_TYPE_MATCH: {
                matchBinder.applyColorScheme((SoccerMatchCellViewHolder) viewHolder);
                break;
            }
            case VIEW_TYPE_LOADING: {
                bindLoadingCell((LoadingViewHolder) viewHolder);
                break;
            }
        }
    }

    /**
     * Describes one row. Only the fields for its viewType are set: date and stage for a date
     * header, league for a league header, match for a match row. The rest stay null.
     */
    public class CellInfo {
        int viewType;
        SoccerLeague league;
        SoccerMatch match;
        Date date;
        SoccerStage stage;

        public CellInfo(Date date, SoccerStage stage) {
            viewType = VIEW_TYPE_DATE_HEADER;
            this.date = date;
            this.stage = stage;
        }

        public CellInfo(SoccerLeague league) {
            viewType = VIEW_TYPE_LEAGUE_HEADER;
            this.league = league;
        }

        public CellInfo(SoccerMatch match) {
            viewType = VIEW_TYPE_MATCH;
            this.match = match;
        }
    }

    public class SoccerMatchHeaderCellViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView dateTextView;
        public TextView stageTextView;

        public SoccerMatchHeaderCellViewHolder(View v) {
            super(v);
            root = v;

            dateTextView = (TextView)v.findViewById(R.id.date);
            stageTextView = (TextView)v.findViewById(R.id.stage);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);

            progressBar = (ProgressBar)v.findViewById(R.id.loader);
        }
    }

    /**
     * Also receives the league-header events from SoccerLeagueCellBinder.Listener, since
     * setListener hands the same object to both binders.
     */
    public interface Listener extends SoccerLeagueCellBinder.Listener {

        void onSoccerMatchPressed(SoccerMatch match);

    }
}
