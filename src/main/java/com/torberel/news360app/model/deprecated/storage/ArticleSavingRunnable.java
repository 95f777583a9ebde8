/*
 * Downloads one article with its images in the background, then records it in article storage,
 * retrying a failed attempt up to five times. run() builds a fresh ArticlesDataHolder for each
 * attempt, asks it to load the article, and polls every 100 ms until the listener callbacks have
 * marked the text processed and counted every requested image. The callbacks chain:
 * mainArticleLoaded may request a full-text reload, then the HTML is split into fragments off the
 * main thread and images are queued. Each image callback copies cached bytes into storage and
 * bumps a shared counter. Lightweight sync types skip loading and save the bare article.
 */
package com.torberel.news360app.model.deprecated.storage;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.cache.Cache;
import com.torberel.news360app.model.deprecated.cache.CacheRule;
import com.torberel.news360app.model.deprecated.cache.CacheSettings;
import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.model.deprecated.fragments.Fragmentator;
import com.torberel.news360app.model.deprecated.fragments.ImageFragment;
import com.torberel.news360app.model.deprecated.fragments.ListFragment;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.articles.ArticlesDataHolder;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.FileUtil;
import com.torberel.news360app.tools.thread.AsyncOperation;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class ArticleSavingRunnable implements ArticlesDataHolder.ArticleLoadedListener, BaseDataHolder.ImageLoadedListener, Runnable {

    private final static String TAG = "ArticleSavingRunnable";

    /**
     * Attempts including the first: run() loops while an error is set and retryCount is below
     * this.
     */
    private final static int MAX_RETRY_COUNT = 5;
    /**
     * Budget for non-promo images per article; promo images are loaded without using it.
     */
    private final static int MAX_IMAGE_COUNT = 5;

    private Context context;
    private boolean isCancelled;

    /**
     * Set from outside through setSynced; passed to saveArticle and, while true in background
     * mode, keeps the wait loop sleeping.
     */
    private boolean isSynced;

    private AppStorage.ArticleSavingMetadata articleSavingMetadata;
    private ArticleStorage.SyncType syncType;
    /**
     * Starts as the publish date of the bare article and, after a full load, is replaced by the
     * publish date read back from it.
     */
    private long serverSaveTime;

    private ArticlesDataHolder holder;
    private boolean isArticleProcessed;
    /**
     * Incremented from async queue tasks, hence atomic; compared with imagesCount, which grows
     * only while image requests are registered.
     */
    private AtomicInteger imagesProcessed;
    /**
     * Number of loadImage requests issued in the current attempt; each must be answered before
     * isCompleted can return true.
     */
    private int imagesCount;
    private Exception error;
    /**
     * Never reset, so isStartProcessing stays true once the first attempt has begun.
     */
    private int retryCount;

    public ArticleSavingRunnable(Context context, AppStorage.ArticleSavingMetadata articleSavingMetadata, ArticleStorage.SyncType syncType, long serverSaveTime) {
        this.context = context.getApplicationContext();
        this.articleSavingMetadata = articleSavingMetadata;
        this.syncType = syncType;
        this.serverSaveTime = serverSaveTime;
    }

    @Override
    public void run() {
        long mainArticleId = articleSavingMetadata.articleId;
        try {

            do {
                // Incremented before logging so attempts are numbered from 1; after the fifth
                // failing attempt the loop condition ends the retries.
                retryCount++;
                Log.i(TAG, String.format(Locale.US, "Saving article with id = %d. Attempt: %d/%d. syncType: %s", mainArticleId, retryCount, MAX_RETRY_COUNT, syncType.name()));

                // Each attempt starts with zero counters, no error and a new holder with the
                // listeners attached.
                initAll();

                boolean lightweightSync = ArticleStorage.isLightweightSave(syncType);

                Article mainArticle = new Article(mainArticleId);
                mainArticle.setPublishDate(new Date(serverSaveTime));
                if (!lightweightSync) {
                    holder.loadArticle(mainArticle);
                    // && binds tighter than ||, so the loop keeps sleeping while background mode
                    // and isSynced are both true even after completion. Interrupting the thread
                    // leaves through the InterruptedException handler.
                    while (!isCompleted() || AppStorage.getInstance(context).isBackgroundMode() && isSynced) {
                        Thread.sleep(100);
                    }

                    // Reads back the publish date from mainArticle, which the load may have
                    // updated, so getServerSaveTime reports it.
                    serverSaveTime = mainArticle.getPublishDate().getTime();
                }
                mainArticle.setTrackingCode(articleSavingMetadata.trackingCode);

                // For a lightweight sync nothing loads, so error is still null from initAll and
                // the article is saved.
                if (error == null) {
                    Log.i(TAG, "Article with id = " + mainArticleId + " saved successfully! syncType: " + syncType.name() + "! isSynced: " + isSynced);
                    AppStorage.getInstance(context).getArticleStorage().saveArticle(mainArticle, articleSavingMetadata, syncType, isSynced);
                } else {
                    Log.e(TAG, "Error occurred while saving article with id = " + mainArticleId + " and syncType: " + syncType.name());
                    // Removes the partial entry of a failed attempt before the loop retries.
                    AppStorage.getInstance(context).getArticleStorage().deleteArticle(mainArticleId, syncType);
                }

            } while (error != null && retryCount < MAX_RETRY_COUNT);

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit: the holder is shut down, the entry is deleted again if the last
            // attempt failed or cancel() was called, and AppStorage is told with the last error or
            // null.
            holderShutdown();
            if (error != null || isCancelled) {
                AppStorage.getInstance(context).getArticleStorage().deleteArticle(mainArticleId, syncType);
            }
            AppStorage.getInstance(context).onDone(this, Article.class, mainArticleId, error);
        }
    }

    private void initAll() {
        imagesProcessed = new AtomicInteger();
        imagesCount = 0;
        isArticleProcessed = false;
        error = null;
        holderShutdown();

        holder = new ArticlesDataHolder(articleSavingMetadata.articleId);
        holder.setPriority(AsyncOperation.OperationPriority.LOW);
        holder.setImageLoadedListener(this);
        holder.setListener(this);
    }

    /**
     * With three image requests this stays false until the third processNewsImage task has bumped
     * the counter, even when the text is done.
     */
    private boolean isCompleted() {
        return isArticleProcessed && imagesProcessed.get() == imagesCount;
    }

    private void holderShutdown() {
        if (holder != null) {
            holder.shutdown();
            holder = null;
        }
    }

    /**
     * Clears the image list so the first HTML image becomes the main one. The text is processed at
     * once when it is already full or full text may not be saved; otherwise a second load with
     * setLoadFullText(true) is sent, whose reply returns via mainArticleLoaded.
     */
    private void processMainArticle(Article mainArticle) {
        mainArticle.getImages().clear();
        if (mainArticle.isFullText() || !mainArticle.isSaveFullTextAllowed()) {
            processMainArticleText(mainArticle);
        } else {
            Article mainArticleUpdate = new Article(mainArticle.getId());
            mainArticleUpdate.setLoadFullText(true);
            holder.loadArticle(mainArticleUpdate);
        }
    }

    /**
     * Copies the full-text HTML into the holder's own main article and marks it full before
     * fragmenting.
     */
    private void processArticleFullText(Article mainArticleUpdate) {
        Article mainArticle = holder.getMainArticle();
        mainArticle.setHtmlText(mainArticleUpdate.getHtmlText());
        mainArticle.setFullText(true);
        processMainArticleText(mainArticle);
    }

    /**
     * Fragmentation runs on the async queue and its result is handled on the main handler.
     * isArticleProcessed is set only after every image request is registered, so the wait loop
     * never sees the text done while imagesCount is still growing. A null fragment list is treated
     * as invalid HTML.
     */
    private void processMainArticleText(final Article mainArticle) {
        ThreadManager.getAsyncQueue().execute(new Runnable() {
            @Override
            public void run() {
                final List<Fragment> fragments = new Fragmentator().getHtmlFragments(mainArticle.getHtmlText());
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isHolderShutdown()) {
                            if (fragments == null) {
                                ArticleSavingRunnable.this.onError(new Exception("Invalid HTML"));
                            } else {
                                loadImagesIfNeeded(fragments);
                                isArticleProcessed = true;
                            }
                        }
                    }
                });
            }
        });
    }

    private void loadImagesIfNeeded(List<Fragment> fragments) {
        // TEXT_ONLY quality skips every image request, leaving imagesCount at 0.
        boolean isImageLoadingDisabled = SettingsManager.getInstance(context).getImageQuality() == SettingsManager.ImageQuality.TEXT_ONLY;
        if (!isImageLoadingDisabled) {
            loadImages(fragments, MAX_IMAGE_COUNT);
        }
    }

    /**
     * Walks fragments depth-first into ListFragments, passing the remaining budget along and
     * returning what is left. Invalid images are skipped. Example: budget 5, a list holding 2
     * images, then 4 top-level images: the list uses 2 and returns 3, so only the first 3 of the 4
     * load.
     */
    private int loadImages(List<Fragment> fragments, int maxImagesCount) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof ImageFragment) {
                ImageFragment image = (ImageFragment) fragment;
                if (image.isValid()) {
                    if (image.isPromo) {
                        loadImages(image);
                    } else if (maxImagesCount > 0) {
                        maxImagesCount--;
                        // Only the first non-promo image becomes the main image, since
                        // processMainArticle emptied the list.
                        if (holder.getMainArticle().getImages().size() == 0) {
                            setMainArticleImage(NewsImage.fromFragment(image, false));
                        }
                        loadImages(image);
                    }
                }
            } else if (fragment instanceof ListFragment) {
                maxImagesCount = loadImages(((ListFragment) fragment).fragments, maxImagesCount);
            }
        }
        return maxImagesCount;
    }

    /**
     * Requests the fragment image as built with false and, when the build with true is not null,
     * that variant too; each request adds one to imagesCount.
     */
    private void loadImages(ImageFragment image) {
        NewsImage newsImage = NewsImage.fromFragment(image, false);
        imagesCount++;
        newsImage.setUseMixedSoftReferenceImage(true);
        holder.loadImage(newsImage);

        newsImage = NewsImage.fromFragment(image, true);
        if (newsImage != null) {
            imagesCount++;
            newsImage.setUseMixedSoftReferenceImage(true);
            holder.loadImage(newsImage);
        }
    }

    /**
     * A separate MEDIUM-size request, counted like the others; the article's image list then holds
     * only this image.
     */
    private void setMainArticleImage(NewsImage newsImage) {
        imagesCount++;
        newsImage.setImageSize(ImageCommand.ImageSize.MEDIUM);
        newsImage.setUseMixedSoftReferenceImage(true);
        holder.loadImage(newsImage);

        holder.getMainArticle().setImages(Arrays.asList(newsImage));
    }

    /**
     * On the async queue, a successful image is read from the cache and written to a storage file
     * named for the article id; the stream is closed in finally. The counter is bumped after a
     * failed load or a cache miss too, so such images do not hold up completion.
     */
    private void processNewsImage(final NewsImage image, final Exception error) {
        // The id is read before leaving the thread, since the holder may be nulled by shutdown
        // later.
        final long mainArticleId = holder.getMainArticle().getId();
        ThreadManager.getAsyncQueue().execute(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    CacheRule cacheRule = CacheSettings.getCacheRule(image);
                    String cacheHash = image.getCacheUniqueHash(context);
                    Cache.CacheData data = Cache.getInstance(context).load(cacheHash, cacheRule, false);
                    if (data != null) {
                        try {
                            image.updateStorageFileName(context, mainArticleId);
                            // Skips the write if the holder was shut down meanwhile; the file name
                            // is still updated.
                            if (!isHolderShutdown()) {
                                image.saveToStorage(data.stream);
                            }
                            DeveloperLog.v(TAG, "Saved image into storage " + image.getStorageFileName());
                        } finally {
                            FileUtil.closeStream(data.stream);
                        }
                    }
                    // Drops the in-memory image kept under the mixed soft reference setting
                    // applied when it was requested.
                    image.clearImageIfMixedSoftReferenceImage();
                }
                imagesProcessed.incrementAndGet();
            }
        });
    }

    public ArticleStorage.SyncType getSyncType() {
        return syncType;
    }

    public long getServerSaveTime() {
        return serverSaveTime;
    }

    public boolean isStartProcessing() {
        return retryCount > 0;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    /**
     * Image replies arriving after shutdown are ignored.
     */
    @Override
    public void imageLoaded(BaseDataHolder baseDataHolder, NewsImage image, Exception error) {
        if (!isHolderShutdown()) {
            processNewsImage(image, error);
        }
    }

    /**
     * Routes a reply: an error goes to onError, a reply to the full-text request to
     * processArticleFullText, and the first load to processMainArticle.
     */
    @Override
    public void mainArticleLoaded(ArticlesDataHolder articlesDataHolder, Article article, Exception error) {
        if (!isHolderShutdown()) {
            if (error != null) {
                onError(error);
            } else if (article.isLoadFullText()) {
                processArticleFullText(article);
            } else {
                processMainArticle(article);
            }
        }
    }

    private boolean isHolderShutdown() {
        return holder == null;
    }

    /**
     * Shuts the holder first so later callbacks are ignored, records the error that drives the
     * retry loop, and marks the text processed so the wait loop stops waiting on it.
     */
    private void onError(Exception error) {
        holderShutdown();
        this.error = error;
        isArticleProcessed = true;
    }

    /**
     * Only sets the flag; run() reads it only in finally, so the attempts still finish and the
     * stored article is then deleted.
     */
    public synchronized void cancel() {
        isCancelled = true;
    }

    public boolean isCancelled() {
        return isCancelled;
    }
}
