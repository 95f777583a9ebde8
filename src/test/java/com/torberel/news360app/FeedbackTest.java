/*
 * Runs the feedback flow from start to finish. It preloads the launch statistics in
 * SettingsManager, starts the splash screen, and waits for the home feed to show the dialog. It
 * then presses the dialog buttons, checks the mail intent wrapped in the chooser, and checks that
 * the prompt is recorded as shown.
 */
package com.torberel.news360app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.view.feedback.CustomFeedbackDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Feedback: after five launches over five days the home feed asks whether the user likes the
 * app; a "no" leads to the criticism prompt, whose mail button opens a feedback mail.
 */
public class FeedbackTest extends AppTest {

    @Test
    public void unhappyUserIsAskedToMailFeedback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsManager settings = SettingsManager.getInstance(app);
        // Five launches, together with a first launch six days ago (518,400,000 ms), meet both
        // thresholds.
        settings.setLaunchesCount(5);
        settings.setFirstLaunchDate(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final MainActivity main = startNext(splash, MainActivity.class);
        // The prompt appears only after the feed has loaded, so the test polls for it.
        waitFor("the feedback prompt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CustomFeedbackDialog;
            }
        });
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains(app.getString(R.string.feedback_dialog_text)));

        ((Button) prompt.findViewById(R.id.button_1)).performClick();
        // After button_1 on the prompt, the latest dialog is a new, open criticism dialog.
        Dialog criticism = ShadowDialog.getLatestDialog();
        assertTrue(criticism != prompt && criticism.isShowing());
        assertTrue(texts(criticism.getWindow().getDecorView()).contains(app.getString(R.string.criticism_dialog_text)));

        ((Button) criticism.findViewById(R.id.button_2)).performClick();
        // button_2 on the criticism dialog starts a chooser that wraps the mail intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.app_mailto), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.settings_feedback_mail_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body includes the user id, so feedback can be matched to a user.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User id: " + settings.getUID()));
        assertTrue(!criticism.isShowing());
        // The prompt is recorded as shown, so it does not come back.
        assertTrue(settings.isShowedHelp("ShowedFeedbackDialog"));
    }
}
