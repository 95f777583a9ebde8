/*
 * Groups the first matches of a list by league for a schedule view. Matches are taken in list
 * order until maxCellCount of them have been placed. Each one is appended to the group whose
 * league id equals its league's id, and groups stay in the order their league first appears. Each
 * group's matches are then sorted by start date.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SoccerScheduleDataBuilder {

    public List<Group> build(List<SoccerMatch> matches, int maxCellCount) {
        List<Group> groups = new ArrayList<>();
        
        // The break comes after the add, so exactly maxCellCount matches are taken; for example, 5
        // matches with maxCellCount 3 place matches 0 to 2. When maxCellCount is 0 or less the
        // index never matches, and all matches are used.
        for (int i = 0; i < matches.size(); i++) {
            SoccerMatch match = matches.get(i);
            ensureGroup(match.getLeague(), groups).matches.add(match);

            if (i == maxCellCount - 1) {
                break;
            }
        }

        for (Group group : groups) {
            sortGroup(group);
        }

        return groups;
    }

    private Group ensureGroup(SoccerLeague league, List<Group> groups) {
        Group group = findGroup(league, groups);
        if (group == null) {
            group = new Group(league);
            groups.add(group);
        }
        return group;
    }

    private Group findGroup(SoccerLeague league, List<Group> groups) {
        for (Group group : groups) {
            // Groups match on league id rather than league instance, so separate objects for one
            // league share a group. Every league and its id must be non-null.
            if (group.league.getId().equals(league.getId())) {
                return group;
            }
        }
        return null;
    }

    /**
     * Sorts ascending by start date; Collections.sort is stable, so equal start times keep their
     * list order.
     */
    private void sortGroup(Group group) {
        Collections.sort(group.matches, new Comparator<SoccerMatch>() {
            @Override
            public int compare(SoccerMatch lhs, SoccerMatch rhs) {
                return lhs.getStartDate().compareTo(rhs.getStartDate());
            }
        });
    }
    
    public static class Group {
        public SoccerLeague league;
        public List<SoccerMatch> matches = new ArrayList<>();

        public Group(SoccerLeague league) {
            this.league = league;
        }
    }
}
