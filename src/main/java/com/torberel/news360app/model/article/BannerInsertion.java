/*
 * Carries a banner slot in the article layout: its frame, a separate view width and the posno
 * string, all fixed at construction.
 */
package com.torberel.news360app.model.article;

import com.torberel.news360app.ui.view.textcore.Insertion;

public class BannerInsertion extends Insertion {

    private int viewWidth;
    private String posno;

    public BannerInsertion(Frame frame, int viewWidth, String posno) {
        super(frame);

        this.viewWidth = viewWidth;
        this.posno = posno;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public String getPosno() {
        return posno;
    }
}
