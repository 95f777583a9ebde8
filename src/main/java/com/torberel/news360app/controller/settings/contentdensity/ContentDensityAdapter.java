/*
 * Lists the three content density modes as radio-button rows. bindHolder fills each row's title
 * and optional hint, sizes and spaces the title by whether a hint exists, and asks the listener
 * which mode is current to set the check. Only rows for non-current modes get a click handler,
 * which reports the chosen mode to the listener. The listener owns the stored setting and must
 * refresh the list after a change for the check and handlers to move.
 */
package com.torberel.news360app.controller.settings.contentdensity;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.SettingsRowViewHolder;
import com.torberel.news360app.ui.adapter.BaseListAdapter;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.Arrays;

public class ContentDensityAdapter extends BaseListAdapter {

    /**
     * May be null; then no row is checked and clicks report nothing.
     */
    private ContentDensityAdapterListener listener;

    public ContentDensityAdapter(Context context) {
        // Fixed row order AUTO, HIGH, LOW; each row's holder data is one of these modes.
        super(context, R.layout.settings_radiobutton_row, Arrays.asList(
                SettingsManager.ContentDensityMode.AUTO,
                SettingsManager.ContentDensityMode.HIGH,
                SettingsManager.ContentDensityMode.LOW));
    }

    public ContentDensityAdapterListener getListener() {
        return listener;
    }

    public void setListener(ContentDensityAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindHolder(ViewHolder holder) {
        // This cast relies on createHolder returning a SettingsRowViewHolder.
        final SettingsRowViewHolder settingsHolder = (SettingsRowViewHolder) holder;
        final SettingsManager.ContentDensityMode densityMode = (SettingsManager.ContentDensityMode) holder.data;

        settingsHolder.name.setText(getContentDensityModeString(densityMode));

        String densityModeHintString = getContentDensityModeHintString(densityMode);
        // Example: AUTO has no hint, so its title gets the larger row size, the hint is hidden and
        // the plain text margin is used; HIGH and LOW get the subrow size, a visible hint and the
        // top-text margin.
        int textSize = densityModeHintString == null ? R.dimen.settings_row_text_size : R.dimen.settings_subrow_text_size;
        // The resource is already converted to pixels, so the PX unit keeps it from being scaled a
        // second time.
        settingsHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(textSize));

        settingsHolder.hint.setText(densityModeHintString);
        settingsHolder.hint.setVisibility(densityModeHintString == null ? View.GONE : View.VISIBLE);
        updateTitleMargin(settingsHolder, densityModeHintString != null);

        boolean isCurrentDensityMode = listener != null && listener.isCurrentDensityMode(densityMode);

        settingsHolder.radioButton.setChecked(isCurrentDensityMode);
        // The radio button ignores taps so that all clicks go to the row container.
        settingsHolder.radioButton.setClickable(false);

        // Each bind either sets or clears the handler, so a handler set by an earlier bind does
        // not stay on a row that is now the current mode.
        if (!isCurrentDensityMode) {
            settingsHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read when the click happens, not when the row was bound.
                    if (listener != null) {
                        listener.onContentDensityModeChanged(densityMode);
                    }
                }
            });
        } else {
            settingsHolder.container.setOnClickListener(null);
        }

        updateColors(settingsHolder);
    }

    private void updateTitleMargin(SettingsRowViewHolder holder, boolean hasHint) {
        // Requires the title's parent to use margin layout params, or the cast throws.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.name.getLayoutParams();
        if (hasHint) {
            layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.settings_row_top_text_margin);
            layoutParams.bottomMargin = layoutParams.topMargin;
        } else {
            layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.settings_row_text_margin);
            layoutParams.bottomMargin = layoutParams.topMargin;
        }
    }

    private String getContentDensityModeString(SettingsManager.ContentDensityMode densityMode) {
        String densityModeString;
        switch (densityMode) {
            case HIGH:
                densityModeString = context.getString(R.string.settings_content_density_high);
                break;
            case LOW:
                densityModeString = context.getString(R.string.settings_content_density_low);
                break;
            // AUTO and any other mode fall here and get the mixed label.
            default:
                densityModeString = context.getString(R.string.settings_content_density_mixed);
                break;
        }

        return densityModeString;
    }

    private String getContentDensityModeHintString(SettingsManager.ContentDensityMode densityMode) {
        String hintString;
        switch (densityMode) {
            case HIGH:
                hintString = context.getString(R.string.settings_content_density_high_hint);
                break;
            case LOW:
                hintString = context.getString(R.string.settings_content_density_low_hint);
                break;
            default:
                // A null hint is the signal for "no hint line" and drives text size, hint
                // visibility and margins in bindHolder.
                hintString = null;
                break;
        }

        return hintString;
    }

    public void updateColors(SettingsRowViewHolder holder) {
        int textColor = getMainColorScheme().getSettingsTextColor();
        int subTextColor = getMainColorScheme().getSettingsSubTextColor();

        holder.name.setTextColor(textColor);
        holder.hint.setTextColor(subTextColor);

        // Radio button tinting is delegated to the shared helper.
        ViewColorUtils.updateRadioButtonColor(holder.radioButton);
    }

    private MainColorScheme getMainColorScheme() {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    protected ViewHolder createHolder(View view, int viewType) {
        return new SettingsRowViewHolder(view);
    }

    /**
     * Implemented by the owner of the density setting: it answers which mode is current and
     * handles a selection.
     */
    public interface ContentDensityAdapterListener {
        boolean isCurrentDensityMode(SettingsManager.ContentDensityMode densityMode);

        void onContentDensityModeChanged(SettingsManager.ContentDensityMode densityMode);
    }
}
