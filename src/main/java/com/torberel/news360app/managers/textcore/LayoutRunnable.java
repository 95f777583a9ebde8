/*
 * Produces the text layout for one headline, meant to run as a Runnable on a worker thread. When
 * no fragments are preset, run parses the headline's HTML with Fragmentator and passes the result
 * through the afterParsing hook. It then hands the fragments to the LayoutBuilder, builds the
 * layout and reports both to the completion. Interrupting the thread cancels the work between
 * these stages.
 */
package com.torberel.news360app.managers.textcore;

import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.model.deprecated.fragments.Fragmentator;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.ui.view.textcore.Layout;

import java.util.List;

public class LayoutRunnable implements Runnable {

    private Headline headline;
    private List<Fragment> fragments;
    private Layout layout;

    private LayoutBuilder builder;
    public Completion completion;

    public interface Completion {
        void onLayout(List<Fragment> fragments, Layout layout);
    }

    public LayoutRunnable(Headline headline, LayoutBuilder builder) {
        this.headline = headline;
        this.builder = builder;
    }

    public Headline getHeadline() {
        return headline;
    }

    public void setHeadline(Headline headline) {
        this.headline = headline;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public Layout getLayout() {
        return layout;
    }

    public LayoutBuilder getBuilder() {
        return builder;
    }

    public void setBuilder(LayoutBuilder builder) {
        this.builder = builder;
    }

    public Completion getCompletion() {
        return completion;
    }

    public void setCompletion(Completion completion) {
        this.completion = completion;
    }

    /**
     * Cancellation is the interrupt flag of the running thread; it is checked between stages, and
     * a cancelled run never calls the completion.
     */
    private boolean isCancelled() {
        return Thread.currentThread().isInterrupted();
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }

        // Fragments set in advance skip HTML parsing, so a parsed list can be reused with another
        // builder.
        if (fragments == null) {
            buildFragments();
        }

        if (isCancelled()) {
            return;
        }

        buildLayout();

        if (isCancelled()) {
            return;
        }

        if (completion != null) {
            // Called on the thread that runs this task, not posted anywhere else.
            completion.onLayout(fragments, layout);
        }
    }

    private void buildFragments() {
        String html = headline.getHtmlText();

        Fragmentator fragmentator = new Fragmentator();
        List<Fragment> htmlFragments = fragmentator.getHtmlFragments(html);

        afterParsing(htmlFragments);

        fragments = htmlFragments;
    }

    /**
     * Subclasses may change the parsed list in place before it is stored and laid out.
     */
    protected void afterParsing(List<Fragment> fragments) {
        // Do nothing!
    }

    private void buildLayout() {
        // Sets the fragments on the shared builder, which therefore keeps the last list it was
        // given.
        builder.setFragments(fragments);
        layout = builder.build();
    }
}
