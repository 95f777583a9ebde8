/*
 * Builds the rows of a settings list of editions, each showing the edition's name, a small
 * thumbnail and a radio button that marks the current edition. The owner supplies an
 * EditionsAdapterListener, which decides which edition is current and receives taps. An
 * ImageBinder sends image requests to that same listener. The listener field is checked before
 * every use, so with no listener set no row is checked, taps do nothing and image requests are
 * dropped.
 */
package com.torberel.news360app.controller.settings.editions;

import android.content.Context;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.SettingsRowViewHolder;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.loader.ImageBinder;
import com.torberel.news360app.ui.adapter.BaseListAdapter;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.List;

public class EditionsAdapter extends BaseListAdapter {

    /**
     * Contract for the owner: it handles selection, answers the current-edition check and, through
     * ImageBinder.Listener, loads images.
     */
    public interface EditionsAdapterListener extends ImageBinder.Listener {

        void onEditionsAdapterChangedEdition(Edition newEdition);

        boolean isCurrentEdition(Edition edition);
    }

    private EditionsAdapterListener listener;

    /**
     * Built once per adapter. The forwarding listener reads the field at call time, so a listener
     * set after construction still gets image requests.
     */
    private ImageBinder imageBinder = new ImageBinder(new ImageBinder.Listener() {

        @Override
        public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
            if (listener != null) {
                listener.loadImage(image, size, completion);
            }
        }

    });

    public EditionsAdapter(Context context, List<Edition> editions) {
        // bindHolder casts each holder's data to Edition, so the list must contain only Edition
        // items.
        super(context, R.layout.settings_image_row, editions);
    }

    public EditionsAdapterListener getListener() {
        return listener;
    }

    public void setListener(EditionsAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindHolder(BaseListAdapter.ViewHolder holder) {
        // This cast relies on createHolder always building a SettingsRowViewHolder.
        final SettingsRowViewHolder settingsRowViewHolder = (SettingsRowViewHolder)holder;
        final Edition edition = (Edition)holder.data;

        settingsRowViewHolder.name.setText(edition.getName());

        boolean isCurrentEdition = false;
        if (listener != null) {
            isCurrentEdition = listener.isCurrentEdition(edition);
        }
        settingsRowViewHolder.radioButton.setChecked(isCurrentEdition);
        // The radio button only shows state; taps are taken by the row container instead.
        settingsRowViewHolder.radioButton.setClickable(false);

        // Rows are recycled, so every bind must either set or clear the container's listener. With
        // editions A, B, C and B current, tapping A or C reports that edition, and tapping B does
        // nothing.
        if (!isCurrentEdition) {
            settingsRowViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditionsAdapterChangedEdition(edition);
                    }
                }
            });

        } else {
            settingsRowViewHolder.container.setOnClickListener(null);
        }

        updateColors(settingsRowViewHolder);
        bindImage(settingsRowViewHolder, edition.getImage());
    }

    /**
     * Runs on every bind, so after a scheme change the text and radio colors follow on the next
     * rebind.
     */
    public void updateColors(SettingsRowViewHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme();

        int textColor = colorScheme.getSettingsTextColor();
        holder.name.setTextColor(textColor);

        ViewColorUtils.updateRadioButtonColor(holder.radioButton);
    }

    private MainColorScheme getMainColorScheme() {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme().getMainColorScheme();
    }

    private void bindImage(SettingsRowViewHolder holder, Image image) {
        // Thumbnails are always requested at SMALL size.
        imageBinder.bind(holder.image, null, image, ImageCommand.ImageSize.SMALL);
    }

    @Override
    protected BaseListAdapter.ViewHolder createHolder(View convertView, int position) {
        SettingsRowViewHolder holder = new SettingsRowViewHolder(convertView);
        // Hidden once at creation; bindHolder never shows the hint again.
        holder.hint.setVisibility(View.GONE);
        return holder;
    }

}
