package com.torberel.news360app.controller.signin;

import android.os.Bundle;
import android.view.View;

/**
 * com.torberel.news360app.controller.signin.MailSignInFragment is fragment
 * that handles mail sign in process.
 */
public class MailSignInFragment extends MailAuthFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called after the base setup so the bound views exist; the form opens in sign in mode.
        showSignInUI();
    }
}
