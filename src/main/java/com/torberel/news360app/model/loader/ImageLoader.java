/*
 * Fetches image bytes through the inherited loader and turns them into a Bitmap. Decoding runs on
 * the decode thread and the result is delivered on the main thread.
 */
package com.torberel.news360app.model.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.thread.ThreadManager;

public class ImageLoader extends Loader {

    public void loadImage(ImageCommand command, final ImageCompletion completion) {
        get(command, new LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                // An error skips decoding and goes straight to the completion; on success the raw
                // bytes are passed on for decoding.
                if (error == null) {
                    decodeImage(data, completion);
                } else if (completion != null) {
                    completion.invoke(null, error);
                }
            }
        });
    }

    public void decodeImage(final byte[] data, final ImageCompletion imageCompletion) {
        // With no completion nobody would receive the bitmap, so no decoding is scheduled.
        if (imageCompletion != null) {
            ThreadManager.getDecodeHandler().post(new Runnable() {
                @Override
                public void run() {
                    // decodeByteArray returns null for bytes it cannot decode, and that null then
                    // reaches the completion with a null error.
                    final Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);

                    ThreadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            imageCompletion.invoke(image, null);
                        }
                    });
                }
            });
        }
    }
}
