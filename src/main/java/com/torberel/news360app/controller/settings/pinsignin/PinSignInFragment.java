/*
 * Shows a PIN entry screen, sends the entered PIN for confirmation and shows the result in the
 * same views. The PIN field accepts at most six characters, and the sign-in button is enabled only
 * when exactly six are present. A click sends the PIN to a PinHolder, which is created in
 * onViewCreated and released in onDestroyView. The callback either shows one error message and
 * returns to input, or hides the field and turns the same button into a Done button that finishes
 * the activity. Dimension-based layout values are applied on creation and again after every
 * configuration change.
 */
package com.torberel.news360app.controller.settings.pinsignin;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.holder.PinHolder;
import com.torberel.news360app.network.exception.ConnectionError;
import com.torberel.news360app.network.exception.ServerError;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.FragmentViewContainer;

public class PinSignInFragment extends BaseFragment {
    /**
     * Serves both as the input filter's cap and as the exact length the button and confirmPin
     * require, so a PIN must be exactly this many characters.
     */
    private static final int PIN_MAX_LENGTH = 6;
    private FragmentViewContainer rootView;
    /**
     * Exists only between onViewCreated and onDestroyView; it is null outside that window.
     */
    private PinHolder pinHolder;

    private TextView startTextView;
    private TextView successSignInTextView;

    private TextView signInButton;
    private EditText pinField;

    private View pinDivider;
    private View pinInputLayout;
    private View progress;
    private View textContainer;

    private TextView tooManyAttemptsTextView;
    private TextView invalidPinTextView;
    private TextView connectionErrorTextView;
    private TextView serverErrorTextView;

    /**
     * The view getters are protected so subclasses can adjust these views; they return null until
     * onCreateView has run.
     */
    protected TextView getStartTextView() {
        return startTextView;
    }

    protected TextView getSignInButton() {
        return signInButton;
    }

    protected TextView getSuccessSignInTextView() {
        return successSignInTextView;
    }

    protected TextView getTooManyAttemptsTextView() {
        return tooManyAttemptsTextView;
    }

    protected TextView getInvalidPinTextView() {
        return invalidPinTextView;
    }

    protected TextView getConnectionErrorTextView() {
        return connectionErrorTextView;
    }

    protected TextView getServerErrorTextView() {
        return serverErrorTextView;
    }

    protected EditText getPinField() {
        return pinField;
    }

    protected View getPinDivider() {
        return pinDivider;
    }

    protected View getPinInputLayout() {
        return pinInputLayout;
    }

    protected View getProgress() {
        return progress;
    }

    protected FragmentViewContainer getRootView() {
        return rootView;
    }

    protected PinHolder getPinHolder() {
        return pinHolder;
    }

