package com.torberel.news360app.controller.competition;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.ui.view.ScrollTrackingWebView;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.view.toolbar.AppBarLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class CompetitionActivity extends BaseActivity {

    /**
     * Placeholder in the target URL; String.replace swaps every occurrence for the stored UID.
     */
    private final String URL_USER_ID = "CURRENT_USER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_competition);

        // Views are wired before applyNewIntent because tryLoadUrl may show the error view or load
        // into the web view right away.
        setupToolbar();
        setupWebView();
        setupErrorView();

        applyNewIntent();
    }

    private void setupToolbar() {
        AppBarLayout appBar = (AppBarLayout)findViewById(R.id.app_bar);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setAppBar(appBar);
        setToolbar(toolbar);
        setupToolbarBackIcon(toolbar);
        setupToolbarColor(toolbar);
    }

    private void setupToolbarBackIcon(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExclusiveActionManager.handleExclusiveAction(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                });
            }
        });
    }

    private void setupToolbarColor(Toolbar toolbar) {
        toolbar.setBackgroundColor(getMainColorScheme().getActionBarColor());
    }

    private void setupWebView() {
        ScrollTrackingWebView webView = getWebView();

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(getWebClient());
        webView.setWebChromeClient(getWebChromeClient());

        // Any scroll hides the loading indicator, so a partly loaded page the user is already
        // scrolling stays uncovered.
        webView.setOnScrollChangedListener(new ScrollTrackingWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                hideLoading();
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on the web view closes the activity instead of stepping back through page
                // history. Only the key-down event is consumed, so the release does not trigger it
                // a second time.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    private void setupErrorView() {
        View errorView = getConnectionErrorView();
        // The layout must contain the error view and its button, since neither lookup is
        // null-checked here.
        errorView.findViewById(R.id.try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTryAgain();
            }
        });
    }

    private WebViewClient getWebClient() {
        return new WebViewClient() {

            // Shared by this client's callbacks: reset to 0 when a formResponse resource starts
            // loading, set to the error code if that load fails. onPageFinished reads 0 as a
            // successful submission.
            private int formResponseCode;

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);

                // Resetting on each new form load keeps an earlier failure from blocking a later
                // successful submission.
                if (isFormResponse(url)) {
                    formResponseCode = 0;
                }
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, final String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (isFormResponse(failingUrl)) {
                    formResponseCode = errorCode;
                }

                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        boolean showError = false;
                        // Only a failure of the originally requested page or of the form response
                        // shows the error view; failed images, scripts and other sub-resources are
                        // ignored.
                        if (failingUrl.equals(view.getOriginalUrl()) || isFormResponse(failingUrl)) {
                            showError = true;
                        }

                        if (showError) {
                            showErrorView();
                        }
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Enrollment is recorded only when the finished page is the form response and no
                // error was recorded for it since it started loading.
                if (formResponseCode == 0 && isFormResponse(url)) {
                    onFormSent();
                }

                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }

            private boolean isFormResponse(String url) {
                // A suffix match, so ".../formResponse?x=1" does not count as a form response.
                return url.endsWith("formResponse");
            }

        };
    }

    private WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {

            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ScrollTrackingWebView currentWebView = getWebView();
                        // Progress from a view other than the one now in the layout is ignored.
                        // With a threshold of 50, progress 60 hides a visible indicator, while
                        // exactly 50 does not.
                        if (currentWebView != null && view.equals(currentWebView)) {
                            int displayPageProgress = getDisplayPageProgress();
                            boolean isLoadingViewVisible = isProgressViewVisible();

                            if (newProgress > displayPageProgress && isLoadingViewVisible) {
                                hideLoading();
                            }
                        }
                    }
                });
            }

        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyNewIntent();
    }

    private void applyNewIntent() {
        tryLoadUrl();
    }

    private void tryLoadUrl() {
        // Offline, the error view is shown without trying to load. Online with no usable URL,
        // nothing is loaded and no indicator appears.
        if (!ConnectivityManager.getInstance().isDeviceOnline()) {
            showErrorView();
        } else {
            String loadingUrl = getLoadingUrl();
            if (loadingUrl != null) {
                loadUrl(loadingUrl);
            }
        }
    }

    public void loadUrl(String loadingUrl) {
        getWebView().loadUrl(loadingUrl);
        showLoading();
    }

    private String getLoadingUrl() {
        String url = getDecodedUrl();

        String uid = SettingsManager.getInstance(this).getUID();
        // Null when the intent held no decodable URL or no UID is stored.
        if (url != null && uid != null) {
            return getLoadingUrl(url, uid);
        } else {
            return null;
        }
    }

    private String getLoadingUrl(String url, String userId) {
        boolean startsWithProtocol = url.startsWith("https://") || url.startsWith("http://");
        if (!startsWithProtocol) {
            url = "https://" + url;
        }
        // Only a page on the app's own host gets the user's id and is loaded.
        if (!GlobalDefs.APP_HOST.equals(Uri.parse(url).getHost())) {
            return null;
        }

        return url.replace(URL_USER_ID, userId);
    }

    private String getDecodedUrl() {
        String url = null;

        Uri data = getIntent().getData();
        if (data != null) {
            String uri = data.toString();

            String scheme = getScheme(this);
            // replace removes every occurrence of the scheme string, not just the leading one;
            // what remains is the percent-encoded target URL.
            if (uri.startsWith(scheme)) {
                String encodedUrl = uri.replace(scheme, "");

                try {
                    url = URLDecoder.decode(encodedUrl, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    url = null;
                }
            }
        }

        return url;
    }

    public static String getScheme(Context context) {
        // Locale.US keeps the formatting independent of the device locale. The trailing slash
        // means everything after it in a matching URI is the encoded target.
        return String.format(Locale.US,
                "%s://%s/",
                context.getString(R.string.web_run_scheme),
                context.getString(R.string.web_run_host_competition)
        );

    }

    private void onFormSent() {
        // Called from onPageFinished once a form submission has loaded without error.
        getSettings().setCompetitionEnrolled();
        getStatisticsDispatcher().trackCompetitionEnrolled();
    }

    private void showErrorView() {
        WebView webView = getWebView();
        if (webView != null) {
            // Blanking the page keeps the failed content from showing behind the error view.
            webView.loadUrl("about:blank");
        }

        View errorView = getConnectionErrorView();
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            hideLoading();
        }
    }

    private void handleTryAgain() {
        View errorView = getConnectionErrorView();
        // INVISIBLE hides the error view but keeps its layout space; tryLoadUrl shows it again if
        // the device is still offline.
        errorView.setVisibility(View.INVISIBLE);

        tryLoadUrl();
    }

    private void hideLoading() {
        setLoadingVisible(false);
    }

    private void showLoading() {
        setLoadingVisible(true);
    }

    private void setLoadingVisible(boolean visible) {
        View loadingView = getLoadingView();
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean isProgressViewVisible() {
        // False when the layout has no progress view.
        return (getLoadingView() != null && getLoadingView().getVisibility() == View.VISIBLE);
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }


    private ScrollTrackingWebView getWebView() {
        return (ScrollTrackingWebView) findViewById(R.id.webview);
    }

    private View getConnectionErrorView() {
        return findViewById(R.id.connection_error);
    }

    private View getLoadingView() {
        return findViewById(R.id.progress_view);
    }


    // Page progress above which the loading indicator is hidden
    private int getDisplayPageProgress() {
        // onProgressChanged compares against this strictly, so progress must exceed it before the
        // indicator is hidden.
        return Constants.SUPPORT_KIT_KAT ? 85 : 50;
    }

}
