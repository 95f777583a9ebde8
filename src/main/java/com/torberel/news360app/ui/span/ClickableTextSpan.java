/*
 * Declares a single click callback that receives the view the text was tapped in.
 */
package com.torberel.news360app.ui.span;

import android.view.View;

public interface ClickableTextSpan {
    void onClick(View view);
}
