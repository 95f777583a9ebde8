/*
 * Runs a paged tag search and accumulates the results. search resets the loader and requests
 * offset 0, while loadNext requests from the current tag count; each completed page appends its
 * tags and its cache identifier. The in-flight command serves as both the busy flag and a
 * cancellation token: a completion whose command no longer matches the field is ignored. The
 * holder is Parcelable, keeping the query, tags, cache identifiers, total and limit, so
 * restoreData can rebuild the tags from the loader's cache.
 */
package com.torberel.news360app.model.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.command.json.tag.SearchTagsCommand;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.ParcelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHolder extends Holder implements Parcelable {

    private String query;
    private List<Theme> tags = new ArrayList<>();
    /**
     * One cache identifier per loaded page, in load order, later handed to restoreGetCache.
     */
    private List<String> cacheIds = new ArrayList<>();
    /**
     * Total reported by the server; after an error it is set to the number of tags held, which
     * ends paging.
     */
    private int totalCount;
    private int limit;
    /**
     * Non-null while a request is in flight; compared by identity to discard completions that were
     * cancelled.
     */
    private SearchTagsCommand command;
    private Exception error;
    private boolean isLoaded;

    /**
     * Default page size of 10.
     */
    public SearchHolder() {
        this(10);
    }

    public SearchHolder(int limit) {
        this.limit = limit;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. isLoaded and command are not
     * parceled, so a restored holder starts not loaded and idle, with a fresh loader.
     */
    public SearchHolder(Parcel in) {
        query = in.readString();

        List<Theme> list = Arrays.asList(Theme.getThemes(in.readParcelableArray(Theme.class.getClassLoader())));
        tags = new ArrayList<>(list);

        in.readStringList(cacheIds);

        totalCount = in.readInt();
        limit = in.readInt();
        error = (Exception)in.readSerializable();

        reinitializeLoader();
    }

    public static final Creator<SearchHolder> CREATOR = new Creator<SearchHolder>() {
        public SearchHolder createFromParcel(Parcel in) {
            return new SearchHolder(in);
        }

        public SearchHolder[] newArray(int size) {
            return new SearchHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
        dest.writeParcelableArray(tags.toArray(new Parcelable[tags.size()]), flags);
        dest.writeStringList(cacheIds);
        dest.writeInt(totalCount);
        dest.writeInt(limit);
        dest.writeSerializable(error);
    }

    public String getQuery() {
        return query;
    }

    public List<Theme> getTags() {
        return tags;
    }

    public int getTagsCount() {
        List<Theme> tags = getTags();
        return tags != null ? tags.size() : 0;
    }

    public void clearHolder() {
        query = null;
        clearResult();
        clearCommand();
    }

    public int getTotalCount() {
        return totalCount;
    }

    public SearchTagsCommand getCommand() {
        return command;
    }

    public boolean hasEmptyResult() {
        return isLoaded() && getError() == null &&
                !isSearching() && !hasNextPageAvailable() &&
                tags.size() == 0;
    }

    /**
     * For example, a total of 25 with 20 tags held means another page is available.
     */
    public boolean hasNextPageAvailable() {
        return getTotalCount() > getTags().size();
    }

    public Exception getError() {
        return error;
    }

    public boolean isSearching() {
        return command != null;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Replacing the loader also drops the command, which makes any pending completion look
     * cancelled.
     */
    @Override
    public void reinitializeLoader() {
        super.reinitializeLoader();
        clearCommand();
    }

    protected void clearCommand() {
        this.command = null;
    }

    public void cancel(){
        reinitializeLoader();
    }

    /**
     * Starting a new search cancels any running one; the old results are replaced only when the
     * new first page arrives.
     */
    public void search(String query, SearchHolderCompletion completion) {
        reinitializeLoader();

        this.query = query;

        loadNext(0, completion);
    }

    public void loadNext(SearchHolderCompletion completion) {
        loadNext(tags.size(), completion);
    }

    /**
     * Does nothing while another request is running, so repeated calls do not stack. With 10 tags
     * held, the next page requests offset 10 with the limit as its size.
     */
    private void loadNext(int offset, final SearchHolderCompletion completion) {
        if(this.command == null) {
            this.command = new SearchTagsCommand(query, offset, limit);
            final SearchTagsCommand commandBlock = this.command;
            getLoader().get(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] result, Exception error) {
                    // If the command was replaced or cleared meanwhile, everything is skipped,
                    // including the completion.
                    if(!isCancelled(commandBlock)) {
                        processResult(commandBlock, error);
                        onLoaded();

                        if(completion != null) {
                            completion.invoke(commandBlock.getResult(), error);
                        }
                    }
                }
            });
        }
    }

    private void onLoaded() {
        command = null;
        isLoaded = true;
    }

    private boolean isCancelled(SearchTagsCommand command) {
        return command != this.command;
    }

    private void processResult(SearchTagsCommand command, Exception error) {
        clearOldResultsIfNeeded(command);
        this.error = error;

        if(error == null) {
            cacheIds.add(command.getCacheIdentifier(getLoader().getContext()));
            totalCount = command.getTotalCount();
            tags.addAll(command.getResult());

        } else {
            totalCount = tags.size();
        }
    }

    private void clearOldResultsIfNeeded(SearchTagsCommand command) {
        // Only the first page replaces earlier results; later pages append to them.
        if (command.getOffset() == 0) {
            clearResult();
        }
    }

    private void clearResult() {
        tags = new ArrayList<>();
        cacheIds.clear();
        error = null;
        totalCount = 0;
        isLoaded = false;
    }

    /**
     * The copy keeps the tags, while this instance's tag list is emptied.
     */
    public SearchHolder createRestoreCopy() {
        SearchHolder copy = (SearchHolder) ParcelUtils.copy(this);
        tags.clear();
        return copy;
    }

    /**
     * Rebuilds the tags from the cached pages named by cacheIds instead of the network, appending
     * to the current list. A later cancel or search turns the completion into a no-op.
     */
    public void restoreData(RestoreCompletion completion) {
        command = new SearchTagsCommand(query, 0, limit);
        final SearchTagsCommand commandBlock = command;

        getLoader().restoreGetCache(command, cacheIds, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] result, Exception error) {
                if (!isCancelled(commandBlock)) {
                    tags.addAll(commandBlock.getResult());
                    onLoaded();
                    if (completion != null) {
                        completion.invoke(error);
                    }
                }
            }
        });
    }

    public interface SearchHolderCompletion {
        void invoke(List<Theme> result, Exception error);
    }
}
