/*
 * Stores articles the user saved, liked or shared in SQLite. Each SyncType constant names its own
 * table, which holds item_id, a local gmt time, synced and deleted flags, serverTime and a
 * tracking code. Only Saved also serializes the full Article and a trimmed Headline copy into the
 * article table. Shared rows also get tracking codes and app names in two child tables, which
 * parseSharedAppData joins back into each entity. Removal comes in two steps: markArticleDeleted
 * only flags a row so loadDeletedEntities can report it, while deleteArticle drops the row and
 * removes the content once no other sync table still has a live row for it. Public work goes
 * through executeOnDbThread, and private helpers such as checkArticleSaved and getCountSync are
 * called from inside those tasks; the static getCreate and getUpdate return the schema SQL.
 */
package com.torberel.news360app.model.deprecated.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.network.filesystem.FileManager;
import com.torberel.news360app.tools.CursorLoader;
import com.torberel.news360app.tools.DatabaseUtil;
import com.torberel.news360app.tools.FileUtil;
import com.torberel.news360app.tools.ObjectUtil;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.StringUtil;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Relies on StorageManager for getDb, context and executeOnDbThread.
 */
public class ArticleStorage extends StorageManager {

    /**
     * One row per article id, holding the serialized article in content and the trimmed copy in
     * headline. The three sync tables share these rows.
     */
    private static final String ARTICLE_TABLE_NAME = "article";
    private static final String TOP_ARTICLE_TABLE_NAME = "top_article";

    /**
     * One row per tracking code recorded for a shared article. Its autoincrement item_id is what
     * the app table points to.
     */
    private static final String SHARED_TRACKING_CODE_TABLE_NAME = "article_shared_tracking_code";
    /**
     * Each row names an app and points to a tracking code row, so one code can carry several app
     * rows.
     */
    private static final String SHARED_APP_TABLE_NAME = "article_shared_app";
    /**
     * Column names common to the Saved, Liked and Shared tables. Synced and deleted are stored as
     * integers, and every query here wraps them in ifnull(..., 0), so NULL reads as false.
     */
    static final String COLUMN_SYNCED = "synced";
    static final String COLUMN_DELETED = "deleted";
    static final String COLUMN_SERVER_TIME = "serverTime";
    static final String COLUMN_TRACKING_CODE = "trackingCode";

    private static final String COLUMN_MAIN_ID = "mainId";
    private static final String COLUMN_HEADLINE = "headline";

    /**
     * Holds the Shared table's item_id (the article id) and carries a foreign key to it.
     */
    private static final String COLUMN_SHARED_TRACKING_CODE_ARTICLE_ID = "sharedTrackingCodeArticleId";
    private static final String COLUMN_SHARED_TRACKING_CODE = "sharedTrackingCode";

    /**
     * Holds the tracking code table's item_id and carries a foreign key to it.
     */
    private static final String COLUMN_SHARED_APP_TRACKING_CODE_ID = "sharedAppTrackingCodeId";
    private static final String COLUMN_SHARED_APP_NAME = "sharedAppName";

    /**
     * Leaves out synced and deleted, so parseSyncEntityCursor fills those flags from the defaults
     * that match each query's WHERE clause instead of reading columns.
     */
    private static final String[] DATA_COLUMNS = {"item_id", "gmt", COLUMN_SERVER_TIME, COLUMN_TRACKING_CODE};

    public ArticleStorage(Context context) {
        super(context);
    }

    /**
     * True for Liked and Shared. saveArticle writes the article table only when this is false, so
     * only Saved stores content.
     */
    public static boolean isLightweightSave(SyncType syncType) {
        return syncType != SyncType.Saved;
    }

    /**
     * Returns the sync row for id, or null when there is none. The query selects every column, so
     * the flags come from the row and the false defaults apply only if a column is absent. For
     * Shared, sharedAppData is filled as well.
     */
    public SyncStorageEntity loadStorageEntity(final long id, final SyncType syncType) {
        return executeOnDbThread(new Callable<SyncStorageEntity>() {
            @Override
            public SyncStorageEntity call() throws Exception {
                Cursor cursor = getDb().query(syncType.name(), null, "item_id" + " = " + id, null, null, null, null);
                List<SyncStorageEntity> result = parseSyncEntityCursor(cursor, syncType, false, false);
                return result.isEmpty() ? null : result.get(0);
            }
        });
    }

    /**
     * Rows whose synced value is nonzero and whose deleted value is zero or NULL. The flags are
     * not selected, so the defaults true and false mirror the filter. Example: a row with synced=1
     * and deleted=NULL comes back with isSynced true and isDeleted false.
     */
    public List<SyncStorageEntity> loadSyncedEntities(final SyncType syncType) {
        return executeOnDbThread(new Callable<List<SyncStorageEntity>>() {
            @Override
            public List<SyncStorageEntity> call() throws Exception {
                StringBuilder whereClause = new StringBuilder();
                whereClause.append("ifnull(");
                whereClause.append(COLUMN_SYNCED);
                whereClause.append(", 0) <> 0");

                whereClause.append(" AND ");

                whereClause.append("ifnull(");
                whereClause.append(COLUMN_DELETED);
                whereClause.append(", 0) = 0");

                Cursor cursor = getDb().query(syncType.name(), DATA_COLUMNS, whereClause.toString(), null, null, null, null);
                return parseSyncEntityCursor(cursor, syncType, true, false);
            }
        });
    }

