/*
 * Collects article reading records as formatted key:value strings, keeps them in memory and
 * persists them to a file in app storage, then hands them out in batches for sending and drops
 * them once a send succeeds. addArticleReadingInfo builds a record and queues a save of a snapshot
 * of the pending list on the shared async handler. getArticleReadingStatistics joins records not
 * already in flight with semicolons and marks them as sending. handleReadingInfoSent clears those
 * marks and, on success, removes the records too. The constructor posts a restore of the saved
 * list to the front of that queue.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.ObjectUtil;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ArticleStatistics {

    public static final String TAG = "ArticleStatistics";

    /**
     * Volatile so that the double-checked locking in getInstance never lets another thread see a
     * partly constructed instance.
     */
    private static volatile ArticleStatistics instance;
    /**
     * Pending records not yet confirmed as sent; synchronized because callers add to it while the
     * async handler thread restores into it and copies it.
     */
    private final List<String> readingInfo = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Records handed out in a batch that is still awaiting a result; getArticleReadingStatistics
     * skips them so the same record is not put into two batches.
     */
    private final List<String> sendingReadingInfo = Collections.synchronizedList(new ArrayList<String>());
    
    private static final String STATISTICS_FOLDER = "news360_statistics";
    private static final String STATISTICS_FILE = "ArticleStatistics.bin";
    
    private Context context;
    
    public static enum ArticleStatisticsType {
        /**
         * Each constant carries the integer written as the type field of a record.
         */
        Exerpt(8), WebView(42), Reader(40), WebViewWithoutExerpt(48), Summary(68), ContinueReading(31), Movie(67);

        public final int intValue;

        ArticleStatisticsType(int value) {
            this.intValue = value;
        }
    }

    public ArticleStatistics(Context context) {
        // The application context is kept because this singleton outlives any single screen.
        this.context = context.getApplicationContext();
        
        // Creates the folder if missing; the result is ignored, so a failure only shows up later
        // as a logged save or restore error.
        getStatisticsFolder(context).mkdir();
        
        // Posted at the front of the queue so the restore runs ahead of tasks already waiting on
        // the async handler.
        performAction(new RestoreStatisticsRunnable(), true);
    }

    public static ArticleStatistics getInstance(Context context) {
        if (instance == null) {
            synchronized (ArticleStatistics.class) {
                if (instance == null) {
                    instance = new ArticleStatistics(context);
                }
            }
        }
        return instance;
    }
    
    private File getStatisticsFolder(Context context) {
        return new File(context.getFilesDir(), STATISTICS_FOLDER);
    }
    
    /**
     * Saves are posted at the back, so they run in FIFO order and the newest snapshot is written
     * last.
     */
    void performAction(Runnable runnable, boolean atFrontOfQueue) {
        Handler handler = ThreadManager.getAsyncHandler();
        if (atFrontOfQueue) {
            handler.postAtFrontOfQueue(runnable);
        } else {
            handler.post(runnable);
        }
    }
    
    public void addArticleReadingInfo(final ArticleStatisticsType statisticsType, final Headline headline, final long timeInMilliseconds, final float progress) {
        // A null headline is dropped without recording anything.
        if (headline != null) {
            addReadingInfo(statisticsType, headline, timeInMilliseconds, progress);
        }
    }

    private void addReadingInfo(ArticleStatisticsType statisticsType, Headline headline, long timeInMilliseconds, float progress) {
        // Truncates to whole seconds, e.g. 2500 ms gives 2.
        long time = timeInMilliseconds / 1000;
        final Long edition = this.getEditionId(context);

        // With id 5, Reader, 2500 ms and progress 37.9 this gives
        // "id:5,type:40,t:2,p:37,edition:<edition>,only-web-view:false"; the cast truncates the
        // progress.
        String info = String.format(Locale.US, "id:%d,type:%d,t:%d,p:%d,edition:%d,only-web-view:%s",
                headline.getId(), statisticsType.intValue, time, (int) progress, edition, headline.isOnlyWebView());
        info = addHeadlineAttributes(info, headline, false, ",");
        info = addOpenType(info, headline);

        DeveloperLog.d(TAG, info);
        
        // Added before the save is built so that the snapshot includes this record.
        readingInfo.add(info);
        
        performAction(new SaveStatisticsRunnable(readingInfo), false);
    }

    private String addOpenType(String info, Headline headline) {
        // Only an Article opened for a push notification gets the open-type field.
        if (headline instanceof Article && ((Article) headline).isLoadForPush()) {
            info += ",open-type:push";
        }
        return info;
    }

    public static String addHeadlineAttributes(String info, Headline headline, boolean fromReactNative, String separator) {
        String attributes = getHeadlineAttributes(headline, separator, fromReactNative);
        // The separator is inserted only when both parts are non-empty; empty attributes leave
        // info unchanged.
        if (attributes.length() > 0) {
            if (info.length() > 0) {
                info += separator;
            }
            info += attributes;
        }
        return info;
    }

    public static String getHeadlineAttributes(Headline headline, String separator, boolean fromReactNative) {
        String attributes = "";

        if (headline.isPromoted() && headline.getSource() != null) {
            // With separator "," and source id 12 this yields "article-type:promo,source:12".
            attributes += String.format(Locale.US, "article-type:promo" + separator + "source:%s", headline.getSource().getId());
        }

        if (fromReactNative) {
            if (attributes.length() > 0) {
                attributes += separator;
            }
            attributes += "Ac:3";
        }

        return attributes;
    }

    protected long getEditionId(Context context) {
        SettingsManager settingsManager = getSettingsManager(context);
        return settingsManager.getEditionId();
    }

    private SettingsManager getSettingsManager(Context context) {
        return SettingsManager.getInstance(context);
    }

    public synchronized String getArticleReadingStatistics() {
        String info = "";

        // Iterating a synchronized list needs a manual lock on that list, or a concurrent add
        // could break the loop.
        synchronized (this.readingInfo) {
            for (String readingInfoItem : this.readingInfo) {
                // With pending [a, b, c] and sending [b], the result is "a;c" and sending becomes
                // [b, a, c].
                if (!sendingReadingInfo.contains(readingInfoItem)) {
                    info += info.length() > 0 ? ";" + readingInfoItem : readingInfoItem;
                    sendingReadingInfo.add(readingInfoItem);
                }
            }
        }

        // Null, not an empty string, signals that there is nothing new to send.
        return info.length() > 0 ? info : null;
    }

    public void handleReadingInfoSent(String sentInfo, boolean success) {
        // Records are matched by exact string equality after splitting on semicolons; List.remove
        // drops only the first equal entry.
        String[] infos = sentInfo.split(";");

        for (String info : infos) {
            if (success) {
                readingInfo.remove(info);
            }

            // On failure the record stays pending and is freed from sending, so the next batch
            // picks it up again.
            sendingReadingInfo.remove(info);
        }
        
        // Persists the list after removals so that confirmed records do not come back on the next
        // restore.
        performAction(new SaveStatisticsRunnable(readingInfo), false);
    }
    
    class RestoreStatisticsRunnable implements Runnable {

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            File statisticsFolder = getStatisticsFolder(context);
            File statisticsFile = new File(statisticsFolder, STATISTICS_FILE); 
            if (statisticsFile.exists()) {
                // The buffer is sized to the whole file, which holds one serialized list.
                byte[] buffer = new byte[(int)statisticsFile.length()];
                
                BufferedInputStream bis = null;
                
                try {
                    bis = new BufferedInputStream(new FileInputStream(statisticsFile));
                    bis.read(buffer);
                    bis.close();
                    
                    // Any read or deserialization error is logged and leaves readingInfo as it
                    // was; restored records are appended to whatever is already in memory.
                    List<String> list = (List<String>) ObjectUtil.bytesToObject(buffer);
                    readingInfo.addAll(list);
                    
                } catch (Exception e) {
                    Log.e(TAG, "RestoreStatisticsRunnable error: ", e);
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            Log.e(TAG, "RestoreStatisticsRunnable error: ", e);
                        }
                    }
                }
            }
        }
    }
    
    class SaveStatisticsRunnable implements Runnable {

        /**
         * The copy is taken on the caller's thread when the task is created, so the file reflects
         * the list at that moment, not later changes.
         */
        private List<String> readingInfoCopy = new ArrayList<String>();
        
        public SaveStatisticsRunnable(List<String> readingInfo) {
            readingInfoCopy.addAll(readingInfo);
        }
        
        @Override
        public void run() {
            File statisticsFolder = getStatisticsFolder(context);
            File statisticsFile = new File(statisticsFolder, STATISTICS_FILE); 
            
            byte[] buffer = ObjectUtil.objectToBytes(readingInfoCopy);
            
            Log.d(TAG, "Async queue: SaveStatisticsRunnable.run(), size: " + buffer.length + " bytes");
            
            BufferedOutputStream bos = null;
            
            try {
                // FileOutputStream truncates the file, so each save replaces the whole stored
                // list.
                bos = new BufferedOutputStream(new FileOutputStream(statisticsFile));
                bos.write(buffer);
                bos.flush();
                bos.close();
                
            } catch (Exception e) {
                Log.e(TAG, "SaveStatisticsRunnable error: ", e);
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        Log.e(TAG, "SaveStatisticsRunnable error: ", e);
                    }
                }
            }
            
            Log.d(TAG, "Async queue: SaveStatisticsRunnable completed,");
        }
    }
}
