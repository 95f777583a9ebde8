package com.torberel.news360app.controller.signin;

import android.os.Bundle;
import android.view.View;

/**
 * com.torberel.news360app.controller.signin.MailSignUpFragment is fragment
 * that handles mail sign up process.
 */
public class MailSignUpFragment extends MailAuthFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called after the base setup so the bound views exist; the form opens in sign up mode.
        showSignUpUI();
    }
}
