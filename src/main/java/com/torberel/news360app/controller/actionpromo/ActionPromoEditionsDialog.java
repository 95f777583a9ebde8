/*
 * Shows the editions of an EditionsCard as a list in a title-less dialog with a transparent
 * window, and passes the reader's choice and each image request on to a Listener set by the owner.
 * The owner calls setCard, and usually setListener, before the dialog shows. onCreateView then
 * builds an EditionsAdapter over the card's editions, with this dialog as the adapter's listener.
 * The adapter asks the dialog whether an edition is the profile's current one, and reports picks
 * and image loads back to it. Margins are set again after view state is restored and on every
 * configuration change.
 */
package com.torberel.news360app.controller.actionpromo;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseDialogFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.settings.editions.EditionsAdapter;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.actionpromo.EditionsCard;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;

public class ActionPromoEditionsDialog extends BaseDialogFragment implements EditionsAdapter.EditionsAdapterListener {

    /**
     * Callbacks the owner implements. onChangeEdition gets back the same card the dialog was
     * opened with, together with the picked edition.
     */
    public static interface Listener {
        void onChangeEdition(EditionsCard card, Edition edtion);

        void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion);
    }

    private EditionsCard card;

    private View root;
    private ListView editionsList;
    private EditionsAdapter adapter;
    private Listener listener;

    public ActionPromoEditionsDialog() {
        super();
    }

    public void setCard(EditionsCard card) {
        this.card = card;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // STYLE_NO_TITLE drops the dialog's title bar, and theme 0 leaves the choice of theme to
        // the style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The card is set through setCard and not kept with the state, so a dialog that the system
        // recreates has none: it closes, and the reader opens it again from the card.
        if (card == null) {
            dismissAllowingStateLoss();
            return null;
        }

        View view = View.inflate(getActivity(), R.layout.ap_editions_dialog, null);

        editionsList = (ListView) view.findViewById(R.id.list_view);

        // The adapter's listener is set before setAdapter, so isCurrentEdition and loadImage can
        // already be answered while the first rows are bound.
        adapter = new EditionsAdapter(getActivity(), card.getEditions());
        adapter.setListener(this);
        editionsList.setAdapter(adapter);

        // Kept so updateMargins can change the layout params of this view later.
        root = view;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Window window = getDialog().getWindow();
        // With a transparent window background, only the inflated layout draws, and the margins
        // set in updateMargins stay see-through.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        updateMargins();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateMargins();
    }

    /**
     * Top margin comes from the base activity's translucent popup padding, and the other three
     * sides from local_edge_offset. The params are set again on root so the new margins take
     * effect.
     */
    private void updateMargins() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        int edgeOffset = getActivity().getResources().getDimensionPixelOffset(R.dimen.local_edge_offset);

        layoutParams.topMargin = getBaseActivity().getTranslucentPopupTopPadding();
        // edgeOffset is already in pixels from getDimensionPixelOffset, so it is used as is.
        layoutParams.bottomMargin = edgeOffset;
        layoutParams.leftMargin = edgeOffset;
        layoutParams.rightMargin = edgeOffset;

        root.setLayoutParams(layoutParams);
    }

    @Override
    public void onEditionsAdapterChangedEdition(Edition edition) {
        if (listener != null) {
            listener.onChangeEdition(this.card, edition);
        }
    }

    @Override
    public boolean isCurrentEdition(Edition edition) {
        // Editions are matched by id, not by object, so a separate Edition instance with the
        // current id still counts as current. The profile is read on every call.
        return (GApp.getProfile(getActivity()).getEdition().getId() == edition.getId());
    }

    @Override
    public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
        if (listener != null) {
            listener.loadImage(image, size, completion);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Clearing the listener on both dismiss and cancel means the owner gets no callbacks once
        // the dialog is closed.
        this.listener = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        this.listener = null;
    }
}
