/*
 * Shows the density mode list and acts as its adapter's listener, reading and writing the mode
 * through SettingsManager. A row click reaches onContentDensityModeChanged, which stores the new
 * mode, refreshes the list so the check moves, and reports the change to statistics. The
 * background follows the color scheme while the view exists, and list paddings are re-read from
 * resources on configuration changes.
 */
package com.torberel.news360app.controller.settings.contentdensity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;

public class ContentDensityFragment extends BaseFragment implements
        ColorSchemeManager.ColorSchemeManagerListener,
        ContentDensityAdapter.ContentDensityAdapterListener {

    protected ListView listView;

    private ContentDensityAdapter adapter;

    public ContentDensityFragment() {

    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_density, null);

        listView = view.findViewById(R.id.list_view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is made each time the view is created; its listener is set before it is
        // attached so the first bind already sees the current mode.
        adapter = new ContentDensityAdapter(getActivity());
        adapter.setListener(this);

        listView.setAdapter(adapter);

        updateColorScheme();
        // Removed again in onDestroyView.
        getColorSchemeManager().addListener(this);

        updateListViewPaddings();
    }

    private void updateListViewPaddings() {
        Resources resources = getResources();
        int horizontalPadding = resources.getDimensionPixelOffset(R.dimen.settings_list_horizontal_padding);
        int verticalPadding = resources.getDimensionPixelOffset(R.dimen.settings_list_vertical_padding);
        // The same horizontal padding goes on both sides and the same vertical padding on top and
        // bottom.
        listView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getColorSchemeManager().removeListener(this);
    }

    private void setNewContentDensityMode(SettingsManager.ContentDensityMode densityMode) {
        // Choosing the mode already stored does nothing: no write, no refresh and no statistics
        // event.
        if (!isCurrentDensityMode(densityMode)) {
            SettingsManager.getInstance(getActivity()).setContentDensityMode(densityMode);
            // Rebinding all rows moves the check and gives the old current row a click handler
            // again.
            adapter.notifyDataSetChanged();
            // Example: HIGH is reported as "high".
            getStatisticsDispatcher().contentDensityChanged(densityMode.name().toLowerCase());
        }
    }

    //ContentDensityAdapterListener
    @Override
    public void onContentDensityModeChanged(SettingsManager.ContentDensityMode densityMode) {
        setNewContentDensityMode(densityMode);
    }

    @Override
    public boolean isCurrentDensityMode(SettingsManager.ContentDensityMode densityMode) {
        SettingsManager.ContentDensityMode currentContentDensityMode = SettingsManager.getInstance(getActivity()).getContentDensityMode();

        // Enum constants are compared by identity.
        return densityMode == currentContentDensityMode;
    }

    //Color Scheme
    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    private void updateColorScheme() {
        // Only the list background is set here; row text and radio colors are applied by the
        // adapter when rows bind.
        updateBackgroundColor();
    }

    private void updateBackgroundColor() {
        int backgroundColor = getMainColorScheme().getFragmentContainerBackgroundColor();
        listView.setBackgroundColor(backgroundColor);
    }

    //Configuration
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only paddings are re-read; the list itself is not rebuilt on a configuration change.
        updateListViewPaddings();
    }
}
