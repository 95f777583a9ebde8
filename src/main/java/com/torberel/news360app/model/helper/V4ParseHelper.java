/*
 * Turns JSON objects into editions, images, themes and soccer entities. It reads fields with the
 * readers inherited from ParseHelper and wraps each single-object parser in a ParsingCallback for
 * the keyed object and objects helpers. Each image gets face rectangles, sorted so the one nearest
 * the picture's center comes first, and a background color drawn over white. A theme's type string
 * picks its subclass, and a nested soccer block becomes a team, league or sport that is linked to
 * the theme. Teams and leagues with a nonzero tagId get a theme of their own, and every link goes
 * through ParcelUtils.copy, or is null while hasError reports an error.
 */
package com.torberel.news360app.model.helper;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.profile.theme.Category;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.profile.theme.Topic;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerSport;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.RectF;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class V4ParseHelper extends ParseHelper {

    /**
     * The callback only forwards the nested object to edition(JSONObject); the key lookup and the
     * require flag are handled by the inherited object method.
     */
    public Edition edition(JSONObject json, String key, boolean require) {
        return object(json, key, require, new ParsingCallback<Edition>() {
            @Override
            public Edition parse(JSONObject json) {
                return edition(json);
            }
        });
    }

    public Edition edition(JSONObject json) {
        Edition edition = new Edition();

        // id and name are read with require true, while images are read with require false.
        int id = integer(json, "id", true);
        String name = string(json, "name", true);
        edition.setId(id);
        edition.setName(name);

        List<Image> images = images(json, "images", false);
        edition.setImages(images);

        return edition;
    }

    public List<Image> images(JSONObject json, final String key, boolean require) {
        return objects(json, key, require, new ParsingCallback<Image>() {

            @Override
            public Image parse(JSONObject object) {
                return image(object);
            }
        });
    }

    public Image image(JSONObject object, String key, boolean require) {
        return object(object, key, require, new ParseHelper.ParsingCallback<Image>() {
            @Override
            public Image parse(JSONObject json) {
                return image(json);
            }
        });
    }

    public Image image(JSONObject json) {
        Image image = new Image();

        String type = string(json, "type", true);
        // Only the exact lowercase value logo maps to LOGO; any other value, or a null type,
        // becomes UNDEFINED.
        if (type != null && type.equals("logo")) {
            image.setType(Image.Type.LOGO);
        } else {
            image.setType(Image.Type.UNDEFINED);
        }

        image.setUrl(string(json, "url", true));

        // Width and height are read with require false, unlike type and url.
        image.setWidth(integer(json, "width", false));
        image.setHeight(integer(json, "height", false));
        image.setFaces(parseSortedFaces(json));
        image.setBackground(parseImageBackground(json, "background"));

        return image;
    }

    /**
     * Returns Color.TRANSPARENT when the key is absent or empty. Otherwise Color.parseColor, which
     * throws IllegalArgumentException for a string it cannot read, gives an ARGB value that is
     * drawn over opaque white, so the result is always opaque. For example #80000000 becomes a
     * gray near #7F7F7F.
     */
    public int parseImageBackground(JSONObject json, String key) {
        int backgroundColor = Color.TRANSPARENT;
        String colorString = string(json, key, false);
        if (!StringUtil.isNullOrEmpty(colorString)) {
            int argb = Color.parseColor(colorString);
            backgroundColor = ColorUtils.compositeColors(argb, Color.WHITE);
        }
        return backgroundColor;
    }

    public List<Theme> themes(JSONObject json, String key, boolean require) {
        return objects(json, key, require, new ParsingCallback<Theme>() {
            @Override
            public Theme parse(JSONObject json) {
                return theme(json);
            }
        });
    }

    /**
     * Returns null when type is missing or is none of the five handled values, and then no other
     * field is read.
     */
    public Theme theme(JSONObject json) {
        Theme c = null;
        String type = string(json, "type", true);

        if ("category".equals(type)) {
            c = new Category();
            // Only categories read nested tags, and they do it through themes, so a tag may itself
            // be a category with its own tags.
            List<Theme> tags = themes(json, "tags", false);
            ((Category) c).setThemes(tags);
        } else if ("geo".equals(type)) {
            c = new GeoCategory();
        } else if ("topic".equals(type)) {
            c = new Topic();
        } else if ("source".equals(type)) {
            c = new Source();
        } else if ("object".equals(type)) {
            c = new com.torberel.news360app.model.entity.profile.theme.Object();
        }

        if (c != null) {
            c.setId(integer(json, "id", true));
            c.setName(string(json, "name", true));
            c.setCaption(string(json, "caption", false));
            c.setTrackingCode(string(json, "trackingCode", false));
            c.setImages(images(json, "images", false));

            JSONObject jsonSoccer = dictionary(json, "soccer", false);
            if (jsonSoccer != null) {
                SoccerEntity soccerEntity = parseSoccerTagInfo(jsonSoccer);
                c.setSoccerEntity(soccerEntity);

                // parseSoccerTagInfo returns null for an unknown soccer type; the theme then holds
                // a null soccer entity and no link is made. The link is made after
                // setSoccerEntity, so the theme handed to ParcelUtils.copy already has its soccer
                // entity set.
                if (soccerEntity != null) {
                    connectThemeToSoccer(c, soccerEntity);
                }
            }
        }
        return c;
    }

    /**
     * Faces are returned nearest-to-center first; an image without a faces array gets an empty
     * list.
     */
    public List<RectF> parseSortedFaces(JSONObject json) {
        List<RectF> faces = parseFaces(json);
        sortRectsFromCenter(faces);

        return faces;
    }

    private List<RectF> parseFaces(JSONObject json) {
        List<RectF> result = new ArrayList<RectF>();
        JSONArray facesArray = array(json, "faces", false);
        if (facesArray != null) {
            for (int i = 0; i < facesArray.length(); i++) {
                JSONObject jsonObject = facesArray.optJSONObject(i);
                RectF rect = rect(jsonObject);
                result.add(rect);
            }
        }
        return result;
    }

    /**
     * Edges are stored rather than sizes: right is left plus width and bottom is top plus height.
     * So left 0.2, top 0.1, width 0.3 and height 0.4 give the rectangle 0.2, 0.1, 0.5, 0.5.
     */
    private RectF rect(JSONObject json) {
        float x = (float) doubleValue(json, "left", false);
        float y = (float) doubleValue(json, "top", false);
        float width = x + (float) doubleValue(json, "width", false);
        float height = y + (float) doubleValue(json, "height", false);

        return new RectF(x, y, width, height);
    }

    private void sortRectsFromCenter(List<RectF> rects) {
        // Sorts by ascending distance from center. Equal distances compare as 0, and
        // Collections.sort is stable, so ties keep their order from the JSON array.
        Collections.sort(rects, new Comparator<RectF>() {
            @Override
            public int compare(RectF lhs, RectF rhs) {
                double cloaseFromLeftPoint = distanceFromCenter(lhs);
                double cloaseFromRightPoint = distanceFromCenter(rhs);

                if (cloaseFromLeftPoint > cloaseFromRightPoint) {
                    return 1;
                } else if (cloaseFromLeftPoint < cloaseFromRightPoint) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Euclidean distance from the rectangle's midpoint to the point 0.5, 0.5, so coordinates are
     * treated as fractions of the image. Rectangle 0.4, 0.4, 0.6, 0.6 scores 0, and 0, 0, 0.2, 0.2
     * has midpoint 0.1, 0.1 and scores about 0.57.
     */
    private double distanceFromCenter(final RectF rect) {
        return Math.sqrt(Math.pow(0.5f - (rect.right + rect.left) / 2f, 2d) +
                Math.pow(0.5f - (rect.bottom + rect.top) / 2f, 2d));
    }

    /**
     * Returns null for any type other than team, league or sport; a sport takes no fields from the
     * JSON.
     */
    public SoccerEntity parseSoccerTagInfo(JSONObject json) {
        String type = string(json, "type", true);

        SoccerEntity soccerEntity = null;

        if ("team".equals(type)) {
            soccerEntity = parseSoccerTeam(json);
        } else if ("league".equals(type)) {
            soccerEntity = parseSoccerLeague(json);
        } else if ("sport".equals(type)) {
            soccerEntity = new SoccerSport();
        }

        return soccerEntity;
    }

    protected SoccerTeam parseSoccerTeam(JSONObject json) {
        SoccerTeam soccerTeam = new SoccerTeam();

        // The soccer id is kept as a string, unlike theme ids. id and name are applied only when
        // non-null, so otherwise the entity keeps its own defaults.
        String id = string(json, "id", true);
        String name = string(json, "name", true);

        long tagId = longValue(json, "tagId", false);

        Image teamImage = image(json, "image", false);
        // The team's league comes from a nested league object, parsed with the same league parser.
        SoccerLeague league = parseSoccerLeague(json, "league", false);

        if (id != null) {
            soccerTeam.setId(id);
        }

        if (name != null) {
            soccerTeam.setName(name);
        }

        soccerTeam.setImage(teamImage);
        soccerTeam.setLeague(league);

        // A tagId of 0 means the team has no theme. Otherwise a theme of the Object subtype is
        // built from tagId and the team name. connectSoccerToTheme runs before setTheme, so the
        // team is handed to ParcelUtils.copy before its theme is set.
        if (tagId != 0) {
            Theme theme = new com.torberel.news360app.model.entity.profile.theme.Object();
            theme.setId(tagId);
            theme.setName(name);

            connectSoccerToTheme(soccerTeam, theme);
            soccerTeam.setTheme(theme);
        }

        return soccerTeam;
    }

    public SoccerLeague parseSoccerLeague(JSONObject json, String key, boolean require) {
        return object(json, key, require, new ParsingCallback<SoccerLeague>() {
            @Override
            public SoccerLeague parse(JSONObject json) {
                return parseSoccerLeague(json);
            }
        });
    }

    /**
     * Same rules as the team parser, without a nested league; the tag is an Object theme held
     * through its Tag type.
     */
    public SoccerLeague parseSoccerLeague(JSONObject json) {
        SoccerLeague soccerLeague = new SoccerLeague();

        String id = string(json, "id", true);
        String name = string(json, "name", true);
        long tagId = longValue(json, "tagId", false);
        Image leagueImage = image(json, "image", false);

        if (id != null) {
            soccerLeague.setId(id);
        }

        if (name != null) {
            soccerLeague.setName(name);
        }

        soccerLeague.setImage(leagueImage);

        if (tagId != 0) {
            Tag tag = new com.torberel.news360app.model.entity.profile.theme.Object();
            tag.setId(tagId);
            tag.setName(name);

            connectSoccerToTheme(soccerLeague, tag);
            soccerLeague.setTheme(tag);
        }

        return soccerLeague;
    }

    /**
     * Passes the helper's current error state, so links made after an error has been reported are
     * null.
     */
    private void connectThemeToSoccer(Theme theme, SoccerEntity soccerEntity) {
        connectThemeToSoccer(theme, soccerEntity, hasError());
    }

    private void connectSoccerToTheme(SoccerEntity soccerEntity, Theme theme) {
        connectSoccerToTheme(soccerEntity, theme, hasError());
    }

    /**
     * With hasError false, the soccer entity gets whatever ParcelUtils.copy returns for the theme,
     * not the theme itself; with hasError true, its connected theme is set to null.
     */
    public void connectThemeToSoccer(Theme theme, SoccerEntity soccerEntity, boolean hasError) {
        Theme themeCopy = null;
        if (!hasError) {
            themeCopy = (Theme) ParcelUtils.copy(theme);
        }

        soccerEntity.setConnectedTheme(themeCopy);
    }

    /**
     * Mirror of the method above: the theme gets the copy of the soccer entity, or null when
     * hasError is true.
     */
    public void connectSoccerToTheme(SoccerEntity soccerEntity, Theme theme, boolean hasError) {
        SoccerEntity soccerCopy = null;
        if (!hasError) {
            soccerCopy = (SoccerEntity) ParcelUtils.copy(soccerEntity);
        }

        theme.setSoccerEntity(soccerCopy);
    }
}
