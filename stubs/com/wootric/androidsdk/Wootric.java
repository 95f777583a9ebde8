// Stand-in for the Wootric survey SDK (not served for the support library): only the members this app calls.
package com.wootric.androidsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.wootric.androidsdk.objects.WootricCustomThankYou;

import java.util.HashMap;

/**
 * Asks the user for a score from 0 to 10 and thanks them. There is no survey server, so the user's
 * details and the score go nowhere; the colours (resource ids) are kept and not used.
 */
public class Wootric {
    private static final String[] SCORES = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

    private final FragmentActivity activity;
    private boolean surveyImmediately;
    private String endUserEmail;
    private String endUserExternalId;
    private long endUserCreatedAt;
    private HashMap<String, String> properties;
    private int socialSharingColor;
    private int scoreColor;
    private int surveyColor;
    private int thankYouButtonBackgroundColor;
    private WootricCustomThankYou customThankYou;

    private Wootric(FragmentActivity activity) {
        this.activity = activity;
    }

    public static Wootric init(FragmentActivity activity, String clientId, String accountToken) {
        return new Wootric(activity);
    }

    public void setSurveyImmediately(boolean surveyImmediately) {
        this.surveyImmediately = surveyImmediately;
    }

    public void setEndUserEmail(String email) {
        endUserEmail = email;
    }

    public void setEndUserExternalId(String externalId) {
        endUserExternalId = externalId;
    }

    public void setEndUserCreatedAt(long createdAt) {
        endUserCreatedAt = createdAt;
    }

    public void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    public void setSocialSharingColor(int color) {
        socialSharingColor = color;
    }

    public void setScoreColor(int color) {
        scoreColor = color;
    }

    public void setSurveyColor(int color) {
        surveyColor = color;
    }

    public void setThankYouButtonBackgroundColor(int color) {
        thankYouButtonBackgroundColor = color;
    }

    public void setCustomThankYou(WootricCustomThankYou customThankYou) {
        this.customThankYou = customThankYou;
    }

    /**
     * Shows the dialog on every call, whatever surveyImmediately says, whereas the Wootric SDK
     * asks its server whether the user is due a survey and skips that check only when
     * surveyImmediately is set.
     */
    public void survey() {
        new AlertDialog.Builder(activity)
                .setTitle("How likely are you to recommend us to a friend?")
                .setItems(SCORES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen score is dropped here; the Wootric SDK sends it to its
                        // server.
                        if (customThankYou != null && customThankYou.getText() != null) {
                            Toast.makeText(activity, customThankYou.getText(), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .show();
    }
}
