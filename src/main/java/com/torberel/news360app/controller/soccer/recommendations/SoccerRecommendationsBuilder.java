/*
 * Groups soccer teams from a mixed list of entities into one bucket per league and returns the
 * buckets in order of first appearance. Entities that are not teams, and teams without a league,
 * are dropped. A group is matched by league id through a linear scan of the groups built so far,
 * and is created when no match exists.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;

import java.util.ArrayList;
import java.util.List;

public class SoccerRecommendationsBuilder {

	public List<TeamGroup> build(List<SoccerEntity> items) {
		List<SoccerRecommendationsBuilder.TeamGroup> teamGroups = new ArrayList<>();
		
		// Teams keep their input order inside each group; for leagues A, B, A the result is [A:
		// t1, t3], [B: t2].
		for (SoccerEntity item : items) {
			SoccerTeam team = ensureSoccerTeam(item);
			if (team != null) {
				TeamGroup group = ensureTeamGroup(team, teamGroups);
				group.teams.add(team);
			}
		}
		
		return teamGroups;
	}
	
	private SoccerTeam ensureSoccerTeam(SoccerEntity item) {
		SoccerTeam team = null;
		if (item instanceof SoccerTeam) {
			team = (SoccerTeam)item;
		}
		
		// A team with no league has nothing to group by, so it is treated like a non-team and
		// skipped.
		if (team != null && team.getLeague() != null) {
			return team;
		}
		
		return null;
	}
	
	private TeamGroup ensureTeamGroup(SoccerTeam team, List<TeamGroup> teamGroups) {
		TeamGroup group = findGroup(team, teamGroups);
		if (group == null) {
			group = new TeamGroup(team.getLeague());
			
			teamGroups.add(group);
		}
		
		return group;
	}
	
	private TeamGroup findGroup(SoccerTeam team, List<TeamGroup> teamGroups) {
		TeamGroup resultGroup = null;
		for (TeamGroup group : teamGroups) {
			// Leagues match by id, not by object identity, so separate league instances with equal
			// ids share one group.
			if (group.league.getId().equals(team.getLeague().getId())) {
				resultGroup = group;
				break;
			}
		}
		
		return resultGroup;
	}
	
	public static class TeamGroup {
		
		public List<SoccerTeam> teams;
		public SoccerLeague league;
		
		public TeamGroup(SoccerLeague league) {
			teams = new ArrayList<>();
			this.league = league;
		}
	}
}
