/*
 * Shows the digest frequency list under a description header and serves as the adapter's listener,
 * so the profile alone decides which row is checked. A row click reaches setDigest. It ignores the
 * frequency already chosen; otherwise it updates the profile, rebinds the rows so the check moves,
 * and reports the new type to statistics. The fragment listens for color scheme changes from
 * onViewCreated until onDestroyView and recolors the list background. It reapplies the list
 * paddings on each configuration change.
 */
package com.torberel.news360app.controller.settings.digest;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.SettingsHeaderViewHolder;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;

public class DigestFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener,
        DigestAdapter.DigestAdapterListener {
    protected ListView listView;
    private DigestAdapter adapter;

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_digest, null);
        listView = (ListView) view.findViewById(R.id.list_view);
        // The header is added here, before onViewCreated sets the adapter. Older ListView versions
        // require that order.
        addDescriptionHeader();
        return view;
    }

    private void addDescriptionHeader() {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.settings_header_row, null);
        bindDescriptionHeader(new SettingsHeaderViewHolder(headerView));
        // Passing false for isSelectable keeps the description row from reacting to taps.
        listView.addHeaderView(headerView, null, false);
    }

    private void bindDescriptionHeader(SettingsHeaderViewHolder holder) {
        String subscribeDescription = holder.view.getResources().getString(R.string.settings_digest_header);
        holder.textView.setText(subscribeDescription);
        holder.updateColor();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new DigestAdapter(getActivity());
        // The listener is attached before the adapter reaches the list, so the first bind already
        // knows the current digest.
        adapter.setListener(this);
        listView.setAdapter(adapter);
        updateColorScheme();
        // Paired with removeListener in onDestroyView.
        getColorSchemeManager().addListener(this);
        updateListViewPaddings();
    }

    private void updateListViewPaddings() {
        int paddingHorizontal = getResources().getDimensionPixelOffset(R.dimen.settings_list_horizontal_padding);
        int paddingVertical = getResources().getDimensionPixelOffset(R.dimen.settings_list_vertical_padding);
        // No top padding, so the header sits flush with the top; the vertical padding goes only at
        // the bottom.
        listView.setPadding(paddingHorizontal, 0, paddingHorizontal, paddingVertical);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getColorSchemeManager().removeListener(this);
    }

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    private void setDigest(Profile.Digest digest) {
        // Choosing the current value does nothing, which avoids a redundant profile update and a
        // duplicate statistics event.
        if (!isCurrentDigest(digest)) {
            getProfile().updateDigest(digest);
            // Rebinding makes every row ask isCurrentDigest again. The new row becomes checked and
            // inert, and the old one regains its click handler.
            adapter.notifyDataSetChanged();
            getStatisticsDispatcher().digestChange(getDigestType(digest));
        }
    }

    private N360Statistics.DigestType getDigestType(Profile.Digest digest) {
        // Each profile digest maps to the statistics type of the same name; NEVER is also the
        // fallback for a value no case names.
        N360Statistics.DigestType type = N360Statistics.DigestType.NEVER;
        switch (digest) {
            case NEVER:
                type = N360Statistics.DigestType.NEVER;
                break;
            case DAILY:
                type = N360Statistics.DigestType.DAILY;
                break;
            case WEEKLY:
                type = N360Statistics.DigestType.WEEKLY;
                break;
        }
        return type;
    }

    @Override
    public void onDigestChanged(Profile.Digest digest) {
        setDigest(digest);
    }

    @Override
    public boolean isCurrentDigest(Profile.Digest digest) {
        // Enum values compare by reference. This assumes the holder has a profile, since
        // getProfile's result is dereferenced without a check.
        return digest == getProfile().getDigest();
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    private void updateColorScheme() {
        updateBackgroundColor();
    }

    private void updateBackgroundColor() {
        // Uses the fragment-container color, not the main background color the host activity
        // paints behind it.
        int backgroundColor = getMainColorScheme().getFragmentContainerBackgroundColor();
        listView.setBackgroundColor(backgroundColor);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateListViewPaddings();
    }
}
