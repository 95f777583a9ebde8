/*
 * Builds list cells from layout resources and keeps a pool of recycled views for each layout, so
 * later requests can reuse a view instead of inflating a new one. Each inflated view is tagged
 * with its layout id in onViewCreated. recycleCell reads that tag to pick the pool, and
 * getReusedCell takes a view from the pool for a given layout id. Subclasses supply onRecycle
 * cleanup and the actual image loading. bindNewsImage links a NewsImage to an ImageView and
 * reports the bitmap through an ImageCompletion, either at once or when loading finishes.
 */
package com.torberel.news360app.controller.cellfactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.entity.image.ImageCompletion;

import java.util.ArrayList;
import java.util.List;

public abstract class CellFactory {

    /**
     * Pools keyed by layout resource id; each list holds at most maxReusableCount detached views
     * waiting to be reused.
     */
    protected final SparseArray<List<View>> reusableViewCells = new SparseArray<List<View>>();
    private LayoutInflater inflater;
    private int maxReusableCount;

    protected Context context;

    protected static final Rect sRect = new Rect();

    public Context getContext() {
        return context;
    }

    public CellFactory(Context context, int maxReusableCount) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.maxReusableCount = maxReusableCount;
    }

    protected View inflate(int layoutId) {
        return inflate(layoutId, null);
    }

    /**
     * attachToRoot is false, so par only supplies layout params and the view is not added to it
     * here. onViewCreated runs for every inflated view, which is what later lets recycleCell find
     * the right pool.
     */
    protected View inflate(int layoutId, ViewGroup par) {
        View view = inflater.inflate(layoutId, par, false);
        onViewCreated(view, layoutId);
        return view;
    }

    /**
     * A subclass that overrides this without keeping the tag makes its cells unpoolable, because
     * recycleCell skips views whose layout id tag is null.
     */
    protected void onViewCreated(View view, int layoutId) {
        view.setTag(R.id.cell_layout_id, layoutId);
    }

    /**
     * onRecycle runs first for every cell, even one that ends up not pooled. An untagged cell is
     * not pooled. When the pool for its layout already holds maxReusableCount views, the cell is
     * simply dropped, and a cell already in the pool is not added twice. Example: with a limit of
     * 3 and two views pooled, a third distinct view is added and a fourth is discarded.
     */
    public void recycleCell(View cell) {
        onRecycle(cell);

        Integer layoutId = (Integer) cell.getTag(R.id.cell_layout_id);
        if (layoutId != null) {
            List<View> reuseList = reusableViewCells.get(layoutId);
            if (reuseList == null) {
                reuseList = new ArrayList<>();
                reusableViewCells.put(layoutId, reuseList);
            }

            if (reuseList.size() < maxReusableCount) {
                if (reuseList.contains(cell))
                    return;

                reuseList.add(cell);
            }
        }
    }

    public void clear() {
        reusableViewCells.clear();
    }

    /**
     * Removes index 0, so pooled views come back oldest first. Returns null when nothing is pooled
     * for that layout, so callers need a fallback such as inflate.
     */
    protected View getReusedCell(int layoutId) {
        List<View> reuseList = reusableViewCells.get(layoutId);
        if (reuseList != null && reuseList.size() > 0) {
            return reuseList.remove(0);
        }

        return null;
    }

    protected abstract void onRecycle(View cell);

    /**
     * Returns quietly when there is no view or no valid image. A bitmap already in memory is
     * handed to completion straight away and any pending load callback is cleared. Otherwise the
     * view is tagged with the image's hash, so a later callback can tell whether the view still
     * shows this image.
     */
    public void bindNewsImage(final ImageView imageView, final NewsImage image, final ImageCompletion completion) {
        if (imageView == null) {
            return;
        }

        if (image == null || !image.isValid()) {
            return;
        }

        Bitmap bitmap = image.getImage();
        if (bitmap != null) {
            if (completion != null) {
                completion.invoke(bitmap, null);
            }
            image.setOnLoadCallback(null);
        } else {
            imageView.setTag(image.hashCode());
            // Images that failed with a server error are not reloaded here, and completion is not
            // called for them.
            if (image.getErrorType() == AsyncServerCommand.ErrorType.SERVER_ERROR) {
                return;
            }

            // Error state is reset before a new load, so the isError check in the callback
            // reflects only this attempt.
            image.setErrorType(AsyncServerCommand.ErrorType.NO_ERROR);
            image.setOnLoadCallback(new NewsImage.OnLoadCallback() {
                @Override
                public void onNewsImageLoaded(NewsImage loadedImage) {
                    // If the view was rebound to a different image in the meantime, its tag no
                    // longer matches and this stale result is ignored.
                    if (Integer.valueOf(loadedImage.hashCode()).equals(imageView.getTag())) {
                        if (completion != null) {
                            Exception exception = null;
                            if (image.isError()) {
                                exception = new Exception(image.getErrorType().toString());
                            }
                            completion.invoke(image.getImage(), exception);
                        }
                    }
                }
            });

            // Starts a load unless one is already running; an image that reports itself loaded is
            // passed to loadNewsImage again.
            if (!image.isLoading() || image.isLoaded()) {
                loadNewsImage(image);
            }
        }

    }

    protected abstract void loadNewsImage(NewsImage newsImage);
}
