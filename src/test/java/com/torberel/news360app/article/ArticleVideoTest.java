/*
 * Opens the lead article of the football story from the feed, lists its more coverage through the
 * overflow menu and opens the match report from there. That report is shown on its own in the
 * fragment container, not in the pager, so it is read from the container instead of through
 * current. The test then waits for the video insertion's poster, opens the video gallery as a
 * child fragment and checks the intent its play button starts.
 */
package com.torberel.news360app.article;

import static com.torberel.news360app.article.ArticleTest.current;
import static com.torberel.news360app.article.ArticleTest.openFeed;
import static com.torberel.news360app.article.ArticleTest.tap;
import static com.torberel.news360app.article.ArticleTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.torberel.news360app.AppTest;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.article.gallery.ArticleVideoGalleryFragment;
import com.torberel.news360app.controller.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The story's article with a video, opened from the more coverage of the story's lead article: its
 * video insertion shows the server's poster and opens the video gallery, whose play button hands
 * the YouTube video to whatever shows its web address.
 */
public class ArticleVideoTest extends AppTest {

    /**
     * Title of the article that carries the video; it is awaited in the more coverage list and
     * then tapped there.
     */
    private static final String REPORT = "Northbridge United edge Riverside Rovers in late thriller";

    @Test
    public void videoInsertionOpensTheVideoGallery() throws Exception {
        final MainActivity main = openFeed();
        // Waits for scrolledTo to reach the lead headline before tapping it.
        waitFor("the story's lead", () -> scrolledTo(main, "Northbridge manager praises young squad"));
        tap(main, "Northbridge manager praises young squad");
        waitFor("the lead article", () -> current(main) != null && current(main).getView() != null);

        // More coverage lists the match report; tapping it opens that article alone.
        current(main).getView().findViewById(R.id.action_overflow).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.more_articles).performClick();
        waitFor("the match report in more coverage", () -> withText(main.getWindow().getDecorView(), REPORT) != null);
        View row = withText(main.getWindow().getDecorView(), REPORT);
        // The title text itself has no click listener, so the walk climbs to the nearest ancestor
        // that has one, the row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        Thread.sleep(400);
        row.performClick();
        waitFor("the match report", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ArticleFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        // Read from the container directly, since here it holds an ArticleFragment rather than the
        // pager.
        final ArticleFragment article = (ArticleFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor("the video insertion with its poster", () -> {
            ImageView poster = article.getView().findViewById(R.id.layout_article_video_insertion_banner);
            return poster != null && poster.getDrawable() != null;
        });

        Thread.sleep(400);
        article.getView().findViewById(R.id.layout_article_video_insertion_container).performClick();
        waitFor("the video gallery with the poster", () -> {
            Object gallery = article.getChildFragmentManager().findFragmentByTag("gallery");
            // The fragment under the tag gallery must be the video gallery, not the image one, and
            // its image view must hold the poster.
            View view = gallery instanceof ArticleVideoGalleryFragment ? ((ArticleVideoGalleryFragment) gallery).getView() : null;
            return view != null && ((ImageView) view.findViewById(R.id.image)).getDrawable() != null;
        });

        // YouTube's app is not installed: play opens the video's web address.
        ((ArticleVideoGalleryFragment) article.getChildFragmentManager().findFragmentByTag("gallery"))
                .getView().findViewById(R.id.play_button).performClick();
        // getNextStartedActivity yields the intent the activity started; a null package means the
        // intent names no app, so any activity that views the web address can take it.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://www.youtube.com/watch?v=nbu0highlights", play.getDataString());
        assertNull(play.getPackage());
    }
}
