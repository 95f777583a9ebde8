/*
 * Holds the views of one comment event cell, looked up once when the cell is created, so that
 * binding needs no lookups. Fonts are also set once here: semibold for the top title and the
 * default text face for the comment.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

public class SoccerCommentCellViewHolder extends RecyclerView.ViewHolder {

    public View root;
    public View background;
    public ImageView leftImageView;
    public ImageView rightImageView;
    public ImageView middleImage;
    public View topInfoView;
    public TextView topTextView;
    public TextView commentTextView;

    public SoccerCommentCellViewHolder(View root) {
        super(root);
        this.root = root;

        this.background = root.findViewById(R.id.background);
        // The casts require these ids in the layout to be an ImageView or a TextView. Any other
        // view type throws a ClassCastException when the cell is created.
        this.leftImageView = (ImageView)root.findViewById(R.id.left_image);
        this.rightImageView = (ImageView)root.findViewById(R.id.right_image);
        this.middleImage = (ImageView)root.findViewById(R.id.middle_image);
        this.topInfoView = root.findViewById(R.id.top_info);
        this.topTextView = (TextView)root.findViewById(R.id.top_text);
        this.commentTextView = (TextView)root.findViewById(R.id.comment_text);

        // This must come after the lookups, because it uses topTextView and commentTextView.
        updateTypeface(root);
    }

    protected void updateTypeface(View root) {
        FontsManager fontsManager = FontsManager.getInstance(root.getContext());

        topTextView.setTypeface(fontsManager.getDefaultTextTypeface(FontsManager.FontStyle.SemiBold));
        commentTextView.setTypeface(fontsManager.getDefaultTextTypeface());
    }

}
