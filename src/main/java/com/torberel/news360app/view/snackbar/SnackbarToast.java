/*
 * A Toast whose view is a Snackbar inflated from the snackbar_with_action layout, showing only the
 * given message. The toast sits at the bottom of the screen. In normal layout it stretches across
 * the full width; otherwise it is offset from the bottom-left corner by the Snackbar's corner
 * offset.
 */
package com.torberel.news360app.view.snackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torberel.news360app.R;

public class SnackbarToast extends Toast {
    public SnackbarToast(Context context, int stringResId, int duration) {
        this(context, context.getString(stringResId), duration);
    }

    public SnackbarToast(Context context, CharSequence text, int duration) {
        super(context.getApplicationContext());

        Snackbar snackbar = (Snackbar) View.inflate(context, R.layout.snackbar_with_action, null);
        // The Snackbar's own show animation is never run here, so alpha is set directly to fully
        // opaque.
        snackbar.setAlpha(1.0f);

        TextView textView = (TextView) snackbar.findViewById(R.id.text);
        textView.setText(text);

        setView(snackbar);

        int padding = snackbar.getCornerOffset();
        // With an offset of 0 this gives BOTTOM|FILL_HORIZONTAL with no shift. A positive offset
        // gives BOTTOM|LEFT, shifted right and up by that many pixels.
        setGravity(Gravity.BOTTOM | (padding > 0 ? Gravity.LEFT : Gravity.FILL_HORIZONTAL), padding, padding);

        setDuration(duration);
    }
}
