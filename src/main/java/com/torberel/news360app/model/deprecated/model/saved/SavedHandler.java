/*
 * Coordinates syncing the saved, shared and liked article lists with the server and reports
 * whether any of that work is still pending. The list load and each add or delete batch go through
 * doLoad, are remembered as pending, and are dropped in afterLoad. After each change,
 * updateCurrentLoadingState recomputes the busy flag and tells the listener only when it flips.
 * Adds and deletes are skipped while a list load is running.
 */
package com.torberel.news360app.model.deprecated.model.saved;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseHandler;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;

import java.util.ArrayList;
import java.util.List;

public class SavedHandler extends BaseHandler {

    /**
     * The list load in flight; while non-null it counts as busy, until afterLoad clears it.
     */
    private SavedList list;
    private SaveHandlerListener saveHandlerListener;
    private boolean loadingState = false;
    /**
     * Add and delete batches that were sent but have not finished; their sizes go to the listener.
     */
    private List<SaveArticleList> saveArticleList;
    private List<DeleteArticleList> deleteArticleList;

    public SavedHandler(Context context) {
        super(context);

        this.saveArticleList = new ArrayList<>();
        this.deleteArticleList = new ArrayList<>();
    }

    public void loadSavedList(boolean forced) {
        // A new load starts only when none exists or the current one reports it is not loading, so
        // repeated calls during a load are ignored.
        if (list == null || !list.isLoading()) {
            list = new SavedList(forced);

            doLoad(list);

            updateCurrentLoadingState();
        }
    }

    public void setSaveHandlerListener(SaveHandlerListener listener) {
        this.saveHandlerListener = listener;
    }

    public SaveHandlerListener getSaveHandlerListener() {
        return saveHandlerListener;
    }

    public boolean getLoadingState() {
        return loadingState;
    }

    public void addToServer(List<SavedArticleGroup> list) {
        if (this.list == null || !this.list.isLoading()) {
            List<SavedArticleGroup> saved = new ArrayList<>();
            List<SavedArticleGroup> shared = new ArrayList<>();
            List<SavedArticleGroup> liked = new ArrayList<>();

            // A group can land in several buckets, so one flagged both saved and liked is sent in
            // two batches.
            for (SavedArticleGroup group : list) {
                if (group.isSaved()) {
                    saved.add(group);
                }
                if (group.isShared()) {
                    shared.add(group);
                }
                if (group.isLiked()) {
                    liked.add(group);
                }
            }

            // At most three requests go out, one per non-empty type. An empty input sends nothing,
            // and the state check then finds no change.
            List<SaveArticleList> saveList = new ArrayList<>();

            if (saved.size() > 0) {
                saveList.add(new SaveArticleList(saved, ArticleStorage.SyncType.Saved));
            }
            if (shared.size() > 0) {
                saveList.add(new SaveArticleList(shared, ArticleStorage.SyncType.Shared));
            }
            if (liked.size() > 0) {
                saveList.add(new SaveArticleList(liked, ArticleStorage.SyncType.Liked));
            }
            
            for (SaveArticleList save : saveList) {
	            doLoad(save);
	            saveArticleList.add(save);
			}
            updateCurrentLoadingState();
        }
    }

    public void deleteFromServer(List<ArticleStorage.SyncStorageEntity> articles, ArticleStorage.SyncType syncType) {
        if (list == null || !list.isLoading()) {
            List<Long> deleteList = new ArrayList<>();
            for (ArticleStorage.SyncStorageEntity entity : articles) {
                // Only entities of the requested type are sent. If none match, no request is made
                // and the state is left alone.
                if (entity.syncType == syncType) {
                    deleteList.add(entity.id);
                }
            }
            if (deleteList.size() > 0) {
                DeleteArticleList saveArticleList = new DeleteArticleList(deleteList, syncType);
                doLoad(saveArticleList);
                deleteArticleList.add(saveArticleList);

                updateCurrentLoadingState();
            }
        }
    }

    @Override
    protected void afterLoad(AsyncServerCommand command, Exception exception) {
        // Bookkeeping runs first, and the finally block makes super.afterLoad run even if the
        // listener throws.
        try {
            if (command instanceof SaveArticleList) {
                saveArticleList.remove((SaveArticleList) command);
            } else if (command instanceof DeleteArticleList) {
                deleteArticleList.remove((DeleteArticleList) command);
            } else if (command instanceof SavedList) {
                // Clearing list lets the next loadSavedList, addToServer or deleteFromServer call
                // proceed.
                list = null;
            }

            updateCurrentLoadingState();
        } finally {
            super.afterLoad(command, exception);
        }
    }

    public void notifySaveHandlerListener() {
        if (saveHandlerListener != null) {
            saveHandlerListener.loadingStateChange(saveArticleList.size(), deleteArticleList.size());
        }
    }

    private void updateCurrentLoadingState() {
        boolean currentLoadingState = getCurrentLoadingState();

        if (currentLoadingState != loadingState) {
            loadingState = currentLoadingState;
            notifySaveHandlerListener();
        }
    }

    private boolean getCurrentLoadingState() {
        // Busy while a list load exists or any add or delete batch is pending; for example, one
        // pending save and no load gives true.
        return list != null || saveArticleList.size() != 0 || deleteArticleList.size() != 0;
    }

    /**
     * Receives the counts of pending add and delete batches whenever the busy state flips, or when
     * notifySaveHandlerListener is called directly.
     */
    public interface SaveHandlerListener {
        void loadingStateChange(int saveCount, int deleteCount);
    }


}
