/*
 * Builds Layout objects for headlines and caches them per headline and per set of options. The
 * asynchronous layout call hands back a cached layout at once, or runs a LayoutRunnable on a
 * three-thread pool using a builder configured from the options. That runnable's completion hops
 * to the main thread, stores fragments and layout in the headline's LayoutContainer, and then
 * calls the caller's completion. The synchronous overload runs the same operation on the calling
 * thread. Every caller callback is delivered on the main looper.
 */
package com.torberel.news360app.model.article.layoutmanager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;

import com.torberel.news360app.R;
import com.torberel.news360app.managers.textcore.LayoutBuilder;
import com.torberel.news360app.model.article.builder.ArticleLayoutBuilder;
import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.settings.FontSize;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.view.textcore.Layout;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LayoutManager {

    /**
     * Volatile together with the double-checked lock in getInstance ensures a single instance is
     * created and other threads see it fully built.
     */
    private static volatile LayoutManager instance;

    /**
     * The context passed on the first call is kept for the life of the singleton; the argument on
     * later calls is ignored.
     */
    public static LayoutManager getInstance(Context context)
    {
        if (instance == null) {
            synchronized (LayoutManager.class) {
                if (instance == null) {
                    instance = new LayoutManager(context);
                }
            }
        }

        return instance;
    }

    private Context context;
    /**
     * Weak keys let a headline's cache entry go away once nothing else references the headline;
     * lookups rely on Headline's equals and hashCode.
     */
    private Map<Headline, LayoutContainer> containerMap;
    private Handler mainHandler;
    private ExecutorService queue;

    private LayoutManager(Context context) {
        this.context = context;

        initialize();
    }

    private void initialize() {
        initializeHandler();
        initializeMap();
        initializeQueue();
    }

    private void initializeHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void initializeMap() {
        containerMap = new WeakHashMap<>();
    }

    private void initializeQueue() {
        // At most three layouts are built at the same time, and further operations wait in the
        // pool's queue.
        queue = Executors.newFixedThreadPool(3);
    }

    //**********************************************************************************************
    // Getters & Setters
    //**********************************************************************************************

    private Context getContext() {
        return context;
    }

    //**********************************************************************************************
    // Queue
    //**********************************************************************************************

    private void shutdownQueue() {
        queue.shutdownNow();
    }

    //**********************************************************************************************
    // Cancel
    //**********************************************************************************************

    public void cancel(CancelCompletion completion) {
        // shutdownNow interrupts running tasks and discards unstarted ones. A new pool is created
        // so later layout calls still have an executor, and tasks that finish despite the
        // interrupt can still post their completions.
        shutdownQueue();
        initializeQueue();

        // The cancel callback is posted at the front of the main queue, ahead of completions
        // already waiting there.
        postCancelCompletion(completion);
    }

    //**********************************************************************************************
    // Layout
    //**********************************************************************************************

    public void layout(Headline headline, LayoutOptions options, LayoutCompletion completion) {
        // A headline not ready for layout gets a null layout through its completion, and no
        // operation is queued.
        if (headline.isReadyForLayout()) {
            Layout layout = getLayout(headline, options);

            if (layout != null) {
                // Even a cache hit goes through the main handler, so the completion never runs
                // inside this call.
                postCompletion(completion, layout);
            }
            else {
                LayoutRunnable operation = createOperation(headline, options, completion);
                queue.execute(operation);
            }
        }
        else {
            postCompletion(completion, null);
        }
    }

    /**
     * Blocks the calling thread while building and returns null when the headline is not ready.
     */
    public Layout layout(Headline headline, LayoutOptions options) {
        Layout layout = null;

        if (headline.isReadyForLayout()) {
            layout = getLayout(headline, options);

            if (layout == null) {
                // With a null completion, only the caching step of the wrapper from
                // createOperation is left; any such caching happens later on the main thread, not
                // before this method returns.
                LayoutRunnable operation = createOperation(headline, options, null);

                operation.run();

                layout = operation.getLayout();
            }
        }

        return layout;
    }

    //**********************************************************************************************
    // Getters
    //**********************************************************************************************

    private Layout getLayout(Headline headline, LayoutOptions options) {
        LayoutContainer container = containerMap.get(headline);

        return (container != null) ? container.getLayout(options) : null;
    }

    /**
     * Reuses fragments stored by an earlier layout of the same headline, and returns null when no
     * container exists yet.
     */
    private List<Fragment> getFragments(Headline headline) {
        LayoutContainer container = containerMap.get(headline);

        return (container != null) ? container.getFragments() : null;
    }

    private LayoutRunnable createOperation(final Headline headline, final LayoutOptions options, final LayoutCompletion layoutCompletion) {
        LayoutRunnable operation = new LayoutRunnable(headline, createBuilder(options));
        operation.setFragments(getFragments(headline));
        operation.setNeedCover(options.isNeedCover());
        operation.setNeedBanner(options.isNeedBanner());
        // Cache update and caller callback run together on the main thread and in that order, so
        // the callback sees its layout already stored in containerMap.
        operation.setCompletion(new LayoutRunnable.Completion() {
            @Override
            public void onLayout(final List<Fragment> fragments, final Layout layout) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutManager.this.onLayout(headline, fragments, options, layout);

                        LayoutManager.this.execute(layoutCompletion, layout);
                    }
                });
            }
        });

        return operation;
    }

    private LayoutBuilder createBuilder(LayoutOptions options) {
        ArticleLayoutBuilder builder = new ArticleLayoutBuilder(null, options.getWidth(), createPaint(options.getFontSize()), getContext());
        builder.setTextInsets(options.getLeftInset(), options.getRightInset());
        builder.setLeftListInset(getDimension(R.dimen.article_left_list_inset));
        // getFraction with base and parent of 1 returns the raw multiplier, and the extra line
        // spacing is zero.
        builder.setLineSpacing(0f, getResources().getFraction(R.fraction.article_spacing_multiplier, 1, 1));

        builder.setShowContinueInReader(options.isNeedContinueReading());
        builder.setShowOpenWeb(options.isNeedOpenWeb());

        return builder;
    }

    private TextPaint createPaint(FontSize fontSize) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = getResources().getDisplayMetrics().density;
        paint.setTypeface(FontsManager.getInstance(context).getDefaultTextTypeface());
        paint.setTextSize(getScaledFontSize(fontSize));

        return paint;
    }

    /**
     * The base size and the per-step delta both come from dimension resources; FontSize combines
     * them into the final pixel size.
     */
    protected int getScaledFontSize(FontSize value) {
        int result = getResources().getDimensionPixelSize(R.dimen.article_text_font);
        int delta = getResources().getDimensionPixelSize(R.dimen.article_font_delta);

        return value.getScaledFontSize(result, delta);
    }

    /**
     * The first layout of a headline creates its container with the fragments used. Later layouts
     * with other options only add a Layout, and the first fragment list is kept.
     */
    private void onLayout(Headline headline, List<Fragment> fragments, LayoutOptions options, Layout layout) {
        LayoutContainer container = containerMap.get(headline);

        if (container == null) {
            container = new LayoutContainer(fragments);

            containerMap.put(headline, container);
        }

        container.put(options, layout);
    }

    //**********************************************************************************************
    // Common
    //**********************************************************************************************

    private Resources getResources() {
        return getContext().getResources();
    }

    private int getDimension(int resourceId) {
        return getResources().getDimensionPixelSize(resourceId);
    }

    //**********************************************************************************************
    // Completions
    //**********************************************************************************************

    private void postCancelCompletion(final CancelCompletion completion) {
        mainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    completion.onCancel();
                }
            }
        });
    }

    /**
     * Cached results and not-ready replies are also posted at the front, so they jump ahead of
     * other pending main-thread messages.
     */
    private void postCompletion(final LayoutCompletion completion, final Layout result) {
        mainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                execute(completion, result);
            }
        });
    }

    /**
     * A null completion is allowed and does nothing; the synchronous path relies on this.
     */
    private void execute(LayoutCompletion completion, Layout layout) {
        if (completion != null) {
            completion.onLayout(layout);
        }
    }

    //**********************************************************************************************
    // Interfaces
    //**********************************************************************************************

    public interface LayoutCompletion {

        void onLayout(Layout result);
    }

    public interface CancelCompletion {

        void onCancel();
    }
}
