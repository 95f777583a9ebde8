/*
 * Builds a single Spannable from text fragments. Fragments are collected through append, and build
 * concatenates the subclass's getSpannable result for each of them in order. The href and style
 * listeners are only stored here and read back through the getters, leaving subclasses to attach
 * them to the spans they create.
 */
package com.torberel.news360app.managers.textcore;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.torberel.news360app.model.deprecated.fragments.TextFragment;
import com.torberel.news360app.ui.span.HrefSpan;
import com.torberel.news360app.ui.span.TextStyleSpan;

import java.util.ArrayList;
import java.util.List;

public abstract class LayoutTextBuilder {

    /**
     * Never cleared, so every build includes all the fragments appended since this builder was
     * created.
     */
    private final List<TextFragment> fragments;

    private HrefSpan.HrefSpanListener hrefListener;
    private TextStyleSpan.TextStyleSpanListener styleListener;

    public LayoutTextBuilder() {
        fragments = new ArrayList<>();
    }

    public void setHrefListener(HrefSpan.HrefSpanListener listener) {
        hrefListener = listener;
    }

    public void setStyleListener(TextStyleSpan.TextStyleSpanListener listener) {
        styleListener = listener;
    }

    public HrefSpan.HrefSpanListener getHrefListener() {
        return hrefListener;
    }

    public TextStyleSpan.TextStyleSpanListener getStyleListener() {
        return styleListener;
    }

    public void append(TextFragment fragment) {
        fragments.add(fragment);
    }

    public void append(List<TextFragment> fragments) {
        this.fragments.addAll(fragments);
    }

    protected abstract Spannable getSpannable(TextFragment fragment);

    /**
     * Returns a new SpannableStringBuilder on each call, and it is empty when nothing has been
     * appended.
     */
    public Spannable build() {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        for (TextFragment fragment : fragments) {
            Spannable spannable = getSpannable(fragment);
            builder.append(spannable);
        }

        return builder;
    }
}