    /**
     * Rows never synced (synced NULL or 0) and not deleted. Both defaults are false, matching the
     * filter.
     */
    public List<SyncStorageEntity> loadNotSyncedEntities(final SyncType syncType) {
        return executeOnDbThread(new Callable<List<SyncStorageEntity>>() {
            @Override
            public List<SyncStorageEntity> call() throws Exception {
                StringBuilder whereClause = new StringBuilder();
                whereClause.append("ifnull(");
                whereClause.append(COLUMN_SYNCED);
                whereClause.append(", 0) = 0");

                whereClause.append(" AND ");

                whereClause.append("ifnull(");
                whereClause.append(COLUMN_DELETED);
                whereClause.append(", 0) = 0");

                Cursor cursor = getDb().query(syncType.name(), DATA_COLUMNS, whereClause.toString(), null, null, null, null);
                return parseSyncEntityCursor(cursor, syncType, false, false);
            }
        });
    }

    /**
     * Rows with the deleted flag set, whatever their synced value. Both defaults are passed as
     * true, so each entity here reports isSynced true no matter what the stored synced column
     * holds.
     */
    public List<SyncStorageEntity> loadDeletedEntities(final SyncType syncType) {
        return executeOnDbThread(new Callable<List<SyncStorageEntity>>() {
            @Override
            public List<SyncStorageEntity> call() throws Exception {
                StringBuilder whereClause = new StringBuilder();
                whereClause.append("ifnull(");
                whereClause.append(COLUMN_DELETED);
                whereClause.append(", 0) <> 0");

                Cursor cursor = getDb().query(syncType.name(), DATA_COLUMNS, whereClause.toString(), null, null, null, null);
                return parseSyncEntityCursor(cursor, syncType, true, true);
            }
        });
    }

    /**
     * Builds one SyncStorageEntity per cursor row through CursorLoader. The two boolean parameters
     * stand in for the synced and deleted flags when the cursor lacks those columns. For Shared,
     * one more joined query then runs per entity.
     */
    private List<SyncStorageEntity> parseSyncEntityCursor(Cursor cursor,
                                                          final SyncType syncType,
                                                          final boolean syncedValueIfNoColumn,
                                                          final boolean deletedValueIfNoColumn) {
        List<SyncStorageEntity> results = new CursorLoader<SyncStorageEntity>(cursor) {

            int columnIdIndex;
            int columnTimestampIndex;
            int columnServerTimeIndex;
            int columnSyncedIndex;
            int columnDeletedIndex;
            int columnTrackingCode;

            boolean defaultSyncedValue;
            boolean defaultDeletedValue;

            @Override
            protected void beforeStartRead(Cursor cursor) {
                defaultSyncedValue = syncedValueIfNoColumn;
                defaultDeletedValue = deletedValueIfNoColumn;
                // item_id, gmt and serverTime use getColumnIndexOrThrow, so every query that feeds
                // this method must select them. The other three use getColumnIndex, which yields
                // -1 when a column is absent.
                columnIdIndex = cursor.getColumnIndexOrThrow("item_id");
                columnTimestampIndex = cursor.getColumnIndexOrThrow("gmt");
                columnServerTimeIndex = cursor.getColumnIndexOrThrow(COLUMN_SERVER_TIME);
                columnSyncedIndex = cursor.getColumnIndex(COLUMN_SYNCED);
                columnDeletedIndex = cursor.getColumnIndex(COLUMN_DELETED);
                columnTrackingCode = cursor.getColumnIndex(COLUMN_TRACKING_CODE);
            }

            @Override
            protected SyncStorageEntity readCursor(Cursor cursor) {
                long id = cursor.getLong(columnIdIndex);
                SyncStorageEntity syncStorageEntity = new SyncStorageEntity(id, syncType);
                syncStorageEntity.timestamp = cursor.getLong(columnTimestampIndex);
                syncStorageEntity.serverTime = cursor.getLong(columnServerTimeIndex);
                // Any positive stored integer counts as true. An index of -1 picks the default
                // passed in by the caller.
                syncStorageEntity.isSynced = columnSyncedIndex >= 0 ? cursor.getInt(columnSyncedIndex) > 0 : defaultSyncedValue;
                syncStorageEntity.isDeleted = columnDeletedIndex >= 0 ? cursor.getInt(columnDeletedIndex) > 0 : defaultDeletedValue;
                syncStorageEntity.trackingCode = cursor.getString(columnTrackingCode);
                return syncStorageEntity;
            }
        }.load();

        // Shared-only step. It costs one extra query per returned entity, all on the db thread.
        if (results != null && syncType == SyncType.Shared) {
            for (SyncStorageEntity entity : results) {
                parseSharedAppData(entity);
            }
        }

        return results;
    }

