/*
 * Builds in code the view tree for an image embedded in article text. A RelativeLayout root holds
 * a still ImageView and a GIFView, both full-size and hidden at first, with a touch-feedback
 * overlay above them. The holder tags the root with itself under R.id.view_holder, so code that
 * has only the view can reach these fields. createWrapLayout places that root, centered, in a
 * FrameLayout at the insertion's width.
 */
package com.torberel.news360app.view.article;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.managers.textcore.insertions.ImageInsertion;
import com.torberel.news360app.ui.view.gif.GIFView;

public class ArticleImageViewHolder {

    /**
     * Id set on every root, by which the article text finds the image cell inside an insertion.
     */
    public static final int ROOT_ID = R.id.layout_article_image_insertion_image_view;

    public RelativeLayout view;
    public ImageView image;
    public GIFView gifView;
    public View touchView;

    public ArticleImageViewHolder(Context context) {
        buildUI(context);
    }

    /**
     * The existing root is added here, so this works once per holder; Android throws
     * IllegalStateException when a view that already has a parent is added to another.
     */
    public FrameLayout createWrapLayout(ImageInsertion imageInsertion) {
        FrameLayout wrapLayout = new FrameLayout(view.getContext());
        // The width is fixed by the insertion and the height wraps the content; with the CENTER
        // gravity the image sits centered inside the wrapper.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageInsertion.getViewWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        wrapLayout.addView(view, params);
        return wrapLayout;
    }

    private void buildUI(Context context) {
        view = new RelativeLayout(context);
        view.setId(ROOT_ID);

        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // It starts INVISIBLE rather than GONE, so it still takes part in layout until the caller
        // reveals it.
        image.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        // -1 is RelativeLayout.TRUE, which switches the centering rule on.
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        view.addView(image, imageLayoutParams);

        gifView = new GIFView(context);
        gifView.setVisibility(View.INVISIBLE);
        gifView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        RelativeLayout.LayoutParams gifViewLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        gifViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        view.addView(gifView, gifViewLayoutParams);

        touchView = new View(context);
        // The overlay copies the root's pressed state, so the feedback drawable reacts when the
        // root is touched. It is added last, so it draws above both images.
        touchView.setDuplicateParentStateEnabled(true);
        touchView.setBackgroundResource(R.drawable.touch_feedback);

        RelativeLayout.LayoutParams touchViewLayoutParams = new RelativeLayout.LayoutParams(-1, -1);

        view.addView(touchView, touchViewLayoutParams);

        view.setTag(R.id.view_holder, this);
    }

}
