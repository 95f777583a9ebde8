/*
 * Splits a user's soccer themes into a leagues group and a teams group, ordered the way
 * SoccerDetailsTitleMenuDataBuilder orders the display leagues and their teams. Themes are first
 * indexed by league id and team id, then picked out while walking the title menu groups. Empty
 * groups are left out, and the leagues group comes first when both exist.
 */
package com.torberel.news360app.controller.soccer.profile;

import com.torberel.news360app.controller.soccer.details.SoccerDetailsTitleMenuDataBuilder;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoccerProfileDataBuilder {

    public static class Group {
        public List<Theme> themes;
        public boolean isLeagueGroup;

        public Group(boolean isLeagueGroup) {
            this.themes = new ArrayList<>();
            this.isLeagueGroup = isLeagueGroup;
        }

    }

    public List<Group> build(List<SoccerLeague> displayLeagues, List<Theme> userThemes) {
        Map<String, Theme> leagueIdToTheme = new HashMap<>();
        Map<String, Theme> teamIdToTheme = new HashMap<>();

        // Themes whose entity is neither a league nor a team are ignored. When two themes share an
        // id, the later one replaces the earlier one in the map.
        for (Theme theme : userThemes) {
            SoccerEntity entity = theme.getSoccerEntity();
            if (entity instanceof SoccerLeague) {
                leagueIdToTheme.put(((SoccerLeague) entity).getId(), theme);
            } else if (entity instanceof SoccerTeam) {
                teamIdToTheme.put(((SoccerTeam) entity).getId(), theme);
            }
        }

        SoccerDetailsTitleMenuDataBuilder titleBuilder = new SoccerDetailsTitleMenuDataBuilder();
        List<SoccerDetailsTitleMenuDataBuilder.Group> titleGroups = titleBuilder.build(displayLeagues, userThemes);

        Group leagues = new Group(true);
        Group teams = new Group(false);

        for (SoccerDetailsTitleMenuDataBuilder.Group titleGroup : titleGroups) {
            Theme leagueTheme = leagueIdToTheme.get(titleGroup.league.getId());
            // A league in the title menu that the user has no theme for adds nothing to the
            // leagues group.
            if (leagueTheme != null) {
                leagues.themes.add(leagueTheme);
            }

            for (SoccerTeam team : titleGroup.teams) {
                Theme teamTheme = teamIdToTheme.get(team.getId());
                teams.themes.add(teamTheme);
            }
        }

        List<Group> groups = new ArrayList<>();

        if (leagues.themes.size() > 0) {
            groups.add(leagues);
        }

        if (teams.themes.size() > 0) {
            groups.add(teams);
        }

        return groups;
    }

}
