/*
 * One soccer match: its teams, scores, league, stage, clock, period, dates and event list, with
 * identity taken only from eventId. writeToParcel and the public parcel constructor walk the
 * fields in one fixed order after Entity's data, so each read must line up with its write. Nested
 * objects travel as Parcelables loaded with their own class's loader, the period travels as its
 * enum ordinal, dates travel as epoch milliseconds, and the events list is filled in place.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.soccer.events.SoccerEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SoccerMatch extends Entity {

    private static final long serialVersionUID = -1041554362200413169L;

    /**
     * CREATOR and the public constructor both rebuild a match from a parcel, and both depend on
     * the field order in writeToParcel.
     */
    public static final Parcelable.Creator<SoccerMatch> CREATOR = new Parcelable.Creator<SoccerMatch>() {
        @Override
        public SoccerMatch createFromParcel(Parcel parcel) {
            return new SoccerMatch(parcel);
        }

        @Override
        public SoccerMatch[] newArray(int size) {
            return new SoccerMatch[size];
        }
    };

    /**
     * Parceled by ordinal, so reordering or inserting constants changes how periods already in a
     * parcel are read back.
     */
    public enum Period {
        None, First, Second, Overtime, Penalty
    };

    /**
     * Starts as an empty string rather than null, so equals and hashCode work on a match built
     * with the no-argument constructor.
     */
    private String eventId = "";
    private SoccerTeam homeTeam;
    private int homeTeamScore;
    private SoccerTeam awayTeam;
    private int awayTeamScore;
    private SoccerLeague league;
    private SoccerStage stage;
    private String trackingCode = "";
    private boolean isActive;
    private SoccerTime time;
    private Period period = Period.None;
    private Date serverDate;
    private Date startDate;
    private Date endDate;
    /**
     * Non-null from the start because the parcel constructor fills it with readList instead of
     * assigning a new list.
     */
    private List<SoccerEvent> events = new ArrayList<SoccerEvent>();

    public SoccerMatch() {

    }

    public SoccerMatch(Parcel source) {
        super(source);
        eventId = source.readString();
        homeTeam = source.readParcelable(SoccerTeam.class.getClassLoader());
        homeTeamScore = source.readInt();
        awayTeam = source.readParcelable(SoccerTeam.class.getClassLoader());
        awayTeamScore = source.readInt();
        league = source.readParcelable(SoccerLeague.class.getClassLoader());
        stage = source.readParcelable(SoccerStage.class.getClassLoader());
        trackingCode = source.readString();
        // Any positive int reads as active, and writeToParcel only writes 1 or 0.
        isActive = source.readInt() > 0 ? true : false;
        time = source.readParcelable(SoccerTime.class.getClassLoader());
        // Turns the stored ordinal back into a Period. For example, 2 becomes Second.
        period = Period.values()[source.readInt()];
        serverDate = new Date(source.readLong());
        startDate = new Date(source.readLong());
        // A stored 0 stands for no end date, so it becomes null here. This mirrors the 0 written
        // for a null endDate.
        long end = source.readLong();
        endDate = end != 0 ? new Date(end) : null;
        // Appends into the existing events list, using SoccerEvent's class loader to resolve each
        // element's concrete class.
        source.readList(events, SoccerEvent.class.getClassLoader());
    }

    public SoccerMatch(String matchId) {
        super();
        this.eventId = matchId;
    }

    /**
     * The order of writes here is the contract the parcel constructor reads against: eventId, home
     * team and score, away team and score, league, stage, trackingCode, the active flag, time,
     * period, the three dates, then events.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(eventId);
        dest.writeParcelable(homeTeam, flags);
        dest.writeInt(homeTeamScore);
        dest.writeParcelable(awayTeam, flags);
        dest.writeInt(awayTeamScore);
        dest.writeParcelable(league, flags);
        dest.writeParcelable(stage, flags);
        dest.writeString(trackingCode);
        dest.writeInt(isActive ? 1 : 0);
        dest.writeParcelable(time, flags);
        dest.writeInt(period.ordinal());
        // serverDate and startDate are written directly as milliseconds, while endDate alone maps
        // null to 0.
        dest.writeLong(serverDate.getTime());
        dest.writeLong(startDate.getTime());
        dest.writeLong(endDate != null ? endDate.getTime() : 0);
        dest.writeList(events);
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public SoccerTeam getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(SoccerTeam homeTeam) {
        this.homeTeam = homeTeam;
    }

    public int getHomeTeamScore() {
        return homeTeamScore;
    }

    public void setHomeTeamScore(int homeTeamScore) {
        this.homeTeamScore = homeTeamScore;
    }

    public SoccerTeam getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(SoccerTeam awayTeam) {
        this.awayTeam = awayTeam;
    }

    public int getAwayTeamScore() {
        return awayTeamScore;
    }

    public void setAwayTeamScore(int awayTeamScore) {
        this.awayTeamScore = awayTeamScore;
    }

    public SoccerLeague getLeague() {
        return league;
    }

    public void setLeague(SoccerLeague league) {
        this.league = league;
    }

    public SoccerStage getStage() {
        return stage;
    }

    public void setStage(SoccerStage stage) {
        this.stage = stage;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public SoccerTime getTime() {
        return time;
    }

    public void setTime(SoccerTime time) {
        this.time = time;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public Date getServerDate() {
        return serverDate;
    }

    public void setServerDate(Date serverDate) {
        this.serverDate = serverDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<SoccerEvent> getEvents() {
        return events;
    }

    public void setEvents(List<SoccerEvent> events) {
        this.events = events;
    }

    /**
     * Two matches are equal exactly when their eventIds are equal, whatever their scores, teams or
     * events. hashCode uses the same string, so matches stay consistent as keys in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof SoccerMatch == false) {
            return false;
        }
        SoccerMatch another = (SoccerMatch) o;
        return eventId.equals(another.eventId);
    }

    @Override
    public int hashCode() {
        return eventId.hashCode();
    }
}
