/*
 * A variant of the empty-result screen that adds a title and a sign-in button and uses its own
 * default image. It plugs into EmptyErrorView's inflation order: its views are bound in bindViews
 * before applyTypeface styles them. It also skips the description margin changes, so the spacing
 * from its layout is kept.
 */
package com.torberel.news360app.view.error;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

public class UnauthorizedSavedEmptyErrorView extends EmptyErrorView {

    private TextView titleTextView;
    private TextView signInButton;

    public UnauthorizedSavedEmptyErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from EmptyErrorView.onFinishInflate before applyTypeface, so titleTextView and
     * signInButton are already bound when the override below styles them.
     */
    @Override
    protected void bindViews() {
        super.bindViews();

        titleTextView = (TextView) findViewById(R.id.title);
        signInButton = (TextView) findViewById(R.id.sign_in_button);
    }

    public void setOnSignInClick(View.OnClickListener listener) {
        signInButton.setOnClickListener(listener);
    }

    @Override
    protected void applyTypeface() {
        super.applyTypeface();

        titleTextView.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.Bold));
        signInButton.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.Regular));
    }

    /**
     * Left empty on purpose so that the description keeps the margins from this view's XML layout
     * instead of the shared error dimensions.
     */
    @Override
    protected void applyErrorTextMargin() {
    }

    /**
     * Read by the imageRes field initializer in EmptyErrorView during construction. It can still
     * be replaced later through setImageResource.
     */
    @Override
    protected int getDefaultImageResource() {
        return R.drawable.ap_saved_icon;
    }
}
