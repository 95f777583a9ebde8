/*
 * Phone version of the grid menu. It inflates the phone layout and fills the grid, drag, hint,
 * error and snackbar fields that the superclasses use. After view creation and after each
 * updateLayout, the grid gets a top margin equal to the translucent top padding. For zoom
 * animations it adds to each row of visible cells the first cell of the matching row on the next
 * page, so that cell is animated as well.
 */
package com.torberel.news360app.controller.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.layoutbuilder.CollectionLayoutBuilder;
import com.torberel.news360app.model.layoutbuilder.LayoutPage;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.view.collection.DottedCollectionView;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.snackbar.Snackbar;

import java.util.List;

public class PhoneGridMenuFragment extends GridMenuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every superclass field is assigned before the view is returned, so later lifecycle steps
        // find them set.
        View view = inflater.inflate(R.layout.phone_fragment_grid_menu, null);
        root = view.findViewById(R.id.menu_root);
        categoriesGrid = (DottedCollectionView) view.findViewById(R.id.categories_grid);
        dragContainer = view.findViewById(R.id.drag_container);
        closeMenuHint = (HintView) view.findViewById(R.id.swipe_up_hint);
        serverErrorView = (ServerErrorView) view.findViewById(R.id.server_error);
        connectionErrorView = (ConnectionErrorView) view.findViewById(R.id.connection_error);
        snackbar = (Snackbar) view.findViewById(R.id.snackbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateForTranslucent();
    }

    void updateForTranslucent(){
        // Shift the grid below the translucent top area
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) categoriesGrid.getLayoutParams();
        // Only the layout params change here; the new margin applies on the next layout pass.
        marginLayoutParams.topMargin = getTranslucentTopPadding();
    }

    @Override
    protected void initGrid() {
        super.initGrid();
        categoriesGrid.setRelativePageSize(0.93f);
        categoriesGrid.setGravity(CollectionView.Gravity.LEFT);
        categoriesGrid.setRightOffscreenLimit(2);
    }

    @Override
    protected List<List<View>> getVisibleMutableCellsList(){
        List<List<View>> resultList = super.getVisibleMutableCellsList();

        // Cells are added only when a page follows the current one.
        if (categoriesGrid.getCurrentPage() < categoriesGrid.getPageCount() - 1) {
            int nextPage = categoriesGrid.getCurrentPage() + 1;
            Size nextPageSize = ((LayoutPage) getCurrentPages().get(nextPage)).getSize();

            // Grid index on the next page, stepped past a whole row each time the outer loop
            // turns.
            int pageIndex = 0;

            // Walks height rows and needs the superclass list to have at least that many rows, or
            // get throws. The inner loop adds only the first view of each row, then steps
            // pageIndex by the width before breaking. With width 3 and height 2 the added indexes
            // are 0 and 3; with width 0 nothing is added.
            for (int i = 0; i < nextPageSize.getHeight(); i++) {

                boolean added = false;
                for (int j = i, index = 0; j  < i + nextPageSize.getWidth(); j++) {
                    if (!added) {
                        resultList.get(i).add(categoriesGrid.getViewAtGridIndex(new CollectionView.GridIndex(nextPage, pageIndex)));
                        added = true;
                    }

                    index++;
                    pageIndex++;

                    if (index >= nextPageSize.getWidth()) {
                        break;
                    }
                }
            }
        }

        return resultList;
    }

    @Override
    public Size getCellSize(CollectionLayoutBuilder builder, int pageIndex, Size cellSize) {
        // The builder argument is dropped; the size comes from the pageIndex and cellSize
        // overload.
        return getCellSize(pageIndex, cellSize);
    }

    @Override
    public void updateLayout() {
        super.updateLayout();
        // Applied again because the superclass layout update may replace or reset the grid's
        // layout params.
        updateForTranslucent();
    }
}
