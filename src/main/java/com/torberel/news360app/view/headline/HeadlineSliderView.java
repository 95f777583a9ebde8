/*
 * Slider cell for the headline grid that carries its grid index and cell type, both set and read
 * by callers. The constructor makes it clickable and enables static transformations for its
 * children.
 */
package com.torberel.news360app.view.headline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.ui.view.slider.SliderView;

public class HeadlineSliderView extends SliderView {
    private CollectionView.GridIndex gridIndex;
    private HeadlineLayoutPage.CellType type;

    public HeadlineSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);
        // Makes the ViewGroup call getChildStaticTransformation for its children when drawing.
        setStaticTransformationsEnabled(true);

        // Sets the inherited scroll threshold to the system touch slop, scaled for this screen's
        // density, so it matches the platform's drag distance.
        MIN_SCROLL_LENGTH = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public CollectionView.GridIndex getGridIndex() {
        return gridIndex;
    }

    public void setGridIndex(CollectionView.GridIndex gridIndex) {
        this.gridIndex = gridIndex;
    }

    public HeadlineLayoutPage.CellType getType() {
        return type;
    }

    public void setType(HeadlineLayoutPage.CellType type) {
        this.type = type;
    }
}
