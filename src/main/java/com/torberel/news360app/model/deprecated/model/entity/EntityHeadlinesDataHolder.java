/*
 * Abstract headlines holder tied to one tag entity. The entity seeds the theme cluster list and is
 * replaced by the theme the server returns with the first page. It travels through a Parcel after
 * the parent's data, and a static factory picks the concrete holder from the entity's runtime
 * type.
 */
package com.torberel.news360app.model.deprecated.model.entity;

import android.os.Parcel;

import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.media.SourceDataHolder;
import com.torberel.news360app.model.deprecated.model.objects.NewsObjectDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.model.deprecated.model.stories.ThemeClusterList;
import com.torberel.news360app.model.deprecated.model.topics.TopicDataHolder;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Topic;

public abstract class EntityHeadlinesDataHolder extends HeadlinesDataHolder {

    protected Tag entity;

    public EntityHeadlinesDataHolder() {
        super();
    }

    public EntityHeadlinesDataHolder(Tag entity) {
        super();

        this.entity = entity;
    }

    public EntityHeadlinesDataHolder(Parcel in) {
        super(in);

        // The entity is read after the parent's fields, matching the order writeToParcel writes
        // them.
        this.entity = in.readParcelable(Tag.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(entity, flags);
    }

    @Override
    protected ClustersList createClustersList() {
        // With no entity, the list is created for id 0.
        return new ThemeClusterList(this.entity != null ? entity.getId() : 0);
    }

    @Override
    protected void onHeadlinesFirstPageLoaded(ClustersList clustersList) {
        // After the parent handles the page, the entity is replaced by the list's theme. The cast
        // requires the cluster list to be a ThemeClusterList, as createClustersList builds here,
        // so overrides of that method must keep returning one.
        super.onHeadlinesFirstPageLoaded(clustersList);

        // Fill theme
        setEntity((Tag) ((ThemeClusterList)getClusterList()).getTheme());
    }

    public static EntityHeadlinesDataHolder createDataHolderForEntity(final Tag entity) {
        EntityHeadlinesDataHolder savedDataHolder = null;

        // Types are checked in this order and the first match wins; any other tag, or null, yields
        // null.
        if (entity instanceof com.torberel.news360app.model.entity.profile.theme.Object) {
            savedDataHolder = new NewsObjectDataHolder(entity);
        } else if (entity instanceof Source) {
            savedDataHolder = new SourceDataHolder(entity);
        } else if (entity instanceof Topic) {
            savedDataHolder = new TopicDataHolder(entity);
        }

        return savedDataHolder;
    }

    // Accessors

    public Tag getEntity() {
        return entity;
    }

    public void setEntity(Tag entity) {
        this.entity = entity;
    }

}
