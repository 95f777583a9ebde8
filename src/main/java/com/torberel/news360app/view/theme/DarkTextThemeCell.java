/*
 * Gives a text theme cell its dark look: each override returns a dark-variant selector resource
 * for the title colour, card background, subscribe icon or one of the Evernote, Facebook, Google
 * and Twitter icons, while the cell's structure stays with TextThemeCell.
 */
package com.torberel.news360app.view.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.torberel.news360app.R;

public class DarkTextThemeCell extends TextThemeCell {

    public DarkTextThemeCell(final Context context) {
        // Routes through the two-argument constructor with null attributes, so both construction
        // paths reach TextThemeCell's attribute constructor exactly once.
        this(context, null);
    }

    public DarkTextThemeCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ColorStateList getTextColor() {
        // A ColorStateList rather than a single colour lets the title colour follow the view's
        // drawable state, as the selector resource defines.
        return ContextCompat.getColorStateList(getContext(), R.color.theme_text_card_title_dark_selector);
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.theme_text_card_background_dark_selector;
    }

    @Override
    public int getEvernoteImageResource() {
        return R.drawable.theme_text_card_evernote_dark_selector;
    }

    @Override
    public int getFacebookImageResource() {
        return R.drawable.theme_text_card_facebook_dark_selector;
    }

    @Override
    public int getGoogleImageResource() {
        return R.drawable.theme_text_card_google_dark_selector;
    }

    @Override
    protected int getSubscribeResource() {
        return R.drawable.theme_text_card_subscribe_dark_selector;
    }

    @Override
    public int getTwitterImageResource() {
        return R.drawable.theme_text_card_twitter_dark_selector;
    }

}
