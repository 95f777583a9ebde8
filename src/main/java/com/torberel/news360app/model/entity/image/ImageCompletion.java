package com.torberel.news360app.model.entity.image;

import android.graphics.Bitmap;

/**
 * Interface definition for a callback to be invoked when image request completed.
 */
public interface ImageCompletion
{
    /**
     * Called when request of image completed.
     *
     * @param image    Requested image.
     * @param throwable Error which occurs during request.
     */
    public void invoke(Bitmap image, Exception throwable);
}
