/*
 * Drives the article screen end to end under Robolectric. The feed is opened through the splash, a
 * headline is tapped with real touch events, and the article the pager shows is then checked for
 * its text and image, its gallery, a font-size step, its web page and the pager item before it.
 * The static helpers are shared with ArticleVideoTest: current reads the article from the pager in
 * the fragment container, tap and withText find and touch a view by its exact text, and shown
 * gathers visible texts for substring checks.
 */
package com.torberel.news360app.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.article.TextOptionsDialog;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.settings.FontSize;
import com.torberel.news360app.ui.view.textcore.WrappingTextView;
import com.torberel.news360app.view.article.ArticleImageViewHolder;
import com.torberel.news360app.view.article.ArticleTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The article: opened from a headline cell in the home feed, fetched from the server and laid out
 * with its insertions; its gallery, text options, web page and the next article in the pager.
 */
public class ArticleTest extends AppTest {

    @Test
    public void headlineClickOpensTheArticle() throws Exception {
        final MainActivity main = openFeed();
        tap(main, "Rover finds layered rocks in Martian crater");
        // The fragment exists before its view does, so the wait needs both before the fragment is
        // kept for the rest of the test.
        waitFor("the article", () -> current(main) != null && current(main).getView() != null);
        final ArticleFragment article = current(main);
        waitFor("the article's text and image", () -> {
            String shown = shown(article.getView());
            ArticleImageViewHolder image = image(article.getView());
            // shown returns the list's toString, so each check is a substring search across all
            // gathered texts at once; the image counts only once its ImageView holds a drawable.
            return shown.contains("finely layered rocks") && shown.contains("driving on toward the crater rim")
                    && image != null && image.image.getDrawable() != null;
        });

        // The image opens in the gallery, which shows it.
        ArticleImageViewHolder image = image(article.getView());
        // The click goes to the holder's view, and the gallery is then looked up as a child
        // fragment of the article under the tag gallery.
        image.view.performClick();
        waitFor("the gallery with the image", () -> {
            Fragment gallery = article.getChildFragmentManager().findFragmentByTag("gallery");
            ImageView shown = gallery != null && gallery.getView() != null ? gallery.getView().findViewById(R.id.image) : null;
            // A drawable alone does not end the wait: it must be a BitmapDrawable that actually
            // holds a bitmap.
            return shown != null && shown.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) shown.getDrawable()).getBitmap() != null;
        });

        // Text options: a larger font.
        WrappingTextView text = find(article.getView(), ArticleTextView.class);
        // The size is read before the change so the wait below can compare against it; the same
        // text view is read again later, so its layout must change in place.
        float size = text.getLayout().getPaint().getTextSize();
        FontSize font = SettingsManager.getInstance(main).getFontSize();
        article.getView().findViewById(R.id.action_overflow).performClick();
        // The overflow menu is a PopupWindow, found as the latest one the shadow application
        // recorded; its text options item opens a dialog, read back as the latest dialog.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.text_options).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof TextOptionsDialog);
        options.findViewById(R.id.font_larger).performClick();
        // Expects exactly one step up in FontSize's declared order; if the starting size were the
        // last value, the index would run past the end of values() and the test would throw.
        assertEquals(FontSize.values()[font.ordinal() + 1], SettingsManager.getInstance(main).getFontSize());
        waitFor("the larger text", () -> text.getLayout().getPaint().getTextSize() > size);
        options.dismiss();

        // The web page.
        article.getView().findViewById(R.id.article_open_web).performClick();
        WebView web = find(article.getView(), WebView.class);
        // The web view is looked up once after the click, and the wait compares the address its
        // shadow last loaded, not anything drawn.
        waitFor("the web page", () -> web != null && "https://localhost:8443/web/articles/1003".equals(shadowOf(web).getLastLoadedUrl()));

        // The article before it in the pager, with its related stories.
        ViewPager pager = ((ArticlePagerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).getArticlePager();
        // Steps back one page, so the pager must not start on its first item; inside the wait the
        // article is fetched anew through current, because the pager's current fragment changes.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        waitFor("the article before", () -> {
            String shown = current(main).getView() != null ? shown(current(main).getView()) : "";
            return shown.contains("New phone chips put language models in your pocket")
                    && shown.contains("Battery life remains the open question")
                    && shown.contains("Related stories") && shown.contains("Foldable screens get tougher and cheaper");
        });
    }

    /**
     * Assumes the fragment container holds an ArticlePagerFragment; the cast fails once an article
     * is shown on its own, which is why ArticleVideoTest reads that case from the container
     * directly.
     */
    static ArticleFragment current(MainActivity main) {
        return ((ArticlePagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .getCurrentArticleFragment();
    }

    /** The holder of the first image insertion under the root, by the id the article text finds it. */
    static ArticleImageViewHolder image(View root) {
        // Only the first view with that id in the subtree is found; the holder is kept as the
        // view's tag under view_holder, and no such view gives null.
        View view = root.findViewById(R.id.layout_article_image_insertion_image_view);
        return view != null ? (ArticleImageViewHolder) view.getTag(R.id.view_holder) : null;
    }

    static MainActivity openFeed() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        // The feed counts as ready once scrolledTo reaches the headline the article test taps.
        waitFor("the home feed's headlines", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scrolledTo(main, "Rover finds layered rocks in Martian crater");
            }
        });
        return main;
    }

    /** Taps the cell that shows the text, as a finger would: a touch down and up. */
    static void tap(MainActivity main, String text) {
        View view = withText(main.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, view != null);
        while (shadowOf(view).getOnTouchListener() == null) {
            view = (View) view.getParent();
        }
        // Both events share one down time; the up comes 50 ms later at the same point (10, 10) in
        // the view's own coordinates, so it reads as a short tap rather than a move.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The texts shown, the article's wrapped text among them. */
    static String shown(MainActivity main) {
        return shown(main.getWindow().getDecorView());
    }

    static String shown(View root) {
        // texts gathers the ordinary texts; the wrapped article text is appended after them by the
        // walk below.
        List<String> result = texts(root);
        collectArticleTexts(root, result);
        return result.toString();
    }

    private static void collectArticleTexts(View view, List<String> result) {
        // An invisible view hides its whole subtree, so nothing under it is gathered even if a
        // child is itself visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WrappingTextView) {
            // A WrappingTextView is taken whole and is not searched further.
            result.add(((WrappingTextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectArticleTexts(group.getChildAt(i), result);
            }
        }
    }

    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact whole-string match; the first match in depth-first child order wins, and invisible
        // subtrees are skipped as in collectArticleTexts.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
