/*
 * Base view holder for action promo cards in the headline list. The constructor finds the rounded
 * frame; when needDisableRounded returns true, it turns rounding off and swaps the card background
 * depending on device class. Helpers edit LinearLayout params in place, read fraction resources
 * and classify the screen. The static methods decide whether a promo may fill the screen and pick
 * the matching background drawable.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.view.rounded.RoundedFrameLayout;

public abstract class ActionPromoViewHolder extends RecyclerView.ViewHolder {

    protected View view;
    protected RoundedFrameLayout rounded;

    public ActionPromoViewHolder(View itemView) {
        super(itemView);
        view = itemView;

        rounded = (RoundedFrameLayout) view.findViewById(R.id.rounded);
        // needDisableRounded is called from the constructor, before subclass fields are
        // initialized, so overrides must not depend on them.
        if (needDisableRounded()) {
            disableRounded();
        }
    }

    /**
     * On smartphones the card loses its background and padding; other devices get the
     * headline_card_shadow background instead.
     */
    protected void disableRounded() {
        rounded.setRoundEnabled(false);
        if (isSmartphone()) {
            view.setBackgroundDrawable(null);
            view.setPadding(0, 0, 0, 0);
        }
        else {
            view.setBackgroundResource(R.drawable.headline_card_shadow);
        }
    }

    protected boolean needDisableRounded()
    {
        return false;
    }

    /**
     * Base and parent base are both 1, so a resource value of 50% or 50%p both come back as 0.5.
     */
    protected float getFraction(int stringId) {
        return getResources().getFraction(stringId, 1, 1);
    }

    protected Resources getResources() {
        return view.getResources();
    }

    /**
     * Changes the existing LayoutParams object in place without calling setLayoutParams, so the
     * new size applies only once a layout pass runs.
     */
    protected void updateViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
    }

    /**
     * A height of 0 with a weight lets the LinearLayout share leftover space by weight.
     * updateParamsHeight does the reverse, clearing the weight so the fixed height is used.
     */
    protected void updateParamsWeight(LinearLayout.LayoutParams layoutParams, int weight) {
        layoutParams.height = 0;
        layoutParams.weight = weight;
    }

    protected void updateParamsHeight(LinearLayout.LayoutParams layoutParams, int height) {
        layoutParams.height = height;
        layoutParams.weight = 0;
    }

    protected void updateMarginBottom(LinearLayout.LayoutParams layoutParams, int bottomMargin) {
        layoutParams.bottomMargin = bottomMargin;
    }

    protected Context getContext() {
        return view.getContext();
    }

    public abstract void updateLayout();

    protected boolean isNormalScreenSize() {
        return UIUtils.getScreenLayoutSizeParam(getContext()) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    protected boolean isSmartphone() {
        return DeviceManager.getInstance(getContext()).isSmartphone();
    }

    protected boolean shouldShowActionPromoFullscreen() {
        return shouldShowActionPromoFullscreen(getContext());
    }

    /**
     * Fullscreen is allowed only on normal-size screens whose longer raw side, in pixels, is at
     * most the action_promo_big_card_screen_max_height dimension. Example: a normal 1920x1080
     * screen with a 1280px limit has a longer side of 1920, so the promo is not fullscreen.
     */
    public static boolean shouldShowActionPromoFullscreen(Context context) {
        boolean isNormalScreenSize = UIUtils.getScreenLayoutSizeParam(context) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
        Point size = UIUtils.getWindowRawSize(context);
        int maxSize = Math.max(size.x,  size.y);

        boolean canShowInFullScreen = isNormalScreenSize && maxSize <= context.getResources().getDimensionPixelOffset(R.dimen.action_promo_big_card_screen_max_height);
        return canShowInFullScreen;
    }

    /**
     * When fullscreen does not apply, the image view is left untouched and keeps whatever drawable
     * it already had.
     */
    public static void setFullScreenBgIfNeeded(ImageView imageView) {
        Context context = imageView.getContext();
        if (shouldShowActionPromoFullscreen(context)) {
            imageView.setImageDrawable(getFullScreenDrawable(context));
        }
    }
    public static Drawable getFullScreenDrawable(Context context) {
        return ContextCompat.getDrawable(context, backgroundRes(context));
    }
    /**
     * getFullScreenDrawable goes through this method, so it returns the regular ap_bg drawable
     * when fullscreen does not apply.
     */
    public static int backgroundRes(Context context) {
        return shouldShowActionPromoFullscreen(context) ? R.drawable.ap_bg_fs : R.drawable.ap_bg;
    }
}
