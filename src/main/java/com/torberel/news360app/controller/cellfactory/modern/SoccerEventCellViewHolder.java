/*
 * Binds one soccer match event row and sizes its time label, info area and two side images from
 * dimension resources. The constructor calls three overridable hooks in order: bindViews,
 * updateTypeFace, then updateLayout. Subclasses extend each hook to add their player labels.
 * updateLayout can be called again to resize after the resources change.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public class SoccerEventCellViewHolder {

    /**
     * Computed once when the class loads, as 5 dp in pixels. It is the only margin that
     * fixItalicFontMargin applies.
     */
    private static int ITALIC_FONT_FIXED_MARGIN = (int) UIUtils.convertDipToPixels(5);

    public View root;
    public ImageView leftImage;
    public ImageView rightImage;
    public ViewGroup infoContainer;
    public TextView time;

    /**
     * Subclass fields are assigned inside bindViews during this call. They must therefore be
     * declared without initializers, or those initializers would overwrite the bound views after
     * super returns.
     */
    public SoccerEventCellViewHolder(View root) {
        bindViews(root);
        updateTypeFace();
        updateLayout();
    }

    protected void bindViews(View root) {
        this.root = root;
        leftImage = (ImageView) this.root.findViewById(R.id.left_image);
        rightImage = (ImageView) this.root.findViewById(R.id.right_image);
        infoContainer = (ViewGroup) this.root.findViewById(R.id.info_container);
        time = (TextView) this.root.findViewById(R.id.time);
    }

    protected void updateTypeFace() {
        FontsManager fontsManager = FontsManager.getInstance(root.getContext());
        time.setTypeface(fontsManager.getTypeface(FontsManager.FontFamily.Quantico, FontsManager.FontStyle.Bold));
    }

    public void updateLayout() {
        updateFontSize();
        updateTimeHeight();
        updateInfoWidth();
        updateImageSize();
    }

    protected void updateFontSize() {
        updateTimeFontSize();
    }

    private void updateTimeFontSize() {
        // getDimensionPixelSize rounds to whole pixels and keeps any nonzero size at one pixel or
        // more. The size is then passed as raw pixels so it is not scaled again.
        float textSize = getResources().getDimensionPixelSize(R.dimen.ap_soccer_match_event_time);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void updateTimeHeight() {
        // The existing layout params are changed in place, and the new height is used on the
        // view's next layout pass.
        time.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.ap_soccer_match_event_time_height);
    }

    private void updateInfoWidth() {
        infoContainer.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.ap_soccer_match_event_info_width);
    }

    private void updateImageSize() {
        updateImageWidth(leftImage);
        updateImageWidth(rightImage);
    }

    private void updateImageWidth(ImageView imageView) {
        imageView.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.ap_soccer_match_event_image_width);
    }

    protected Resources getResources() {
        return root.getResources();
    }

    /**
     * Applies only when Constants.SUPPORT_LOLLIPOP is false. It replaces both horizontal margins
     * rather than adding to them. With left true the view gets 5 dp on the left and 0 on the
     * right, and with left false the reverse.
     */
    protected void fixItalicFontMargin(TextView textView, boolean left) {
        if (!Constants.SUPPORT_LOLLIPOP) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            params.leftMargin = left ? ITALIC_FONT_FIXED_MARGIN : 0;
            params.rightMargin = left ? 0 : ITALIC_FONT_FIXED_MARGIN;
        }
    }
}
