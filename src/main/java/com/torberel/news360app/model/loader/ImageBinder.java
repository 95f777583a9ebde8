/*
 * Shows an image in an ImageView by putting up the placeholder and asking the listener to load the
 * bitmap. The image's hash code, kept as the view tag, records which image the view should end up
 * showing.
 */
package com.torberel.news360app.model.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;

public class ImageBinder {

    public interface Listener {
        void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion);
    }

    private Listener listener;

    public ImageBinder(Listener listener) {
        this.listener = listener;
    }

    public void bind(final ImageView imageView, Drawable placeholder, final Image image, ImageCommand.ImageSize imageSize) {
        if (image != null) {
            final Integer tag = image.hashCode();
            // A view already tagged for this image is left alone, so binding the same image again
            // does not reload it.
            if (!tag.equals(imageView.getTag())) {
                imageView.setTag(tag);
                imageView.setImageDrawable(placeholder);

                listener.loadImage(image, imageSize, new ImageCompletion() {
                    @Override
                    public void invoke(Bitmap result, Exception error) {
                        // If the view was bound to another image while this one loaded, the late
                        // bitmap is discarded; a null bitmap leaves the placeholder in place.
                        if (Integer.valueOf(image.hashCode()).equals(imageView.getTag())) {
                            if (result != null) {
                                imageView.setImageBitmap(result);
                            }
                        }
                    }
                });
            }
        }
        else {
            // Clearing the tag makes the next bind of any image load it again.
            imageView.setTag(null);
            imageView.setImageDrawable(placeholder);
        }
    }

}
