/*
 * Phone implementation of the feedback prompts, built on CustomFeedbackDialog, a dialog with three
 * indexed button slots. Each prompt is held in a field while it shows, so onConfigurationChanged
 * can switch showing dialogs to the new orientation; every button handler dismisses its dialog and
 * clears the field. The first prompt routes users onward: the negative answer opens the criticism
 * prompt and the positive one the rate prompt, both through the base class's public show methods.
 */
package com.torberel.news360app.controller.main;

import android.app.Activity;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.feedback.CustomFeedbackDialog;

public class PhoneFeedbackHelper extends FeedbackHelper {

    /**
     * Non-null from show until a button press; a dialog closed another way keeps its reference,
     * which the isShowing checks below allow for.
     */
    private CustomFeedbackDialog feedbackDialog;
    private CustomFeedbackDialog rateDialog;
    private CustomFeedbackDialog criticismDialog;
    private CustomFeedbackDialog rateAfterUpdateDialog;

    public PhoneFeedbackHelper(Activity activity) {
        super(activity);
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();

        // The orientation is read once and applied to every dialog that is both present and
        // showing.
        boolean isLandscape = UIUtils.isLandscape(getContext());
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            feedbackDialog.setOrientation(isLandscape);
        }
        if (rateDialog != null && rateDialog.isShowing()) {
            rateDialog.setOrientation(isLandscape);
        }
        if (criticismDialog != null && criticismDialog.isShowing()) {
            criticismDialog.setOrientation(isLandscape);
        }
    }

    @Override
    protected void showFeedbackDialogInternal() {
        feedbackDialog = new CustomFeedbackDialog(getContext());
        feedbackDialog.setMessage(getString(R.string.feedback_dialog_text));
        feedbackDialog.setButtonEnabled(0, getString(R.string.feedback_dialog_negative), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next prompt is shown before this one is dismissed, so the two briefly
                // coexist.
                PhoneFeedbackHelper.this.showCriticismDialog();
                feedbackDialog.dismiss();
                feedbackDialog = null;
            }
        });
        feedbackDialog.setButtonEnabled(1, getString(R.string.feedback_dialog_positive), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneFeedbackHelper.this.showRateDialog();
                feedbackDialog.dismiss();
                feedbackDialog = null;
            }
        });
        feedbackDialog.setButtonEnabled(2, getString(R.string.feedback_dialog_indifferent), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indifferent answer only closes the prompt; the base class has already
                // recorded it as shown.
                feedbackDialog.dismiss();
                feedbackDialog = null;
            }
        });
        // Outside touches do not cancel the prompt, so the user has to answer with a button.
        feedbackDialog.setCanceledOnTouchOutside(false);

        feedbackDialog.show();
    }

    @Override
    protected void showRateDialogInternal() {
        rateDialog = new CustomFeedbackDialog(getContext());
        rateDialog.setMessage(getString(R.string.rate_dialog_text));
        rateDialog.setButtonEnabled(0, getString(R.string.rate_dialog_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page before dismissing, using the base class's market selection.
                PhoneFeedbackHelper.this.rateApplication();
                rateDialog.dismiss();
                rateDialog = null;
            }
        });
        rateDialog.setButtonEnabled(1, getString(R.string.rate_dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                rateDialog = null;
            }
        });
        // Slot 2 is disabled, leaving only yes and no; the criticism dialog instead disables slot
        // 0 and uses slots 1 and 2.
        rateDialog.setButtonDisabled(2);
        rateDialog.setCanceledOnTouchOutside(false);

        rateDialog.show();
    }

    @Override
    protected void showCriticismDialogInternal() {
        criticismDialog = new CustomFeedbackDialog(getContext());
        criticismDialog.setMessage(getString(R.string.criticism_dialog_text));
        criticismDialog.setButtonDisabled(0);
        criticismDialog.setButtonEnabled(1, getString(R.string.criticism_dialog_email), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the e-mail chooser prefilled with the feedback subject and device details
                // from the base class.
                PhoneFeedbackHelper.this.openFeedBackMail();
                criticismDialog.dismiss();
                criticismDialog = null;
            }
        });
        criticismDialog.setButtonEnabled(2, getString(R.string.criticism_dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                criticismDialog.dismiss();
                criticismDialog = null;
            }
        });
        criticismDialog.setCanceledOnTouchOutside(false);

        criticismDialog.show();
    }

    @Override
    protected void showRateAfterUpdateDialogInternal() {
        // Same two-button layout as the rate dialog with its own texts; the base class marks the
        // after-update prompt as shown once this returns.
        rateAfterUpdateDialog = new CustomFeedbackDialog(getContext());
        rateAfterUpdateDialog.setMessage(getString(R.string.rate_after_update_dialog_text));
        rateAfterUpdateDialog.setButtonEnabled(0, getString(R.string.rate_after_update_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneFeedbackHelper.this.rateApplication();
                rateAfterUpdateDialog.dismiss();
                rateAfterUpdateDialog = null;
            }
        });
        rateAfterUpdateDialog.setButtonEnabled(1, getString(R.string.rate_after_update_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateAfterUpdateDialog.dismiss();
                rateAfterUpdateDialog = null;
            }
        });
        rateAfterUpdateDialog.setButtonDisabled(2);
        rateAfterUpdateDialog.setCanceledOnTouchOutside(false);

        rateAfterUpdateDialog.show();
    }
}
