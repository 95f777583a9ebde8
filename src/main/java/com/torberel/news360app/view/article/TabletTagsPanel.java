/*
 * Creates the tag views for the tablet article layout. Each SingleLineTextView is forced
 * left-to-right and gets horizontal padding from a dimension resource. It also gets the vertical
 * paddings read by TagsPanel, the default typeface from FontsManager, a topic background, a
 * selector text colour and end ellipsizing.
 */
package com.torberel.news360app.view.article;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

/**
 * Displays a set of tags for the article view
 */
public class TabletTagsPanel extends TagsPanel {

    public TabletTagsPanel(Context context) {
        super(context);
    }

    public TabletTagsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates simple text view for display the tag name
     * @return SingleLineTextView
     */
    @Override
    protected SingleLineTextView createTextView() {
        SingleLineTextView textView = new SingleLineTextView(getContext());
        // Forcing left-to-right keeps the view's layout direction fixed whatever the locale.
        ViewCompat.setLayoutDirection(textView, ViewCompat.LAYOUT_DIRECTION_LTR);

        final Resources resources = getResources();

        int horizontalPadding = resources.getDimensionPixelSize(R.dimen.headline_tag_horizontal_padding);

        textView.setPadding(horizontalPadding, tagTopPadding, horizontalPadding, tagBottonPadding);
        // Setting the typeface also computes the font metrics, without which the view would
        // measure zero text height.
        textView.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface());
        textView.setBackgroundResource(R.drawable.article_topic_bg_normal);

        // TagsPanel marks chosen tags with setSelected, and this selector switches their colour in
        // response.
        textView.setTextColor(getResources().getColorStateList(R.color.article_topic_text_normal_selector));
        textView.setEllipsize(TextUtils.TruncateAt.END);

        return textView;
    }
}
