/*
 * Fills a SoccerEntityCellHolder from a team or league: title, optional subtitle, thumbnail,
 * colors from the app's main color scheme, subscribe button state and a click handler.
 * bindSoccerCell is the single entry point. It dispatches on the entity's runtime type, then
 * applies colors, selection and actions in that order. The configuration setters are read on every
 * bind, so they must be set before binding for a cell to reflect them. Image loading and
 * subscription state come from the Listener; when it is null, each use is skipped.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.loader.ImageBinder;

public class SoccerEntityCellBinder {

    private boolean showDeleteButton;
    /**
     * Defaults to true, so team cells show their league name unless a caller turns this off.
     */
    private boolean showTeamSubtitles = true;
    /**
     * When null, league cells hide their subtitle; any non-null string, even an empty one, is
     * shown.
     */
    private String leagueSubtitle;
    private Listener listener;
    /**
     * Created once per binder. The callback reads the listener field at call time, so a listener
     * set later still receives load requests. With no listener, requests are dropped.
     */
    private ImageBinder imageBinder = new ImageBinder(new ImageBinder.Listener() {

        @Override
        public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion imageCompletion) {
            if (listener != null) {
                listener.loadImage(image, imageSize, imageCompletion);
            }
        }
    });

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setShowDeleteButton(boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
    }

    public void setShowTeamSubtitles(boolean showTeamSubtitles) {
        this.showTeamSubtitles = showTeamSubtitles;
    }

    public void setLeagueSubtitle(String leagueSubtitle) {
        this.leagueSubtitle = leagueSubtitle;
    }

    /**
     * An entity that is neither a team nor a league gets no text or image update, so the holder
     * keeps whatever it showed before; only colors, selection and the click handler are refreshed.
     */
    public void bindSoccerCell(final SoccerEntityCellHolder holder, final SoccerEntity entity) {
        if (entity instanceof SoccerTeam) {
            bindTeam(holder, (SoccerTeam) entity);
        } else if (entity instanceof SoccerLeague) {
            bindLeague(holder, (SoccerLeague) entity);
        }

        updateColors(holder);
        // Selection also replaces the subscribe drawable, so a change to showDeleteButton appears
        // on the next bind.
        updateSelection(holder, entity);
        bindActions(holder, entity);
    }

    private void bindTeam(SoccerEntityCellHolder holder, SoccerTeam team) {
        holder.title.setText(team.getName());

        SoccerLeague league = team.getLeague();
        // The subtitle needs both a league and the flag. Otherwise it is set GONE, so a reused
        // holder does not keep a stale league name.
        if (league != null && showTeamSubtitles) {
            holder.subtitle.setText(league.getName());
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        bindImage(holder, team.getImage());
    }

    private void bindLeague(SoccerEntityCellHolder holder, SoccerLeague league) {
        holder.title.setText(league.getName());

        // Same reuse concern as for teams: a null subtitle must explicitly hide the view.
        if (leagueSubtitle == null) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setText(leagueSubtitle);
            holder.subtitle.setVisibility(View.VISIBLE);
        }

        bindImage(holder, league.getImage());
    }

    private void bindImage(SoccerEntityCellHolder holder, com.torberel.news360app.model.entity.image.Image image) {
        // The placeholder is looked up on every bind, so it follows the scheme that is current at
        // that moment.
        Drawable placeholder = getMainColorScheme(holder.image.getContext()).getSoccerPlaceholderDrawable();
        imageBinder.bind(holder.image, placeholder, image, ImageCommand.ImageSize.SMALL);
    }

    public void updateColors(SoccerEntityCellHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme(holder.itemView.getContext());

        holder.itemView.setBackgroundColor(colorScheme.getSoccerCellBackground());
        holder.title.setTextColor(colorScheme.getSoccerCellTitleColor());
        holder.subtitle.setTextColor(colorScheme.getSoccerCellSubtitleColor());
    }

    private void updateSelection(SoccerEntityCellHolder holder, final SoccerEntity entity) {
        // The drawable is swapped even when there is no listener. In that case the selected and
        // activated flags keep whatever values the holder had before.
        updateSubscribeDrawable(holder);

        if (listener != null) {
            // Selected mirrors the subscription and activated mirrors the loved state, so a
            // state-list drawable can render both on the same button.
            final boolean subscribed = listener.isEntitySubscribed(entity);
            holder.subscribe.setSelected(subscribed);
            holder.subscribe.setActivated(listener.isEntityLoved(entity));
        }
    }

    private void updateSubscribeDrawable(SoccerEntityCellHolder holder) {
        final Context context = holder.itemView.getContext();
        // In delete mode the remove icon replaces the subscribe selector, but updateSelection
        // still sets the state flags on it.
        final Drawable drawable = ContextCompat.getDrawable(context, showDeleteButton ? R.drawable.theme_cell_remove : R.drawable.soccer_cell_subscribe_selector);
        holder.subscribe.setImageDrawable(drawable);
    }

    private void bindActions(final SoccerEntityCellHolder holder, final SoccerEntity entity) {
        // Each bind installs a new click handler that captures this holder and entity, replacing
        // the one left by an earlier bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEntityClick(entity);
                    // Re-reads the state right after the listener handles the click, so the button
                    // shows any subscription change at once without a full rebind.
                    updateSelection(holder, entity);
                }
            }
        });
    }

    private ColorSchemeManager getColorSchemeManager(Context context) {
        return ColorSchemeManager.getInstance(context);
    }

    private MainColorScheme getMainColorScheme(Context context) {
        return getColorSchemeManager(context).getApplicationColorScheme().getMainColorScheme();
    }

    /**
     * Extends ImageBinder.Listener so a single object supplies both image loading and subscription
     * state.
     */
    public interface Listener extends ImageBinder.Listener {

        boolean isEntitySubscribed(SoccerEntity entity);

        boolean isEntityLoved(SoccerEntity entity);

        void onEntityClick(SoccerEntity entity);
    }
}
