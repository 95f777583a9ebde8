/*
 * Shows one article's text screen: a header with title, time and source, tags, authors and an
 * optional collapsible summary, then a body laid out by a WrappingTextView, a related-articles
 * strip and an optional partner header. Subclasses supply extra setup through initUI. The body
 * layout is built elsewhere and handed in through onLayoutReady, which also rebuilds the gallery
 * lists. The text view then asks getViewForInsertion for a view per embedded insertion and reports
 * through onInsertionVisibilityChanged when each scrolls in or out, so image and poster loads
 * start and stop with visibility. Loading, navigation and clicks are delegated to an
 * ArticleTextFragmentListener; late load results are matched to views through a binding tag.
 */
package com.torberel.news360app.controller.article;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.headline.SingleAdvertisementHolder;
import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.managers.textcore.insertions.ImageInsertion;
import com.torberel.news360app.managers.textcore.insertions.PromoInsertion;
import com.torberel.news360app.managers.textcore.insertions.VideoInsertion;
import com.torberel.news360app.model.article.BannerInsertion;
import com.torberel.news360app.model.article.ContinueInReaderInsertion;
import com.torberel.news360app.model.article.MediaCollectionInsertion;
import com.torberel.news360app.model.article.OpenWebInsertion;
import com.torberel.news360app.model.article.SmallImagesInsertion;
import com.torberel.news360app.model.deprecated.cache.Cache;
import com.torberel.news360app.model.deprecated.cache.CacheRule;
import com.torberel.news360app.model.deprecated.cache.CacheSettings;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.articles.PartnerArticleMetadata;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.media.Attribution;
import com.torberel.news360app.model.deprecated.model.media.Author;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.model.deprecated.ui.HorizontalAdapterView;
import com.torberel.news360app.model.deprecated.ui.HorizontalListView;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Topic;
import com.torberel.news360app.model.helper.V3ParseHelper;
import com.torberel.news360app.settings.ColorScheme;
import com.torberel.news360app.settings.FontSize;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.drawable.PlayButton;
import com.torberel.news360app.ui.span.CustomTypefaceSpan;
import com.torberel.news360app.ui.span.HrefSpan;
import com.torberel.news360app.ui.span.TapStateClickableSpan;
import com.torberel.news360app.ui.span.TapStateLinkMovementMethod;
import com.torberel.news360app.ui.span.TextStyleSpan;
import com.torberel.news360app.ui.view.CompressLayout;
import com.torberel.news360app.ui.view.gif.GIFView;
import com.torberel.news360app.ui.view.textcore.Insertion;
import com.torberel.news360app.ui.view.textcore.Layout;
import com.torberel.news360app.ui.view.textcore.WrappingLayout;
import com.torberel.news360app.ui.view.textcore.WrappingTextView;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.article.ArticleImageViewHolder;
import com.torberel.news360app.view.article.ArticleTapToLoadViewHolder;
import com.torberel.news360app.view.article.PartnerHeaderViewHolder;
import com.torberel.news360app.view.article.SingleLineTextView;
import com.torberel.news360app.view.article.TagsPanel;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Base fragment for the article text. It acts as the listener for the text view, its layout, the
 * related and media-collection adapters, the partner header and the tags panel, and forwards user
 * actions to the host listener.
 */
