/*
 * Drives one mail form that can switch among sign-in, sign-up and password-reset modes, passing
 * user actions to a listener instead of authenticating itself. After the base class binds views
 * and wires the shared listeners, a caller picks a mode with one of the show methods. Each show
 * method clears the password, sets visibilities, relabels and rewires the main action button, then
 * recomputes the container's top margin from the new visibility. Action clicks read the fields and
 * call the listener only when one is set. Sign-up first checks the password length and shows a
 * snackbar instead of calling out when it is out of range.
 */
package com.torberel.news360app.controller.signin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.view.snackbar.SnackbarToast;

/**
 * com.torberel.news360app.controller.signin.MailAuthFragment is fragment that handles mail sign in,
 * sign up and password reset.
 */
public class MailAuthFragment extends MailFragment
        implements ColorSchemeManager.ColorSchemeManagerListener {

    /**
     * Hint text shown above the fields only in reset mode; elsewhere it is INVISIBLE, so its space
     * stays reserved in the layout.
     */
    private TextView titleHint;
    /**
     * Secondary button that switches to sign-up in sign-in mode; it is invisible in the other two
     * modes.
     */
    private TextView nextButton;
    private TextView forgotButton;
    /**
     * Receiver of every form action; while it is null, all action clicks in this class do nothing.
     */
    private MailAuthFragment.SignInMailFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_signin_mail, null);
    }

    /**
     * Fills this class's own fields and the inherited protected ones; the base class calls it
     * before initializeViews and initializeListeners, which dereference them.
     */
    @Override
    protected void bindViews(View view) {
        formContainer = view.findViewById(R.id.signin_container);
        titleHint = (TextView) view.findViewById(R.id.title_hint);
        nextButton = (TextView) view.findViewById(R.id.mail_next_button);
        forgotButton = (TextView) view.findViewById(R.id.mail_forgot_button);
        currentButton = (TextView) view.findViewById(R.id.mail_current_button);
        hidePasswordButton = (ImageView) view.findViewById(R.id.mail_hide_password_button);
        emailField = (EditText) view.findViewById(R.id.mail_edittext);
        passwordField = (EditText) view.findViewById(R.id.password_edittext);
        passwordContainer = view.findViewById(R.id.password_container);
        passwordDivider = view.findViewById(R.id.password_divider);
        emailDividerView = view.findViewById(R.id.email_divider);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();

        FontsManager fontsManager = FontsManager.getInstance(getActivity());
        titleHint.setTypeface(fontsManager.getDefaultTypeface());
        nextButton.setTypeface(fontsManager.getDefaultTypeface());
        forgotButton.setTypeface(fontsManager.getDefaultTypeface());
    }

    @Override
    protected void initializeListeners() {
        super.initializeListeners();

        // The forgot button's listener is set once here, unlike the main and next buttons, whose
        // listeners are replaced on each mode change.
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowResetPasswordClick();
            }
        });
    }

    protected void showSignInUI() {
        // Only the password is cleared, so a typed email survives a switch between modes.
        clearTextFields();

        passwordContainer.setVisibility(View.VISIBLE);
        passwordDivider.setVisibility(View.VISIBLE);
        titleHint.setVisibility(View.INVISIBLE);

        passwordField.setHint(R.string.signin_password_hint);

        forgotButton.setVisibility(View.VISIBLE);

        currentButton.setText(R.string.signin_button_signin);
        // Each call installs a new listener, replacing the previous mode's action on the same
        // button.
        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignInClick();
            }
        });

        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.signin_button_signup);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowSignUpClick();
            }
        });

        // Must run after the visibility changes above, because the top margin depends on whether
        // the password container is GONE.
        updateContainerLayout();
    }

    protected void showSignUpUI() {
        clearTextFields();

        passwordContainer.setVisibility(View.VISIBLE);
        passwordDivider.setVisibility(View.VISIBLE);
        titleHint.setVisibility(View.INVISIBLE);

        passwordField.setHint(R.string.signin_password_hint);

        forgotButton.setVisibility(View.INVISIBLE);

        currentButton.setText(R.string.signin_button_signup);
        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignUpClick();
            }
        });

        nextButton.setVisibility(View.INVISIBLE);

        updateContainerLayout();
    }

    /**
     * Reset mode removes the password container with GONE so it takes no space; only this mode
     * makes isPasswordFieldHidden true and selects the forgot-container margin.
     */
    protected void showResetPasswordUI() {
        clearTextFields();

        passwordContainer.setVisibility(View.GONE);
        passwordDivider.setVisibility(View.GONE);
        titleHint.setVisibility(View.VISIBLE);
        forgotButton.setVisibility(View.INVISIBLE);

        currentButton.setText(R.string.signin_button_reset);
        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetPasswordClick();
            }
        });

        nextButton.setVisibility(View.INVISIBLE);

        updateContainerLayout();
    }

    private void onSignInClick() {
        if (listener != null) {
            String username = emailField.getText().toString();
            String password = passwordField.getText().toString();

            listener.onMailSignInPressed(username, password);
        }
    }

    /**
     * Length is checked before the listener is called: a 5-character password shows the short
     * message, a 201-character one the long message, and only lengths 6 through 200 inclusive
     * reach onMailSignUpPressed. Email format is enforced only through the main button's enabled
     * state in the base class.
     */
    private void onSignUpClick() {
        if (listener != null) {
            String username = emailField.getText().toString();
            String password = passwordField.getText().toString();

            if (password.length() < 6) {
                new SnackbarToast(getActivity(), R.string.signin_password_short, Toast.LENGTH_SHORT).show();
            } else if (password.length() > 200) {
                new SnackbarToast(getActivity(), R.string.signin_password_long, Toast.LENGTH_SHORT).show();
            } else {
                listener.onMailSignUpPressed(username, password);
            }
        }
    }

    private void onResetPasswordClick() {
        if (listener != null) {
            String username = emailField.getText().toString();
            listener.onMailResetPasswordPressed(username);
        }
    }

    private void onShowSignUpClick() {
        if (listener != null) {
            // Passes whatever email is typed so far, which may be an empty string but is never
            // null.
            String username = getEmailText();
            listener.onMailShowSignUpPressed(username);
        }
    }

    private void onShowResetPasswordClick() {
        if (listener != null) {
            String username = getEmailText();
            listener.onMailShowResetPasswordPressed(username);
        }
    }

    /**
     * Meant to be called after a reset request succeeds. clearTextFields runs first, then setText
     * on the email fires the shared text watcher, so the button state is recomputed with the
     * restored email before focus moves to the password field.
     */
    public void onResetPasswordSuccess(String email) {
        new SnackbarToast(getActivity(), R.string.signin_reset_success, Toast.LENGTH_LONG).show();

        clearTextFields();

        emailField.setText(email);
        passwordField.requestFocus();
    }

    public SignInMailFragmentListener getListener() {
        return listener;
    }

    public void setListener(SignInMailFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Runs only on configuration changes: the base part resets width, padding, email margin and
     * main button height, then these calls reread this class's margins and heights from resources
     * that may differ per configuration.
     */
    @Override
    protected void updateLayoutByConfiguration() {
        super.updateLayoutByConfiguration();

        updateHintLayout();
        updateForgotButtonLayout();
        updateNextButtonLayout();
    }

    @Override
    protected void updateContainerLayout() {
        super.updateContainerLayout();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) formContainer.getLayoutParams();
        // Reset mode, where the password container is GONE, takes the forgot-container margin;
        // sign-in and sign-up take the email-container margin.
        int dimensionRes = isPasswordFieldHidden() ?
                R.dimen.signin_forgot_container_top_margin : R.dimen.signin_email_container_top_margin;
        layoutParams.topMargin = getResources().getDimensionPixelOffset(dimensionRes);
    }

    private void updateHintLayout() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleHint.getLayoutParams();

        layoutParams.bottomMargin = getResources().
                getDimensionPixelOffset(R.dimen.mail_title_hint_bottom_margin);
    }

    private void updateForgotButtonLayout() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) forgotButton.getLayoutParams();

        layoutParams.topMargin = getResources().
                getDimensionPixelOffset(R.dimen.mail_forgot_password_top_margin);

        layoutParams.bottomMargin = getResources().
                getDimensionPixelOffset(R.dimen.mail_forgot_password_bottom_margin);
    }

    private void updateNextButtonLayout() {
        ViewGroup.LayoutParams layoutParams = nextButton.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.mail_button_height);
    }

    /**
     * Package-private callback contract; each method gets the raw, untrimmed email text, and the
     * two password methods also get the raw password.
     */
    interface SignInMailFragmentListener {
        void onMailSignInPressed(String email, String password);
        void onMailSignUpPressed(String email, String password);
        void onMailShowSignUpPressed(String email);
        void onMailResetPasswordPressed(String email);
        void onMailShowResetPasswordPressed(String email);
    }
}
