/*
 * Keeps an ordered, duplicate-free list of headlines for a feed, filled from ClustersList commands
 * run through the base holder's loader. reloadHeadlines and restoreHeadlines get a fresh
 * ClustersList from the subclass, while loadNextPage reuses the current one, marked as a next
 * page. When a command finishes, modelCommandCompleted or the cache-restore callback passes its
 * clusters to processNewHeadlines, which drops disliked articles and duplicates, and then the
 * listener is told. The list and its companion set must always change together. The per-page cache
 * hashes are the only state this class writes to a Parcel.
 */
package com.torberel.news360app.model.deprecated.model.headline;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.tools.ParcelUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class HeadlinesDataHolder extends BaseDataHolder implements Parcelable, Serializable {

    private static final long serialVersionUID = -7498250992158198875L;

    public interface HeadlinesDataHolderListener {

        void headlinesLoaded(HeadlinesDataHolder holder, Exception error);

        void headlineAdded(HeadlinesDataHolder holder, int position);

        void headlineRemoved(HeadlinesDataHolder holder, int position);
    }

    protected transient HeadlinesDataHolderListener listener;
    protected final List<Headline> headlines = Collections.synchronizedList(new ArrayList<Headline>());
    /**
     * Mirrors headlines so duplicate checks are a hash lookup that relies on Headline's equals and
     * hashCode; every add to or remove from the list is paired with one here.
     */
    private final Set<Headline> headlinesSet = Collections.synchronizedSet(new HashSet<Headline>());
    protected ClustersList clusterList;
    /**
     * Holds one cache hash per loaded page. It is cleared when a first page arrives and handed to
     * restoreFromCache, so a parcelled copy can refill its headlines from the cache.
     */
    private List<String> cacheIds = new ArrayList<String>();

    public HeadlinesDataHolder() {
    }

    public HeadlinesDataHolder(Parcel in) {
        // Reads back exactly what writeToParcel writes, which is only cacheIds; headlines and the
        // cluster list are not carried.
        in.readStringList(cacheIds);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(cacheIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setListener(HeadlinesDataHolderListener listener) {
        this.listener = listener;
    }

    public HeadlinesDataHolderListener getListener() {
        return listener;
    }

    public ClustersList getClusterList() {
        return clusterList;
    }

    public void shutdown() {
        super.shutdown();
        // Dropping the listener first stops any later load from calling back into a torn-down
        // screen.
        listener = null;
        // Loops over a snapshot, so other threads changing the synchronized list meanwhile cannot
        // break the iteration.
        List<Headline> headlinesCopy = new ArrayList<Headline>(headlines);
        for (Headline headline : headlinesCopy) {
            if (headline.getImage() != null) {
                headline.getImage().clearImageIfMixedSoftReferenceImage();
            }
        }
    }

    @Override
    public void modelCommandCompleted(AsyncServerCommand command, Exception error) {
        super.modelCommandCompleted(command, error);

        // The equals check ignores completions from a command that has since been replaced, for
        // example a reload started before a newer reload.
        if (command instanceof ClustersList && command.equals(getClusterList())) {
            // The first-page hook runs only on success, but onHeadlinesLoaded runs even on error
            // so the listener still hears about the failure.
            if (isFirstPage() && error == null) {
                onHeadlinesFirstPageLoaded(clusterList);
            }
            onHeadlinesLoaded(clusterList.getClusters(), error, clusterList.getCacheUniqueHash(context));
        }
    }

    protected void onHeadlinesFirstPageLoaded(ClustersList clustersList) {

    }

    private void processNewHeadlines(Collection<? extends Headline> newHeadlines) {
        if (newHeadlines != null) {
            List<Headline> newHeadlinesList = new ArrayList<Headline>(newHeadlines);
            for (Headline headline : newHeadlinesList) {
                // skip disliked articles unless a subclass turns filtering off
                if (this.shouldFilterDisliked() && AppStorage.getInstance(context).isArticleDisliked(headline.getId())){
                    continue;
                }
                // add returns false for a headline already held, so a story repeated on page two
                // stays once, at its page-one position.
                if (headlinesSet.add(headline)) {
                    headlines.add(headline);
                }
            }
        }
    }

    protected final void onHeadlinesLoaded(Collection<? extends Headline> list, Exception error, String cacheHash) {
        // A first page replaces everything: list, set and hashes are cleared before the new hash
        // is added, so after a reload cacheIds holds one entry. A null hash leaves that page out
        // of any later restore.
        if (isFirstPage()) {
            clearHeadlines();
        }
        if (cacheHash != null)
            cacheIds.add(cacheHash);
        processNewHeadlines(list);

        if (listener != null) {
            listener.headlinesLoaded(this, error);
        }
    }

    protected boolean shouldFilterDisliked(){
        return true;
    }

    /**
     * Unlike onHeadlinesLoaded, this appends without clearing and records no cache hash.
     */
    protected final void onHeadlinesRestored(Collection<? extends Headline> list, Exception error) {
        processNewHeadlines(list);

        if (listener != null) {
            listener.headlinesLoaded(this, error);
        }
    }

    public void clearHeadlines() {
        headlines.clear();
        headlinesSet.clear();
        cacheIds.clear();
    }

    protected void insertHeadline(Headline headline, int position) {
        // A position equal to size appends. A larger position or a duplicate is ignored without
        // any notification.
        if (position <= headlines.size() && headlinesSet.add(headline)) {
            headlines.add(position, headline);
            notifyHeadlineAdded(position);
        }
    }

    protected void notifyHeadlineAdded(int position) {
        if (listener != null) {
            listener.headlineAdded(this, position);
        }
    }

    public void deleteHeadline(long id) {
        int index = 0;
        // Removing inside the for-each is only workable because the loop breaks at once; only the
        // first match is removed, and its old index is what the listener receives.
        for (Headline headline : headlines) {
            if (headline.getId() == id) {
                headlines.remove(index);
                headlinesSet.remove(headline);
                notifyHeadlineRemoved(index);
                break;
            }

            index++;
        }
    }

    protected void notifyHeadlineRemoved(int position) {
        if (listener != null) {
            listener.headlineRemoved(this, position);
        }
    }

    public Collection<? extends Headline> getHeadlines() {
        return headlines;
    }

    public boolean hasEmptyResult() {
        // Before any command exists this is false, because isLoaded is false while clusterList is
        // null.
        return isLoaded() && !isError() && !isLoading() && !hasMoreHeadlines() && getHeadlines().size() == 0;
    }

    public void reloadHeadlines(boolean force) {
        clusterList = createClustersList();
        clusterList.setForceReload(force);

        getLoader().doLoad(clusterList);
    }

    /**
     * Must return a new command each time, since staleness checks compare against the current
     * instance.
     */
    protected abstract ClustersList createClustersList();

    public void loadNextPage(boolean force) {
        ClustersList clustersList = getClusterList();

        if (clustersList != null) {
            clustersList.setNextClustersList(true);
            clustersList.setForceReload(force);

            getLoader().doLoad(clustersList);
        }
    }

    public boolean isLoading() {
        ClustersList clustersList = getClusterList();
        return clustersList != null && clustersList.isLoading();
    }

    public boolean isLoaded() {
        ClustersList clustersList = getClusterList();
        return clustersList != null && clustersList.isLoaded();
    }

    public boolean isError() {
        ClustersList clustersList = getClusterList();
        return clustersList != null && clustersList.isError();
    }

    public AsyncServerCommand.ErrorType getErrorType() {
        ClustersList clustersList = getClusterList();
        return clustersList != null ? clustersList.getErrorType() : null;
    }

    public boolean hasMoreHeadlines() {
        ClustersList clustersList = getClusterList();
        // With no command yet, more headlines are assumed to be available.
        return clustersList == null || clustersList.isNextResultAvailable();
    }

    public boolean isFirstPage() {
        ClustersList clustersList = getClusterList();
        // With no command yet, the holder counts as being on its first page.
        return clustersList == null || !clustersList.isNextClustersList();
    }

    public HeadlinesDataHolder createRestoreCopy() {
        HeadlinesDataHolder dataHolder = (HeadlinesDataHolder) ParcelUtils.copy(this);

        // Unlike createCopy, nothing is added to the copy here; it only loses the validation
        // handler listener, and restoreHeadlines is left to refill it.
        dataHolder.removeValidationHandlerListener();
        return dataHolder;
    }

    public HeadlinesDataHolder createCopy() {
        HeadlinesDataHolder dataHolder = (HeadlinesDataHolder) ParcelUtils.copy(this);

        dataHolder.headlines.addAll(ParcelUtils.copyList(this.headlines, Headline.class));
        // Rebuilds the copy's set from its copied list, so the copy keeps the list and set in
        // step.
        dataHolder.headlinesSet.addAll(dataHolder.headlines);
        if (this.clusterList != null) {
            dataHolder.clusterList = (ClustersList) ParcelUtils.copy(this.clusterList);
        }

        return dataHolder;
    }

    public void restoreHeadlines() {
        // The new command is stored before the restore starts, so the callback's equals check
        // accepts only this restore.
        clusterList = createClustersList();

        getLoader().restoreFromCache(clusterList, cacheIds, new BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception>() {
            @Override
            public void completed(AsyncServerCommand command, Exception error) {
                ClustersList clustersList = (ClustersList) command;
                // Same staleness guard as in modelCommandCompleted: a restore overtaken by a later
                // reload or restore is dropped.
                if (clustersList.equals(getClusterList())) {
                    onHeadlinesRestored(clustersList.getClusters(), error);
                }
            }
        });
    }
}
