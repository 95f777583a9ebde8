/*
 * Groups the teams found in profile themes under the given leagues for the title menu. build sorts
 * the teams by name once, then filters that sorted list per league by league id, so each group's
 * teams stay in name order. Leagues with at least one team come first and leagues without teams
 * follow, each part keeping the input league order.
 */
package com.torberel.news360app.controller.soccer.details;

import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SoccerDetailsTitleMenuDataBuilder {

    public static class Group {

        public SoccerLeague league;
        public List<SoccerTeam> teams = new ArrayList<>();

        public Group(SoccerLeague league) {
            this.league = league;
        }
    }

    public SoccerDetailsTitleMenuDataBuilder() {
        // EMPTY CONSTRUCTOR
    }

    public List<Group> build(final List<SoccerLeague> leagues, final List<Theme> themes) {
        List<Group> result = new ArrayList<>();
        List<SoccerTeam> sortedTeams = getSortedTeams(themes);

        Group group;
        List<Group> secondaryGroups = new ArrayList<>();
        // Example: leagues A, B, C with teams Zeta and Alpha in B give B[Alpha, Zeta], then A[]
        // and C[]. Teams whose league is not in the list appear in no group.
        for (SoccerLeague league : leagues) {
            List<SoccerTeam> teams = getLeagueTeams(league, sortedTeams);
            group = new Group(league);

            if (teams.size() > 0) {
                group.teams.addAll(teams);
                result.add(group);
            } else {
                secondaryGroups.add(group);
            }
        }
        result.addAll(secondaryGroups);

        return result;
    }

    private List<SoccerTeam> getLeagueTeams(SoccerLeague league, List<SoccerTeam> sortedTeams) {
        List<SoccerTeam> teams = new ArrayList<>();

        for (SoccerTeam soccerTeam : sortedTeams) {
            // Matched by id with equals rather than by instance, so a team may hold a different
            // league object.
            if (league.getId().equals(soccerTeam.getLeague().getId())) {
                teams.add(soccerTeam);
            }
        }

        return teams;
    }

    private List<SoccerTeam> getSortedTeams(List<Theme> themes) {
        List<SoccerTeam> teams = getTeams(themes);
        Collections.sort(teams, new Comparator<SoccerTeam>() {
            @Override
            public int compare(SoccerTeam lhs, SoccerTeam rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        return teams;
    }

    protected List<SoccerTeam> getTeams(List<Theme> themes) {
        List<SoccerTeam> teams = new ArrayList<>();

        SoccerEntity soccerEntity;
        // Themes whose entity is not a team, including a null entity, are skipped.
        for (Theme theme : themes) {
            soccerEntity = theme.getSoccerEntity();
            if (soccerEntity instanceof SoccerTeam) {
                teams.add((SoccerTeam) soccerEntity);
            }
        }

        return teams;
    }
}
