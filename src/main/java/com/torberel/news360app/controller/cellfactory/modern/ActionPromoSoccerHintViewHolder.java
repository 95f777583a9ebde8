/*
 * Binds a promo hint card with a title, a subtitle, an action button and four spacers. The
 * constructor looks up the views, gives each text view a different weight of the default text
 * typeface and builds the subtitle from a string resource. When that string holds a paragraph
 * break, the blank line between the paragraphs is shrunk. updateLayout only resets the spacers to
 * fixed dp heights.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public class ActionPromoSoccerHintViewHolder extends ActionPromoViewHolder {

    protected TextView title;
    protected TextView subtitle;
    public TextView button;
    protected View topSpacer;
    protected View subtitleTopSpacer;
    protected View buttonTopSpacer;
    protected View bottomSpacer;

    public ActionPromoSoccerHintViewHolder(View root) {
        super(root);
        title = (TextView) root.findViewById(R.id.title);
        subtitle = (TextView) root.findViewById(R.id.subtitle);
        button = (TextView) root.findViewById(R.id.button);
        topSpacer = root.findViewById(R.id.top_spacer);
        subtitleTopSpacer = root.findViewById(R.id.subtitle_top_spacer);
        buttonTopSpacer = root.findViewById(R.id.button_top_spacer);
        bottomSpacer = root.findViewById(R.id.bottom_spacer);
        applyTypefaces();
        setupMenuDrawable();
    }

    private void applyTypefaces() {
        Context context = getContext();
        FontsManager fontsManager = FontsManager.getInstance(context);
        title.setTypeface(fontsManager.getDefaultTextTypeface(FontsManager.FontStyle.SemiBold));
        subtitle.setTypeface(fontsManager.getDefaultTextTypeface(FontsManager.FontStyle.Regular));
        button.setTypeface(fontsManager.getDefaultTextTypeface(FontsManager.FontStyle.Bold));
    }

    /**
     * Sets the subtitle text only; no drawable is created here. The text goes through a
     * SpannableStringBuilder so that the paragraph-spacing span can be attached.
     */
    private void setupMenuDrawable() {
        String strText = getResources().getString(R.string.ap_soccer_hint_subtitle);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(strText);

        insertParagraphSpacingIfNeeded(strText, ssb);

        subtitle.setText(ssb);
    }

    /**
     * Only the first double newline is handled. Example: for "ab\n\ncd" the index is 2, and the
     * span covers 3 to 4, which is just the second newline. That empty line is then drawn at 4 dip
     * (the true flag), so the gap is smaller than a full text line. A string with no double
     * newline gets no span.
     */
    private void insertParagraphSpacingIfNeeded(String subtitleStr, SpannableStringBuilder ssb) {
        final String doubleLineBreak = "\n\n";
        int indexOfParagraphBreak = subtitleStr.indexOf(doubleLineBreak);
        if (indexOfParagraphBreak != -1) {
            ssb.setSpan(new AbsoluteSizeSpan(4, true), indexOfParagraphBreak + 1, indexOfParagraphBreak + doubleLineBreak.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void updateLayout() {
        updateSpacers();
    }

    /**
     * Each spacer's parent must be a LinearLayout or the cast fails. dp values are converted on
     * every call and the cast truncates fractions: 16 dp at density 1.5 gives 24 px.
     */
    protected void updateSpacers() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        updateParamsHeight(layoutParams, (int) UIUtils.convertDipToPixels(16));
        layoutParams = (LinearLayout.LayoutParams) subtitleTopSpacer.getLayoutParams();
        updateParamsHeight(layoutParams, (int) UIUtils.convertDipToPixels(4));
        layoutParams = (LinearLayout.LayoutParams) buttonTopSpacer.getLayoutParams();
        updateParamsHeight(layoutParams, (int) UIUtils.convertDipToPixels(8));
        layoutParams = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        updateParamsHeight(layoutParams, (int) UIUtils.convertDipToPixels(8));
    }
}
