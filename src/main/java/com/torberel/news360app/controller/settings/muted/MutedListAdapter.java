/*
 * Lists themes by name, each with a switch that is checked when the listener reports the theme as
 * muted. Holders cache the row's root, text view and switch, and they set the typeface once when
 * created. On bind, the switch state comes from the listener and the text and switch colours come
 * from the current colour scheme. setCellMuted lets the caller flip the switch of a row already on
 * screen without rebinding it.
 */
package com.torberel.news360app.controller.settings.muted;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.adapter.BaseListAdapter;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.List;

public class MutedListAdapter extends BaseListAdapter {


    /**
     * Optional; while it is null every switch is bound unchecked.
     */
    private MutedListAdapterListener listener;

    public MutedListAdapter(Context context, List<Theme> data) {
        super(context, R.layout.muted_settings_row, data);
    }

    public MutedListAdapterListener getListener() {
        return listener;
    }

    public void setListener(MutedListAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindHolder(ViewHolder holder) {
        MutedViewHolder mutedHolder = (MutedViewHolder)holder;

        Theme theme = (Theme) holder.data;
        mutedHolder.text.setText(theme.getName());

        // Holds the listener's isMuted result, so a checked switch means the theme is muted.
        boolean unmuted = false;
        if (listener != null) {
            unmuted  = listener.isMuted(theme);
        }

        // false selects the bind path, which detaches the switch while setting it.
        setCheckBoxState(mutedHolder, unmuted, false);

        updateColor(mutedHolder);
    }

    //List Item Actions
    public void setCellMuted(View view, boolean unmuted) {
        // Relies on the row view's tag holding its MutedViewHolder; any other tag makes the cast
        // fail.
        setCheckBoxState((MutedViewHolder)view.getTag(), unmuted, true);
    }

    /**
     * With isSwitch false the switch is removed, set and added back as the last child of root;
     * with isSwitch true it is set in place.
     */
    private void setCheckBoxState(MutedViewHolder holder, boolean unmuted, boolean isSwitch) {
        if (!isSwitch) {
            holder.root.removeView(holder.unmuteSwitch);
        }

        holder.unmuteSwitch.setChecked(unmuted);

        if (!isSwitch) {
            holder.root.addView(holder.unmuteSwitch);
        }
    }

    //Colors
    private void updateColor(MutedViewHolder holder) {
        int textColor = getMainColorScheme().getSettingsTextColor();

        holder.text.setTextColor(textColor);

        ViewColorUtils.updateSwitchColor(holder.unmuteSwitch);

    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(context);
    }

    //Holder
    private class MutedViewHolder extends ViewHolder {

        /**
         * The row's root view, which must be a ViewGroup because the switch is removed from and
         * re-added to it.
         */
        public ViewGroup root;
        public TextView text;
        public SwitchCompat unmuteSwitch;

        public MutedViewHolder(View v) {
            root = (ViewGroup) v;
            this.text = (TextView)v.findViewById(R.id.text_view);
            this.unmuteSwitch = (SwitchCompat)v.findViewById(R.id.switch_view);

            // The typeface is set once per holder rather than on every bind.
            this.text.setTypeface(FontsManager.getInstance(v.getContext()).getDefaultTypeface(FontsManager.FontStyle.Regular));
        }
    }

    @Override
    protected ViewHolder createHolder(View cell, int viewType) {
        return new MutedViewHolder(cell);
    }

    /**
     * The fragment implements this and answers from the live profile.
     */
    public interface MutedListAdapterListener {
        boolean isMuted(Theme data);
    }
}
