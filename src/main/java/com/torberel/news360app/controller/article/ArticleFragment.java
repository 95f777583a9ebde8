package com.torberel.news360app.controller.article;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.common.primitives.Ints;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.article.gallery.ArticleGalleryFragment;
import com.torberel.news360app.controller.article.gallery.ArticleImageGalleryFragment;
import com.torberel.news360app.controller.article.gallery.ArticleVideoGalleryFragment;
import com.torberel.news360app.controller.article.morecoverage.MoreCoverageFragment;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.headline.SingleAdvertisementHolder;
import com.torberel.news360app.controller.headline.StickyBannerViewHolder;
import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.menu.ThemeEditSnackbarBuilder;
import com.torberel.news360app.model.article.layoutmanager.LayoutManager;
import com.torberel.news360app.model.article.layoutmanager.LayoutOptions;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.articles.ArticleStatistics;
import com.torberel.news360app.model.deprecated.model.articles.ArticleStatistics.ArticleStatisticsType;
import com.torberel.news360app.model.deprecated.model.articles.ArticlesDataHolder;
import com.torberel.news360app.model.deprecated.model.articles.PartnerArticleMetadata;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand.ErrorType;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.stories.Cluster;
import com.torberel.news360app.model.deprecated.model.tracking.TrackingHolder;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.ColorScheme;
import com.torberel.news360app.settings.FontSize;
import com.torberel.news360app.settings.SettingsManager.ImageQuality;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360Statistics.ArticleOpenEventPlace;
import com.torberel.news360app.statistics.N360Statistics.ArticlePageViewState;
import com.torberel.news360app.statistics.N360Statistics.ArticleRelatedType;
import com.torberel.news360app.statistics.N360Statistics.ThemePlace;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.tools.font.FontsManager.FontStyle;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.ui.view.ScrollTrackingScrollView;
import com.torberel.news360app.ui.view.textcore.Layout;
import com.torberel.news360app.ui.view.textcore.WrappingLayout;
import com.torberel.news360app.ui.view.textcore.WrappingTextView;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.toolbar.AppBarLayout;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionValues;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Implements every callback interface itself, so child fragments, data holders, AppStorage,
 * ProfileHolder, the color scheme manager, the sticky banner holder and the text scroll view all
 * report back to this one object. Registrations made in onViewCreated are undone in onDestroyView,
 * and the data holder is released in onDestroy.
 */
