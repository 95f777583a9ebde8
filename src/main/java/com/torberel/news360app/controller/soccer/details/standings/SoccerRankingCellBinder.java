/*
 * Fills standings rows and division headers with data, colors and shared column widths. Column
 * sizing is a separate pass: prepareForColumnMeasure caches the pixel width of one digit, and
 * updateColumnWidths grows an eight-slot array row by row. applyColumnWidths later gives every row
 * those widths so the columns line up. Team images are requested through ImageBinder, which
 * forwards each load to the listener given in setListener.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.soccer.SoccerDivision;
import com.torberel.news360app.model.entity.soccer.SoccerRanking;
import com.torberel.news360app.model.loader.ImageBinder;
import com.torberel.news360app.tools.UIUtils;

import java.util.Locale;

public class SoccerRankingCellBinder {

    public interface Listener extends ImageBinder.Listener {}

    /**
     * Pixel width of the digit 9 in the played column's paint, with -1 meaning not yet measured;
     * the width helpers multiply by it, so prepareForColumnMeasure must run before
     * updateColumnWidths.
     */
    private int digitWidth = -1;

    private Listener listener;

    /**
     * Loads are forwarded only while a listener is set; with none, the request goes nowhere.
     */
    protected ImageBinder imageBinder = new ImageBinder(new ImageBinder.Listener() {
        @Override
        public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion) {
            if (listener != null) {
                listener.loadImage(image, imageSize, completion);
            }
        }
    });

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void bind(SoccerRankingCellViewHolder holder, SoccerRanking ranking) {
        holder.position.setText(getString(ranking.getRank()));
        holder.name.setText(ranking.getTeam().getName());
        holder.played.setText(getString(ranking.getPlayed()));
        holder.won.setText(getString(ranking.getWon()));
        holder.drawn.setText(getString(ranking.getDrawn()));
        holder.lost.setText(getString(ranking.getLost()));
        holder.goalFor.setText(getString(ranking.getGoalsFor()));
        holder.goalAgainst.setText(getString(ranking.getGoalsAgainst()));
        // Goal difference already comes as a string, so it is shown as given rather than
        // formatted.
        holder.goalDifference.setText(ranking.getGoalDifference());
        holder.points.setText(getString(ranking.getPoints()));

        Image image = ranking.getTeam().getImage();
        Drawable placeholder = getSoccerPlaceholderDrawable(holder.itemView.getContext());
        imageBinder.bind(holder.image, placeholder, image, ImageCommand.ImageSize.SMALL);
    }

    protected Drawable getSoccerPlaceholderDrawable(Context context) {
        return getMainColorScheme(context).getSoccerPlaceholderDrawable();
    }

    /**
     * Formatting with Locale.US gives ASCII digits whatever the device locale.
     */
    private String getString(int value) {
        return String.format(Locale.US, "%d", value);
    }

    public void applyColorScheme(SoccerRankingCellViewHolder holder) {
        applyColorSchemeBase(holder);

        setTextColor(holder.position, getTextColor(holder.itemView.getContext()));

        MainColorScheme colorScheme = getMainColorScheme(holder.itemView.getContext());
        int background;
        // The adapter sets isHighlighted just before this call, so a recycled holder gets the
        // background for its current team each time it is rebound.
        if (holder.isHighlighted) {
            background = colorScheme.getSoccerRankingCellHighlightBackground();
        } else {
            background = colorScheme.getSoccerCellBackground();
        }

        holder.itemView.setBackgroundColor(background);
    }

    public void bind(SoccerRankingHeaderCellViewHolder holder, SoccerDivision division) {
        String value = getDivisionName(holder.getItemView().getContext(), division);
        holder.name.setText(value);
    }

    private String getDivisionName(Context context, SoccerDivision division) {
        String name = division.getName();
        // A division without a name falls back to a generic header string from resources.
        if (name == null) {
            name = context.getString(R.string.soccer_division_header);
        }

        return name;
    }

    public void applyColorScheme(SoccerRankingHeaderCellViewHolder holder) {
        applyColorSchemeBase(holder);

        MainColorScheme colorScheme = getMainColorScheme(holder.itemView.getContext());
        int backgroundColor = colorScheme.getSoccerLeagueCellBackground();

        holder.itemView.setBackgroundColor(backgroundColor);
    }

    /**
     * Colors the text and divider that both row kinds share; the two public applyColorScheme
     * overloads add the position color or a background on top.
     */
    private void applyColorSchemeBase(BaseSoccerRankingCellViewHolder holder) {
        int textColor = getTextColor(holder.itemView.getContext());
        setTextColor(holder.name, textColor);
        setTextColor(holder.played, textColor);
        setTextColor(holder.name, textColor);
        setTextColor(holder.won, textColor);
        setTextColor(holder.drawn, textColor);
        setTextColor(holder.lost, textColor);
        setTextColor(holder.goalFor, textColor);
        setTextColor(holder.goalAgainst, textColor);
        setTextColor(holder.goalDifference, textColor);
        setTextColor(holder.points, textColor);

        MainColorScheme colorScheme = getMainColorScheme(holder.itemView.getContext());
        holder.divider.setBackgroundColor(colorScheme.getSoccerRankingCellDividerColor());
    }

    /**
     * The index order must match updateColumnWidths, from 0 for played to 7 for points; the name
     * column is not sized here.
     */
    public void applyColumnWidths(BaseSoccerRankingCellViewHolder holder, int[] columnWidths) {
        applyColumnWidth(holder.played, columnWidths[0]);
        applyColumnWidth(holder.won, columnWidths[1]);
        applyColumnWidth(holder.drawn, columnWidths[2]);
        applyColumnWidth(holder.lost, columnWidths[3]);
        applyColumnWidth(holder.goalFor, columnWidths[4]);
        applyColumnWidth(holder.goalAgainst, columnWidths[5]);
        applyColumnWidth(holder.goalDifference, columnWidths[6]);
        applyColumnWidth(holder.points, columnWidths[7]);
    }

    /**
     * The layout's minimum width acts as a floor: a measured 20 px with a minWidth of 32 px gives
     * 32 px.
     */
    private void applyColumnWidth(TextView held, int width) {
        int minWidth = held.getMinWidth();
        width = Math.max(minWidth, width);
        held.getLayoutParams().width = width;
    }

    /**
     * Returns a fresh array on each call, so a new measuring pass never inherits earlier maxima.
     */
    public int[] getEmptyColumnWidths() {
        return new int[] {0, 0, 0, 0, 0, 0, 0, 0};
    }

    public void prepareForColumnMeasure(BaseSoccerRankingCellViewHolder holder) {
        // Measured once per binder; later calls keep the first value even when a different holder
        // is passed.
        if (digitWidth == -1) {
            digitWidth = (int) holder.played.getPaint().measureText("9");
        }
    }

    public void updateColumnWidths(SoccerRanking ranking, int[] columnWidths) {
        // 4 dp of padding on each side of the text.
        int padding = getColumnPadding() * 2;

        columnWidths[0] = Math.max(columnWidths[0], measureIntColumnWidth(ranking.getPlayed(), padding));
        columnWidths[1] = Math.max(columnWidths[1], measureIntColumnWidth(ranking.getWon(), padding));
        columnWidths[2] = Math.max(columnWidths[2], measureIntColumnWidth(ranking.getDrawn(), padding));
        columnWidths[3] = Math.max(columnWidths[3], measureIntColumnWidth(ranking.getLost(), padding));
        columnWidths[4] = Math.max(columnWidths[4], measureIntColumnWidth(ranking.getGoalsFor(), padding));
        columnWidths[5] = Math.max(columnWidths[5], measureIntColumnWidth(ranking.getGoalsAgainst(), padding));
        columnWidths[6] = Math.max(columnWidths[6], measureStringColumnWidth(ranking.getGoalDifference(), padding));
        columnWidths[7] = Math.max(columnWidths[7], measureIntColumnWidth(ranking.getPoints(), padding));
    }

    /**
     * Counts decimal digits. 0 is special-cased because log10(0) is negative infinity. For 12,
     * log10 gives 1.08, plus 1 is 2.08, truncated to 2; with a 10 px digit and 8 px of padding the
     * width is 28 px.
     */
    private int measureIntColumnWidth(int value, int padding) {
        int length;
        if (value == 0) {
            length = 1;
        } else {
            length = (int) (Math.log10(value) + 1);
        }

        return length * digitWidth + padding;
    }

    /**
     * Counts every character, including any sign: "+12" is three digit widths plus padding.
     */
    private int measureStringColumnWidth(String value, int padding) {
        return value.length() * digitWidth + padding;
    }

    private int getColumnPadding() {
        return (int) UIUtils.convertDipToPixels(4.0f);
    }

    /**
     * The league title color is used for all text in both row kinds.
     */
    private int getTextColor(Context context) {
        return getMainColorScheme(context).getSoccerLeagueCellTitleColor();
    }

    private void setTextColor(TextView textView, int color) {
        textView.setTextColor(color);
    }

    public ColorSchemeManager getColorSchemeManager(Context context) {
        return ColorSchemeManager.getInstance(context);
    }

    /**
     * The scheme is looked up on each call rather than cached here.
     */
    private MainColorScheme getMainColorScheme(Context context) {
        return getColorSchemeManager(context).getApplicationColorScheme().getMainColorScheme();
    }
}
