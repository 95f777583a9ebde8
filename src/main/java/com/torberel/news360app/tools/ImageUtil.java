/*
 * Static helpers that decode bitmaps from streams, byte arrays, files and assets through
 * BitmapFactory, write an image stream to a file, and crop a bitmap into a circle. Decoders that
 * take a sample rate build their options through getOptions. loadFromFile decodes at full size.
 */
package com.torberel.news360app.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding, saving and shaping. The sample rate is BitmapFactory's inSampleSize: 2 decodes
 * at half width and height.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    public static Bitmap loadFromStream(InputStream stream) {
        // A sample rate of 1 decodes at full size.
        return loadFromStream(stream, 1);
    }

    public static Bitmap loadFromStream(InputStream stream, int sampleRate) {
        return BitmapFactory.decodeStream(stream, null, getOptions(sampleRate));
    }

    public static Bitmap loadFromData(byte[] data, int sampleRate) {
        return BitmapFactory.decodeByteArray(data, 0, data.length, getOptions(sampleRate));
    }

    public static Bitmap loadFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Returns null when the asset can't be read.
     */
    public static Bitmap loadFromAssets(Context context, String name, int sampleRate) {
        // Declared outside the try so that the finally block can reach it whether or not open
        // succeeded.
        InputStream stream = null;
        try {
            stream = context.getAssets().open(name);
            return loadFromStream(stream, sampleRate);
        } catch (IOException e) {
            DeveloperLog.w(TAG, "Asset " + name + " not loaded", e);
            return null;
        } finally {
            // Runs after decoding on both the success path and the failure path, so the asset
            // stream is released either way.
            FileUtil.closeStream(stream);
        }
    }

    /**
     * Writes the stream to the file, creating its folder first; the caller closes the stream.
     */
    public static void saveImage(InputStream stream, String fileName) {
        File parent = new File(fileName).getParentFile();
        // A bare file name has no parent, so no folder is created for it.
        if (parent != null) {
            FileUtil.createDirectory(parent.getAbsolutePath());
        }
        FileUtil.streamToFile(stream, fileName);
    }

    /**
     * A copy cut to the largest circle centred in the bitmap, transparent outside it.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        // The output square takes the shorter side. For example, a 200x100 bitmap gives a 100x100
        // result.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so its centre meets the output's centre. For 200x100 the shader moves
        // 50 to the left and not at all vertically, so the middle 100x100 shows inside the circle.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);

        // A circle of radius size/2, centred in the square. Pixels outside it keep the transparent
        // start of the new ARGB_8888 bitmap.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    private static BitmapFactory.Options getOptions(int sampleRate) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory treats values below 1 as 1.
        options.inSampleSize = sampleRate;
        return options;
    }
}
