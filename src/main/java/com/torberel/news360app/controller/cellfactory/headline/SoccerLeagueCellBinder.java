/*
 * Fills a soccer league row with its name, a small league image and a click handler, and styles
 * the row from the app's main color scheme. One Listener both answers image load requests, through
 * the ImageBinder this class owns, and receives league presses, so setListener should be called
 * before rows are bound. A placeholder set through setExplicitPlaceholder is used instead of the
 * color scheme's placeholder.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.torberel.news360app.controller.cellfactory.modern.SoccerLeagueCellViewHolder;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.loader.ImageBinder;

public class SoccerLeagueCellBinder {
    private Listener listener;

    private Drawable explicitPlaceholder;

    /**
     * Forwards each image request to the current listener; with no listener set, the request is
     * dropped and its completion is not called here.
     */
    protected ImageBinder imageBinder = new ImageBinder(new ImageBinder.Listener() {
        @Override
        public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion) {
            if(listener != null){
                listener.loadImage(image, imageSize, completion);
            }
        }
    });

    public void setListener(Listener listener){
        this.listener = listener;
    }

    public void setExplicitPlaceholder(Drawable explicitPlaceholder) {
        this.explicitPlaceholder = explicitPlaceholder;
    }

    public void bind(SoccerLeagueCellViewHolder holder, final SoccerLeague league, boolean enabled){
        holder.name.setText(league.getName());

        Drawable placeholder = getSoccerPlaceholderDrawable(holder.itemView.getContext());
        imageBinder.bind(holder.image, placeholder, league.getImage(), ImageCommand.ImageSize.SMALL);

        // A disabled row gets no click listener, and one set by an earlier bind on a recycled
        // holder is cleared.
        if(enabled) {
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSoccerLeaguePressed(league);
                }
            });
        } else {
            holder.root.setOnClickListener(null);
        }
    }

    protected Drawable getSoccerPlaceholderDrawable(Context context){
        return explicitPlaceholder != null
                ? explicitPlaceholder
                : getMainColorScheme(context).getSoccerPlaceholderDrawable();
    }

    /**
     * A rotation of 180 around the X axis turns the expand image upside down; 0 restores it.
     * Holders without an expand image are left alone.
     */
    public void setExpanded(SoccerLeagueCellViewHolder holder, boolean expanded){
        if(holder.expandImageView != null){
            holder.expandImageView.setRotationX(expanded ? 180 : 0);
        }
    }

    /**
     * The background color is set only for rows that have no expand image.
     */
    public void applyColorScheme(SoccerLeagueCellViewHolder holder){
        MainColorScheme colorScheme = getMainColorScheme(holder.root.getContext());

        holder.name.setTextColor(colorScheme.getSoccerLeagueCellTitleColor());
        if(holder.expandImageView == null) {
            holder.root.setBackgroundColor(colorScheme.getSoccerLeagueCellBackground());
        }
    }

    public ColorSchemeManager getColorSchemeManager(Context context) {
        return ColorSchemeManager.getInstance(context);
    }

    private MainColorScheme getMainColorScheme(Context context){
        return getColorSchemeManager(context).getApplicationColorScheme().getMainColorScheme();
    }


    public interface Listener extends ImageBinder.Listener {
        void onSoccerLeaguePressed(SoccerLeague league);
    }
}
