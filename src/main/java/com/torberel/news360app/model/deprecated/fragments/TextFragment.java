/*
 * A run of text with the style it had when parsed; the one-argument constructor leaves the style
 * null.
 */
package com.torberel.news360app.model.deprecated.fragments;

public class TextFragment extends Fragment {

    public String text;
    public TextStyle style;

    public TextFragment(String text) {
        this(text, null);
    }

    public TextFragment(String text, TextStyle style) {
        super();

        this.text = text;
        this.style = style;
    }
}
