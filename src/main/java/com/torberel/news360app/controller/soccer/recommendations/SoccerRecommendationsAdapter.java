/*
 * Turns a flat list of soccer entities into typed RecyclerView rows. setEntities groups the
 * entities with SoccerRecommendationsBuilder and flattens each group into CellInfo rows: a header
 * hint, then for each league a league row framed by dividers, its teams, a "more" row and a
 * spacer, and optionally a footer hint. A row's viewType decides both which holder is created and
 * how it is bound. League and team rows go through the shared SoccerEntityCellBinder; the other
 * rows are styled from the main color scheme. Tapping a more row reports that row's league to the
 * adapter's Listener.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

import java.util.ArrayList;
import java.util.List;

public class SoccerRecommendationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These constants double as CellInfo.viewType values and as RecyclerView view types, so
     * holders are created and reused per constant.
     */
    protected static final int HINT_HEADER_CELL_TYPE = 0;
    protected static final int HINT_FOOTER_CELL_TYPE = 1;
    protected static final int LEAGUE_CELL_TYPE = 2;
    protected static final int TEAM_CELL_TYPE = 3;
    protected static final int MORE_CELL_TYPE = 4;
    protected static final int DIVIDER_CELL_TYPE = 5;
    protected static final int SPACE_CELL_TYPE = 6;

    /**
     * The constructor configures this binder with a fixed league subtitle and no team subtitles,
     * overwriting any earlier setting on a shared binder.
     */
    protected SoccerEntityCellBinder binder;
    protected Listener listener;
    protected Context context;
    /**
     * Replaced as a whole by buildCells. An adapter position indexes this list directly.
     */
    protected List<CellInfo> cells = new ArrayList<>();
    /**
     * Read on every header bind, so a change shows on the next rebind of the header.
     */
    private boolean needHeaderExtraTopSpace;
    /**
     * Read only in buildCells, so a change takes effect on the next setEntities call.
     */
    private boolean needFooter = true;

    private final SoccerRecommendationsAdapterHelper helper = new SoccerRecommendationsAdapterHelper();

    public SoccerRecommendationsAdapter(Context context, SoccerEntityCellBinder binder) {
        this.context = context;
        this.binder = binder;

        binder.setLeagueSubtitle(context.getResources().getString(R.string.soccer_recommendations_league_subtitle));
        binder.setShowTeamSubtitles(false);
    }

    public void setNeedHeaderExtraTopSpace(boolean needHeaderExtraTopSpace) {
        this.needHeaderExtraTopSpace = needHeaderExtraTopSpace;
    }

    public void setNeedFooter(boolean needFooter) {
        this.needFooter = needFooter;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setEntities(List<SoccerEntity> entities) {
        buildCells(entities);
        // The whole list is rebuilt, so the adapter signals a full data change rather than
        // item-level changes.
        notifyDataSetChanged();
    }

    /**
     * Example: one group with league L and teams A and B gives header, divider, L, divider, A, B,
     * divider, more(L), divider, space and footer, 11 rows in all. When the builder returns no
     * groups, only the header and the optional footer remain.
     */
    private void buildCells(List<SoccerEntity> entities) {
        SoccerRecommendationsBuilder builder = new SoccerRecommendationsBuilder();
        List<SoccerRecommendationsBuilder.TeamGroup> teamGroups = builder.build(entities);

        cells = new ArrayList<>();
        cells.add(new CellInfo(HINT_HEADER_CELL_TYPE));

        for (SoccerRecommendationsBuilder.TeamGroup teamGroup : teamGroups) {
            cells.add(new CellInfo(DIVIDER_CELL_TYPE));
            cells.add(new CellInfo(teamGroup.league));
            cells.add(new CellInfo(DIVIDER_CELL_TYPE));
            for (SoccerTeam team : teamGroup.teams) {
                cells.add(new CellInfo(team));
            }

            // add more button
            cells.add(new CellInfo(DIVIDER_CELL_TYPE));
            // Built through the league constructor so the row carries its league, then retyped as
            // a more row, whose click reports that league.
            SoccerRecommendationsAdapter.CellInfo moreCellInfo = new SoccerRecommendationsAdapter.CellInfo(teamGroup.league);
            moreCellInfo.viewType = SoccerRecommendationsAdapter.MORE_CELL_TYPE;
            cells.add(moreCellInfo);
            cells.add(new CellInfo(DIVIDER_CELL_TYPE));
            cells.add(new CellInfo(SPACE_CELL_TYPE));
        }

        if (needFooter) {
            cells.add(new CellInfo(HINT_FOOTER_CELL_TYPE));
        }
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public int getItemViewType(int position) {
        return cells.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type that buildCells emits has a matching branch below.
        RecyclerView.ViewHolder holder = null;

        if (viewType == HINT_HEADER_CELL_TYPE) {
            View view = helper.inflateCell(R.layout.soccer_recommendations_hint_header, parent);
            holder = new HintHolder(view);

        } else if (viewType == HINT_FOOTER_CELL_TYPE) {
            View view = helper.inflateCell(R.layout.soccer_recommendations_hint_footer, parent);
            holder = new HintFooter(view);

        } else if (viewType == LEAGUE_CELL_TYPE) {
            View view = helper.inflateCell(R.layout.soccer_recommendation_cell, parent);
            holder = new SoccerEntityCellHolder(view);
            // Only league rows get a semi-bold title. Team rows share the layout but keep its
            // default typeface, and because holders are reused per view type the typeface does not
            // leak to them.
            FontsManager fontsManager = FontsManager.getInstance(context);
            Typeface typeface = fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold);
            ((SoccerEntityCellHolder) holder).title.setTypeface(typeface);

        } else if (viewType == TEAM_CELL_TYPE) {
            View view = helper.inflateCell(R.layout.soccer_recommendation_cell, parent);
            holder = new SoccerEntityCellHolder(view);

        } else if (viewType == MORE_CELL_TYPE) {
            View view = helper.inflateCell(R.layout.soccer_recommendations_more_cell, parent);
            holder = new MoreHolder(view);

        } else if (viewType == DIVIDER_CELL_TYPE) {
            View view = createDividerView(parent.getContext());
            holder = new DividerHolder(view);

        } else if (viewType == SPACE_CELL_TYPE) {
            View view = createSpaceView(parent.getContext());
            holder = new SpaceHolder(view);

        }

        return holder;
    }

    private View createDividerView(Context context) {
        View view = new View(context);
        // A full-width 1dp line; its color is applied at bind time.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UIUtils.convertDipToPixels(1)));
        return view;
    }

    private View createSpaceView(Context context) {
        View view = new View(context);
        // A 10dp gap. SPACE_CELL_TYPE has no branch in onBindViewHolder, so this view is never
        // styled.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UIUtils.convertDipToPixels(10)));
        return view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == LEAGUE_CELL_TYPE) {
            SoccerEntityCellHolder leagueHolder = (SoccerEntityCellHolder) holder;
            CellInfo cellInfo = cells.get(position);
            // Padding is reapplied on every bind: 12dp for league rows here and 8dp for team rows
            // below.
            helper.applyPadding(holder, helper.getMediumPadding());
            binder.bindSoccerCell(leagueHolder, cellInfo.league);

        } else if (holder.getItemViewType() == TEAM_CELL_TYPE) {
            SoccerEntityCellHolder teamHolder = (SoccerEntityCellHolder) holder;
            CellInfo cellInfo = cells.get(position);
            helper.applyPadding(holder, helper.getDefaultPadding());
            binder.bindSoccerCell(teamHolder, cellInfo.team);

        } else if (holder.getItemViewType() == HINT_HEADER_CELL_TYPE) {
            HintHolder hintHolder = (HintHolder) holder;
            updateHintHeaderTopPadding(hintHolder);
            updateHintHeaderColors(hintHolder);

        } else if (holder.getItemViewType() == HINT_FOOTER_CELL_TYPE) {
            updateHintFooterColors((HintFooter) holder);

        } else if (holder.getItemViewType() == DIVIDER_CELL_TYPE) {
            updateDividerColors((DividerHolder) holder);

        } else if (holder.getItemViewType() == MORE_CELL_TYPE) {
            MoreHolder moreHolder = (MoreHolder) holder;
            updateMoreColors(moreHolder);

            final CellInfo cellInfo = cells.get(position);
            updateMoreListener(moreHolder, cellInfo);
        }
    }

    private void updateHintHeaderTopPadding(HintHolder hintHolder) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) hintHolder.title.getLayoutParams();

        // The margin is set to 17dp or 0 on every bind, so turning the flag off also clears the
        // extra space on a reused header.
        int additionalMargin = needHeaderExtraTopSpace ? 17 : 0;
        marginLayoutParams.topMargin = (int) UIUtils.convertDipToPixels(additionalMargin);
    }

    private void updateHintHeaderColors(HintHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme();
        holder.title.setTextColor(colorScheme.getSoccerHintHeaderColor());
    }

    private void updateHintFooterColors(HintFooter holder) {
        MainColorScheme colorScheme = getMainColorScheme();
        holder.title.setTextColor(colorScheme.getSoccerHintHeaderColor());
        // The footer text and its ball image are rebuilt on every bind, so the ball follows the
        // current color scheme.
        holder.setBallDrawable(colorScheme.getSoccerRecommendationsBallDrawable());
    }

    private void updateDividerColors(DividerHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme();
        int color = colorScheme.getSoccerRecommendationsDividerColor();
        holder.itemView.setBackgroundColor(color);
    }

    private void updateMoreColors(MoreHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme();
        final Context context = holder.itemView.getContext();

        int bgColor = colorScheme.getSoccerCellBackground();
        // The text color comes from the accent color resource, not from the color scheme; only the
        // background follows the scheme.
        int textColor = ContextCompat.getColor(context, R.color.accent_color);

        holder.textView.setBackgroundColor(bgColor);
        holder.textView.setTextColor(textColor);
    }

    private void updateMoreListener(MoreHolder holder, final CellInfo cellInfo) {
        // A new click listener is installed on each bind and captures this row's CellInfo, so a
        // reused holder reports the league it currently shows.
        holder.textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadMoreClick(cellInfo.league);
                }
            }
        });
    }

    private ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(context);
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    public class HintHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public HintHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);

            Context context = itemView.getContext();
            FontsManager fontsManager = FontsManager.getInstance(context);
            Typeface typeface = fontsManager.getDefaultTypeface();

            title.setTypeface(typeface);
        }
    }

    public class HintFooter extends RecyclerView.ViewHolder {
        public TextView title;

        public HintFooter(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);

            Context context = itemView.getContext();
            FontsManager fontsManager = FontsManager.getInstance(context);
            Typeface typeface = fontsManager.getDefaultTypeface();
            title.setTypeface(typeface);
        }

        private void setBallDrawable(Drawable drawable) {
            // The formatted string resource is expected to contain this marker. Its range is
            // covered by the image span. For example, a marker found at index 10 spans indexes 10
            // to 16, because the marker is 6 characters long.
            String ball = "[BALL]";
            String text = title.getResources().getString(R.string.soccer_recommendations_hint_footer, GlobalDefs.APP_NAME);
            int ballStartIndex = text.indexOf(ball);
            int ballEndIndex = ballStartIndex + ball.length();

            // ImageSpan draws within the drawable's bounds, so they are set to its intrinsic size
            // first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // ALIGN_BASELINE aligns the image's bottom with the text baseline.
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(text);
            spannableStringBuilder.setSpan(imageSpan, ballStartIndex, ballEndIndex, 0);

            title.setText(spannableStringBuilder);
        }
    }

    public class MoreHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public MoreHolder(View itemView) {
            super(itemView);
            // The more layout's root view is the TextView itself.
            textView = (TextView) itemView;
        }
    }

    public class DividerHolder extends RecyclerView.ViewHolder {

        public DividerHolder(View itemView) {
            super(itemView);
        }
    }

    public class SpaceHolder extends RecyclerView.ViewHolder {

        public SpaceHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Only the field matching viewType is filled in; the rest stay null. League rows and more rows
     * both carry a league.
     */
    public class CellInfo {
        int viewType;
        SoccerLeague league;
        SoccerTeam team;

        public CellInfo(int viewType) {
            this.viewType = viewType;
        }

        public CellInfo(SoccerLeague league) {
            this.viewType = LEAGUE_CELL_TYPE;
            this.league = league;
        }

        public CellInfo(SoccerTeam team) {
            this.viewType = TEAM_CELL_TYPE;
            this.team = team;
        }
    }

    interface Listener {
        void onLoadMoreClick(SoccerLeague league);
    }
}
