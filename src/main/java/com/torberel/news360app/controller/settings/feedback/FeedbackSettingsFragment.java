/*
 * Shows the feedback settings screen: a header and two rows, one that opens a feedback email and
 * one for rating the app, both through PhoneFeedbackHelper. onCreateView looks up the views and
 * sets the header text. onViewCreated then applies colors, subscribes to ColorSchemeManager, wires
 * the row clicks and sets the row margins. A scheme change repaints the root container, both rows
 * and the header; a configuration change reapplies the side margins of the row container.
 */
package com.torberel.news360app.controller.settings.feedback;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.main.PhoneFeedbackHelper;
import com.torberel.news360app.controller.settings.SettingsHeaderViewHolder;
import com.torberel.news360app.view.FragmentViewContainer;
import com.torberel.news360app.view.settings.SettingsRowView;

public class FeedbackSettingsFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener {

    protected View scrollView;
    protected View rowContainer;
    protected FragmentViewContainer rootView;

    protected SettingsRowView feedbackContainer;
    protected SettingsRowView rateOurAppContainer;

    private SettingsHeaderViewHolder headerViewHolder;

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_feedback, null);

        scrollView = view.findViewById(R.id.scroll_view);
        rowContainer = view.findViewById(R.id.row_container);
        // Typed as FragmentViewContainer so the root can take both background and foreground
        // colors.
        rootView = view.findViewById(R.id.root);
        feedbackContainer = view.findViewById(R.id.send_feedback_container);
        rateOurAppContainer = view.findViewById(R.id.rate_our_app_container);

        // The holder is kept in a field so updateColorScheme can recolor the header on later
        // scheme changes.
        headerViewHolder = new SettingsHeaderViewHolder(view.findViewById(R.id.header_view));
        headerViewHolder.textView.setText(R.string.settings_feedback_header);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setOnClickListener makes a view clickable even when given null, so the root takes taps
        // instead of letting them reach views beneath the fragment.
        view.setOnClickListener(null);

        // Colors are applied before subscribing, so the first paint does not have to wait for a
        // change event.
        updateColorScheme();
        // This listener is removed again in onDestroyView.
        getColorSchemeManager().addListener(this);

        initListeners();
        updateLayoutByConfiguration();
    }

    private void initListeners() {
        feedbackContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new helper is built on each tap with the activity at that moment, so none is
                // kept between taps.
                new PhoneFeedbackHelper(getActivity()).openFeedBackMail();
            }

        });

        rateOurAppContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 new PhoneFeedbackHelper(getActivity()).rateApplication();
            }

        });
    }

    private void updateColorScheme() {
        updateBackgroundColor();
        // Each row and the header recolor themselves; this method only sets the order and adds the
        // root colors.
        feedbackContainer.updateColors();
        rateOurAppContainer.updateColors();
        headerViewHolder.updateColor();
    }

    private void updateBackgroundColor() {
        MainColorScheme colorScheme = getMainColorScheme();
        int foregroundColor = colorScheme.getFragmentContainerForegroundColor();
        int backgroundColor = colorScheme.getFragmentContainerBackgroundColor();
        rootView.setColors(backgroundColor, foregroundColor);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes before super.onDestroyView, while the views are still in place.
        getColorSchemeManager().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
       updateLayoutByConfiguration();
    }

    private void updateLayoutByConfiguration() {
        updateRowContainerLayout();
    }

    private void updateRowContainerLayout() {
        Resources resources = getResources();
        int margin = resources.getDimensionPixelSize(R.dimen.settings_row_margin);

        // The cast requires the parent of rowContainer to give it margin-capable layout params.
        // The same margin is written into the existing params object for both the left and right
        // sides.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)rowContainer.getLayoutParams();
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
    }
}
