/*
 * RecyclerView adapter that shows a list of themes as ThemeCell views built by a ThemeCellFactory.
 * Every position has the same view type. A new holder gets a cell from the factory, wrap-content
 * size, screen-dependent margins and click and focus enabled. Binding hands the theme at that
 * position back to the factory. setThemes replaces the list by reference without notifying the
 * adapter, so callers must trigger a refresh themselves.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.theme.ThemeCell;

import java.util.ArrayList;
import java.util.List;

public class AddTopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int THEME_CELL_TYPE = 1;

    public class ThemeHolder extends RecyclerView.ViewHolder {
        public ThemeCell cell;

        public ThemeHolder(View itemView) {
            super(itemView);
            cell = (ThemeCell) itemView;
        }
    }

    private List<Theme> themes;
    private ThemeCellFactory cellFactory;
    private Context context;

    /**
     * Starts with an empty list so getItemCount works before setThemes is called.
     */
    public AddTopicsAdapter(Context context, ThemeCellFactory cellFactory) {
        this.context = context;
        themes = new ArrayList<>();
        this.cellFactory = cellFactory;
    }

    /**
     * Keeps the caller's list object itself; passing null makes getItemCount throw.
     */
    public void setThemes(List<Theme> themes) {
        this.themes = themes;
    }

    public List<Theme> getThemes() {
        return themes;
    }

    @Override
    public int getItemCount() {
        int size = this.themes.size();
        return size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because THEME_CELL_TYPE is the only type this adapter reports.
        ThemeHolder result = createThemeViewHolder();
        // Size must come before margins: setCellMargins casts the view's current LayoutParams, and
        // the new RecyclerView.LayoutParams set by setCellSize is a MarginLayoutParams.
        prepareThemeCell(result.cell);

        return result;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == THEME_CELL_TYPE) {
            int themeIndex = getThemeIndex(position);
            Theme theme = themes.get(themeIndex);
            // The factory fills the existing cell with this theme, so recycled holders are rebound
            // rather than rebuilt.
            cellFactory.bindThemeCell(holder.itemView, theme);
        }
    }

    private ThemeHolder createThemeViewHolder() {
        // The factory's view is cast to ThemeCell, so anything else it returns fails here.
        ThemeCell cell = (ThemeCell) cellFactory.getThemeCell(true);
        return new ThemeHolder(cell);
    }

    private void prepareThemeCell(ThemeCell cell) {
        setCellSize(cell);
        setCellMargins(cell);
        cell.setClickable(true);
        cell.setFocusable(true);
    }

    private void setCellMargins(View cell) {
        // Screens up to the large size class get 7dp margins and xlarge screens get 10dp,
        // converted to pixels through UIUtils.
        boolean horizontallySmall = UIUtils.getScreenLayoutSizeParam(context) <= Configuration.SCREENLAYOUT_SIZE_LARGE;
        int margin = (int) UIUtils.convertDipToPixels(horizontallySmall ? 7 : 10);
        ((ViewGroup.MarginLayoutParams) cell.getLayoutParams()).setMargins(margin, margin, margin, margin);
    }

    private void setCellSize(View cell) {
        cell.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        type = THEME_CELL_TYPE;
        return type;
    }

    /**
     * Positions map one to one onto theme indexes because the list has no extra item types.
     */
    private int getThemeIndex(int position) {
        return position;
    }

}
