/*
 * Shows the digest frequency choices as radio-button rows and leaves both the checked state and
 * the change action to an attached listener. The list handed to the base adapter holds NEVER and
 * DAILY in that order, though the label lookup also handles WEEKLY. On each bind, the listener
 * decides whether the row's digest is current. That sets the radio button and decides whether the
 * row container gets a click handler. With no listener, no row is checked and clicks do nothing.
 */
package com.torberel.news360app.controller.settings.digest;

import android.content.Context;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.SettingsRowViewHolder;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.ui.adapter.BaseListAdapter;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.Arrays;

public class DigestAdapter extends BaseListAdapter {
    /**
     * May be null; bindHolder and the click handler both check it before use.
     */
    private DigestAdapterListener listener;

    public DigestAdapter(Context context) {
        // Row order on screen follows this list: NEVER first, then DAILY.
        super(context, R.layout.settings_radiobutton_row,
                Arrays.asList(Profile.Digest.NEVER, Profile.Digest.DAILY));
    }

    public DigestAdapterListener getListener() {
        return listener;
    }

    public void setListener(DigestAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindHolder(ViewHolder holder) {
        SettingsRowViewHolder rowHolder = (SettingsRowViewHolder) holder;
        // holder.data carries one of the digest values from the list passed to the base
        // constructor.
        final Profile.Digest digest = (Profile.Digest) holder.data;

        rowHolder.name.setText(getDigestString(digest));
        final boolean isSelected = listener != null ? listener.isCurrentDigest(digest) : false;
        rowHolder.radioButton.setChecked(isSelected);
        // The radio button is display-only; taps fall through to the container, the only place a
        // change is fired.
        rowHolder.radioButton.setClickable(false);

        // Clicking the current row would change nothing, so it gets no handler. The else branch
        // matters because holders are reused: without it, a row rebound as selected would keep the
        // handler from its earlier bind.
        if (!isSelected) {
            rowHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read again at click time, since it may have been replaced or
                    // cleared after the bind.
                    if (listener != null) {
                        listener.onDigestChanged(digest);
                    }
                }
            });
        } else {
            rowHolder.container.setOnClickListener(null);
        }
        updateColors(rowHolder);
    }

    private String getDigestString(Profile.Digest digest) {
        String result = "";
        switch (digest) {
            case NEVER:
                result = context.getString(R.string.settings_digest_off);
                break;
            case DAILY:
                result = context.getString(R.string.settings_digest_daily);
                break;
            case WEEKLY:
                result = context.getString(R.string.settings_digest_weekly);
                break;
        }
        return result;
    }

    /**
     * Runs on every bind, so rows pick up the current scheme whenever the list is redrawn. The
     * hint is colored even though createHolder hides it.
     */
    public void updateColors(SettingsRowViewHolder holder) {
        int textColor = getMainColorScheme().getSettingsTextColor();
        int subtextColor = getMainColorScheme().getSettingsSubTextColor();
        holder.name.setTextColor(textColor);
        holder.hint.setTextColor(subtextColor);
        ViewColorUtils.updateRadioButtonColor(holder.radioButton);
    }

    private MainColorScheme getMainColorScheme() {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    protected ViewHolder createHolder(View view, int viewType) {
        SettingsRowViewHolder holder = new SettingsRowViewHolder(view);
        // Digest rows show only the name, so the hint is hidden once per holder, not on each bind.
        holder.hint.setVisibility(View.GONE);
        return holder;
    }

    public interface DigestAdapterListener {
        boolean isCurrentDigest(Profile.Digest digest);
        void onDigestChanged(Profile.Digest digest);
    }
}
