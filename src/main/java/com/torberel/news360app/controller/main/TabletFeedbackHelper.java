/*
 * Tablet implementation of the feedback prompts, built on standard AlertDialogs. The dialogs are
 * created and shown without being stored, so the base class's empty onConfigurationChanged is left
 * as is. Buttons with a null listener only close their dialog; the others first route to the next
 * prompt, the store page or the feedback e-mail.
 */
package com.torberel.news360app.controller.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torberel.news360app.R;

public class TabletFeedbackHelper extends FeedbackHelper {
    public TabletFeedbackHelper(Activity activity) {
        super(activity);
    }

    @Override
    protected void showFeedbackDialogInternal() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The positive answer leads to the rate prompt and the neutral button to the criticism
        // prompt, the same routing the phone helper puts in its button slots; an AlertDialog
        // closes itself after any button click.
        builder.setMessage(R.string.feedback_dialog_text).setPositiveButton(R.string.feedback_dialog_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TabletFeedbackHelper.this.showRateDialog();
            }
        }).setNeutralButton(R.string.feedback_dialog_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TabletFeedbackHelper.this.showCriticismDialog();
            }
        }).setNegativeButton(R.string.feedback_dialog_indifferent, null);
        AlertDialog alert = builder.create();
        // Outside touches do not cancel the prompt.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    @Override
    protected void showRateDialogInternal() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.rate_dialog_text).setPositiveButton(R.string.rate_dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TabletFeedbackHelper.this.rateApplication();
            }
        }).setNegativeButton(R.string.rate_dialog_no, null);
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    @Override
    protected void showCriticismDialogInternal() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Only neutral and negative buttons are set, so the e-mail option appears in the neutral
        // position.
        builder.setMessage(R.string.criticism_dialog_text).setNeutralButton(R.string.criticism_dialog_email, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TabletFeedbackHelper.this.openFeedBackMail();
            }
        }).setNegativeButton(R.string.criticism_dialog_no, null);
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    @Override
    protected void showRateAfterUpdateDialogInternal() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Same yes/no shape as the rate prompt but with after-update texts; the base class records
        // it as shown once this returns.
        builder.setMessage(R.string.rate_after_update_dialog_text).setPositiveButton(R.string.rate_after_update_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TabletFeedbackHelper.this.rateApplication();
            }
        }).setNegativeButton(R.string.rate_after_update_no, null);
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }
}
