/*
 * Supplies the "ap" colour and drawable set for a text theme cell. It extends the dark text cell
 * and overrides every resource getter that class defines. Layout and behaviour come unchanged from
 * the parent chain. Only the title colour state list, card background, subscribe icon and the
 * Evernote, Facebook, Google and Twitter icons change.
 */
package com.torberel.news360app.view.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.torberel.news360app.R;

public class ApTextThemeCell extends DarkTextThemeCell {

    /**
     * Passes through DarkTextThemeCell's one-argument constructor, which then delegates to its
     * two-argument form with null attributes.
     */
    public ApTextThemeCell(final Context context) {
        super(context);
    }

    public ApTextThemeCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ColorStateList getTextColor() {
        return ContextCompat.getColorStateList(getContext(), R.color.theme_text_card_title_ap_selector);
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.theme_text_card_background_ap_selector;
    }

    @Override
    public int getEvernoteImageResource() {
        return R.drawable.theme_text_card_evernote_ap_selector;
    }

    @Override
    public int getFacebookImageResource() {
        return R.drawable.theme_text_card_facebook_ap_selector;
    }

    @Override
    public int getGoogleImageResource() {
        return R.drawable.theme_text_card_google_ap_selector;
    }

    @Override
    protected int getSubscribeResource() {
        return R.drawable.theme_text_card_subscribe_ap_selector;
    }

    @Override
    public int getTwitterImageResource() {
        return R.drawable.theme_text_card_twitter_ap_selector;
    }

}
