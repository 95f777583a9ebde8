/*
 * Shows an article's source page in a WebView behind a progress overlay, and reports host changes,
 * scrolls, taps and open-in-reader clicks to an ArticleWebFragmentListener. loadUrl builds the web
 * view on demand through recreateWebView, records the requested address and its path, shows the
 * overlay and starts loading. The WebViewClient and WebChromeClient callbacks are posted to the
 * main thread; they follow redirects and fade the overlay out when the requested page finishes or
 * its progress passes a threshold. A touch layer over the page turns taps and upward flings into
 * onShowWebClick while not fullscreen; in fullscreen it is hidden, the web view becomes focusable
 * and the open-in-reader button fades in. Only mRequestUrl is saved in instance state, and it is
 * reloaded once the view state is restored.
 */
package com.torberel.news360app.controller.article;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.model.deprecated.web.OriginalWebViewClient;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.ui.view.ScrollTrackingWebView;
import com.torberel.news360app.utils.ViewColorUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class ArticleWebFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener {

    /**
     * Loaded by cancelLoading to empty the page; shouldHandleUrl ignores it and canGoBack refuses
     * to step back onto it.
     */
    private static final String CLEAR_URL = "about:blank";

    private static final String REQUEST_URL_KEY = "mRequestUrl";

    private ScrollTrackingWebView webView;

    /**
     * -1 means no article is set, and loadUrl then sends no Referer header.
     */
    private long articleId = -1;

    /**
     * Last address passed through loadUrl; a repeat call with the same address is skipped until
     * clearWebView resets this to null.
     */
    private String originalRequestUrl;
    /**
     * Current target address, which redirects and client navigations overwrite; it is the value
     * saved in instance state and reloaded after a render process crash.
     */
    private String mRequestUrl;
    /**
     * Path of originalRequestUrl; with JavaScript on, only URLs containing it count as navigations
     * of the requested page.
     */
    private String requestPath;
    /**
     * Host last reported; onPageNavigatedEvent reacts only when the host differs from it, and
     * loadUrl resets it to null so the first host of a new load is reported.
     */
    private String lastHost;
    private String lastPageStartedUrl;
    private boolean isFullscreen;
    private boolean isOpenInReaderVisible;
    /**
     * When set, the loading title is left empty instead of naming the host.
     */
    private boolean isLoadingRestricted;

    private ArticleWebFragmentListener listener;

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    private ApplicationColorScheme getAppColorScheme() {
        return ColorSchemeManager.getInstance(getActivity()).getApplicationColorScheme();
    }

    public ArticleColorScheme getColorScheme() {
        return getAppColorScheme().getArticleColorScheme();
    }

    public ViewGroup getContentView() {
        return (ViewGroup) getView();
    }

    public ScrollTrackingWebView getWebView() {
        return webView;
    }

    public View getProgressContainer() {
        return getChildView(R.id.progress_container);
    }

    public TextView getLoadingTitle() {
        return (TextView) getChildView(R.id.loading_title);
    }

    public View getOpenInReaderView() {
        return getChildView(R.id.open_in_reader);
    }

    public View getTouchLayer() {
        return getChildView(R.id.touch_layer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restoreStateIfNeeded(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article_web, null);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The overlay starts hidden; loadUrl makes it visible when a load begins.
        getProgressContainer().setVisibility(View.INVISIBLE);
        getOpenInReaderView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOpenReaderFromWebClick();
                }
            }
        });
        // A single tap, or a fling whose end is more than 20 dp above its start, is forwarded as
        // onShowWebClick. For example, a fling from y=500 to y=400 moves up 100 px, which exceeds
        // 20 dp (40 px at density 2), while a downward fling gives a negative difference and is
        // ignored.
        final GestureDetectorCompat detector = new GestureDetectorCompat(rootView.getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onShowWebClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1.getY() - e2.getY() > UIUtils.convertDipToPixels(20)) {
                    onShowWebClick();
                }
                return true;
            }

            // Returning true on the down event lets the detector receive the rest of the gesture,
            // without which tap and fling would never be reported.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        getTouchLayer().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On the first touch the parents are told not to intercept, so a scrolling parent
                // cannot take over a gesture meant for this layer.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return detector.onTouchEvent(motionEvent);
            }
        });

        // Registered here and removed in onDestroyView, so color changes only reach the fragment
        // while its view exists.
        getColorSchemeManager().addListener(this);
        updateColorScheme();
        updateOpenInReaderVisibility();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // mRequestUrl was read back in onCreate; reloading waits until the view exists because
        // loadUrl needs the content view to add the web view.
        if (mRequestUrl != null) {
            loadUrl(mRequestUrl);
        }
    }

    private void restoreStateIfNeeded(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    private void restoreState(final Bundle savedInstanceState) {
        mRequestUrl = savedInstanceState.getString(REQUEST_URL_KEY);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveState(outState);
    }

    private void saveState(final Bundle savedInstanceState) {
        savedInstanceState.putString(REQUEST_URL_KEY, mRequestUrl);
    }

    /**
     * Also called from the gesture detector, so it must tolerate a missing listener.
     */
    void onShowWebClick() {
        if (listener != null) {
            listener.onShowWebClick();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The web view is destroyed while the view tree still exists, so it can be detached from
        // its parent first.
        destroyWebView();
        getColorSchemeManager().removeListener(this);
        getTouchLayer().setOnTouchListener(null);
    }

    public void destroyWebView() {
        if (webView != null) {
            Log.d("N360WebView", "Destroying web view @" + webView.hashCode());
            // When SUPPORT_KIT_KAT is false, the software layer set in recreateWebView is reset
            // before destruction.
            if (!Constants.SUPPORT_KIT_KAT) {
                webView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            // Clearing resets originalRequestUrl, so a later loadUrl with the same address loads
            // again instead of being skipped.
            clearWebView();
            webView.setOnScrollChangedListener(null);
            webView.destroy();
            // A null web view makes the next loadUrl build a new one.
            webView = null;
        }
    }

    /**
     * Replaces any existing web view with a new one, configures it and adds its listeners. It
     * returns without building anything when the fragment has no view, so callers must check for a
     * null web view afterwards.
     */
    public void recreateWebView() {
        destroyWebView();

        if (getView() == null) return;

        webView = new ScrollTrackingWebView(getActivity(), null);

        // The web view only takes focus in fullscreen; otherwise the touch layer above it receives
        // the taps.
        setWebViewFocusable(isFullscreen);

        // The JavaScript setting also changes which URLs shouldHandleUrl accepts.
        webView.getSettings().setJavaScriptEnabled(SettingsManager.getInstance(getActivity()).isJavaScriptEnabled());
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);

        if (!Constants.SUPPORT_KIT_KAT) {
            webView.setInitialScale(1);
        }
        if (!Constants.SUPPORT_JELLY_BEAN_MR1) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (Constants.SUPPORT_LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        if (Constants.SUPPORT_OREO) {
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }

        webView.setWebViewClient(new OriginalWebViewClient() {
            private boolean shouldHandleUrl(WebView view, String url) {
                return !CLEAR_URL.equals(url) && (!view.getSettings().getJavaScriptEnabled() || url.contains(requestPath));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("N360WebView", "@" + view.hashCode() + " shouldOverrideUrlLoading: " + url);
                if (shouldHandleUrl(view, url)) {
                    // A navigation of the requested page becomes the new target before the base
                    // client decides whether to override it.
                    mRequestUrl = url;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                if (shouldHandleUrl(view, url)) {
                    // Work is posted to the main thread and runs only if the fragment still has a
                    // view, so nothing touches destroyed views.
                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                Log.d("N360WebView", "@" + view.hashCode() + " onPageStarted: " + url);
                                // Remembered so onPageFinished can tell whether the finished load
                                // began at the requested address.
                                lastPageStartedUrl = url;
                                onPageNavigatedEvent(view, url);
                            }
                        }
                    });
                }
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                if (shouldHandleUrl(view, url)) {
                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                Log.d("N360WebView", "@" + view.hashCode() + " onPageFinished: " + url);
                                // Decoding all three lets a percent-encoded and a plain form of
                                // the same address compare equal.
                                String decodedUrl = decodeUrl(url);
                                String decodedRequestUrl = mRequestUrl != null ? decodeUrl(mRequestUrl) : null;
                                String decodedLastPageStartedUrl = lastPageStartedUrl != null ? decodeUrl(lastPageStartedUrl) : null;
                                if (isProgressContainerVisible()) {
                                    if (decodedRequestUrl != null && decodedRequestUrl.equals(decodedLastPageStartedUrl)) {
                                        // A finished page outside the requested URL is a redirect: load it explicitly
                                        if (!decodedUrl.startsWith(decodedRequestUrl)) {
                                            mRequestUrl = url;
                                            view.loadUrl(mRequestUrl);
                                            Log.d("N360WebView", "WebView@" + view.hashCode() + " is loading redirect url: " + mRequestUrl + ", JS enabled: " + view.getSettings().getJavaScriptEnabled());
                                        } else {
                                            displayWebView(view);
                                        }
                                    }
                                }
                                // The host is reported for every handled finished page, including
                                // one about to be replaced by a redirect.
                                onPageNavigatedEvent(view, url);
                            }
                        }
                    });
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Only a fragment that still owns a web view rebuilds it; destroying the old one
                // clears originalRequestUrl, so reloading mRequestUrl is not skipped as a repeat.
                // Returning true tells the system the crash was handled.
                if (webView != null) {
                    recreateWebView();
                    if (getView() != null && mRequestUrl != null) {
                        loadUrl(mRequestUrl);
                    }
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                // Only progress from the current web view counts; once it passes the threshold
                // from getDisplayPageProgress the overlay fades out before onPageFinished arrives.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null && view.equals(webView)) {
                            Log.d("N360WebView", "@" + view.hashCode() + " onProgressChanged: " + newProgress);
                            int progress = getDisplayPageProgress();
                            if (newProgress > progress && isProgressContainerVisible()) {
                                displayWebView(view);
                            }
                        }
                    }
                });
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Every JavaScript dialog is cancelled, and returning true stops the default
                // dialog from being shown.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }
        });
        webView.setOnScrollChangedListener(new ScrollTrackingWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Any scroll hides the overlay at once without a fade and forwards the old and new
                // top offsets.
                getProgressContainer().setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onWebScrollChanged(oldt, t);
                }
            }
        });

        // Index 0 places the web view beneath the overlay, touch layer and button already in the
        // layout, so they stay drawn above it.
        getContentView().addView(webView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    protected void updateColorScheme() {
        ArticleColorScheme colorScheme = getColorScheme();

        getProgressContainer().setBackgroundColor(colorScheme.getBgColor());

        // Reads the progress bar from getView(), so this must only run while the view exists.
        ViewColorUtils.updateProgressBarColor((ProgressBar) getView().findViewById(R.id.web_progress_bar));
    }

    /**
     * An address with a percent sign not followed by two hex digits can't be decoded and is
     * compared as it is.
     */
    private static String decodeUrl(String url) {
        try {
            // The one-argument decoder also turns '+' into a space, so '+' and "%20" in two
            // addresses compare equal.
            return URLDecoder.decode(url);
        } catch (IllegalArgumentException e) {
            return url;
        }
    }

    private boolean isProgressContainerVisible() {
        View progressContainer = getProgressContainer();
        // Alpha must be exactly 1, so an overlay already fading out counts as hidden, which stops
        // a second fade or redirect check from starting during the animation.
        return progressContainer != null && progressContainer.getVisibility() == View.VISIBLE && progressContainer.getAlpha() == 1f;
    }

    /**
     * Uses the host of the URL; a URL with no host is skipped, while a null URL gives an empty
     * host, which is reported if it differs from lastHost.
     */
    private void onPageNavigatedEvent(WebView view, String url) {
        String host = "";

        if (url != null) {
            host = Uri.parse(url).getHost();
        }
        if (host != null && !host.equals(lastHost)) {
            lastHost = host;
            updateLoadingTitle(lastHost);
            if (listener != null) {
                listener.onWebHostChanged(lastHost);
            }
        }
    }

    private void updateLoadingTitle(String newHost) {
        // The title is built from a string resource with the host filled in.
        String title = isLoadingRestricted ? "" : getString(R.string.web_loading_title, newHost);
        getLoadingTitle().setText(title);
    }

    private int getDisplayPageProgress() {
        // Percent of progress past which the page is shown: 85 when SUPPORT_KIT_KAT is true,
        // otherwise 50.
        return Constants.SUPPORT_KIT_KAT ? 85 : 50;
    }

    /**
     * Fades the overlay out over 300 ms, but only for the current web view, so callbacks from a
     * replaced web view are ignored.
     */
    void displayWebView(WebView view) {
        if (view != null && view.equals(webView)) {
            Log.d("N360WebView", "Displaying web view @" + view.hashCode());
            final View progressContainer = getProgressContainer();
            progressContainer.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (getView() != null) {
                                // Hiding and then restoring alpha to 1 lets the next load show the
                                // overlay fully opaque, which isProgressContainerVisible requires.
                                progressContainer.setVisibility(View.INVISIBLE);
                                progressContainer.setAlpha(1);
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * Builds the web view if needed, then starts a load unless the address equals
     * originalRequestUrl or GApp reports no internet use. recreateWebView leaves the web view null
     * when there is no view, so the load itself is guarded again below.
     */
    public void loadUrl(String requestUrl) {
        if (webView == null) {
            recreateWebView();
        }

        if (!requestUrl.equals(originalRequestUrl) && GApp.instance.canUseInternet()) {
            lastHost = null;
            originalRequestUrl = requestUrl;
            requestPath = Uri.parse(originalRequestUrl).getPath();
            mRequestUrl = originalRequestUrl;
            // The touch layer only covers the page outside fullscreen, matching
            // onFullscreenStateChanged.
            if (!isFullscreen) {
                getTouchLayer().setVisibility(View.VISIBLE);
            }
            getProgressContainer().setVisibility(View.VISIBLE);
            if (webView != null) {
                if (articleId != -1) {
                    Map<String, String> headers = new HashMap<>();
                    // The Referer header carries the article's address built by GlobalDefs from
                    // articleId.
                    headers.put("Referer", GlobalDefs.getArticleUrl(articleId).toString());
                    webView.loadUrl(requestUrl, headers);
                } else {
                    webView.loadUrl(requestUrl);
                }
                // Reporting the target host right away shows it in the loading title before any
                // web callback arrives.
                onPageNavigatedEvent(webView, originalRequestUrl);
                Log.d("N360WebView", "WebView@" + webView.hashCode() + " is loading url: " + requestUrl + ", JS enabled: " + webView.getSettings().getJavaScriptEnabled());
            }
        }
    }

    public String getLastPageStartedUrl() {
        return lastPageStartedUrl;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public void setLoadingRestricted(boolean loadingRestricted) {
        isLoadingRestricted = loadingRestricted;
    }

    public void setOpenInReaderVisible(boolean visible) {
        isOpenInReaderVisible = visible;
        updateOpenInReaderVisibility();
    }

    private void updateOpenInReaderVisibility() {
        View openInReaderView = getOpenInReaderView();
        if (openInReaderView != null) {
            openInReaderView.setVisibility(canShowOpenInReader() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean canShowOpenInReader() {
        return isOpenInReaderVisible && isFullscreen;
    }

    /**
     * Stops loading and forgets originalRequestUrl; when SUPPORT_KIT_KAT is false it also clears
     * cache and history and frees memory.
     */
    private void clearWebView() {
        if (webView != null) {
            Log.d("N360WebView", "Clearing web view @" + webView.hashCode());
            webView.stopLoading();
            originalRequestUrl = null;
            if (!Constants.SUPPORT_KIT_KAT) {
                webView.clearCache(true);
                webView.clearHistory();
                webView.freeMemory();
            }
        }
    }

    public void cancelLoading() {
        // Clearing the target first means onViewStateRestored and a render crash have nothing to
        // reload, and the blank page loaded next is ignored by shouldHandleUrl.
        mRequestUrl = null;
        clearWebView();
        if (webView != null) {
            webView.loadUrl(CLEAR_URL);
        }
    }

    private void setFullscreen(boolean fullscreen) {
        isFullscreen = fullscreen;

        updateOpenInReaderVisibility();
    }

    /**
     * setFullscreen already makes the button visible on entering fullscreen;
     * postOpenInReaderVisibilityChange then hides it again and fades it in after a delay. The
     * touch layer is hidden in fullscreen so touches reach the page.
     */
    public void onFullscreenStateChanged(boolean fullscreen) {
        setFullscreen(fullscreen);

        if (fullscreen) {
            postOpenInReaderVisibilityChange();
        }
        getTouchLayer().setVisibility(fullscreen ? View.INVISIBLE : View.VISIBLE);
        if (webView != null) {
            setWebViewFocusable(fullscreen);
        }
    }

    /**
     * Assumes a non-null web view; recreateWebView calls it right after building one and
     * onFullscreenStateChanged checks first.
     */
    private void setWebViewFocusable(boolean webViewFocusable) {
        webView.setFocusable(webViewFocusable);
        webView.setFocusableInTouchMode(webViewFocusable);
    }

    /**
     * After 1000 ms the button is shown and faded from alpha 0 to 1 over 200 ms, but only if no
     * newer call replaced the tag and fullscreen with the button allowed still holds. For example,
     * with calls at 0 ms and 300 ms, the runnable at 1000 ms finds the newer tag and does nothing,
     * and the one at 1300 ms shows the button.
     */
    private void postOpenInReaderVisibilityChange() {
        final long timestamp = System.nanoTime();
        final View openInReader = getOpenInReaderView();

        // The tag marks the latest request so that older delayed runnables are ignored
        openInReader.setTag(timestamp);
        openInReader.setVisibility(View.INVISIBLE);
        openInReader.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (openInReader.getTag().equals(timestamp) && canShowOpenInReader()) {
                    openInReader.setVisibility(View.VISIBLE);
                    ObjectAnimator a = ObjectAnimator.ofFloat(openInReader, "alpha", 0f, 1f);
                    a.setDuration(200);
                    a.start();
                }
            }
        }, 1000);
    }

    /**
     * True only if an entry exists before the current one and it is not the blank page. For
     * example, a history of the blank page then an article at index 1 gives false.
     */
    public boolean canGoBack() {
        boolean canGoBack = false;
        if (webView != null) {
            WebBackForwardList history = webView.copyBackForwardList();
            int currentIndex = history.getCurrentIndex();
            if (currentIndex > 0) {
                String previousUrl = history.getItemAtIndex(currentIndex - 1).getUrl();
                if (!previousUrl.equals(CLEAR_URL)) {
                    canGoBack = true;
                }
            }
        }
        return canGoBack;
    }

    public boolean perfomBack() {
        if (canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Pause and resume follow the fragment's own onPause and onResume.
     */
    private void webViewPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    private void webViewResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateOpenInReaderMargin();
    }

    /**
     * Reads the top margin again from resources on a configuration change, so a value given per
     * configuration is applied, then requests a new layout.
     */
    private void updateOpenInReaderMargin() {
        View openInReaderView = getOpenInReaderView();
        if (openInReaderView != null) {
            int margin = getResources().getDimensionPixelOffset(R.dimen.article_web_open_in_reader_top_margin);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) openInReaderView.getLayoutParams();
            params.topMargin = margin;
            openInReaderView.requestLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        webViewPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        webViewResume();
    }

    public void setListener(ArticleWebFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Both measurements return 0 when there is no web view.
     */
    public int getWebViewContentHeight() {
        return webView != null ? webView.getContentHeight() : 0;
    }

    public int getWebViewScrollY() {
        return webView != null ? webView.getScrollY() : 0;
    }

    /**
     * Receives host changes, old and new top scroll offsets, taps and upward flings on the touch
     * layer, and clicks on the open-in-reader button.
     */
    public interface ArticleWebFragmentListener {

        void onWebHostChanged(String newHost);

        void onWebScrollChanged(int oldt, int t);

        void onShowWebClick();

        void onOpenReaderFromWebClick();
    }

}
