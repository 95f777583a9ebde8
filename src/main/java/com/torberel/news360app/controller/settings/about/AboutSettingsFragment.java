/*
 * Shows an about screen with a version label, a team photo picked by screen size, and a row that
 * opens an external page in another app. onCreateView inflates the layout and caches the views,
 * then onViewCreated fills the text, wires the row, applies the current colors, registers for
 * color scheme changes and runs the layout pass. The listener is removed in onDestroyView, so
 * scheme changes recolor these views only while they exist. A configuration change reruns the
 * layout pass, which reloads the photo and re-reads sizes and margins from resources for the new
 * configuration.
 */
package com.torberel.news360app.controller.settings.about;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.ImageUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.FragmentViewContainer;
import com.torberel.news360app.view.settings.SettingsRowView;

public class AboutSettingsFragment extends BaseFragment implements
        ColorSchemeManager.ColorSchemeManagerListener {

    /**
     * These view references are set in onCreateView and used by every update method, so none of
     * those methods may run before it.
     */
    protected TextView versionTextView;
    protected ImageView teamPhotoImageView;
    protected SettingsRowView goToNews360Container;
    protected View bottomDividerView;
	protected FragmentViewContainer rootView;

    public AboutSettingsFragment() {

    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout attributes are not resolved against
        // a container; the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_about, null);

        versionTextView = view.findViewById(R.id.version_text_view);
        teamPhotoImageView = view.findViewById(R.id.team_photo_image_view);
        goToNews360Container = view.findViewById(R.id.go_to_news360_container);
        bottomDividerView = view.findViewById(R.id.bottom_divider);
		// The root container takes both a background and a foreground color from the scheme in
		// updateBackgroundColor.
		rootView = view.findViewById(R.id.root);

        return view;
    }

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		// makes the root view clickable so touches don't pass through it
        view.setOnClickListener(null);

        updateVersionText();
        goToNews360Container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openNews360();
			}
		});
        showDivider();

        // Applies the current scheme before registering, so the first coloring does not depend on
        // a callback; later changes arrive through onColorSchemeChanged.
        updateColorScheme();
        getColorSchemeManager().addListener(this);

        // The same layout pass runs again from onConfigurationChanged.
        updateLayoutByConfiguration();
    }

    private void showDivider() {
        goToNews360Container.getDivider().setVisibility(View.VISIBLE);
    }

    private void openNews360() {
		// The URL is handed to whatever app handles ACTION_VIEW for it, so the page opens outside
		// this fragment.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalDefs.ABOUT_URL)));
    }

    protected void updateTeamPhoto() {
        // A fresh bitmap is decoded on every call, and this runs on each configuration change.
        Bitmap loaderBitmap = loadTeamPhotoAsset();
        teamPhotoImageView.setImageBitmap(loaderBitmap);
    }

    protected String getVersionName() {
        // May be null or empty; updateVersionText hides the label in that case.
        return getDevice().appVersionName;
    }

    private DeviceManager getDevice() {
        return DeviceManager.getInstance(getActivity());
    }

    protected Bitmap loadTeamPhotoAsset() {
        Bitmap loaderBitmap;
        // Example: a LARGE screen loads tablet_team_photo_large.jpg and XLARGE loads
        // tablet_team_photo_xlarge.jpg, both with the xhdpi sample rate; every other size,
        // including small, normal or undefined, falls to the phone photo with the xxhdpi sample
        // rate.
        int screenLayoutSize = UIUtils.getScreenLayoutSizeParam(getContext());
        switch (screenLayoutSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                loaderBitmap = ImageUtil.loadFromAssets(getActivity(), "tablet_team_photo_large.jpg", UIUtils.getXhdpiAssertSampleRate());
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                loaderBitmap = ImageUtil.loadFromAssets(getActivity(), "tablet_team_photo_xlarge.jpg", UIUtils.getXhdpiAssertSampleRate());
                break;
            default:
                loaderBitmap = ImageUtil.loadFromAssets(getActivity(), "phone_team_photo.jpg", UIUtils.getXxhdpiAssertSampleRate());
                break;
        }

        return loaderBitmap;
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    /**
     * Recolors the root container, the link row, the bottom divider and the version text; the same
     * set is used at view creation and on each scheme change.
     */
    private void updateColorScheme() {
        updateBackgroundColor();
        goToNews360Container.updateColors();
        updateDividerColor();
        updateVersionTextColor();
    }

    private void updateVersionText() {
        String versionName = getVersionName();
        // Example: a name such as "2.1" is inserted into the version template; null or "" hides
        // the label instead.
        if (versionName != null && !versionName.isEmpty()) {
            String versionNameString = getString(R.string.settings_about_version_template, versionName);
            versionTextView.setText(versionNameString);
        } else {
            versionTextView.setVisibility(View.GONE);
        }
    }

    private void updateVersionTextColor() {
        int color = getMainColorScheme().getSettingsTextColor();
        versionTextView.setTextColor(color);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops scheme callbacks from touching views that no longer exist.
        getColorSchemeManager().removeListener(this);
    }

    private void updateBackgroundColor() {
        int foregroundColor = getMainColorScheme().getFragmentContainerForegroundColor();
        int backgroundColor = getMainColorScheme().getFragmentContainerBackgroundColor();
        rootView.setColors(backgroundColor, foregroundColor);
    }

    private void updateDividerColor() {
        int dividerColor = getMainColorScheme().getSettingsDividerColor();
        bottomDividerView.setBackgroundColor(dividerColor);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resources now reflect the new configuration, so the photo and dimension lookups below
        // can yield different values.
        updateLayoutByConfiguration();
    }

    private void updateLayoutByConfiguration() {
        updateTeamPhoto();
        updatePhotoLayout();
        updateNews360ContainerLayout();
        updateBottomDividerLayout();
    }

    private void updatePhotoLayout() {
        ViewGroup.LayoutParams layoutParams = teamPhotoImageView.getLayoutParams();
        // Width and height come from dimension resources, which can differ per screen
        // configuration.
        layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.settings_about_photo_width);
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.settings_about_photo_height);
        ImageView.ScaleType
            scaleType = UIUtils.isNormalLayout(getContext()) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
        teamPhotoImageView.setScaleType(scaleType);
    }

    private void updateNews360ContainerLayout() {
        // The cast requires the row's parent to give it margin layout params, or it throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) goToNews360Container.getLayoutParams();
        layoutParams.leftMargin = layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.settings_row_margin);
    }

    private void updateBottomDividerLayout() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomDividerView.getLayoutParams();
        // Uses the same margin as the link row so the divider lines up with it on both sides.
        layoutParams.leftMargin = layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.settings_row_margin);
    }
}
