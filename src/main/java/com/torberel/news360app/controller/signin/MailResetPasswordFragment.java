package com.torberel.news360app.controller.signin;

import android.os.Bundle;
import android.view.View;

/**
 * com.torberel.news360app.controller.signin.MailResetPasswordFragment is fragment
 * that handles mail reset password process.
 */
public class MailResetPasswordFragment extends MailAuthFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called after the base setup so the bound views exist; the form opens in reset mode.
        showResetPasswordUI();
    }
}
