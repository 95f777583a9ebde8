/*
 * Marks where the open-web button sits after the article text; the layout builder sets its top
 * padding within the frame.
 */
package com.torberel.news360app.model.article;

import com.torberel.news360app.ui.view.textcore.Insertion;

public class OpenWebInsertion extends Insertion {

    private int topPadding = 0;

    public OpenWebInsertion(Frame frame) {
        super(frame);
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }
}
