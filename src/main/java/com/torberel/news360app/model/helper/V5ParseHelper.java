/*
 * Converts server JSON objects into app model entities: themes (categories, topics, sources and
 * objects), images, and a soccer model of matches, leagues, standings, teams, comments, events,
 * players and times. Each entity has a parser that reads one JSON object through the inherited
 * typed readers. Keyed and list wrappers pass that parser as a ParsingCallback to the inherited
 * object and objects helpers. Bad input is recorded with setError instead of thrown, and hasError
 * also folds in the flag of a V4ParseHelper that handles faces, background colors and theme-soccer
 * linking. Themes and soccer entities are linked both ways: a theme's soccer block yields an
 * entity, and a team or league tag_id yields a theme.
 */
package com.torberel.news360app.model.helper;

import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.profile.theme.Category;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.profile.theme.Topic;
import com.torberel.news360app.model.entity.soccer.SoccerDivision;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;
import com.torberel.news360app.model.entity.soccer.SoccerRanking;
import com.torberel.news360app.model.entity.soccer.SoccerSport;
import com.torberel.news360app.model.entity.soccer.SoccerStage;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.entity.soccer.SoccerTime;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;
import com.torberel.news360app.model.entity.soccer.events.SoccerCardEvent;
import com.torberel.news360app.model.entity.soccer.events.SoccerEvent;
import com.torberel.news360app.model.entity.soccer.events.SoccerGoalEvent;
import com.torberel.news360app.model.entity.soccer.events.SoccerInjuryEvent;
import com.torberel.news360app.model.entity.soccer.events.SoccerSubstitutionEvent;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.RectF;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class V5ParseHelper extends ParseHelper {

    /**
     * Delegate for face rectangles, background color and theme-soccer linking. It has its own
     * error flag, which is why hasError reads both helpers.
     */
    private V4ParseHelper v4ParseHelper = new V4ParseHelper();

    @Override
    public boolean hasError() {
        // Either flag counts. A failure raised inside a delegated call, such as face parsing, is
        // visible to callers of this helper even though only the delegate's flag was set.
        return super.hasError() || v4ParseHelper.hasError();
    }

    /**
     * Expects an ISO 8601 string. An absent value gives null; if the base reader sets an error for
     * a missing required key, that happens in string. A present value that cannot be parsed also
     * gives null but sets the error here, so "2020-13-45x" fails loudly while an absent optional
     * "end" does not.
     */
    @Override
    public Date date(JSONObject jsonObject, String key, boolean isRequired) {
        String dateString = string(jsonObject, key, isRequired);
        Date date = null;
        if (dateString != null) {
            date = DateTools.parseISO8601DateTimeFormat(dateString);
            if (date == null) {
                setError(true);
            }
        }
        return date;
    }

    // Theme

    public List<Theme> themes(JSONObject jsonObject, String key, boolean isRequired) {
        return objects(jsonObject, key, isRequired, new ParsingCallback<Theme>() {
            @Override
            public Theme parse(JSONObject jsonObject) {
                return theme(jsonObject);
            }
        });
    }

    /**
     * Picks the subclass from "type". Any type other than the four handled, including a missing
     * one, returns null without setting an error here, and parseTheme is then skipped.
     */
    public Theme theme(JSONObject jsonObject) {

        Theme theme = null;

        String type = string(jsonObject, "type", true);

        if ("category".equals(type)) {
            Category category = new Category();
            // Nested "tags" go back through the same dispatcher, so a category may hold
            // categories, topics, sources or objects to any depth. The key is optional.
            category.setThemes(themes(jsonObject, "tags", false));
            theme = category;
        } else if ("topic".equals(type)) {
            theme = new Topic();
        } else if ("source".equals(type)) {
            theme = new Source();
        } else if ("object".equals(type)) {
            // Fully qualified because a bare Object would resolve to java.lang.Object.
            theme = new com.torberel.news360app.model.entity.profile.theme.Object();
        }

        if (theme != null) {
            parseTheme(theme, jsonObject);
        }

        return theme;
    }

    /**
     * Builds a Source without looking at "type", for callers that already know the kind.
     */
    public Source source(JSONObject jsonObject) {
        Source source = new Source();

        parseTheme(source, jsonObject);

        return source;
    }

    /**
     * Fills the fields shared by every theme kind. id and name are required, caption is optional,
     * and images and soccer data are filled only when their blocks are present.
     */
    protected void parseTheme(Theme theme, JSONObject jsonObject) {
        theme.setId(integer(jsonObject, "id", true));
        theme.setName(string(jsonObject, "name", true));
        theme.setCaption(string(jsonObject, "caption", false));

        JSONObject imageObject = dictionary(jsonObject, "image", false);
        if (imageObject != null) {
            // Only one image is read, and it is wrapped in an immutable single-element list.
            // Adding to that list later would throw UnsupportedOperationException. With no image
            // block, setImages is not called and the theme keeps its default.
            Image image = image(imageObject);
            theme.setImages(Collections.singletonList(image));
        }

        // A soccer block links this theme and its soccer entity to each other. The entity is
        // null for an unknown soccer type, and then there is nothing to link.
        JSONObject soccerObject = dictionary(jsonObject, "soccer", false);
        if (soccerObject != null) {
            // Uses parseSoccerTagInfo rather than parseSoccerEntity because a theme's soccer block
            // may also be of type "sport".
            SoccerEntity entity = parseSoccerTagInfo(soccerObject);
            theme.setSoccerEntity(entity);
            if (entity != null) {
                connectThemeToSoccer(theme, entity);
            }
        }
    }

    // Image

    public List<Image> images(JSONObject jsonObject, String key, boolean isRequired) {
        return objects(jsonObject, key, isRequired, new ParsingCallback<Image>() {
            @Override
            public Image parse(JSONObject jsonObject) {
                return image(jsonObject);
            }
        });
    }

    public Image image(JSONObject jsonObject, String key, boolean isRequired) {
        return object(jsonObject, key, isRequired, new ParsingCallback<Image>() {
            @Override
            public Image parse(JSONObject jsonObject) {
                return image(jsonObject);
            }
        });
    }

    /**
     * Any type other than "logo", including an absent one, becomes UNDEFINED with no error. width
     * and height are optional, and faces and background come from the delegate.
     */
    public Image image(JSONObject jsonObject) {
        Image image = new Image();

        String type = string(jsonObject, "type", true);
        if (type != null && type.equals("logo")) {
            image.setType(Image.Type.LOGO);
        } else {
            image.setType(Image.Type.UNDEFINED);
        }

        String url = string(jsonObject, "url", true);
        // An absent URL skips the scheme rewrite, so the null goes straight to setUrl.
        url = url != null ? fixImageSchemeIfNeeded(url) : null;
        image.setUrl(url);

        image.setWidth(integer(jsonObject, "width", false));
        image.setHeight(integer(jsonObject, "height", false));

        image.setFaces(parseSortedFaces(jsonObject));
        image.setBackground(parseImageBackground(jsonObject));

        return image;
    }

    public static String fixImageSchemeIfNeeded(String url) {
        if (GlobalDefs.isImageCDN(url)) {
            // CDN images are loaded over http
            return url.replace("https://", "http://");
        }
        return url;
    }

    public List<RectF> parseSortedFaces(JSONObject jsonObject) {
        return v4ParseHelper.parseSortedFaces(jsonObject);
    }

    private int parseImageBackground(JSONObject jsonObject) {
        // Background color is read from the "background_color" key by the delegate.
        return v4ParseHelper.parseImageBackground(jsonObject, "background_color");
    }

    // Soccer Match

    public List<SoccerMatch> parseSoccerMatches(JSONObject jsonObject, String key, boolean isRequired) {
        return objects(jsonObject, key, isRequired, new ParsingCallback<SoccerMatch>() {
            @Override
            public SoccerMatch parse(JSONObject jsonObject) {
                return parseSoccerMatch(jsonObject);
            }
        });
    }

    /**
     * Parses only when "sport" is exactly "soccer". Any other sport, or none, returns null without
     * reading the rest of the object.
     */
    public SoccerMatch tryParseWidgetSoccerMatch(JSONObject jsonObject) {
        SoccerMatch soccerMatch = null;

        String sport = string(jsonObject, "sport", true);
        if (sport != null && sport.equals("soccer")) {
            soccerMatch = parseSoccerMatch(jsonObject);
        }

        return soccerMatch;
    }

    public SoccerMatch parseSoccerMatch(JSONObject jsonObject, String key, boolean isRequired) {
        return object(jsonObject, key, isRequired, new ParsingCallback<SoccerMatch>() {
            @Override
            public SoccerMatch parse(JSONObject jsonObject) {
                return parseSoccerMatch(jsonObject);
            }
        });
    }

    /**
     * Reads every field before filling the match, so all parse errors are recorded even if the
     * result is discarded.
     */
    public SoccerMatch parseSoccerMatch(JSONObject jsonObject) {
        SoccerMatch soccerMatch = new SoccerMatch();

        // event_id may arrive as a JSON string or number. Integer 12345 and Long 12345 both become
        // "12345", while any other type (for example a Double or an absent value) gives null and
        // sets the error.
        Object o = object(jsonObject, "event_id", true);
        String trackingCode;
        if (o instanceof String) {
            trackingCode = (String) o;
        } else if (o instanceof Long) {
            trackingCode = Long.toString((Long) o);
        } else if (o instanceof Integer) {
            trackingCode = Integer.toString((Integer) o);
        } else {
            trackingCode = null;
            setError(true);
        }

        SoccerTeam homeTeam = parseSoccerTeam(jsonObject, "home_team", false);
        // Scores are optional. Whatever the base reader returns for a missing score is stored as
        // is.
        int homeTeamScore = integer(jsonObject, "home_team_score", false);

        SoccerTeam awayTeam = parseSoccerTeam(jsonObject, "away_team", false);
        int awayTeamScore = integer(jsonObject, "away_team_score", false);

        // The required league is read as a raw dictionary and passed to the single-object parser,
        // not through the keyed wrapper.
        SoccerLeague league = parseSoccerLeague(dictionary(jsonObject, "league", true));
        SoccerStage stage = parseSoccerStage(jsonObject, "stage", false);

        Date serverDate = date(jsonObject, "server_time", true);
        Date startDate = date(jsonObject, "start", true);

        boolean isActive = bool(jsonObject, "is_active", false);

        JSONObject timeObject = dictionary(jsonObject, "time", false);
        SoccerTime soccerTime = timeObject != null ? parseSoccerTime(timeObject) : null;

        String periodString = string(jsonObject, "period", false);
        // Substitutes "" for a missing period because switching on a null String throws
        // NullPointerException. "" falls to the default branch and becomes None.
        SoccerMatch.Period period = parseSoccerPeriod(periodString != null ? periodString : "");

        Date endDate = date(jsonObject, "end", false);

        List<SoccerEvent> soccerEvents = parseSoccerEvents(jsonObject, "events", false);

        // The one normalized id is used both as the event id and as the tracking code.
        soccerMatch.setEventId(trackingCode);
        soccerMatch.setTrackingCode(trackingCode);

        soccerMatch.setHomeTeam(homeTeam);
        soccerMatch.setHomeTeamScore(homeTeamScore);

        soccerMatch.setAwayTeam(awayTeam);
        soccerMatch.setAwayTeamScore(awayTeamScore);

        soccerMatch.setLeague(league);
        soccerMatch.setStage(stage);

        soccerMatch.setActive(isActive);

        soccerMatch.setTime(soccerTime);
        soccerMatch.setPeriod(period);

        // The server time and start date are set only when parsed, so a missing or bad date leaves
        // the match's own default. The end date below, by contrast, is stored even when null.
        if (serverDate != null) {
            soccerMatch.setServerDate(serverDate);
        }

        if (startDate != null) {
            soccerMatch.setStartDate(startDate);
        }

        soccerMatch.setEndDate(endDate);

        soccerMatch.setEvents(soccerEvents);

        return soccerMatch;
    }

    protected Date getCurrentDate() {
        return new Date();
    }

    /**
     * value must not be null, since the switch would throw. Unknown strings such as "halftime" map
     * to None without setting an error.
     */
    protected SoccerMatch.Period parseSoccerPeriod(String value) {
        SoccerMatch.Period period = null;

        switch (value) {
            case "first":
                period = SoccerMatch.Period.First;
                break;
            case "second":
                period = SoccerMatch.Period.Second;
                break;
            case "overtime":
                period = SoccerMatch.Period.Overtime;
                break;
            case "penalty":
                period = SoccerMatch.Period.Penalty;
                break;
            default:
                period = SoccerMatch.Period.None;
                break;
        }

        return period;
    }

    // Soccer Entity

    public List<SoccerEntity> parseSoccerEntities(JSONObject jsonObject, String key, boolean isRequired) {
        return objects(jsonObject, key, isRequired, new ParsingCallback<SoccerEntity>() {
            @Override
            public SoccerEntity parse(JSONObject jsonObject) {
                return parseSoccerEntity(jsonObject);
            }
        });
    }

    /**
     * Handles teams and leagues only. Any other type returns null and sets no error here.
     */
    public SoccerEntity parseSoccerEntity(JSONObject jsonObject) {
        SoccerEntity entity = null;

        String type = string(jsonObject, "type", true);
        if ("team".equals(type)) {
            entity = parseSoccerTeam(jsonObject);
        } else if ("league".equals(type)) {
            entity = parseSoccerLeague(jsonObject);
        }

        return entity;
    }

    /**
     * Same as parseSoccerEntity but also accepts "sport". A sport carries no JSON fields; it is a
     * bare SoccerSport.
     */
    public SoccerEntity parseSoccerTagInfo(JSONObject jsonObject) {
        SoccerEntity entity = null;

        String type = string(jsonObject, "type", true);
        if ("team".equals(type)) {
            entity = parseSoccerTeam(jsonObject);
        } else if ("league".equals(type)) {
            entity = parseSoccerLeague(jsonObject);
        } else if ("sport".equals(type)) {
            entity = new SoccerSport();
        }

        return entity;
    }

    // Soccer League

    public List<SoccerLeague> parseSoccerLeagues(JSONObject jsonObject, String key, boolean isRequired) {
        return objects(jsonObject, key, isRequired, new ParsingCallback<SoccerLeague>() {
            @Override
            public SoccerLeague parse(JSONObject jsonObject) {
                return parseSoccerLeague(jsonObject);
            }
        });
    }

    public SoccerLeague parseSoccerLeague(JSONObject jsonObject, String key, boolean isRequired) {
        return object(jsonObject, key, isRequired, new ParsingCallback<SoccerLeague>() {
            @Override
            public SoccerLeague parse(JSONObject jsonObject) {
                return parseSoccerLeague(jsonObject);
            }
        });
    }

    /**
     * id and name are applied only when present, so a missing value keeps the league's default.
     * For {"id":"7","name":"Cup","tag_id":42} the league gets id "7" and name "Cup", plus an
     * Object tag with id 42 named "Cup" that is linked to it.
     */
    public SoccerLeague parseSoccerLeague(JSONObject jsonObject) {
        SoccerLeague soccerLeague = new SoccerLeague();

        String id = string(jsonObject, "id", true);
        String name = string(jsonObject, "name", true);
        long tagId = longValue(jsonObject, "tag_id", false);
        Image image = image(jsonObject, "image", false);

        if (id != null) {
            soccerLeague.setId(id);
        }

        if (name != null) {
            soccerLeague.setName(name);
        }

        soccerLeague.setImage(image);

        // A tag_id of 0 is treated as no tag, so no theme is created or linked.
        if (tagId != 0) {
            Tag tag = new com.torberel.news360app.model.entity.profile.theme.Object();

            tag.setId(tagId);
            tag.setName(name);

            // The league and its tag are linked through the delegate before the tag is stored as
            // the league's theme.
            connectSoccerToTheme(soccerLeague, tag);

            soccerLeague.setTheme(tag);
        }

        return soccerLeague;
    }

    // Soccer Standings

    public List<SoccerStandings> parseSoccerStandingsList(JSONObject jsonObject, String key, boolean isRequired) {
        return objects(jsonObject, key, isRequired, new ParsingCallback<SoccerStandings>() {
            @Override
            public SoccerStandings parse(JSONObject jsonObject) {
                return parseSoccerStandings(jsonObject);
            }
        });
    }

    /**
     * Both league and stages are required. If the league cannot be parsed, the standings keep
     * their default league, while stages are stored whatever the list reader returns.
     */
    public SoccerStandings parseSoccerStandings(JSONObject jsonObject) {
        SoccerStandings soccerStandings = new SoccerStandings();

        SoccerLeague league = parseSoccerLeague(jsonObject, "league", true);
        List<SoccerStage> stages = parseSoccerStages(jsonObject, "stages", true);

        if (league != null) {
            soccerStandings.setLeague(league);
        }

        soccerStandings.setStages(stages);

        return soccerStandings;
    }

    protected List<SoccerStage> parseSoccerStages(JSONObject jsonObject, String key, boolean isRequired) {
        return objects(jsonObject, key, isRequired, new ParsingCallback<SoccerStage>() {
            @Override
            public SoccerStage parse(JSONObject jsonObject) {
                return parseSoccerStage(jsonObject);
            }
        });
    }

    protected SoccerStage parseSoccerStage(JSONObject jsonObject, String key, boolean isRequired) {
        return object(jsonObject, key, isRequired, new ParsingCallback<SoccerStage>() {
            @Override
            public SoccerStage parse(JSONObject jsonObject) {
                return parseSoccerStage(jsonObject);
            }
        });
    }

    /**
     * Divisions are optional; id and name are applied only when present.
     */
    protected SoccerStage parseSoccerStage(JSONObject jsonObject) {
        SoccerStage soccerStage = new SoccerStage();

        String id = string(jsonObject, "id", true);
        String name = string(jsonObject, "name", true);

        List<SoccerDivision> divisions = parseSoccerDivisions(jsonObject, "divisions", false);

        if (id != null) {
            soccerStage.setId(id);
        }

        if (name != null) {
            soccerStage.setName(name);
        }

        soccerStage.setDivisions(divisions);

        return soccerStage;
    }

    protected List<SoccerDivision> parseSoccerDivisions(JSONObject jsonObject, String key, boolean isRequired) {
        return objects(jsonObject, key, isRequired, new ParsingCallback<SoccerDivision>() {
            @Override
            public SoccerDivision parse(JSONObject jsonObject) {
                return parseSoccerDivision(jsonObject);
            }
        });
    }

    /**
     * A division name is optional and stored even when null, but its rankings list is required.
     */
    protected SoccerDivision parseSoccerDivision(JSONObject jsonObject) {
        SoccerDivision soccerDivision = new SoccerDivision();

        String name = string(jsonObject, "name", false);
        List<SoccerRanking> rankings = parseSoccerRankings(jsonObject, "rankings", true);

        soccerDivision.setName(name);
        soccerDivision.setRankings(rankings);

        return soccerDivision;
    }

    protected List<SoccerRanking> parseSoccerRankings(JSONObject jsonObject, String key, boolean isRequired) {
        return objects(jsonObject, key, isRequired, new ParsingCallback<SoccerRanking>() {
            @Override
            public SoccerRanking parse(JSONObject jsonObject) {
                return parseSoccerRanking(jsonObject);
            }
        });
    }

    /**
     * Every ranking field is required. The team comes from the raw "team" dictionary through the
     * single-object parser.
     */
    protected SoccerRanking parseSoccerRanking(JSONObject jsonObject) {
        SoccerRanking soccerRanking = new SoccerRanking();

        int rank = integer(jsonObject, "rank", true);
        SoccerTeam team = parseSoccerTeam(dictionary(jsonObject, "team", true));
        int points = integer(jsonObject, "points", true);

        int played = integer(jsonObject, "played", true);

        int won = integer(jsonObject, "won", true);
        int lost = integer(jsonObject, "lost", true);
        int drawn = integer(jsonObject, "drawn", true);

        int goalsFor = integer(jsonObject, "goals_for", true);
        int goalsAgainst = integer(jsonObject, "goals_against", true);
        // Goal difference is kept as the string the server sends, unlike the integer goal counts.
        String goalDifference = string(jsonObject, "goal_difference", true);

        soccerRanking.setRank(rank);
        soccerRanking.setTeam(team);
        soccerRanking.setPoints(points);

        soccerRanking.setPlayed(played);

        soccerRanking.setWon(won);
        soccerRanking.setLost(lost);
        soccerRanking.setDrawn(drawn);

        soccerRanking.setGoalsFor(goalsFor);
        soccerRanking.setGoalsAgainst(goalsAgainst);
        soccerRanking.setGoalDifference(goalDifference);

        return soccerRanking;
    }

    // Soccer Team

    public List<SoccerTeam> parseSoccerTeams(JSONObject jsonObject, String key, boolean isRequired) {
        return objects(jsonObject, key, isRequired, new ParsingCallback<SoccerTeam>() {
            @Override
            public SoccerTeam parse(JSONObject jsonObject) {
                return parseSoccerTeam(jsonObject);
            }
        });
    }

    public SoccerTeam parseSoccerTeam(JSONObject jsonObject, String key, boolean isRequired) {
        return object(jsonObject, key, isRequired, new ParsingCallback<SoccerTeam>() {
            @Override
            public SoccerTeam parse(JSONObject jsonObject) {
                return parseSoccerTeam(jsonObject);
            }
        });
    }

    /**
     * Uses the same tag_id rule as parseSoccerLeague. A non-zero tag_id creates an Object theme
     * named after the team and links the two both ways. The optional nested league goes through
     * the keyed wrapper, so it can carry its own linked theme.
     */
    protected SoccerTeam parseSoccerTeam(JSONObject jsonObject) {
        SoccerTeam soccerTeam = new SoccerTeam();

        String id = string(jsonObject, "id", true);
        String name = string(jsonObject, "name", true);
        long tagId = longValue(jsonObject, "tag_id", false);
        Image image = image(jsonObject, "image", false);
        SoccerLeague league = parseSoccerLeague(jsonObject, "league", false);

        if (id != null) {
            soccerTeam.setId(id);
        }

        if (name != null) {
            soccerTeam.setName(name);
        }

        soccerTeam.setImage(image);

        soccerTeam.setLeague(league);

        if (tagId != 0) {
            Theme theme = new com.torberel.news360app.model.entity.profile.theme.Object();

            theme.setId(tagId);
            theme.setName(name);

            connectSoccerToTheme(soccerTeam, theme);

            soccerTeam.setTheme(theme);
        }

        return soccerTeam;
    }

    // Soccer Comment

    public List<SoccerComment> parseSoccerComments(JSONObject jsonObject, String key, boolean isRequired) {
        return objects(jsonObject, key, isRequired, new ParsingCallback<SoccerComment>() {
            @Override
            public SoccerComment parse(JSONObject jsonObject) {
                return parseSoccerComment(jsonObject);
            }
        });
    }

    /**
     * id, time, text and type are required, while team id and the three player slots are optional.
     * Null results leave the comment's defaults in place, except team id, which is always
     * assigned.
     */
    public SoccerComment parseSoccerComment(JSONObject jsonObject) {
        String id = string(jsonObject, "id", true);
        String teamId = string(jsonObject, "team_id", false);
        // The required "time" block is read as a raw dictionary and passed straight to
        // parseSoccerTime.
        SoccerTime time = parseSoccerTime(dictionary(jsonObject, "time", true));
        String text = string(jsonObject, "text", true);
        SoccerComment.Type type = parseCommentType(jsonObject, "type", true);
        SoccerPlayer player = parseSoccerPlayer(jsonObject, "player", false);
        SoccerPlayer inPlayer = parseSoccerPlayer(jsonObject, "in_player", false);
        SoccerPlayer outPlayer = parseSoccerPlayer(jsonObject, "out_player", false);

        SoccerComment soccerComment = new SoccerComment();

        if (id != null) {
            soccerComment.setId(id);
        }

        soccerComment.setTeamId(teamId);

        soccerComment.setTime(time);

        if (text != null) {
            soccerComment.setText(text);
        }

        if (type != null) {
            soccerComment.setType(type);
        }

        if (player != null) {
            soccerComment.setPlayer(player);
        }

        if (inPlayer != null) {
            soccerComment.setInPlayer(inPlayer);
        }

        if (outPlayer != null) {
            soccerComment.setOutPlayer(outPlayer);
        }

        return soccerComment;
    }

    /**
     * Returns null only when the value is absent, and the caller then keeps its default type. Any
     * unlisted string, for example "penalty_miss", maps to Other rather than failing.
     */
    private SoccerComment.Type parseCommentType(JSONObject jsonObject, String key, boolean isRequired) {
        SoccerComment.Type type = null;

        String value = string(jsonObject, key, isRequired);
        if (value != null) {
            switch (value) {
                case "start":
                    type = SoccerComment.Type.Start;
                    break;
                case "end":
                    type = SoccerComment.Type.End;
                    break;
                case "goal":
                    type = SoccerComment.Type.Goal;
                    break;
                case "yellow_card":
                    type = SoccerComment.Type.YellowCard;
                    break;
                case "second_yellow_card":
                    type = SoccerComment.Type.SecondYellowCard;
                    break;
                case "red_card":
                    type = SoccerComment.Type.RedCard;
                    break;
                case "substitution":
                    type = SoccerComment.Type.Substitution;
                    break;
                case "injury":
                    type = SoccerComment.Type.Injury;
                    break;
                default:
                    type = SoccerComment.Type.Other;
                    break;
            }
        }

        return type;
    }

    // SoccerEvent

    protected List<SoccerEvent> parseSoccerEvents(JSONObject jsonObject, String key, boolean isRequired) {
        return objects(jsonObject, key, isRequired, new ParsingCallback<SoccerEvent>() {
            @Override
            public SoccerEvent parse(JSONObject jsonObject) {
                return parseEvent(jsonObject);
            }
        });
    }

    /**
     * Dispatches on "type" to one of four event parsers. An unknown or missing type returns null
     * without setting an error here, unlike an unknown card type.
     */
    private SoccerEvent parseEvent(JSONObject jsonObject) {
        SoccerEvent soccerEvent = null;

        String type = string(jsonObject, "type", true);
        if (type != null) {
            switch (type) {
                case "goal":
                    soccerEvent = parseSoccerGoalEvent(jsonObject);
                    break;
                case "card":
                    soccerEvent = parseSoccerCardEvent(jsonObject);
                    break;
                case "substitution":
                    soccerEvent = parseSoccerSubstitutionEvent(jsonObject);
                    break;
                case "injury":
                    soccerEvent = parseSoccerInjuryEvent(jsonObject);
                    break;
            }
        }

        return soccerEvent;
    }

    /**
     * Each event parser first fills the shared time and team id through parseBaseEvent, then reads
     * its own required player fields.
     */
    protected SoccerGoalEvent parseSoccerGoalEvent(JSONObject jsonObject) {
        SoccerGoalEvent soccerGoalEvent = new SoccerGoalEvent();

        parseBaseEvent(jsonObject, soccerGoalEvent);

        SoccerPlayer player = parseSoccerPlayer(dictionary(jsonObject, "player", true));

        soccerGoalEvent.setPlayer(player);

        return soccerGoalEvent;
    }

    protected SoccerCardEvent parseSoccerCardEvent(JSONObject jsonObject) {
        SoccerCardEvent soccerCardEvent = new SoccerCardEvent();

        parseBaseEvent(jsonObject, soccerCardEvent);

        SoccerPlayer player = parseSoccerPlayer(dictionary(jsonObject, "player", true));
        // The card type string is required. parseCardType turns an unknown value into an error.
        SoccerCardEvent.Type type = parseCardType(string(jsonObject, "card_type", true));

        soccerCardEvent.setPlayer(player);
        soccerCardEvent.setType(type);

        return soccerCardEvent;
    }

    /**
     * Only "yellow", "second_yellow" and "red" are accepted. Anything else, or null, returns null
     * and sets the error; for example "orange" fails.
     */
    private SoccerCardEvent.Type parseCardType(String value) {
        SoccerCardEvent.Type cardEventType = null;

        if (value != null) {
            switch (value) {
                case "yellow":
                    cardEventType = SoccerCardEvent.Type.Yellow;
                    break;
                case "second_yellow":
                    cardEventType = SoccerCardEvent.Type.SecondYellow;
                    break;
                case "red":
                    cardEventType = SoccerCardEvent.Type.Red;
                    break;
            }
        }

        if (cardEventType == null) {
            setError(true);
        }

        return cardEventType;
    }

    protected SoccerSubstitutionEvent parseSoccerSubstitutionEvent(JSONObject jsonObject) {
        SoccerSubstitutionEvent soccerSubstitutionEvent = new SoccerSubstitutionEvent();

        parseBaseEvent(jsonObject, soccerSubstitutionEvent);

        // A substitution needs both the incoming and the outgoing player.
        SoccerPlayer inPlayer = parseSoccerPlayer(dictionary(jsonObject, "in_player", true));
        SoccerPlayer outPlayer = parseSoccerPlayer(dictionary(jsonObject, "out_player", true));

        soccerSubstitutionEvent.setInPlayer(inPlayer);
        soccerSubstitutionEvent.setOutPlayer(outPlayer);

        return soccerSubstitutionEvent;
    }

    protected SoccerInjuryEvent parseSoccerInjuryEvent(JSONObject jsonObject) {
        SoccerInjuryEvent soccerInjuryEvent = new SoccerInjuryEvent();

        parseBaseEvent(jsonObject, soccerInjuryEvent);

        SoccerPlayer player = parseSoccerPlayer(dictionary(jsonObject, "player", true));

        soccerInjuryEvent.setPlayer(player);

        return soccerInjuryEvent;
    }

    /**
     * Time and team id are required. The team id is assigned only when present, so the event keeps
     * its default otherwise.
     */
    private void parseBaseEvent(JSONObject jsonObject, SoccerEvent soccerEvent) {
        SoccerTime soccerTime = parseSoccerTime(dictionary(jsonObject, "time", true));
        String teamId = string(jsonObject, "team_id", true);

        soccerEvent.setTime(soccerTime);

        if (teamId != null) {
            soccerEvent.setTeamId(teamId);
        }
    }

    // SoccerPlayer

    public List<SoccerPlayer> parseSoccerPlayers(JSONObject jsonObject, String key, boolean isRequired) {
        return objects(jsonObject, key, isRequired, new ParsingCallback<SoccerPlayer>() {
            @Override
            public SoccerPlayer parse(JSONObject jsonObject) {
                return parseSoccerPlayer(jsonObject);
            }
        });
    }

    protected SoccerPlayer parseSoccerPlayer(JSONObject jsonObject, String key, boolean isRequired) {
        return object(jsonObject, key, isRequired, new ParsingCallback<SoccerPlayer>() {
            @Override
            public SoccerPlayer parse(JSONObject jsonObject) {
                return parseSoccerPlayer(jsonObject);
            }
        });
    }

    /**
     * The name is required and applied only when present. number and position are optional and
     * always stored.
     */
    protected SoccerPlayer parseSoccerPlayer(JSONObject jsonObject) {
        SoccerPlayer soccerPlayer = new SoccerPlayer();

        int number = integer(jsonObject, "number", false);
        String position = string(jsonObject, "position", false);
        String name = string(jsonObject, "name", true);

        if (name != null) {
            soccerPlayer.setName(name);
        }

        soccerPlayer.setNumber(number);
        soccerPlayer.setPosition(position);

        return soccerPlayer;
    }

    // SoccerTime

    protected SoccerTime parseSoccerTime(JSONObject jsonObject) {
        SoccerTime soccerTime = new SoccerTime();

        long regular = longValue(jsonObject, "regular", true);
        long additional = longValue(jsonObject, "additional", false);

        soccerTime.setRegular(regular);
        soccerTime.setAdditional(additional);

        return soccerTime;
    }

    // Connect theme to soccer

    private void connectThemeToSoccer(Theme theme, SoccerEntity entity) {
        v4ParseHelper.connectThemeToSoccer(theme, entity, hasError());
    }

    /**
     * The reverse link, from a team or league to the theme built from its tag_id. It also passes
     * the current combined error state.
     */
    private void connectSoccerToTheme(SoccerEntity entity, Theme theme) {
        v4ParseHelper.connectSoccerToTheme(entity, theme, hasError());
    }
}
