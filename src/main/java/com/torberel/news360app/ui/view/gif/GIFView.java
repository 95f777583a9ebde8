/*
 * Plays an animated Movie by redrawing itself over and over. setGifImage stores the movie, records
 * the start time and asks for a redraw. Each onDraw then picks the frame for the elapsed time,
 * schedules the next redraw and draws that frame centered in the view.
 */
package com.torberel.news360app.ui.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GIFView extends View{
    private Movie mGif;
    private long mGifStart;

    public GIFView(Context context) {
        super(context);
    }

    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GIFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGifImage(Movie gif) {
        mGif = gif;
        mGifStart = SystemClock.uptimeMillis();
        postInvalidate();
    }

    public Movie getGif() {
        return mGif;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mGif != null && mGif.width() > 0 && mGif.height() > 0) {
            if (mGif.duration() > 0) {
                long now = SystemClock.uptimeMillis();
                // Elapsed time wraps at the movie duration so playback loops: a 1000 ms movie at
                // 2350 ms elapsed shows frame time 350.
                int relTime = (int) ((now - mGifStart) % mGif.duration());
                mGif.setTime(relTime);
                // The next frame is requested about 10 ms later; a movie with zero duration is
                // drawn once as a still image.
                postInvalidateDelayed(10);
            }

            // The offsets are negative when the movie is larger than the view, so it overflows
            // equally on both sides.
            int x = (getWidth() - mGif.width()) / 2;
            int y = (getHeight() - mGif.height()) / 2;
            mGif.draw(canvas, x, y);
        }
    }
}
