/*
 * Builds the views that are inserted into article text, entirely in code without XML layouts. The
 * video view stacks a banner image, a centred play view and a touch-feedback overlay in one frame.
 * The promo view stacks two full-height images that share one frame.
 */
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
 * Builds article insertion views in code, and gives children the ids of res/values/ids.xml by
 * which the article text finds them.
 */
public class ArticleInsertionFactory {

    /**
     * Id given to the promo root. Unlike the other ids, it is a fixed number, not a generated
     * resource id.
     */
    public static final int ROOT_ID = 1;

    private Context context;

    public ArticleInsertionFactory(Context context) {
        this.context = context;
    }

    @SuppressLint("NewApi")
    public View getImageInsertionView() {
        // The image insertion is the root view of a new ArticleImageViewHolder, not a view built
        // here.
        return new ArticleImageViewHolder(context).view;
    }

    public View getVideoInsertionView() {
        FrameLayout root = new FrameLayout(context);
        root.setId(R.id.layout_article_video_insertion_container);
        // Opaque dark grey shows while the banner has no image.
        root.setBackgroundColor(0xff404040);

        ImageView picture = new ImageView(context);
        picture.setId(R.id.layout_article_video_insertion_banner);
        picture.setScaleType(ScaleType.CENTER_CROP);
        root.addView(picture, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        View play = new View(context);
        play.setId(R.id.layout_article_video_insertion_play_button);
        FrameLayout.LayoutParams playparams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playparams.gravity = Gravity.CENTER;
        root.addView(play, playparams);

        View touch = new View(context);
        // The overlay is added last, so it draws above the banner and the play view. Duplicating
        // the parent state lets its touch_feedback drawable show the frame's pressed state.
        touch.setId(R.id.layout_article_video_insertion_banner_blurry);
        touch.setDuplicateParentStateEnabled(true);
        touch.setBackgroundResource(R.drawable.touch_feedback);
        root.addView(touch, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        return root;
    }

    public View getPromoInsertionView() {
        FrameLayout root = new FrameLayout(context);
        root.setId(ROOT_ID);

        ImageView icon = new ImageView(context);
        // The two images overlap in the same frame, so whichever is visible decides what the promo
        // shows.
        icon.setId(R.id.layout_article_promo_insertion_image_default);
        icon.setScaleType(ScaleType.FIT_XY);
        root.addView(icon, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        ImageView picture = new ImageView(context);
        picture.setId(R.id.layout_article_promo_insertion_image_visited);
        picture.setScaleType(ScaleType.FIT_XY);
        root.addView(picture, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        return root;
    }

}
