/*
 * Builds and fills the rows that show soccer match events. createEventCell picks a layout from the
 * event type, inflating a two-player row for substitutions and a one-player row otherwise, and
 * stores a matching holder on the row's view under a tag. bindEventCell and clearEventCell read
 * that holder back, so they must be given a row made by createEventCell. Binding writes the
 * minute, the player names and the event icon on the left side for home or the right side
 * otherwise, after clearing the other side.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.modern.SoccerEventCellViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.SoccerEventOnePlayerCellViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.SoccerEventTwoPlayersCellViewHolder;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;
import com.torberel.news360app.model.entity.soccer.SoccerTime;
import com.torberel.news360app.model.entity.soccer.events.SoccerCardEvent;
import com.torberel.news360app.model.entity.soccer.events.SoccerEvent;
import com.torberel.news360app.model.entity.soccer.events.SoccerGoalEvent;
import com.torberel.news360app.model.entity.soccer.events.SoccerInjuryEvent;
import com.torberel.news360app.model.entity.soccer.events.SoccerSubstitutionEvent;

import java.util.Locale;

public class SoccerEventCellBinder {

    /**
     * A null event gets the one-player layout; only a substitution gets the two-player layout.
     */
    protected ViewGroup createEventCell(SoccerEvent event, ViewGroup parent){
        return event != null && isTwoRowCell(event)
                ? createTwoPlayersCell(parent)
                : createOnePlayersCell(parent);
    }

    private ViewGroup createOnePlayersCell(ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.action_promo_match_one_player_event_cell, parent, false);

        // The holder is kept on the view under R.id.cell_holder, so later binds and clears can
        // find it without looking up child views again.
        root.setTag(R.id.cell_holder, new SoccerEventOnePlayerCellViewHolder(root));

        return root;
    }

    private ViewGroup createTwoPlayersCell(ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.action_promo_match_two_players_event_cell, parent, false);

        root.setTag(R.id.cell_holder, new SoccerEventTwoPlayersCellViewHolder(root));

        return root;
    }

    private boolean isTwoRowCell(SoccerEvent event){
        return event instanceof  SoccerSubstitutionEvent;
    }

    /**
     * Uses the same test as createEventCell, so the height matches the layout chosen for the
     * event: the two-row minimum for substitutions, the one-row minimum otherwise.
     */
    protected int getEventHeight(SoccerEvent event, Resources resources){
        return resources.getDimensionPixelOffset(isTwoRowCell(event)
                ? R.dimen.ap_soccer_match_event_two_row_min_height
                : R.dimen.ap_soccer_match_event_one_row_min_height);
    }

    protected void bindEventCell(View root, SoccerEvent event, boolean home){
        bindEventHolder((SoccerEventCellViewHolder) root.getTag(R.id.cell_holder), event, home);
    }

    /**
     * The opposite side is cleared first, so a reused row that last showed an event for the other
     * team does not show both. The time is made visible again because clearEventCell hides it.
     */
    protected void bindEventHolder(SoccerEventCellViewHolder holder, SoccerEvent event, boolean home) {
        clearEventCellPlayer(holder, !home);

        holder.time.setVisibility(View.VISIBLE);
        bindEventCellTime(event, holder);

        bindEventCellPlayer(event, holder, home);
        bindEventCellImage(event, holder, home);
    }

    private void bindEventCellTime(SoccerEvent event, SoccerEventCellViewHolder holder){
        Resources resources = holder.root.getResources();

        SoccerTime time = event.getTime();

        // Additional time above 0 selects the template with overtime. Both values are divided by
        // 60 before formatting, so a regular value of 2700 with additional 120 is formatted as 45
        // and 2.
        boolean isOvertime = time.getAdditional() > 0;
        String template = resources.getString(isOvertime
                ? R.string.ap_soccer_match_cell_in_progress_with_overtime_template
                : R.string.ap_soccer_match_cell_in_progress_template);

        String timeText = String.format(Locale.US, template, time.getRegular() / 60, time.getAdditional() / 60);
        holder.time.setText(timeText);
    }

    /**
     * Each cast requires the row to be built for this event's kind: a one-player holder for goals,
     * cards and injuries, and a two-player holder for substitutions, which is what createEventCell
     * produces. An event of any other type leaves the names unchanged.
     */
    private void bindEventCellPlayer(SoccerEvent event, SoccerEventCellViewHolder holder, boolean home){
        if(event instanceof SoccerGoalEvent){
            bindEventCellPlayer(((SoccerGoalEvent)event).getPlayer().getName(), (SoccerEventOnePlayerCellViewHolder)holder, home);
        }else if(event instanceof SoccerCardEvent){
            bindEventCellPlayer(((SoccerCardEvent) event).getPlayer().getName(), (SoccerEventOnePlayerCellViewHolder)holder, home);
        }else if(event instanceof SoccerInjuryEvent){
            bindEventCellPlayer(((SoccerInjuryEvent) event).getPlayer().getName(), (SoccerEventOnePlayerCellViewHolder)holder, home);
        }else if(event instanceof SoccerSubstitutionEvent){
            SoccerSubstitutionEvent substitutionEvent = (SoccerSubstitutionEvent) event;
            SoccerPlayer outSoccerPlayer = substitutionEvent.getOutPlayer();
            String outPlayerName = outSoccerPlayer.getName();
            SoccerPlayer inSoccerPlayer = substitutionEvent.getInPlayer();
            String inPlayerName = inSoccerPlayer.getName();

            // The player going out is shown on the top line and the player coming in on the bottom
            // line.
            bindEventCellPlayers(outPlayerName, inPlayerName, (SoccerEventTwoPlayersCellViewHolder)holder, home);
        }
    }

    private void bindEventCellImage(SoccerEvent event, SoccerEventCellViewHolder holder, boolean home){
        // The icon goes on the same side as the player names: left for home, right otherwise.
        ImageView imageView = home ? holder.leftImage : holder.rightImage;

        bindEventCellImage(getEventImageRes(event), imageView);
    }

    protected void bindEventCellImage(int res, ImageView view) {
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), res);
        view.setImageDrawable(drawable);
    }

    /**
     * Card events get one of three icons chosen by card type; a card type not matched here, or an
     * event of another class, yields 0.
     */
    private int getEventImageRes(SoccerEvent event){
        if (event instanceof SoccerGoalEvent){
            return R.drawable.soccer_event_goal;
        }else if (event instanceof SoccerInjuryEvent){
            return R.drawable.soccer_event_injury;
        }else if (event instanceof SoccerSubstitutionEvent) {
            return R.drawable.soccer_event_substitution;
        }else if (event instanceof SoccerCardEvent){
            return getCardImageRes((SoccerCardEvent)event);
        }

        return 0;
    }

    private int getCardImageRes(SoccerCardEvent event){
        switch(event.getType()){
            case Yellow:
                return R.drawable.soccer_event_yellow_card;
            case Red:
                return  R.drawable.soccer_event_red_card;
            case SecondYellow:
                return R.drawable.soccer_event_second_yellow;
        }

        return 0;
    }

    private void bindEventCellPlayer(String player, SoccerEventOnePlayerCellViewHolder holder, boolean home){
        TextView playerView = home ? holder.leftPlayer : holder.rightPlayer;

        playerView.setText(player);
    }

    private void bindEventCellPlayers(String topPlayer, String bottomPlayer, SoccerEventTwoPlayersCellViewHolder holder, boolean home){
        TextView topPlayerView = home ? holder.leftTopPlayer : holder.rightTopPlayer;
        TextView bottomPlayerView = home ? holder.leftBottomPlayer : holder.rightBottomPlayer;

        topPlayerView.setText(topPlayer);
        bottomPlayerView.setText(bottomPlayer);
    }

    /**
     * Empties both sides and hides the time.
     */
    protected void clearEventCell(View root){
        SoccerEventCellViewHolder holder = (SoccerEventCellViewHolder) root.getTag(R.id.cell_holder);

        holder.time.setVisibility(View.GONE);

        clearEventCellPlayer(holder, true);
        clearEventCellPlayer(holder, false);
    }

    /**
     * Clears the icon on the chosen side, then the name views that match the holder's layout.
     */
    private void clearEventCellPlayer(SoccerEventCellViewHolder holder, boolean home){
        ImageView imageView = home ? holder.leftImage : holder.rightImage;
        imageView.setImageDrawable(null);

        if(holder instanceof SoccerEventOnePlayerCellViewHolder){
            clearOnePlayerCell((SoccerEventOnePlayerCellViewHolder)holder, home);
        }else if(holder instanceof SoccerEventTwoPlayersCellViewHolder){
            clearTwoPlayersCell((SoccerEventTwoPlayersCellViewHolder)holder, home);
        }
    }

    private void clearOnePlayerCell(SoccerEventOnePlayerCellViewHolder holder, boolean home){
        TextView playerView = home ? holder.leftPlayer : holder.rightPlayer;

        playerView.setText(null);
    }

    private void clearTwoPlayersCell(SoccerEventTwoPlayersCellViewHolder holder, boolean home){
        TextView topPlayerView = home ? holder.leftTopPlayer : holder.rightTopPlayer;
        TextView bottomPlayerView = home ? holder.leftBottomPlayer : holder.rightBottomPlayer;

        topPlayerView.setText(null);
        bottomPlayerView.setText(null);
    }

}
