/*
 * Holds one standings row and carries it through a Parcel after the Entity part: rank, team,
 * points, match counts, goals and goal difference, read back in exactly the order written.
 */
package com.torberel.news360app.model.entity.soccer;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.entity.Entity;

/**
 * One team's row in a standings table; the goal difference is kept as the server sends it.
 */
public class SoccerRanking extends Entity {

    private static final long serialVersionUID = 6031977436591108302L;

    public static final Parcelable.Creator<SoccerRanking> CREATOR = new Parcelable.Creator<SoccerRanking>() {
        @Override
        public SoccerRanking createFromParcel(Parcel parcel) {
            return new SoccerRanking(parcel);
        }

        @Override
        public SoccerRanking[] newArray(int size) {
            return new SoccerRanking[size];
        }
    };

    /**
     * Every number is stored as given; nothing here checks that played equals won + lost + drawn
     * or ties points to results.
     */
    private int rank;
    private SoccerTeam team;
    private int points;
    private int played;
    private int won;
    private int lost;
    private int drawn;
    private int goalsFor;
    private int goalsAgainst;
    /**
     * Not computed from goalsFor and goalsAgainst, so it stays exactly as received and nothing
     * keeps it in step with those two counts.
     */
    private String goalDifference;

    public SoccerRanking() {

    }

    protected SoccerRanking(Parcel source) {
        super(source);
        rank = source.readInt();
        // The team is read with SoccerTeam's class loader from the class name written with it; a
        // null team comes back as null.
        team = source.readParcelable(SoccerTeam.class.getClassLoader());
        points = source.readInt();
        played = source.readInt();
        won = source.readInt();
        lost = source.readInt();
        drawn = source.readInt();
        goalsFor = source.readInt();
        goalsAgainst = source.readInt();
        goalDifference = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(rank);
        // The team sits between rank and points, so moving it on one side alone shifts every int
        // read after it.
        dest.writeParcelable(team, flags);
        dest.writeInt(points);
        dest.writeInt(played);
        dest.writeInt(won);
        dest.writeInt(lost);
        dest.writeInt(drawn);
        dest.writeInt(goalsFor);
        dest.writeInt(goalsAgainst);
        dest.writeString(goalDifference);
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public SoccerTeam getTeam() {
        return team;
    }

    public void setTeam(SoccerTeam team) {
        this.team = team;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getPlayed() {
        return played;
    }

    public void setPlayed(int played) {
        this.played = played;
    }

    public int getWon() {
        return won;
    }

    public void setWon(int won) {
        this.won = won;
    }

    public int getLost() {
        return lost;
    }

    public void setLost(int lost) {
        this.lost = lost;
    }

    public int getDrawn() {
        return drawn;
    }

    public void setDrawn(int drawn) {
        this.drawn = drawn;
    }

    public int getGoalsFor() {
        return goalsFor;
    }

    public void setGoalsFor(int goalsFor) {
        this.goalsFor = goalsFor;
    }

    public int getGoalsAgainst() {
        return goalsAgainst;
    }

    public void setGoalsAgainst(int goalsAgainst) {
        this.goalsAgainst = goalsAgainst;
    }

    public String getGoalDifference() {
        return goalDifference;
    }

    public void setGoalDifference(String goalDifference) {
        this.goalDifference = goalDifference;
    }
}
