/*
 * Settings screen that lists the profile's muted themes, each with a switch; tapping a row toggles
 * that theme's muted state. The list is a copy of the muted themes taken when the view is created,
 * so a theme stays listed after being unmuted and can be muted again until the view is rebuilt. A
 * tap reads the theme's current state from the profile, flips the row's switch in place, updates
 * the profile and reports a statistics event. As on the image quality screen, it listens for
 * colour scheme changes from onViewCreated until onDestroyView.
 */
package com.torberel.news360app.controller.settings.muted;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;

import java.util.ArrayList;
import java.util.List;

public class MutedSettingsFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener,
        MutedListAdapter.MutedListAdapterListener {

    /**
     * Snapshot used as the adapter's data; its positions match the list rows.
     */
    private List<Theme> mutedSources;
    private MutedListAdapter mutedSourcesListAdapter;

    protected ListView listView;

    //Color Scheme Manager
    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    //Muted List
    public List<Theme> getMutedList() {
        // Returns the profile's live list; initializeMutedList copies it.
        return getProfile().getMuted();
    }

    //Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_muted, null);

        listView = (ListView) view.findViewById(R.id.list_view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeMutedList();

        getColorSchemeManager().addListener(this);

        updateColorScheme();

        updateListViewPaddings();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position maps straight into mutedSources because this list has no header
                // views.
                Theme theme = mutedSources.get(i);
                // The profile is the source of truth here, not the switch's checked state.
                boolean isMuted = getProfile().isThemeMuted(theme);

                // Flips only this row's switch and skips notifyDataSetChanged, so the row is not
                // rebound.
                mutedSourcesListAdapter.setCellMuted(view, !isMuted);

                if (isMuted) {
                    getProfile().removeMutedTheme(theme);
                } else {
                    getProfile().addMutedTheme(theme);
                }

                // The first argument is the new state: a muted theme is unmuted here, so isMuted
                // is true and false is reported.
                getStatisticsDispatcher().mute(!isMuted, N360Statistics.UserActionPlace.Settings, theme.getName());
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateListViewPaddings();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);
    }

    //Adapter
    private void initializeMutedList() {
        // The copy stays unchanged when the profile adds or removes muted themes, so the rows keep
        // their positions while the user toggles them.
        mutedSources = new ArrayList<>(getMutedList());
        mutedSourcesListAdapter = new MutedListAdapter(getActivity(), mutedSources);
        mutedSourcesListAdapter.setListener(this);

        listView.setAdapter(mutedSourcesListAdapter);
    }


    //Profile Holder
    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    //Listeners
    @Override
    public boolean isMuted(Theme data) {
        // Reads the live profile, so rows bound after a toggle show the new state.
        return getProfile().isThemeMuted(data);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    private void updateColorScheme() {
        updateBackgroundColor();
    }

    /* paddings are set in code so they can be reapplied on configuration changes */
    private void updateListViewPaddings() {
        int paddingH = getResources().getDimensionPixelOffset(R.dimen.settings_list_horizontal_padding);
        int paddingV = getResources().getDimensionPixelOffset(R.dimen.settings_list_vertical_padding);

        // Unlike the image quality screen, this list gets both top and bottom vertical padding.
        listView.setPadding(paddingH, paddingV, paddingH, paddingV);
    }

    private void updateBackgroundColor() {
        int color = getMainColorScheme().getFragmentContainerBackgroundColor();

        listView.setBackgroundColor(color);
    }

}
