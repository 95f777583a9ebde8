/*
 * Callbacks AppStorage uses for server sync of dislikes, deletions and saves, and for
 * background-mode checks.
 */
package com.torberel.news360app.model.deprecated.storage;

public interface AppStorageDelegate {
    void syncArticleDisliked(long articleId, boolean isDisliked, String trackingCode);
    void syncDeletedArticles();
    void syncSavedArticles();
    boolean isBackgroundMode();
}