public abstract class ArticleTextFragment extends BaseFragment implements ArticleRelatedAdapter.ArticleRelatedAdapterListener,
        MediaCollectionAdapter.MediaCollectionAdapterListener, Layout.LayoutListener, WrappingTextView.WrappingTextViewListener,
        PartnerHeaderViewHolder.PartnerHeaderViewHolderListener, TagsPanel.TagPanelListener {

    /**
     * Prefix of a promo insertion's action href that marks an add-to-home promo. Any text after
     * the first ';' is taken as the article id; every other href is opened as a link.
     */
    private static final String ADD_TO_HOME_HREF = "AddToHome";

    /**
     * Host callbacks. Each call site in the fragment checks for a null listener first, except
     * toggleSummary, which calls onSummaryWillExpand directly.
     */
    public interface ArticleTextFragmentListener {

        public void showTag(Tag tag, Point center);

        public void onLayoutInvalidated(ArticleTextFragment textFragment);

        public void showImageGallery(NewsImage image);

        public void showVideo(Video video);

        public void showRelatedHeadline(ArticleTextFragment fragment, Headline item);

        public void onContinueReading();

        public void onOpenWeb();

        public void onTryAgain();

        public void onPartnerRootClick();

        void showMore();

        /**
         * The host performs the load. The result comes back through the NewsImage callback that
         * loadInsertionImage installs before calling this.
         */
        void loadImage(NewsImage image);

        /**
         * Poster counterpart of loadImage. The result comes back through the VideoPoster callback
         * that loadInsertionVideoPoster installs.
         */
        void loadVideoPoster(VideoPoster poster);

        void onPromoAddToHomeClick(String articleId);

        /**
         * Decides which of the two promo images is visible. This is read when a promo view is
         * built and again in updateAddToHomePromoViews.
         */
        boolean isSourceAddedToHome();

        /**
         * Called only before the summary expands, never before it collapses.
         */
        void onSummaryWillExpand();
    }

    /**
     * Image-load callback that holds the fragment and the target view weakly, so a pending load
     * does not keep either alive. If either has been collected, the result is dropped.
     */
    public static class NewsImageWeakCallback implements NewsImage.OnLoadCallback {

        private WeakReference<ArticleTextFragment> fragmentRef;
        private WeakReference<View> viewRef;

        public NewsImageWeakCallback(ArticleTextFragment fragment, View container) {
            fragmentRef = new WeakReference<ArticleTextFragment>(fragment);
            viewRef = new WeakReference<View>(container);
        }

        @Override
        public void onNewsImageLoaded(NewsImage newsImage) {
            ArticleTextFragment fragment = fragmentRef.get();
            View container = viewRef.get();
            if (fragment != null && container != null) {
                // onNewsImageLoaded still checks the view's binding tag, because the view may have
                // been cleared or rebound to another image since the request.
                fragment.onNewsImageLoaded(newsImage, container);
            }
        }
    }

    /**
     * Poster-load counterpart of NewsImageWeakCallback. It holds the fragment and the ImageView
     * weakly and drops the result if either is gone.
     */
    public static class VideoPosterWeakCallback implements VideoPoster.OnLoadCallback {

        private WeakReference<ArticleTextFragment> fragmentRef;
        private WeakReference<ImageView> imageViewRef;

        public VideoPosterWeakCallback(ArticleTextFragment fragment, ImageView image) {
            fragmentRef = new WeakReference<ArticleTextFragment>(fragment);
            imageViewRef = new WeakReference<ImageView>(image);
        }

        @Override
        public void onVideoPosterLoaded(VideoPoster videoPoster) {
            ArticleTextFragment fragment = fragmentRef.get();
            ImageView imageView = imageViewRef.get();
            if (fragment != null && imageView != null) {
                fragment.onVideoPosterLoaded(videoPoster, imageView);
            }
        }
    }

    /**
     * Holds the views of the single continue-in-reader insertion: the continue button, a try-again
     * title and button, and a progress bar. Only one of two states shows at a time.
     */
    private static class ContinueReaderViewHolder {

        public View root;
        public ProgressBar progress;
        public TextView continueButton;
        public TextView tryAgainButton;
        public TextView tryAgainTitle;

        public ContinueReaderViewHolder(View root) {
            this.root = root;
            tryAgainTitle = (TextView) root.findViewById(R.id.article_continue_in_reader_header);
            tryAgainButton = (TextView) root.findViewById(R.id.article_continue_in_reader_try_again);
            continueButton = (TextView) root.findViewById(R.id.article_continue_in_reader);
            progress = (ProgressBar) root.findViewById(R.id.article_continue_in_reader_progress);
        }

        /**
         * Re-reads the button size and text size from resources, so the values for the current
         * configuration apply after an orientation change.
         */
        public void updateLayout() {
            updateTextViewLayout(tryAgainButton);
            updateTextViewLayout(continueButton);
        }

        /**
         * Width, height and text size come from dimension resources and are written into the
         * existing layout params.
         */
        private void updateTextViewLayout(TextView textView) {
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            int width = root.getResources().getDimensionPixelOffset(R.dimen.article_button_width);
            params.width = width;
            params.height = root.getResources().getDimensionPixelOffset(R.dimen.article_button_height);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    root.getResources().getDimension(R.dimen.article_button_text_size));
        }
    }

    /**
     * Holds the open-web insertion view and its single button, which shares the button dimensions
     * used by ContinueReaderViewHolder.
     */
    private static class OpenWebViewHolder {

        public View root;
        public TextView webButton;

        public OpenWebViewHolder(View root) {
            this.root = root;
            webButton = (TextView) root.findViewById(R.id.article_open_web);
        }

        /**
         * Same resource-driven sizing as ContinueReaderViewHolder.updateTextViewLayout, applied to
         * the web button.
         */
        private void updateLayout() {
            ViewGroup.LayoutParams params = webButton.getLayoutParams();
            int width = root.getResources().getDimensionPixelOffset(R.dimen.article_button_width);
            params.width = width;
            params.height = root.getResources().getDimensionPixelOffset(R.dimen.article_button_height);
            webButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    root.getResources().getDimension(R.dimen.article_button_text_size));
        }
    }

    /**
     * Owns one medium-rectangle ad slot. Loading starts as soon as the holder is constructed, and
     * the ad view is added to banner_parent only when the load succeeds.
     */
    private static class BannerViewHolder implements SingleAdvertisementHolder.SingleAdvertisementHolderListener {

        public View root;
        public ViewGroup parent;
        public SingleAdvertisementHolder adHolder;

        public BannerViewHolder(View root, String unitId) {
            this.root = root;
            parent = (ViewGroup) root.findViewById(R.id.banner_parent);
            adHolder = new SingleAdvertisementHolder(unitId, AdSize.MEDIUM_RECTANGLE);
            adHolder.setListener(this);
            // The load is requested immediately, so the banner may arrive before the insertion
            // view is attached.
            adHolder.loadIfNeeded(root.getContext());
        }

        /**
         * The listener is detached before the ad is destroyed, so a success that arrives during
         * teardown is not added to the old parent.
         */
        public void destroy() {
            adHolder.setListener(null);
            adHolder.destroy();
        }

        @Override
        public void onBannerLoadSuccess(SingleAdvertisementHolder holder, PublisherAdView view) {
            parent.addView(view);
        }
    }

    /**
     * Copies of every gallery image in the current layout, in insertion order. An image's
     * indexInList is its position here, and the lists are cleared and rebuilt in onLayoutReady.
     */
    private final List<NewsImage> galleryImages = new ArrayList<NewsImage>();
    /**
     * Copies of the layout's videos, indexed the same way as galleryImages. Video click handlers
     * read from this list by index.
     */
    private final List<Video> galleryVideos = new ArrayList<Video>();
    /**
     * Last headline given to updateText. It is kept even while no view exists and is read by the
     * summary, web-button and partner-header code.
     */
    private Headline headline;

    private ArticleRelatedAdapter relatedAdapter;
    private ArticleInsertionFactory insertionFactory;
    private ArticleTextFragmentListener listener;
    /**
     * The insertion view holders are created lazily on first request and nulled in onDestroyView,
     * so a new fragment view builds fresh ones.
     */
    private ContinueReaderViewHolder continueReaderViewHolder;
    private OpenWebViewHolder openWebViewHolder;
    private PartnerHeaderViewHolder partnerHeaderViewHolder;
    /**
     * At most one banner exists per fragment view. It is destroyed in onDestroyView.
     */
    private BannerViewHolder bannerViewHolder;

    /**
     * Last partner metadata, possibly null. updateColorScheme reapplies its colours when the theme
     * changes.
     */
    private PartnerArticleMetadata metadata;

    /**
     * A tag view borrowed from a grid cell during the cover animation. It is not found by id like
     * the other header views, and it is cleared in onDestroyView.
     */
    private SingleLineTextView gridTagView;
    /**
     * Roots of add-to-home promo views built for the current layout, so their images can be
     * swapped when the source is added. Cleared in onLayoutReady.
     */
    private final List<View> promoAddToHomeViews = new ArrayList<View>();

    /**
     * The view getters look up their view through getChildView on each call instead of caching it.
     */
    public TagsPanel getTagsPanel() {
        return (TagsPanel) getChildView(R.id.tags);
    }

    public CompressLayout getTimeContainer() {
        return (CompressLayout) getChildView(R.id.bottom_container);
    }

    public TextView getAuthorsTextView() {
        return (TextView) getChildView(R.id.article_authors);
    }

    public View getSummaryView() {
        return getChildView(R.id.article_summary);
    }

    /**
     * The summary counts as expanded when its text view is not GONE. setSummaryExpanded switches
     * between VISIBLE and GONE.
     */
    public boolean isSummaryExpanded() {
        return getSummaryTextView().getVisibility() != View.GONE;
    }

    public TextView getSummaryTitleView() {
        return (TextView) getChildView(R.id.summary_title);
    }

    public TextView getSummaryReadTimeView() {
        return (TextView) getChildView(R.id.summary_read_time);
    }

    public WrappingTextView getSummaryTextView() {
        return (WrappingTextView) getChildView(R.id.summary_text);
    }

    public View getSummaryTopDivider() {
        return getChildView(R.id.summary_top_divider);
    }

    public View getSummaryBottomDivider() {
        return getChildView(R.id.summary_bottom_divider);
    }

    public View getSummaryTopView() {
        return getChildView(R.id.summary_top);
    }

    public ImageView getSummaryIconView() {
        return (ImageView) getChildView(R.id.summary_icon);
    }

    public TextView getTimeView() {
        return (TextView) getChildView(R.id.time);
    }

    public TextView getMoreView() {
        return (TextView) getChildView(R.id.more);
    }

    public View getRelatedContainer() {
        return getChildView(R.id.article_related_container);
    }

    public TextView getRelatedTextView() {
        return (TextView) getChildView(R.id.article_related_text);
    }

    public HorizontalListView getRelatedListView() {
        return (HorizontalListView) getChildView(R.id.article_related_list);
    }

    private ViewStub getPartnerHeaderStub() {
        return (ViewStub) getChildView(R.id.article_partner_header_stub);
    }

    public TextView getPromoTag() {
        return (TextView) getChildView(R.id.promo);
    }

    public SingleLineTextView getGridTagView() {
        return gridTagView;
    }

    public FrameLayout getTagsContainer() {
        return (FrameLayout) getChildView(R.id.tags_container);
    }

    public TextView getTitle() {
        return (TextView) getChildView(R.id.title);
    }

    public WrappingTextView getTextView() {
        return (WrappingTextView) getChildView(R.id.article_text_view);
    }

    public ViewGroup getTextHeader() {
        return (ViewGroup) getChildView(R.id.article_text_header);
    }

    public Headline getHeadline() {
        return headline;
    }

    protected PartnerHeaderViewHolder getPartnerHeaderViewHolder() {
        return partnerHeaderViewHolder;
    }

    public View getTopDivider() {
        return getChildView(R.id.article_top_divider);
    }

    public View getRelatedDivider() {
        return getChildView(R.id.article_related_divider);
    }

    public List<NewsImage> getGalleryImages() {
        return galleryImages;
    }

    public List<Video> getGalleryVideos() {
        return galleryVideos;
    }

    /**
     * The argument is not read. updateSummaryContent takes the current font size from
     * SettingsManager when it rebuilds the summary layout.
     */
    public void updateTextSize(FontSize textSize) {
        updateSummaryContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeviceManager deviceManager = DeviceManager.getInstance(getContext());
        // Smartphones get the compact layout; every other device class gets the large one.
        int layoutId = deviceManager.isSmartphone() ? R.layout.fragment_article_text : R.layout.fragment_article_text_large;
        return inflater.inflate(layoutId, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The factory is tied to this view's lifetime; it is nulled in onDestroyView and recreated
        // here.
        insertionFactory = new ArticleInsertionFactory(getActivity());

        prepareTagsPanel();

        WrappingTextView textView = getTextView();
        textView.setListener(this);
        updateTextViewInsets(textView);

        // The partner header is inflated lazily by ensurePartnerViewHeaderHolder. The inflate
        // listener creates the holder and keeps it GONE until showPartnerHeader makes it visible.
        ViewStub partnerHeaderSteb = getPartnerHeaderStub();
        partnerHeaderSteb.setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(ViewStub stub, View inflated) {
                partnerHeaderViewHolder = new PartnerHeaderViewHolder(inflated, ArticleTextFragment.this);
                partnerHeaderViewHolder.root.setVisibility(View.GONE);
                // Hook for subclasses, called once the partner header views exist.
                onPartnerHeaderViewInflated();
            }
        });

        // The summary starts GONE here; updateSummary and onLayoutReady decide later whether it
        // appears.
        prepareSummary();

        initRelatedList();

        TextView timeTextView = getTimeView();
        // A transparent highlight and the tap-state movement method let the source and "more"
        // spans in these views react to taps without the default highlight.
        timeTextView.setHighlightColor(Color.TRANSPARENT);
        timeTextView.setMovementMethod(TapStateLinkMovementMethod.getInstance());

        TextView moreTextView = getMoreView();
        moreTextView.setHighlightColor(Color.TRANSPARENT);
        moreTextView.setMovementMethod(TapStateLinkMovementMethod.getInstance());

        // Starts with compress index 0; prepareTimeAndSourceForCoverAnimation later copies the
        // grid cell's index.
        getTimeContainer().setCompressIndex(0);

        // Subclass setup runs first; the font-size, colour and orientation passes follow it.
        initUI();
        updateTextSize(SettingsManager.getInstance(getActivity()).getFontSize());
        updateColorScheme();
        textView.setSelectionPopupTopOffset(getTranslucentPopupTopPadding());
        // Removes any line limit, which prepareForCoverAnimation later caps at 4 for the
        // transition.
        getTitle().setMaxLines(Integer.MAX_VALUE);
        updateLayoutByOrientaton();
    }

    /**
     * Hides the summary and wires tapping its top bar to toggle expansion.
     */
    private void prepareSummary() {
        getSummaryView().setVisibility(View.GONE);
        getSummaryTopView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onSummaryClicked();
            }
        });
        WrappingTextView summaryTextView = getSummaryTextView();
        // The summary gets its own text listener. Starting a selection here clears the body's
        // selection, and onStartSelecting does the reverse, so at most one of the two holds a
        // selection.
        summaryTextView.setListener(new WrappingTextView.WrappingTextViewListener() {

            @Override
            public void onStartSelecting() {
                getTextView().removeSelection();
            }

            @Override
            public void onLayoutInvalidated() {
                // The summary layout is rebuilt from the summary text at the current measured
                // width whenever its layout is invalidated.
                updateSummaryContent();
            }

            @Override
            public View getViewForInsertion(Insertion insertion) {
                // The summary layout is built from plain text and has no insertion views to
                // supply.
                return null;
            }

            @Override
            public void onInsertionVisibilityChanged(Insertion insertion, View view, boolean isShown) {

            }
        });
    }

    /**
     * Subclass-specific view setup, called from onViewCreated after the shared views are wired.
     */
    protected abstract void initUI();

    private float getTitleSize() {
        return HeadlineCellFactory.getHeadlineGridTitleSize(getActivity());
    }

    private void prepareTagsPanel() {
        getTagsPanel().setListener(this);
    }

    /**
     * Drops every holder tied to the destroyed view. The getXInsertionView methods create a holder
     * only when the field is null, so without this a new view would get the old roots.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        continueReaderViewHolder = null;
        openWebViewHolder = null;
        partnerHeaderViewHolder = null;
        relatedAdapter = null;
        insertionFactory = null;
        gridTagView = null;

        // The banner is destroyed rather than only dropped, so its ad is released with the view.
        if (bannerViewHolder != null) {
            bannerViewHolder.destroy();
            bannerViewHolder = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding the fragment clears any text selection in the body.
        if (hidden) {
            removeTextSelection();
        }
    }

    /**
     * Adds the fragment view's top to the text view's bottom. The result is 0 when no view exists.
     */
    public int getArticleTextBottom() {
        return getView() != null ? getView().getTop() + getTextView().getBottom() : 0;
    }

    public void removeTextSelection() {
        getTextView().removeSelection();
    }

    private ArticleColorScheme getColorScheme() {
        return ColorSchemeManager.getInstance(getActivity()).getApplicationColorScheme().getArticleColorScheme();
    }

    private MainColorScheme getMainColorScheme() {
        return ColorSchemeManager.getInstance(getActivity()).getApplicationColorScheme().getMainColorScheme();
    }

    /**
     * Reapplies every theme colour. Body text, links and the source span keep their own colours,
     * so they are updated in place and then invalidated.
     */
    protected void updateColorScheme() {
        ArticleColorScheme colorScheme = getColorScheme();

        updateTextViewColorScheme();

        getTitle().setTextColor(colorScheme.getTitleColor());

        getTimeView().setTextColor(colorScheme.getTimeColor());
        getMoreView().setTextColor(colorScheme.getTimeColor());
        getAuthorsTextView().setTextColor(colorScheme.getTimeColor());

        getRelatedTextView().setTextColor(colorScheme.getRelatedTitleTextColor());

        updateTryAgainColor();

        TagsPanel panel = getTagsPanel();
        panel.setExplicitTextColor(colorScheme.getTopicColor());
        panel.setExplicitBackground(colorScheme.getTopicBackground());

        // Partner colours are reapplied only when metadata has been set; the header holder itself
        // may still be null.
        if (metadata != null) {
            updatePartnerMetadataColors(metadata);
        }

        getTopDivider().setBackgroundColor(colorScheme.getDividerColor());
        getRelatedDivider().setBackgroundColor(colorScheme.getDividerColor());

        updateSummaryColorScheme(colorScheme);

        updateHeaderLink(getTimeView());
        updateHeaderLink(getMoreView());
        updateTextLinks();

        updateContinueReaderColor();
    }

    /**
     * Only the first TapStateClickableSpan is updated, and only when its colour differs from the
     * scheme's default source colour, which avoids needless invalidation.
     */
    private void updateHeaderLink(TextView timeView) {
        CharSequence timeSequence = timeView.getText();
        if (timeSequence instanceof Spannable) {
            Spannable sequence = (Spannable) timeSequence;
            TapStateClickableSpan[] spans = sequence.getSpans(0, timeSequence.length(), TapStateClickableSpan.class);
            TapStateClickableSpan sourceSpan = spans.length > 0 ? spans[0] : null;

            ColorStateList sourceColor = getColorScheme().getSourceColor();

            if (sourceSpan != null && sourceSpan.getCurrentColor() != sourceColor.getDefaultColor()) {
                sourceSpan.update(sourceColor);
                timeView.invalidate();
            }
        }
    }

    /**
     * Each HrefSpan in the body keeps its own colour, so every one is recoloured. The view is
     * invalidated once, and only if any span was found.
     */
    private void updateTextLinks() {
        WrappingTextView textView = getTextView();
        final Spannable spannedSequence = textView.getText();
        HrefSpan[] spans = spannedSequence.getSpans(0, spannedSequence.length(), HrefSpan.class);
        for (HrefSpan hrefSpan : spans) {
            hrefSpan.updateColor(getColorScheme().getLinkColor());
        }
        if (spans.length > 0) {
            textView.invalidate();
        }
    }

    /**
     * The progress bar is recoloured only when the continue-in-reader view exists.
     */
    private void updateContinueReaderColor() {
        if (continueReaderViewHolder != null) {
            ViewColorUtils.updateProgressBarColor(continueReaderViewHolder.progress);
        }
    }

    /**
     * The same colours are applied to the body and the summary, including selection highlight and
     * selection handles.
     */
    private void updateTextViewColorScheme() {
        WrappingTextView textView = getTextView();
        WrappingTextView summaryTextView = getSummaryTextView();

        updateTextViewColor(textView);
        updateTextViewColor(summaryTextView);

        // The highlight colour comes from the main scheme rather than the article scheme.
        int color = getMainColorScheme().getEditTextHighlightColor();
        textView.setHighlightColor(color);
        summaryTextView.setHighlightColor(color);

        textView.updateSelectionColor();
        summaryTextView.updateSelectionColor();
    }

    private void updateTryAgainColor() {
        if (continueReaderViewHolder != null) {
            ArticleColorScheme colorScheme = getColorScheme();

            TextView titleView = continueReaderViewHolder.tryAgainTitle;
            titleView.setTextColor(colorScheme.getTitleColor());
        }
    }

    /**
     * Text colour lives in the Layout's paint, not the view. Before a layout is set there is
     * nothing to recolour, which is why onLayoutReady calls this again.
     */
    private void updateTextViewColor(WrappingTextView textView) {
        Layout layout = textView.getLayout();
        if (layout != null) {
            layout.getPaint().setColor(getColorScheme().getTextColor());
            textView.invalidate();
        }
    }

    private void updateSummaryColorScheme(ArticleColorScheme colorScheme) {
        getSummaryView().setBackgroundColor(colorScheme.getSummaryBgColor());
        getSummaryTitleView().setTextColor(colorScheme.getSummaryTitleColor());
        getSummaryReadTimeView().setTextColor(colorScheme.getSummarySubtitleColor());
        getSummaryTopDivider().setBackgroundColor(colorScheme.getDividerColor());
        getSummaryBottomDivider().setBackgroundColor(colorScheme.getDividerColor());
        getSummaryIconView().setImageDrawable(colorScheme.getSummaryIconDrawable());
    }

    /**
     * Raised by the body text view and passed to the host with this fragment as the source.
     */
    @Override
    public void onLayoutInvalidated() {
        if (listener != null) {
            listener.onLayoutInvalidated(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutByOrientaton();
    }

    /**
     * Called from onViewCreated and onConfigurationChanged. It reapplies every dimension-driven
     * size: partner header, title, buttons, related cells and list, and text insets.
     */
    protected void updateLayoutByOrientaton() {
        updatePartnerHeaderLayoutIfNeeded();
        updateTitleSize();
        updateButtonLayoutsIfNeeded();
        updateRelatedCellWidth();
        updateRelatedTextLayout();
        updateRelatedListLayout();
        updateTextViewInsets(getTextView());
    }

    private void updatePartnerHeaderLayoutIfNeeded() {
        if (partnerHeaderViewHolder != null) {
            partnerHeaderViewHolder.updateLayout();
        }
    }

    private void updateTitleSize() {
        getTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleSize());
    }

    /**
     * Only runs once a related adapter exists; createRelatedAdapter calls it so a new adapter
     * starts with the right width.
     */
    private void updateRelatedCellWidth() {
        if (isRelatedAdapterSet()) {
            int width = getRelatedCellWidth();
            relatedAdapter.setCellWidth(width);
        }
    }

    private void updateRelatedTextLayout() {
        TextView relatedTextView = getRelatedTextView();

        MarginLayoutParams params = (MarginLayoutParams) relatedTextView.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.article_related_divider_margin);
        int titleSize = getResources().getDimensionPixelSize(R.dimen.article_related_title_text_size);
        relatedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
    }

    private void updateRelatedListLayout() {
        MarginLayoutParams params = (MarginLayoutParams) getRelatedListView().getLayoutParams();
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.article_related_divider_margin);
    }

    private void updateButtonLayoutsIfNeeded() {
        if (continueReaderViewHolder != null) {
            continueReaderViewHolder.updateLayout();
        }
        if (openWebViewHolder != null) {
            openWebViewHolder.updateLayout();
        }
    }

    private void updateTextViewInsets(WrappingTextView textView) {
        int inset = ArticleTextFragment.getTextInset(getContext());
        textView.setInsets(inset, inset);
    }

    public int getLeftTextInset() {
        return getTextView().getLeftInset();
    }

    public int getRightTextInset() {
        return getTextView().getRightInset();
    }

    /**
     * Cells are fitted to the text width only on extra-large screens; other screens use a fixed
     * cell size.
     */
    private boolean needFitRelatedCells() {
        return UIUtils.getScreenLayoutSizeParam(getContext()) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private boolean isRelatedAdapterSet() {
        return relatedAdapter != null;
    }

    /**
     * With a window width of 1200 and an inset of 40, the text width is 1120. With a margin of 16,
     * landscape gives (1120 - 32) / 3 = 362 and portrait gives (1120 - 16) / 2 = 552, using
     * integer division.
     */
    private int getRelatedCellWidth() {
        if (needFitRelatedCells()) {
            return UIUtils.isLandscape(getContext()) ? getRelatedLandscapeCellWidth() : getRelatedPortraitCellWidth();
        }
        return getRelatedDefaultCellWidth();
    }

    private int getRelatedPortraitCellWidth() {
        return (getTextWidth() - getRelatedCellMargin()) / 2;
    }

    private int getRelatedLandscapeCellWidth() {
        int offset = 2 * getRelatedCellMargin();
        return (getTextWidth() - offset) / 3;
    }

    /**
     * The window width minus the same horizontal inset on both sides, matching the insets set on
     * the body text view.
     */
    private int getTextWidth() {
        int inset = ArticleTextFragment.getTextInset(getContext());
        return UIUtils.getWindowWidth(getActivity().getApplicationContext()) - 2 * inset;
    }

    public static int getTextInset(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.article_text_horizontal_inset);
    }

    /**
     * True when the article is not full text and either it has no source or the source allows the
     * reader to show with the article.
     */
    public static boolean needShowContinueReading(Headline headline) {
        return !headline.isFullText()
                && (headline.getSource() == null || headline.getSource().isShowReaderWithArticle());
    }

    /**
     * The web button is shown unless the headline hides the web view.
     */
    public static boolean needShowOpenWeb(Headline headline) {
        return !headline.isHideWebView();
    }

    public int getRelatedCellMargin() {
        return getResources().getDimensionPixelOffset(R.dimen.article_related_item_margin);
    }

    public int getRelatedDefaultCellWidth() {
        return getResources().getDimensionPixelOffset(R.dimen.article_related_item_size);
    }

    /**
     * Builds the view for one insertion by its runtime type. It returns null when the activity is
     * missing or finishing, and for any type not listed.
     */
    @Override
    public View getViewForInsertion(Insertion insertion) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return null;
        }
        if (insertion instanceof PromoInsertion) {
            return getPromoInsertionView((PromoInsertion) insertion);
        } else if (insertion instanceof ImageInsertion) {
            return getImageInsertionView((ImageInsertion) insertion);
        } else if (insertion instanceof SmallImagesInsertion) {
            return getSmallImagesInsertionView((SmallImagesInsertion) insertion);
        } else if (insertion instanceof VideoInsertion) {
            return getVideoInsertionView((VideoInsertion) insertion);
        } else if (insertion instanceof MediaCollectionInsertion) {
            return getMediaCollectionInsertionView((MediaCollectionInsertion) insertion);
        } else if (insertion instanceof ContinueInReaderInsertion) {
            return getContinueInReaderInsertionView((ContinueInReaderInsertion) insertion);
        } else if (insertion instanceof OpenWebInsertion) {
            return getOpenWebInsertionsView((OpenWebInsertion) insertion);
        } else if (insertion instanceof BannerInsertion) {
            return getBannerInsertionView((BannerInsertion) insertion);
        }
        return null;
    }

    /**
     * Only one continue-in-reader view exists per fragment view; later calls return the same root.
     */
    private View getContinueInReaderInsertionView(ContinueInReaderInsertion insertion) {
        if (continueReaderViewHolder == null) {
            createContinueInReaderInsertionView(insertion);
        }
        return continueReaderViewHolder.root;
    }

    /**
     * Wires the continue and try-again buttons to the host and sets the button's top margin from
     * the insertion's top padding.
     */
    private View createContinueInReaderInsertionView(ContinueInReaderInsertion insertion) {
        int layoutId = getContinueInReaderLayoutId();
        View view = View.inflate(getActivity(), layoutId, null);
        continueReaderViewHolder = new ContinueReaderViewHolder(view);

        TextView continueButton = continueReaderViewHolder.continueButton;
        continueButton.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());
        continueButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onContinueClick();
            }
        });

        MarginLayoutParams params = (MarginLayoutParams) continueButton.getLayoutParams();
        params.topMargin = insertion.getTopPadding();

        TextView tryAgainTitle = continueReaderViewHolder.tryAgainTitle;
        tryAgainTitle.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());
        // The holder is assigned before this call, so updateTryAgainColor, which checks for null,
        // can colour the title.
        updateTryAgainColor();

        TextView tryAgainButton = continueReaderViewHolder.tryAgainButton;
        tryAgainButton.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());
        tryAgainButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onTryAgainClick();
            }
        });

        updateContinueReaderColor();

        return view;
    }

    private View getOpenWebInsertionsView(OpenWebInsertion insertion) {
        if (openWebViewHolder == null) {
            createOpenWebInsertionView(insertion);
        }
        return openWebViewHolder.root;
    }

    /**
     * Only one open-web view exists per fragment view. Its top padding comes from the insertion,
     * and its label is sized to fit the button.
     */
    private View createOpenWebInsertionView(OpenWebInsertion insertion) {
        int layoutId = getOpenWebInsertionLayoutId();
        View view = View.inflate(getActivity(), layoutId, null);
        openWebViewHolder = new OpenWebViewHolder(view);

        view.setPadding(0, insertion.getTopPadding(), 0, 0);

        TextView webButton = openWebViewHolder.webButton;
        webButton.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());
        updateWebButtonText(webButton);
        webButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onOpenWebClick();
            }
        });
        return view;
    }

    /**
     * Like the other single insertions, the banner view is built once and then reused.
     */
    private View getBannerInsertionView(BannerInsertion insertion) {
        if (bannerViewHolder == null) {
            createBannerInsertionView(insertion);
        }
        return bannerViewHolder.root;
    }

    private void createBannerInsertionView(BannerInsertion insertion) {
        int layoutId = R.layout.view_article_banner_insertion;
        View view = View.inflate(getActivity(), layoutId, null);
        // The insertion's posno is passed as the ad unit id. Creating the holder starts the ad
        // load.
        bannerViewHolder = new BannerViewHolder(view, insertion.getPosno());
    }

    /**
     * Measures the labelled text against the button's layout width minus its horizontal padding.
     * For example, a width of 300 with 20 + 20 padding leaves 260, so a 280-pixel label falls back
     * to the generic one. A negative layout width always selects the generic label.
     */
    private void updateWebButtonText(TextView webButton) {
        String text = getWebButtonTextWithDomain();
        float textWidth = webButton.getPaint().measureText(text);
        int viewWidth = webButton.getLayoutParams().width;
        viewWidth -= webButton.getPaddingLeft() + webButton.getPaddingRight();

        text = viewWidth < textWidth ? getString(R.string.article_open_web_button) : text;
        webButton.setText(text);
    }

    /**
     * The label includes the host part of the headline's web URL.
     */
    private String getWebButtonTextWithDomain() {
        String host = Uri.parse(headline.getWebViewUrl()).getHost();
        return getString(R.string.article_open_web_button_with_domain, host);
    }

    /**
     * The button counts as visible only while its root is attached to a parent.
     */
    protected boolean isOpenWebButtonVisible() {
        return openWebViewHolder != null && openWebViewHolder.root.getParent() != null;
    }

    /**
     * Loading state: the buttons and title become INVISIBLE rather than GONE, so the insertion
     * keeps its height while the progress bar shows.
     */
    public void showContinueReaderProgress() {
        if (continueReaderViewHolder != null) {
            continueReaderViewHolder.continueButton.setVisibility(View.INVISIBLE);
            continueReaderViewHolder.tryAgainTitle.setVisibility(View.INVISIBLE);
            continueReaderViewHolder.tryAgainButton.setVisibility(View.INVISIBLE);
            continueReaderViewHolder.progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Failure state: the try-again title and button replace the progress bar, and the continue
     * button stays hidden.
     */
    public void showContinueReaderTryAgain() {
        if (continueReaderViewHolder != null) {
            continueReaderViewHolder.continueButton.setVisibility(View.INVISIBLE);
            continueReaderViewHolder.tryAgainTitle.setVisibility(View.VISIBLE);
            continueReaderViewHolder.tryAgainButton.setVisibility(View.VISIBLE);
            continueReaderViewHolder.progress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The full text is treated as pending while the continue-in-reader progress bar is visible.
     */
    public boolean isWaitingFullTextLayout() {
        return continueReaderViewHolder != null && continueReaderViewHolder.progress.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds a promo view padded horizontally like the text header. Both image views take the
     * insertion's width and gravity, and the action href selects add-to-home or web handling.
     */
    private View getPromoInsertionView(PromoInsertion insertion) {
        final View parentView = getTextHeader();
        final FrameLayout root = (FrameLayout) insertionFactory.getPromoInsertionView();
        root.setPadding(parentView.getPaddingLeft(), root.getPaddingTop(), parentView.getPaddingRight(),
                root.getPaddingBottom());
        final ImageView imageDefault = (ImageView) root
                .findViewById(R.id.layout_article_promo_insertion_image_default);

        final ImageView imageVisited = (ImageView) root
                .findViewById(R.id.layout_article_promo_insertion_image_visited);

        FrameLayout.LayoutParams defaultImageParams = (FrameLayout.LayoutParams) imageDefault.getLayoutParams();
        defaultImageParams.width = insertion.getPromoImageWidth();
        defaultImageParams.gravity = insertion.getGravity();

        FrameLayout.LayoutParams visitedImageParams = (FrameLayout.LayoutParams) imageVisited.getLayoutParams();
        visitedImageParams.width = insertion.getPromoImageWidth();
        visitedImageParams.gravity = insertion.getGravity();

        final String actionHref = insertion.getActionHref();
        if (actionHref != null && actionHref.startsWith(ADD_TO_HOME_HREF)) {
            handleAddToHomePromoAction(insertion, imageDefault, imageVisited);
            // Only add-to-home promos are tracked, so updateAddToHomePromoViews can later swap
            // their images.
            promoAddToHomeViews.add(root);
        } else {
            handleWebPromoAction(insertion, imageDefault, imageVisited);
        }

        return root;
    }

    /**
     * Shows the default image when the source is not yet added, and the selected image otherwise;
     * with no listener the source counts as not added. For "AddToHome;42" the click reports
     * article id "42", and for a bare "AddToHome" it reports null.
     */
    private void handleAddToHomePromoAction(PromoInsertion insertion,
            final ImageView imageDefault, final ImageView imageVisited) {
        boolean sourceAdded = false;
        if (listener != null) {
            sourceAdded = listener.isSourceAddedToHome();
        }

        loadInsertionImage(insertion.getDefaultImage(), imageDefault);

        if (insertion.getSelectedImage() != null) {
            loadInsertionImage(insertion.getSelectedImage(), imageVisited);
        }
        int defaultImageVisibility = sourceAdded ? View.INVISIBLE : View.VISIBLE;
        imageDefault.setVisibility(defaultImageVisibility);

        int selectedImegeVisibility = !sourceAdded ? View.INVISIBLE : View.VISIBLE;
        imageVisited.setVisibility(selectedImegeVisibility);

        final String actionHref = insertion.getActionHref();
        String[] data = actionHref.split(";");
        final String articleId = data.length > 1 ? data[1] : null;
        // Only the default image is clickable, so once the source is added and the selected image
        // shows, tapping does nothing.
        imageDefault.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPromoAddToHomeClick(articleId);
                }
            }
        });
    }

    /**
     * Web promos use only the default image. A tap routes the href through onLayoutHrefClick, the
     * same path as links in the text; with no href, no click listener is set.
     */
    private void handleWebPromoAction(PromoInsertion insertion, ImageView imageDefault, final ImageView imageVisited) {
        imageVisited.setVisibility(View.INVISIBLE);
        loadInsertionImage(insertion.getDefaultImage(), imageDefault);

        final String actionHref = insertion.getActionHref();
        if (actionHref != null) {
            imageDefault.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onLayoutHrefClick(actionHref);
                }
            });
        }
    }

    /**
     * Applies the listener's current added-to-home answer to every tracked promo, with the same
     * visibility rule as handleAddToHomePromoAction.
     */
    public void updateAddToHomePromoViews() {
        boolean sourceAdded = listener != null && listener.isSourceAddedToHome();
        for (View root : promoAddToHomeViews) {
            ImageView imageDefault = (ImageView) root
                    .findViewById(R.id.layout_article_promo_insertion_image_default);

            ImageView imageVisited = (ImageView) root
                    .findViewById(R.id.layout_article_promo_insertion_image_visited);

            imageDefault.setVisibility(sourceAdded ? View.INVISIBLE : View.VISIBLE);
            imageVisited.setVisibility(sourceAdded ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Builds a single image view. A tap opens the gallery at the image's indexInList, which
     * extractMediaContent assigned. When auto-loading is not allowed, the tap-to-load overlay is
     * shown instead of loading.
     */
    private View getImageInsertionView(ImageInsertion insertion) {
        ArticleImageViewHolder imageHolder = new ArticleImageViewHolder(getContext());
        FrameLayout layout = imageHolder.createWrapLayout(insertion);

        NewsImage image = insertion.getImage();
        final int index = image.getIndexInList();
        imageHolder.view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showImageGallery(index);
            }
        });

        if (shouldShowTapToLoadUI(image)) {
            showTapToLoadImageUI(image, imageHolder.view, true);
        }

        return layout;
    }

    /**
     * Loading may start on its own unless text-only mode is set. In text-only mode it still may
     * when the command forces loading from storage or an unexpired cached file exists.
     */
    protected boolean canAutoStartLoading(AsyncServerCommand command) {
        return !isTextOnlyModeSet() || command.isForceLoadFromStorage() || isInCache(command);
    }

    protected boolean shouldShowTapToLoadUI(NewsImage image) {
        return !canAutoStartLoading(image);
    }

    /**
     * Looks up the command's cache hash under the cache rule for that command; any unexpired file
     * counts as cached.
     */
    private boolean isInCache(AsyncServerCommand command) {
        CacheRule rule = CacheSettings.getCacheRule(command);
        String hash = command.getCacheUniqueHash(getContext());
        return Cache.getInstance(getContext()).getNotExpiredFile(hash, rule) != null;
    }

    /**
     * Puts a tap-to-load overlay over the image container; a tap loads the image.
     */
    protected void showTapToLoadImageUI(final NewsImage image, final ViewGroup parent, boolean fadeIn) {
        final ArticleTapToLoadViewHolder tapToLoadViewHolder = new ArticleTapToLoadViewHolder(parent);
        tapToLoadViewHolder.createTapToLoadUI(fadeIn, image.isError());
        tapToLoadViewHolder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadImageOnTap(image, tapToLoadViewHolder);
            }
        });
    }

    private void loadImageOnTap(final NewsImage image, final ArticleTapToLoadViewHolder tapToLoadViewHolder) {
        tapToLoadViewHolder.fadeOutLoadingText();

        // The error is reset first because loadInsertionImage stops early for an image that is in
        // error.
        image.setErrorType(AsyncServerCommand.ErrorType.NO_ERROR);
        loadInsertionImage(image, tapToLoadViewHolder.view);
    }

    /**
     * Centres the video view in a wrapper frame with wrapped width and full height. A click plays
     * the copy held in galleryVideos at the video's index, not the insertion's own object.
     */
    private View getVideoInsertionView(VideoInsertion insertion) {
        FrameLayout frameLayout = new FrameLayout(getActivity());

        View videoInsertion = insertionFactory.getVideoInsertionView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, -1);
        params.gravity = Gravity.CENTER;
        frameLayout.addView(videoInsertion, params);

        prepareVideoInsertionView(videoInsertion, insertion.getVideo());
        final int index = insertion.getVideo().getIndexInList();

        View videoContainer = videoInsertion.findViewById(R.id.layout_article_video_insertion_container);
        videoContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Video video = getGalleryVideos().get(index);
                showVideo(video);
            }
        });

        return frameLayout;
    }

    /**
     * Both the banner and its blurred copy take the video's width. The play button is a square 30%
     * of the video height, so a height of 400 gives 120.
     */
    private void prepareVideoInsertionView(View videoInsertion, Video video) {
        ImageView banner = (ImageView) videoInsertion.findViewById(R.id.layout_article_video_insertion_banner);
        ViewGroup.LayoutParams bannerParams = banner.getLayoutParams();
        bannerParams.width = video.getWidth();

        View blurryVideoBanner = videoInsertion.findViewById(R.id.layout_article_video_insertion_banner_blurry);
        bannerParams = blurryVideoBanner.getLayoutParams();
        bannerParams.width = video.getWidth();

        View playButton = videoInsertion.findViewById(R.id.layout_article_video_insertion_play_button);
        int size = (int) (video.getHeight() * 0.3f);
        ViewGroup.LayoutParams playParams = playButton.getLayoutParams();
        playParams.width = size;
        playParams.height = size;

        playButton.setBackgroundDrawable(new ShapeDrawable(new PlayButton()));
    }

    /**
     * Lays out the small images side by side at their own widths, with right-margin spacing. No
     * click listener is set, and extractMediaContent leaves small images out of the gallery.
     */
    private View getSmallImagesInsertionView(SmallImagesInsertion insertion) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);

        List<NewsImage> images = insertion.getImages();
        for (NewsImage image : images) {
            ArticleImageViewHolder imageHolder = new ArticleImageViewHolder(getContext());

            MarginLayoutParams params = new MarginLayoutParams(image.getWidth(), -1);
            params.rightMargin = insertion.getHorizontalSpacing();

            imageHolder.view.setTag(image.hashCode());
            layout.addView(imageHolder.view, params);

            if (shouldShowTapToLoadUI(image)) {
                showTapToLoadImageUI(image, imageHolder.view, false);
            }
        }

        return layout;
    }

    /**
     * Scrollable collections become a horizontal list whose adapter is filled only while shown.
     * Other collections are built as a fixed row right away.
     */
    private View getMediaCollectionInsertionView(MediaCollectionInsertion insertion) {
        if (insertion.isScrollable()) {
            return getHorizontalListCollectionView(insertion);
        }
        return getLinearLayoutCollectionView(insertion);
    }

    /**
     * The list is padded like the text header, and clipToPadding is off, so items scroll into the
     * padding. Its adapter starts empty until onMediaCollectionInsertionVisibilityChanged supplies
     * content.
     */
    private View getHorizontalListCollectionView(MediaCollectionInsertion insertion) {
        HorizontalListView list = new HorizontalListView(getActivity());
        list.setSelector(android.R.color.transparent);
        list.setCacheColorHint(0);
        list.setDivider(new ColorDrawable(Color.TRANSPARENT));
        list.setDividerHeight(insertion.getHorizontalSpacing());

        View textHeader = getTextHeader();
        list.setPadding(textHeader.getPaddingLeft(), 0, textHeader.getPaddingRight(), 0);

        list.setClipToPadding(false);
        list.setFocusable(false);

        list.setAdapter(new MediaCollectionAdapter(this, getActivity()));
        list.setOnItemClickListener(new HorizontalAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(HorizontalAdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof NewsImage) {
                    NewsImage newsImage = (NewsImage) item;
                    showImageGallery(newsImage.getIndexInList());
                } else if (item instanceof Video) {
                    Video video = (Video) item;
                    showVideo(video);
                }
            }
        });

        return list;
    }

    /**
     * Each image view and each video's banner ImageView is tagged with its object's hashCode.
     * onMediaCollectionInsertionVisibilityChanged finds them again with findViewWithTag and casts
     * the video match to ImageView.
     */
    private View getLinearLayoutCollectionView(MediaCollectionInsertion insertion) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);

        for (Object object : insertion.getContent()) {
            if (object instanceof NewsImage) {
                final NewsImage image = (NewsImage) object;
                View imageCollectionInsertion = insertionFactory.getImageInsertionView();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(image.getWidth(), -1);
                params.rightMargin = insertion.getHorizontalSpacing();
                imageCollectionInsertion.setTag(image.hashCode());
                layout.addView(imageCollectionInsertion, params);

                final int index = image.getIndexInList();
                imageCollectionInsertion.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showImageGallery(index);
                    }
                });
            } else if (object instanceof Video) {
                final Video video = (Video) object;
                View videoInsetion = insertionFactory.getVideoInsertionView();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        -1);
                params.rightMargin = insertion.getHorizontalSpacing();
                prepareVideoInsertionView(videoInsetion, video);
                ImageView bannerImage = (ImageView) videoInsetion
                        .findViewById(R.id.layout_article_video_insertion_banner);
                bannerImage.setTag(video.hashCode());
                layout.addView(videoInsetion, params);

                final int index = video.getIndexInList();
                videoInsetion.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showVideo(getGalleryVideos().get(index));
                    }
                });
            }
        }

        return layout;
    }

    /**
     * Related-headline taps are forwarded to the host with this fragment attached.
     */
    @Override
    public void showRelatedHeadline(Headline item) {
        if (listener != null) {
            listener.showRelatedHeadline(this, item);
        }
    }

    @Override
    public int getRelatedImagePlaceHolder() {
        return getColorScheme().getImageInsertionPlaceholder();
    }

    /**
     * Clears the recycled view first, so an old bitmap never shows. It then loads only valid
     * images that may start loading on their own.
     */
    @Override
    public void bindArticleRelatedAdapterImage(final NewsImage image, ImageView imageView) {
        clearImageView(imageView);
        if (image != null && image.isValid() && canAutoStartLoading(image)) {
            loadInsertionImage(image, imageView);
        }
    }

    /**
     * The adapter binds an item only as it becomes visible, so binding is treated as the item
     * being shown.
     */
    @Override
    public void bindMediaCollectionAdapterImage(int position, NewsImage image, View imageView) {
        imageView.getLayoutParams().width = image.getWidth();
        clearImageView(imageView);
        onImageVisibilityChanged(image, imageView, true);
    }

    @Override
    public void bindMediaCollectionAdapterVideo(int position, Video video, View videoView) {
        prepareVideoInsertionView(videoView, video);
        ImageView imageView = (ImageView) videoView.findViewById(R.id.layout_article_video_insertion_banner);
        clearImageView(imageView);
        onVideoVisibilityChanged(video, imageView, true);
    }

    /**
     * Only image, media collection, video and banner insertions react to visibility; other types
     * are ignored.
     */
    @Override
    public void onInsertionVisibilityChanged(Insertion insertion, View view, boolean isShown) {
        if (insertion instanceof ImageInsertion) {
            onImageInsertionVisibilityChanged((ImageInsertion) insertion, view, isShown);
        } else if (insertion instanceof MediaCollectionInsertion) {
            onMediaCollectionInsertionVisibilityChanged((MediaCollectionInsertion) insertion, view, isShown);
        } else if (insertion instanceof VideoInsertion) {
            onVideoInsertionVisibilityChanged((VideoInsertion) insertion, view, isShown);
        } else if (insertion instanceof BannerInsertion) {
            onBannerInsertionVisibilityChanged((BannerInsertion) insertion, view, isShown);
        }
    }

    @Override
    public void onStartSelecting() {
        getSummaryTextView().removeSelection();
    }

    /**
     * For scrollable collections the adapter receives the content when shown and null when hidden.
     * For fixed rows each item's view is found by its hashCode tag and loaded or cleared.
     */
    public void onMediaCollectionInsertionVisibilityChanged(MediaCollectionInsertion insertion, View view,
            boolean isShown) {
        if (insertion.isScrollable()) {
            HorizontalListView listView = (HorizontalListView) view;
            MediaCollectionAdapter adapter = (MediaCollectionAdapter) listView.getAdapter();
            if (adapter != null) {
                adapter.setContent(isShown ? insertion.getContent() : null);
            }
        } else {
            for (Object object : insertion.getContent()) {
                View objectView = view.findViewWithTag(object.hashCode());
                if (object instanceof NewsImage) {
                    onImageVisibilityChanged((NewsImage) object, objectView, isShown);
                } else if (object instanceof Video) {
                    onVideoVisibilityChanged((Video) object, (ImageView) objectView, isShown);
                }
            }
        }
    }

    public void onImageInsertionVisibilityChanged(ImageInsertion insertion, View view, boolean isShown) {
        View imageView = view.findViewById(R.id.layout_article_image_insertion_image_view);
        onImageVisibilityChanged(insertion.getImage(), imageView, isShown);
    }

    public void onVideoInsertionVisibilityChanged(VideoInsertion insertion, View view, boolean isShown) {
        ImageView videoImageView = (ImageView) view.findViewById(R.id.layout_article_video_insertion_banner);
        onVideoVisibilityChanged(insertion.getVideo(), videoImageView, isShown);
    }

    /**
     * Only the first poster is used. It loads when shown, if it has a URL and may auto-start, and
     * the view is cleared when hidden.
     */
    private void onVideoVisibilityChanged(Video video, ImageView videoImageView,
            boolean isShown) {
        if (isShown) {
            VideoPoster poster = video.getPoster(0);
            if (poster != null && poster.getUrl(getContext()) != null && canAutoStartLoading(poster)) {
                loadInsertionVideoPoster(poster, videoImageView);
            }
        } else {
            clearImageView(videoImageView);
        }
    }

    /**
     * The placeholder background shows while loading. Hiding clears the bitmap and the binding
     * tag, so a load that finishes later is ignored.
     */
    private void onImageVisibilityChanged(final NewsImage image, View insertionView,
            boolean isShown) {
        if (isShown) {
            insertionView.setBackgroundResource(getColorScheme().getImageInsertionPlaceholder());
            if (image != null && image.isValid() && canAutoStartLoading(image)) {
                loadInsertionImage(image, insertionView);
            }
        } else {
            clearImageView(insertionView);
        }
    }

    /**
     * Relies on bannerViewHolder having been created by getBannerInsertionView. The ad resumes
     * while shown and pauses when hidden.
     */
    public void onBannerInsertionVisibilityChanged(BannerInsertion insertion, View view, boolean isShown) {
        if (isShown) {
            bannerViewHolder.parent.setBackgroundResource(getColorScheme().getImageInsertionPlaceholder());
            bannerViewHolder.adHolder.resume();
        } else {
            bannerViewHolder.adHolder.pause();
        }
    }

    /**
     * Text-only mode comes from the image-quality setting.
     */
    protected boolean isTextOnlyModeSet() {
        return SettingsManager.getInstance(getActivity()).getImageQuality()
                == com.torberel.news360app.settings.SettingsManager.ImageQuality.TEXT_ONLY;
    }

    /**
     * A loaded bitmap or GIF is bound at once. Otherwise the container is tagged with the image's
     * hashCode to record which image it expects, and a load is requested through the host. Images
     * in error stop after tagging, leaving retry to tap-to-load.
     */
    private void loadInsertionImage(final NewsImage image, final View containerView) {
        if (image.getImage() != null || image.getGif() != null) {
            bindImage(image, containerView);
            image.setOnLoadCallback(null);
            return;
        }

        if (listener == null) {
            return;
        }

        containerView.setTag(R.id.tag_data_binding, image.hashCode());
        if (image.isError()) {
            return;
        }

        // The callback is replaced on each call, so the newest container receives the result.
        image.setOnLoadCallback(new NewsImageWeakCallback(this, containerView));

        // A new request is skipped only while a load is in progress and not yet finished;
        // otherwise the host is asked to load.
        if (!image.isLoading() || image.isLoaded()) {
            image.setUseMixedSoftReferenceImage(true);
            listener.loadImage(image);
        }
    }

    /**
     * Binds only if the container still carries this image's hashCode. A cleared or rebound
     * container no longer matches, and the result is dropped.
     */
    public void onNewsImageLoaded(NewsImage image, View container) {
        if (Integer.valueOf(image.hashCode()).equals(container.getTag(R.id.tag_data_binding))) {
            bindImage(image, container);
        }
    }

    /**
     * Poster version of loadInsertionImage, with the same order: bind if ready, tag, stop on
     * error, then install the weak callback and request.
     */
    private void loadInsertionVideoPoster(final VideoPoster poster, final ImageView videoImageView) {
        Bitmap image = poster.getImage();
        if (image != null) {
            videoImageView.setImageBitmap(image);
            poster.setOnLoadCallback(null);
            return;
        }

        if (listener == null) {
            return;
        }

        videoImageView.setTag(R.id.tag_data_binding, poster.hashCode());
        if (poster.isError()) {
            return;
        }

        poster.setOnLoadCallback(new VideoPosterWeakCallback(this, videoImageView));

        if (!poster.isLoading() || poster.isLoaded()) {
            poster.setUseMixedSoftReferenceImage(true);
            listener.loadVideoPoster(poster);
        }
    }

    /**
     * Same tag check as onNewsImageLoaded before setting the poster bitmap.
     */
    public void onVideoPosterLoaded(VideoPoster poster, ImageView container) {
        if (Integer.valueOf(poster.hashCode()).equals(container.getTag(R.id.tag_data_binding))) {
            container.setImageBitmap(poster.getImage());
        }
    }

    /**
     * A plain ImageView gets the bitmap. Otherwise the holder's views are used, or, without a
     * holder, the image view is looked up by id. A GIF is preferred when the holder has a GIF
     * view, and the static image is hidden then.
     */
    private void bindImage(NewsImage image, View container) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(image.getImage());
        } else {
            ArticleImageViewHolder imageHolder = getImageViewHolder(container);
            GIFView gifView = null;
            ImageView imageView = null;
            if (imageHolder != null) {
                // A result arriving for a tap-to-load container either hides the overlay or shows
                // its error state.
                updateTapToLoadUIOnImageLoaded(container, image.isError());
                imageView = imageHolder.image;
                gifView = imageHolder.gifView;
            } else {
                imageView = (ImageView) container.findViewById(R.id.layout_article_image_insertion_image_view);
            }

            // Without a holder, gifView stays null, so a bitmap is shown whenever one exists.
            if (image.getGif() != null && gifView != null) {
                imageView.setVisibility(View.INVISIBLE);
            } else if (image.getImage() != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(image.getImage());
            }
            if (gifView != null) {
                setGifViewVisible(gifView, image.getGif());
            }
        }
    }

    private void updateTapToLoadUIOnImageLoaded(View container, boolean error) {
        ArticleTapToLoadViewHolder tapToLoadHolder = getTapToLoadHolder(container);
        if (tapToLoadHolder != null) {
            if (error) {
                tapToLoadHolder.showTapToLoadError();
            } else {
                tapToLoadHolder.hideLoadUI();
            }
        }
    }

    private void setGifViewVisible(GIFView gifView, Movie gif) {
        if (gif != null) {
            gifView.setVisibility(View.VISIBLE);
            gifView.setGifImage(gif);
        } else {
            gifView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holders are stored on the container under the view_holder tag; anything else there yields
     * null.
     */
    private ArticleImageViewHolder getImageViewHolder(View imageContainer) {
        Object object = imageContainer.getTag(R.id.view_holder);
        return object instanceof ArticleImageViewHolder ? (ArticleImageViewHolder) object : null;
    }

    protected ArticleTapToLoadViewHolder getTapToLoadHolder(View imageContainer) {
        Object object = imageContainer.getTag(R.id.tap_to_load_holder);
        return object instanceof ArticleTapToLoadViewHolder ? (ArticleTapToLoadViewHolder) object : null;
    }

    /**
     * Clears the bitmap, and for holders also the GIF, then removes the binding tag so any pending
     * load result no longer matches.
     */
    private void clearImageView(View containerView) {
        ArticleImageViewHolder imageHolder = getImageViewHolder(containerView);
        if (containerView instanceof ImageView) {
            ((ImageView) containerView).setImageBitmap(null);
        } else if (imageHolder != null) {
            imageHolder.image.setImageBitmap(null);
            imageHolder.gifView.setGifImage(null);
        } else {
            View imageView = containerView.findViewById(R.id.layout_article_image_insertion_image_view);
            if (imageView instanceof ImageView) {
                ((ImageView) imageView).setImageBitmap(null);
            }
        }
        containerView.setTag(R.id.tag_data_binding, null);
    }

    /**
     * A tag counts as selected when the current profile contains it; it is unselected when there
     * is no profile.
     */
    @Override
    public boolean isTagSelected(Tag tag) {
        Profile profile = BusinessApp.getProfile(getActivity());
        return profile != null && profile.contains(tag);
    }

    /**
     * Assumes the panel's children are in the same order as getTags(). The tapped tag's on-screen
     * centre goes to the host with the tag.
     */
    @Override
    public void onTagClick(Tag tag) {
        if (listener != null) {
            TagsPanel tagsPanel = getTagsPanel();
            View selected = tagsPanel.getChildAt(tagsPanel.getTags().indexOf(tag));
            Rect globalRect = new Rect();
            selected.getGlobalVisibleRect(globalRect);
            Point center = new Point(globalRect.centerX(), globalRect.centerY());
            listener.showTag(tag, center);
        }
    }

    /**
     * The headline is stored even without a view. The header is refreshed only when the view
     * exists and the headline is non-null.
     */
    public void updateText(Headline headline) {
        this.headline = headline;

        if (getView() != null && headline != null) {
            updateTitle(headline);
            updateArticleTimeAndSources(headline);
            updateArticleTopics(headline);
            updateAuthors(headline);
            updateSummary(headline);
        }
    }

    private void updateTitle(Headline headline) {
        TextView titleView = getTitle();
        titleView.setTextColor(getColorScheme().getTitleColor());
        titleView.setText(headline.getTitle());
    }

    private String getRelativeDate(Headline headline) {
        return DateTools.createRelativeDateShort(headline.getPublishDate());
    }

    /**
     * With a source, the time view gets the time plus the formatted source line, and the "more"
     * view gets the extra-source count. The clickable and semibold spans cover the last
     * source.length() characters, so the template must end with the source name.
     */
    private void updateArticleTimeAndSources(Headline headline) {
        String time = getRelativeDate(headline);

        TextView timeView = getTimeView();
        TextView moreView = getMoreView();

        if (headline.getSource() != null && !StringUtil.isNullOrEmpty(headline.getSource().getName())) {
            int moreSources = headline.getMoreSourcesCount();
            String more = "";
            // A count of 0 leaves the "more" text empty, so no span is added and the view shows
            // nothing.
            if (moreSources != 0) {
                final Resources res = getResources();
                more = " " + res.getString(R.string.grid_more_sources_template, moreSources);
            }
            final SpannableString moreString = new SpannableString(more);
            final SpannableStringBuilder builder = new SpannableStringBuilder(time);
            final String source = headline.getSource().getName();
            builder.append(" "
                    + getResources().getString(R.string.from_source_short_template, source));
            final ClickableSpan clickableSpan = getClickableSpan(headline, timeView);
            builder.setSpan(clickableSpan, builder.length() - source.length(),
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Typeface typeface = FontsManager.getInstance(getContext())
                    .getDefaultTypeface(FontsManager.FontStyle.SemiBold);
            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(typeface);
            builder.setSpan(typefaceSpan, builder.length() - source.length(),
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            final int moreStringStart = getMoreSpanStartIndex(more, moreSources);
            if (moreStringStart >= 0) {
                final ClickableSpan moreSpan = getMoreSourcesSpan();
                moreString.setSpan(moreSpan, moreStringStart,
                        more.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            timeView.setText(builder);
            moreView.setText(moreString);
        } else {
            timeView.setText(time);
            moreView.setText("");
        }
    }

    /**
     * A tap on the source reports the headline's source as a tag, positioned at the centre of the
     * time view on screen. The underline is turned off.
     */
    private ClickableSpan getClickableSpan(final Headline headline, final TextView time) {
        return new TapStateClickableSpan(getColorScheme().getSourceColor()) {

            @Override
            public void onClick(final View widget) {
                if (listener != null) {
                    Rect globalRect = new Rect();
                    time.getGlobalVisibleRect(globalRect);
                    Point center = new Point(globalRect.centerX(), globalRect.centerY());
                    listener.showTag(headline.getSource(), center);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

    }

    /**
     * Finds the last occurrence of the count's digits. For a count of 12 in " +12 more", the span
     * starts at "12" and runs to the end; for an empty string the result is -1 and no span is set.
     */
    public int getMoreSpanStartIndex(String moreString, int moreSources) {
        return moreString.lastIndexOf(String.valueOf(moreSources));
    }

    /**
     * A tap asks the host to show more sources; like the source span, it is drawn without an
     * underline.
     */
    private ClickableSpan getMoreSourcesSpan() {
        return new TapStateClickableSpan(getColorScheme().getSourceColor()) {

            @Override
            public void onClick(final View widget) {
                if (listener != null) {
                    listener.showMore();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

    }

    /**
     * The panel is hidden when the headline has no topic or object tags.
     */
    private void updateArticleTopics(Headline headline) {
        List<Tag> topics = getArticleTags(headline);
        TagsPanel tagsPanel = getTagsPanel();
        tagsPanel.setTags(topics);
        tagsPanel.setVisibility(topics.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Only Topic and Object elements are kept; a null headline gives an empty list.
     */
    private List<Tag> getArticleTags(Headline headline) {
        List<Tag> tags = new ArrayList<Tag>();
        if (headline != null) {
            for (Tag tag : headline.getElements()) {
                if (tag instanceof Topic || tag instanceof com.torberel.news360app.model.entity.profile.theme.Object) {
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    private void updateAuthors(final Headline headline) {
        TextView authorsTextView = getAuthorsTextView();
        if (shouldShowAuthors(headline)) {
            authorsTextView.setVisibility(View.VISIBLE);
            authorsTextView.setText(getAuthorsText(headline));
        } else {
            authorsTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The semibold span covers the trailing authorsString characters, so the format must end with
     * the names.
     */
    private Spannable getAuthorsText(Headline headline) {
        String authorsString = getAuthorsString(headline);
        Spannable spannable = new SpannableString(getString(R.string.article_authors_format, authorsString));

        Typeface typeface = FontsManager.getInstance(getContext())
                .getDefaultTypeface(FontsManager.FontStyle.SemiBold);
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(typeface);
        spannable.setSpan(typefaceSpan, spannable.length() - authorsString.length(),
                spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private boolean shouldShowAuthors(Headline headline) {
        return headline.getAuthors().size() > 0 || headline.getAttributions().size() > 0;
    }

    /**
     * Authors and attributions are each joined with ", ", and the two groups are separated by " /
     * " only when both are present. Authors A and B with attribution X give "A, B / X"; only X
     * gives "X".
     */
    private String getAuthorsString(Headline headline) {
        String authors = "";
        String attributions = "";
        for (Author author : headline.getAuthors()) {
            authors += authors.length() > 0 ? ", " : "";
            authors += author.getName();
        }
        for (Attribution attribution : headline.getAttributions()) {
            attributions += attributions.length() > 0 ? ", " : "";
            attributions += attribution.getName();
        }

        String result = attributions.length() > 0 ? authors + (authors.length() > 0 ? " / " : "") + attributions
                : authors;

        return result;
    }

    /**
     * A summary that should show is set INVISIBLE rather than VISIBLE; onLayoutReady turns
     * INVISIBLE into VISIBLE once the body layout is ready.
     */
    private void updateSummary(Headline headline) {
        boolean needShowSummary = shouldShowSummary(headline);
        updateSummaryLayout(needShowSummary);
        if (needShowSummary) {
            bindSummary(headline);
        }
    }

    /**
     * For example, an article of 3000 characters with a 600-character summary (paragraphs joined
     * by blank lines) gives 0.2, which passes. A length under 200, including 0, returns false. The
     * edition id must not be 6, and the article must be full text or show continue-reading.
     */
    private boolean shouldShowSummary(Headline headline) {
        List<String> summary = headline.getSummary();
        boolean summaryExist = summary != null && summary.size() > 0;
        if (!summaryExist) {
            return false;
        }

        String summaryText = getSummaryText(headline);
        int articleLength = headline.getFullTextLength();
        float summaryPercent = (float) summaryText.length() / articleLength;
        boolean articleVeryShort = articleLength < 200;

        boolean allowExpand = headline.isFullText() || needShowContinueReading(headline);

        return summaryPercent <= 0.5f && !articleVeryShort && !isGermanEdition() && allowExpand;
    }

    /**
     * Compares the profile's edition id with 6; without a profile or edition the result is false.
     */
    private boolean isGermanEdition() {
        Profile profile = BusinessApp.getProfile(getActivity());
        Edition edition = profile != null ? profile.getEdition() : null;
        return edition != null && edition.getId() == 6;
    }

    /**
     * Rebuilds the summary layout only when a headline with a summary is present.
     */
    protected void updateSummaryContent() {
        if (headline != null && headline.getSummary() != null) {
            updateSummaryContent(getSummaryText(headline));
        }
    }

    private void updateSummaryLayout(boolean summaryExist) {
        int visibility = summaryExist ? View.INVISIBLE : View.GONE;
        getSummaryView().setVisibility(visibility);
    }

    protected boolean isSummaryAdded() {
        return getSummaryView().getVisibility() != View.GONE;
    }

    /**
     * Reached from updateSummary only after shouldShowSummary required a length of at least 200.
     * For 3000 characters, readTime is ceil(3000 / 15) = 200, and 200 % 3600 / 60 = 3.33 rounds to
     * 3; a 600-character summary gives 20 percent. A computed percent of 0 is shown as 1, and the
     * time is at least 1.
     */
    protected void bindSummary(Headline headline) {
        int articleLength = headline.getFullTextLength();
        String summaryText = getSummaryText(headline);
        int readTime = (int) Math.ceil(articleLength / 15.0f);
        int summaryPercent = summaryText.length() * 100 / articleLength;
        bindSummary(summaryPercent == 0 ? 1 : summaryPercent, Math.max(1, Math.round(readTime % 3600 / 60.0f)),
                summaryText);

    }

    /**
     * Locale.US keeps the formatted numbers the same regardless of the device locale.
     */
    private void bindSummary(int summaryPercent, long summaryTime, String articleSummary) {
        String readTimeString = getString(R.string.article_summary_read_format);
        String string = String.format(Locale.US, readTimeString, summaryPercent,
                summaryTime);
        getSummaryReadTimeView().setText(string);

        updateSummaryContent(articleSummary);
    }

    /**
     * Nothing is built until the view has been measured. With a width of 1000 and padding of 32 on
     * each side, the layout width is 936; a later layout invalidation retries.
     */
    private void updateSummaryContent(String summaryText) {
        WrappingTextView summaryView = getSummaryTextView();
        int leftPadding = summaryView.getPaddingLeft();
        int rightPadding = summaryView.getPaddingRight();
        int width = summaryView.getMeasuredWidth();
        if (width > 0) {
            updateSummaryContent(summaryText, width - leftPadding - rightPadding);
        }
    }

    /**
     * A new WrappingLayout is built on each call, with a paint for the current font size and
     * scheme.
     */
    private void updateSummaryContent(String summaryText, int width) {
        final FontSize fontSize = SettingsManager.getInstance(getActivity()).getFontSize();
        WrappingTextView summaryView = getSummaryTextView();
        Layout.LayoutParams params = new Layout.LayoutParams(width);
        WrappingLayout newLayout = new WrappingLayout(createSummaryPaint(fontSize), params);
        newLayout.append(new SpannableString(summaryText));
        summaryView.setLayout(newLayout);
    }

    /**
     * The paint uses the default typeface, the summary title colour and a size scaled from the
     * base and delta dimensions.
     */
    private TextPaint createSummaryPaint(FontSize fontSize) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = getResources().getDisplayMetrics().density;
        textPaint.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());
        textPaint.setColor(getColorScheme().getSummaryTitleColor());
        float textSize = getScaledFontSize(fontSize, R.dimen.article_summary_text_size,
                R.dimen.article_font_delta);
        textPaint.setTextSize(textSize);
        return textPaint;
    }

    private String getSummaryText(Headline headline) {
        return TextUtils.join("\n\n", headline.getSummary());
    }

    /**
     * Both dimensions are read in pixels and passed to FontSize, which applies the user's size
     * step.
     */
    protected int getScaledFontSize(FontSize fontSize, int constantId, int deltaId) {
        int size = getResources().getDimensionPixelSize(constantId);
        int delta = getResources().getDimensionPixelSize(deltaId);
        return fontSize.getScaledFontSize(size, delta);
    }

    private void onSummaryClicked() {
        toggleSummary();
    }

    /**
     * Requires a listener to be set, since it is notified before expanding without a null check.
     */
    private void toggleSummary() {
        boolean visible = isSummaryExpanded();
        if (!visible) {
            listener.onSummaryWillExpand();
        }
        setSummaryExpanded(!visible);
    }

    /**
     * When expanding, the text is first shifted up by the offset. The transition starts before the
     * visibility changes, so it captures the change. The icon flips, and translationY then
     * animates back to 0 when expanding or up to the offset when collapsing.
     */
    private void setSummaryExpanded(boolean expanded) {
        View indicatorView = getSummaryIconView();
        View textView = getSummaryTextView();

        if (expanded) {
            int offset = getSummaryTextOffset();
            textView.setTranslationY(-offset);
        }

        TransitionSet transitionSet = getSummaryTransition(expanded);

        ViewGroup rootView = (ViewGroup) getView();
        TransitionManager.beginDelayedTransition(rootView, transitionSet);

        textView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        indicatorView.setRotationX(expanded ? 180 : 0);

        AnimatorSet set = getSummaryAnimator(expanded, textView);
        set.start();
    }

    /**
     * Animates only translationY to its end value; the start is whatever setSummaryExpanded left.
     */
    private AnimatorSet getSummaryAnimator(boolean visible, View textView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "translationY", new float[] {
            visible ? 0 : -getSummaryTextOffset()
        });

        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(getSummaryDuration());
        return set;
    }

    /**
     * Bounds change and fade in or out, with the same duration and interpolator as the translation
     * animator.
     */
    private TransitionSet getSummaryTransition(boolean visible) {
        int fadeMode = visible ? Fade.IN : Fade.OUT;

        TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition(new ChangeBounds());
        transitionSet.addTransition(new Fade(fadeMode));
        transitionSet.setDuration(getSummaryDuration());
        transitionSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return transitionSet;
    }

    /**
     * A 10 dp shift, converted to pixels.
     */
    private int getSummaryTextOffset() {
        return (int) UIUtils.convertDipToPixels(10.0f);
    }

    /**
     * Shared 250 ms duration for the summary transition and its translation.
     */
    private int getSummaryDuration() {
        return 250;
    }

    /**
     * The metadata is stored even when null, so updateColorScheme sees the current value. The
     * header is hidden without a headline or metadata; otherwise it is inflated if needed,
     * coloured and shown.
     */
    public void updatePartnerMetadata(PartnerArticleMetadata metadata, boolean animated) {
        this.metadata = metadata;
        if (headline == null || metadata == null) {
            hidePartnerHeader();
        } else {
            ensurePartnerViewHeaderHolder();
            updatePartnerMetadataColors(metadata);
            showPartnerHeader(animated);
        }
    }

    /**
     * Inflating the stub runs the listener set in onViewCreated, which creates
     * partnerHeaderViewHolder.
     */
    private void ensurePartnerViewHeaderHolder() {
        if (partnerHeaderViewHolder == null) {
            inflateViewStub(getPartnerHeaderStub());
        }
    }

    /**
     * The header fades in after 300 ms only when animation is requested and the view is on screen;
     * otherwise it appears at once. Without a view nothing happens.
     */
    private void showPartnerHeader(boolean animated) {
        final View view = getView();
        if (view != null) {
            if (view.isShown() && animated) {
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showPartnerHeaderAnimated();
                    }
                }, 300L);
            } else {
                showPartnerHeaderImmediately();
            }
        }
    }

    /**
     * Runs after the delay, so it checks the holder again. The transition is started on the
     * header's parent before the visibility change it animates.
     */
    private void showPartnerHeaderAnimated() {
        PartnerHeaderViewHolder root = getPartnerHeaderViewHolder();
        if (root != null) {
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(new ChangeBounds());
            transitionSet.addTransition(new Fade(Fade.IN));
            ViewGroup container = (ViewGroup) root.root.getParent();
            TransitionManager.beginDelayedTransition(container, transitionSet);

            root.root.setVisibility(View.VISIBLE);
        }
    }

    private void showPartnerHeaderImmediately() {
        PartnerHeaderViewHolder root = getPartnerHeaderViewHolder();
        if (root != null) {
            root.root.setVisibility(View.VISIBLE);
        }
    }

    private void hidePartnerHeader() {
        PartnerHeaderViewHolder root = getPartnerHeaderViewHolder();
        if (root != null) {
            root.root.setVisibility(View.GONE);
        }
    }

    /**
     * Logo, background and header-line colours are taken from the metadata for the current app
     * colour scheme.
     */
    private void updatePartnerMetadataColors(PartnerArticleMetadata metadata) {
        PartnerHeaderViewHolder root = getPartnerHeaderViewHolder();
        if (root != null) {
            ColorScheme scheme = ColorSchemeManager.getInstance(getActivity())
                    .getApplicationColorScheme()
                    .getColorScheme();
            root.logo.setImageBitmap(metadata.getLogo(scheme).getImage());
            root.root.setBackgroundColor(metadata.getBackgroundColor(scheme));
            root.headerLine.setBackgroundColor(metadata.getHeaderColor(scheme));
        }
    }

    protected void onPartnerHeaderViewInflated() {
    }

    /**
     * Clears per-layout state and rebuilds the gallery lists, which also assigns indices, before
     * installing the layout. The related container appears if an adapter already exists, a pending
     * summary becomes visible, and the top divider hides when the summary shows.
     */
    public void onLayoutReady(Layout layout, boolean animated) {
        promoAddToHomeViews.clear();
        galleryImages.clear();
        galleryVideos.clear();
        extractMediaContent(layout.getInsertions());

        layout.setListener(this);

        WrappingTextView textView = getTextView();
        if (animated) {
            textView.updateLayoutAnimated(layout);
        } else {
            textView.setLayout(layout);
        }

        updateTextViewColor(textView);

        if (isRelatedAdapterSet()) {
            getRelatedContainer().setVisibility(View.VISIBLE);
        }
        View summaryView = getSummaryView();
        if (summaryView.getVisibility() == View.INVISIBLE) {
            summaryView.setVisibility(View.VISIBLE);
        }
        boolean summaryExist = summaryView.getVisibility() == View.VISIBLE;
        getTopDivider().setVisibility(summaryExist ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Links that parse to a tag open that tag. Others go to an ACTION_VIEW intent in a new task,
     * and a link with no handling activity is ignored.
     */
    @Override
    public void onLayoutHrefClick(String url) {
        Tag tag = new V3ParseHelper().tagFromLink(url);
        if (tag != null) {
            showTag(tag);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            try {
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Preformatted spans in the body all use the scheme's preformatted text colour.
     */
    @Override
    public int getLayoutSpanTextColor(TextStyleSpan textSpan) {
        return getColorScheme().getPreformattedTextColor();
    }

    /**
     * Tags opened from links have no on-screen position, so the centre is null.
     */
    void showTag(Tag tag) {
        if (listener != null) {
            listener.showTag(tag, null);
        }
    }

    /**
     * The index must come from the current layout's extractMediaContent, since it is used directly
     * as a position in galleryImages.
     */
    void showImageGallery(int index) {
        if (listener != null) {
            NewsImage selected = galleryImages.get(index);
            listener.showImageGallery(selected);
        }
    }

    void showVideo(Video video) {
        if (listener != null) {
            listener.showVideo(video);
        }
    }

    /**
     * Needs a view and a non-empty list. The adapter is always set on the list, even before the
     * text layout exists; onLayoutReady reveals the container later in that case.
     */
    public void showRelated(List<Article> relatedArticles) {
        if (getView() == null || relatedArticles == null || relatedArticles.size() <= 0) {
            return;
        }

        createRelatedAdapter(relatedArticles);

        Layout layout = getTextView().getLayout();
        // the container is shown here only once the text layout is ready
        if (layout != null) {
            getRelatedContainer().setVisibility(View.VISIBLE);
        }

        getRelatedListView().setAdapter(relatedAdapter);
    }

    /**
     * The cell width is applied as soon as the adapter is created.
     */
    private void createRelatedAdapter(List<Article> relatedArticles) {
        relatedAdapter = new ArticleRelatedAdapter(getActivity(), relatedArticles);
        relatedAdapter.setListener(this);
        updateRelatedCellWidth();
    }

    /**
     * Item spacing uses the related cell margin as the divider height; the list does not clip to
     * its padding and does not take focus.
     */
    private void initRelatedList() {
        HorizontalListView list = getRelatedListView();
        list.setClipToPadding(false);
        list.setDividerHeight(getRelatedCellMargin());
        list.setFocusable(false);
    }

    private void onContinueClick() {
        if (listener != null) {
            listener.onContinueReading();
        }
    }

    private void onOpenWebClick() {
        if (listener != null) {
            listener.onOpenWeb();
        }
    }

    private void onTryAgainClick() {
        if (listener != null) {
            listener.onTryAgain();
        }
    }

    @Override
    public void onPartnerRootClick() {
        if (listener != null) {
            listener.onPartnerRootClick();
        }
    }

    /**
     * Makes the header match the tapped grid cell for the cover transition. It copies the title
     * colour and typeface with a 4-line cap and the promo label, borrows the cell's first tag
     * view, and hides the tags panel and authors, which the cell does not show.
     */
    public void prepareForCoverAnimation(Headline headline, HeadlineViewHolder gridFactory) {
        updateText(headline);

        TextView title = getTitle();
        title.setTextColor(gridFactory.title.getCurrentTextColor());
        title.setTypeface(gridFactory.title.getTypeface());
        title.setMaxLines(4);

        TextView promoTag = getPromoTag();
        if (headline.isPromoted()) {
            promoTag.setText(gridFactory.promo.getText());
            promoTag.setVisibility(View.VISIBLE);
        } else {
            promoTag.setVisibility(View.INVISIBLE);
        }

        if (gridFactory.tags != null) {
            TagsPanel tagsPanel = getTagsPanel();
            SingleLineTextView firstTagView = (SingleLineTextView) gridFactory.tags.getChildAt(0);
            List<Tag> tags = gridFactory.tags.getTags();
            // The borrowed tag is used only for non-promoted headlines, and the panel is cut down
            // to its first tag to match.
            if (tags != null && tags.size() > 0 && firstTagView != null && !headline.isPromoted()) {
                addGridTagView(gridFactory, tags.get(0));
                if (tagsPanel.getTags().size() > 0) {
                    Tag firstTag = tagsPanel.getTags().get(0);
                    tagsPanel.setTags(Collections.singletonList(firstTag));
                }
            }
            tagsPanel.setVisibility(View.INVISIBLE);
        }

        // The tags container is kept only when it holds the borrowed tag view or a visible promo
        // label.
        if ((gridTagView == null) && (promoTag.getVisibility() == View.INVISIBLE)) {
            getTagsContainer().setVisibility(View.GONE);
        } else {
            getTagsContainer().setVisibility(View.VISIBLE);
        }

        if (getAuthorsTextView().getVisibility() == View.VISIBLE) {
            getAuthorsTextView().setVisibility(View.INVISIBLE);
        }

        prepareTimeAndSourceForCoverAnimation(gridFactory);
    }

    /**
     * Copies the cell's compress index, time text and "more" text with their colours, so the line
     * matches the cell exactly.
     */
    private void prepareTimeAndSourceForCoverAnimation(HeadlineViewHolder gridFactory) {
        getTimeContainer().setCompressIndex(gridFactory.bottomContainer.getCompressIndex());

        TextView time = getTimeView();
        time.setTextColor(gridFactory.time.getCurrentTextColor());
        time.setText(gridFactory.time.getText());

        TextView more = getMoreView();
        more.setTextColor(gridFactory.more.getCurrentTextColor());
        more.setText(gridFactory.more.getText());
    }

    /**
     * Takes an unused text view from the cell's tag panel and places it in the tags container with
     * wrapped size.
     */
    private void addGridTagView(HeadlineViewHolder gridFactory, Tag tag) {
        gridTagView = gridFactory.tags.getUnusedTextView();
        gridTagView.setText(tag.getName());
        getTagsContainer().addView(gridTagView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setListener(ArticleTextFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Insertion order sets the gallery indices. For example, an image, a video, then a collection
     * of [image, video] give images 0 and 1 and videos 0 and 1. Collection items that are neither
     * images nor videos are skipped.
     */
    private void extractMediaContent(Collection<Insertion> insertions) {
        for (Insertion insertion : insertions) {
            if (insertion instanceof ImageInsertion) {
                handleNewsImage(((ImageInsertion) insertion).getImage());
            } else if (insertion instanceof SmallImagesInsertion) {
                // small images are not added to the gallery
            } else if (insertion instanceof VideoInsertion) {
                handleVideo(((VideoInsertion) insertion).getVideo());
            } else if (insertion instanceof MediaCollectionInsertion) {
                MediaCollectionInsertion collection = (MediaCollectionInsertion) insertion;
                for (Object object : collection.getContent()) {
                    if (object instanceof NewsImage) {
                        handleNewsImage((NewsImage) object);
                    } else if (object instanceof Video) {
                        handleVideo((Video) object);
                    }
                }
            }
        }
    }

    /**
     * The index is written on the object the insertion views hold, and the gallery stores a parcel
     * copy.
     */
    private void handleNewsImage(NewsImage image) {
        image.setIndexInList(galleryImages.size());
        galleryImages.add(ParcelUtils.copy(image));
    }

    /**
     * Same as handleNewsImage, but the copy comes from Video.copy.
     */
    private void handleVideo(Video video) {
        video.setIndexInList(galleryVideos.size());
        galleryVideos.add(video.copy());
    }

    private int getContinueInReaderLayoutId() {
        return R.layout.view_article_continue_in_reader_insertion;
    }

    private int getOpenWebInsertionLayoutId() {
        return R.layout.view_article_open_web_insertion;
    }
}
