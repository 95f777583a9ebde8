/*
 * Keeps the list of saved headlines, read page by page from local article storage. Pages of 20 are
 * requested at an offset derived from what is held; each result is posted to the main thread,
 * deduplicated by id through fetchedIds and handed to the base holder. As a storage listener it
 * also inserts newly saved articles and removes deleted ones while the list is held. A
 * temporary-deleting mode hides the list and its notifications until it is undone or confirmed,
 * and confirming clears all state.
 */
package com.torberel.news360app.model.deprecated.model.saved;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersList;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SavedHeadlineDataHolder extends HeadlinesDataHolder implements SaveListener {
	private static final int PAGE_SIZE = 20;

	private static final long serialVersionUID = 8140571441637654438L;

	public static final Parcelable.Creator<SavedHeadlineDataHolder> CREATOR = new Parcelable.Creator<SavedHeadlineDataHolder>() {
		@Override
		public SavedHeadlineDataHolder createFromParcel(Parcel in) {
			return new SavedHeadlineDataHolder(in);
		}

		@Override
		public SavedHeadlineDataHolder[] newArray(int size) {
			return new SavedHeadlineDataHolder[size];
		}
	};

	private boolean isLoading;
	private boolean isLoaded;

	/**
	 * Ids of every headline currently held. insertHeadline adds to it, deleteHeadline removes from
	 * it, and processNewHeadlines uses it to drop duplicates from overlapping pages.
	 */
	private final Set<Long> fetchedIds = new HashSet<>();
	/**
	 * Headlines removed with temporaryDelete and awaiting undo. They are no longer in fetchedIds,
	 * so getTotalSkipCount adds them back when offsets are computed.
	 */
	private Set<Headline> temporaryDeletedHeadlines = new HashSet<>();

	private boolean isTemporaryDeleting = false;
	public boolean isTemporaryDeleting() {
		return isTemporaryDeleting;
	}

	/**
	 * Total saved articles reported with the first page, then adjusted by later save and delete
	 * events; hasMoreHeadlines compares against it.
	 */
	private int savedArticlesCount;
	/**
	 * Number of single-article fetches started by onArticleSaved and not yet inserted.
	 */
	private int skipArticlesCount;
	/**
	 * Offset of the last page request; 0 marks the first page.
	 */
	private int loadOffset;

	public SavedHeadlineDataHolder() {
		AppStorage.getInstance(context).addListener(this);
	}

	/**
	 * Fields must be read in the same order writeToParcel writes them: base state, ids, saved
	 * count, skip count, loaded flag, offset.
	 */
	public SavedHeadlineDataHolder(Parcel in) {
		super(in);
		fetchedIds.addAll(readFetched(in));
		savedArticlesCount = in.readInt();
		skipArticlesCount = in.readInt();
		isLoaded = in.readByte() != 0;
		loadOffset = in.readInt();

		AppStorage.getInstance(context).addListener(this);
	}
	
	private List<Long> readFetched(Parcel in) {
		// The length is written ahead of the array so a buffer of the right size exists before
		// readLongArray fills it.
		int count = in.readInt();
		long[] pairs = new long[count];
		in.readLongArray(pairs);
		Long[] boxedPairs = new Long[pairs.length];
		for (int i = 0; i < boxedPairs.length; i++) {
			boxedPairs[i] = pairs[i];
		}
		List<Long> articleIds = Arrays.asList(boxedPairs);
        return articleIds;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		writeFetched(dest, fetchedIds);
		dest.writeInt(savedArticlesCount);
		dest.writeInt(skipArticlesCount);
		dest.writeByte((byte) (isLoaded ? 1 : 0));
		dest.writeInt(loadOffset);
	}

	private void writeFetched(Parcel dest, Set<Long> fetchedIds) {
		Long[] boxedPairs = new Long[fetchedIds.size()];
		fetchedIds.toArray(boxedPairs);
		long[] pairs = new long[boxedPairs.length];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = boxedPairs[i];
		}
		dest.writeInt(pairs.length);
		dest.writeLongArray(pairs);
	}
	
	@Override
	protected ClustersList createClustersList() {
		return null;
	}

	@Override
	public void shutdown() {
		super.shutdown();
		AppStorage.getInstance(context).removeListener(this);
	}
	
	/**
	 * Saved headlines are shown whether or not they were disliked.
	 */
	@Override
	protected boolean shouldFilterDisliked() {
		return false;
	}
	
	@Override
	public void reloadHeadlines(boolean resetFilters) {
		loadPage(0);
	}
	
	private int getTotalSkipCount() {
		return skipArticlesCount + temporaryDeletedHeadlines.size();
	}
	
	/**
	 * Position in the stored list where the next page starts: held ids plus pending single fetches
	 * plus temporarily deleted headlines. For example, 20 held, 1 pending and 2 temporarily
	 * deleted give an offset of 23.
	 */
	private int getCurrentCount() {
		return fetchedIds.size() + getTotalSkipCount();
	}
	
	@Override
	public void loadNextPage(boolean resetFilters) {
		int currentOffset = getCurrentCount();
		loadPage(currentOffset);
	}
	
	/**
	 * Storage may call back off the main thread, so the result is posted to the main handler
	 * before any list state is touched.
	 */
	private void loadPage(int offset) {

		loadOffset = offset;
		isLoading = true;

		AppStorage.getInstance(context).getArticleStorage().loadSavedHeadlines(ArticleStorage.SyncType.Saved, loadOffset, PAGE_SIZE, new ArticleStorage.FetchListCompletion() {
			
			@Override
			public void invoke(final List<Headline> headlines, final int count) {
				ThreadManager.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						onHeadlinesLoaded(headlines, count);
					}
				});
			}
		});
	}
	
	/**
	 * Keeps only headlines whose id is not yet in fetchedIds and records each new id, so a page
	 * that overlaps earlier ones adds nothing twice.
	 */
	private List<Headline> processNewHeadlines(List<Headline> headlines) {
		List<Headline> newArticles = new ArrayList<Headline>();
		
		for (Headline headline : headlines) {

			long articleId = headline.getId();
			
			if (!fetchedIds.contains(articleId)) {
				fetchedIds.add(articleId);
				newArticles.add(headline);
			}
		}
		return newArticles;
	}
	
	private void onHeadlinesLoaded(List<Headline> headlines, int count) {
		
		// The total is taken only from the first page; later pages keep the count as adjusted by
		// save and delete events.
		if (isFirstPage()) {
			this.savedArticlesCount = count;
		}
		
		List<Headline> newHeadlines = processNewHeadlines(headlines);
		
		isLoading = false;
		isLoaded = true;
		
		onHeadlinesLoaded(newHeadlines, null, null);
	}
	
	private void onHeadlinesRestored(List<Headline> headlines, int count) {
		
		if (isFirstPage()) {
			this.savedArticlesCount = count;
		}
		
		List<Headline> newHeadlines = processNewHeadlines(headlines);
		
		isLoading = false;
		isLoaded = true;
		
		onHeadlinesRestored(newHeadlines, null);
	}
	
	/**
	 * Reads from local storage never enter an error state here.
	 */
	@Override
	public boolean isError() {
		return false;
	}

	@Override
	public AsyncServerCommand.ErrorType getErrorType() {
		return AsyncServerCommand.ErrorType.NO_ERROR;
	}
	
	@Override
	public boolean isLoading() {
		return isLoading;
	}

	@Override
	public boolean isLoaded() {
		return isLoaded;
	}
	

	@Override
	public boolean hasMoreHeadlines() {
		// While temporary deleting, paging stops so the hidden list is not extended.
		if (isTemporaryDeleting) {
			return false;
		}
		
		// Before the first load answers there are always more. After that, 45 saved against 40
		// shown plus 2 skipped leaves more to fetch.
		int size = headlines.size();
		size += getTotalSkipCount();
		return !isLoaded() || savedArticlesCount > size;
	}

	@Override
	public boolean isFirstPage() {
		return loadOffset == 0;
	}

	public void clear() {
		loadOffset = 0;
		savedArticlesCount = 0;
		skipArticlesCount = 0;
		fetchedIds.clear();
		temporaryDeletedHeadlines.clear();

		clearHeadlines();
	}

	@Override
	public Collection<? extends Headline> getHeadlines() {
		// An empty list hides all headlines while temporary deleting.
		return isTemporaryDeleting ? new ArrayList<Headline>() : super.getHeadlines();
	}

	public void startTemporaryDeleting() {
		isTemporaryDeleting = true;
	}

	public void undoTemporaryDeleting() {
		isTemporaryDeleting = false;
	}
	
	public void confirmTemporayDeleting() {
		isTemporaryDeleting = false;
		clear();
	}

	@Override
	public void onChange(final SaveListenerParams params) {
		
		// Only events for the saved list matter; all others are ignored.
		if (params.syncType != ArticleStorage.SyncType.Saved) {
			return;
		}
		
		// Handled on the main thread, where page results are also posted, so list changes are
		// applied in turn.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (params.isSaved()) {
					onArticleSaved(params.id, params.serverTimestamp);
				} else if (params.isDeleted()) {
					onArticleDeleted(params.id);
				}
			}
		});
		
	}
	
	private void onArticleSaved(long id, long serverTimestamp) {
		boolean hasMoreHeadlines = hasMoreHeadlines();
		// The count is adjusted only once it is known or once everything has been loaded;
		// otherwise the first page will report it.
		if (savedArticlesCount > 0 || !hasMoreHeadlines) {
			savedArticlesCount++;

			boolean loadNewDataFromServer = false;
			if (headlines.size() > 0) {
				Headline lastloadedHeadline = headlines.get(headlines.size() - 1);
				boolean contains = fetchedIds.contains(id);
				long time = lastloadedHeadline.getPublishDate().getTime();
				// an article older than the last loaded one arrives with a later page anyway
				loadNewDataFromServer = !contains && (time <= serverTimestamp || !hasMoreHeadlines);
			} else {
				// With nothing loaded there is no date to compare, so the article is always
				// fetched.
				loadNewDataFromServer = true;
			}

			if (loadNewDataFromServer) {
				// Counted as skipped until it is inserted, so getCurrentCount and hasMoreHeadlines
				// already include it while the fetch runs.
				skipArticlesCount++;
				loadSavedHeadline(id, new ArticleStorage.FetchHeadlineCompletion() {
					@Override
					public void invoke(Headline headline) {
						insertHeadline(headline);
						skipArticlesCount--;
					}
				});
			}
		}
	}
	
	private void loadSavedHeadline(long id, final ArticleStorage.FetchHeadlineCompletion completion) {
		AppStorage
				.getInstance(context)
				.getArticleStorage()
				.loadSavedHeadline(id, ArticleStorage.SyncType.Saved, new ArticleStorage.FetchHeadlineCompletion() {
					@Override
					public void invoke(final Headline headline) {
						ThreadManager.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								completion.invoke(headline);
							}
						});
					}
				});
	}

	public void insertHeadline(Headline headline) {
		// Null results and ids already held are ignored, so a headline that arrives both in a page
		// and by single fetch appears once.
		if (headline != null && !fetchedIds.contains(headline.getId())) {
			int index = getInsertionIndex(headline.getPublishDate().getTime());
			insertHeadline(headline, index);
		}
	}

	@Override
	protected void insertHeadline(Headline headline, int index) {
		super.insertHeadline(headline, index);
		fetchedIds.add(headline.getId());
	}
	
	@Override
	public void deleteHeadline(long id) {
		super.deleteHeadline(id);
		fetchedIds.remove(id);
	}
	
	@Override
	protected void notifyHeadlineAdded(int position) {
		if (!isTemporaryDeleting) {
			super.notifyHeadlineAdded(position);
		}
	}

	@Override
	protected void notifyHeadlineRemoved(int position) {
		if (!isTemporaryDeleting) {
			super.notifyHeadlineRemoved(position);
		}
	}

	/**
	 * Headlines are kept newest first, and the index is the first headline strictly older than the
	 * article. With times 300, 200, 100, an article at 250 goes to index 1; an equal time places
	 * it after the existing ones.
	 */
	private int getInsertionIndex(long articleTime) {
		int i = 0;
		for (; i < headlines.size(); i ++) {
			Headline headline = headlines.get(i);
			if (headline.getPublishDate().getTime() < articleTime) {
				break;
			}
		}
		return i;
	}
	
	private void onArticleDeleted(long id) {
		// Deletes are ignored until a count is known.
		if (savedArticlesCount > 0) {
			savedArticlesCount--;
			deleteTemporaryHeadline(id);
			deleteHeadline(id);
		}
	}
	
	private void deleteTemporaryHeadline(long id) {
		Headline found = null;
		for (Headline headline : temporaryDeletedHeadlines) {
			if (headline.getId() == id) {
				found = headline;
				break;
			}
		}
		
		if (found != null) {
			temporaryDeletedHeadlines.remove(found);
		}
	}

	/**
	 * The headline leaves the visible list and fetchedIds but is remembered, so undo can put it
	 * back in date order.
	 */
	public void temporaryDelete(Headline headline) {
		temporaryDeletedHeadlines.add(headline);
		deleteHeadline(headline.getId());
	}

	public void undoTemporaryDelete(Headline headline) {
		temporaryDeletedHeadlines.remove(headline);
		insertHeadline(headline);
	}

	@Override
	public HeadlinesDataHolder createRestoreCopy() {
		// The copy reports not loaded and no count, so its first response sets the count again.
		SavedHeadlineDataHolder copy = (SavedHeadlineDataHolder)super.createRestoreCopy();
		
		copy.isLoaded = false;
		copy.savedArticlesCount = 0;
		
		return copy;
	}
	
	@Override
	public void restoreHeadlines() {
		// The count is taken before clear resets it, so the restore reloads the same number of
		// headlines in one request from offset 0.
		int count = getCurrentCount();
		
		clear();
		
		if (count > 0) {
			restoreHeadlines(count);
		} else {
			// With nothing to restore, an empty result is still posted, so the restore callback
			// arrives asynchronously as in the other case.
			ThreadManager.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					onHeadlinesRestored(new ArrayList<Headline>(), 0);
				}
			});
		}
	}
	
	private void restoreHeadlines(int count) {
		
		isLoading = true;
		
		AppStorage.getInstance(context).getArticleStorage().loadSavedHeadlines(ArticleStorage.SyncType.Saved, 0, count, new ArticleStorage.FetchListCompletion() {
			
			@Override
			public void invoke(final List<Headline> headlines, final int count) {
				ThreadManager.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						onHeadlinesRestored(headlines, count);
					}
				});
			}
		});
	}
}
