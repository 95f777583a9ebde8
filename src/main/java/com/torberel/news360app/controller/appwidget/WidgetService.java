/*
 * Feeds rows to this app's home-screen collection widgets. The service gives each widget host a
 * factory, and the factory copies the widget model's cluster list each time the data set changes,
 * then builds one RemoteViews per position. For a headline row it picks a full or minimized cell
 * from the stored minimum height, then fills in the tag, title, relative date with a styled source
 * name, button states and click fill-in intents. It blocks until the headline image is in the
 * cache and shows that file through a content URI. Until a list is copied the single row is a
 * loading cell, and an empty list gives one "no new stories" cell.
 */
package com.torberel.news360app.controller.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.appwidget.WidgetModel;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.cache.Cache;
import com.torberel.news360app.model.deprecated.cache.CacheSettings;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.stories.Cluster;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        // Each call builds a new factory on the application context, bound to the widget id
        // carried in the intent extras.
        return new StackRemoteViewsFactory(GApp.instance.getApplicationContext(), intent);
    }

    /**
     * The receiver class is the key passed to GApp to find this widget family's update manager and
     * widget models. Because the method is protected, a subclass service can supply another
     * receiver.
     */
    protected Class<? extends WidgetReceiverBase> getWidgetReceiverClass() {
        return WidgetReceiver.class;
    }

    private class StackRemoteViewsFactory implements RemoteViewsFactory {

        private Context mContext;
        private int mAppWidgetId;

        /**
         * Snapshot copied in onDataSetChanged. Null means no data yet, which shows the loading
         * row. An empty list means nothing to show, which shows the empty row.
         */
        private List<Cluster> clusters;

        /**
         * Anonymous holder used only to start image loads. onDestroy shuts it down and sets it to
         * null.
         */
        private BaseDataHolder dataHolder;

        /**
         * Theme name of the widget, used as the tag text when a headline has no elements.
         */
        private String categoryName;

        public StackRemoteViewsFactory(final Context context, final Intent intent) {
            mContext = context;
            // Falls back to INVALID_APPWIDGET_ID when the intent carries no id extra.
            mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            dataHolder = new BaseDataHolder() {};
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDestroy() {
            if(dataHolder != null) {
                dataHolder.shutdown();
                dataHolder = null;
            }
        }

        @Override
        public int getCount() {
            // At least one row is reported, so the host always gets a loading or empty cell. For
            // example, a null list gives 1, zero clusters give 1, and five clusters give 5.
            return Math.max(clusters != null ? clusters.size() : 0, 1);
        }

        /**
         * These extras merge into the broadcast template that WidgetUpdateManager.updateWidget
         * sets on the list. The receiver then learns the action, headline id, marker flag and
         * widget id of the clicked view.
         */
        private Intent getFillInActionIntent(final long headlineId, final String action) {
            Intent intent = new Intent(action);
            intent.putExtra("PARAM_HEADLINE_ID", headlineId);
            intent.putExtra("customActionMarker", true);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            return intent;
        }

        private int getCellLayoutId() {
            final WidgetModel widgetModel = GApp.instance.getWidgetsUpdateManager(getWidgetReceiverClass()).getWidgetModel(mAppWidgetId);
            // The full cell is used when the model is missing or its min height is strictly above
            // the threshold. For example, with a 200 px threshold, a min height of 250 gives the
            // full cell, while 150 or exactly 200 gives the minimized one.
            return widgetModel == null || widgetModel.getMinHeight() > mContext.getResources().getDimensionPixelSize(R.dimen.appwidget_minimize_threshold) ? R.layout.appwidget_cell : R.layout.appwidget_cell_minimized;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Only the progress indicator shows. The top bar and text are INVISIBLE, so they keep
            // their space, while the image area is GONE.
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), getCellLayoutId());
            rv.setViewVisibility(R.id.topbar, View.INVISIBLE);
            rv.setViewVisibility(R.id.image_content, View.GONE);
            rv.setViewVisibility(R.id.text_content, View.INVISIBLE);
            rv.setViewVisibility(R.id.progress, View.VISIBLE);
            return rv;
        }

        /**
         * The title view is reused for the fixed "no new stories" text, and the tag, bottom
         * buttons and image are hidden.
         */
        public RemoteViews getEmptyView() {
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), getCellLayoutId());

            rv.setViewVisibility(R.id.topbar, View.INVISIBLE);
            rv.setViewVisibility(R.id.image_content, View.GONE);
            rv.setViewVisibility(R.id.progress, View.INVISIBLE);
            rv.setViewVisibility(R.id.text_content, View.VISIBLE);
            rv.setViewVisibility(R.id.tag, View.INVISIBLE);
            rv.setViewVisibility(R.id.bottom_container, View.INVISIBLE);
            rv.setTextViewText(R.id.title, mContext.getString(R.string.no_new_stories));

            return rv;
        }

        /**
         * Turns every content area on and hides progress. The overload taking a headline then
         * hides parts again according to size and image state.
         */
        private RemoteViews getHeadlineView() {
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), getCellLayoutId());

            rv.setViewVisibility(R.id.topbar, View.VISIBLE);
            rv.setViewVisibility(R.id.image_content, View.VISIBLE);
            rv.setViewVisibility(R.id.text_content, View.VISIBLE);
            rv.setViewVisibility(R.id.tag, View.VISIBLE);
            rv.setViewVisibility(R.id.bottom_container, View.VISIBLE);
            rv.setViewVisibility(R.id.progress, View.INVISIBLE);

            return rv;
        }

        @Override
        public RemoteViews getViewAt(final int i) {
            Log.d("Widget", StringUtil.getClassSimpleName(WidgetService.this) + " getViewAt position: " + i);

            final WidgetUpdateManagerBase widgetsUpdateManager = GApp.instance.getWidgetsUpdateManager(getWidgetReceiverClass());
            // Any row request stops this manager's auto-reload timer for this service.
            widgetsUpdateManager.stopAutoReloadTimer(WidgetService.this);

            // A position past the list end gives no headline; for example, position 0 of an empty
            // list. In that case a non-null list yields the empty cell and a null list the loading
            // cell.
            final Headline headline = clusters != null && clusters.size() > i ? clusters.get(i) : null;
            return headline != null ? getHeadlineView(widgetsUpdateManager, headline, i) : clusters != null ? getEmptyView() : getLoadingView();
        }

        private RemoteViews getHeadlineView(final WidgetUpdateManagerBase widgetsUpdateManager, final Headline headline,
                                            final int position) {
            final WidgetModel widgetModel = widgetsUpdateManager.getWidgetModel(mAppWidgetId);

            final RemoteViews rv = getHeadlineView();

            // Uses a different dimension from getCellLayoutId. Below appwidget_min_height the tag
            // is hidden; otherwise it shows the first element's name or the theme name.
            final boolean isSmall = widgetModel.getMinHeight() < mContext.getResources().getDimensionPixelSize(R.dimen.appwidget_min_height);

            if(isSmall) {
                rv.setViewVisibility(R.id.tag, View.INVISIBLE);
            } else {
                rv.setTextViewText(R.id.tag, getCategoryName(headline));
            }

            // All five fill-in intents carry this headline's id, and the button icons then mirror
            // the stored like, dislike and save state.
            assignActionIntents(rv, headline.getId());

            updateButtonsSelection(rv, headline);

            //Headline title
            rv.setTextViewText(R.id.title, headline.getTitle());

            //Headline date and time
            bindTimeAndDate(headline, rv);

            //Headline image
            final NewsImage image = headline.getImage();

            // An image with a server error is not requested again; its area is simply hidden.
            if(image != null && image.isValid() && image.getErrorType() != AsyncServerCommand.ErrorType.SERVER_ERROR) {
                // Blocks the calling thread until loading ends, so the cache lookup below can find
                // the file.
                waitForImageLoading(image);
                rv.setViewVisibility(R.id.progress, View.INVISIBLE);
                File imageFile = Cache.getInstance(mContext).getNotExpiredFile(image.getCacheUniqueHash(mContext), CacheSettings.getCacheRule(image));
                if (imageFile != null) {
                    Uri.Builder builder = new Uri.Builder();
                    // The content URI carries the cached file's path, so the widget host loads the
                    // picture by URI instead of receiving a bitmap.
                    Uri imageUri = builder.scheme("content").authority("ng.bounce.widgetimagecontentprovider").path(imageFile.getPath()).build();
                    rv.setImageViewUri(R.id.image, imageUri);
                    rv.setViewVisibility(R.id.image_content, View.VISIBLE);
                } else {
                    // Still no fresh cached file, for example after a failed load or expiry. The
                    // image area is hidden but keeps its space.
                    rv.setViewVisibility(R.id.image_content, View.INVISIBLE);
                }
            } else {
                rv.setViewVisibility(R.id.progress, View.INVISIBLE);
                rv.setViewVisibility(R.id.image_content, View.INVISIBLE);
            }

            return rv;
        }

        private void assignActionIntents(final RemoteViews rv, final long headlineId) {
            //Headline clicking
            rv.setOnClickFillInIntent(R.id.root, getFillInActionIntent(headlineId, "ACTION_OPEN_ARTICLE"));

            //Headline sharing
            rv.setOnClickFillInIntent(R.id.share_button, getFillInActionIntent(headlineId, "ACTION_SHARE"));

            //Headline saving
            rv.setOnClickFillInIntent(R.id.save_button, getFillInActionIntent(headlineId, "ACTION_SAVE"));

            //Headline liking
            rv.setOnClickFillInIntent(R.id.like_button, getFillInActionIntent(headlineId, "ACTION_LIKE"));

            //Headline disliking
            rv.setOnClickFillInIntent(R.id.dislike_button, getFillInActionIntent(headlineId, "ACTION_DISLIKE"));
        }

        private void updateButtonsSelection(final RemoteViews rv, final Headline headline) {
            if(headline == null) {
                return;
            }

            // Like and save icons turn active as soon as a save is pending, not only once it is
            // stored, so a tap shows at the next redraw.
            final boolean isLiked = AppStorage.getInstance(mContext).isArticleSaved(headline.getId(), ArticleStorage.SyncType.Liked);

            //Headline liked state
            int likeButtonRes = AppStorage.getInstance(mContext).isSavingArticle(headline.getId(), ArticleStorage.SyncType.Liked)
                    || isLiked ? R.drawable.actionbar_like_active : R.drawable.actionbar_like;
            rv.setImageViewResource(R.id.like_button, likeButtonRes);

            //Headline disliked state
            int dislikeButtonRes = AppStorage.getInstance(mContext).isArticleDisliked(headline.getId()) ? R.drawable.actionbar_dislike_active : R.drawable.actionbar_dislike;
            rv.setImageViewResource(R.id.dislike_button, dislikeButtonRes);

            //Headline saved state
            boolean isArticleSaving = AppStorage.getInstance(mContext).isSavingArticle(headline.getId(), ArticleStorage.SyncType.Saved);
            boolean isArticleSaved = AppStorage.getInstance(mContext).isArticleSaved(headline.getId(), ArticleStorage.SyncType.Saved);
            int saveButtonRes = isArticleSaving || isArticleSaved ? R.drawable.actionbar_saved : R.drawable.actionbar_save;
            rv.setImageViewResource(R.id.save_button, saveButtonRes);
        }

        /**
         * Starts a full-size load only when none is running and the cache has no fresh file. It
         * then polls every 250 ms until isLoading is false. An image that is already loading is
         * waited on without changing its settings.
         */
        private void waitForImageLoading(NewsImage image) {
            if(!image.isLoading()) {
                image.setSampleRate(1);
                image.setImageSize(ImageCommand.ImageSize.LARGE);
                image.setUseMixedSoftReferenceImage(true);
                File file = Cache.getInstance(mContext).getNotExpiredFile(image.getCacheUniqueHash(mContext), CacheSettings.getCacheRule(image));
                if (file == null) {
                    dataHolder.loadImage(image);
                }
            }

            while (image.isLoading()) {
                try {
                    Thread.sleep(250);
                } catch (Exception e) {
                }
            }

            // The row reads the cached file, not this object's image, so the in-memory copy is
            // released here.
            image.clearImageIfMixedSoftReferenceImage();
        }

        private String getRelativeDate(final Headline headline) {
            return DateTools.createRelativeDateShort(headline.getPublishDate());
        }

        private void bindTimeAndDate(final Headline headline, final RemoteViews rv) {
            final String relativeDate = getRelativeDate(headline);
            if (headline.getSource() != null && !StringUtil.isNullOrEmpty(headline.getSource().getName())) {
                // Empty when the extra source count is 0; otherwise a leading space plus the
                // formatted template with the count, for example 3.
                String moreSources = headline.getMoreSourcesCount() == 0 ? "" : " " + mContext.getResources().getString(R.string.grid_more_sources_template, headline.getMoreSourcesCount());
                final SpannableStringBuilder sb = new SpannableStringBuilder(relativeDate);
                final String sourceName = headline.getSource().getName();

                // The styling below marks the last sourceName.length() characters. This needs the
                // template to end with the name. For example, "2h" plus " from Daily" styles the
                // final 5 characters.
                sb.append(" " + mContext.getResources().getString(R.string.from_source_short_template, sourceName));
                setSourceSpans(sb, sourceName);

                rv.setTextViewText(R.id.time, sb);
                rv.setTextViewText(R.id.more, moreSources);
            } else {
                rv.setTextViewText(R.id.time, relativeDate);
                rv.setTextViewText(R.id.more, "");
            }
        }

        private void setSourceSpans(final SpannableStringBuilder spannableStringBuilder, final String sourceName) {
            final int color = mContext.getResources().getColor(R.color.headline_source_dark);

            addSourceSpan(new ForegroundColorSpan(color), spannableStringBuilder, sourceName);
            // Newer platforms get the medium sans-serif family; older ones get a bold style.
            // Either way it comes on top of the colour span.
            if(Constants.SUPPORT_LOLLIPOP) {
                TypefaceSpan span = new TypefaceSpan("sans-serif-medium");
                addSourceSpan(span, spannableStringBuilder, sourceName);
            } else {
                addSourceSpan(new StyleSpan(Typeface.BOLD), spannableStringBuilder, sourceName);
            }
        }

        private void addSourceSpan(final Object span, final SpannableStringBuilder spannableStringBuilder, final String sourceName) {
            // The span covers the range from length minus name length up to length. For example, a
            // 20-character text and a 5-character name give characters 15 to 20.
            spannableStringBuilder.setSpan(span, spannableStringBuilder.length() - sourceName.length(), spannableStringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public long getItemId(int position) {
            // The row position is the id, so ids follow the slot and not the headline shown in it.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onDataSetChanged() {
            final WidgetUpdateManagerBase widgetsManager = GApp.instance.getWidgetsUpdateManager(getWidgetReceiverClass());
            // Widget images from the previous data set are cleaned before the new list is read.
            widgetsManager.cleanWidgetImages(mAppWidgetId);

            final WidgetModel widgetModel = widgetsManager.getWidgetModel(mAppWidgetId);
            List<Cluster> list = null;
            // Cleared first so that a missing model or list falls back to the loading row instead
            // of stale rows.
            clusters = null;

            if (widgetModel != null) {
                categoryName = widgetModel.getThemeName();

                list = widgetModel.getClustersList();

                if (list != null) {
                    // Copied so later changes to the model's list do not shift rows while the host
                    // reads them by position.
                    clusters = new ArrayList<Cluster>(list);
                }
            }
        }

        private String getCategoryName(Headline headline) {
            if(headline == null || headline.getElements().size() <= 0) {
                return categoryName;
            }
            // Casts the first element to Tag, and its name becomes the row's tag text.
            return ((Tag) headline.getElements().get(0)).getName();
        }
    }
}
