/*
 * Acts as a process-wide hub for article persistence. It lazily creates the article, disliked,
 * error-report and daily-event stores, tracks in-flight article saves in a map keyed by article id
 * and sync type, and runs each save on a single-thread executor. Every save, delete and dislike
 * change is broadcast synchronously to the registered SaveListener set, while server
 * synchronisation goes to the AppStorageDelegate. The check methods read state on the
 * ThreadManager async queue and deliver results on the main handler. setDelegate must be called
 * before the dislike, delete, background-mode or completion paths run, since they call the
 * delegate without a null check.
 */
package com.torberel.news360app.model.deprecated.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppStorage {
    /**
     * Published through double-checked locking in getInstance; volatile keeps other threads from
     * seeing a half-built instance.
     */
    private static volatile AppStorage instance = null;
    private Context context;

    private AppStorageDelegate delegate;

    private ArticleDislikedStorage articleDislikedStorage;
    private ReportErrorStorage reportErrorStorage;
    private DailyEventsStorage dailyEventsStorage;
    private ArticleStorage articleStorage;

    /**
     * saveCount is the size of the current save batch and savedCount the 1-based position reached
     * in it; updateSaveCount resets both whenever the in-flight map is empty.
     */
    private int saveCount = 0;
    private int savedCount = 0;
    /**
     * Runs ArticleSavingRunnable tasks one at a time; stopSaveArticle replaces it with a fresh
     * executor.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * One-thread pool that serialises the database work submitted through executeOnDbThread.
     */
    private ExecutorService asyncQueue;
    private SQLiteDatabase db;

    /**
     * In-flight saves keyed by getArticleKeyPrefix; its monitor also guards the save counters and
     * the executor swap in stopSaveArticle.
     */
    private HashMap<String, ArticleSavingRunnable> hash = new HashMap<>();

    private Set<SaveListener> listeners = new HashSet<>();

    public static class ArticleSavingMetadata {
        public long articleId;
        public String trackingCode;
        public String sharedAppName;

        public ArticleSavingMetadata(long articleId) {
            this.articleId = articleId;
        }
    }

    public AppStorage(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        asyncQueue = Executors.newFixedThreadPool(1);
    }

    public static AppStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (AppStorage.class) {
                if (instance == null) {
                    instance = new AppStorage(context);
                }
            }
        }

        return instance;
    }

    <T> T executeOnDbThread(Callable<T> callable) {
        // Blocks the caller until the one-thread queue has run the callable; any exception,
        // interruption included, yields null, so callers must read null as failure. A caller
        // already running on that queue would wait on itself.
        T result = null;
        try {
            result = asyncQueue.submit(callable).get();
        } catch (Exception ex) {
            // failures yield null
        }
        return result;
    }

    private void ensureDb() {
        // Opens the writable database on first use and reuses that handle afterwards.
        if (db == null) {
            SQLiteOpenHelperNews360 helper = new SQLiteOpenHelperNews360(context);
            db = helper.getWritableDatabase();
        }
    }

    public SQLiteDatabase getDb() {
        ensureDb();
        return db;
    }

    /**
     * Fire-and-forget counterpart: the runnable is queued behind earlier database work and the
     * call returns at once.
     */
    void executeOnDbThread(Runnable runnable) {
        asyncQueue.execute(runnable);
    }

    public void addListener(SaveListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(SaveListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setDelegate(AppStorageDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Each store getter creates its store on first call; synchronized so concurrent callers share
     * one instance.
     */
    public synchronized ArticleStorage getArticleStorage() {
        if (articleStorage == null) {
            articleStorage = new ArticleStorage(context);
        }
        return articleStorage;
    }

    public synchronized ReportErrorStorage getReportErrorStorage() {
        if (reportErrorStorage == null) {
            reportErrorStorage = new ReportErrorStorage(context);
        }
        return reportErrorStorage;
    }

    public synchronized DailyEventsStorage getDailyEventsStorage() {
        if (dailyEventsStorage == null) {
            dailyEventsStorage = new DailyEventsStorage(context);
        }
        return dailyEventsStorage;
    }

    public synchronized ArticleDislikedStorage getArticleDislikedStorage() {
        if (articleDislikedStorage == null) {
            articleDislikedStorage = new ArticleDislikedStorage(context);
        }
        return articleDislikedStorage;
    }

    private static String getArticleKeyPrefix(long articleId, ArticleStorage.SyncType syncType) {
        // For article 42 with SyncType Saved this gives Article_42_Saved, so one article can have
        // separate pending saves under different sync types.
        return "Article_" + articleId + "_" + syncType.name();
    }

    public void setArticleDisliked(final long articleId, final boolean isDisliked, final String trackingCode, final boolean addTrackingEvent) {
        if (isDisliked) {
            getArticleDislikedStorage().add(articleId);
        } else {
            getArticleDislikedStorage().remove(articleId);
        }
        // The delegate hears about every dislike, but about an un-dislike only when
        // addTrackingEvent is true.
        if (isDisliked || addTrackingEvent) {
            delegate.syncArticleDisliked(articleId, isDisliked, trackingCode);
        }

        SaveListener.SaveListenerParams params = new SaveListener.SaveListenerParams();
        params.commandClass = Article.class;
        params.id = articleId;
        params.sender = this;
        params.serverTimestamp = System.currentTimeMillis();

        // Listeners see a dislike as saved and its removal as deleted, with this storage as
        // sender.
        if (isDisliked) {
            params.setSaved();
        } else {
            params.setDeleted();
        }

        notifyChanged(params);
    }

    public boolean isArticleDisliked(long articleId) {
        return getArticleDislikedStorage().contains(articleId);
    }

    public boolean isErrorReported(long articleId) {
        return getReportErrorStorage().contains(articleId);
    }

    public boolean isBackgroundMode() {
        return delegate.isBackgroundMode();
    }

    public void saveArticle(final Object sender, final ArticleSavingMetadata metadata, boolean synced, final ArticleStorage.SyncType syncType, final long serverSaveTime) {
        String key = getArticleKeyPrefix(metadata.articleId, syncType);

        ArticleSavingRunnable runnable = null;
        // A second call for the same key reuses the queued runnable, so its synced flag and
        // metadata are kept and the batch count is not raised.
        synchronized (hash) {
            runnable = hash.get(key);

            if (runnable == null) {
                runnable = new ArticleSavingRunnable(context, metadata, syncType, serverSaveTime);
                runnable.setSynced(synced);

                // Counted before the put, so on an empty map updateSaveCount starts a fresh batch.
                updateSaveCount(1);
                hash.put(key, runnable);
            }
        }

        SaveListener.SaveListenerParams params = new SaveListener.SaveListenerParams();
        params.commandClass = Article.class;
        params.id = metadata.articleId;
        params.sender = sender;
        params.syncType = syncType;
        params.serverTimestamp = serverSaveTime;
        // Listeners hear added at once; saved or deleted follows later from onDone.
        params.setAdded();
        notifyChanged(params);

        if (runnable != null) {
            executor.execute(runnable);
        }
    }

    public void checkArticleSaveState(final long articleId, final SavedStateCompletion completion) {
        if (completion != null) {
            // The lookup runs off the calling thread and the completion is then posted to the main
            // handler.
            ThreadManager.getAsyncQueue().execute(new Runnable() {
                @Override
                public void run() {
                    final boolean isSaving = AppStorage.this.isSavingArticle(articleId, ArticleStorage.SyncType.Saved);
                    // Saved is looked up only when no save is running, so both flags are never
                    // true together.
                    final boolean isSaved = !isSaving && AppStorage.this.isArticleSaved(articleId, ArticleStorage.SyncType.Saved);
                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            completion.invoke(isSaving, isSaved);
                        }
                    });
                }
            });
        }
    }

    public void checkArticleLikeState(final long articleId, final LikedStateCompletion completion) {
        if (completion != null) {
            ThreadManager.getAsyncQueue().execute(new Runnable() {
                @Override
                public void run() {
                    final boolean isLiked = AppStorage.this.isArticleSaved(articleId, ArticleStorage.SyncType.Liked);
                    final boolean isDisliked = AppStorage.this.isArticleDisliked(articleId);
                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            completion.invoke(isLiked, isDisliked);
                        }
                    });
                }
            });
        }
    }

    public void checkArticleShareState(final long articleId, final SharedStateCompletion completion) {
        if (completion != null) {
            ThreadManager.getAsyncQueue().execute(new Runnable() {
                @Override
                public void run() {
                    final boolean isShared = AppStorage.this.isArticleSaved(articleId, ArticleStorage.SyncType.Shared);
                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            completion.invoke(isShared);
                        }
                    });
                }
            });
        }
    }

    public boolean isSavingArticle(long articleId, ArticleStorage.SyncType syncType) {
        synchronized (hash) {
            String key = getArticleKeyPrefix(articleId, syncType);

            ArticleSavingRunnable runnable = hash.get(key);
            if (runnable != null && runnable.getSyncType() == syncType) {
                return true;
            }

            return false;
        }
    }

    public boolean isArticleSaved(long articleId, ArticleStorage.SyncType syncType) {
        return getArticleStorage().isArticleSaved(articleId, syncType);
    }

    /**
     * Called with 1 when a save is queued and 0 when one finishes. Trace: two saves on an empty
     * map give saveCount 1, then 2, with savedCount 1; the first completion, already removed from
     * the map, raises savedCount to 2; the last raises it to 3, finds the map empty and resets to
     * saveCount 0, savedCount 1.
     */
    private void updateSaveCount(int count) {
        synchronized (hash) {
            if (count == 0) {
                savedCount++;
            }

            Set<String> set = hash.keySet();
            if (set.size() == 0) {
                saveCount = 0;
                savedCount = 1;
            }

            saveCount += count;
        }
    }

    public void deleteArticle(final Object sender, final long articleId, final ArticleStorage.SyncType syncType) {
        deleteArticle(sender, articleId, true, syncType);
    }

    public void deleteArticle(final Object sender, final long articleId, boolean upload, final ArticleStorage.SyncType syncType) {
        // A save still pending for this key leaves the current batch, so the batch total drops by
        // one.
        if (isSavingArticle(articleId, syncType)) {
            saveCount--;
        }

        // Removes and cancels any pending save for this key before the stored row changes.
        deleteFromHash(articleId, syncType);

        // With upload the row is only marked deleted and the delegate syncs the deletion; without
        // it the row is removed locally and nothing is sent.
        if (upload) {
            getArticleStorage().markArticleDeleted(articleId, syncType);
            delegate.syncDeletedArticles();
        } else {
            getArticleStorage().deleteArticle(articleId, syncType);
        }

        SaveListener.SaveListenerParams params = new SaveListener.SaveListenerParams();
        params.commandClass = Article.class;
        params.id = articleId;
        params.sender = sender;
        params.syncType = syncType;
        params.setDeleted();
        notifyChanged(params);
    }

    public void deleteAllArticles(final Object sender, final ArticleStorage.SyncType syncType) {
        SaveListener.SaveListenerParams params = new SaveListener.SaveListenerParams();
        params.commandClass = Article.class;
        params.syncType = syncType;
        // This event carries id -1 rather than an article id; deleteArticlesSync announces each
        // article separately.
        params.id = -1L;
        params.sender = sender;
        params.setDeleted();

        // The stored ids for this sync type are fetched, and each is deleted inside the
        // completion.
        AppStorage.getInstance(context).getArticleStorage().loadSavedHeadlineIds(syncType, new ArticleStorage.FetchIdListCompletion() {
            @Override
            public void invoke(List<Long> idList, int flags) {
                AppStorage.this.deleteArticlesSync(sender, idList, syncType);
            }
        });

        notifyChanged(params);
    }

    /**
     * Marks each id deleted and announces it, then asks the delegate once to sync all the
     * deletions.
     */
    private void deleteArticlesSync(final Object sender, List<Long> headlineIdList, final ArticleStorage.SyncType syncType) {
        for (int i = 0; i < headlineIdList.size(); i++) {
            deleteFromHash(headlineIdList.get(i), syncType);
            getArticleStorage().markArticleDeletedSync(headlineIdList.get(i), syncType);

            SaveListener.SaveListenerParams params = new SaveListener.SaveListenerParams();
            params.commandClass = Article.class;
            params.id = headlineIdList.get(i);
            params.sender = sender;
            params.syncType = syncType;
            params.setDeleted();
            notifyChanged(params);
        }

        delegate.syncDeletedArticles();
    }

    /**
     * Cancelling the removed runnable makes onDone report it as deleted rather than saved.
     */
    private void deleteFromHash(long articleId, ArticleStorage.SyncType syncType) {
        synchronized (hash) {
            String key = getArticleKeyPrefix(articleId, syncType);
            ArticleSavingRunnable runnable = hash.remove(key);
            if (runnable != null) {
                runnable.cancel();
            }
        }
    }

    /**
     * shutdownNow interrupts the running save and discards queued ones; a fresh executor is
     * installed so later saveArticle calls still run. savedCount is left unchanged.
     */
    public void stopSaveArticle() {
        synchronized (hash) {
            hash.clear();
            saveCount = 0;

            executor.shutdownNow();
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * This and getSavingCount both return the number of entries in the in-flight map.
     */
    public int getArticleProcessingCount() {
        synchronized (hash) {
            Set<String> set = hash.keySet();
            return set.size();
        }
    }

    public int getSavingCount() {
        synchronized (hash) {
            return hash.keySet().size();
        }
    }

    public int getSaveCount() {
        return saveCount;
    }

    public int getSavedCount() {
        return savedCount;
    }

    /**
     * Listeners run synchronously on the caller's thread while the listener lock is held, so add
     * and remove calls from other threads wait until every listener has returned.
     */
    private void notifyChanged(SaveListener.SaveListenerParams params) {
        synchronized (listeners) {
            for (SaveListener listener : listeners) {
                listener.onChange(params);
            }
        }
    }

    /**
     * Finds the finished runnable's entry by identity rather than by key, removes it and advances
     * savedCount. A runnable already removed by deleteFromHash is not found, so the counters stay
     * unchanged for it.
     */
    void onDone(ArticleSavingRunnable runnable, Class commandClass, long id, Exception error) {
        synchronized (hash) {
            Set<String> keys = hash.keySet();

            for (String key : keys) {
                if (hash.get(key) == runnable) {
                    hash.remove(key);
                    updateSaveCount(0);
                    break;
                }
            }
        }

        SaveListener.SaveListenerParams params = new SaveListener.SaveListenerParams();
        params.commandClass = commandClass;
        params.id = id;
        params.sender = null;
        params.syncType = runnable.getSyncType();
        params.error = error;
        params.serverTimestamp = runnable.getServerSaveTime();

        // Reported as saved only when the run had no error and was not cancelled; otherwise
        // listeners get deleted.
        if (error == null && !runnable.isCancelled()) {
            params.setSaved();
        } else {
            params.setDeleted();
        }

        notifyChanged(params);

        // Saves not yet synced trigger a server sync, posted to the main thread.
        if (!runnable.isSynced()) {
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    delegate.syncSavedArticles();
                }
            });
        }
    }

    /**
     * Receives the two flags from checkArticleSaveState on the main thread.
     */
    public interface SavedStateCompletion {
        void invoke(boolean isSaving, boolean isSaved);
    }

    public interface LikedStateCompletion {
        void invoke(boolean isLiked, boolean isDisliked);
    }

    public interface SharedStateCompletion {
        void invoke(boolean isShared);
    }
}
