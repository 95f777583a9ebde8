/*
 * Supplies the tablet layout for the grid menu by inflating the tablet menu layout and binding the
 * view fields declared in the parent class from it. Cell sizing here depends only on the column
 * and the given size.
 */
package com.torberel.news360app.controller.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.model.layoutbuilder.CollectionLayoutBuilder;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.view.collection.DottedCollectionView;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.snackbar.Snackbar;

public class TabletGridMenuFragment extends GridMenuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are not resolved
        // against container.
        View view = inflater.inflate(R.layout.tablet_fragment_menu, null);

        root = view.findViewById(R.id.menu_root);

        categoriesGrid = (DottedCollectionView) view.findViewById(R.id.categories_grid);
        dragContainer = view.findViewById(R.id.drag_container);

        closeMenuHint = (HintView) view.findViewById(R.id.swipe_up_hint);

        serverErrorView = (ServerErrorView) view.findViewById(R.id.server_error);
        connectionErrorView = (ConnectionErrorView) view.findViewById(R.id.connection_error);
        snackbar = (Snackbar) view.findViewById(R.id.snackbar);
        return view;
    }

    /**
     * Ignores the layout builder and delegates to the two-argument overload.
     */
    @Override
    public Size getCellSize(CollectionLayoutBuilder layoutBuilder, int column, Size cellSize) {
        return getCellSize(column, cellSize);
    }
}
