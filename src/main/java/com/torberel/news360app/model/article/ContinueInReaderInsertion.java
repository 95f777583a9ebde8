/*
 * Marks where the continue-in-reader button sits after the article text; the layout builder sets
 * its top padding inside the frame.
 */
package com.torberel.news360app.model.article;

import com.torberel.news360app.ui.view.textcore.Insertion;

public class ContinueInReaderInsertion extends Insertion {

    private int topPadding = 0;

    public ContinueInReaderInsertion(Frame frame) {
        super(frame);
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }
}
