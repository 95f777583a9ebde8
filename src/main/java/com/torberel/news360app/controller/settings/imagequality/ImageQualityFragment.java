/*
 * Settings screen that puts a non-selectable description header above the image quality list and
 * acts as the adapter's listener. The enum comes from one SettingsManager class, while the stored
 * value is read and written through the application-level SettingsManager singleton. A tap on
 * another option stores it, rebinds the list and reports a statistics event. The fragment listens
 * for colour scheme changes from onViewCreated until onDestroyView, and it reapplies the list
 * paddings on configuration changes.
 */
package com.torberel.news360app.controller.settings.imagequality;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.SettingsHeaderViewHolder;
import com.torberel.news360app.settings.SettingsManager;

public class ImageQualityFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener,
    ImageQualityAdapter.ImageQualityAdapterListener {

    /**
     * Created in onViewCreated; it is null until then.
     */
    private ImageQualityAdapter adapter;
    protected ListView listView;

    //Color Scheme Manager
    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    //Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_image_quality, null);

        listView = (ListView) view.findViewById(R.id.list_view);

        // Added before onViewCreated sets the adapter; on older Android versions ListView refuses
        // header views added after setAdapter.
        addDescriptionHeader();

        return view;
    }

    private void addDescriptionHeader() {
        final View header = LayoutInflater.from(getContext()).inflate(R.layout.settings_header_row, null);
        bindDescriptionHeader(new SettingsHeaderViewHolder(header));
        // Passing false for isSelectable stops the header from being selectable or clickable like
        // a list row.
        listView.addHeaderView(header, null, false);
    }

    private void bindDescriptionHeader(SettingsHeaderViewHolder holder) {
        String labelText = holder.view.getResources().getString(R.string.settings_image_quality_header);

        holder.textView.setText(labelText);
        holder.updateColor();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new ImageQualityAdapter(getActivity());
        adapter.setListener(this);
        listView.setAdapter(adapter);

        // Applies the current background once, then registers for later changes; onDestroyView
        // removes the registration.
        updateColorScheme();
        getColorSchemeManager().addListener(this);
        updateListViewPaddings();
    }

    /* paddings are set in code so they can be reapplied on configuration changes */
    private void updateListViewPaddings() {
        int paddingH = getResources().getDimensionPixelOffset(R.dimen.settings_list_horizontal_padding);
        final int paddingV = getResources().getDimensionPixelOffset(R.dimen.settings_list_vertical_padding);

        // The top padding is zero; only the bottom gets the vertical padding.
        listView.setPadding(paddingH, 0, paddingH, paddingV);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering stops the manager from calling updateBackgroundColor on this fragment
        // after its views are destroyed.
        getColorSchemeManager().removeListener(this);
    }

    private void setNewImageQuality(SettingsManager.ImageQuality quality) {
        // Picking the current value again is ignored, so there is no redundant write, rebind or
        // statistics event.
        if (!isCurrentImageQuality(quality)) {
            com.torberel.news360app.controller.application.SettingsManager.getInstance(getActivity()).setImageQuality(quality);
            // Rebinding all rows moves the checked mark and the tap handlers to the new choice,
            // since the adapter reads both from isCurrentImageQuality.
            adapter.notifyDataSetChanged();
            // The event takes the lowercased enum name, e.g. TEXT_ONLY becomes "text_only".
            getStatisticsDispatcher().imageQualityChanged(quality.name().toLowerCase());
        }
    }

    //Listeners
    @Override
    public void onImageQualityChanged(SettingsManager.ImageQuality type) {
        setNewImageQuality(type);
    }

    @Override
    public boolean isCurrentImageQuality(SettingsManager.ImageQuality type) {
        com.torberel.news360app.controller.application.SettingsManager settingsManager = com.torberel.news360app.controller.application.SettingsManager.getInstance(getActivity());

        // Reads the stored value on each call, so every row bind reflects the latest setting.
        return type == settingsManager.getImageQuality();
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    /**
     * Only the background is set here; the adapter applies the row text colours when rows are
     * bound.
     */
    private void updateColorScheme() {
        updateBackgroundColor();
    }

    private void updateBackgroundColor() {
        int color = getMainColorScheme().getFragmentContainerBackgroundColor();

        listView.setBackgroundColor(color);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateListViewPaddings();
    }
}
