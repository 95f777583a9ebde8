/*
 * Groups a flat list of soccer matches into one section per calendar day, then turns each day's
 * matches into schedule groups through SoccerScheduleDataBuilder. build first puts matches into
 * day buckets, then converts each bucket into a DateGroup that carries the day's date, a stage and
 * the built groups. Days are compared with two reused Calendar fields, so bucketing follows the
 * default time zone.
 */
package com.torberel.news360app.controller.soccer.details.matches;

import com.torberel.news360app.controller.cellfactory.headline.SoccerScheduleDataBuilder;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerStage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SoccerMatchesDataBuilder {

    private SoccerScheduleDataBuilder scheduleDataBuilder;

    /**
     * Scratch calendars that isSameDate reuses on every comparison instead of allocating new ones;
     * each call overwrites their state.
     */
    private Calendar cal1 = Calendar.getInstance();
    private Calendar cal2 = Calendar.getInstance();

    public SoccerMatchesDataBuilder() {
        scheduleDataBuilder = new SoccerScheduleDataBuilder();
    }

    /**
     * Output order follows the first appearance of each day in the input; an empty input gives an
     * empty list.
     */
    public List<DateGroup> build(List<SoccerMatch> matches) {
        List<DateGroup> dateGroups = new ArrayList<>();
        List<MatchGroup> matchGroups = buildMatchGroups(matches);
        for (MatchGroup matchGroup : matchGroups) {
            dateGroups.add(createDateGroup(matchGroup));
        }
        return dateGroups;
    }

    private DateGroup createDateGroup(MatchGroup matchGroup) {
        List<SoccerScheduleDataBuilder.Group> groups = scheduleDataBuilder.build(matchGroup.matches, 0);
        return new DateGroup(matchGroup.date, matchGroup.stage, groups);
    }

    /**
     * A match joins any earlier bucket with the same day, not only the previous one: start dates
     * of Jan 5, Jan 6 and Jan 5 give two buckets, and the Jan 5 bucket holds the first and third
     * matches.
     */
    private List<MatchGroup> buildMatchGroups(List<SoccerMatch> matches) {
        List<MatchGroup> result = new ArrayList<>();
        for (int i = 0; i < matches.size(); i++) {
            SoccerMatch match = matches.get(i);
            MatchGroup matchGroup = ensureMatchGroup(match, result);
            matchGroup.matches.add(match);
        }
        return result;
    }

    private MatchGroup ensureMatchGroup(SoccerMatch match, List<MatchGroup> result) {
        MatchGroup matchGroup = findGroup(match, result);
        if (matchGroup == null) {
            Date date = match.getStartDate();
            // The bucket's date and stage come from its first match; later matches on the same day
            // join this bucket under that first stage, even if their own stage differs.
            matchGroup = new MatchGroup(date, match.getStage());
            result.add(matchGroup);
        }
        return matchGroup;
    }

    /**
     * Linear scan that returns the first bucket whose day matches, or null when none does.
     */
    private MatchGroup findGroup(SoccerMatch match, List<MatchGroup> result) {
        for (MatchGroup group : result) {
            if (isSameDate(group.date, match.getStartDate())) {
                return group;
            }
        }
        return null;
    }

    private boolean isSameDate(Date date1, Date date2) {
        cal1.setTime(date1);
        cal2.setTime(date2);
        // Day of year and year must both match, so the same date in different years stays in
        // separate buckets.
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    @SuppressWarnings("checkstyle:VisibilityModifier")
    public static class DateGroup {
        public DateGroup(Date date, SoccerStage stage, List<SoccerScheduleDataBuilder.Group> groups) {
            this.date = date;
            this.stage = stage;
            this.groups = groups;
        }
        public Date date;
        public SoccerStage stage;
        public List<SoccerScheduleDataBuilder.Group> groups;
    }

    /**
     * Mutable bucket used only during grouping; matches keeps input order.
     */
    private static class MatchGroup {
        public MatchGroup(Date date, SoccerStage stage) {
            this.date = date;
            this.stage = stage;
        }
        public Date date;
        public SoccerStage stage;
        public List<SoccerMatch> matches = new ArrayList<>();
    }

}