    /**
     * Looked up through the host activity on each call, so this needs the fragment to be attached.
     */
    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin_signin, null);
        // The layout's root must be a FragmentViewContainer, or this cast throws.
        rootView = (FragmentViewContainer) view;
        startTextView = (TextView) rootView.findViewById(R.id.start_text);
        successSignInTextView = (TextView) rootView.findViewById(R.id.signin_success_text);
        signInButton = (TextView) rootView.findViewById(R.id.signin_button);
        pinField = (EditText) rootView.findViewById(R.id.pin_field);
        pinDivider = rootView.findViewById(R.id.pin_divider);
        pinInputLayout = rootView.findViewById(R.id.pin_input_layout);
        textContainer = rootView.findViewById(R.id.text_container);
        progress = rootView.findViewById(R.id.progress);
        tooManyAttemptsTextView = (TextView) rootView.findViewById(R.id.too_many_attempts_text);
        invalidPinTextView = (TextView) rootView.findViewById(R.id.invalid_pin_text);
        connectionErrorTextView = (TextView) rootView.findViewById(R.id.connection_error_pin);
        serverErrorTextView = (TextView) rootView.findViewById(R.id.server_error);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The holder is created before the listeners so that a sign-in click always has one to
        // call.
        pinHolder = new PinHolder();
        // This runs after onCreateView, so getView() in updateColors returns the inflated root. It
        // also disables the button while the field is empty.
        initializeViews();
        initializeListeners();
        GApp.instance.showKeyboard(pinField);
        updateLayoutByConfiguration();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check lets a second call pass without touching a released holder.
        if (pinHolder != null) {
            pinHolder.destroy();
            pinHolder = null;
        }
        // The root view's window token identifies the window whose keyboard is hidden.
        GApp.instance.hideKeyboard(rootView.getWindowToken());
    }

    private void initializeListeners() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state is rechecked after every edit, so deleting one character of a
                // full PIN disables it again.
                updatePinButton();
            }
        };
        // Typing beyond six characters is blocked, so a length of six means the PIN is complete.
        pinField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PIN_MAX_LENGTH) });
        pinField.addTextChangedListener(textWatcher);
        // This listener starts confirmation; handlePinConfirmed replaces it once sign-in succeeds.
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignInClick();
            }
        });
    }

    private void initializeViews() {
        updateTypefaces();
        updateColors();
        updatePinButton();
    }

    private void updateTypefaces() {
        FontsManager fontsManager = FontsManager.getInstance(getActivity());
        startTextView.setTypeface(fontsManager.getDefaultTypeface());
        pinField.setTypeface(fontsManager.getDefaultTypeface());
        signInButton.setTypeface(fontsManager.getDefaultTypeface());
        successSignInTextView.setTypeface(fontsManager.getDefaultTypeface());
    }

    private void updateColors() {
        updateBackgroundColor();
        pinField.setTextColor(getMainColorScheme().getEditTextColor());
        pinField.setHintTextColor(getMainColorScheme().getEditTextHintColor());
        pinField.setHighlightColor(getMainColorScheme().getEditTextHighlightColor());
        pinDivider.setBackgroundColor(getMainColorScheme().getEmailAuthInDividerColor());
        // This is the same view as the progress field, cast so its color can be set.
        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        ViewColorUtils.updateProgressBarColor(progressBar);
    }

    private void updateBackgroundColor() {
        int foregroundColor = getMainColorScheme().getFragmentContainerForegroundColor();
        int backgroundColor = getMainColorScheme().getFragmentContainerBackgroundColor();
        // Background and foreground colors both come from the main color scheme.
        rootView.setColors(backgroundColor, foregroundColor);
    }

    private void updatePinButton() {
        int pinLength = pinField.getText().length();
        // Example: "12345" gives length 5 and the button stays disabled; "123456" gives 6 and
        // enables it.
        boolean isPinComplete = (pinLength == PIN_MAX_LENGTH);
        signInButton.setEnabled(isPinComplete);
    }

    private void onSignInClick() {
        confirmPin();
    }

    private void confirmPin() {
        // The length is checked again here, so a click with an incomplete PIN sends nothing.
        if (pinField.getText().length() == PIN_MAX_LENGTH) {
            // The input layout is hidden while the request is pending.
            showLoadingUI();
            // The result arrives later through the callback, and handlePinConfirmed decides the
            // next screen state.
            pinHolder.confirmPin(pinField.getText().toString(), new PinHolder.onPinConfirmCallback() {
                @Override
                public void onPinConfirmed(Exception error) {
                    handlePinConfirmed(error);
                }
            });
        }
    }

    /**
     * A null error means the PIN was accepted; any non-null exception is treated as a failure.
     */
    protected void handlePinConfirmed(Exception error) {
        if (error != null) {
            showInputUI();
            // The intro text is hidden so that the error message chosen below is shown in its
            // place.
            startTextView.setVisibility(View.INVISIBLE);
            updateErrorString(error);
        } else {
            // The field is disabled so the accepted PIN can no longer be edited.
            pinField.setEnabled(false);
            // Reusing the same button, its click now closes the screen instead of sending the PIN
            // again.
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDoneClick();
                }
            });
            showCompletionUI();
        }
    }

    private void onDoneClick() {
        // This ends the host activity, which plays its slide-out animation in its own finish.
        getActivity().finish();
    }

    protected void showLoadingUI() {
        // INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not shift
        // between states.
        progress.setVisibility(View.VISIBLE);
        pinInputLayout.setVisibility(View.INVISIBLE);
    }
    protected void showInputUI() {
        progress.setVisibility(View.INVISIBLE);
        pinInputLayout.setVisibility(View.VISIBLE);
    }
    protected void showCompletionUI() {
        // The input layout is made visible first because the success text and Done button appear
        // to sit inside it, while the field and divider within it are hidden.
        showInputUI();
        pinDivider.setVisibility(View.INVISIBLE);
        pinField.setVisibility(View.INVISIBLE );
        startTextView.setVisibility(View.INVISIBLE);
        hideAllErrors();
        successSignInTextView.setVisibility(View.VISIBLE);
        signInButton.setVisibility(View.VISIBLE);
        signInButton.setText(getResources().getText(R.string.pin_signin_done));
    }

    protected void updateErrorString(Exception error) {
        // Every branch below shows exactly one message, so after this call exactly one error view
        // is visible.
        hideAllErrors();

        if (error instanceof ConnectionError) {
            connectionErrorTextView.setVisibility(View.VISIBLE);
        } else if (error instanceof ServerError) {
            // Example: a code of 429 shows the too-many-attempts text, 400 or 464 shows the
            // invalid-PIN text, and 500 falls through to the generic server error.
            int code = ((ServerError) error).getCode();

            switch (code) {
                case 429: {
                    tooManyAttemptsTextView.setVisibility(View.VISIBLE);
                    break;
                }
                case 400:
                case 464: {
                    invalidPinTextView.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    serverErrorTextView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            // Any other exception type is reported with the generic server error text.
            serverErrorTextView.setVisibility(View.VISIBLE);
        }
    }

    private void hideAllErrors() {
        tooManyAttemptsTextView.setVisibility(View.INVISIBLE);
        invalidPinTextView.setVisibility(View.INVISIBLE);
        connectionErrorTextView.setVisibility(View.INVISIBLE);
        serverErrorTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resources now reflect the new configuration, so the dimensions are read and applied
        // again.
        updateLayoutByConfiguration();
    }

    /**
     * Each step writes into the existing layout params or padding of one view.
     */
    private void updateLayoutByConfiguration() {
        updatePinInputLayout();
        updateTextContainerLayout();
        updatePinFieldLayout();
        updatePinDividerLayout();
        updateSignInSuccessLayout();
        updateSigninButtonLayout();
    }

    private void updatePinInputLayout() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pinInputLayout.getLayoutParams();
        // The width is fixed to the resource value rather than derived from the parent.
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.pin_signin_max_width);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.pin_signin_layout_margin_bottom);
    }

    private void updateTextContainerLayout() {
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.pin_signin_text_bottom_padding);
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.pin_signin_text_horizontal_padding);
        // The existing top padding is kept and only the sides and bottom are replaced.
        textContainer.setPadding(horizontalPadding, textContainer.getPaddingTop(), horizontalPadding, bottomPadding);
    }

    private void updatePinFieldLayout() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pinField.getLayoutParams();
        // getDimensionPixelOffset truncates to an integer, while getDimensionPixelSize, used
        // elsewhere, rounds and returns at least one pixel for a nonzero value.
        int horizontalMargin = getResources().getDimensionPixelOffset(R.dimen.pin_signin_field_horizontal_padding);
        layoutParams.leftMargin = horizontalMargin;
        layoutParams.rightMargin = horizontalMargin;
    }

    private void updatePinDividerLayout() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pinDivider.getLayoutParams();
        int horizontalMargin = getResources().getDimensionPixelOffset(R.dimen.pin_signin_field_horizontal_padding);
        int bottomMargin = getResources().getDimensionPixelOffset(R.dimen.pin_signin_field_bottom_margin);
        layoutParams.leftMargin = horizontalMargin;
        layoutParams.rightMargin = horizontalMargin;
        layoutParams.bottomMargin = bottomMargin;
    }

    private void updateSignInSuccessLayout() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) successSignInTextView.getLayoutParams();
        int horizontalMargin = getResources().getDimensionPixelOffset(R.dimen.pin_signin_field_horizontal_padding);
        layoutParams.leftMargin = horizontalMargin;
        layoutParams.rightMargin = horizontalMargin;
        // The size is already in pixels, so COMPLEX_UNIT_PX stops setTextSize from scaling it
        // again.
        float textSize = getResources().getDimensionPixelSize(R.dimen.pin_signin_success_text_size);
        successSignInTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void updateSigninButtonLayout() {
        ViewGroup.LayoutParams layoutParams = signInButton.getLayoutParams();
        // Only the height is set here; the width stays as the layout declares, bounded below by
        // the minimum width.
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.pin_sign_button_height);
        signInButton.setMinWidth(getResources().getDimensionPixelSize(R.dimen.pin_sign_button_min_width));
        // A new drawable is obtained on each layout update and set as the button's background.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.pin_signin_shape);

        signInButton.setBackgroundDrawable(drawable);
    }
}
