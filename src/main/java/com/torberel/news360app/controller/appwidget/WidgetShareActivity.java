/*
 * Shows the share dialog for a headline opened from the widget. onCreate sets an empty frame and
 * reads the serialized headline from the intent, onInitialized opens the dialog, and dismissing
 * the dialog finishes the activity. When an app is picked, the share is counted per app and
 * reported to statistics with the widget as its place. The article is then saved as shared unless
 * storage already marks it so.
 */
package com.torberel.news360app.controller.appwidget;

import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.share.Share;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.model.share.News360ShareProvider;
import com.torberel.news360app.statistics.N360Statistics;

public class WidgetShareActivity extends BaseActivity implements Share.ShareListener {
    public static final String PARAM_HEADLINE = "PARAM_HEADLINE";
    private Headline headline;

    /**
     * Only one dialog is kept. An older one is cancelled before a new one is made, and onDestroy
     * cancels the current one.
     */
    private Share shareUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty frame is the whole layout; the dialog appears over it.
        final FrameLayout frameLayout = new FrameLayout(this);
        setContentView(frameLayout);

        headline = (Headline) getIntent().getSerializableExtra(PARAM_HEADLINE);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        shareHeadline(headline);
    }

    private void shareHeadline(final Headline headline) {
        if(shareUtil != null) {
            shareUtil.cancel();
            shareUtil = null;
        }

        shareUtil = new Share(this, headline);
        shareUtil.setListener(this);
        // This app's own share providers are left out of the dialog's list.
        shareUtil.setExcludeNews360Providers(true);
        shareUtil.showShareDialog();
        // Dismissing the dialog in any way ends the activity.
        shareUtil.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(final DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(shareUtil != null) {
            shareUtil.cancel();
            shareUtil = null;
        }
    }

    @Override
    public void shareWithNews360Selected(News360ShareProvider provider, Headline headline) {

    }

    @Override
    public void sharedForAppEvent(ResolveInfo appInfo) {
        // The picked app's package name serves as the id for share counts and saved metadata,
        // while the activity name goes to statistics.
        trackSharing(shareUtil.getHeadline(), appInfo.activityInfo.packageName, appInfo.activityInfo.name);
    }

    void trackSharing(final Headline headline, final String shareId, final String activityName) {
        GApp.instance.increaseSharesCountForApp(shareId);

        final String sourceName = headline.getSource() != null ? headline.getSource().getName() : null;

        getStatisticsDispatcher().share(activityName, N360Statistics.UserActionPlace.AppWidget);

        // The shared-state check completes asynchronously. The article is saved with
        // SyncType.Shared only when it is not already shared, so repeat shares add no second save.
        AppStorage.getInstance(this).checkArticleShareState(headline.getId(), new AppStorage.SharedStateCompletion() {
            @Override
            public void invoke(boolean isSharedState) {
                if(!isSharedState) {
                    AppStorage.ArticleSavingMetadata metadata = new AppStorage.ArticleSavingMetadata(headline.getId());
                    metadata.trackingCode = headline.getTrackingCode();
                    metadata.sharedAppName = shareId;
                    AppStorage.getInstance(WidgetShareActivity.this).saveArticle(this, metadata, false, ArticleStorage.SyncType.Shared, headline.getPublishDate().getTime());
                }
            }
        });
    }
}
