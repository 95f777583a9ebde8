/*
 * Reconciles local article storage with server-provided saved lists on a background thread.
 * doInBackground first prunes old disliked entries. Then, for each SavedList, it sorts the groups
 * newest-first and runs processArticles for the Saved, Liked and Shared sync types in that order.
 * processArticles deletes locally synced entities that are missing from the list, then saves
 * groups that are not yet stored or whose stored copy is older. Storage steps run inside
 * synchronized(this), the same lock cancel() takes, so a cancel waits for the current step to
 * finish. After completion, onPostExecute posts the listener callback to the main handler.
 */
package com.torberel.news360app.model.deprecated.app;

import android.os.AsyncTask;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.deprecated.model.saved.SavedArticleGroup;
import com.torberel.news360app.model.deprecated.model.saved.SavedList;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProcessSavedListTask extends AsyncTask<SavedList, Integer, Integer> {
    /**
     * Notified once processing finishes; when null, nothing is called.
     */
    private ProcessSavedListTaskListener listener;

    public interface ProcessSavedListTaskListener {
        void savedListProcessed(ProcessSavedListTask task);
    }

    public void setListener(ProcessSavedListTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(SavedList... params) {
        // Runs once per execution, before any list is processed.
        AppStorage.getInstance(GApp.instance).getArticleDislikedStorage().removeOld();
        for (int i = 0; i < params.length; i++) {
            List<SavedArticleGroup> articles = params[i].getArticles();
            // newest first
            Collections.sort(articles, new Comparator<SavedArticleGroup>() {
                public int compare(SavedArticleGroup o1, SavedArticleGroup o2) {
                    // Descending by time: groups with times 100 and 200 end up ordered 200, then
                    // 100. Comparing boxed Longs avoids the overflow a subtraction could cause.
                    return Long.valueOf(o2.getTime()).compareTo(Long.valueOf(o1.getTime()));
                }
            });
            // Cancellation is checked before each sync type, so a cancelled task skips the
            // remaining types. The outer loop still sorts any later lists.
            if(!isCancelled()) {
                processArticles(articles, ArticleStorage.SyncType.Saved);
            }

            if(!isCancelled()) {
                processArticles(articles, ArticleStorage.SyncType.Liked);
            }

            if(!isCancelled()) {
                processArticles(articles, ArticleStorage.SyncType.Shared);
            }
        }

        // The result is passed to onPostExecute, which does not read it.
        return 0;
    }

    public void cancel() {
        synchronized (this) {
            // Holding the lock means cancel(true), which may interrupt the worker, cannot run in
            // the middle of a delete or save block in processArticles.
            cancel(true);
        }
    }

    private ArticleStorage getArticleStorage() {
        return AppStorage.getInstance(GApp.instance).getArticleStorage();
    }

    private void processArticles(List<SavedArticleGroup> articles, ArticleStorage.SyncType syncType) {
        // remove locally synced articles that are no longer in the list
        List<ArticleStorage.SyncStorageEntity> list = getArticleStorage().loadSyncedEntities(syncType);
        for (int i = 0; i < list.size(); i++) {
            boolean exist = false;
            for (int j = 0; j < articles.size(); j++) {
                SavedArticleGroup article = articles.get(j);
                // An entity is kept only if a group with the same main id is also synced for this
                // type. A group that is present but not synced for the type still leads to
                // deletion.
                if (article.getMainId() == list.get(i).id && article.syncedForType(syncType)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                synchronized (this) {
                    // Rechecked under the lock so no deletion starts after cancel() has returned.
                    if(isCancelled())
                        return;
                    AppStorage.getInstance(GApp.instance).deleteArticle(this, list.get(i).id, false, syncType);
                }
            }
        }

        // save new articles and re-save ones that are newer than the stored copy
        for(int j = 0; j < articles.size(); j++) {
            synchronized (this) {
                if (isCancelled())
                    return;

                SavedArticleGroup savedArticle = articles.get(j);
                // Skips groups already saved or currently being saved for this type, and groups
                // not synced for it.
                if (! AppStorage.getInstance(GApp.instance).isArticleSaved(savedArticle.getMainId(), syncType)
                        && ! AppStorage.getInstance(GApp.instance).isSavingArticle(savedArticle.getMainId(), syncType)
                        && savedArticle.syncedForType(syncType)) {

                    boolean save = false;
                    ArticleStorage.SyncStorageEntity entity = getArticleStorage().loadStorageEntity(savedArticle.getMainId(), syncType);
                    if (entity == null) {
                        save = true;
                    }

                    if (!save) {
                        // Example: stored timestamp 1000 and group time 1500, so the old copy is
                        // deleted and saved again. An equal or newer stored copy is left alone.
                        if (Long.valueOf(entity.timestamp) < savedArticle.getTime()) {
                            getArticleStorage().deleteArticle(savedArticle.getMainId(), syncType);
                            save = true;
                        }
                    }

                    if (save) {

                        AppStorage.ArticleSavingMetadata metadata = new AppStorage.ArticleSavingMetadata(savedArticle.getMainId());
                        metadata.trackingCode = savedArticle.getTrackingCode();
                        // Passes the group's time along with the sync type.
                        AppStorage.getInstance(GApp.instance).saveArticle(this, metadata, true, syncType, savedArticle.getTime());

                        // Liking an article that is currently marked disliked clears its disliked
                        // flag.
                        if (syncType == ArticleStorage.SyncType.Liked && isArticleDisliked(savedArticle.getMainId())) {
                            AppStorage.getInstance(GApp.instance).setArticleDisliked(savedArticle.getMainId(), false, savedArticle.getTrackingCode(), true);
                        }
                    }
                }
            }
        }
    }

    public boolean isArticleDisliked(long id) {
        return AppStorage.getInstance(GApp.instance).isArticleDisliked(id);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // onPostExecute already runs on the main thread, so posting delays the callback to a later
        // pass of the main loop.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(listener != null) listener.savedListProcessed(ProcessSavedListTask.this);
            }
        });
    }
}
