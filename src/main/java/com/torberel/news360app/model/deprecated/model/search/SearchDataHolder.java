/*
 * Keeps the state of a paged article search: the query, the headlines gathered so far, the next
 * page number, the last error and the cache keys of loaded pages. searchHeadlines resets
 * everything and loads page 1, and nextHeadlines asks for the following page. Both go through
 * loadHeadlines, whose loader callback ends in onHeadlinesLoaded. headlinesCommand marks a request
 * in flight, and callbacks whose command no longer matches it are ignored. After being rebuilt
 * from a Parcel, restoreData refills the headlines from cached replies using the saved cache keys.
 */
package com.torberel.news360app.model.deprecated.model.search;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.ParcelUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchDataHolder extends Holder implements Parcelable, Serializable {

    public static final Parcelable.Creator<SearchDataHolder> CREATOR = new Parcelable.Creator<SearchDataHolder>() {
        public SearchDataHolder createFromParcel(Parcel in) {
            return new SearchDataHolder(in);
        }

        public SearchDataHolder[] newArray(int size) {
            return new SearchDataHolder[size];
        }
    };

    private static final long serialVersionUID = 4159992740332082730L;

    private List<Headline> headlines;
    /**
     * One MD5 key per successfully loaded page, in load order, used by restoreData to replay
     * cached replies.
     */
    private List<String> cacheIds;
    /**
     * Non-null only while a request is in flight; this is what isLoadingHeadlines reports.
     */
    private ArticlesSearchCommand headlinesCommand;
    private int page;
    private int totalCount;
    private int pageSize = 20;
    private String query;
    private boolean isNextPageAvailable;
    private boolean isLoaded;
    private Exception error;
    private Context context;

    /**
     * Fields are read in the same order writeToParcel writes them: query, headlines, page, error,
     * cache keys. Context, loaded flag, next-page flag and total count are not part of the parcel
     * and keep their defaults.
     */
    public SearchDataHolder(Parcel in) {
        query = "";
        headlines = new ArrayList<Headline>();
        cacheIds = new ArrayList<String>();
        initialize();

        query = in.readString();
        headlines.addAll(Arrays.asList(Headline.getHeadlines(in.readParcelableArray(Headline.class.getClassLoader()))));
        page = in.readInt();
        error = (Exception) in.readSerializable();
        in.readStringList(cacheIds);
    }

    public SearchDataHolder(Context context) {
        query = "";
        headlines = new ArrayList<Headline>();
        cacheIds = new ArrayList<String>();
        initialize();

        // Only the application context is kept, and it is used later to compute cache keys.
        this.context = context.getApplicationContext();
    }

    public void initialize() {
        reinitializeLoader();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(query);
        out.writeParcelableArray(headlines.toArray(new Parcelable[headlines.size()]), flags);
        out.writeInt(page);
        out.writeSerializable(error);
        out.writeStringList(cacheIds);
    }

    public boolean isLoadingHeadlines() {
        return headlinesCommand != null;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean hasEmptyHeadlineResult() {
        // A result counts as empty only when no request is running, a load finished without error,
        // no further page is available, and no headlines were gathered.
        return headlinesCommand == null && isLoaded && getError() == null && !isNextResultAvailable() && headlines.size() == 0;
    }

    public void searchHeadlines(String query, final SearchDataHolderCompletion completion) {
        clear();

        this.query = query;
        // clear() set the page to 0, so the first request always asks for page 1.
        page = 1;

        loadHeadlines(completion);
    }

    public void nextHeadlines(final SearchDataHolderCompletion completion) {
        // Skips the call while a page is still loading, so the same page is not requested twice.
        if(!isLoadingHeadlines()) {
            loadHeadlines(completion);
        }
    }

    private void loadHeadlines(final SearchDataHolderCompletion completion) {
        headlinesCommand = createCommand(query);

        // The command is captured so the callback can tell whether it is still the current one.
        // After cancel() or a new search, headlinesCommand differs and the late reply is dropped.
        final ArticlesSearchCommand localCommand = headlinesCommand;
        getLoader().post(headlinesCommand, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] response, Exception error) {
                if (localCommand == headlinesCommand) {
                    onHeadlinesLoaded(localCommand, error, completion);
                }
            }
        });
    }

    private ArticlesSearchCommand createCommand(String query) {
        return new ArticlesSearchCommand(query, page, pageSize);
    }

    public void onHeadlinesLoaded(ArticlesSearchCommand command, Exception error, final SearchDataHolderCompletion completion) {
        // Clearing the command ends the loading state before the completion runs, so the
        // completion may start the next page.
        headlinesCommand = null;
        this.error = error;
        isLoaded = true;

        if (error == null) {
            cacheIds.add(command.getCacheIdentifier(context));
            // The next page follows the one just loaded: after page 1 arrives, page becomes 2.
            page = command.getPage() + 1;
            isNextPageAvailable = command.isNextResultAvailable();
            totalCount = command.getTotalCount();
            headlines.addAll(command.getArticles());
        } else {
            // On failure the total falls back to the number of headlines already held.
            totalCount = headlines.size();
        }

        if(completion != null) {
            completion.invoke(error);
        }
    }

    public Exception getError() {
        return error;
    }

    public int getPage() {
        return page;
    }

    public List<Headline> getHeadlines() {
        return headlines;
    }

    public int getHeadlinesCount() {
        List<Headline> headlines = getHeadlines();
        return headlines != null ? headlines.size() : 0;
    }

    public ArticlesSearchCommand getHeadlinesCommand() {
        return headlinesCommand;
    }

    public void cancel() {
        // Nulling the command makes any pending callback fail its identity check and be ignored.
        reinitializeLoader();
        headlinesCommand = null;
    }

    public void clear() {
        isLoaded = false;
        isNextPageAvailable = false;
        headlines.clear();
        cacheIds.clear();
        page = 0;
        error = null;
    }

    public String getQuery() {
        return query;
    }

    public boolean isNextResultAvailable() {
        // An error hides further pages even if the last reply reported more.
        return isNextPageAvailable && error == null;
    }

    public SearchDataHolder createRestoreCopy() {
        SearchDataHolder copy = (SearchDataHolder) ParcelUtils.copy(this);
        // The copy keeps the query, page, error and cache keys but drops the headlines, which
        // restoreData is expected to reload.
        copy.headlines.clear();
        return copy;
    }

    public void restoreData(Holder.RestoreCompletion restoreCompletion) {
        headlinesCommand = createCommand(query);
        final ArticlesSearchCommand command = headlinesCommand;
        // Cached replies are looked up by the saved keys. The command built from the current query
        // and page receives the parsed articles, which are then appended.
        getLoader().restorePostCache(command, cacheIds, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] response, Exception error) {
                if (command.equals(headlinesCommand)) {
                    headlinesCommand = null;
                    isLoaded = true;
                    isNextPageAvailable = command.isNextResultAvailable();
                    for (Headline headline : command.getArticles()) {
                        headlines.add(headline);
                    }
                    restoreCompletion.invoke(error);
                }
            }
        });
    }

    /**
     * Receives the loader's error, or null on success.
     */
    public interface SearchDataHolderCompletion {
        abstract void invoke(Exception exception);
    }
}
