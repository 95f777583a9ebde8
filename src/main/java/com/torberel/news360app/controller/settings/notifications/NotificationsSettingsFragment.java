/*
 * Builds one switch row from the layout, shows the stored push setting on it, and lets a tap on
 * the row flip that setting and refresh the FCM registration. It follows the app color scheme:
 * colors are applied when the view is created and again on every scheme change while the fragment
 * is registered as a listener.
 */
package com.torberel.news360app.controller.settings.notifications;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.managers.gcm.FCMManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.settings.SettingsRowView;

/**
 * Notifications screen, opened from the settings row when the simple inline push switch is not
 * supported: a single switch row that reads and changes the push setting.
 */
public class NotificationsSettingsFragment extends BaseFragment implements
        ColorSchemeManager.ColorSchemeManagerListener {

    protected View rootView;
    protected SettingsRowView pushContainer;
    protected SwitchCompat pushSwitch;

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications_settings, null);

        rootView = view.findViewById(R.id.root);
        pushContainer = (SettingsRowView) view.findViewById(R.id.notifications_switch_container);
        pushSwitch = (SwitchCompat) view.findViewById(R.id.notifications_switch);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pushContainer.setText(getString(R.string.push_breaking_news));
        // The row has no hint line.
        pushContainer.getTextViewHint().setVisibility(View.GONE);
        // Read on every view creation, so coming back to the screen shows the stored value.
        pushSwitch.setChecked(getSettings().isPushEnabled());
        // The row, not the switch, receives the tap.
        pushSwitch.setClickable(false);
        pushContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPushClick();
            }
        });

        updateColorScheme();
        // Added only once the views exist, since onColorSchemeChanged restyles them. Removed in
        // onDestroyView, so no scheme change reaches a destroyed view.
        getColorSchemeManager().addListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getColorSchemeManager().removeListener(this);
    }

    /**
     * The stored setting is flipped first and the FCM registration updated from it, then the switch
     * shows the saved value.
     */
    private void onPushClick() {
        // The new value comes from the stored setting, not from the switch.
        boolean pushEnabled = !getSettings().isPushEnabled();
        getSettings().setPushEnabled(pushEnabled);

        FCMManager.getInstance(getActivity()).updateRegistration();

        // The switch is not clickable, so after the view is built this is the only place its state
        // changes.
        pushSwitch.setChecked(pushEnabled);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    private void updateColorScheme() {
        // Background, row colors and switch colors are refreshed together, so the whole screen
        // matches after a scheme change.
        rootView.setBackgroundColor(getMainColorScheme().getFragmentContainerBackgroundColor());
        pushContainer.updateColors();
        ViewColorUtils.updateSwitchColor(pushSwitch);
    }
}
