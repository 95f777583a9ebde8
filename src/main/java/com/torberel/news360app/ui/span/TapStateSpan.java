/*
 * A span whose look depends on whether it is being touched.
 */
package com.torberel.news360app.ui.span;

public interface TapStateSpan {
    void setPressed(boolean pressed);
}
