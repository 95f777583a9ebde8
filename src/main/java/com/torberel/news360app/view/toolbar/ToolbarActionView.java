/*
 * A toolbar action slot: a FrameLayout holding one centered, touch-feedback image view. The image
 * has the standard action bar button width and the full height of the slot.
 */
package com.torberel.news360app.view.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torberel.news360app.R;
import com.torberel.news360app.ui.view.image.InstantPressedImageView;

public class ToolbarActionView extends FrameLayout {

    /**
     * This fixed id lets callers fetch the image with findViewById. Ids only need to be unique
     * within the hierarchy being searched.
     */
    public static final int IMAGE_VIEW_ID = 1;

    public ToolbarActionView(Context context) {
        this(context, null);
    }

    public ToolbarActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        InstantPressedImageView imageView = new InstantPressedImageView(context);
        imageView.setBackgroundResource(R.drawable.touch_feedback_actionbar);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setId(IMAGE_VIEW_ID);

        // The width comes from the action_bar_button_width dimension, and the height matches the
        // parent.
        LayoutParams params = new LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.action_bar_button_width),
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(imageView, params);
    }

}