    /**
     * Maps each tracking code string stored for the article to its autoincrement row id. If the
     * same code string appears on two rows, the HashMap keeps the last one read. With no rows the
     * map is empty.
     */
    private Map<String, Long> getSharedTrackingCodes(long articleId) {
        Cursor cursor = getDb().query(SHARED_TRACKING_CODE_TABLE_NAME, new String[]{"item_id", COLUMN_SHARED_TRACKING_CODE},
                COLUMN_SHARED_TRACKING_CODE_ARTICLE_ID + " = " + articleId, null, null, null, null);
        final Map<String, Long> result = new HashMap<String, Long>();
        new CursorLoader<Void>(cursor) {

            int columnTrackingCodeIdIndex;
            int columnTrackingCodeIndex;

            @Override
            protected void beforeStartRead(Cursor cursor) {
                columnTrackingCodeIdIndex = cursor.getColumnIndexOrThrow("item_id");
                columnTrackingCodeIndex = cursor.getColumnIndexOrThrow(COLUMN_SHARED_TRACKING_CODE);
            }

            @Override
            protected Void readCursor(Cursor cursor) {
                long trackingCodeId = cursor.getLong(columnTrackingCodeIdIndex);
                String trackingCode = cursor.getString(columnTrackingCodeIndex);
                // Keyed by code so saveArticle can look up the row id to link an app row to.
                result.put(trackingCode, trackingCodeId);
                return null;
            }
        }.load();

        return result;
    }

    /**
     * Joins the tracking code and app tables on the code row's item_id and collects (trackingCode,
     * appName) pairs for this entity's id. A code with several app rows gives several pairs. Rows
     * whose code is null or empty are skipped.
     */
    private void parseSharedAppData(final SyncStorageEntity entity) {
        long id = entity.id;
        String query = "SELECT " + COLUMN_SHARED_TRACKING_CODE + ", " + COLUMN_SHARED_APP_NAME + " FROM " +
                SHARED_TRACKING_CODE_TABLE_NAME + ", " + SHARED_APP_TABLE_NAME +
                " WHERE " + SHARED_TRACKING_CODE_TABLE_NAME + "." + COLUMN_SHARED_TRACKING_CODE_ARTICLE_ID + " = " + id +
                " AND " + SHARED_TRACKING_CODE_TABLE_NAME + "." + "item_id" + " = " + SHARED_APP_TABLE_NAME + "." + COLUMN_SHARED_APP_TRACKING_CODE_ID;
        Cursor cursor = getDb().rawQuery(query, null);
        // Cleared first so calling this again on the same entity does not add the pairs twice.
        entity.sharedAppData.clear();

        new CursorLoader<Void>(cursor) {

            int columnTrackingCodeIndex;
            int columnSharedAppNameIndex;

            @Override
            protected void beforeStartRead(Cursor cursor) {
                columnTrackingCodeIndex = cursor.getColumnIndexOrThrow(COLUMN_SHARED_TRACKING_CODE);
                columnSharedAppNameIndex = cursor.getColumnIndexOrThrow(COLUMN_SHARED_APP_NAME);
            }

            @Override
            protected Void readCursor(Cursor cursor) {
                String trackingCode = cursor.getString(columnTrackingCodeIndex);
                String sharedAppName = cursor.getString(columnSharedAppNameIndex);
                if(!StringUtil.isNullOrEmpty(trackingCode)) {
                    entity.sharedAppData.add(new AbstractMap.SimpleEntry<String, String>(trackingCode, sharedAppName));
                }
                return null;
            }
        }.load();
    }

