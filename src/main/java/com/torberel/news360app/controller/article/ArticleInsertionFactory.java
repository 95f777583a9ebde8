package com.torberel.news360app.controller.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.torberel.news360app.R;
import com.torberel.news360app.view.article.ArticleImageViewHolder;

/**
 * Builds article insertion views in code, and gives children fixed IDs so callers can find them by
 * ID.
 */
public class ArticleInsertionFactory {

    /**
     * These IDs are local to each insertion root, so the same values are reused across the
     * different view types.
     */
    public static final int ROOT_ID = 1;
    public static final int IMAGE_ID = 2;
    public static final int IMAGE_SELECTED_ID = 3;
    public static final int PLAY_ID = 5;
    public static final int TOUCH_ID = 6;

    private Context context;

    public ArticleInsertionFactory(Context context) {
        this.context = context;
    }

    @SuppressLint("NewApi")
    public View getImageInsertionView() {
        return new ArticleImageViewHolder(context).view;
    }

    public View getVideoInsertionView() {
        FrameLayout root = new FrameLayout(context);
        root.setId(ROOT_ID);
        root.setBackgroundColor(0xff404040);

        ImageView picture = new ImageView(context);
        picture.setId(IMAGE_ID);
        picture.setScaleType(ScaleType.CENTER_CROP);
        root.addView(picture, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        View play = new View(context);
        play.setId(PLAY_ID);
        FrameLayout.LayoutParams playparams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playparams.gravity = Gravity.CENTER;
        root.addView(play, playparams);

        View touch = new View(context);
        touch.setId(TOUCH_ID);
        // The overlay mirrors the root's pressed state, so the touch feedback drawable reacts when
        // the whole card is pressed.
        touch.setDuplicateParentStateEnabled(true);
        touch.setBackgroundResource(R.drawable.touch_feedback);
        // Added last, so it is drawn above the picture and the play view.
        root.addView(touch, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        return root;
    }

    public View getPromoInsertionView() {
        FrameLayout root = new FrameLayout(context);
        root.setId(ROOT_ID);

        ImageView icon = new ImageView(context);
        icon.setId(IMAGE_ID);
        icon.setScaleType(ScaleType.FIT_XY);
        root.addView(icon, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        ImageView picture = new ImageView(context);
        picture.setId(IMAGE_SELECTED_ID);
        picture.setScaleType(ScaleType.FIT_XY);
        root.addView(picture, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        return root;
    }

}
