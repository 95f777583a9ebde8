/*
 * Media row of consecutive small images scaled to a common height; getImages casts the stored
 * content back, which holds because the constructor accepts only NewsImage lists.
 */
package com.torberel.news360app.model.article;

import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.ui.view.textcore.Insertion;

import java.util.List;

public class SmallImagesInsertion extends MediaCollectionInsertion {

    public SmallImagesInsertion(List<NewsImage> images, Insertion.Frame frame) {
        super(images, frame);
    }

    @SuppressWarnings("unchecked")
    public List<NewsImage> getImages() {
        return (List<NewsImage>) getContent();
    }

}
