/*
 * Fills a soccer match cell's views from a SoccerMatch: team names, optional team images, a top
 * line, and either the kick-off time or the score. bindSoccerCell picks one of three states from
 * the match's dates and time: not started, finished, or in progress. A match that fits none of
 * them only gets its names and images. A single Calendar is reused for every date computation, so
 * each read of its fields must follow the setTime it depends on. Team images go through an
 * ImageBinder that forwards load requests to the listener, and colors and the placeholder come
 * from the application color scheme unless a placeholder is set explicitly.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.modern.SoccerMatchCellViewHolder;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.entity.soccer.SoccerTime;
import com.torberel.news360app.model.loader.ImageBinder;
import com.torberel.news360app.tools.Constants;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SoccerMatchCellBinder {
    /**
     * Shared scratch calendar whose state is overwritten by each date computation below;
     * setCalendar replaces it.
     */
    private Calendar calendar = Calendar.getInstance();
    
    private ImageBinder imageBinder;
    private Drawable explicitPlaceholder;
    private ImageBinder.Listener listener;
    /**
     * When true, the top line is hidden for matches that have not started or have finished, while
     * in-progress matches always show it.
     */
    private boolean isTopInfoOnlyForCurrentMatches;

    public SoccerMatchCellBinder() {
        super();
        // The wrapper reads listener at call time, so setListener may come after construction, and
        // requests made while no listener is set are dropped.
        imageBinder = new ImageBinder(new ImageBinder.Listener() {
            @Override
            public void loadImage(Image img, ImageCommand.ImageSize size, ImageCompletion completion) {
                if (listener != null) {
                    listener.loadImage(img, size, completion);
                }
            }
        });
    }

    public void setTopInfoOnlyForCurrentMatches(boolean topInfoOnlyForCurrentMatches) {
        this.isTopInfoOnlyForCurrentMatches = topInfoOnlyForCurrentMatches;
    }

    public void setExplicitPlaceholder(Drawable placeholder) {
        this.explicitPlaceholder = placeholder;
    }
    
    /**
     * Names are bound first because they apply in every state. The order of the checks matters: a
     * match whose server date is still before its start counts as not started even if it has an
     * end date. A started match with neither an end date nor a time leaves the top line and score
     * as they were.
     */
    public void bindSoccerCell(SoccerMatchCellViewHolder holder, SoccerMatch match) {

        bindNames(holder, match);
        
        Date matchStartDate = match.getStartDate();
        SoccerTime time = match.getTime();

        // Date.compareTo gives -1 only when the server date is strictly earlier than the start, so
        // a match starting exactly at server time counts as started.
        boolean isMatchNotStarted = match.getServerDate().compareTo(matchStartDate) == -1;
        boolean isMatchFinished = match.getEndDate() != null;

        if (isMatchNotStarted) {
            bindNotStartedMatch(holder, match);
        } else if (isMatchFinished) {
            bindFinishedMatch(holder, match);
        } else if (time != null) {
            bindCurrentMatch(holder, match);
        }

        // Images are bound only when the holder shows them, and the widget adapter turns them off
        // for its cells.
        if (holder.areImagesVisible()) {
            bindImages(holder, match);
        }
    }

    private void bindNames(SoccerMatchCellViewHolder holder, SoccerMatch match) {
        Resources resources = holder.root.getResources();
        String unknownTeamName = resources.getString(R.string.ap_soccer_match_cell_unknown_team_name);

        SoccerTeam homeTeam = match.getHomeTeam();
        SoccerTeam awayTeam = match.getAwayTeam();

        // A missing team shows the localized unknown-team name instead of its own.
        String homeName = homeTeam != null ? homeTeam.getName() : unknownTeamName;
        String awayName = awayTeam != null ? awayTeam.getName() : unknownTeamName;

        holder.leftTeam.setText(homeName);
        holder.rightTeam.setText(awayName);
    }
    
    private void bindImages(SoccerMatchCellViewHolder holder, SoccerMatch match) {
        SoccerTeam homeTeam = match.getHomeTeam();
        SoccerTeam awayTeam = match.getAwayTeam();

        // A missing team gives a null image rather than an exception.
        Image homeImage = homeTeam != null ? homeTeam.getImage() : null;
        Image awayImage = awayTeam != null ? awayTeam.getImage() : null;

        Drawable placeholder = getSoccerPlaceholder(holder.itemView.getContext());

        imageBinder.bind(holder.leftImage, placeholder, homeImage, ImageCommand.ImageSize.SMALL);
        imageBinder.bind(holder.rightImage, placeholder, awayImage, ImageCommand.ImageSize.SMALL);
    }

    private Drawable getSoccerPlaceholder(Context context) {
        // An explicit placeholder takes precedence over the color scheme's drawable.
        return explicitPlaceholder != null ? explicitPlaceholder : getMainColorScheme(context).getSoccerPlaceholderDrawable();
    }
    
    private void bindNotStartedMatch(SoccerMatchCellViewHolder holder, SoccerMatch match) {
        Resources res = holder.root.getResources();

        Date matchStart = match.getStartDate();
        Date currentDate = getCurrentDate();

        // The two day-of-month values are read one after the other from the shared calendar. The
        // calendar is left on matchStart, and the time line below reads it from there.
        calendar.setTime(currentDate);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(matchStart);
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (isTopInfoOnlyForCurrentMatches) {
            holder.topInfo.setVisibility(View.GONE);
        } else {
            holder.topInfo.setVisibility(View.VISIBLE);

            String topString;
            // Both conditions are needed: under 24 hours away and the same day of month. For
            // example, at 10:00 on the 5th, a 20:00 start that day shows the not-started string,
            // while 09:00 on the 6th, only 23 hours away, shows the date. Only the day of month is
            // compared, not the month or year.
            boolean shouldBeMatchNotStartedString = (matchStart.getTime() - currentDate.getTime() < DateUtils.DAY_IN_MILLIS) && (currentDay == startDay);
            if (shouldBeMatchNotStartedString) {
                topString = res.getString(R.string.ap_soccer_match_cell_not_started);
            } else {
                topString = getDateString(matchStart, res);
            }

            holder.topInfo.setText(topString);
        }

        // Hour and minute come from the calendar still holding matchStart, since getDateString
        // also sets it to matchStart, so this shows the kick-off time in the calendar's time zone.
        // Locale.US keeps the digits ASCII.
        String timeFormat = res.getString(R.string.ap_soccer_match_cell_time_template);
        holder.setTimeInfo(String.format(Locale.US,
                                         timeFormat,
                                         calendar.get(Calendar.HOUR_OF_DAY),
                                         calendar.get(Calendar.MINUTE)));
    }

    /**
     * Formats the month's short name in the resources' current locale followed by the day of
     * month. This also moves the shared calendar to date.
     */
    private String getDateString(Date date, Resources res) {
        calendar.setTime(date);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, getCurrentLocale(res));
        return String.format(Locale.US, "%s %d", month, dayOfMonth);
    }
    
    /**
     * Overridable clock, used by the not-started check in place of the match's server date.
     */
    protected Date getCurrentDate() {
        return new Date();
    }

    /**
     * When Constants.SUPPORT_NOUGAT is set, the first entry of the configuration's locale list is
     * used, and otherwise the single legacy locale.
     */
    private Locale getCurrentLocale(Resources resources) {
        return Constants.SUPPORT_NOUGAT
               ? resources.getConfiguration().getLocales().get(0)
               : resources.getConfiguration().locale;
    }
    
    /**
     * Shows the end date as the top line unless it is hidden, then the final score.
     */
    private void bindFinishedMatch(SoccerMatchCellViewHolder holder, SoccerMatch match) {

        if (isTopInfoOnlyForCurrentMatches) {
            holder.topInfo.setVisibility(View.GONE);
        } else {
            String topString = getFinishedMatchTopString(holder, match);
            holder.topInfo.setVisibility(View.VISIBLE);
            holder.topInfo.setText(topString);
        }

        setGoalInfo(holder, match);
    }

    private String getFinishedMatchTopString(SoccerMatchCellViewHolder holder, SoccerMatch match) {
        Resources res = holder.root.getResources();
        return getDateString(match.getEndDate(), res);
    }

    /**
     * The top line is chosen in priority order: penalties, then half-time, then running time.
     * Half-time is inferred from a first-period match that is not active. The top line is always
     * shown here, whatever isTopInfoOnlyForCurrentMatches says.
     */
    private void bindCurrentMatch(SoccerMatchCellViewHolder holder, SoccerMatch match) {
        Resources res = holder.root.getResources();

        String currentMatchTopString;
        // Non-null here, because bindSoccerCell calls this only when getTime is non-null.
        SoccerTime time = match.getTime();

        boolean isPenaltyTime = match.getPeriod() == SoccerMatch.Period.Penalty;
        boolean isInHalfTime = match.getPeriod() == SoccerMatch.Period.First && !match.isActive();

        if (isPenaltyTime) {
            currentMatchTopString = res.getString(R.string.ap_soccer_match_cell_penalty);
        } else if (isInHalfTime) {
            currentMatchTopString = res.getString(R.string.ap_soccer_match_cell_halftime);
        } else {
            // Regular and additional are integer-divided by 60, so regular 2730 and additional 150
            // give 45 and 2. The overtime template is used only when additional is above 0.
            boolean isInOverTime = time.getAdditional() > 0;
            String template = res.getString(isInOverTime ? R.string.ap_soccer_match_cell_in_progress_with_overtime_template
                                                         : R.string.ap_soccer_match_cell_in_progress_template);
            currentMatchTopString = String.format(Locale.US, template,
                                                  time.getRegular() / 60,
                                                  time.getAdditional() / 60);
        }

        holder.topInfo.setVisibility(View.VISIBLE);
        holder.topInfo.setText(currentMatchTopString);
        setGoalInfo(holder, match);
    }

    /**
     * The score is formatted home first, then away, in the same order as the left and right team
     * names.
     */
    private void setGoalInfo(SoccerMatchCellViewHolder holder, SoccerMatch match) {
        Resources res = holder.root.getResources();
        String scoreTemplate = res.getString(R.string.ap_soccer_match_cell_score_template);
        holder.setGoalInfo(String.format(Locale.US,
                                         scoreTemplate,
                                         match.getHomeTeamScore(),
                                         match.getAwayTeamScore()));
    }
    
    /**
     * Clears the four text views only; images and visibility are left as they were. The cell must
     * carry a SoccerMatchCellViewHolder under R.id.cell_holder.
     */
    public void clearMatchCell(View cell) {
        SoccerMatchCellViewHolder holder = (SoccerMatchCellViewHolder) cell.getTag(R.id.cell_holder);

        holder.leftTeam.setText(null);
        holder.rightTeam.setText(null);
        holder.topInfo.setText(null);
        holder.bottomInfo.setText(null);
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setListener(ImageBinder.Listener listener) {
        this.listener = listener;
    }

    /**
     * One title color is applied to all four text views, and the background comes from the same
     * scheme.
     */
    public void applyColorScheme(SoccerMatchCellViewHolder holder) {
        Context context = holder.root.getContext();

        MainColorScheme colorScheme = getMainColorScheme(context);
        int textColor = colorScheme.getSoccerCellTitleColor();
        holder.leftTeam.setTextColor(textColor);
        holder.rightTeam.setTextColor(textColor);
        holder.topInfo.setTextColor(textColor);
        holder.bottomInfo.setTextColor(textColor);

        holder.root.setBackgroundColor(colorScheme.getSoccerCellBackground());
    }

    /**
     * Both the placeholder and the colors resolve the scheme through this method, so overriding it
     * changes both.
     */
    public ColorSchemeManager getColorSchemeManager(Context context) {
        return ColorSchemeManager.getInstance(context);
    }

    private MainColorScheme getMainColorScheme(Context context) {
        return getColorSchemeManager(context).getApplicationColorScheme().getMainColorScheme();
    }
}
