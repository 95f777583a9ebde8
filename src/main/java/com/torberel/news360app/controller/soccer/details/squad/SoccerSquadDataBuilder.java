/*
 * Groups players by position, keeping groups in the order each position first appears and keeping
 * input order for the players within a group.
 */
package com.torberel.news360app.controller.soccer.details.squad;

import com.torberel.news360app.model.entity.soccer.SoccerPlayer;

import java.util.ArrayList;
import java.util.List;

public class SoccerSquadDataBuilder {

    public List<Group> build(List<SoccerPlayer> players) {
        List<Group> data = new ArrayList<>();

        for (int i = 0; i < players.size(); i++) {
            SoccerPlayer player = players.get(i);

            // A null position becomes the empty string, so those players share one group and the
            // equals call in findGroup never sees null.
            String position = ensurePosition(player);
            Group group = ensureGroup(position, data);
            group.players.add(player);
        }

        return data;
    }

    private String ensurePosition(SoccerPlayer player) {
        return player.getPosition() != null ? player.getPosition() : "";
    }

    /**
     * Example: positions GK, DF, GK, null give three groups: GK with two players, DF with one,
     * then the empty-position group with one.
     */
    private Group ensureGroup(String position, List<Group> data) {
        Group group = findGroup(position, data);

        if (group == null) {
            group = new Group(position);
            data.add(group);
        }

        return group;
    }

    /**
     * This is a linear search, so building the groups scans the groups found so far once for each
     * player.
     */
    private Group findGroup(String position, List<Group> data) {
        for (Group group : data) {
            if (group.position.equals(position)) {
                return group;
            }
        }

        return null;
    }


    public static class Group {
        public String position;
        public List<SoccerPlayer> players = new ArrayList<>();

        Group(String position) {
            this.position = position;
        }
    }
}
