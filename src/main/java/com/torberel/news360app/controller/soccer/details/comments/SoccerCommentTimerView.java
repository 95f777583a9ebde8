/*
 * Timer row with a label and a time text. showDate renders a Date as an elapsed duration in hours,
 * minutes and seconds, and adds a day count in front once it passes one day. The child views are
 * looked up in onFinishInflate, so showDate and applyColorScheme work only after inflation.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.tools.font.FontsManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SoccerCommentTimerView extends LinearLayout {

    private TextView topTextView;
    private TextView timeTextView;

    /**
     * Each view owns its own formatter instance.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH : mm : ss", Locale.US);

    public SoccerCommentTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Formatting in GMT makes epoch milliseconds read as plain elapsed time, with no local
        // offset added. For example, 3,725,000 ms gives "01 : 02 : 05".
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        topTextView = (TextView)findViewById(R.id.top_text);
        timeTextView = (TextView)findViewById(R.id.time);

        updateTypeface();
    }

    protected void updateTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());

        topTextView.setTypeface(fontsManager.getDefaultTextTypeface());
        timeTextView.setTypeface(fontsManager.getTypeface(FontsManager.FontFamily.Roboto, FontsManager.FontStyle.SemiBold));
    }

    public void showDate(Date date) {
        String time = dateFormat.format(date);
        // whole days, as the date is a duration in milliseconds
        long days = date.getTime() / 86400000L;

        if (days > 0) {
            // HH wraps at 24, so the days prefix carries the rest. For example, 90,061,000 ms
            // gives "1 : 01 : 01 : 01".
            time = String.format(Locale.US, "%d : ", days) + time;
        }

        timeTextView.setText(time);
    }

    /**
     * Both texts take the article scheme's title color, not the headline colors used by the
     * comment cells.
     */
    public void applyColorScheme() {
        ArticleColorScheme articleColorScheme = getArticleColorScheme(getContext());
        int textColor = articleColorScheme.getTitleColor();
        
        topTextView.setTextColor(textColor);
        timeTextView.setTextColor(textColor);
    }
    
    private ArticleColorScheme getArticleColorScheme(Context context) {
        return getColorSchemeManager(context).getApplicationColorScheme().getArticleColorScheme();
    }
    
    public ColorSchemeManager getColorSchemeManager(Context context) {
        return ColorSchemeManager.getInstance(context);
    }
}
