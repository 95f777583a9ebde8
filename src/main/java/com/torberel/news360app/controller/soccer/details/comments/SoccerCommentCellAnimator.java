/*
 * Configures the default item animator for comment cells once, in its constructor.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Fades comment cells in and out as comments arrive and leave, and moves the others into place;
 * a comment cell whose content changes is rebound in place, without the cross-fade.
 */
public class SoccerCommentCellAnimator extends DefaultItemAnimator {

    public SoccerCommentCellAnimator() {
        // With change animations off, a changed item reuses its existing holder instead of a
        // second holder being faded in over it.
        setSupportsChangeAnimations(false);
    }
}
