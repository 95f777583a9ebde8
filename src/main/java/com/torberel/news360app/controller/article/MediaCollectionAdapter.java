/*
 * Supplies the views of a horizontal media strip holding images and videos. setContent copies the
 * given items into the adapter's own list, where NewsImage items get the image view type and all
 * others are treated as Video. A view is created through ArticleInsertionFactory only when no
 * recycled view is passed in, and filling it is left to the MediaCollectionAdapterListener.
 */
package com.torberel.news360app.controller.article;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.deprecated.ui.AbsHorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class MediaCollectionAdapter extends BaseAdapter {

    private static final int IMAGE_TYPE = 0;
    private static final int VIDEO_TYPE = 1;

    public interface MediaCollectionAdapterListener {
        void bindMediaCollectionAdapterImage(int position, NewsImage newsImage, View view);

        void bindMediaCollectionAdapterVideo(int position, Video video, View view);
    }

    private MediaCollectionAdapterListener listener;
    private ArticleInsertionFactory factory;

    /**
     * setContent replaces this list with a copy of its argument, and a null argument leaves it
     * empty.
     */
    private final List<Object> content = new ArrayList<Object>();

    public MediaCollectionAdapter(MediaCollectionAdapterListener listener, Context context) {
        this.listener = listener;
        this.factory = new ArticleInsertionFactory(context);
    }

    public void setContent(List<? extends Object> newContent) {
        content.clear();
        if (newContent != null) {
            content.addAll(newContent);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every item that is not a NewsImage gets VIDEO_TYPE, and getView casts such items to
        // Video, so the content may only hold these two kinds.
        return getItem(position) instanceof NewsImage ? IMAGE_TYPE : VIDEO_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);

        if (item instanceof NewsImage) {
            return getImageView(position, (NewsImage) item, convertView, parent);
        } else {
            return getVideoView(position, (Video) item, convertView, parent);
        }
    }

    private View getImageView(int position, NewsImage newsImage, View convertView, ViewGroup parent) {
        View imageView = convertView;

        // Separate view types mean a recycled view always comes from the same kind of item; layout
        // params are set only on newly built views.
        if (imageView == null) {
            imageView = factory.getImageInsertionView();
            imageView.setLayoutParams(new AbsHorizontalListView.LayoutParams(
                    AbsHorizontalListView.LayoutParams.WRAP_CONTENT,
                    AbsHorizontalListView.LayoutParams.WRAP_CONTENT));
        }

        // Without a listener the view is returned unbound.
        if (listener != null) {
            listener.bindMediaCollectionAdapterImage(position, newsImage, imageView);
        }

        return imageView;
    }

    private View getVideoView(int position, Video video, View convertView, ViewGroup parent) {
        View videoView = convertView;

        if (videoView == null) {
            videoView = factory.getVideoInsertionView();
            videoView.setLayoutParams(new AbsHorizontalListView.LayoutParams(
                    AbsHorizontalListView.LayoutParams.WRAP_CONTENT,
                    AbsHorizontalListView.LayoutParams.WRAP_CONTENT));
        }

        if (listener != null) {
            listener.bindMediaCollectionAdapterVideo(position, video, videoView);
        }

        return videoView;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow an item after setContent.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values returned by getItemViewType, 0 and 1, which must stay below this
        // count.
        return 2;
    }

}
