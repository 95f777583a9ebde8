/*
 * Abstract FrameLayout base for theme cells. It holds protected references to child views, which
 * subclasses create and the getters expose. It also provides hooks with empty or default bodies
 * for subclasses to override. The screen layout size is recorded at construction. On a
 * configuration change, updateCellByConfiguration runs only if that size now differs, and then the
 * stored value is refreshed. The name text size is taken from nameSizeResource and applied in
 * pixels.
 */
package com.torberel.news360app.view.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.view.image.AlignedImageView;
import com.torberel.news360app.ui.view.rounded.RoundedFrameLayout;
import com.torberel.news360app.view.shimmer.ShimmerView;

public abstract class ThemeCell extends FrameLayout {

    /**
     * Subclasses assign only the child views they build and leave the rest null, so these getters
     * can return null. TextThemeCell, for example, never sets description.
     */
    protected View backgroundView;
    protected ShimmerView loadingView;
    protected AlignedImageView image;
    protected View imageOverlay;
    protected TextView name;
    protected TextView description;
    protected ImageView subscribeButton;
    protected ImageView settingsButton;
    protected ImageView deleteButton;
    protected ImageView networkImage;
    protected ImageView soccerImage;
    protected RoundedFrameLayout roundedLayout;

    /**
     * This is a dimension resource id. Subclasses may replace it before the name's size is first
     * applied.
     */
    protected int nameSizeResource = R.dimen.theme_cell_name_size;
    /**
     * Holds the last screen layout size seen. isScreenLayoutInvalid compares it with the current
     * value.
     */
    protected int screenLayoutSize;

    /**
     * The flag changes only inside setRounded(Context, boolean).
     */
    private boolean isRounded;

    public ThemeCell(Context context) {
        this(context, null);
    }

    public ThemeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateScreenLayoutSize();
    }

    public View getBackgroundView() {
        return backgroundView;
    }

    public ShimmerView getLoadingView() {
        return loadingView;
    }

    public AlignedImageView getImage() {
        return image;
    }

    public View getImageOverlay() {
        return imageOverlay;
    }

    public TextView getName() {
        return name;
    }

    public TextView getDescription() {
        return description;
    }

    public ImageView getSubscribeButton() {
        return subscribeButton;
    }

    public ImageView getSettingsButton() {
        return settingsButton;
    }

    public ImageView getDeleteButton() {
        return deleteButton;
    }

    public ImageView getNetworkImage() {
        return networkImage;
    }

    public ImageView getSoccerImage() {
        return soccerImage;
    }

    public void setNameSizeResource(int nameSizeResource) {
        this.nameSizeResource = nameSizeResource;
        // The new size is applied immediately, so name must already be assigned.
        updateNameSize(getContext());
    }

    public void setName(CharSequence text) {
        getName().setText(text);
    }

    public void updateNameSize(Context context) {
        // getDimensionPixelSize already resolves the density, so the size is set in raw pixels to
        // avoid scaling it a second time.
        int textSize = context.getResources().getDimensionPixelSize(nameSizeResource);
        getName().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public int getScreenLayoutSize() {
        return screenLayoutSize;
    }

    public void updateScreenLayoutSize() {
        screenLayoutSize = UIUtils.getScreenLayoutSizeParam(getContext());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateCellByConfigurationIfNeeded();
    }

    public void updateCellByConfigurationIfNeeded() {
        // updateCellByConfiguration runs while screenLayoutSize still holds the old value, so an
        // override can read the previous size through getScreenLayoutSize.
        if (isScreenLayoutInvalid()) {
            updateCellByConfiguration();
            updateScreenLayoutSize();
        }
    }

    private boolean isScreenLayoutInvalid() {
        return getScreenLayoutSize() != UIUtils.getScreenLayoutSizeParam(getContext());
    }

    /**
     * This is an empty hook for subclasses to rebuild themselves after a screen layout size
     * change.
     */
    public void updateCellByConfiguration() {
    }

    public void setLoadingState(boolean isLoading) {

    }

    protected void setLTRLayoutDirection(View view){
        ViewCompat.setLayoutDirection(view, ViewCompat.LAYOUT_DIRECTION_LTR);
    }

    /* Rounded */

    public boolean isRounded() {
        return isRounded;
    }

    public void setRounded(boolean isRounded) {
        // Setting the current value again is a no-op, so overrides of the two-argument version see
        // only real changes.
        if (this.isRounded != isRounded) {
            setRounded(getContext(), isRounded);
        }
    }

    protected void setRounded(Context context, boolean isRounded) {
        // The flag is stored only here, so an override that does not call super leaves isRounded
        // unchanged.
        this.isRounded = isRounded;
    }

    public int getEvernoteImageResource(){
        // The default is 0, the null resource id, meaning no icon. TextThemeCell supplies real
        // drawables.
        return 0;
    }

    public int getFacebookImageResource(){
        return 0;
    }

    public int getGoogleImageResource(){
        return 0;
    }

    public int getHomeTextSizeResource(){
        return R.dimen.theme_cell_home_name_size;
    }

    public int getTextSizeResource(){
        return R.dimen.theme_cell_name_size;
    }

    public int getTwitterImageResource(){
        return 0;
    }

    public void onNetworkImageVisibilityChanged() {
    }

    public void onSoccerImageVisibilityChanged() {
    }
}
