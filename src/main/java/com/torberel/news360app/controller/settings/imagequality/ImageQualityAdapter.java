/*
 * Shows the four image quality options as radio-button rows, asking a listener which option is
 * current and reporting taps on any other row. The options are fixed in the order AUTO, HIGH, LOW,
 * TEXT_ONLY and passed to the base adapter as its data, so each bound holder carries one enum
 * value. Each bind sets the row's title and hint, its checked state, its tap handler and the
 * colours of the current colour scheme. Selection comes only from the listener; the adapter itself
 * keeps no selected value.
 */
package com.torberel.news360app.controller.settings.imagequality;

import android.content.Context;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.SettingsRowViewHolder;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.ui.adapter.BaseListAdapter;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.Arrays;

public class ImageQualityAdapter extends BaseListAdapter {

    /**
     * Optional; while it is null no row is checked and taps do nothing.
     */
    private ImageQualityAdapterListener listener;

    public ImageQualityAdapter(Context context) {
        super(context, R.layout.settings_radiobutton_row, Arrays.asList(SettingsManager.ImageQuality.AUTO,
                SettingsManager.ImageQuality.HIGH, SettingsManager.ImageQuality.LOW, SettingsManager.ImageQuality.TEXT_ONLY));
    }

    public ImageQualityAdapterListener getListener() {
        return listener;
    }

    public void setListener(ImageQualityAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindHolder(BaseListAdapter.ViewHolder holder) {
        // The casts rely on createHolder returning a SettingsRowViewHolder and on every data item
        // being an ImageQuality from the constructor's list.
        final SettingsRowViewHolder settingsHolder = (SettingsRowViewHolder) holder;
        final SettingsManager.ImageQuality imageQuality = (SettingsManager.ImageQuality) holder.data;

        settingsHolder.name.setText(getImageQualityString(imageQuality));
        settingsHolder.hint.setText(getImageQualityHintString(imageQuality));

        boolean isChecked = false;
        if (listener != null) {
            isChecked = listener.isCurrentImageQuality(imageQuality);
        }

        settingsHolder.radioButton.setChecked(isChecked);
        // The button only mirrors the listener's answer; it is not made clickable, so it cannot
        // change its checked state by itself.
        settingsHolder.radioButton.setClickable(false);

        // Only unchecked rows get a handler, so tapping the current option does nothing; setting
        // null on the checked row clears any handler left from an earlier bind of the same
        // container.
        if (!isChecked) {
            settingsHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at tap time because the listener can be replaced or cleared
                    // after the row was bound.
                    if(null != listener) {
                        listener.onImageQualityChanged(imageQuality);
                    }
                }
            });
        } else {
            settingsHolder.container.setOnClickListener(null);
        }

        updateColors(settingsHolder);
    }

    //UI Tools
    private String getImageQualityString(SettingsManager.ImageQuality imageQuality) {
        String res;

        // The default branch covers AUTO and any value without its own case.
        switch (imageQuality) {
            default: res = context.getString(R.string.settings_image_quality_auto); break;
            case LOW: res = context.getString(R.string.settings_image_quality_low); break;
            case HIGH: res = context.getString(R.string.settings_image_quality_high); break;
            case TEXT_ONLY: res = context.getString(R.string.settings_image_quality_text_only); break;
        }

        return res;
    }

    private String getImageQualityHintString(SettingsManager.ImageQuality imageQuality) {
        String res;

        // Same mapping as getImageQualityString, but to the hint strings.
        switch (imageQuality) {
            default: res = context.getString(R.string.settings_image_quality_auto_hint); break;
            case LOW: res = context.getString(R.string.settings_image_quality_low_hint); break;
            case HIGH: res = context.getString(R.string.settings_image_quality_high_hint); break;
            case TEXT_ONLY: res = context.getString(R.string.settings_image_quality_text_only_hint); break;
        }

        return res;
    }

    /**
     * Reads the scheme on every call, so rebinding a row picks up a scheme changed since the last
     * bind.
     */
    public void updateColors(SettingsRowViewHolder holder) {
        int textColor = getMainColorScheme().getSettingsTextColor();
        int subTextColor = getMainColorScheme().getSettingsSubTextColor();

        holder.name.setTextColor(textColor);
        holder.hint.setTextColor(subTextColor);

        ViewColorUtils.updateRadioButtonColor(holder.radioButton);
    }

    private MainColorScheme getMainColorScheme() {
        return getColorScheme().getApplicationColorScheme().getMainColorScheme();
    }

    //Color Scheme Manager
    private ColorSchemeManager getColorScheme() {
        return ColorSchemeManager.getInstance(context);
    }

    @Override
    protected BaseListAdapter.ViewHolder createHolder(View cell, int viewType) {
        return new SettingsRowViewHolder(cell);
    }

    /**
     * isCurrentImageQuality decides which row is checked on each bind; onImageQualityChanged is
     * called only from rows that were unchecked when bound.
     */
    public interface ImageQualityAdapterListener {
        void onImageQualityChanged(SettingsManager.ImageQuality type);

        boolean isCurrentImageQuality(SettingsManager.ImageQuality type);
    }

}
