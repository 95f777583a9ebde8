/*
 * Maps model classes to cache rules in a static table that is filled once at class load. Each
 * rule's key is the class's simple name, and its lifetime is in milliseconds. getCacheRule matches
 * only the exact class, so subclasses of registered classes, unregistered classes and null all get
 * null.
 */
package com.torberel.news360app.model.deprecated.cache;

import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.articles.PartnerArticleResource;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.images.SimpleImage;
import com.torberel.news360app.model.deprecated.model.stories.SoccerFollowingClustersList;
import com.torberel.news360app.model.deprecated.model.stories.SoccerLeagueClustersList;
import com.torberel.news360app.model.deprecated.model.stories.SoccerMatchClustersList;
import com.torberel.news360app.model.deprecated.model.stories.SoccerMatchClustersListDeprecated;
import com.torberel.news360app.model.deprecated.model.stories.SoccerTeamClustersList;
import com.torberel.news360app.model.deprecated.model.stories.ThemeClusterList;
import com.torberel.news360app.model.deprecated.model.videos.VideoClustersList;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.model.deprecated.model.videos.youtube.YouTubeVideoInfo;

import java.util.HashMap;

public class CacheSettings {
    /**
     * Written only by the static initializer and read afterwards.
     */
    private static final HashMap<Class<?>, CacheRule> rules = new HashMap<Class<?>, CacheRule>() ;

    static {
        // Example: Article gets 1,800,000 ms, so Cache stores it under folder "1800" with the
        // prefix "Article_".
        addRule(Article.class, CacheRule.ONE_MINUTE * 30);
        addRule(NewsImage.class, CacheRule.ONE_HOUR * 4);
        addRule(ThemeClusterList.class, CacheRule.ONE_MINUTE * 20);
        addRule(SoccerMatchClustersListDeprecated.class, CacheRule.ONE_MINUTE * 20);
        addRule(SoccerFollowingClustersList.class, CacheRule.ONE_MINUTE * 20);
        addRule(SoccerMatchClustersList.class, CacheRule.ONE_MINUTE * 20);
        addRule(SoccerLeagueClustersList.class, CacheRule.ONE_MINUTE * 20);
        addRule(SoccerTeamClustersList.class, CacheRule.ONE_MINUTE * 20);
        addRule(VideoClustersList.class, CacheRule.ONE_MINUTE * 20);
        addRule(SimpleImage.class, CacheRule.ONE_HOUR * 4);
        addRule(VideoPoster.class, CacheRule.ONE_HOUR * 4);
        addRule(YouTubeVideoInfo.class, CacheRule.ONE_HOUR * 4);
        addRule(PartnerArticleResource.class, CacheRule.ONE_HOUR);
    }

    private static void addRule(Class<?> clazz, long time){
        // Classes from different packages that share a simple name would share a file prefix.
        String key = clazz.getSimpleName();
        rules.put(clazz, new CacheRule(time, key));
    }

    public static CacheRule getCacheRule(AsyncServerCommand command){
        // Looks up the command's runtime class, with no fallback to its superclasses.
        return getCacheRule(command.getClass());
    }

    public static CacheRule getCacheRule(Class<?> clazz) {
        // A null class returns null without querying the map.
        if (clazz == null)
            return null;

        return rules.get(clazz);
    }
}
