/*
 * A phone version of TagsPanel that builds each tag as a SingleLineTextView styled from resources:
 * default font, topic background, category text size and color, and an ellipsis at the end of long
 * names. Vertical padding comes from the panel's tagTopPadding and tagBottonPadding fields, and
 * horizontal padding from a dimension resource.
 */
package com.torberel.news360app.view.article;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

public class PhoneTagsPanel extends TagsPanel {

    public PhoneTagsPanel(Context context) {
        super(context);
    }

    public PhoneTagsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SingleLineTextView createTextView() {
        SingleLineTextView result = new SingleLineTextView(getContext());
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.headline_tag_horizontal_padding);
        int topPadding = tagTopPadding;
        int bottomPadding = tagBottonPadding;

        // tags are always laid out left to right
        ViewCompat.setLayoutDirection(result, ViewCompat.LAYOUT_DIRECTION_LTR);
        // Padding is set after forcing LTR, so left and right map to the fixed visual sides.
        result.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);

        result.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface());
        result.setBackgroundResource(R.drawable.headline_cell_topic_background);
        // The size is given in pixels because the dimension is already resolved to px; passing it
        // as sp would scale it a second time.
        result.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.headline_cell_category_textsize));
        result.setTextColor(getResources().getColor(R.color.headline_category));
        result.setEllipsize(TextUtils.TruncateAt.END);

        return result;
    }

}
