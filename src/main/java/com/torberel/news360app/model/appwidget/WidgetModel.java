/*
 * Per-widget model that reads the widget's theme, location and size from WidgetPreferences and
 * loads the theme's headlines through a ClustersDataHolder. When headlines arrive, it keeps only
 * those that are neither promoted nor in the widget's seen list; these become visibleClusters, and
 * a wrapping cursor over them gives the current and next cluster. reload() replaces the holder and
 * starts loading. The holder then calls back into headlinesLoaded and imageLoaded, and both
 * forward to the single listener. shutdown() drops the holder, which stops image loads and changes
 * how reload and isNoStories behave.
 */
package com.torberel.news360app.model.appwidget;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.stories.Cluster;
import com.torberel.news360app.model.deprecated.model.stories.ClustersDataHolder;
import com.torberel.news360app.model.entity.Location;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WidgetModel implements BaseDataHolder.ImageLoadedListener, HeadlinesDataHolder.HeadlinesDataHolderListener {

    /**
     * Receives both headline results (the holder's cluster list command) and image results (the
     * NewsImage), each with the exception, or null when loading succeeded.
     */
    public interface WidgetModelListener {
        void onCommandLoaded(WidgetModel model,
                             @SuppressWarnings("rawtypes") AsyncServerCommand command,
                             Exception ex);
    }

    /**
     * Single public listener; while it is null, load callbacks are dropped.
     */
    public WidgetModelListener listener;
    protected Context context;
    protected Theme theme;
    protected Location location;
    protected int minWidth;
    protected int minHeight;

    /**
     * Index into visibleClusters; headlinesLoaded resets it to 0, and moveNext or movePrevious
     * wrap it around the list ends.
     */
    protected int currentClusterIndex;
    /**
     * Null until the first accepted headlinesLoaded call from a ClustersDataHolder; it is rebuilt
     * as a new list each time.
     */
    private List<Cluster> visibleClusters;

    /**
     * Theme id of the most recent reload; headlinesLoaded ignores results whose theme id differs
     * from it.
     */
    protected long loadingClustersThemeId;

    protected int widgetType;
    protected final int widgetID;
    private ClustersDataHolder holder;

    protected static final String TAG = WidgetModel.class.getSimpleName();

    public WidgetModel(Context context, int widgetId) {
        this.context = context.getApplicationContext();
        this.widgetID = widgetId;

        // Must run before the holder is created, because the holder is built from the theme that
        // readSettings loads.
        readSettings();

        // This holder is only configured here; loading starts when reload() swaps in a fresh
        // holder.
        holder = new ClustersDataHolder(theme);
        holder.setListener(this);
        holder.setImageLoadedListener(this);
    }

    public long getThemeID() {
        // Returns 0 when no theme is set.
        return theme != null ? theme.getId() : 0;
    }

    public boolean isGeoCategory() {
        return theme != null && theme instanceof GeoCategory;
    }

    /**
     * Both stored sizes must be nonzero to be used; if either is 0 (never stored), both come from
     * dimension resources. For example, a stored width of 300 with no stored height gives the
     * resource width and the resource height.
     */
    public void readSettings() {
        theme = WidgetPreferences.getTheme(widgetID);
        location = WidgetPreferences.getLocation(widgetID);

        int widgetListSize = WidgetPreferences.getMinWidth(widgetID);
        int widgetErrorSize = WidgetPreferences.getMinHeight(widgetID);

        if(widgetListSize == 0 || widgetErrorSize == 0) {
            widgetListSize = context.getResources().getDimensionPixelSize(R.dimen.appwidget_min_width);
            widgetErrorSize = context.getResources().getDimensionPixelSize(R.dimen.appwidget_min_height);
        }

        setMinWidth(widgetListSize);
        setMinHeight(widgetErrorSize);
    }

    public int getWidgetID() {
        return widgetID;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    private void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    private void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    /**
     * Updates the in-memory size and also persists it, so a later readSettings returns these
     * values instead of the resource defaults.
     */
    public void setMinSize(int minWidth, int minHeight) {
        setMinWidth(minWidth);
        setMinHeight(minHeight);

        WidgetPreferences.setMinWidth(widgetID, minWidth);
        WidgetPreferences.setMinHeight(widgetID, minHeight);
    }

    public int getWidgetType() {
        return widgetType;
    }

    /**
     * Returns null instead of throwing when there is no list yet or the index is out of range.
     */
    public Cluster getCluster(int index) {
        Cluster cluster = null;
        List<Cluster> clusters = getClustersList();
        if (clusters != null && index >= 0 && index < clusters.size()) {
            cluster = clusters.get(index);
        }
        return cluster;
    }

    public Cluster getClusterWithId(long id) {
        int index = clusterIndexWithId(id);
        return index != -1 ? visibleClusters.get(index) : null;
    }

    public boolean hasArticleId(long id) {
        return clusterIndexWithId(id) != -1;
    }

    /**
     * Linear scan of visibleClusters that returns the first matching position, or -1 when the list
     * is null or no id matches.
     */
    public int clusterIndexWithId(long id) {
        if (visibleClusters != null) {
            int count = visibleClusters.size();
            for(int i = 0; i < count; i++){
                Cluster c = visibleClusters.get(i);
                if(c.getId() == id){
                    return i;
                }
            }
        }

        return -1;
    }

    public Cluster getCurrentCluster() {
        return getCluster(currentClusterIndex);
    }

    /**
     * Does not wrap: with 3 clusters and index 2 this asks for index 3 and returns null, while
     * moveNext would go to 0.
     */
    public Cluster getNextCluster() {
        return getCluster(currentClusterIndex + 1);
    }

    public String getThemeName() {
        return theme != null ? theme.getName() : "";
    }

    /**
     * Both directions need at least two clusters; with one cluster the index never changes.
     */
    public boolean canMoveNext() {
        return getClustersList() != null && getClustersList().size() > 1;
    }

    public boolean canMovePrevious() {
        return getClustersList() != null && getClustersList().size() > 1;
    }

    public void moveNext() {
        if (canMoveNext()) {
            List<Cluster> clusters = getClustersList();
            // The >= also covers an index left past the end when a reload shrank the list.
            // Example: 3 clusters at index 2 go to 0.
            if (currentClusterIndex >= clusters.size() - 1) {
                currentClusterIndex = 0;
            } else {
                currentClusterIndex++;
            }
        }
    }

    public void movePrevious() {
        if (canMovePrevious()) {
            List<Cluster> clusters = getClustersList();
            if (currentClusterIndex > 0) {
                currentClusterIndex--;
            } else {
                // Example: 3 clusters at index 0 go to index 2.
                currentClusterIndex = clusters.size() - 1;
            }
        }
    }

    public List<Cluster> getClustersList() {
        return visibleClusters;
    }

    public void loadImage(NewsImage newsImage, ImageCommand.ImageSize imageSize) {
        // After shutdown the holder is null, so the request is dropped; otherwise the result comes
        // back through imageLoaded.
        if(newsImage != null && holder != null){
            newsImage.setUseMixedSoftReferenceImage(true);
            newsImage.setImageSize(imageSize);

            holder.loadImage(newsImage);
        }
    }

    // shutdown manager
    public void shutdown() {
        // A null holder marks the model as shut down; loadImage, isNoStories and the guard in
        // reload all check for it.
        if (holder != null) {
            holder.shutdown();
            holder = null;
        }
    }

    /**
     * True only after the holder has finished loading and nothing survived filtering, so a theme
     * whose headlines are all promoted or already seen also counts as having no stories.
     */
    public boolean isNoStories() {
        return holder != null && holder.isLoaded() && (visibleClusters == null || visibleClusters.isEmpty());
    }

    public void reload() {
        Log.d("widgets", "IN WIDGETSMODEL: Reload model for widgetId " + getWidgetID());
        // Without a user id, nothing is loaded and the current holder is kept.
        if(SettingsManager.getInstance(context).getUID() == null) {
            return;
        }

        Log.d("widgets", "IN WIDGETSMODEL: (theme.getId() <= 0) :" + (theme.getId() <= 0));
        if(theme.getId() <= 0) {
            return;
        }

        Log.d("widgets", "IN WIDGETSMODEL: (holder == null && loadingClustersThemeId == theme.getId()) :" + (holder == null && loadingClustersThemeId == theme.getId()));
        // A normal reload always leaves a new holder in place, so this only applies after an
        // outside shutdown(): reloading the same theme then does nothing, while a different theme
        // id still proceeds.
        if (holder == null && loadingClustersThemeId == theme.getId()) {
            return;
        }

        // Set before the new holder exists, so its headlinesLoaded callback matches this id.
        loadingClustersThemeId = theme.getId();

        shutdown();
        holder = new ClustersDataHolder(theme);
        holder.setImageLoadedListener(this);
        holder.setListener(this);

        holder.reloadHeadlines(false);
    }

    @Override
    public void headlinesLoaded(HeadlinesDataHolder holder,
                                Exception ex) {

        Log.d("widgets", "headlines loaded for widgetId " + getWidgetID());

        Log.println((ex == null ? Log.DEBUG : Log.ERROR), TAG, "headlinesLoaded " + holder);

        if (holder instanceof ClustersDataHolder) {
            ClustersDataHolder clustersHolder = (ClustersDataHolder) holder;
            final long clustersCategoryId = clustersHolder.getTheme().getId();
            Log.d("widgets", "(clustersCategoryId != loadingClustersThemeId) : "+(clustersCategoryId != loadingClustersThemeId));
            if (clustersCategoryId != loadingClustersThemeId) {
                return;
            }

            currentClusterIndex = 0;

            // Takes the name from the field holder, not the callback parameter, and persists it
            // into the stored theme so later readSettings calls see it.
            String themeName = this.holder.getTheme().getName();
            if(!StringUtil.isNullOrEmpty(themeName) && theme != null) {
                theme.setName(themeName);
                WidgetPreferences.setTheme(widgetID, theme);
            }

            visibleClusters = new ArrayList<>();
            Collection<? extends Headline> loadedHeadlines = this.holder.getHeadlines();
            // Per-widget list of article ids already shown; null means no headline is dropped as
            // seen.
            List<Long> articlesSeen = GApp.instance.getWidgetArticlesSeen(widgetID);
            for (Headline headline : loadedHeadlines) {
                // The cast relies on a ClustersDataHolder yielding Cluster headlines.
                if(!headline.isPromoted() && (articlesSeen == null || !articlesSeen.contains(headline.getId()))) {
                    visibleClusters.add((Cluster) headline);
                }
            }
        }

        // Reached for non-Cluster holders and for errors as well; only stale results, returned
        // above, skip the listener.
        if (listener != null) {
            listener.onCommandLoaded(this, this.holder.getClusterList(), ex);
        }
    }

    @Override
    public void headlineAdded(HeadlinesDataHolder holder,
                              int index) {
        //nothing
    }

    @Override
    public void headlineRemoved(HeadlinesDataHolder holder,
                                int index) {
        //nothing
    }

    @Override
    public void imageLoaded(BaseDataHolder holder,
                            NewsImage image,
                            Exception ex) {
        // Image results use the same listener method, with the NewsImage passed as the command
        // argument.
        if (listener != null) {
            listener.onCommandLoaded(this, image, ex);
        }
    }
}
