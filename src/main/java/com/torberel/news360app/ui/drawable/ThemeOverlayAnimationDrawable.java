/*
 * State-list overlay that shows END_COLOR when selected and transparent otherwise. Switching
 * between the two plays a circular WaveTransition that grows from the top-right corner, or shrinks
 * back to it.
 */
package com.torberel.news360app.ui.drawable;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.ColorDrawable;

@TargetApi(21)
public class ThemeOverlayAnimationDrawable extends AnimatedStateListDrawable{
    /**
     * IDs that link the states to the transitions between them.
     */
    private static final int DEFAULT_ID = 1;
    private static final int SELECTED_ID = 2;

    private static final int START_COLOR = 0x66000000;
    private static final int END_COLOR = 0xAA000000;

    public ThemeOverlayAnimationDrawable(){
        super();
        // The selected state is added first because the list uses the first state that matches,
        // and the empty state set matches any state.
        addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(END_COLOR), SELECTED_ID);
        addState(new int[0], new ColorDrawable(Color.TRANSPARENT), DEFAULT_ID);

        // Origin (1f, 0f) is a fraction of the width and height, so the circle is centred on the
        // top-right corner.
        addTransition(DEFAULT_ID,
                SELECTED_ID,
                new WaveTransition(1f, 0f, START_COLOR, END_COLOR),
                false);

        // A separate instance with setReverse(true) runs the frames from largest to smallest; it
        // works here because WaveTransition reads the flag at draw time.
        WaveTransition t = new WaveTransition(1f, 0f, START_COLOR, END_COLOR);
        t.setReverse(true);
        addTransition(SELECTED_ID,
                DEFAULT_ID,
                t,
                false);
    }
}