public abstract class ArticleFragment extends BaseFragment implements ArticleTextFragment.ArticleTextFragmentListener,
        ArticleWebFragment.ArticleWebFragmentListener,
        TextOptionsDialog.TextOptionsDialogListener,
        MoreCoverageFragment.MoreCoverageFragmentListener,
        ColorSchemeManager.ColorSchemeManagerListener,
        SingleAdvertisementHolder.SingleAdvertisementHolderListener,
        ArticlesDataHolder.ArticleLoadedListener,
        ArticlesDataHolder.ArticleMetadataLoadedListener,
        BaseDataHolder.ImageLoadedListener,
        BaseDataHolder.VideoPosterLoadedListener,
        SaveListener,
        ProfileHolder.StateListener,
        ScrollTrackingScrollView.OnScrollingListener{
    /**
     * Bundle keys shared by saveState and the restore path (restoreStateIfNeeded, restoreState,
     * onRestoreSuccess); a key changed on one side only makes that value come back as null or
     * false.
     */
    private static final String ARTICLE_DATAHOLDER_KEY = "articleDataHolder";
    private static final String ARTICLE_HEADLINE_KEY = "headline";
    private static final String ARTICLE_COVER_KEY = "coverImage";
    private static final String ARTICLE_IS_LAYOUT_READY_KEY = "isArticleLayoutReady";
    private static final String ARTICLE_IS_SINGLE_KEY = "isArticleSingle";

    private static final String ARTICLE_SENT_READ_INFO_KEY = "articleReadInfo";

    private static final String ARTICLE_VIEW_STATE_STACK_KEY = "ARTICLE_VIEW_STATE_STACK_KEY";

    /**
     * Defaults to true. While true, isCurrentArticleFragment answers true without asking
     * MainActivity, and shouldShowSwipeHint answers false, since there is nothing to swipe to.
     */
    protected boolean isSingleArticle = true;
    public boolean isSingleArticle() {
        return isSingleArticle;
    }

    public void setSingleArticle(boolean isSingleArticle) {
        this.isSingleArticle = isSingleArticle;
    }

    /**
     * Set to true only in onMainArticleLayoutReady and carried through the Bundle.
     * restoreViewState reloads the main article when it is false, and onLayoutInvalidated rebuilds
     * the text layout only when it is true.
     */
    protected boolean isArticleLayoutReady;

    /**
     * The article being shown. It is replaced by the loaded article in onMainArticleLoaded and by
     * a copy carrying the full HTML in replaceHeadlineWithFullText, so the object it refers to
     * changes over the fragment's life.
     */
    protected Headline headline;
    protected HeadlineViewHolder headlineViewHolder;

    private AppBarLayout appBar;
    private Toolbar toolbar;
    private PopupWindow actionBarMenu;

    /**
     * Owned by this fragment. Every replacement first calls shutdown on the previous holder, and
     * onDestroy releases it; async callbacks compare against this field to drop results from a
     * holder that was replaced.
     */
    private ArticlesDataHolder dataHolder;
    /**
     * Separate loader for inline images requested by the text fragment. It is created in
     * onViewCreated and shut down in onDestroyView, so image requests made while there is no view
     * are dropped in loadImage.
     */
    private BaseDataHolder newsImageLoader;
    private TrackingHolder trackingHolder;

    /**
     * Cover taken from the headline image when image quality is not text-only. It is saved in the
     * Bundle and put first in the image gallery while the cover is on screen.
     */
    protected NewsImage coverImage;
    protected HeadlineViewHolder coverViewHolder;

    /**
     * Created lazily by loadStickyBannerIfNeeded. It is paused on onPause or when another article
     * becomes current, resumed on a later load, and destroyed with the view.
     */
    protected SingleAdvertisementHolder stickyBannerHolder;

    protected ArticleTextFragment textFragment;
    protected ArticleWebFragment webFragment;

    //readers info
    protected boolean isExplicitFullText;
    /**
     * Set by showWebErrorIfNeeded and cleared when a web load starts. updateWebFragmentLayout
     * shows the web error view only when this flag is set and the web view is fullscreen.
     */
    protected boolean showErrorInWebView;
    /**
     * Highest read percentage reached so far in each mode, in the range 0 to 100. The update
     * methods only ever raise these with Math.max, so scrolling back up does not lower them.
     */
    protected float currentReaderReadPercentage;
    protected float currentExcerptReadPercentage;
    protected float currentWebReadPercentage;
    /**
     * Set when startTransition runs before the view exists; onViewCreated then clears it and runs
     * the transition.
     */
    private boolean shouldStartTransitionOnCreate;
    /**
     * Page states with INITIAL at the bottom and the current state on top. An empty stack means
     * the fragment has never been shown, which onViewStateRestored uses to choose the first-show
     * path. It is serialized into the Bundle.
     */
    protected Stack<ArticlePageViewState> viewStateStack = new Stack<ArticlePageViewState>();
    /**
     * Start of the current reading interval in epoch milliseconds. A value of 0 means no interval
     * is running, and addCurrentArticleReadTime ignores calls then.
     */
    private long currentArticleStartReadTime;
    /**
     * Milliseconds read per statistics type since the last report. Entries are zeroed rather than
     * removed after a report, and a zero entry changes where later time is counted (see
     * addCurrentArticleReadTime). Always holds a HashMap, which saveState relies on for its cast.
     */
    private Map<ArticleStatistics.ArticleStatisticsType, Long> articleReadInfo = new HashMap<ArticleStatistics.ArticleStatisticsType, Long>();

    /**
     * Looks the scheme up from the ColorSchemeManager singleton on every call, so colors read
     * after a scheme change are current without any cached copy here.
     */
    private ApplicationColorScheme getAppColorScheme(){
        return ColorSchemeManager.getInstance(getActivity()).getApplicationColorScheme();
    }

    public ArticleColorScheme getColorScheme(){
        return getAppColorScheme().getArticleColorScheme();
    }

    protected MainColorScheme getMainColorScheme(){
        return getAppColorScheme().getMainColorScheme();
    }

    public ProfileHolder getProfileHolder(){
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile(){
        return getProfileHolder().getProfile();
    }

    public ColorSchemeManager getColorSchemeManager(){
        return ColorSchemeManager.getInstance(getActivity());
    }

    public AppBarLayout getAppBar() {
        return appBar;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * View lookups by id, done on each call with no caching. Callers null-check the views that
     * come from stubs or optional layout parts.
     */
    public ScrollTrackingScrollView getArticleTextScroll() {
        return (ScrollTrackingScrollView) getChildView(R.id.article_exerpt_scroll);
    }

    public ViewGroup getRootView() {
        return (ViewGroup) getChildView(R.id.root);
    }

    public View getArticleBackground() {
        return getChildView(R.id.article_background);
    }

    public ProgressBar getProgress() {
        return (ProgressBar) getChildView(R.id.progress);
    }

    public View getBlockerView() {
        return getChildView(R.id.blocker_view);
    }

    public View getWebPreview() {
        return getChildView(R.id.web_preview);
    }

    public TextView getWebHost() {
        return (TextView) getChildView(R.id.web_host);
    }

    public View getWebHostContainer() {
        return getChildView(R.id.web_host_container);
    }

    public FrameLayout getWebContainer() {
        return (FrameLayout) getChildView(R.id.web_container);
    }

    public FrameLayout getWebFullscreenContainer() {
        return (FrameLayout) getChildView(R.id.web_fullscreen_container);
    }

    /**
     * Stub-backed views come in pairs: the stub getter returns the ViewStub until it is inflated,
     * and the view getter returns null until then. The getEnsured and ensure helpers inflate the
     * stub on first use and return the view from then on.
     */
    public ViewStub getSnackbarStub(){
        return (ViewStub)getChildView(R.id.snackbar_stub);
    }

    public Snackbar getSnackbar(){
        return (Snackbar)getChildView(R.id.snackbar);
    }

    private Snackbar getEnsuredSnackbar(){
        Snackbar snackbar = getSnackbar();
        return snackbar != null ? snackbar : (Snackbar)inflateViewStub(getSnackbarStub());
    }

    public View getTextContainer(){
        return getChildView(R.id.article_exerpt_container);
    }

    public ViewStub getLikeHintStub(){
        return (ViewStub)getChildView(R.id.like_hint_stub);
    }

    public HintView getLikeHint(){
        return (HintView)getChildView(R.id.like_hint);
    }

    private HintView getEnsuredLikeHint(){
        HintView hintView = getLikeHint();
        return hintView != null ? hintView : (HintView)inflateViewStub(getLikeHintStub());
    }

    public ViewStub getSwipeHintStub(){
        return (ViewStub)getChildView(R.id.swipe_hint_stub);
    }

    public HintView getSwipeHint(){
        return (HintView)getChildView(R.id.swipe_hint);
    }

    private HintView getEnsuredSwipeHint(){
        HintView hintView = getSwipeHint();
        return hintView != null ? hintView : (HintView)inflateViewStub(getSwipeHintStub());
    }

    public View getTextErrorContainer(){
        return getChildView(R.id.exerpt_error_container);
    }

    public ViewStub getConnectionErrorStub(){
        return (ViewStub)getChildView(R.id.connection_error_stub);
    }

    public ConnectionErrorView getConnectionErrorView(){
        return (ConnectionErrorView)getChildView(R.id.connection_error);
    }

    public ViewStub getServerErrorStub(){
        return (ViewStub)getChildView(R.id.server_error_stub);
    }

    public ServerErrorView getServerErrorView(){
        return (ServerErrorView)getChildView(R.id.server_error);
    }

    public ViewStub getWebConnectionErrorStub(){
        return (ViewStub)getChildView(R.id.web_connection_error_stub);
    }

    public ConnectionErrorView getWebConnectionErrorView(){
        return (ConnectionErrorView)getChildView(R.id.web_connection_error);
    }

    public ViewGroup getToolbarMenu(){
        return (ViewGroup)getChildView(R.id.toolbar_menu);
    }

    public View getReaderButton(){
        return getChildView(R.id.action_open_reader);
    }

    public View getReaderText(){
        return getChildView(R.id.open_reader_text);
    }

    public View getWebText(){
        return getChildView(R.id.open_web_text);
    }

    public ImageView getSaveButton(){
        return (ImageView)getChildView(R.id.action_save);
    }

    public ImageView getLikeButton(){
        return (ImageView)getChildView(R.id.action_like);
    }

    public ImageView getDislikeButton(){
        return (ImageView)getChildView(R.id.action_dislike);
    }


    public ImageView getShareButton(){
        return (ImageView)getChildView(R.id.action_share);
    }

    public ImageView getOverflowButton(){
        return (ImageView)getChildView(R.id.action_overflow);
    }

    /**
     * Wraps the container in a new StickyBannerViewHolder on each call, or returns null when the
     * inflated layout has no sticky banner container.
     */
    public StickyBannerViewHolder getStickyBannerViewHolder(){
        View child = getChildView(R.id.sticky_banner_container);
        return child != null ? new StickyBannerViewHolder(child) : null;
    }

    /**
     * A headline counts as ready when it is non-null and reports isReadyForLayout. This check
     * gates the toolbar menu, text updates, full-text decisions and usage reporting.
     */
    protected boolean isHeadlineReadyForLayout(){
        return isHeadlineReadyForLayout(headline);
    }

    private boolean isHeadlineReadyForLayout(Headline headline){
        return headline != null && headline.isReadyForLayout();
    }

    /**
     * Restores saved state first, which may swap in a restored data holder and start its
     * asynchronous restore. Then it reattaches the activity listener and creates a fresh
     * TrackingHolder.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreStateIfNeeded(savedInstanceState);
        restoreListener();
        createTrackingHolder();
    }

    /**
     * The listener field is not saved, so after recreation the host activity is attached again if
     * it implements ArticleFragmentListener.
     */
    private void restoreListener() {
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof ArticleFragmentListener){
            setListener((ArticleFragmentListener)activity);
        }
    }

    private void createTrackingHolder() {
        trackingHolder = new TrackingHolder();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    /**
     * Unless the headline is a Cluster and this fragment is the current one, the headline is saved
     * in its light Article form, and the holder copy gets the same light article as its main
     * article so both saved values agree. The map is cast to HashMap because putSerializable needs
     * a Serializable.
     */
    private void saveState(Bundle outState) {
        ArticlesDataHolder dataHolderCopy = dataHolder != null ? dataHolder.createRestoreCopy() : null;

        Headline outHeadline = headline;
        boolean isCluster = outHeadline instanceof Cluster;
        if(!(isCluster && isCurrentArticleFragment())){
            outHeadline = Article.createLightArticle(outHeadline);
            if(dataHolderCopy != null){
                dataHolderCopy.setMainArticle((Article) outHeadline);
            }
        }

        outState.putParcelable(ARTICLE_DATAHOLDER_KEY, dataHolderCopy);
        outState.putParcelable(ARTICLE_HEADLINE_KEY, outHeadline);
        outState.putParcelable(ARTICLE_COVER_KEY, coverImage);
        outState.putBoolean(ARTICLE_IS_LAYOUT_READY_KEY, isArticleLayoutReady);
        outState.putBoolean(ARTICLE_IS_SINGLE_KEY, isSingleArticle);
        outState.putSerializable(ARTICLE_VIEW_STATE_STACK_KEY, viewStateStack);
        outState.putSerializable(ARTICLE_SENT_READ_INFO_KEY, (HashMap<ArticleStatistics.ArticleStatisticsType, Long>)articleReadInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent; the fragment manager attaches the returned view to its
        // container.
        return inflater.inflate(getViewResourceId(), null);
    }

    /**
     * Phones use the compact article layout and larger devices use the large variant. The same
     * DeviceManager check picks the phone or tablet excerpt fragment.
     */
    public int getViewResourceId(){
        return DeviceManager.getInstance(getContext()).isSmartphone()
                ? R.layout.fragment_article
                : R.layout.fragment_article_large;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appBar = (AppBarLayout)getChildView(R.id.app_bar);
        toolbar = (Toolbar)getChildView(R.id.article_toolbar);

        //prevent passing click to activity under this fragment
        OnClickListener clickListener = new OnClickListener() {
            public void onClick(View v) {

            }
        };
        // The empty listener makes the root consume clicks, and the same listener is reused for
        // the blocker and fullscreen web container.
        view.setOnClickListener(clickListener);

        // The toolbar must be set up before updateColors and updateLayoutByConfiguration below,
        // which read the app bar and the toolbar logo.
        initializeToolbar();

        getBlockerView().setOnClickListener(clickListener);
        getWebFullscreenContainer().setOnClickListener(clickListener);

        // Child fragments have to exist before the state-restore path in onViewStateRestored,
        // which reaches into textFragment.
        initializeChildFragments();

        View coverContainer = view.findViewById(R.id.article_cover_container);

        coverViewHolder = new HeadlineViewHolder(coverContainer);
        // Gives the cover a transparent foreground drawable.
        coverViewHolder.root.setForeground(new ColorDrawable(0));

        // The web preview stays invisible until updateWebPreviewVisibility decides, once the
        // layout is ready or when state is restored.
        getWebPreview().setVisibility(View.INVISIBLE);
        getWebHost().setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface(FontStyle.Light));

        initScrollListeners();
        initializeErrorViews();

        // These three registrations are undone in onDestroyView; adding one here without removing
        // it there leaves a callback holding a destroyed view.
        AppStorage.getInstance(getActivity()).addListener(this);
        getProfileHolder().addStateListener(this);
        getColorSchemeManager().addListener(this);

        // Instantiated as an empty anonymous subclass and used only for inline images, with
        // results delivered to imageLoaded.
        newsImageLoader = new BaseDataHolder() {};
        newsImageLoader.setImageLoadedListener(this);

        updateColors();
        updateLayoutByConfiguration();

        // Runs a transition that startTransition deferred because the view did not exist yet.
        if(shouldStartTransitionOnCreate){
            shouldStartTransitionOnCreate = false;
            startTransition();
        }
    }

    /**
     * If the child fragment manager already holds fragments (the fragment is being recreated),
     * they are looked up again by container id. Otherwise a web fragment and a phone or tablet
     * excerpt fragment are created and added. Listeners are set in both cases, because recreated
     * children do not keep the reference to this fragment.
     */
    private void initializeChildFragments(){
        FragmentManager fm = getChildFragmentManager();
        boolean initFragments = fm.getFragments() == null || fm.getFragments().isEmpty();

        if(!initFragments){
            webFragment = (ArticleWebFragment)fm.findFragmentById(R.id.article_web_fragment);
            textFragment = (ArticleTextFragment)fm.findFragmentById(R.id.article_text_fragment);
        }else{
            webFragment = new ArticleWebFragment();
            textFragment =  DeviceManager.getInstance(getActivity()).isSmartphone() ?
                    new PhoneExcerptFragment() : new TabletExcerptFragment();
        }

        webFragment.setListener(this);
        textFragment.setListener(this);

        if(initFragments){
            fm.beginTransaction()
                    .add(R.id.article_text_fragment, textFragment)
                    .add(R.id.article_web_fragment, webFragment)
                    .commit();
            // Executing the pending add right away gives the children views now, which
            // restoreTextContentListener needs when it reads textFragment.getTextView in
            // onViewStateRestored.
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * The navigation button forwards to MainActivity.onHomePress, so this fragment assumes a
     * MainActivity host; the call is skipped while the fragment is finishing.
     */
    @TargetApi(21)
    protected void initializeToolbar() {
        Toolbar toolbar = getToolbar();

        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFinishing()){
                    MainActivity mainActivity = ((MainActivity) getActivity());
                    mainActivity.onHomePress();
                }
            }
        });

        updateToolbarHeight();
    }

    private void updateToolbarHeight(){
        getBaseActivity().updateToolbarHeight(getAppBar(), getToolbar());
    }

    /**
     * While the text is scrolled to the top (t at or below 0), the fling listener is installed, so
     * a downward swipe closes the article. Once scrolled, only the tap listener is active, so
     * scrolling back up cannot trigger a close. Both listeners return false, so the scroll view
     * still scrolls normally.
     */
    private void initScrollListeners(){
        final View.OnTouchListener flingListener = getOnFlingListener();
        final View.OnTouchListener clickListener = getOnClickListener();
        final ScrollTrackingScrollView textScroll = getArticleTextScroll();
        textScroll.setOnTouchListener(flingListener);
        textScroll.setOnScrollChangedListener(new ScrollTrackingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if(oldt != t){
                    onTextScrollChanged(oldt, t);

                    if(t <= 0){
                        textScroll.setOnTouchListener(flingListener);
                    }else{
                        textScroll.setOnTouchListener(clickListener);
                    }
                }
            }
        });

        textScroll.setOnScrollingListener(this);
    }

    /**
     * onDown returns true so the detector keeps receiving the gesture and can report a fling. The
     * fling closes the article when the finger ended more than 20dp below where it went down. For
     * example, at density 2, 20dp is 40px, so a down at y 100 and an end at y 160 (a 60px drop)
     * calls onBackPressed.
     */
    private View.OnTouchListener getOnFlingListener(){
        final GestureDetectorCompat detector =  new GestureDetectorCompat(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    float lastDownY;

                    @Override
                    public boolean onDown(MotionEvent event) {
                        lastDownY = event.getY();
                        return true;
                    }

                    public boolean onSingleTapUp(android.view.MotionEvent e) {
                        onScrollViewClick(e);
                        return false;
                    };

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if(!isFinishing() && e2 != null && e2.getY() - lastDownY > UIUtils.convertDipToPixels(20.0f)){
                            getActivity().onBackPressed();
                        }
                        return true;
                    }

                });

        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        };
        return listener;
    }

    /**
     * Tap-only detector used once the text has scrolled away from the top.
     */
    private View.OnTouchListener getOnClickListener(){
        final GestureDetectorCompat detector =  new GestureDetectorCompat(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    public boolean onSingleTapUp(android.view.MotionEvent e) {
                        onScrollViewClick(e);
                        return false;
                    };
                });

        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        };
        return listener;
    }

    /**
     * Converts the tap into scroll-content coordinates by adding scrollY, then compares it with
     * the cover's bottom edge. For example, scrollY 300 plus tap y 100 gives 400, and a visible
     * cover with top 0 and height 500 ends at 500, so the cover gallery opens. Otherwise text
     * selection is cleared and the text-click hook runs.
     */
    private void onScrollViewClick(MotionEvent event){
        View cover = coverViewHolder.root;

        float touchY = getArticleTextScroll().getScrollY() + event.getY();
        float coverY = cover.getHeight() + cover.getTop();
        boolean shouldOpenCover = touchY < coverY && cover.isShown();

        if(shouldOpenCover){
            onCoverClick();
        }else{
            removeTextSelection();
            onTextContentClick();
        }
    }



    @Override
    public void onScrollingStarted(float readPercentage) {
        updateReadPercent((int) readPercentage);
    }

    @Override
    public void onScrollingFinished(float readPercentage) {

    }

    protected void onCoverClick(){
        showImageGallery(coverImage);
    }

    /**
     * Empty hook for subclasses; it is called for taps on the text area and on the text view.
     */
    protected void onTextContentClick(){

    }

    /**
     * Empty hook that subclasses override; it receives every vertical scroll change of the text
     * scroll view.
     */
    public void onTextScrollChanged(int oldT, int t) {

    }

    /**
     * The stubs are configured here but inflated only on first use through the ensure helpers, so
     * margins, descriptions and retry actions are attached at inflation. The web error view also
     * consumes clicks so they do not reach the web content beneath it, and its retry reloads the
     * page instead of the article.
     */
    private void initializeErrorViews(){
        getServerErrorStub().setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                ServerErrorView serverErrorView = (ServerErrorView)inflated;
                serverErrorView.setTopMarginResource(R.dimen.article_error_top_offset);
                serverErrorView.setDescription(new HeadlinesGridStrategy(getActivity()).getServerErrorString());
                serverErrorView.setOnTryAgainClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleTryAgain();
                    }
                });
            }
        });


        getConnectionErrorStub().setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                ConnectionErrorView errorView = (ConnectionErrorView) inflated;
                errorView.setTopMarginResource(R.dimen.article_error_top_offset);
                errorView.setDescription(new HeadlinesGridStrategy(getActivity()).getConnectionErrorString());
                errorView.setOnTryAgainClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleTryAgain();
                    }
                });
            }
        });


        getWebConnectionErrorStub().setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                ConnectionErrorView errorView = (ConnectionErrorView) inflated;
                updateWebErrorColor(errorView);
                errorView.setTopMarginResource(R.dimen.article_error_top_offset);
                errorView.setOnClickListener(new OnClickListener(){
                    public void onClick(View v) {
                    }
                });
                errorView.setOnTryAgainClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleWebTryAgain();
                    }
                });
            }
        });
    }

    /**
     * These helpers return the given view, or inflate the matching stub when the view has not been
     * inflated yet.
     */
    private ServerErrorView ensureServerErrorView(ServerErrorView errorView){
        return errorView != null ? errorView : (ServerErrorView)inflateViewStub(getServerErrorStub());
    }

    private ConnectionErrorView ensureConnectionErrorView(ConnectionErrorView errorView){
        return errorView != null ? errorView : (ConnectionErrorView)inflateViewStub(getConnectionErrorStub());
    }

    private ConnectionErrorView ensureWebConnectionErrorView(ConnectionErrorView errorView){
        return errorView != null ? errorView : (ConnectionErrorView)inflateViewStub(getWebConnectionErrorStub());
    }

    /**
     * Undoes what onViewCreated set up and drops view references, including the popup menu and the
     * view holders. The data holder is kept until onDestroy, so loaded article data survives the
     * view being recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AppStorage.getInstance(getActivity()).removeListener(this);
        getProfileHolder().removeStateListener(this);
        getColorSchemeManager().removeListener(this);

        if(newsImageLoader != null){
            newsImageLoader.shutdown();
            newsImageLoader = null;
        }

        if(stickyBannerHolder != null){
            stickyBannerHolder.setListener(null);
            stickyBannerHolder.destroy();
            stickyBannerHolder = null;
        }

        clearScrollView();
        getWebPreview().setVisibility(View.INVISIBLE);

        appBar = null;
        toolbar = null;
        actionBarMenu = null;

        coverViewHolder = null;
        headlineViewHolder = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(dataHolder != null){
            dataHolder.shutdown();
            dataHolder = null;
        }

        if(trackingHolder != null){
            trackingHolder.destroy();
            trackingHolder = null;
        }
    }

    /**
     * Detaches all scroll callbacks so the scroll view no longer calls into this fragment after
     * its view is destroyed.
     */
    private void clearScrollView(){
        final ScrollTrackingScrollView textScroll = getArticleTextScroll();
        textScroll.setOnScrollChangedListener(null);
        textScroll.setOnSizeChangedListener(null);
        textScroll.setOnTouchListener(null);
        textScroll.setOnScrollingListener(null);
    }

    /**
     * Three cases. With a Bundle, it runs the pending restoreCall, because the holder restore may
     * have finished before the view existed. With an empty stack, this is the first showing, so it
     * starts the transition. Otherwise the fragment kept its fields while only the view was
     * recreated, and the page is rebuilt from the stack.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null){
            fireRestoreCall();
        }else if(isFirstCreation()){
            reinitializeViewState();
        }else {
            restoreViewState();
        }
        restoreTextContentListener();
    }

    private boolean isFirstCreation(){
        return viewStateStack.empty();
    }

    /**
     * Single pending action from the async restore. tryRestoreViewState runs it at once when a
     * view exists, or keeps it for onViewStateRestored; a second call before it runs replaces the
     * first.
     */
    private Runnable restoreCall;
    private void tryRestoreViewState(Runnable runnable){
        restoreCall = runnable;
        if(getView() != null){
            fireRestoreCall();
        }
    }

    private void fireRestoreCall(){
        if(restoreCall != null){
            restoreCall.run();
            restoreCall = null;
        }
    }

    /**
     * Starts the entry transition, which may be deferred until the view exists, and marks the page
     * as INITIAL. EXCERPT is pushed later by onMainArticleLayoutReady.
     */
    private void reinitializeViewState(){
        startTransition();
        viewStateStack.push(ArticlePageViewState.INITIAL);
    }

    /**
     * A Bundle without a saved headline is treated as a fresh start and nothing is restored.
     */
    private void restoreStateIfNeeded(Bundle savedInstanceState) {
        Headline headline = savedInstanceState != null ? (Headline) savedInstanceState.getParcelable(ARTICLE_HEADLINE_KEY) : null;
        if(headline != null){
            restoreState(savedInstanceState, headline);
        }
    }

    /**
     * A Cluster already in the field is kept; any other value is replaced by the saved headline. A
     * previous holder is shut down, and when the Bundle has no holder a new one is built from the
     * headline id. Listeners are bound before restoreData so restore-time callbacks reach this
     * fragment.
     */
    private void restoreState(Bundle savedInstanceState, Headline headline) {
        if(!(this.headline instanceof Cluster)){
            this.headline = headline;
        }

        isArticleLayoutReady = savedInstanceState.getBoolean(ARTICLE_IS_LAYOUT_READY_KEY);
        isSingleArticle = savedInstanceState.getBoolean(ARTICLE_IS_SINGLE_KEY);
        coverImage = (NewsImage) savedInstanceState.getParcelable(ARTICLE_COVER_KEY);

        if(dataHolder != null){
            dataHolder.shutdown();
        }
        dataHolder = (ArticlesDataHolder)savedInstanceState.getParcelable(ARTICLE_DATAHOLDER_KEY);
        if(dataHolder == null){
            dataHolder = new ArticlesDataHolder(this.headline.getId());
        }

        bindDataHolderListeners();
        restoreHolderData(savedInstanceState);
    }

    /**
     * The holder is captured in a local so the result is ignored if the field was replaced in the
     * meantime, for example by setHeadline recreating the holder.
     */
    private void restoreHolderData(final Bundle savedInstanceState) {
        final ArticlesDataHolder dataHolder = this.dataHolder;
        this.dataHolder.restoreData(new BaseDataHolder.RestoreBlock() {
            @Override
            public void restored(Exception e) {
                if(dataHolder == ArticleFragment.this.dataHolder){
                    if(e != null){
                        onRestoreFail();
                    }else {
                        onRestoreSuccess(savedInstanceState);
                    }
                }
            }
        });
    }

    /**
     * Clears the headline's loaded flag and falls back to the first-show path once a view exists.
     */
    private void onRestoreFail(){
        if(headline != null){
            headline.setLoaded(false);
        }

        tryRestoreViewState(new Runnable() {
            @Override
            public void run() {
                reinitializeViewState();
            }
        });
    }

    /**
     * Adopts the restored article and full text, then appends the saved page states to the stack.
     * The saved read times are loaded and immediately zeroed; because the keys stay present at 0,
     * time read after the restore is counted under ContinueReading.
     */
    private void onRestoreSuccess(Bundle savedInstanceState){
        replaceDataFromHolder(dataHolder);

        viewStateStack.addAll((Collection<? extends ArticlePageViewState>) savedInstanceState.getSerializable(ARTICLE_VIEW_STATE_STACK_KEY));
        articleReadInfo = (HashMap<ArticleStatistics.ArticleStatisticsType, Long>)savedInstanceState.getSerializable(ARTICLE_SENT_READ_INFO_KEY);
        clearArticleReadInfo();

        tryRestoreViewState(new Runnable() {
            @Override
            public void run() {
                restoreViewState();
            }
        });
    }

    /**
     * Prefers the holder's main article, then swaps in its full text when it loaded without error,
     * so a restored reader shows the full body.
     */
    private void replaceDataFromHolder(ArticlesDataHolder dataHolder) {
        if(dataHolder.getMainArticle() != null){
            headline = dataHolder.getMainArticle();
        }

        Article mainArticleFullText = dataHolder.getMainArticleFullText();
        if(mainArticleFullText != null && mainArticleFullText.isLoaded() && !mainArticleFullText.isError()){
            replaceHeadlineWithFullText(dataHolder.getMainArticleFullText());
        }
    }

    /**
     * Rebuilds text, related items and partner metadata, then replays the page states. It copies
     * the stack, clears it, and re-pushes each state through the same calls that created it, so
     * the UI and tracking are redone. If the main article had failed, the error is shown without
     * animation. A posted check then loads the article if its layout never became ready.
     */
    private void restoreViewState(){
        updateWebPreviewVisibility();

        textFragment.updateText(headline);
        textFragment.showRelated(dataHolder.getRelatedArticles());
        updatePartnerMetadata(dataHolder.getMainArticleMetadata(), false);

        rebuildLayout(textFragment);

        Stack<ArticlePageViewState> viewStateStackCopy = new Stack<ArticlePageViewState>();
        viewStateStackCopy.addAll(viewStateStack);
        viewStateStack.clear();
        restorePageViewState(viewStateStackCopy);

        if(dataHolder.isMainArticleError()){
            showError(dataHolder.getMainArticleError() != ErrorType.UNKNOWN_HOST_ERROR, false);
        }

        invalidateOptionsMenu();
        getView().post(new Runnable() {
            @Override
            public void run() {
                if(getView() != null && !isArticleLayoutReady){
                    loadMainArticle();
                }
            }
        });
    }

    /**
     * Reattached after each view restore, because the text view belongs to the child fragment and
     * may be a new instance.
     */
    private void restoreTextContentListener(){
        textFragment.getTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextContentClick();
            }
        });
    }

    /**
     * INITIAL and EXCERPT are pushed directly. READER goes through showReader, which pushes it,
     * and WEB goes through the subclass showWeb without animation. MORE is restored only if the
     * more-coverage fragment still exists.
     */
    private void restorePageViewState(Stack<ArticlePageViewState> viewStateStack){
        for(ArticlePageViewState article: viewStateStack){
            switch (article){
                case INITIAL:
                case EXCERPT:
                    pushArticlePageView(article);
                    break;
                case READER:
                    showReader();
                    break;
                case WEB:
                    showWeb(false);
                    break;
                case MORE:
                    restoreMore();
                    break;
            }
        }
    }

    /**
     * The toolbar actions are set up only after the headline is ready, because the button states
     * depend on its source and flags.
     */
    private void invalidateOptionsMenu(){
        if(isHeadlineReadyForLayout()){
            initializeMenu();
        }
    }

    protected void initializeMenu(){
        getToolbarMenu().setVisibility(View.VISIBLE);
        initActionViews();
        updateActionBarButtonColors();
    }

    /**
     * Binds each toolbar button to its handler; protected handlers such as onLikeClicked can be
     * overridden by subclasses.
     */
    private void initActionViews(){
        getReaderButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolbarReaderClick();
            }
        });

        getLikeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClicked();
            }
        });


        getDislikeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDislikeClicked();
            }
        });


        getSaveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });

        getShareButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });

        getOverflowButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOverflowClick();
            }
        });
    }

    public void onOverflowClick(){
        if (!isFinishing()) {
            displayActionBarMenu();
        }
    }

    /**
     * Builds a new popup on each call. The more-articles item is shown only when the headline has
     * more sources, and each item closes the menu after acting. The transparent background with
     * outside-touchable lets taps outside dismiss the popup. The content view takes focus in touch
     * mode so the menu key reaches it, and dismissal on that key is posted so it runs after the
     * key event returns.
     */
    private PopupWindow createActionBarMenu(){
        View actionMenu = View.inflate(getActivity(), R.layout.article_actionbar_menu, null);
        updateActionBarMenuColors(actionMenu);

        View moreArticles = actionMenu.findViewById(R.id.more_articles);

        if(getMoreArticlesCount() > 0){
            moreArticles.setVisibility(View.VISIBLE);
            moreArticles.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreArticlesClick();
                    hideActionBarMenu();
                }
            });
        }else {
            moreArticles.setVisibility(View.GONE);
        }

        View textOptions = actionMenu.findViewById(R.id.text_options);
        textOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextOptionsClick();
                hideActionBarMenu();
            }
        });

        final PopupWindow actionBarMenu = new PopupWindow(actionMenu, ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        actionBarMenu.setBackgroundDrawable(new ColorDrawable(0));
        actionBarMenu.setOutsideTouchable(true);
        actionBarMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissActionBarMenu();
            }
        });

        actionBarMenu.getContentView().setFocusableInTouchMode(true);
        actionBarMenu.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    actionBarMenu.getContentView().post(new Runnable() {
                        @Override
                        public void run() {
                            actionBarMenu.dismiss();
                        }
                    });

                    return true;
                }
                return false;
            }
        });

        return actionBarMenu;
    }

    /**
     * Returns 0 without a headline, which hides the more-articles item in the overflow menu.
     */
    protected int getMoreArticlesCount(){
        return headline != null ? headline.getMoreSourcesCount() : 0;
    }

    /**
     * Fills the more-articles label with the count through the article_more_text format string and
     * sets the text-options icon from the article color scheme.
     */
    private void updateActionBarMenuColors(View actionMenu){
        ArticleColorScheme colorScheme = getColorScheme();

        actionMenu.setBackgroundDrawable(colorScheme.getActionBarMenuBgDrawable());

        int textColor = colorScheme.getActionBarTextColor();
        TextView moreArticlesButton = ((TextView) actionMenu.findViewById(R.id.more_articles));
        updateOverflowMenuButton(moreArticlesButton, textColor);
        int moreArticlesCount = getMoreArticlesCount();
        moreArticlesButton.setText(getResources().getString(R.string.article_more_text, moreArticlesCount));

        TextView textOptionsButton = (TextView) actionMenu.findViewById(R.id.text_options);
        updateOverflowMenuButton(textOptionsButton, textColor);
        int iconRes = colorScheme.getActionBarMenuTextOptionsIcon();
        textOptionsButton.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    private void updateOverflowMenuButton(TextView button, int textColor){
        button.setTextColor(textColor);
        button.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());
    }

    private void hideActionBarMenu(){
        if(actionBarMenu != null){
            actionBarMenu.dismiss();
        }
    }

    /**
     * Runs for every dismissal, including outside taps and the menu key, so hideActionBarMenu does
     * nothing once the popup is gone.
     */
    private void onDismissActionBarMenu(){
        actionBarMenu = null;
    }

    /**
     * Dismisses any open popup before building a new one, so at most one is shown; it is anchored
     * top-right and offset down by the status bar height.
     */
    private void displayActionBarMenu(){
        hideActionBarMenu();

        actionBarMenu = createActionBarMenu();

        int statusBarHeight = UIUtils.getStatusBarHeight(getActivity());
        if(getRootView() != null){
            actionBarMenu.showAtLocation(getRootView(), Gravity.TOP | Gravity.RIGHT, 0, statusBarHeight);
        }
    }

    public Headline getHeadline() {
        return headline;
    }

    /**
     * Every call shuts down the previous holder and starts a fresh one, so it must come before any
     * loading, and headline must be non-null because its id is read immediately. A cover is taken
     * only when the source cell had an image view.
     */
    public void setHeadline(Headline headline, HeadlineViewHolder viewHolder){
        this.headline = headline;
        this.headlineViewHolder = viewHolder;
        recreateArticlesDataHolder();

        if(viewHolder != null && viewHolder.image != null){
            setCoverIfNeeded(headline);
        }
    }

    /**
     * When the source cell's root is detached from any parent, its stored visible rect is used to
     * offset the result into that cell's on-screen position.
     */
    protected void getGlobalVisibleRect(View v, Rect globalVisibleRect) {
        v.getGlobalVisibleRect(globalVisibleRect);

        Rect transitionRect = headlineViewHolder.getVisibleRect();

        if(headlineViewHolder.root.getParent() == null && transitionRect != null){
            globalVisibleRect.offset(transitionRect.left, transitionRect.top);
        }
    }

    /**
     * Skipped when image quality is text-only; otherwise it stores ParcelUtils.copy of the
     * headline image as the cover.
     */
    public void setCoverIfNeeded(Headline headline){
        if(shouldShowCover()){
            if(headline.getImage() != null){
                coverImage = (NewsImage) ParcelUtils.copy(headline.getImage());
            }
        }
    }

    private boolean shouldShowCover() {
        return SettingsManager.getInstance(getActivity()).getImageQuality() != ImageQuality.TEXT_ONLY;
    }

    /**
     * Saved articles load from storage, skip partner metadata, fetch images from storage files
     * named by the article id, and skip the synchronous transition layout.
     */
    protected boolean isSaved(){
        return headline != null && headline.isForceLoadFromStorage();
    }

    /**
     * Waits for the first pre-draw, when the text view has been measured, since layouts need a
     * width above 0. The listener removes itself so it runs once, and returns false to cancel that
     * frame once it has changed the views. The animated path builds the text layout synchronously
     * for the subclass animation; the default path loads the article, and on pre-Lollipop devices
     * a fragment that is not current hides its root.
     */
    private void startTransition(){
        final View view = getView();
        if(view == null){
            shouldStartTransitionOnCreate = true;
        }else{
            final boolean shouldAnimateCover = canAnimateCover() && headlineViewHolder != null;
            final boolean hasCover = headlineViewHolder != null && headlineViewHolder.image != null;
            beforeArticleLayout(shouldAnimateCover, hasCover);
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);

                    if(getView() != null){
                        afterArticleLayout();

                        if(!isSaved() && isHeadlineReadyForLayout()){
                            textFragment.updateText(headline);
                        }

                        if(shouldAnimateCover){
                            Layout layout = evaluateTransitionLayout();
                            animateTransition(headlineViewHolder, layout);
                        }else{
                            onDefaultTransition();
                            if(shouldHideOnOffscreen() && !isCurrentArticleFragment()){
                                setRootViewVisibility(View.GONE);
                            }
                        }

                        return false;
                    }else {
                        return true;
                    }
                }
            });
        }
    }

    protected abstract void animateTransition(HeadlineViewHolder viewHolder, Layout layout);

    /**
     * Returns null for saved articles or headlines not yet ready; the subclass animation then has
     * no text layout to use.
     */
    private Layout evaluateTransitionLayout(){
        return !isSaved() && isHeadlineReadyForLayout() ? buildLayout(textFragment) : null;
    }

    /**
     * Without a listener the cover animation is allowed.
     */
    protected boolean canAnimateCover(){
        return listener != null ? listener.canAnimateCover() : true;
    }

    /**
     * Delays loading until the view's running animation ends, computed as duration plus start
     * offset. For example, 300 ms with a 100 ms offset waits 400 ms, and no animation means no
     * delay. The view is checked again when the delay fires.
     */
    protected void onDefaultTransition(){
        View v = getView();
        if(v != null){
            long delay = 0;
            Animation anim = v.getAnimation();
            if(anim != null){
                delay = anim.getDuration() + anim.getStartOffset();
            }
            ThreadManager.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getView() != null){
                        loadMainArticle();
                    }
                }
            }, delay);
        }
    }

    /**
     * Hides the root while the cover animation is prepared, so the article does not flash before
     * the animation starts; afterArticleLayout shows it again on the pre-draw.
     */
    protected void beforeArticleLayout(boolean shouldAnimateCover, boolean hasCover){
        if(shouldAnimateCover){
            getRootView().setVisibility(View.INVISIBLE);
        }
    }

    protected void afterArticleLayout(){
        getRootView().setVisibility(View.VISIBLE);
    }

    void recreateArticlesDataHolder(){
        if(dataHolder != null){
            dataHolder.shutdown();
        }

        dataHolder = new ArticlesDataHolder(headline.getId());
        bindDataHolderListeners();
    }

    /**
     * Routes all four holder callback kinds to this fragment; it has to run for every new or
     * restored holder.
     */
    private void bindDataHolderListeners(){
        dataHolder.setListener(this);
        dataHolder.setImageLoadedListener(this);
        dataHolder.setVideoPosterLoadedListener(this);
        dataHolder.setArticleMetadataLoadedListener(this);
    }

    /**
     * Saved articles are read from storage. A headline that is already ready goes straight to
     * onHeadlineReady. Otherwise progress is shown and an Article built from the headline is
     * fetched, keeping its push-load flag, with partner metadata requested in parallel.
     */
    protected void loadMainArticle(){
        boolean isReady = isHeadlineReadyForLayout();

        if(isSaved()){
            dataHolder.loadArticleFromStorage(headline);
        }else if(isReady){
            onHeadlineReady(headline);
        }else {
            getProgress().setVisibility(View.VISIBLE);
            hideErrorViews();

            Article articleObject = new Article(headline);
            if(headline instanceof Article){
                articleObject.setLoadForPush(((Article)headline).isLoadForPush());
            }

            dataHolder.loadArticle(articleObject);

            if(needLoadPartnerMetadata()){
                dataHolder.loadMainArticleMetadata(headline);
            }
        }
    }

    /**
     * Requests the full body through the same holder; the result arrives in mainArticleLoaded with
     * isLoadFullText set.
     */
    private void loadMainArticleFullText(Headline headline){
        dataHolder.loadArticle(headline, true);
    }

    /**
     * Metadata is requested only for articles that are not saved, when the resource flag enables
     * the partner header, the headline has a graphics URL, and no ready metadata is already held.
     */
    private boolean needLoadPartnerMetadata(){
        Resources resources = getResources();
        boolean isSupported = resources.getBoolean(R.bool.article_partner_header);

        boolean hasUrl = !StringUtil.isNullOrEmpty(headline.getGraphicsUrl());

        boolean isPartnerEmpty = dataHolder.getMainArticleMetadata() == null || !dataHolder.getMainArticleMetadata().isReady();
        return !isSaved() && isSupported && hasUrl && isPartnerEmpty;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the foreground reports the accumulated reading time and percentages.
        sendArticleUsageInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the current article restarts its reading timer, records a read and resumes or loads
        // the sticky banner, so neighbouring pages in a pager do not count time.
        if(isCurrentArticleFragment()){
            resetArticleStartReadTime();
            trackRead();
            loadStickyBannerIfNeeded(headline);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the current reading interval so time paused in the background is not counted.
        if(isCurrentArticleFragment()){
            addCurrentArticleReadTime();
        }

        if(stickyBannerHolder != null){
            stickyBannerHolder.pause();
        }

        hideSnackBarPopup();
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies configuration-dependent parts, closes the popup anchored to the old layout,
        // and recomputes the toolbar height.
        updateLayoutByConfiguration();
        hideActionBarMenu();
        updateToolbarHeight();
    }

    protected void updateLayoutByConfiguration(){
        updateToolbarLogo();
    }

    /**
     * Reloads the logo from resources only when one is already set, so the drawable matching the
     * new configuration is picked up.
     */
    private void updateToolbarLogo() {
        ImageView iconView = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        if (iconView.getDrawable() != null) {
            iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.actionbar_logo));
        }
    }

    private void hideSnackBarPopup(){
        Snackbar view = getSnackbar();
        if(view != null){
            view.hide(true, null);
        }
    }

    // ArticlesDataHolder.ArticleMetadataLoadedListener
    @Override
    public void mainArticleMetadataLoaded(ArticlesDataHolder holder, PartnerArticleMetadata data) {
        // Metadata that arrives before the headline is ready is not applied here; onHeadlineReady
        // applies whatever the holder holds at that point.
        if(isHeadlineReadyForLayout()){
            updatePartnerMetadata(data, true);
        }
    }

    /**
     * Pushes the holder's current more-coverage list, next-page flag and error into the open
     * more-coverage fragment, if there is one.
     */
    public void onMoreCoverageLoaded(Exception error){
        if(getView() != null){
            MoreCoverageFragment moreFragment = (MoreCoverageFragment) getChildFragmentManager().findFragmentByTag(MOREFRAGMENT_TAG);

            if(moreFragment != null){
                moreFragment.updateList(dataHolder.getMoreCoverage(), dataHolder.isNextMoreCoveragePageAvailable(), error);
            }
        }
    }

    // ArticlesDataHolder.ArticleLoadedListener
    @Override
    public final void mainArticleLoaded(ArticlesDataHolder holder, Article data, Exception error) {
        // Final so subclasses cannot bypass the split: full-text results and ordinary article
        // results go to separate paths.
        if(data.isLoadFullText()){
            onMainArticleFullTextLoaded(holder, data, error);
        }else{
            onMainArticleLoaded(holder, data, error);
        }
    }

    /**
     * The headline is replaced even when the view is gone, so a later view uses the loaded
     * article. An unknown-host error counts as a connection error and anything else as a server
     * error, and the fade-in runs only when the error container was not already visible.
     */
    protected void onMainArticleLoaded(ArticlesDataHolder holder, Headline headline, Exception error){
        this.headline = headline;

        if(getView() != null){
            if(error != null){
                showError(holder.getMainArticleError() != ErrorType.UNKNOWN_HOST_ERROR, getTextErrorContainer().getVisibility() != View.VISIBLE);
                showWebErrorIfNeeded();
            }else{
                onHeadlineReady(headline);
            }
        }
    }

    protected void setViewVisibility(View view, int visibility){
        if(view != null){
            view.setVisibility(visibility);
        }
    }

    /**
     * Detaches the view from its current parent and attaches it to the new one only when both the
     * parent and the layout params are given; a null parent just detaches it.
     */
    protected void setViewContainer(View container, ViewGroup newParent, ViewGroup.LayoutParams layoutParams){
        if(container != null){
            if(container.getParent() instanceof ViewGroup){
                ((ViewGroup)container.getParent()).removeView(container);
            }

            if(newParent != null && layoutParams != null){
                newParent.addView(container, layoutParams);
            }
        }
    }

    private void hideErrorViews() {
        setViewVisibility(getServerErrorView(), View.INVISIBLE);
        setViewVisibility(getConnectionErrorView(), View.INVISIBLE);
    }

    /**
     * Only the error kind being shown is inflated from its stub; the other is hidden only if it
     * already exists. Each call also reports an error event, and an animated call fades the
     * container in over 300 ms.
     */
    private void showError(boolean isServerError, boolean animated){
        ProgressBar progress = getProgress();
        View errorContainer = getTextErrorContainer();
        ServerErrorView serverErrorView = getServerErrorView();
        ConnectionErrorView connectionErrorView = getConnectionErrorView();

        setViewVisibility(progress, View.INVISIBLE);
        setViewVisibility(errorContainer, View.VISIBLE);


        if(isServerError){
            serverErrorView = ensureServerErrorView(serverErrorView);
            setViewVisibility(serverErrorView, View.VISIBLE);
            setViewVisibility(connectionErrorView, View.INVISIBLE);

            getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeServer);
        }else{
            connectionErrorView = ensureConnectionErrorView(connectionErrorView);
            setViewVisibility(serverErrorView, View.INVISIBLE);
            setViewVisibility(connectionErrorView, View.VISIBLE);

            getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeConnection);
        }

        if(animated && errorContainer != null){
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(errorContainer, "alpha", 0.0f, 1.0f);
            fadeIn.setDuration(300);
            fadeIn.start();
        }
    }

    /**
     * Reader failures keep the excerpt visible and only offer retry inside the text fragment,
     * unlike showError, which covers the page.
     */
    private void showReaderError(boolean isServerError){
        if(isServerError){
            getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeServer);
        }else {
            getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeConnection);
        }

        textFragment.showContinueReaderTryAgain();
    }

    /**
     * For web-only articles the full text is the main text, so the retry reloads the full text
     * behind the main progress; otherwise the whole article load runs again.
     */
    protected void handleTryAgain(){
        if(isFullTextMainTextOfArticle()){
            getProgress().setVisibility(View.VISIBLE);
            hideErrorViews();
            loadMainArticleFullText(headline);
        }else {
            loadMainArticle();
        }
    }

    protected void handleReaderTryAgain(){
        textFragment.showContinueReaderProgress();
        loadMainArticleFullText(headline);
    }

    protected void handleWebTryAgain(){
        startLoadWebView();
    }

    /**
     * The web page loads only after the page has left INITIAL (a null state also passes), the
     * headline is ready, and the web view is not blocked in the excerpt.
     */
    private void startLoadWebViewIfNeeded(){
        boolean shouldForceWebViewLoad = getCurrentViewState() != ArticlePageViewState.INITIAL;
        boolean isReady = isHeadlineReadyForLayout();
        boolean isBlocked = isWebViewBlocked();

        if(shouldForceWebViewLoad && isReady && !isBlocked){
            startLoadWebView();
        }
    }

    /**
     * Without an internet connection the page is not requested and the web error path runs
     * instead.
     */
    protected void startLoadWebView(){
        ConnectionErrorView errorView = getWebConnectionErrorView();

        if(GApp.instance.canUseInternet()){
            webFragment.loadUrl(headline.getWebViewUrl());
            showErrorInWebView = false;
            setViewVisibility(errorView, View.INVISIBLE);
        }else{
            showWebErrorIfNeeded();
        }
    }

    /**
     * The flag is always set, but the error view is shown only while WEB is current; otherwise
     * updateWebFragmentLayout shows it when the web view goes fullscreen.
     */
    private void showWebErrorIfNeeded(){
        showErrorInWebView = true;
        ConnectionErrorView errorView = getWebConnectionErrorView();
        if(getCurrentViewState() == ArticlePageViewState.WEB){
            errorView = ensureWebConnectionErrorView(errorView);
            errorView.setVisibility(View.VISIBLE);
            getStatisticsDispatcher().showError(N360Statistics.ErrorType.ErrorTypeConnection);
        }
    }

    protected boolean canShowWebInExcerpt(){
        return getResources().getBoolean(R.bool.article_webview_in_excerpt);
    }

    /**
     * Metadata that is not ready or is broken is passed on as null, so the text fragment shows no
     * partner header.
     */
    private void updatePartnerMetadata(PartnerArticleMetadata metadata, boolean runAnimation) {
        if(metadata != null){
            if(!metadata.isReady() || metadata.isBroken()){
                metadata = null;
            }
        }

        textFragment.updatePartnerMetadata(metadata, runAnimation);
    }

    /**
     * Runs once the article content is available. It sets up the menu if it is not shown, loads
     * related items for non-promoted articles, and fetches full text and partner metadata when
     * needed. It then configures the web fragment, starts the web load and banner only for the
     * current page, shows the text and posts the hints.
     */
    private void onHeadlineReady(Headline headline){
        View menuView = getToolbarMenu();
        if(menuView != null && !menuView.isShown()){
            invalidateOptionsMenu();
        }

        if(!headline.isPromoted()){
            loadRelatedIfNeeded();
        }

        if(shouldLoadFullText()){
            loadMainArticleFullText(headline);
        }

        if(needLoadPartnerMetadata()){
            dataHolder.loadMainArticleMetadata(headline);
        }

        webFragment.setArticleId(headline.getId());
        webFragment.setLoadingRestricted(headline.isPromoted());
        webFragment.setOpenInReaderVisible(shouldShowReaderButton(ArticlePageViewState.WEB));

        if(isCurrentArticleFragment()){
            startLoadWebViewIfNeeded();
            loadStickyBannerIfNeeded(headline);
        }

        showMainArticle();
        updatePartnerMetadata(dataHolder.getMainArticleMetadata(), true);

        postShowLikeHint();
        postShowSwipeHint();
    }

    /**
     * True when the publisher allows full text and the current headline does not already carry it.
     */
    protected boolean shouldLoadFullText(){
        return isFullTextAllowed() && !getHeadline().isFullText();
    }

    /**
     * True once the full body has been applied to the headline, or after the user explicitly
     * opened the reader.
     */
    protected boolean isContinuedFullText(){
        return (isLoadedFullTextHeadline(getHeadline()) || isExplicitFullText);
    }

    private boolean isLoadedFullTextHeadline(Headline headline){
        return headline.isFullText() && dataHolder.getMainArticleFullText() != null;
    }

    /**
     * A successful full text is applied only if something is waiting for it (a web-only article or
     * a text fragment awaiting the layout) and the page is past INITIAL; otherwise it stays in the
     * holder for appendFullTextLayout. Failures become the main error for web-only articles, and a
     * reader retry otherwise.
     */
    private void onMainArticleFullTextLoaded(ArticlesDataHolder holder, Article data, Exception error){
        if(error == null){
            if(isWaitingFullTextLayout() && canApplyFullTextData()){
                showFullTextLayout(data);
            }
        }else {
            if(isFullTextMainTextOfArticle()){
                if(canApplyFullTextData()){
                    updateMainArticleError(data.getErrorType());
                }
            }else {
                showReaderError(data.getErrorType() == ErrorType.SERVER_ERROR);
            }
        }
    }

    private boolean isWaitingFullTextLayout(){
        return isFullTextMainTextOfArticle() || textFragment.isWaitingFullTextLayout();
    }

    private boolean canApplyFullTextData(){
        return getCurrentViewState() != ArticlePageViewState.INITIAL;
    }

    private boolean isFullTextMainTextOfArticle() {
        return isOnlyWebView();
    }

    /**
     * Copies a failed full-text load into the holder's main-article error and shows it.
     */
    protected void setMainArticleErrorFromFullTextIfNeeded(){
        Article fullText = dataHolder.getMainArticleFullText();
        if(fullText != null && fullText.isError()){
            updateMainArticleError(fullText.getErrorType());
        }
    }

    /**
     * The error is stored in the holder so restoreViewState can show it again; it fades in only if
     * the container was hidden.
     */
    private void updateMainArticleError(ErrorType errorType){
        dataHolder.setMainArticleError(errorType);
        showError(errorType == ErrorType.SERVER_ERROR, getTextErrorContainer().getVisibility() != View.VISIBLE);
    }

    private void showFullTextLayout(Article data){
        replaceHeadlineWithFullText(data);

        textFragment.updateText(headline);
        buildFullTextLayout(textFragment);
    }

    /**
     * Works on ParcelUtils.copy of the headline, setting the full HTML and the full-text flag on
     * that copy, and then makes the copy current.
     */
    private void replaceHeadlineWithFullText(Article data){
        Headline outHeadline = (Headline) ParcelUtils.copy(headline);
        outHeadline.setHtmlText(data.getHtmlText());
        outHeadline.setFullText(true);

        headline = outHeadline;
    }

    /**
     * Rebuilds the text layout and applies it without animation, as after a font change or state
     * restore.
     */
    private void rebuildLayout(final ArticleTextFragment fragment){
        buildLayout(fragment, new LayoutManager.LayoutCompletion() {
            @Override
            public void onLayout(Layout layout) {
                fragment.onLayoutReady(layout, false);
            }
        });
    }

    private void buildFullTextLayout(final ArticleTextFragment fragment){
        buildLayout(fragment, new LayoutManager.LayoutCompletion() {
            @Override
            public void onLayout(Layout layout) {
                onFullTextLayoutReady(fragment, layout);
            }
        });
    }

    /**
     * Does nothing when the text view is unmeasured or the headline is not ready. The result is
     * applied only if the view still exists and the layout still matches the fragment's insets and
     * width. For example, if a rotation changes the text width from 720 to 1280 while the layout
     * runs, the finished layout is discarded.
     */
    private void buildLayout(final ArticleTextFragment fragment, final LayoutManager.LayoutCompletion completion){
        if(canBuildLayoutForFragment(fragment)){
            LayoutManager.LayoutCompletion layoutCompletion = new LayoutManager.LayoutCompletion() {
                @Override
                public void onLayout(Layout layout) {
                    if(getView() != null && isLayoutValid((WrappingLayout) layout, fragment) && completion != null){
                        completion.onLayout(layout);
                    }
                }
            };
            LayoutManager.getInstance(getActivity()).layout(fragment.getHeadline(), getLayoutOptions(fragment), layoutCompletion);
        }
    }

    private boolean isLayoutValid(WrappingLayout layout, ArticleTextFragment fragment){
        boolean isLeftValid = layout.getLeftInset() == fragment.getLeftTextInset();
        boolean isRightValid = layout.getRightInset() == fragment.getRightTextInset();
        boolean isWidthValid = layout.getWidth() == fragment.getTextView().getMeasuredWidth();

        return isLeftValid && isRightValid && isWidthValid;
    }

    /**
     * Synchronous variant used by the entry transition; returns null under the same conditions in
     * which the async variant does nothing.
     */
    private Layout buildLayout(ArticleTextFragment fragment){
        return canBuildLayoutForFragment(fragment) ? LayoutManager.getInstance(getActivity()).layout(fragment.getHeadline(), getLayoutOptions(fragment)) : null;
    }

    private boolean canBuildLayoutForFragment(ArticleTextFragment fragment){
        Headline headline = fragment.getHeadline();
        WrappingTextView textView = fragment.getTextView();

        return textView != null && textView.getMeasuredWidth() > 0 && isHeadlineReadyForLayout(headline);
    }

    /**
     * The layout is keyed by the measured text width and the left inset only; the right inset is
     * checked afterwards in isLayoutValid.
     */
    private LayoutOptions getLayoutOptions(ArticleTextFragment fragment) {
        SettingsManager settingsManager = SettingsManager.getInstance(getActivity());
        FontSize fontSize = settingsManager.getFontSize();

        boolean shouldShowCover = getResources().getBoolean(R.bool.article_with_cover);
        boolean shouldShowOpenWeb = needOpenWeb(fragment.getHeadline());
        boolean shouldShowContinuedReading = ArticleTextFragment.needShowContinueReading(fragment.getHeadline());
        boolean shouldSupportStickyBanner = shouldSupportStickyBanner(fragment.getHeadline());
        int width = fragment.getTextView().getMeasuredWidth();
        int insetSide = fragment.getLeftTextInset();
        return new LayoutOptions(width, insetSide, fontSize, shouldShowCover, shouldShowOpenWeb, shouldShowContinuedReading, shouldSupportStickyBanner);
    }

    private boolean needOpenWeb(Headline headline){
        if(ArticleTextFragment.needShowOpenWeb(headline)){
            return canShowOpenWeb(headline);
        }
        return false;
    }

    /**
     * Uses an identity check to tell the main headline from others. The open-web button is dropped
     * once the main article is in continued full text, or once the given headline has its full
     * text loaded.
     */
    private boolean canShowOpenWeb(Headline headline) {
        boolean isMainArticle = this.headline == headline;
        boolean isCurrentMainFullText = isMainArticle && isContinuedFullText();

        boolean isFullText = isLoadedFullTextHeadline(headline);

        return !isFullText && !isCurrentMainFullText;
    }

    /**
     * Hides progress and errors, then starts a delayed ChangeBounds transition over the whole
     * fragment view, so the bounds change caused by onLayoutReady animates. After it ends, the
     * reader layout changes are applied and the text fragment is laid out again.
     */
    protected void onFullTextLayoutReady(final ArticleTextFragment fragment, Layout layout){
        getProgress().setVisibility(View.INVISIBLE);
        getTextErrorContainer().setVisibility(View.INVISIBLE);

        Transition transition = createFullTextTransition();
        transition.addListener(new Transition.TransitionListenerAdapter(){
            public void onTransitionEnd(Transition transition) {
                if(getView() != null){
                    applyReaderLayoutChanges();

                    View fragmentView = fragment.getView();
                    if(fragmentView != null){
                        fragmentView.requestLayout();
                    }
                }
            }
        });
        TransitionManager.beginDelayedTransition((ViewGroup) getView(), transition);

        fragment.onLayoutReady(layout, true);
    }

    /**
     * Caps how far a view appears to travel. If the end top lies more than one window height below
     * the start top, the end rect is moved up to that limit, keeping its height. For example, a
     * start top of 200 and a window of 1900 give a limit of 2100, so an end rect at 5000..5800 is
     * animated to 2100..2900. The end rect is changed in place before ChangeBounds builds its
     * animator.
     */
    protected Transition createFullTextTransition() {
        Transition transition = new ChangeBounds(){
            @Override
            public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
                Rect startRect, endRect;

                if(startValues != null && endValues != null &&
                      (startRect = (Rect) startValues.values.get("android:changeBounds:bounds")) != null &&
                      (endRect = (Rect) endValues.values.get("android:changeBounds:bounds")) != null){
                    int startTop = startRect.top + UIUtils.getWindowHeight(getActivity());

                    if(endRect.top > startTop){
                        int tempBottom = endRect.height();
                        endRect.top = startTop;
                        endRect.bottom = startTop + tempBottom;
                    }
                }
                return super.createAnimator(sceneRoot, startValues, endValues);
            }
        };
        transition.setInterpolator(new AccelerateInterpolator());
        transition.setDuration(300);

        return transition;
    }

    /**
     * Makes sure the reader text has a valid layout, moves the web view out of fullscreen unless
     * WEB is showing, hides the web preview, and records the reader read percentage at the current
     * scroll.
     */
    private void applyReaderLayoutChanges() {
        ensureReaderLayout();
        if(getCurrentViewState() != ArticlePageViewState.WEB){
            updateWebFragmentLayout(false);
        }

        setViewVisibility(getWebPreview(), View.GONE);

        ScrollView exerptView = getArticleTextScroll();
        if(exerptView != null){
            updateReaderReadPercentage(exerptView.getScrollY());
        }
    }

    /**
     * Rebuilds when the text view has no layout yet, or when the open-web button is still shown
     * but no longer applies.
     */
    private void ensureReaderLayout(){
        WrappingTextView textView = textFragment.getTextView();
        if((textView != null && textView.getLayout() == null) || needHideOpenWebButton()){
            rebuildLayout(textFragment);
        }
    }

    private boolean needHideOpenWebButton(){
        return textFragment.isOpenWebButtonVisible() && !needOpenWeb(textFragment.getHeadline());
    }

    //BaseDataHolder.VideoPosterLoadedListener
    @Override
    public void videoPosterDownloaded(BaseDataHolder holder, VideoPoster video, Exception error) {
        // The per-poster callback is invoked once and then cleared; error is not checked here, so
        // the callback receives the poster either way.
        if(video.getOnLoadCallback() != null){
            video.getOnLoadCallback().onVideoPosterLoaded(video);
            video.setOnLoadCallback(null);
        }
        video.clearImageIfMixedSoftReferenceImage();
    }

    @Override
    public void imageLoaded(BaseDataHolder holder, NewsImage image, Exception error) {
        // The same one-shot callback pattern as video posters, used for both the fragment's image
        // loader and the data holder.
        if(image.getOnLoadCallback() != null){
            image.getOnLoadCallback().onNewsImageLoaded(image);
            image.setOnLoadCallback(null);
        }
        image.clearImageIfMixedSoftReferenceImage();
    }

    /**
     * Web-only articles skip text layout and go straight to onMainArticleLayoutReady. Otherwise
     * the reader button is set for the excerpt and the layout runs asynchronously. The completion
     * checks isOnlyWebView again before applying the text, and offers a reader retry when a
     * full-text load has already failed.
     */
    protected void showMainArticle(){
        textFragment.updateText(headline);

        if(isOnlyWebView()){
            onMainArticleLayoutReady();
        }else{
            onMainArticleWillBuildLayout();
            updateReaderButtonState(ArticlePageViewState.EXCERPT);

            LayoutManager.LayoutCompletion articleBuildCompletion = new LayoutManager.LayoutCompletion() {
                @Override
                public void onLayout(Layout layout) {
                    boolean hasOpenWebView = !isOnlyWebView();
                    if(hasOpenWebView){
                        textFragment.onLayoutReady(layout, false);
                        Article mainArticleFullText = dataHolder.getMainArticleFullText();
                        if(mainArticleFullText != null && mainArticleFullText.isError()){
                            textFragment.showContinueReaderTryAgain();
                        }
                    }
                    onMainArticleLayoutReady();
                }
            };
            buildLayout(textFragment, articleBuildCompletion);
        }
    }

    protected void onMainArticleWillBuildLayout(){

    }

    /**
     * Marks the layout ready and hides progress and errors. For normal articles, EXCERPT is pushed
     * before the web-preview and web-load checks, because both read the current state, and the
     * first-layout animation runs last.
     */
    private void onMainArticleLayoutReady(){
        isArticleLayoutReady = true;
        getProgress().setVisibility(View.INVISIBLE);
        getTextErrorContainer().setVisibility(View.INVISIBLE);

        if(isOnlyWebView()){
            showOnlyWebView();
        }else {
            pushArticlePageView(ArticlePageViewState.EXCERPT);
            updateWebPreviewVisibility();
            startLoadWebViewIfNeeded();
            animateFirstLayout();
        }
    }

    protected abstract void showOnlyWebView();

    /**
     * The preview is hidden for promoted articles, articles flagged to hide the web view, and
     * while the web view is blocked in the excerpt.
     */
    protected void updateWebPreviewVisibility(){
        View webReview = getWebPreview();
        boolean shouldShowPreview = !headline.isPromoted() && !headline.isHideWebView() && !isWebViewBlocked();
        webReview.setVisibility(shouldShowPreview ? View.VISIBLE : View.GONE);
    }

    /**
     * Blocked only while EXCERPT is current and the resource flag disallows the web view inside
     * the excerpt.
     */
    private boolean isWebViewBlocked(){
        return getCurrentViewState() == ArticlePageViewState.EXCERPT && !canShowWebInExcerpt();
    }

    /**
     * Moves the web fragment's view to the fullscreen container when fullscreen or in continued
     * full text, and to the inline container otherwise. The error stub and the error view move
     * with it so they stay layered over the web view. Views are re-parented only when the web view
     * is not already in the target container.
     */
    protected void updateWebFragmentLayout(boolean isFullscreen){
        ConnectionErrorView errorView = getWebConnectionErrorView();

        boolean shouldShowWebError = isFullscreen && showErrorInWebView;
        int error = shouldShowWebError ? View.VISIBLE : View.INVISIBLE;
        if(error == View.VISIBLE){
            errorView = ensureWebConnectionErrorView(errorView);
        }

        setViewVisibility(errorView, error);

        View webView = webFragment.getView();
        FrameLayout container = isFullscreen || isContinuedFullText() ? getWebFullscreenContainer() : getWebContainer();

        boolean canRedrawWeb = webView != null && container != null;
        if(canRedrawWeb){
            if(!container.equals(webView.getParent())){
                setViewContainer(webView, container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                //error views
                setViewContainer(getWebConnectionErrorStub(), container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                setViewContainer(errorView, container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }

            webFragment.onFullscreenStateChanged(isFullscreen);
        }
    }

    protected abstract void animateFirstLayout();

    /**
     * Queries the liked and saved states through the listener and applies them. Drawables jump to
     * their final state so this initial sync does not play the selection animation.
     */
    protected void updateActionButtonsState(){
        if(headline == null){
            return;
        }

        listener.checkStoryLikedState(headline, new AppStorage.LikedStateCompletion() {
            @Override
            public void invoke(boolean isLiked, boolean isDisliked) {
                updateLikeActionButton(isLiked);
                updateDislikeActionButton(isDisliked);

                //stop animation drawables for this two states
                jumpLikeDrawablesToCurrentState();
                jumpDisikeDrawablesToCurrentState();
            }
        });
        listener.checkStorySavedState(headline, new AppStorage.SavedStateCompletion() {
            @Override
            public void invoke(boolean isSave, boolean isSaved) {
                updateSaveActionButton(isSaved, isSave);
                jumpSaveDrawablesToCurrentState();
            }
        });
    }


    /**
     * Ignored while the fullscreen web container is animating. Otherwise the button toggles: WEB
     * switches to the reader, and any other state opens the web view.
     */
    private void onToolbarReaderClick(){
        if(getWebFullscreenContainer().getAnimation() == null){
            if(getCurrentViewState() == ArticlePageViewState.WEB){
                onShowReaderClick();
            }else {
                onShowWebClick();
            }
        }
    }

    /**
     * Sets the explicit full-text flag first, so layout decisions made during hideWeb and
     * showReader treat the article as continued full text; stack entries below the top are
     * rewritten before the web view is hidden.
     */
    private void onShowReaderClick(){
        isExplicitFullText = true;
        replaceExcerptViewStateWithReader();
        hideWeb(true);
        showReader();
        getStatisticsDispatcher().openFullText(ArticlePageViewState.READER);
    }

    /**
     * Rewrites EXCERPT to READER in every entry except the top. For example, [INITIAL, EXCERPT,
     * WEB] becomes [INITIAL, READER, WEB], so returning from the web lands in the reader.
     */
    private void replaceExcerptViewStateWithReader(){
        for(int i = 0;i < viewStateStack.size() - 1;i++){
            ArticlePageViewState state = viewStateStack.elementAt(i);
            if(state == ArticlePageViewState.EXCERPT){
                viewStateStack.setElementAt(ArticlePageViewState.READER, i);
            }
        }
    }

    /**
     * Appends or applies the full text, then closes the reading interval before pushing READER, so
     * the time already spent is charged to the previous state's type.
     */
    protected void showReader() {
        if(shouldLoadFullText()){
            appendFullTextLayout();
        }else {
            applyReaderLayoutChanges();
        }

        addCurrentArticleReadTime();
        updateReaderButtonState(ArticlePageViewState.READER);
        pushArticlePageView(ArticlePageViewState.READER);
    }

    protected abstract void showWeb(boolean animateIfNeeded);

    protected abstract void hideWeb(boolean animateIfNeeded);

    public void onOpenReaderFromWebClick() {
        onToolbarReaderClick();
    }

    public void onShowWebClick(){
        showWeb(true);
        getStatisticsDispatcher().openFullText(ArticlePageViewState.WEB);
    }

    /**
     * When the web view may not stay loaded behind the excerpt, hiding it also cancels its
     * loading.
     */
    protected void onWebViewHidden() {
        if(!canShowWebInExcerpt()){
            cancelWebLoading();
        }
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    /**
     * Applies the new size to the text fragment and rebuilds the layout, since line breaks depend
     * on the font size.
     */
    private void updateTextSize(FontSize fontSize){
        textFragment.updateTextSize(fontSize);
        rebuildLayout(textFragment);
    }

    private void updateColorScheme(){
        updateColors();
        textFragment.updateColorScheme();
    }

    /**
     * Recolors the article surfaces, the web host bar, the web error view if already inflated, the
     * toolbar and action buttons, and the sticky banner from the current scheme.
     */
    protected void updateColors(){
        ArticleColorScheme colorScheme = getColorScheme();
        getArticleBackground().setBackgroundColor(colorScheme.getBgColor());
        getTextContainer().setBackgroundColor(colorScheme.getBgColor());

        ProgressBar progress = getProgress();
        ViewColorUtils.updateProgressBarColor(progress);

        getTextErrorContainer().setBackgroundColor(colorScheme.getBgColor());
        getWebFullscreenContainer().setBackgroundColor(colorScheme.getBgColor());

        TextView web = getWebHost();
        web.setBackgroundDrawable(colorScheme.getWebUrlBg());
        web.setTextColor(colorScheme.getWebUrlTextColor());

        getWebHostContainer().setBackgroundColor(colorScheme.getWebPanelBg());
        getWebContainer().setBackgroundColor(colorScheme.getWebPanelBg());

        updateWebErrorColorIfNeeded();
        updateActionBar();
        updateActionBarButtonColors();
        updateStickyBannerColors();
    }

    protected void updateActionBar() {
        int toolbarColor = getMainColorScheme().getActionBarColor();
        getAppBar().setBackgroundColor(toolbarColor);
    }

    private void updateWebErrorColorIfNeeded(){
        ConnectionErrorView webErrorView = getWebConnectionErrorView();
        if(webErrorView != null){
            updateWebErrorColor(webErrorView);
        }
    }

    private void updateWebErrorColor(View view){
        view.setBackgroundColor(getColorScheme().getBgColor());
    }

    protected void onLikeClicked(){
        likeHeadline(headline);
    }

    /**
     * The opposite button's drawables jump first, so only the pressed button animates. The hint is
     * hidden once a like is requested, and the snackbar appears only when the result is liked.
     */
    private void likeHeadline(Headline headlineToLike) {
        jumpDisikeDrawablesToCurrentState();

        if (listener != null) {
            listener.likeStory(headlineToLike, new AppStorage.LikedStateCompletion() {
                @Override
                public void invoke(boolean isLiked, boolean isDisliked) {
                    if(isLiked){
                        showLikedSnackbar();
                    }

                    updateLikeActionButton(isLiked);
                    updateDislikeActionButton(isDisliked);
                }
            });
            hideLikeHint();
        }
    }

    protected void onDislikeClicked(){
        dislikeHeadline(headline);
    }

    /**
     * Mirrors likeHeadline: the like button jumps, both buttons follow the returned state, and the
     * snackbar appears only when disliked.
     */
    private void dislikeHeadline(Headline headlineToDislike) {
        jumpLikeDrawablesToCurrentState();

        if (listener != null) {
            listener.dislikeStory(headlineToDislike, new AppStorage.LikedStateCompletion() {
                @Override
                public void invoke(boolean isLiked, boolean isDisliked) {
                    updateLikeActionButton(isLiked);
                    updateDislikeActionButton(isDisliked);
                    if(isDisliked){
                        showDislikeSnackbar();
                    }

                }
            });
            hideLikeHint();
        }
    }

    private void showLikedSnackbar(){
        final MainActivity activity = (MainActivity)getActivity();
        Snackbar snackbar = getEnsuredSnackbar();
        if(activity != null && snackbar != null){
            activity.showLikedToast(snackbar);
        }
    }

    /**
     * The snackbar action opens the mute dialog. A confirmed mute shows a second snackbar listing
     * the muted tags, and the article page view is tracked again after the dialog closes.
     */
    private void showDislikeSnackbar(){
        final MainActivity activity = (MainActivity)getActivity();
        final Snackbar snackbar = getEnsuredSnackbar();
        if(activity != null && snackbar != null){
            activity.showDislikeSnackbar(snackbar, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getStatisticsDispatcher().trackScreen(activity, "Mute");
                    activity.showMuteDialog(headline, new MainActivity.OnMuteDialogDismissListener() {
                        @Override
                        public void onDismiss(boolean isMuted, List<Tag> tags) {
                            if(isMuted){
                                activity.showDislikedSnackbar(snackbar, tags);
                            }
                            trackArticlePageView(getCurrentViewState());
                        }
                    });
                }
            });
        }
    }

    protected void onSaveClicked(){
        saveHeadline(headline);
    }

    /**
     * The snackbar shows for either returned flag, and the button is selected when either flag is
     * true.
     */
    private void saveHeadline(Headline headlineToSave) {
        if (listener != null) {
            listener.saveStory(headlineToSave, new AppStorage.SavedStateCompletion() {
                @Override
                public void invoke(boolean isSave, boolean isSaved) {
                    if(isSave || isSaved){
                        showSavedSnackbar();
                    }

                    updateSaveActionButton(isSaved, isSave);
                }
            });
        }
    }

    private void showSavedSnackbar(){
        final MainActivity activity = (MainActivity)getActivity();
        Snackbar snackbar = getEnsuredSnackbar();
        if(activity != null && snackbar != null){
            activity.showSaveToast(snackbar);
        }
    }

    protected void onShareClicked(){
        shareCurrentHeadline();
    }

    /**
     * In WEB state the share uses the page the web view last started, applied as both the sharing
     * and web URL on a ParcelUtils copy, so the current headline is left unchanged.
     */
    private void shareCurrentHeadline(){
        Headline shareHeadline = headline;
        if(getCurrentViewState() == ArticlePageViewState.WEB){
            String currentWebUrl = webFragment.getLastPageStartedUrl();
            if(currentWebUrl != null){
                shareHeadline = (Headline) ParcelUtils.copy(headline);
                shareHeadline.setSharingUrl(currentWebUrl);
                shareHeadline.setWebViewUrl(currentWebUrl);
            }
        }
        shareHeadline(shareHeadline);
    }

    private void shareHeadline(Headline headlineToShare) {
        if (listener != null) {
            listener.shareStory(headlineToShare);
        }
    }

    protected void onTextOptionsClick(){
        showTextOptions();
    }

    /**
     * Ignored before the excerpt is shown, that is, while the state is null or INITIAL.
     */
    protected void onMoreArticlesClick() {
        ArticlePageViewState currentViewState = getCurrentViewState();

        if (currentViewState != null && currentViewState != ArticlePageViewState.INITIAL) {
            showMore();
        }
    }

    @Override
    public void onContinueReading() {
        showReader();
        getStatisticsDispatcher().openFullText(ArticlePageViewState.READER);
    }

    @Override
    public void onOpenWeb() {
        showWeb(true);
        getStatisticsDispatcher().openFullText(ArticlePageViewState.WEB);
    }

    /**
     * Applies the full text when it is already loaded, offers a retry when it failed, and shows
     * progress while it is still loading; onMainArticleFullTextLoaded completes the last case.
     */
    private void appendFullTextLayout(){
        Article fullText = dataHolder.getMainArticleFullText();
        if(fullText != null){
            if(fullText.isError()){
                textFragment.showContinueReaderTryAgain();
            }else {
                showFullTextLayout(dataHolder.getMainArticleFullText());
            }
        }else {
            textFragment.showContinueReaderProgress();
        }
    }

    // ArticleTextFragment.ArticleTextFragmentListener
    @Override
    public void onTryAgain() {
        handleReaderTryAgain();
    }

    /**
     * Refreshes like, dislike and save selection and the reader button for the current state.
     */
    protected void updateActionBarButtonColors(){
        updateActionButtonsState();
        updateReaderButtonState(getCurrentViewState());
    }

    /**
     * When the image duplicates the headline's cover and the cover view already holds a bitmap,
     * that bitmap is reused and the loaded callback is posted to the main handler instead of being
     * called inline. Otherwise the image is loaded through the fragment's loader, from storage
     * files named by the article id when the article is saved; without a loader, while there is no
     * view, the request is dropped.
     */
    @Override
    public void loadImage(final NewsImage newsImage) {
        if(isCoverImage(newsImage) && coverViewHolder.image.getDrawable() instanceof BitmapDrawable){
            newsImage.setImage(((BitmapDrawable)coverViewHolder.image.getDrawable()).getBitmap());

            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    imageLoaded(newsImageLoader, newsImage, null);
                }
            });
        }else {
            if(newsImageLoader != null){
                newsImage.setForceLoadFromStorage(isSaved());
                if(isSaved()){
                    newsImage.updateStorageFileName(getActivity(), headline.getId());
                }
                newsImageLoader.loadImage(newsImage);
            }
        }
    }

    /**
     * Compares with isDuplicate against the headline's image, not the stored coverImage field.
     */
    private boolean isCoverImage(NewsImage newsImage){
        NewsImage coverImage = headline.getImage();
        return coverImage != null && coverImage.isDuplicate(getActivity(), newsImage);
    }

    public void loadNextMoreCoverage() {
        dataHolder.loadMoreCoveragePage(headline, new Loader.LoaderCompletion() {
            public void invoke(byte[] data, Exception error) {
                onMoreCoverageLoaded(error);
            }
        });
    }

    @Override
    public void loadVideoPoster(VideoPoster video) {
        if(dataHolder != null){
            dataHolder.loadVideoPoster(video);
        }
    }

    /**
     * Uses cached related articles when the holder has them; otherwise it loads them and shows the
     * result only if the load succeeded and the view still exists.
     */
    public void loadRelatedIfNeeded(){
        if(dataHolder != null){
            if(dataHolder.getRelatedArticles() != null){
                showRelated(dataHolder.getRelatedArticles());
            }else{
                dataHolder.loadRelatedArticles(headline, new Loader.LoaderCompletion() {
                    @Override
                    public void invoke(byte[] data, Exception exception) {
                        if(exception == null && getView() != null){
                            showRelated(dataHolder.getRelatedArticles());
                        }
                    }
                });
            }
        }
    }

    private void showRelated(List<Article> related){
        textFragment.showRelated(related);
    }

    /**
     * Null when the stack is empty, before the first show or restore; several callers treat null
     * like a state that is not INITIAL.
     */
    protected ArticlePageViewState getCurrentViewState(){
        return viewStateStack.size() > 0 ? viewStateStack.peek() : null;
    }

    /**
     * More than two entries are needed, because the bottom is INITIAL and the next is the first
     * real page. For example, [INITIAL, EXCERPT, WEB] has a previous state, while [INITIAL, WEB]
     * does not.
     */
    protected boolean hasPreviousViewState(){
        return viewStateStack.size() > 2;
    }

    /**
     * Updates the read percentage of the state being left before pushing. A state equal to the top
     * is neither pushed nor tracked, so repeated calls do not stack duplicates.
     */
    protected void pushArticlePageView(ArticlePageViewState pageView) {
        ArticlePageViewState currentPageView = getCurrentViewState();

        updateReadPercent();

        if(pageView != currentPageView){
            trackArticlePageView(pageView);
            viewStateStack.push(pageView);
        }
    }

    /**
     * Tracks the state that becomes current after the pop, or tracks nothing if the stack empties.
     */
    protected void popArticlePageView(){
        if(viewStateStack.size() > 0){
            viewStateStack.pop();
        }
        trackArticlePageView(getCurrentViewState());
    }

    /**
     * Only the current article is tracked, and INITIAL has no screen name, so it is never tracked.
     */
    protected void trackArticlePageView(ArticlePageViewState state){
        if(isCurrentArticleFragment() && state != null){
            String screenName = null;
            switch (state){
                case EXCERPT:
                    screenName = "Article";
                    break;
                case READER:
                    screenName = "Reader";
                    break;
                case WEB:
                    screenName = "Web";
                    break;
                case MORE:
                    screenName = "More Coverage";
                    break;
            }
            if(screenName != null){
                getStatisticsDispatcher().trackScreen(getActivity(), screenName);
            }
        }
    }

    /**
     * Returns true when the back press was handled here. In WEB, the web fragment's own history
     * goes first, then the web view is hidden if there is a state below it. If web is the only
     * page above INITIAL, it returns false so the host handles the back press. MORE closes the
     * more-coverage fragment.
     */
    public boolean onBackPressed() {
        ArticlePageViewState currentViewState = getCurrentViewState();

        if(currentViewState != null){
            switch (currentViewState){
                case WEB:
                    if(!webFragment.perfomBack()){
                        if(hasPreviousViewState()){
                            hideWeb(true);
                        }else {
                            return false;
                        }
                    }
                    return true;
                case MORE:
                    dismissMoreCoverage();
                    return true;
            }
        }

        return false;
    }

    private void updateReadPercent(){
        int scrollY = getArticleTextScroll().getScrollY();
        updateReadPercent(scrollY);
    }

    /**
     * Only EXCERPT and READER have text percentages; other states leave the values unchanged.
     */
    private void updateReadPercent(int scrollY){
        ArticlePageViewState viewStateStack = getCurrentViewState();
        if(viewStateStack == ArticlePageViewState.EXCERPT){
            updateExcerptReadPercentage(scrollY);
        }else  if(viewStateStack == ArticlePageViewState.READER){
            updateReaderReadPercentage(scrollY);
        }
    }

    @Override
    public void onWebScrollChanged(int l, int t) {
        updateWebReadPercentage(t);
    }

    private void updateReaderReadPercentage(int scrollY){
        float readPercentage = calculateTextReadPercentage(scrollY);
        currentReaderReadPercentage = Math.max(currentReaderReadPercentage, readPercentage);
    }

    private void updateExcerptReadPercentage(int scrollY){
        float readPercentage = calculateTextReadPercentage(scrollY);
        currentExcerptReadPercentage = Math.max(currentExcerptReadPercentage, readPercentage);
    }

    private void updateWebReadPercentage(int scrollY){
        float readPercentage = calculateWebReadPercentage(scrollY);
        currentWebReadPercentage = Math.max(currentWebReadPercentage, readPercentage);
    }

    /**
     * Measures how far the bottom of the viewport has reached into the text. For example, scrollY
     * 1200 plus a viewport of 800 gives 2000, and with a text bottom of 4000 the result is 50.
     */
    private float calculateTextReadPercentage(int scrollY){
        float textHeight = textFragment.getArticleTextBottom();
        return calculateReadPercentage(scrollY + getArticleTextScroll().getHeight(), textHeight);
    }

    /**
     * The web content height is reported in dips and converted to pixels; the viewport height is
     * taken from the article text scroll view.
     */
    private float calculateWebReadPercentage(int scrollY){
        float contentHeight = UIUtils.convertDipToPixels(webFragment.getWebViewContentHeight());
        return calculateReadPercentage(scrollY + getArticleTextScroll().getHeight(), contentHeight);
    }

    /**
     * Clamps the ratio to 0..1 and scales it to a percentage, so scrolling past the content end
     * reports 100.
     */
    private float calculateReadPercentage(float currentHeight, float contentHeight){
        return Math.min(Math.max(0.0f, currentHeight / contentHeight), 1.0f) * 100.0f;
    }

    @Override
    public void onWebHostChanged(String host) {
        TextView webHost = getWebHost();
        if(webHost != null){
            webHost.setText(host);
        }
    }

    /**
     * Refreshes the percentage for the state that is currently showing before returning the stored
     * maximum. Web percentages are refreshed from the web view's scroll position whatever the
     * state.
     */
    protected float getArticleReadPercentage(ArticleStatisticsType type){
        float readsPercentage = 0;
        switch (type){
            case Exerpt:
                if(ArticlePageViewState.EXCERPT.equals(getCurrentViewState())){
                    updateExcerptReadPercentage(getArticleTextScroll().getScrollY());
                }
                readsPercentage = currentExcerptReadPercentage;
                break;
            case Reader:
                if(ArticlePageViewState.READER.equals(getCurrentViewState())){
                    updateReaderReadPercentage(getArticleTextScroll().getScrollY());
                }
                readsPercentage = currentReaderReadPercentage;
                break;
            case WebView:
            case WebViewWithoutExerpt:
                updateWebReadPercentage(webFragment.getWebViewScrollY());
                readsPercentage = currentWebReadPercentage;
                break;
        }
        return readsPercentage;
    }

    /**
     * Closes the current interval, then reports each type read for more than 1000 ms together with
     * its percentage. Afterwards it zeroes the times and stops the timer, so nothing is counted
     * again until resetArticleStartReadTime runs.
     */
    protected void sendArticleUsageInfo(){
        if(isHeadlineReadyForLayout()){
            addCurrentArticleReadTime();

            Set<ArticleStatisticsType> keySet = articleReadInfo.keySet();
            for (ArticleStatisticsType type : keySet) {
                long timeForType = articleReadInfo.get(type).longValue();
                if(timeForType > 1000){
                    ArticleStatistics.getInstance(getActivity()).addArticleReadingInfo(type, headline, timeForType,
                            getArticleReadPercentage(type));
                }
            }
        }
        clearArticleReadInfo();
        currentArticleStartReadTime = 0;
    }

    /**
     * Zeroes the values but keeps the keys, which sends later time for those types to
     * ContinueReading.
     */
    private void clearArticleReadInfo(){
        for (ArticleStatisticsType pt : articleReadInfo.keySet()) {
            articleReadInfo.put(pt, 0L);
        }
    }

    /**
     * Maps the top state to a statistics type. WEB counts as WebViewWithoutExerpt for web-only
     * articles. INITIAL, MORE or an empty stack give null, and no time is recorded for them.
     */
    private ArticleStatisticsType getCurrentArticleReadType(){
        ArticlePageViewState currentViewState = getCurrentViewState();
        if(currentViewState != null){
            switch (currentViewState){
                case EXCERPT: return ArticleStatisticsType.Exerpt;
                case READER:  return ArticleStatisticsType.Reader;
                case WEB:  return isOnlyWebView() ? ArticleStatisticsType.WebViewWithoutExerpt : ArticleStatisticsType.WebView;
            }
        }
        return null;
    }

    protected void addCurrentArticleReadTime(){
        ArticleStatisticsType currentType = getCurrentArticleReadType();
        addCurrentArticleReadTime(currentType);
    }

    /**
     * A new key gets the elapsed time, and a positive key is increased by it. A key already at 0
     * (after a report or restore) leaves that type alone and adds the time to ContinueReading. For
     * example, Exerpt is reported and zeroed, then 3000 ms later ContinueReading becomes 3000
     * while Exerpt stays 0. The timer restarts only when some time was added.
     */
    private void addCurrentArticleReadTime(ArticleStatisticsType statisticsType){
        if(statisticsType == null || currentArticleStartReadTime == 0) return;

        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - currentArticleStartReadTime;

        if(timeDiff > 0){
            if(!articleReadInfo.containsKey(statisticsType)){
                articleReadInfo.put(statisticsType, timeDiff);
            }else{
                if(articleReadInfo.get(statisticsType) > 0){
                    articleReadInfo.put(statisticsType, articleReadInfo.get(statisticsType) + timeDiff);
                }else{
                    if(!articleReadInfo.containsKey(ArticleStatisticsType.ContinueReading)){
                        articleReadInfo.put(ArticleStatisticsType.ContinueReading, timeDiff);
                    }else{
                        articleReadInfo.put(ArticleStatisticsType.ContinueReading, articleReadInfo.get(ArticleStatisticsType.ContinueReading) + timeDiff);
                    }
                }
            }
            resetArticleStartReadTime();
        }
    }

    protected void resetArticleStartReadTime(){
        currentArticleStartReadTime = System.currentTimeMillis();
    }

    private void trackRead(){
        trackingHolder.trackRead(headline);
    }

    /**
     * Text fragment images in order; a ParcelUtils copy of the cover is put first only while the
     * cover view is shown, matching the image the user can see.
     */
    private List<NewsImage> getImageGalleryContent(){
        List<NewsImage> images = new ArrayList<NewsImage>(textFragment.getGalleryImages());
        if(coverImage != null && coverViewHolder.root.isShown()){
            images.add(0, (NewsImage) ParcelUtils.copy(coverImage));
        }
        return images;
    }

    private static final String GALLERY_TAG = "gallery";

    /**
     * The start index comes from indexOf, so it depends on NewsImage equality and is -1 when the
     * image is not in the list. Closing the gallery re-tracks orientation and the current page
     * view, but only if the view still exists.
     */
    @Override
    public void showImageGallery(NewsImage newsImage) {
        List<NewsImage> images = getImageGalleryContent();
        int index = images.indexOf(newsImage);

        ArticleImageGalleryFragment gallery = new ArticleImageGalleryFragment();
        gallery.setImages(images, index);
        gallery.show(getChildFragmentManager(), GALLERY_TAG);
        gallery.setOnCloseListener(new ArticleGalleryFragment.OnCloseListener() {
            @Override
            public void onClose() {
                if (getView() != null) {
                    trackArticleOrientation();
                    trackArticlePageView(getCurrentViewState());
                }
            }
        });

        trackGalleryOrientation();
    }

    /**
     * Image and video galleries share one tag, so this is true for either.
     */
    public boolean isGalleryVisible() {
        return getChildFragmentManager().findFragmentByTag(GALLERY_TAG) != null;
    }

    private void trackGalleryOrientation(){
        trackOrienation("Gallery");
    }

    private void trackArticleOrientation(){
        trackOrienation("Article");
    }

    private void trackOrienation(String screenName){
        N360StatisticsDispatcher
                .getProxy(getActivity())
                .startOrientationChange(screenName, UIUtils.isLandscape(getContext()));
    }

    @Override
    public void showVideo(Video video) {
        ArticleVideoGalleryFragment gallery = new ArticleVideoGalleryFragment();
        gallery.setYoutubeInstalled(isYoutubeInstalled());
        gallery.setVideo(video);
        gallery.show(getChildFragmentManager(), GALLERY_TAG);
        gallery.setOnCloseListener(new ArticleGalleryFragment.OnCloseListener() {
            @Override
            public void onClose() {
                trackArticlePageView(getCurrentViewState());
            }
        });
    }

    @Override
    public void onPartnerRootClick() {
        showTag(headline.getSource(), null);
    }

    /**
     * Layout changes reported by the text fragment are rebuilt only after the first layout is
     * done; before that, showMainArticle builds it.
     */
    @Override
    public void onLayoutInvalidated(ArticleTextFragment textFragment) {
        if(isArticleLayoutReady){
            rebuildLayout(textFragment);
        }
    }

    @Override
    public void onSummaryWillExpand() {
        getStatisticsDispatcher().openSummary();
    }

    @Override
    public void showTag(Tag tag, Point point) {
        ArticleFragmentListener listener = getListener();
        if(listener != null){
            listener.openTag(tag, point);
        }
    }

    private static final String MOREFRAGMENT_TAG = "moreFragmentTag";

    /**
     * Reattaches the listener and refreshes the list of a more-coverage fragment that survived
     * recreation, and pushes MORE only when that fragment exists.
     */
    private void restoreMore(){
        MoreCoverageFragment moreFragment = (MoreCoverageFragment) getChildFragmentManager().findFragmentByTag(MOREFRAGMENT_TAG);
        if(moreFragment != null){
            pushArticlePageView(ArticlePageViewState.MORE);
            moreFragment.setListener(this);
            moreFragment.updateList(dataHolder.getMoreCoverage(), dataHolder.isNextMoreCoveragePageAvailable(), null);
        }
    }

    /**
     * Closes the reading interval, pushes MORE, and adds the fragment, executing at once so
     * findFragmentByTag finds it straight after; commitAllowingStateLoss lets this run after state
     * is saved.
     */
    @Override
    public void showMore() {
        addCurrentArticleReadTime();
        pushArticlePageView(ArticlePageViewState.MORE);

        MoreCoverageFragment moreFragment = new MoreCoverageFragment();
        moreFragment.setListener(this);
        moreFragment.updateList(dataHolder.getMoreCoverage(), dataHolder.isNextMoreCoveragePageAvailable(), null);

        getChildFragmentManager()
                .beginTransaction()
                .add(moreFragment, MOREFRAGMENT_TAG)
                .commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
    }

    @Override
    public void loadNextMoreCoverage(MoreCoverageFragment fragment) {
        loadNextMoreCoverage();
    }

    /**
     * Removes the tagged fragment and pops MORE, which re-tracks the state underneath.
     */
    private void dismissMoreCoverage(){
        MoreCoverageFragment moreFragment = (MoreCoverageFragment) getChildFragmentManager().findFragmentByTag(MOREFRAGMENT_TAG);
        getChildFragmentManager().beginTransaction().remove(moreFragment).commitAllowingStateLoss();
        popArticlePageView();
    }

    /**
     * Statistics record whether the related item was opened from the reader or the excerpt, based
     * on whether the current headline carries full text.
     */
    @Override
    public void showRelatedHeadline(ArticleTextFragment fragment, Headline headline) {
        ArticlePageViewState viewState = getHeadline().isFullText() ? ArticlePageViewState.READER : ArticlePageViewState.EXCERPT;

        getStatisticsDispatcher().openArticle(ArticleOpenEventPlace.RELATED, headline.getElementNames(), null, headline.getWebViewUrl(), headline.getTitle());
        getStatisticsDispatcher().openRelated(viewState, ArticleRelatedType.ArticleRelatedTypeStory);

        showHeadlineExclusively(headline);
    }

    @Override
    public void showMoreCoverageHeadline(MoreCoverageFragment fragment, Headline headline) {
        dismissMoreCoverage();
        trackOpenArticle(ArticleOpenEventPlace.MORE_COVERAGE);
        showHeadlineExclusively(headline);
    }

    /**
     * Opening goes through ExclusiveActionManager.handleExclusiveAction rather than calling
     * showHeadline directly.
     */
    protected void showHeadlineExclusively(final Headline moreCoverageHeadline){
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            public void run() {
                showHeadline(moreCoverageHeadline);
            }
        });
    }

    private void showHeadline(Headline headline){
        GApp.instance.trackRevenueIfNeeded(headline);
        ArticleFragmentListener listener = getListener();
        if(listener != null){
            listener.openArticle(headline);
        }
    }

    /**
     * Visibility is changed only when it differs. The icon is refreshed only while the button is
     * visible, and shows the mode the button will switch to.
     */
    protected void updateReaderButtonState(ArticlePageViewState viewState) {
        View button = getReaderButton();

        if(button == null) return;

        boolean shouldShowReader = shouldShowReaderButton(viewState);
        int buttonVisibility = shouldShowReader ? View.VISIBLE : View.INVISIBLE;
        if(button.getVisibility() != buttonVisibility){
            button.setVisibility(buttonVisibility);
        }

        if(shouldShowReader){
            updateReaderActionButton(viewState == ArticlePageViewState.READER);
        }
    }

    /**
     * In READER the button offers the web view unless the headline hides it; in WEB it offers the
     * reader only when full text is allowed. Every other state, and a headline that is not ready,
     * hides the button.
     */
    protected boolean shouldShowReaderButton(ArticlePageViewState viewState){
        if(isHeadlineReadyForLayout()){
            if(viewState == ArticlePageViewState.READER){
                boolean isHideWebView = headline.isHideWebView();
                return !isHideWebView;
            }else if(viewState == ArticlePageViewState.WEB){
                return isFullTextAllowed();
            }
        }
        return false;
    }

    /**
     * A headline without a source counts as allowing full text; otherwise the source must allow
     * the reader in the web view or with the article.
     */
    private boolean isFullTextAllowed(){
        boolean isFullTextPublisher = false;
        if(isHeadlineReadyForLayout()){
            Source source = headline.getSource();
            if(source == null || source.isShowReaderInWebView() || source.isShowReaderWithArticle()){
                isFullTextPublisher = true;
            }
        }
        return isFullTextPublisher;
    }

    protected final boolean isOnlyWebView(){
        return headline.isOnlyWebView();
    }

    /**
     * Storage changes may arrive off the main thread, so handling is posted. Only article changes
     * with a sync type and this headline's id are applied, and only while the view exists.
     */
    @Override
    public void onChange(final SaveListener.SaveListenerParams params) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(getView() != null && params.commandClass == Article.class && params.syncType != null && headline.getId() == params.id){
                    switch (params.syncType) {
                        case Liked:
                            updateLikeActionButton(params.isAdded() || params.isSaved());
                            break;
                        case Saved:
                            updateSaveActionButton(params.isSaved(), params.isAdded());
                            break;
                    }
                }
            }
        });
    }

    private void jumpLikeDrawablesToCurrentState(){
        ImageView likeButton = getLikeButton();
        if(likeButton != null){
            likeButton.jumpDrawablesToCurrentState();
        }
    }

    /**
     * Selection is set only when it changes, so repeated syncs do not restart the selection
     * drawable.
     */
    protected void updateLikeActionButton(boolean liked) {
        ImageView likeButton = getLikeButton();
        if(likeButton != null && likeButton.isSelected() != liked){
            likeButton.setSelected(liked);
        }
    }

    private void jumpDisikeDrawablesToCurrentState(){
        View likeButton = getDislikeButton();
        if(likeButton != null){
            likeButton.jumpDrawablesToCurrentState();
        }
    }

    protected void updateDislikeActionButton(boolean disliked) {
        View dislikeButton = getDislikeButton();
        if(dislikeButton != null && dislikeButton.isSelected() != disliked){
            dislikeButton.setSelected(disliked);
        }
    }

    protected void updateSaveActionButton(boolean saved, boolean added) {
        ImageView saveButton = getSaveButton();
        if(saveButton != null){
            boolean toBeSelected = saved || added;
            if(saveButton.isSelected() != toBeSelected){
                saveButton.setSelected(toBeSelected);
            }
        }
    }

    private void jumpSaveDrawablesToCurrentState(){
        ImageView saveButton = getSaveButton();
        if(saveButton != null){
            saveButton.jumpDrawablesToCurrentState();
        }
    }

    /**
     * In reader mode the web label is shown and the reader label hidden, so the button names the
     * other mode.
     */
    protected void updateReaderActionButton(boolean readerMode) {
        if(getReaderButton() != null){
            getReaderText().setVisibility(readerMode ? View.INVISIBLE : View.VISIBLE);
            getWebText().setVisibility(readerMode ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Opens the dialog with the stored font size and the app's color scheme; its callbacks come
     * back to the two listener methods below.
     */
    protected void showTextOptions(){
        if (!isFinishing()) {
            SettingsManager settings = SettingsManager.getInstance(getActivity());
            FontSize currentSize = settings.getFontSize();

            TextOptionsDialog optionsDialog = new TextOptionsDialog(getActivity(), currentSize, GApp.instance.getColorScheme());
            optionsDialog.setListener(this);
            optionsDialog.show();
        }
    }

    //TextOptionsDialog.TextOptionsDialogListener
    @Override
    public void onFontSizeChanged(TextOptionsDialog dialog, FontSize fontSize) {
        // The size is persisted before the relayout, so later layouts built from settings use the
        // new value.
        SettingsManager.getInstance(getActivity()).setFontSize(fontSize);
        updateTextSize(fontSize);
    }

    //TextOptionsDialog.TextOptionsDialogListener
    @Override
    public void onColorSchemeChanged(TextOptionsDialog dialog, ColorScheme colorScheme) {
        // Only sets the global scheme and records the color mode; the recoloring reaches this
        // fragment through onColorSchemeChanged.
        GApp.instance.setColorScheme(colorScheme);
        getStatisticsDispatcher().updateColorMode(ColorSchemeManager.getColorModeType(colorScheme));
    }

    // ArticleTextFragment.ArticleTextFragmentListener
    @Override
    public void onPromoAddToHomeClick(String trackingCode) {
        // Only adds, because it is skipped when the source is already on home; the headline id is
        // passed as the tracking code in text form.
        if(!isSourceAddedToHome() && headline != null){
            toogleSourceCategory(headline.getId() + "");
            updateAddToHomeButtonsState();
        }
    }

    private void updateAddToHomeButtonsState(){
        textFragment.updateAddToHomePromoViews();
    }

    /**
     * Works on ParcelUtils.copy of the source with the tracking code set. An index of 0 or more
     * means the source is already a theme, so it is removed; otherwise it is added. The index goes
     * to the snackbar, which the undo for a removal uses.
     */
    protected void toogleSourceCategory(String trackingCode){
        Profile profile = getProfile();
        if(headline != null && headline.getSource() != null && profile != null) {
            Source source = (Source) ParcelUtils.copy(headline.getSource());
            source.setTrackingCode(trackingCode);

            int i = getProfileHolder().getProfileThemeIndex(source);
            boolean remove = i >= 0;

            if(remove){
                profile.removeTheme(source);
                getStatisticsDispatcher().themeDelete(source.getName(), ThemePlace.ThemePlaceArticle);
            }else{
                profile.addTheme(source);
                getStatisticsDispatcher().themeAdd(source.getName(), null, ThemePlace.ThemePlaceArticle);
            }
            showThemeEditSnackbar(source, i, remove);
        }
    }

    /**
     * A removal shows an undo snackbar that refreshes the promo buttons when its runnable runs; an
     * addition shows a confirmation only.
     */
    private void showThemeEditSnackbar(Theme theme, int index, boolean removed){
        ThemeEditSnackbarBuilder themeStatusSnackbar = new ThemeEditSnackbarBuilder(getActivity());
        themeStatusSnackbar.setTheme(theme, index);
        if (removed) {
            themeStatusSnackbar.showUndoDelete(getEnsuredSnackbar(), new Runnable() {
                @Override
                public void run() {
                    updateAddToHomeButtonsState();
                }
            });
        } else {
            themeStatusSnackbar.showAdded(getEnsuredSnackbar());
        }
    }

    @Override
    public boolean isSourceAddedToHome() {
        Profile profile = getProfile();
        // False when there is no headline, source or profile.
        return headline != null && headline.getSource() != null && profile != null ? profile.contains(headline.getSource()) : false;
    }

    @Override
    public void onProfileHolderStateChanged() {
        // Posted because profile changes may come from another thread; the promo views read the
        // profile again when updated.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                textFragment.updateAddToHomePromoViews();
            }
        });
    }

    /**
     * A null value means not checked yet; the result is computed once per fragment instance and
     * then reused.
     */
    Boolean isYoutubeInstalled = null;

    public boolean isYoutubeInstalled(){
        if(isYoutubeInstalled == null){
            isYoutubeInstalled = YouTubeIntents.isYouTubeInstalled(getActivity());
        }
        return isYoutubeInstalled;
    }

    /**
     * In pager mode it asks MainActivity which fragment is current, so it assumes that host
     * activity; with no activity it returns false.
     */
    protected boolean isCurrentArticleFragment(){
        return isSingleArticle() ||
                (getActivity() != null && equals(((MainActivity)getActivity()).getCurrentArticleFragment()));
    }

    /**
     * On becoming current it restarts timing, starts the web load, makes the root visible, records
     * open, revenue, page view, impression and read, and resumes the banner. On losing focus it
     * reports usage if a timer was running, cancels web loading and pauses the banner.
     */
    public void onCurrentArticleFragmentChanged(){
        hideSnackBarPopup();
        removeTextSelection();

        if(isCurrentArticleFragment()){
            resetArticleStartReadTime();
            startLoadWebViewIfNeeded();

            if(getRootView().getVisibility() != View.VISIBLE){
                setRootViewVisibility(View.VISIBLE);
            }

            trackOpenArticle(ArticleOpenEventPlace.SWIPE);
            GApp.instance.trackRevenueIfNeeded(headline);
            trackArticlePageView(getCurrentViewState());
            trackImpression();
            trackRead();
            loadStickyBannerIfNeeded(headline);
        }else{
            if(currentArticleStartReadTime != 0){
                sendArticleUsageInfo();
            }

            cancelWebLoading();

            if(stickyBannerHolder != null){
                stickyBannerHolder.pause();
            }
        }
    }

    private void cancelWebLoading(){
        webFragment.cancelLoading();
    }

    /**
     * Promoted articles also report a promo open.
     */
    private void trackOpenArticle(ArticleOpenEventPlace place){
        Headline headline = this.headline;
        getStatisticsDispatcher().openArticle(place, headline.getElementNames(), null,  headline.getWebViewUrl(), headline.getTitle());

        if(headline.isPromoted()){
            getStatisticsDispatcher().openPromoArticle();
        }
    }

    private boolean shouldHideOnOffscreen(){
        return !Constants.SUPPORT_LOLLIPOP;
    }

    /**
     * While the root is hidden, the fragment view takes the article background so the page does
     * not show through as blank; the background is cleared once the root is visible.
     */
    private void setRootViewVisibility(int visibility){
        View fragmentView = getView();
        if(fragmentView != null){
            boolean hasBg = visibility != View.VISIBLE;
            getRootView().setVisibility(visibility);
            fragmentView.setBackgroundDrawable(hasBg ? getArticleBackground().getBackground() : null);
        }
    }

    private void trackImpression(){
        if(listener != null){
            List<Headline> headlines = new ArrayList<Headline>();
            headlines.add(headline);
            listener.sendSeenImpressions(headlines);
        }
    }

    private void removeTextSelection(){
        textFragment.removeTextSelection();
    }

    /**
     * Shows the hint only while it has never been displayed. Afterwards it sets the swipe hint to
     * wait for the next launch; for example, at launch count 7 the swipe hint needs a count of 8
     * or more.
     */
    private void postShowLikeHint(){
        if(canShowLikeHint() && shouldShowLikeHint()){
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(getView() != null){
                        showLikeHint();

                        SettingsManager settingsManager = SettingsManager.getInstance(getActivity());

                        settingsManager.incrementHintDisplayCount(SettingsManager.HintType.ARTICLE_LIKE);
                        settingsManager.setNextArticleSwipeHintSessionCount(settingsManager.getLaunchesCount() + 1);
                    }
                }
            });
        }
    }

    /**
     * After showing, the display counter stops this hint from appearing again, since
     * shouldShowSwipeHint requires a count of 0.
     */
    private void postShowSwipeHint(){
        if(canShowSwipeHint() && shouldShowSwipeHint()){
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(getView() != null){
                        showSwipeHint();

                        SettingsManager.getInstance(getActivity())
                                .incrementHintDisplayCount(SettingsManager.HintType.ARTICLE_SWIPE);
                    }
                }
            });
        }
    }

    /**
     * Places the hint below the buttons when they are in the upper half of the window, and above
     * otherwise by subtracting its measured height. It is centered horizontally on the point but
     * kept at least the edge margin from the left. For example, x 600 and width 400 give a left
     * margin of 400, while x 150 gives -50, which is raised to the margin. It is shown with 4000.
     */
    private void showLikeHint(){
        HintView hintView = getEnsuredLikeHint();

        TextView textView = (TextView)hintView.findViewById(R.id.text);
        textView.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());

        Point hintPoint = getLikeHintPoint();

        boolean showTop = hintPoint.y < UIUtils.getWindowHeight(getActivity()) / 2;
        if(showTop) {
            hintView.setBackgroundResource(R.drawable.hint_bg_square_top);
        } else {
            hintView.setBackgroundResource(R.drawable.hint_bg_square_bottom);
        }

        hintView.measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED));

        int leftMargin = hintPoint.x - hintView.getMeasuredWidth() / 2;

        int margin = getResources().getDimensionPixelOffset(R.dimen.hint_toolbar_top_offset);
        leftMargin = Math.max(margin, leftMargin);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)hintView.getLayoutParams();
        params.leftMargin = leftMargin;
        params.topMargin = hintPoint.y;
        if(!showTop){
            params.topMargin -= hintView.getMeasuredHeight();
        }
        hintView.setLayoutParams(params);

        hintView.show(4000);
    }

    /**
     * x is the midpoint between the dislike button's left edge and the like button's right edge. y
     * sits an offset inside the like button's bottom edge when it is in the upper half of the
     * window, and an offset below its top edge otherwise. The same Rect is reused for both
     * buttons.
     */
    private Point getLikeHintPoint(){
        Rect rect = new Rect();

        getDislikeButton().getGlobalVisibleRect(rect);
        int x = rect.left;

        getLikeButton().getGlobalVisibleRect(rect);
        x = (x + rect.right) / 2;

        int edgeOffset = getResources().getDimensionPixelOffset(R.dimen.hint_toolbar_top_offset);
        int y = rect.top < UIUtils.getWindowHeight(getActivity()) / 2 ? rect.bottom - edgeOffset : rect.top + edgeOffset;

        return new Point(x, y);
    }

    private void showSwipeHint(){
        HintView hintView = getEnsuredSwipeHint();

        TextView textView = (TextView)hintView.findViewById(R.id.text);
        textView.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());

        hintView.show(4000);
    }

    private void hideLikeHint(){
        HintView likeHint = getLikeHint();
        if(likeHint != null){
            likeHint.setVisibility(View.GONE);
        }
    }

    /**
     * Requires the dislike button and an activated app bar, besides the common rule that no hint
     * is showing and this is the current article.
     */
    private boolean canShowLikeHint(){
        return canShowArticleHint() &&
                getDislikeButton() != null &&
                getAppBar().isActivated();
    }

    private boolean shouldShowLikeHint(){
        SettingsManager settingsManager = SettingsManager.getInstance(getActivity());
        return settingsManager.getHintDisplayCount(SettingsManager.HintType.ARTICLE_LIKE) == 0;
    }

    private boolean canShowSwipeHint(){
        return canShowArticleHint();
    }

    /**
     * Applies only in pager mode, only if the swipe hint was never shown, and only once the launch
     * count reaches the value set after the like hint.
     */
    private boolean shouldShowSwipeHint(){
        SettingsManager settingsManager = SettingsManager.getInstance(getActivity());
        int launchesCount = settingsManager.getLaunchesCount();
        int nextSwipeHintLaunchesCount = settingsManager.getNextArticleSwipeHintSessionCount();

        return !isSingleArticle() &&
                settingsManager.getHintDisplayCount(SettingsManager.HintType.ARTICLE_SWIPE) == 0 &&
                launchesCount >= nextSwipeHintLaunchesCount;
    }

    /**
     * At most one article hint is on screen at a time, and only on the current article.
     */
    private boolean canShowArticleHint(){
        return !isViewShown(getLikeHint()) && !isViewShown(getSwipeHint()) && isCurrentArticleFragment();
    }

    /**
     * The holder is created once, and only for supported articles; later calls resume the existing
     * holder.
     */
    private void loadStickyBannerIfNeeded(Headline headline){
        if(stickyBannerHolder == null){
            if(shouldSupportStickyBanner(headline)){
                setupStickyBanner();
            }
        }else{
            stickyBannerHolder.resume();
        }
    }

    private void setupStickyBanner(){
        stickyBannerHolder = new SingleAdvertisementHolder("Sticky", AdSize.BANNER);
        stickyBannerHolder.setListener(this);
        stickyBannerHolder.loadIfNeeded(getContext());
    }

    private void updateStickyBannerColors(){
        StickyBannerViewHolder stickyBannerViewHolder = getStickyBannerViewHolder();
        if(stickyBannerViewHolder != null){
            int color = getColorScheme().getStickyBannerBackgroundColor();
            stickyBannerViewHolder.parent.setBackgroundColor(color);
        }
    }

	private static boolean shouldSupportAdvertisement(Context context){
        return SettingsManager.getInstance(context).isServiceSettingsSupportAdvertisement();
    }

    protected boolean shouldSupportStickyBanner(Headline headline){
        return shouldSupportStickyBanner(getContext(), headline);
    }

    /**
     * All of these must hold: the source is in the first-party id list, the device is a
     * smartphone, service settings allow ads, and the resource flag enables the banner. It is
     * static so callers can check without a fragment, and getLayoutOptions uses it to reserve
     * space in the layout.
     */
    public static boolean shouldSupportStickyBanner(Context context, Headline headline){
        Source source = headline != null ? headline.getSource() : null;
        return source != null && isFirstPartySource(context, source)
                    && DeviceManager.getInstance(context).isSmartphone()
                    && shouldSupportAdvertisement(context)
                    && context.getResources().getBoolean(R.bool.sticky_banner_enabled);
    }

    /**
     * Looks the source id up in the first_party_source_ids integer array, cast to int for the
     * comparison.
     */
    private static boolean isFirstPartySource(Context context, Source source){
        int[] sources = context.getResources().getIntArray(R.array.first_party_source_ids);
        return Ints.contains(sources, (int)source.getId());
    }

    /**
     * A banner that loads while the fragment is not resumed is not shown here.
     */
    @Override
    public void onBannerLoadSuccess(SingleAdvertisementHolder holder, PublisherAdView bannerView) {
        if(isResumed()){
            showStickyBanner(bannerView);
        }
    }

    /**
     * 0 unless the banner container is visible, so layouts leave no gap before a banner loads.
     */
    protected int getStickyBannerHeight(){
        StickyBannerViewHolder bannerViewHolder = getStickyBannerViewHolder();
        boolean isVisible = bannerViewHolder != null && bannerViewHolder.container.getVisibility() == View.VISIBLE;
        return isVisible ? getResources().getDimensionPixelOffset(R.dimen.sticky_banner_height) : 0;
    }

    /**
     * The banner view is added only when it is not already in the container, so repeated loads do
     * not add it twice.
     */
    protected void showStickyBanner(PublisherAdView bannerView){
        StickyBannerViewHolder stickyBannerViewHolder = getStickyBannerViewHolder();

        stickyBannerViewHolder.container.setVisibility(View.VISIBLE);

        if(bannerView.getParent() != stickyBannerViewHolder.container){
            stickyBannerViewHolder.addStickyBanner(bannerView);
        }
    }

    public ArticleFragmentListener getListener() {
        return listener;
    }

    public void setListener(ArticleFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * May be null; like, dislike, save, share and impressions check it, while
     * updateActionButtonsState calls it directly.
     */
    private ArticleFragmentListener listener;

    /**
     * Host callbacks: storage queries and updates report their result through AppStorage
     * completions, and navigation to articles and tags is left to the host.
     */
    public interface ArticleFragmentListener {
        void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion completion);
        void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion completion);
        void likeStory(Headline headline, AppStorage.LikedStateCompletion completion);
        void dislikeStory(Headline headline, AppStorage.LikedStateCompletion completion);
        void saveStory(Headline headline, AppStorage.SavedStateCompletion completion);
        void shareStory(Headline headline);
        void sendSeenImpressions(List<Headline> headlines);
        boolean canAnimateCover();
        void openArticle(Headline headline);
        void openTag(Tag tag, Point point);
    }

}
