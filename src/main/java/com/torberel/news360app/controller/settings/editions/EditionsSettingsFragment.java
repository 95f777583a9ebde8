/*
 * Shows the list of editions on a settings screen and lets the user switch the profile's edition.
 * onViewCreated starts an asynchronous load through EditionDataHolder. On success the completion
 * builds an EditionsAdapter with this fragment as its listener. The fragment then answers
 * current-edition checks from the profile, handles taps and serves thumbnails through its own
 * ImageLoader. Colors are applied at start and again on each ColorSchemeManager change; that
 * subscription lasts from onViewCreated to onDestroyView, while the loader and data holder are
 * released in onDestroy.
 */
package com.torberel.news360app.controller.settings.editions;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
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
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.edition.EditionDataHolder;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.tools.UIUtils;

public class EditionsSettingsFragment extends BaseFragment implements
        ColorSchemeManager.ColorSchemeManagerListener, EditionsAdapter.EditionsAdapterListener {

    protected ListView listView;

    private EditionsAdapter adapter;
    /**
     * Created in onViewCreated and nulled in onDestroy. loadImage uses it without a check, so
     * image requests must come between those two calls.
     */
    private ImageLoader imageLoader;
    private EditionDataHolder editionDataHolder;

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the layout's root does not take layout params from a
        // container.
        View view = inflater.inflate(R.layout.fragment_editions, null);

        listView = view.findViewById(R.id.list_view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before the load starts, so it already exists when the adapter binds rows and
        // asks for thumbnails.
        imageLoader = new ImageLoader();

        loadEditions();
        updateColorScheme();
        getColorSchemeManager().addListener(this);
        updateLayoutByConfiguration();
    }

    private void updateListViewPaddings() {
        Resources resources = getResources();
        int horizontal = resources.getDimensionPixelOffset(R.dimen.settings_list_horizontal_padding);
        int vertical = resources.getDimensionPixelOffset(R.dimen.settings_list_vertical_padding);

        listView.setPadding(horizontal, vertical, horizontal, vertical);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches addListener in onViewCreated. Without it the manager would keep this fragment
        // and call color updates on a list whose view is gone.
        getColorSchemeManager().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.destroy();
            imageLoader = null;
        }

        if (editionDataHolder != null) {
            editionDataHolder.destroy();
            editionDataHolder = null;
        }
    }

    private  void loadEditions() {
        // A new holder for each load. The completion reads editions from this field, so the field
        // must still hold this holder when the load finishes.
        editionDataHolder = new EditionDataHolder();
        editionDataHolder.loadEditionsList(new EditionDataHolder.EditionCompletion() {
            @Override
            public void onLoaded(Exception e) {
                onEditionsLoaded(e);
            }
        });
    }

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    private void onEditionsLoaded(Exception e) {
        // On error nothing is shown: the adapter stays null and the list stays empty. The adapter
        // only exists after a successful load, so taps and setNewEdition can only happen after
        // one.
        if (e == null) {
            adapter = new EditionsAdapter(getActivity(), editionDataHolder.getEditions());
            adapter.setListener(this);
            listView.setAdapter(adapter);
        }
    }

    private void setNewEdition(Edition edition) {
        if (getProfile() != null) {
            Edition oldEdition = getProfile().getEdition();
            getProfile().updateEdition(edition);

            // Editions are compared by id, not by reference. Switching from id 5 to id 7 sends one
            // editionChange event; re-selecting an edition with the same id updates the profile
            // but sends no event.
            if (oldEdition.getId() != edition.getId()) {
                getStatisticsDispatcher().editionChange();
            }

            // Rebinding calls isCurrentEdition again, which moves the checked radio button and the
            // click listener to the new current row.
            adapter.notifyDataSetChanged();
        }
    }

    // EditionsAdapterListener

    @Override
    public void onEditionsAdapterChangedEdition(Edition newEdition) {
        setNewEdition(newEdition);
    }

    @Override
    public boolean isCurrentEdition(Edition edition) {
        // With no profile, no edition counts as current, so every row stays clickable.
        return getProfile() != null && getProfile().getEdition().getId() == edition.getId();
    }

    // ImageBinder.Listener

    @Override
    public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
        // Wraps image and size in an ImageCommand; the binder's completion is passed on unchanged
        // to receive the result.
        ImageCommand command = new ImageCommand(image, size);
        imageLoader.loadImage(command, completion);
    }

    // ColorSchemeManagerListener

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    private void updateColorScheme() {
        updateBackgroundColor();
        updateDividerColors();
    }

    private void updateBackgroundColor() {
        MainColorScheme colorScheme = getMainColorScheme();

        int backgroundColor = colorScheme.getFragmentContainerBackgroundColor();

        listView.setBackgroundColor(backgroundColor);
    }

    private void updateDividerColors() {
        MainColorScheme colorScheme = getMainColorScheme();

        int dividerColor = colorScheme.getSettingsDividerColor();

        ColorDrawable colorDrawable = new ColorDrawable(dividerColor);
        // The divider starts 72dp from the left edge, converted to pixels, with no inset on the
        // other sides.
        int insetLeft = (int) UIUtils.convertDipToPixels(72f);
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, insetLeft, 0, 0, 0);
        listView.setDivider(insetDrawable);

        Resources resources = getActivity().getResources();
        // The divider height comes from a dimension resource and does not depend on the color
        // drawable's size.
        int placeholderHeight = resources.getDimensionPixelOffset(R.dimen.settings_row_placeholder_height);
        listView.setDividerHeight(placeholderHeight);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutByConfiguration();
    }

    /**
     * Dimensions are read again on each configuration change, so resource qualifiers can supply
     * different padding values.
     */
    private void updateLayoutByConfiguration() {
        updateListViewPaddings();
    }
}
