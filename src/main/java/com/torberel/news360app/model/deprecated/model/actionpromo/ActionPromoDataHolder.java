/*
 * Holds the latest batch of action promo cards and coordinates loading them through the inherited
 * loader. loadActionPromoCards starts a command and remembers it. Only the completion of the most
 * recent command is handled: it stores the cards, asks the listener to validate them and then
 * reports completion. getActionPromoCard hands out the first valid card only when no load is in
 * flight and the shown flag is false.
 */
package com.torberel.news360app.model.deprecated.model.actionpromo;

import android.content.Context;

import com.torberel.news360app.model.holder.Holder;
import com.torberel.news360app.network.loader.Loader;

import java.util.List;

public class ActionPromoDataHolder extends Holder {

    public static final String TAG = "ActionPromoDataHolder";

    private Context context;
    /**
     * Must be set before a load completes, because the completion path calls it without a null
     * check.
     */
    private Listener listener;

    private ActionPromoCardsCommand actionPromoCardsCommand;
    private List<ActionPromoCard> actionPromoCards;
    private boolean actionPromoShown;

    public ActionPromoDataHolder(Context context) {
        super();

        this.context = context.getApplicationContext();

        reinitializeLoader();
    }

    public void setActionPromoShown(boolean actionPromoShown) {
        this.actionPromoShown = actionPromoShown;
    }

    public boolean isActionPromoShown() {
        return actionPromoShown;
    }

    public void loadActionPromoCards() {
        // Clearing the flag lets a fresh batch offer a card again.
        actionPromoShown = false;

        final ActionPromoCardsCommand command = new ActionPromoCardsCommand(context);
        actionPromoCardsCommand = command;
        getLoader().get(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] buffer, Exception exception) {
                // ignore results of a superseded request
                if (actionPromoCardsCommand == command) {
                    onActionPromoCardsLoaded(exception);
                }
            }
        });
    }

    public ActionPromoCard getActionPromoCard() {
        // A null command means no load is in flight. While one is pending, this returns null even
        // if cards from an earlier load exist.
        if (this.actionPromoCards != null && actionPromoCardsCommand == null && !actionPromoShown) {
            for (ActionPromoCard card : this.actionPromoCards) {
                if (card.isValid()) {
                    return card;
                }
            }
        }

        return null;
    }

    public List<ActionPromoCard> getActionPromoCards() {
        return actionPromoCards;
    }

    private void onActionPromoCardsLoaded(Exception exception) {
        if (exception == null) {
            // The cards list is the command's own synchronized list, taken as is.
            actionPromoCards = actionPromoCardsCommand.getActionPromoCards();

            listener.validatePromoCards(this, new Runnable() {
                @Override
                public void run() {
                    listener.actionPromoCardsLoaded(ActionPromoDataHolder.this, null);
                }
            });
        } else {
            listener.actionPromoCardsLoaded(this, exception);
        }

        // Cleared only after the listener calls. If validatePromoCards runs its Runnable
        // synchronously, actionPromoCardsLoaded fires while the command is still set, so
        // getActionPromoCard returns null inside that callback.
        actionPromoCardsCommand = null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void validatePromoCards(ActionPromoDataHolder dataHolder, Runnable onValidCompletion);

        void actionPromoCardsLoaded(ActionPromoDataHolder dataHolder, Exception exception);
    }
}