    /**
     * Upserts the sync row, then for Shared records the tracking code and app, then for Saved
     * stores the article content if it is not stored yet. A negative id throws before any database
     * work is queued.
     */
    public void saveArticle(final Article item, final AppStorage.ArticleSavingMetadata articleSavingMetadata, final SyncType syncType, final boolean isSynced) {
        if (item.getId() < 0) {
            throw new RuntimeException("Unable to save article. Id is incorrect");
        }
        executeOnDbThread(new Callable<Void>() {

            @Override
            public Void call() {
                // The article's publish date is the initial serverTime. updateServerTime can
                // overwrite it later.
                long serverTimeStamp = item.getPublishDate().getTime();
                String trackingCode = item.getTrackingCode();

                String tableName = syncType.name();

                // If a row already exists, the update keeps item_id and resets deleted to false,
                // so saving an article that was marked deleted brings it back. It also refreshes
                // gmt and the synced flag.
                if (!DatabaseUtil.containsRecord(getDb(), tableName, item.getId())) {
                    ContentValues values = new ContentValues();
                    values.put("item_id", item.getId());
                    values.put("gmt", System.currentTimeMillis());
                    values.put(COLUMN_SYNCED, isSynced);
                    values.put(COLUMN_DELETED, false);
                    values.put(COLUMN_SERVER_TIME, serverTimeStamp);
                    values.put(COLUMN_TRACKING_CODE, trackingCode);

                    // A failed insert is swallowed, and the Shared and content steps below still
                    // run.
                    try {
                        DatabaseUtil.insert(getDb(), tableName, values);
                    } catch (Exception e) {
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("gmt", System.currentTimeMillis());
                    values.put(COLUMN_SYNCED, isSynced);
                    values.put(COLUMN_DELETED, false);
                    values.put(COLUMN_SERVER_TIME, serverTimeStamp);
                    values.put(COLUMN_TRACKING_CODE, trackingCode);

                    DatabaseUtil.update(getDb(), tableName, values, "item_id" + " == " + item.getId(), null);
                }

                // articleSavingMetadata is dereferenced here whenever syncType is Shared, so it
                // must be non-null for such saves. A null or empty metadata tracking code skips
                // this whole block. Codes are keyed by articleSavingMetadata.articleId, not by
                // item.getId().
                if (syncType == SyncType.Shared && !StringUtil.isNullOrEmpty(articleSavingMetadata.trackingCode)) {
                    Map<String, Long> trackingCodeList = getSharedTrackingCodes(articleSavingMetadata.articleId);
                    // A code row is inserted only when this article has no row with the same code
                    // string. The map is then read again to get the autoincrement id SQLite
                    // assigned.
                    if (!trackingCodeList.containsKey(articleSavingMetadata.trackingCode)) {
                        ContentValues trackingCodeValues = new ContentValues();
                        trackingCodeValues.put(COLUMN_SHARED_TRACKING_CODE_ARTICLE_ID, articleSavingMetadata.articleId);
                        trackingCodeValues.put(COLUMN_SHARED_TRACKING_CODE, articleSavingMetadata.trackingCode);
                        try {
                            DatabaseUtil.insert(getDb(), SHARED_TRACKING_CODE_TABLE_NAME, trackingCodeValues);
                        } catch (Exception ignore) {
                            // inserting with existing item_id
                        }
                        trackingCodeList = getSharedTrackingCodes(articleSavingMetadata.articleId);
                    }

                    ContentValues appValues = new ContentValues();
                    // Links the app row to the code's row id taken from the refreshed map.
                    appValues.put(COLUMN_SHARED_APP_TRACKING_CODE_ID, trackingCodeList.get(articleSavingMetadata.trackingCode));
                    appValues.put(COLUMN_SHARED_APP_NAME, articleSavingMetadata.sharedAppName);
                    try {
                        DatabaseUtil.insert(getDb(), SHARED_APP_TABLE_NAME, appValues);
                    } catch (Exception ignore) {
                        // inserting with existing item_id
                    }
                }

                // Runs only for Saved, and only when the article table has no row yet. Later saves
                // of the same id do not refresh the stored content or headline.
                if (!isLightweightSave(syncType) && !containsArticle(item.getId())) {
                    ContentValues articleValues = new ContentValues();
                    articleValues.put("item_id", item.getId());
                    articleValues.put("content", ObjectUtil.objectToBytes(item));
                    articleValues.put(COLUMN_HEADLINE, ObjectUtil.objectToBytes(makeHeadlineFromArticle(item)));

                    try {
                        DatabaseUtil.insert(getDb(), ARTICLE_TABLE_NAME, articleValues);
                    } catch (Exception ignore) {
                        // inserting with existing item_id
                    }
                }
                return null;
            }
        });
    }

    /**
     * Overwrites only serverTime. gmt and both flags are left unchanged, and nothing happens when
     * no row matches.
     */
    public void updateServerTime(final long id, final SyncType syncType, final long serverSaveTime) {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(COLUMN_SERVER_TIME, serverSaveTime);

                DatabaseUtil.update(getDb(), syncType.name(), values, "item_id" + " == " + id, null);
            }
        });
    }

    /**
     * Works on a parcel copy so the caller's article is not changed. The copy has its loaded flag,
     * HTML text, videos and promoted flag cleared, and because the return type is Headline the
     * copy itself serves as the headline. A negative id throws NullPointerException, but
     * saveArticle has already rejected negative ids before this is reached.
     */
    private Headline makeHeadlineFromArticle(Article article) {
        if (article.getId() < 0) {
            throw new NullPointerException("Can't build Headline, main article is invalid");
        }
        Article newCopy = (Article) ParcelUtils.copy(article);
        newCopy.setLoaded(false);
        newCopy.setHtmlText(null);
        newCopy.setVideos(null);
        newCopy.setPromoted(false);

        return newCopy;
    }

    /**
     * Reads the full content blob for id. It returns null when there is no row, the blob is null
     * or empty, or deserialization throws. loadFirst reads only the first row.
     */
    public Article loadSavedArticle(final long id) {
        return executeOnDbThread(new Callable<Article>() {
            @Override
            public Article call() throws Exception {
                Cursor cursor = getDb().query(ARTICLE_TABLE_NAME, new String[]{"content"}, "item_id" + " = " + id, null, null, null, null);
                return new CursorLoader<Article>(cursor) {

                    @Override
                    protected Article readCursor(Cursor cursor) {
                        Article article = null;
                        int columnContent = cursor.getColumnIndexOrThrow("content");
                        byte[] data = cursor.getBlob(columnContent);
                        if (data != null && data.length != 0) {
                            try {
                                article = (Article) ObjectUtil.bytesToObject(data);
                                onHeadlineDeserialized(article);
                            } catch (Exception ignore) {
                                // Unable to deserialize
                            }
                        }
                        return article;
                    }
                }.loadFirst();
            }
        });
    }

    /**
     * Shared post-deserialization hook for both articles and headlines, since an Article is passed
     * where a Headline is expected.
     */
    private void onHeadlineDeserialized(Headline headline) {
        headline.onDeserialized();
    }

    /**
     * Builds a SELECT that inner-joins the sync table with the article table on item_id, keeps
     * rows not flagged deleted and, when id is given, only that id, newest serverTime first.
     * Example for Saved and "42": SELECT Saved.item_id, headline, serverTime FROM (Saved INNER
     * JOIN article ON Saved.item_id = article.item_id) WHERE Saved.item_id = 42 AND
     * ifnull(Saved.deleted, 0) == 0 ORDER BY serverTime DESC. Content is written only on Saved
     * saves, so Liked or Shared rows appear only if the same id also has stored content.
     */
    private String getRawSqlForSavedHeadlines(SyncType syncType, String id) {
        StringBuilder whereClause = new StringBuilder();

        if (id != null) {
            whereClause.append(" WHERE ");
            whereClause.append(syncType.name());
            whereClause.append(".");
            whereClause.append("item_id");
            whereClause.append(" = ");
            whereClause.append(id);
        }

        // The WHERE part goes into the builder first and is kept as a string, and the builder is
        // then reset to hold the full statement.
        if (whereClause.length() != 0) {
            whereClause.append(" AND ");
        } else {
            whereClause.append(" WHERE ");
        }
        whereClause.append("ifnull(");
        whereClause.append(syncType.name());
        whereClause.append(".");
        whereClause.append(COLUMN_DELETED);
        whereClause.append(", 0) == 0");

        String whereClauseString = whereClause.toString();
        whereClause.setLength(0);

        whereClause.append("SELECT ");
        whereClause.append(syncType.name());
        whereClause.append(".");
        whereClause.append("item_id");
        whereClause.append(", ");
        whereClause.append(COLUMN_HEADLINE);
        whereClause.append(", ");

        // Left unqualified, unlike item_id, because only the sync table has a serverTime column,
        // just as only the article table has headline.
        whereClause.append(COLUMN_SERVER_TIME);

        whereClause.append(" FROM ");

        whereClause.append("(");
        whereClause.append(syncType.name());
        whereClause.append(" INNER JOIN ");
        whereClause.append(ARTICLE_TABLE_NAME);
        whereClause.append(" ON ");
        whereClause.append(syncType.name());
        whereClause.append(".");
        whereClause.append("item_id");
        whereClause.append(" = ");
        whereClause.append(ARTICLE_TABLE_NAME);
        whereClause.append(".");
        whereClause.append("item_id");
        whereClause.append(")");

        whereClause.append(whereClauseString);

        whereClause.append(" ORDER BY ");
        whereClause.append(COLUMN_SERVER_TIME);
        whereClause.append(" DESC");

        return whereClause.toString();
    }

    /**
     * Selects ids of non-deleted rows without the join and without ordering, so unlike the
     * headline query it also returns rows that have no stored content.
     */
    private String getRawSqlForSavedHeadlineIds(SyncType syncType) {
        StringBuilder whereClause = new StringBuilder();

        whereClause.append(" WHERE ");
        whereClause.append("ifnull(");
        whereClause.append(syncType.name());
        whereClause.append(".");
        whereClause.append(COLUMN_DELETED);
        whereClause.append(", 0) == 0");

        String whereClauseString = whereClause.toString();
        whereClause.setLength(0);

        whereClause.append("SELECT ");
        whereClause.append(syncType.name());
        whereClause.append(".");
        whereClause.append("item_id");
        whereClause.append(" FROM ");
        whereClause.append(syncType.name());

        whereClause.append(whereClauseString);

        return whereClause.toString();
    }

    /**
     * Does nothing when completion is null. Otherwise it reads the startIndex/limit window of
     * headlines and passes it on with getCountSync. That count includes every non-deleted row,
     * even those the inner join drops, so it can be larger than the number of headlines that can
     * be loaded.
     */
    public void loadSavedHeadlines(final SyncType syncType, final int startIndex, final int limit, final FetchListCompletion completion) {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    String rawSql = getRawSqlForSavedHeadlines(syncType, null);
                    Cursor cursor = getDb().rawQuery(rawSql, null);

                    List<Headline> list = new ArrayList<Headline>();
                    list.addAll(loadSavedHeadlinesInternal(cursor, startIndex, limit));
                    completion.invoke(list, getCountSync(syncType));
                }
            }
        });
    }

    /**
     * Same flow as loadSavedHeadlines, but returns every non-deleted id with no paging. Here the
     * list and the count cover the same rows.
     */
    public void loadSavedHeadlineIds(final SyncType syncType, final FetchIdListCompletion completion) {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    String rawSql = getRawSqlForSavedHeadlineIds(syncType);
                    Cursor cursor = getDb().rawQuery(rawSql, null);

                    List<Long> list = new ArrayList<Long>();
                    list.addAll(loadSavedHeadlineIdsInternal(cursor));
                    completion.invoke(list, getCountSync(syncType));
                }
            }
        });
    }

    /**
     * Uses the id-filtered query with a window of one row. completion receives null when there is
     * no live row with stored content or the blob cannot be read.
     */
    public void loadSavedHeadline(final long id, final SyncType syncType, final FetchHeadlineCompletion completion) {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    String rawSql = getRawSqlForSavedHeadlines(syncType, String.valueOf(id));
                    Cursor cursor = getDb().rawQuery(rawSql, null);

                    List<Headline> list = loadSavedHeadlinesInternal(cursor, 0, 1);
                    Headline headline = !list.isEmpty() ? list.get(0) : null;
                    completion.invoke(headline);
                }
            }
        });
    }

    /**
     * Deserializes the headline blob of each row in the window. An unreadable row gives null for
     * that row. After deserialization the headline, and its image if present, are told to load
     * from storage, and the image is updated with the headline's id. Errors in that follow-up step
     * are ignored and the headline is still returned.
     */
    private List<Headline> loadSavedHeadlinesInternal(Cursor cursor, final int startIndex, final int limit) {
        return new CursorLoader<Headline>(cursor) {

            int columnHeadline;

            @Override
            protected void beforeStartRead(Cursor cursor) {
                columnHeadline = cursor.getColumnIndexOrThrow(COLUMN_HEADLINE);
            }

            @Override
            protected Headline readCursor(Cursor cursor) {
                Headline headline = null;
                byte[] data = cursor.getBlob(columnHeadline);
                if (data != null && data.length > 0) {
                    try {
                        headline = (Headline) ObjectUtil.bytesToObject(data);
                    } catch (Exception ignore) {
                        return headline;
                    }
                    try {
                        onHeadlineDeserialized(headline);
                        headline.setForceLoadFromStorage(true);
                        if (headline.getImage() != null) {
                            headline.getImage().updateStorageFileName(context, headline.getId());
                            headline.getImage().setForceLoadFromStorage(true);
                        }
                    } catch (Exception ignore) {
                    }
                }
                return headline;
            }
        }.load(startIndex, limit);
    }

    /**
     * Reads item_id from every row of the cursor.
     */
    private List<Long> loadSavedHeadlineIdsInternal(Cursor cursor) {
        return new CursorLoader<Long>(cursor) {

            int columnheadlineId;

            @Override
            protected void beforeStartRead(Cursor cursor) {
                columnheadlineId = cursor.getColumnIndexOrThrow("item_id");
            }

            @Override
            protected Long readCursor(Cursor cursor) {
                return cursor.getLong(columnheadlineId);

            }
        }.load();
    }

    /**
     * True whenever the article table has a row for id, whatever its sync state.
     */
    private boolean containsArticle(long id) {
        return DatabaseUtil.containsRecord(getDb(), ARTICLE_TABLE_NAME, id);
    }

    /**
     * A null result from executeOnDbThread counts as not saved.
     */
    boolean isArticleSaved(final long articleId, final SyncType syncType) {
        Boolean result = executeOnDbThread(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return checkArticleSaved(articleId, syncType);
            }
        });
        return result != null && result;
    }

    /**
     * Queries directly without executeOnDbThread, so it is meant to run inside a task that is
     * already on the db thread. True only if a row exists and its deleted flag is 0 or NULL. A
     * null cursor gives false, and the cursor is closed in finally.
     */
    private boolean checkArticleSaved(final long articleId, SyncType syncType) {
        SQLiteDatabase db = getDb();
        Cursor cursor = db.query(syncType.name(), new String[]{"item_id"}, "item_id" + " = " + articleId + " AND " + "ifnull(" + COLUMN_DELETED + ", 0) = 0", null, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes the saved-files folder, then empties the article table, the three sync tables and
     * both tracking tables. The top_article table is not touched.
     */
    public void clear() {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteDirectory(FileManager.getInstance(context).getSavedFolder());
                SQLiteDatabase db = getDb();
                DatabaseUtil.clear(db, ARTICLE_TABLE_NAME);
                DatabaseUtil.clear(db, SyncType.Saved.name());
                DatabaseUtil.clear(db, SyncType.Liked.name());
                DatabaseUtil.clear(db, SyncType.Shared.name());
                DatabaseUtil.clear(db, SHARED_TRACKING_CODE_TABLE_NAME);
                DatabaseUtil.clear(db, SHARED_APP_TABLE_NAME);
            }
        });
    }

    /**
     * Soft delete. The row stays with deleted set and a new gmt so loadDeletedEntities can report
     * it. Headline queries, counts and checkArticleSaved all skip it from then on.
     */
    public void markArticleDeleted(final long articleId, final SyncType syncType) {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                markArticleDeletedSync(articleId, syncType);
            }
        });
    }

    /**
     * Does the update directly, without executeOnDbThread.
     */
    public void markArticleDeletedSync(long articleId, SyncType syncType) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DELETED, true);
        values.put("gmt", System.currentTimeMillis());

        DatabaseUtil.update(getDb(), syncType.name(), values, "item_id" + " == " + articleId, null);
    }

    /**
     * Hard delete, queued on the db thread.
     */
    public void deleteArticle(final long id, final SyncType syncType) {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                deleteArticleSync(id, syncType);
            }
        });
    }

    /**
     * Removes this table's row, then asks checkArticleSaved about the other types. Rows there
     * flagged deleted do not keep the content. Example: id 7 is live in Saved and Liked, and
     * deleting from Saved keeps the content because Liked is live. A later delete from Liked finds
     * no live row and removes both the image folder and the article row.
     */
    private void deleteArticleSync(long id, SyncType syncType) {
        DatabaseUtil.deleteByItemId(getDb(), syncType.name(), id);
        // the article content is kept while any other sync table still references it
        boolean deleteArticle = true;
        for (SyncType type : SyncType.values()) {
            if (type != syncType && checkArticleSaved(id, type)) {
                deleteArticle = false;
                break;
            }
        }
        // Removes both the saved image folder for the id and its article row.
        if (deleteArticle) {
            FileUtil.deleteDirectory(NewsImage.getSavedFolder(context, id));
            DatabaseUtil.deleteByItemId(getDb(), ARTICLE_TABLE_NAME, id);
        }
    }

    /**
     * Hard-deletes only when this table has no live row for id. That covers a row that is absent
     * or already flagged by markArticleDeleted, and the other sync types still get their usual
     * check.
     */
    public void deleteArticleIfNotNeeded(final long id, final SyncType syncType) {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                if (!checkArticleSaved(id, syncType)) {
                    deleteArticleSync(id, syncType);
                }
            }
        });
    }

    /**
     * Counts rows whose deleted flag is 0 or NULL. COUNT always returns one row, so moveToFirst
     * lands on it and column 0 holds the number. The cursor is closed in finally.
     */
    private int getCountSync(SyncType syncType) {
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT COUNT() FROM ");
            sql.append(syncType.name());

            sql.append(" WHERE ");

            sql.append("ifnull(");
            sql.append(syncType.name());
            sql.append(".");
            sql.append(COLUMN_DELETED);
            sql.append(", 0) == 0");

            String string = sql.toString();
            cursor = getDb().rawQuery(string, null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets only the synced flag. For Shared it also deletes the article's tracking code rows, and
     * since parseSharedAppData's join needs those rows, sharedAppData comes back empty for this
     * entity afterwards.
     */
    public void setSyncedWithServer(final long mainId, final SyncType syncType) {
        executeOnDbThread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(COLUMN_SYNCED, true);

                DatabaseUtil.update(getDb(), syncType.name(), values, "item_id" + "==" + mainId, null);

                if (syncType == SyncType.Shared) {
                    deleteSharedTrackingCodes(mainId);
                }
            }
        });
    }

    /**
     * Matches rows by the article-id column, which is the same key saveArticle stored codes under.
     */
    private void deleteSharedTrackingCodes(long id) {
        getDb().delete(SHARED_TRACKING_CODE_TABLE_NAME, COLUMN_SHARED_TRACKING_CODE_ARTICLE_ID + " = " + id, null);
    }

    /**
     * Full schema for a new database: the article table, top_article with an index on mainId, the
     * three sync tables with their indexes, and then the two tracking tables.
     */
    public static String[] getCreate() {

        List<String> creates = new ArrayList<String>();
        creates.add(DatabaseUtil.getCreateTableSql(ARTICLE_TABLE_NAME, DatabaseUtil.getCOLUMN_ITEM_ID_Create(),
                DatabaseUtil.getCOLUMN_Content_Create(),
                COLUMN_HEADLINE + " BLOB "));

        creates.add(DatabaseUtil.getCreateTableSql(TOP_ARTICLE_TABLE_NAME, COLUMN_MAIN_ID + " INTEGER NOT NULL", DatabaseUtil.getCOLUMN_Content_Create()));
        creates.add(DatabaseUtil.getCreateIndex(TOP_ARTICLE_TABLE_NAME, COLUMN_MAIN_ID));

        creates.addAll(getSyncTableCreate(SyncType.Saved.name()));
        creates.addAll(getSyncTableCreate(SyncType.Liked.name()));
        creates.addAll(getSyncTableCreate(SyncType.Shared.name()));
        creates.addAll(getTrackingCodeTablesCreate());

        return creates.toArray(new String[creates.size()]);
    }

    /**
     * Every sync table has the same shape: item_id, gmt, synced, deleted, serverTime and
     * trackingCode, plus an index on each of the last four columns.
     */
    protected static List<String> getSyncTableCreate(String tableName) {
        List<String> result = new ArrayList<String>();
        result.add(DatabaseUtil.getCreateTableSql(tableName,
                DatabaseUtil.getCOLUMN_ITEM_ID_Create(),
                DatabaseUtil.getCOLUMN_GMT_Create(),
                COLUMN_SYNCED + " INTEGER ",
                COLUMN_DELETED + " INTEGER ",
                COLUMN_SERVER_TIME + " INTEGER ",
                COLUMN_TRACKING_CODE + " TEXT "));

        result.add(DatabaseUtil.getCreateIndex(tableName, COLUMN_DELETED));
        result.add(DatabaseUtil.getCreateIndex(tableName, COLUMN_SYNCED));
        result.add(DatabaseUtil.getCreateIndex(tableName, COLUMN_SERVER_TIME));
        result.add(DatabaseUtil.getCreateIndex(tableName, COLUMN_TRACKING_CODE));

        return result;
    }

    /**
     * The tracking code table has its own autoincrement key and a foreign key to the Shared row.
     * The app table has a foreign key to that key. Both are declared ON DELETE CASCADE, forming a
     * chain from a Shared row to its code rows to their app rows.
     */
    protected static List<String> getTrackingCodeTablesCreate() {
        List<String> result = new ArrayList<String>();
        result.add(DatabaseUtil.getCreateTableSql(SHARED_TRACKING_CODE_TABLE_NAME,
                "item_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT",
                COLUMN_SHARED_TRACKING_CODE_ARTICLE_ID + " INTEGER NOT NULL",
                COLUMN_SHARED_TRACKING_CODE + " TEXT ",
                DatabaseUtil.getForeignKey(COLUMN_SHARED_TRACKING_CODE_ARTICLE_ID, SyncType.Shared.name(), "item_id") + " ON DELETE CASCADE"));
        result.add(DatabaseUtil.getCreateIndex(SHARED_TRACKING_CODE_TABLE_NAME, COLUMN_SHARED_TRACKING_CODE_ARTICLE_ID));

        result.add(DatabaseUtil.getCreateTableSql(SHARED_APP_TABLE_NAME,
                COLUMN_SHARED_APP_TRACKING_CODE_ID + " INTEGER NOT NULL",
                COLUMN_SHARED_APP_NAME + " TEXT ",
                DatabaseUtil.getForeignKey(COLUMN_SHARED_APP_TRACKING_CODE_ID, SHARED_TRACKING_CODE_TABLE_NAME, "item_id") + " ON DELETE CASCADE"));
        result.add(DatabaseUtil.getCreateIndex(SHARED_APP_TABLE_NAME, COLUMN_SHARED_APP_TRACKING_CODE_ID));

        return result;
    }

    /**
     * When the stored version is below 212, drops the content and sync tables and recreates the
     * full schema, so their stored data is discarded. From 212 on, only per-table column additions
     * are returned.
     */
    public static String[] getUpdate(int version) {
        List<String> queries = new ArrayList<String>();
        if (version < 212) {
            queries.add(DatabaseUtil.getDropTableSql(ARTICLE_TABLE_NAME));
            queries.add(DatabaseUtil.getDropTableSql(TOP_ARTICLE_TABLE_NAME));
            queries.add(DatabaseUtil.getDropTableSql(SyncType.Liked.name()));
            queries.add(DatabaseUtil.getDropTableSql(SyncType.Saved.name()));
            queries.add(DatabaseUtil.getDropTableSql(SyncType.Shared.name()));

            queries.addAll(Arrays.asList(getCreate()));
            return queries.toArray(new String[queries.size()]);
        }

        queries.addAll(getSyncTableUpdate(SyncType.Saved.name(), version));
        queries.addAll(getSyncTableUpdate(SyncType.Liked.name(), version));
        queries.addAll(getSyncTableUpdate(SyncType.Shared.name(), version));

        return queries.toArray(new String[queries.size()]);
    }

    /**
     * Below 213, adds the trackingCode column. Example: version 212 gives one ALTER per sync
     * table, three in total, while 213 or higher gives an empty list.
     */
    protected static List<String> getSyncTableUpdate(String table, int oldVersion) {
        List<String> queries = new ArrayList<String>();
        if (oldVersion < 213) {
            queries.add(DatabaseUtil.getAlterTableAddColumnSql(table, COLUMN_TRACKING_CODE + " TEXT "));
        }
        return queries;
    }

    /**
     * Receives the requested page of headlines and the count of non-deleted rows in the sync
     * table.
     */
    public interface FetchListCompletion {
        void invoke(List<Headline> list, int syncCount);
    }

    /**
     * Receives every non-deleted id and the count of those same rows.
     */
    public interface FetchIdListCompletion {
        void invoke(List<Long> list, int syncCount);
    }


    /**
     * Receives the single headline, or null.
     */
    public interface FetchHeadlineCompletion {
        void invoke(Headline headline);
    }

    /**
     * One sync-table row as a serializable value. sharedAppData holds (trackingCode, appName)
     * pairs and is filled only when the row was loaded for Shared.
     */
    public static class SyncStorageEntity implements Serializable {

        private static final long serialVersionUID = 6283460919940407640L;

        public long id;
        public SyncType syncType;
        /**
         * timestamp is the gmt column, set with System.currentTimeMillis on save and on soft
         * delete. serverTime starts as the publish time and can be replaced through
         * updateServerTime.
         */
        public long timestamp;
        public long serverTime;
        public boolean isSynced;
        public boolean isDeleted;
        public String trackingCode;

        public SyncStorageEntity(long id, SyncType syncType) {
            this.id = id;
            this.syncType = syncType;
        }

        public final List<AbstractMap.SimpleEntry<String, String>> sharedAppData = new ArrayList<AbstractMap.SimpleEntry<String, String>>();
    }

    /**
     * Each constant's name() is used as its table name, so renaming a constant changes which table
     * it reads and writes.
     */
    public enum SyncType {
        Saved, Liked, Shared
    }
}
