/*
 * Pairs a NewsImage with the Frame handed to the Insertion base class, and keeps a view width that
 * stays 0 until setViewWidth is called.
 */
package com.torberel.news360app.managers.textcore.insertions;

import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.ui.view.textcore.Insertion;

public class ImageInsertion extends Insertion {

    private final NewsImage image;
    private int viewWidth;

    public ImageInsertion(NewsImage image, Frame frame) {
        super(frame);
        this.image = image;
    }

    public NewsImage getImage() {
        return image;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewWidth() {
        return viewWidth;
    }
}
