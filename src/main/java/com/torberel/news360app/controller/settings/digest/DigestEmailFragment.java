/*
 * Lets the user change the digest email, reusing the mail form fields of its base class. A user
 * signed in by mail also sees the password field, and the update goes through updateEmail with
 * that password; otherwise only the digest email is changed. A click shows the host's loader,
 * changes the profile, subscribes to holder state changes and starts a sync. Two routes report the
 * outcome: the sync callback reports only failures, while the next state change checks the saved
 * email against the typed text. Both routes post to the main handler before touching the UI.
 */
package com.torberel.news360app.controller.settings.digest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.settings.SettingsHeaderViewHolder;
import com.torberel.news360app.controller.signin.MailFragment;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.view.snackbar.SnackbarToast;

/**
 * Created in bindViews; updateHeaderPaddings and updateColorScheme rely on it being set.
 */
public class DigestEmailFragment extends MailFragment implements ProfileHolder.StateListener {
    private SettingsHeaderViewHolder headerViewHolder;

    private ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    private Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent.
        return inflater.inflate(R.layout.fragment_digest_email, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the subscription if the fragment dies while a sync is still pending; otherwise
        // onProfileUpdated has already removed it.
        getProfileHolder().removeStateListener(this);
    }

    @Override
    protected void bindViews(View view) {
        // Fills fields declared by the base class, which its form logic then works on.
        formContainer = view.findViewById(R.id.form_container);
        currentButton = (TextView) view.findViewById(R.id.done_button);
        hidePasswordButton = (ImageView) view.findViewById(R.id.hide_password_button);
        emailField = (EditText) view.findViewById(R.id.email_edit_text);
        passwordField = (EditText) view.findViewById(R.id.password_edit_text);
        passwordContainer = view.findViewById(R.id.password_container);
        passwordDivider = view.findViewById(R.id.password_divider);
        emailDividerView = view.findViewById(R.id.email_divider);
        headerViewHolder = new SettingsHeaderViewHolder(view.findViewById(R.id.header_view));
        // Must follow the creation of headerViewHolder, which it pads.
        updateHeaderPaddings();
        // Mail sign-in users get the update-email header; everyone else gets the update-digest
        // header.
        int textId = isEmailSignIn() ? R.string.settings_digest_update_email_header :
                R.string.settings_digest_update_digest_header;
        headerViewHolder.textView.setText(textId);
    }

    private boolean isEmailSignIn() {
        return getSettings().getUserSignIn() == SettingsManager.SignIn.MAIL;
    }

    private void initUI() {
        // Fields are cleared first, then the email field is refilled from the profile's current
        // digest email.
        clearTextFields();
        boolean isEmailSignIn = isEmailSignIn();
        emailField.setText(getProfile().getDigestEmail());
        passwordContainer.setVisibility(isEmailSignIn ? View.VISIBLE : View.GONE);
        passwordDivider.setVisibility(isEmailSignIn ? View.VISIBLE : View.GONE);
        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdateEmailClick();
            }
        });
        updateContainerLayout();
    }

    @Override
    protected void updateColorScheme() {
        super.updateColorScheme();
        headerViewHolder.updateColor();
    }

    private void onUpdateEmailClick() {
        // The loader goes up before any work starts, so back is blocked until a success or failure
        // handler hides it.
        setLoaderVisible(true);
        final String emailText = getEmailText();
        if (isEmailSignIn()) {
            getProfile().updateEmail(emailText, passwordField.getText().toString());
        } else {
            getProfile().updateDigestEmail(emailText);
        }
        // Subscribes before the sync starts, so a state change raised during the sync is not
        // missed.
        getProfileHolder().addStateListener(this);
        // The callback may arrive off the main thread, so UI work is posted to the main handler. A
        // fragment no longer attached by then has no screen to report to.
        getProfileHolder().syncProfile(0L, new ProfileHolder.ProfileCallback() {
            @Override
            public void finished(final Exception exception) {
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Only errors are handled here; a successful sync is reported through
                        // onProfileHolderStateChanged instead.
                        if (exception != null && getActivity() != null) {
                            onEmailUpdateFail();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onProfileHolderStateChanged() {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onProfileUpdated();
            }
        });
    }

    private void onProfileUpdated() {
        // Unsubscribes first, so only the first state change after a click is judged; the next
        // click subscribes again.
        getProfileHolder().removeStateListener(this);
        final String emailText = getEmailText();
        // Success needs the holder in the ACTUAL state and the stored digest email exactly equal
        // to the field text, compared case-sensitively. Any other state, or a mismatch such as a
        // difference in letter case, counts as failure.
        if (getProfileHolder().getState() == ProfileHolder.State.ACTUAL) {
            if (emailText.equals(getProfile().getDigestEmail())) {
                onEmailUpdateSuccess();
            } else {
                onEmailUpdateFail();
            }
        } else {
            onEmailUpdateFail();
        }
    }

    private void onEmailUpdateSuccess() {
        setLoaderVisible(false);
        // The loader is hidden on the line before, so the host's isProcessing is false and this
        // back press actually closes the screen.
        getActivity().onBackPressed();
    }

    private void onEmailUpdateFail() {
        setLoaderVisible(false);
        int errorMessage = R.string.settings_digest_email_server_error;
        // The update-error text is shown only for mail sign-in users whose profile came back
        // ACTUAL. Every other case shows the server-error text.
        if ( isEmailSignIn() && getProfileHolder().getState() == ProfileHolder.State.ACTUAL) {
            errorMessage = R.string.settings_digest_email_update_error;
        }
        SnackbarToast error = new SnackbarToast(getActivity(), errorMessage,
                Toast.LENGTH_LONG);
        error.show();
    }

    /**
     * Assumes the host is a DigestEmailActivity; any other host fails the cast.
     */
    private void setLoaderVisible(boolean visible) {
        ((DigestEmailActivity) getActivity()).setLoaderVisibility(visible);
    }

    @Override
    protected void updateLayoutByConfiguration() {
        super.updateLayoutByConfiguration();
        // Header padding is reapplied alongside the base class's layout update.
        updateHeaderPaddings();
    }

    private void updateHeaderPaddings() {
        int paddingHorizontal = getResources().getDimensionPixelOffset(R.dimen.settings_list_horizontal_padding);
        headerViewHolder.view.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
    }
}
