/*
 * Shows a dialog of tags with checkboxes, preselects the ones the current profile already mutes,
 * and lets the caller read the user's choice after it closes. createDialog supplies the tags.
 * onViewCreated builds the adapter and wires row taps and the done button, and onDismiss notifies
 * a listener. The caller then checks isConfirmed and reads getCheckedTags or getUncheckedTags,
 * which query the adapter's per-position state. Only the tag list goes into saved state; checked
 * marks are rebuilt from the profile each time the view is created.
 */
package com.torberel.news360app.controller.article;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseDialogFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.tools.font.FontsManager;

import java.util.ArrayList;
import java.util.List;

public class MuteDialog extends BaseDialogFragment {

    /**
     * Key for the tag list in the saved state bundle.
     */
    private static final String TAGS_STATE_KEY = "TAGS_STATE_KEY";

    private View root;
    private View backgroundView;
    private TextView titleView;
    private ListView listView;
    TextView doneButton;
    private View divider;

    List<Tag> tags;

    MuteAdapter listAdapter;

    /**
     * Only the done button sets this to true; any other way of closing leaves it false.
     */
    boolean isConfirmed;

    private OnDismissListener onDismissListener;

    protected ProfileHolder getProfileHolder() {
        return BusinessApp.getProfileHolder(getActivity());
    }

    private Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    /**
     * setStyle with STYLE_NO_TITLE removes the dialog's own title bar; the layout supplies a title
     * view.
     */
    public static MuteDialog createDialog(List<Tag> tags) {
        MuteDialog dialog = new MuteDialog();
        dialog.setStyle(STYLE_NO_TITLE, 0);
        dialog.setTags(tags);
        return dialog;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /**
     * Needs listAdapter, which exists only after onViewCreated. Example: with tags A, B, C, where
     * B is muted and row C is tapped, this returns B and C.
     */
    public List<Tag> getCheckedTags() {
        List<Tag> tags = new ArrayList<Tag>();
        for (int i = 0; i < this.tags.size(); i++) {
            if (listAdapter.isChecked(i)) {
                tags.add(this.tags.get(i));
            }
        }
        return tags;
    }

    /**
     * The complement of getCheckedTags over the same positions, in list order; in the example
     * above it returns A.
     */
    public List<Tag> getUncheckedTags() {
        List<Tag> tags = new ArrayList<Tag>();
        for (int i = 0; i < this.tags.size(); i++) {
            if (!listAdapter.isChecked(i)) {
                tags.add(this.tags.get(i));
            }
        }
        return tags;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation setTags has not been called on the new instance, so the tags come from the
        // bundle instead.
        if (savedInstanceState != null) {
            tags = savedInstanceState.getParcelableArrayList(TAGS_STATE_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list is copied into an ArrayList because putParcelableArrayList takes that type;
        // tags must be non-null at this point.
        ArrayList<Tag> tagList = new ArrayList<Tag>(tags);
        outState.putParcelableArrayList(TAGS_STATE_KEY, tagList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the views are kept in fields for onViewCreated, updateMargins
        // and updateColors.
        View rootView = View.inflate(getActivity(), R.layout.mute_dialog, null);

        root = rootView.findViewById(R.id.root);
        titleView = rootView.findViewById(R.id.title);
        backgroundView = rootView.findViewById(R.id.container_view);
        listView = rootView.findViewById(R.id.list_view);
        doneButton = rootView.findViewById(R.id.done);
        divider = rootView.findViewById(R.id.divider);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listAdapter = new MuteAdapter(getActivity(), R.layout.mute_row, tags);
        // Positions here match the adapter's because both iterate over the same list.
        for (int index = 0; index < tags.size(); index++) {
            Tag tag = tags.get(index);
            if (getProfile().isThemeMuted(tag)) {
                listAdapter.markAsChecked(index);
            }
        }

        listView.setAdapter(listAdapter);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isConfirmed = true;
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row view is passed on because toggleCell reads its holder from the
                // view's tag.
                listAdapter.toggleCell(position, view);
            }
        });


        // A transparent window leaves the drawable set on backgroundView in updateColors as the
        // only visible background.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        applyTypefaces(getActivity());
        updateColors();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Margins are applied here and again on each configuration change, so they follow the
        // activity's current values.
        updateMargins();
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateMargins();
    }

    private void updateMargins() {
        ViewGroup.MarginLayoutParams rootParams = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        // This value is already in pixels, so it is used as is.
        int marginPixels = getActivity().getResources().getDimensionPixelOffset(R.dimen.local_edge_offset);

        // The top margin comes from the host activity's popup padding, not from the dimension used
        // for the other three sides.
        rootParams.topMargin = getBaseActivity().getTranslucentPopupTopPadding();
        rootParams.bottomMargin = marginPixels;
        rootParams.leftMargin = marginPixels;
        rootParams.rightMargin = marginPixels;

        root.setLayoutParams(rootParams);
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    private void applyTypefaces(Context context) {
        FontsManager typefaceManager = FontsManager.getInstance(context);
        // The title style is read from an integer resource, so it can differ by resource
        // configuration.
        FontsManager.FontStyle titleFontStyle = FontsManager.FontStyle.fromTypeValue(getResources().getInteger(R.integer.dialog_title_style));
        titleView.setTypeface(typefaceManager.getDefaultTypeface(titleFontStyle));
        doneButton.setTypeface(typefaceManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
    }

    private void updateColors() {
        Drawable drawable = getMainColorScheme().getPopupMenuBgDrawable();
        backgroundView.setBackgroundDrawable(drawable);

        titleView.setTextColor(getMainColorScheme().getDialogTitleColor());
        divider.setBackgroundColor(getMainColorScheme().getMuteDividerColor());
        doneButton.setTextColor(getMainColorScheme().getDialogButtonTextColor());
    }

    public boolean isConfirmed() {
        return isConfirmed;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs after the base dismissal, when isConfirmed and the adapter's checked
        // state are final and can be read through this dialog.
        super.onDismiss(dialog);

        if (getOnDismissListener() != null) {
            getOnDismissListener().onDismiss();
        }
    }

    /**
     * Callback with no arguments; the receiver queries the dialog itself for the result.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
