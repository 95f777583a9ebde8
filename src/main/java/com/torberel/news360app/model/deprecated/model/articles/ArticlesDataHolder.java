/*
 * Holds the state of one article screen: the main article (summary and full text), related
 * articles, paged more-coverage articles and partner branding metadata, each fetched
 * asynchronously and stored as results arrive. Article loads go through getLoader().doLoad and
 * come back through modelCommandCompleted, which hands main-article results to the
 * ArticleLoadedListener. The list and metadata requests go through getNewLoader().get with their
 * own callbacks, and current-command fields make late callbacks from replaced requests get
 * ignored. For saving state, createRestoreCopy builds a slimmed parcelable copy. Calling
 * restoreData on that copy replays its commands from caches and counts completions before calling
 * the RestoreBlock.
 */
package com.torberel.news360app.model.deprecated.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.deprecated.model.base.AsyncCommandArguments;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.thread.AsyncOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ArticlesDataHolder extends BaseDataHolder implements Parcelable {

    /**
     * Per-command callback used during restoreData; one method takes results from the old loader
     * (AsyncServerCommand), the other from the new loader (Command).
     */
    private interface RestorationBlock {
        void onOldCommandRestored(AsyncServerCommand command, Exception error);
        void onCommandRestored(Command command, Exception error);

    }

    public interface ArticleLoadedListener {
        void mainArticleLoaded(ArticlesDataHolder dataHolder, Article article, Exception error);
    }

    public interface ArticleMetadataLoadedListener {
        void mainArticleMetadataLoaded(ArticlesDataHolder dataHolder, PartnerArticleMetadata metadata);
    }

    private long mainArticleId;
    private Article mainArticle;
    private Article mainArticleFullText;
    private List<Article> relatedArticles;

    private List<Article> moreCoverage;
    /**
     * Non-null only while a page request is in flight; it serves as the busy flag and as the
     * identity that decides whether a callback is still current.
     */
    private MoreCoverageCommand moreCoverageCommand;
    /**
     * Total reported by the last page; it is not written to the parcel, so it is zero on a
     * restored copy until restoration sets it again.
     */
    private int moreCoverageTotal;
    /**
     * Cache keys of every more-coverage page loaded, without duplicates; restoration hands all of
     * them to the cache read that rebuilds the list.
     */
    protected List<String> moreCoverageCacheIds = new ArrayList<>();

    private AsyncOperation.OperationPriority priority = AsyncOperation.OperationPriority.NORMAL;

    private PartnerArticleMetadata articleMetadata;
    /**
     * Latest metadata request; a newer loadMainArticleMetadata call replaces it, so callbacks from
     * the older request are ignored.
     */
    private PartnerArticleMetadataCommand metadataCommand;
    /**
     * Set from the last summary (not full-text) result for the main article; null means no result
     * yet, and loadArticle clears it before each request.
     */
    private AsyncServerCommand.ErrorType mainArticleError;

    /**
     * Transient and not parceled, so a restored copy has no listeners until they are set again.
     */
    private transient ArticleLoadedListener listener;
    private transient ArticleMetadataLoadedListener articleMetadataLoadedListener;

    public ArticlesDataHolder(long articleId) {
        mainArticleId = articleId;
    }

    public void loadArticle(AsyncCommandArguments article, boolean fullText) {
        Article innerArticle = new Article(article);
        innerArticle.setLoadFullText(fullText);
        loadArticle(innerArticle);
    }

    /**
     * The article is stored as mainArticle before it loads only when it is the summary of the main
     * article; full-text loads and other ids are left to modelCommandCompleted. A null article is
     * ignored.
     */
    public void loadArticle(Article article) {
        if(article != null) {
            mainArticleError = null;
            if(!article.isLoadFullText() && article.getId() == mainArticleId) {
                mainArticle = article;
            }
            getLoader().doLoad(article, priority, null);
        }
    }

    /**
     * Forces a storage read of the summary instead of a network load; the result still arrives
     * through modelCommandCompleted.
     */
    public void loadArticleFromStorage(AsyncCommandArguments articleArguments) {
        Article article = new Article(articleArguments);
        article.setForceLoadFromStorage(true);
        article.setLoadFullText(false);
        loadArticle(article);
    }

    public void loadMoreCoveragePage(final Headline headline, final Loader.LoaderCompletion completion) {
        // A call made while a page is loading is dropped, and its completion is never invoked.
        if(!isMoreCoverageLoading()) {
            // Continues after the articles already held: with 40 loaded the next request uses
            // offset 40, and the first request uses 0.
            final int offset = (moreCoverage != null) ? moreCoverage.size() : 0;
            final MoreCoverageCommand command = new MoreCoverageCommand(headline.getId(), offset);

            moreCoverageCommand = command;

            getNewLoader().get(command, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] data, Exception error) {
                    // Acts only if this is still the current request; the field is cleared before
                    // the handlers run, so the completion may start the next page.
                    if(command == moreCoverageCommand) {
                        moreCoverageCommand = null;

                        onMoreCoverageLoaded(command, error);

                        completion.invoke(data, error);
                    }
                }
            });
        }
    }

    private boolean isMoreCoverageLoading() {
        return moreCoverageCommand != null;
    }

    private void onMoreCoverageLoaded(MoreCoverageCommand command, Exception error) {
        if(error == null) {
            onMoreCoverageLoaded(command);
        }
    }

    /**
     * Appends the page, records its cache key once and takes the server total, which
     * isNextMoreCoveragePageAvailable compares with the list size.
     */
    private void onMoreCoverageLoaded(MoreCoverageCommand command) {
        if(moreCoverage == null) {
            moreCoverage = new ArrayList<Article>();
        }

        moreCoverage.addAll(command.getArticles());
        String cacheId = command.getCacheIdentifier(context);
        if(!moreCoverageCacheIds.contains(cacheId)) {
            moreCoverageCacheIds.add(cacheId);
        }

        moreCoverageTotal = command.getTotalCount();
    }

    /**
     * There is no busy check here; each call starts a request, and a successful result replaces
     * the whole list.
     */
    public void loadRelatedArticles(Headline headline, final Loader.LoaderCompletion completion) {
        final ArticleRelatedCommand command = new ArticleRelatedCommand(headline.getId());

        getNewLoader().get(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                onRelatedCommandLoaded(command, error);

                completion.invoke(data, error);
            }
        });
    }

    private void onRelatedCommandLoaded(ArticleRelatedCommand command, Exception error) {
        if(error == null) {
            relatedArticles = command.getArticles();
        }
    }

    /**
     * Clears any earlier metadata and records this request as current before loading, so
     * getMainArticleMetadata returns null until this request is ready.
     */
    public void loadMainArticleMetadata(Headline headline) {
        final PartnerArticleMetadataCommand command = new PartnerArticleMetadataCommand(headline.getGraphicsUrl());
        metadataCommand = command;
        articleMetadata = null;

        getNewLoader().get(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                if(metadataCommand == command) {
                    onMetadataCommandLoaded(command, error);
                }
            }
        });
    }

    @Override
    public void modelCommandCompleted(AsyncServerCommand command, Exception error) {
        // Main-article results reach the listener only when one is set and the id matches.
        // Full-text results are stored here. For summaries only the error type is recorded,
        // because loadArticle already stored the summary object.
        if(command instanceof Article) {
            if(listener != null && ((Article) command).getId() == mainArticleId) {
                if(((Article) command).isLoadFullText()) {
                    mainArticleFullText = (Article) command;
                } else {
                    mainArticleError = command.getErrorType();
                }
                listener.mainArticleLoaded(this, (Article) command, error);
            }
        } else if(!(command instanceof PartnerArticleResource)) {
            super.modelCommandCompleted(command, error);
        }
    }

    /**
     * On success every logo resource is loaded, and the first resource error marks the metadata
     * broken and cancels the other resources. Each finished resource checks isReady, which holds
     * once the metadata is broken or fully loaded, and only the current request publishes. If the
     * metadata request itself failed, the metadata is published at once as broken.
     */
    public void onMetadataCommandLoaded(final PartnerArticleMetadataCommand command, Exception error) {
        final PartnerArticleMetadata metadata = command.getMetadata();
        if(error == null) {
            List<PartnerArticleResource> resources = metadata.getAllResources();
            for(final PartnerArticleResource resource : resources) {
                getLoader().doLoad(resource, priority, new CompletionBlock<AsyncServerCommand, Exception>() {

                    @Override
                    public void completed(AsyncServerCommand resourceCommand, Exception error) {
                        if(error != null) {
                            metadata.setBroken(true);
                            for(PartnerArticleResource subResource : metadata.getAllResources()) {
                                if(subResource != resourceCommand) {
                                    getLoader().cancel(subResource);
                                }
                            }
                        }

                        if(metadata.isReady() && metadataCommand == command) {
                            onArticleMetadataReady(metadata);
                        }
                    }
                });
            }
        } else {
            metadata.setBroken(true);
            onArticleMetadataReady(metadata);
        }
    }

    /**
     * Clearing metadataCommand marks the request as done; broken metadata is still kept, so
     * callers can check isBroken.
     */
    private void onArticleMetadataReady(PartnerArticleMetadata metadata) {
        metadataCommand = null;
        articleMetadata = metadata;

        if(articleMetadataLoadedListener != null) {
            articleMetadataLoadedListener.mainArticleMetadataLoaded(this, metadata);
        }
    }

    /**
     * With the listener gone, modelCommandCompleted ignores later main-article results entirely,
     * including full text.
     */
    @Override
    public void shutdown() {
        super.shutdown();
        listener = null;
        articleMetadataLoadedListener = null;
    }

    public long getMainArticleId() {
        return mainArticleId;
    }

    public Article getMainArticle() {
        return mainArticle;
    }

    public void setMainArticle(Article mainArticle) {
        this.mainArticle = mainArticle;
    }

    public Article getMainArticleFullText() {
        return mainArticleFullText;
    }

    public PartnerArticleMetadata getMainArticleMetadata() {
        return articleMetadata;
    }

    public List<Article> getMoreCoverage() {
        return moreCoverage;
    }

    /**
     * True before any page has loaded (null list). After that it is true while the total is
     * larger: a total of 45 with 40 held allows another page, while 45 held does not.
     */
    public boolean isNextMoreCoveragePageAvailable() {
        return moreCoverage == null || (moreCoverageTotal > moreCoverage.size());
    }

    public List<Article> getRelatedArticles() {
        return relatedArticles;
    }

    public void setPriority(AsyncOperation.OperationPriority priority) {
        this.priority = priority;
    }

    /**
     * Both null (no result yet) and NO_ERROR count as no error.
     */
    public boolean isMainArticleError() {
        return mainArticleError != null && mainArticleError != AsyncServerCommand.ErrorType.NO_ERROR;
    }

    public AsyncServerCommand.ErrorType getMainArticleError() {
        return mainArticleError;
    }

    public void setMainArticleError(AsyncServerCommand.ErrorType mainArticleError) {
        this.mainArticleError = mainArticleError;
    }

    public void setListener(ArticleLoadedListener listener) {
        this.listener = listener;
    }

    public void setArticleMetadataLoadedListener(ArticleMetadataLoadedListener articleMetadataLoadedListener) {
        this.articleMetadataLoadedListener = articleMetadataLoadedListener;
    }

    /**
     * Builds the copy kept for saving state. Loaded, error-free articles are replaced with light
     * versions, and the related and more-coverage lists are emptied but left non-null, so
     * restoreData knows to rebuild them from cache.
     */
    public ArticlesDataHolder createRestoreCopy() {
        ArticlesDataHolder copy = ParcelUtils.copy(this);

        if(canRestore(copy.mainArticle)) {
            copy.mainArticle = Article.createLightArticle(copy.mainArticle);
        }

        if(canRestore(copy.mainArticleFullText)) {
            copy.mainArticleFullText = Article.createLightArticle(copy.mainArticleFullText);
        }

        if(relatedArticles != null) {
            copy.relatedArticles = new ArrayList<Article>();
        }

        if(moreCoverage != null) {
            copy.moreCoverage = new ArrayList<Article>();
        }

        return copy;
    }

    /**
     * Only articles that finished loading without error are slimmed; others stay as copied.
     */
    private boolean canRestore(AsyncServerCommand command) {
        return command != null && command.isLoaded() && !command.isError();
    }

    /**
     * Article objects, and logo resources when the metadata is fully loaded and not broken, are
     * restored through the old loader. The related and more-coverage lists are rebuilt from the
     * new loader's cache. With nothing to restore, the block is called at once with null.
     */
    public void restoreData(final RestoreBlock block) {
        final List<AsyncServerCommand> restoredOldCommands = new ArrayList<>();
        final List<Command> restoredCommands = new ArrayList<>();

        if(mainArticle != null) {
            restoredOldCommands.add(mainArticle);
        }

        if(mainArticleFullText != null) {
            // Sets the flag again so the restored command is handled as a full-text load.
            mainArticleFullText.setLoadFullText(true);
            restoredOldCommands.add(mainArticleFullText);
        }

        if(relatedArticles != null) {
            ArticleRelatedCommand relatedCommand = new ArticleRelatedCommand(mainArticleId);
            restoredCommands.add(relatedCommand);
        }

        if(moreCoverage != null) {
            // One command at offset 0 stands for all pages; getCacheIds hands it every recorded
            // page key.
            MoreCoverageCommand moreCoverageCommand = new MoreCoverageCommand(mainArticleId, 0);
            restoredCommands.add(moreCoverageCommand);
        }

        if(articleMetadata != null && !articleMetadata.isBroken() && articleMetadata.isFullyLoaded()) {
            restoredOldCommands.addAll(articleMetadata.getAllResources());
        }

        if(restoredOldCommands.size() > 0 || restoredCommands.size() > 0) {
            RestorationBlock completion =
                    createRestoreCompletion(restoredOldCommands.size() + restoredCommands.size(), block);

            startRestoration(restoredOldCommands, restoredCommands, completion);
        } else {
            block.restored(null);
        }
    }

    private void startRestoration(List<AsyncServerCommand> restoredOldCommands, List<Command> restoredCommands,
                                  final RestorationBlock completion) {
        for(final AsyncServerCommand command : restoredOldCommands) {
            getLoader().restoreCommand(command, new CompletionBlock<AsyncServerCommand, Exception>() {
                @Override
                public void completed(AsyncServerCommand ignore, Exception error) {
                    completion.onOldCommandRestored(command, error);
                }
            });
        }

        for(final Command command : restoredCommands) {
            List<String> cacheKeys = getCacheIds(command);
            getNewLoader().restoreGetCache(command, cacheKeys, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] data, Exception error) {
                    // The data is applied before the counter moves, so when the final count fires
                    // the lists are already filled.
                    applyRestoredData(command, error);

                    completion.onCommandRestored(command, error);
                }
            });
        }
    }

    private void applyRestoredData(Command command, Exception error) {
        if(command instanceof MoreCoverageCommand) {
            onMoreCoverageLoaded((MoreCoverageCommand) command, error);
        } else if(command instanceof ArticleRelatedCommand) {
            onRelatedCommandLoaded((ArticleRelatedCommand) command, error);
        }
    }

    /**
     * More coverage passes all stored page keys; any other command passes only its own key.
     */
    private List<String> getCacheIds(Command command) {
        List<String> result = new ArrayList<>();
        if(command instanceof MoreCoverageCommand) {
            result.addAll(moreCoverageCacheIds);
        } else {
            result.add(command.getCacheIdentifier(context));
        }
        return result;
    }

    /**
     * Errors from cache restores never count as important; they only count as finished.
     */
    private boolean isImportantError(Command command) {
        return false;
    }

    /**
     * Only a failure restoring the main summary article is important.
     */
    private boolean isImportantError(AsyncServerCommand command) {
        return command == mainArticle;
    }

    /**
     * Counts down from the total number of commands: with 3 commands, the third onRestore reports
     * null. An important error reports at once without counting down.
     */
    private RestorationBlock createRestoreCompletion(int commandCount, final RestoreBlock restoreCompletion) {
        final AtomicInteger restoreCount = new AtomicInteger(commandCount);

        return new RestorationBlock() {
            @Override
            public void onOldCommandRestored(AsyncServerCommand command, Exception error) {
                if(error != null && isImportantError(command)) {
                    onError(error);
                } else {
                    onRestore();
                }
            }

            @Override
            public void onCommandRestored(Command command, Exception error) {
                if(error != null && isImportantError(command)) {
                    onError(error);
                } else {
                    onRestore();
                }
            }

            private void onError(Exception error) {
                restoreCompletion.restored(error);
            }

            private void onRestore() {
                if(restoreCount.decrementAndGet() == 0) {
                    restoreCompletion.restored(null);
                }
            }
        };
    }

    /*
    * Parcelable implementation
    * */

    public ArticlesDataHolder(Parcel in) {
        mainArticleId = in.readLong();
        mainArticle = in.readParcelable(Article.class.getClassLoader());
        mainArticleFullText = in.readParcelable(Article.class.getClassLoader());

        relatedArticles = in.createTypedArrayList(Article.CREATOR);
        moreCoverage = in.createTypedArrayList(Article.CREATOR);

        articleMetadata = in.readParcelable(PartnerArticleMetadata.class.getClassLoader());

        // A null error was written as -1; any other value is an enum ordinal, so the ErrorType
        // order must be the same on write and read.
        int code = in.readInt();
        if(code >= 0) {
            mainArticleError = AsyncServerCommand.ErrorType.values()[code];
        }

        // Read into the field's existing list, last in the same order writeToParcel uses.
        in.readStringList(moreCoverageCacheIds);
    }

    /**
     * Field order must match the Parcel constructor; listeners, priority, moreCoverageTotal and
     * in-flight commands are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mainArticleId);
        dest.writeParcelable(mainArticle, flags);
        dest.writeParcelable(mainArticleFullText, flags);

        dest.writeTypedList(relatedArticles);
        dest.writeTypedList(moreCoverage);

        dest.writeParcelable(articleMetadata, flags);

        dest.writeInt(mainArticleError != null ? mainArticleError.ordinal() : -1);

        dest.writeStringList(moreCoverageCacheIds);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArticlesDataHolder> CREATOR = new Parcelable.Creator<ArticlesDataHolder>() {
        public ArticlesDataHolder createFromParcel(Parcel in) {
            return new ArticlesDataHolder(in);
        }

        public ArticlesDataHolder[] newArray(int size) {
            return new ArticlesDataHolder[size];
        }
    };
}
