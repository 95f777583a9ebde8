/*
 * Shared base for the mail forms: it binds views through a subclass hook, styles them, follows the
 * active color scheme, and enables the main action button only when the email matches a simple
 * pattern and the password condition holds. View creation runs in a fixed order: subclass binding,
 * fonts, listeners, color-scheme registration, initial colors, then the password visibility stored
 * in settings. That show/hide choice is persisted in settings, flipped by the eye button and
 * applied again in onStart. Layout sizes are reapplied from resources on configuration changes,
 * and subclasses extend layout and modes through the protected hooks.
 */
package com.torberel.news360app.controller.signin;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.tools.font.FontsManager;

import java.util.regex.Pattern;

/**
 * com.torberel.news360app.controller.signin.MailFragment is base fragment that handles sign in by mail.
 * It holds the logic common to all mail forms.
 */
public abstract class MailFragment extends BaseFragment
        implements ColorSchemeManager.ColorSchemeManagerListener {

    /**
     * The views below are assigned by the subclass in bindViews and must be non-null from
     * initializeViews onward.
     */
    protected View formContainer;
    protected TextView currentButton;
    protected ImageView hidePasswordButton;
    protected View passwordContainer;
    protected View passwordDivider;
    protected EditText emailField;
    protected EditText passwordField;
    protected View emailDividerView;

    /**
     * Looked up on each call, so colors come from whatever scheme is current at that moment.
     */
    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    protected ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setting a click listener, even a null one, makes the root view clickable, so taps on
        // empty areas are consumed here and do not reach views underneath.
        view.setOnClickListener(null);

        // Binding must come before the initializers, which dereference the bound fields.
        bindViews(view);

        initializeViews();
        initializeListeners();

        // Registered here and removed in onDestroyView, so scheme callbacks only arrive while the
        // views exist.
        getColorSchemeManager().addListener(this);

        // Applies colors once now; later changes arrive through onColorSchemeChanged.
        updateColorScheme();

        setSecure(getSettings().isPasswordFieldSecured());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);
    }

    protected abstract void bindViews(View view);

    protected void initializeViews() {
        FontsManager fontsManager = FontsManager.getInstance(getActivity());
        currentButton.setTypeface(fontsManager.getDefaultTypeface());
        emailField.setTypeface(fontsManager.getDefaultTypeface());
        passwordField.setTypeface(fontsManager.getDefaultTypeface());
    }

    protected void initializeListeners() {
        hidePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHidePassword();
            }
        });

        // One watcher and one editor-action listener are shared by both fields, so typing in
        // either recomputes the button state.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCurrentButtonState();
            }
        };
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits only when the button is enabled; with a disabled button, the action
                // falls through to return true and is consumed without submitting.
                if (actionId == EditorInfo.IME_ACTION_DONE &&
                        currentButton.isEnabled()) {
                    currentButton.performClick();
                    // Returning false lets the system run its default done action
                    return false;
                } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Next and previous move focus to the nearest focusable view below or above,
                    // if one exists; otherwise focus stays put.
                    View next = v.focusSearch(View.FOCUS_DOWN);
                    if (next != null) {
                        next.requestFocus();
                    }
                } else if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                    View next = v.focusSearch(View.FOCUS_UP);
                    if (next != null) {
                        next.requestFocus();
                    }
                }

                return true;
            }
        };

        emailField.addTextChangedListener(textWatcher);
        emailField.setOnEditorActionListener(editorActionListener);
        passwordField.addTextChangedListener(textWatcher);
        passwordField.setOnEditorActionListener(editorActionListener);
    }

    /**
     * email must not be null, because its length is used to place the cursor at the end of the
     * inserted text.
     */
    public void setEmailText(String email) {
        emailField.setText(email);
        emailField.setSelection(email.length());
    }

    public String getEmailText() {
        return emailField.getText().toString();
    }

    protected void clearTextFields() {
        passwordField.setText("");

        // Recomputed here because the emptied password disables the button whenever the password
        // field is shown.
        updateCurrentButtonState();
    }

    private void updateCurrentButtonState() {
        // Passes when the password field is not shown on screen, which also accounts for hidden
        // ancestors, or when it is non-empty, so a form without a visible password needs only a
        // valid email.
        boolean password = !passwordField.isShown() || (passwordField.getText().toString().length() > 0);
        boolean validMail = Pattern.matches("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$",
                emailField.getText().toString());

        currentButton.setEnabled(validMail && password);
    }

    /**
     * Flips the persisted preference and applies it at once, so later forms pick up the same
     * choice in onStart.
     */
    private void toggleHidePassword() {
        boolean secured = getSettings().isPasswordFieldSecured();
        setSecure(!secured);
        getSettings().setPasswordFieldSecured(!secured);
    }

    public void setSecure(boolean secure) {
        if (secure) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            // Adding the visible-password variation shows the typed characters instead of masking
            // them.
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        hidePasswordButton.setImageResource(secure ? R.drawable.sign_in_unhide_password : R.drawable.sign_in_hide_password);
        // The cursor is put back at the end of the existing text, and because setInputType can
        // switch password fields to a monospace typeface, the default typeface is set again.
        passwordField.setSelection(passwordField.getText().length());

        Typeface typeface = FontsManager.getInstance(getActivity()).getDefaultTypeface();
        passwordField.setTypeface(typeface);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    protected void updateColorScheme() {
        updateBackgroundColor();
        updateEditTextFields();
        updateDividerColors();
        updateCurrentButtonColor();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reapplied on each start, so a choice toggled on another form takes effect when this one
        // is shown again.
        setSecure(getSettings().isPasswordFieldSecured());
    }

    private void updateBackgroundColor() {
        int color = getMainColorScheme().getBackgroundColor();
        // Uses the fragment's root view, so this only works between onViewCreated and
        // onDestroyView.
        getView().setBackgroundColor(color);
    }

    private void updateEditTextFields() {
        int textColor = getMainColorScheme().getEditTextColor();
        int hintColor = getMainColorScheme().getEditTextHintColor();

        passwordField.setTextColor(textColor);
        passwordField.setHintTextColor(hintColor);
        passwordField.setHighlightColor(getMainColorScheme().getEditTextHighlightColor());

        emailField.setTextColor(textColor);
        emailField.setHintTextColor(hintColor);
        emailField.setHighlightColor(getMainColorScheme().getEditTextHighlightColor());
    }

    private void updateDividerColors() {
        int color = getMainColorScheme().getEmailAuthInDividerColor();

        emailDividerView.setBackgroundColor(color);
        passwordDivider.setBackgroundColor(color);
    }

    private void updateCurrentButtonColor() {
        currentButton.setTextColor(getMainColorScheme().getEmailCurrentButtonTextColor());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Dimensions are reread from resources because their values may differ per configuration;
        // this path does not run at view creation.
        updateLayoutByConfiguration();
    }

    protected void updateLayoutByConfiguration() {
        updateContainerLayout();
        updateEditTextLayout();
        updateCurrentButtonLayout();
    }

    protected void updateContainerLayout() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) formContainer.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.mail_width);
        int padding = getResources().getDimensionPixelOffset(R.dimen.mail_padding);
        // Only left and right padding change; top and bottom padding are kept, and subclasses add
        // the top margin.
        formContainer.setPadding(padding, formContainer.getPaddingTop(), padding, formContainer.getPaddingBottom());
    }

    protected boolean isPasswordFieldHidden() {
        // True only for GONE; an INVISIBLE container does not count as hidden here.
        return passwordContainer.getVisibility() == View.GONE;
    }

    private void updateEditTextLayout() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) emailField.getLayoutParams();

        layoutParams.topMargin = getResources()
                .getDimensionPixelOffset(R.dimen.mail_edit_text_top_margin);
    }

    private void updateCurrentButtonLayout() {
        ViewGroup.LayoutParams layoutParams = currentButton.getLayoutParams();

        layoutParams.height = getResources()
                .getDimensionPixelOffset(R.dimen.mail_button_height);
    }
}
