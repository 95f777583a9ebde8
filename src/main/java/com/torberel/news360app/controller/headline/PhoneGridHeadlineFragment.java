/*
 * Phone version of the headline grid. It spaces cells by a small page margin and moves the content
 * of cells that touch the top of a page below the activity's translucent top area.
 * updateHeadlineCell runs both when a cell is created and inside getUpdateCellAnimator. The
 * animator reruns it on an existing cell and slides the remove button by however much its top
 * margin changed. Large cell types request large images and all others request medium ones.
 */
package com.torberel.news360app.controller.headline;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.error.UnauthorizedSavedEmptyErrorView;

public class PhoneGridHeadlineFragment extends GridHeadlineFragment {

	/**
	 * Four dip, converted to pixels once when the class loads.
	 */
	private final static int GRID_PAGE_MARGIN = (int) UIUtils.convertDipToPixels(4);

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		CollectionView grid = getHeadlineGridView();

		grid.setPageMargin(GRID_PAGE_MARGIN);

		// Each cell is inset by half the margin on every side, so neighbours end up a full margin
		// apart. The negative padding pulls the outer edge back by the same half. At a 6 px margin
		// the half is 3, and integer division drops an odd pixel.
		int halfMargin = GRID_PAGE_MARGIN / 2;

		grid.setPadding(-halfMargin, -halfMargin, -halfMargin, -halfMargin);
		grid.setCellVerticalInset(halfMargin);
		grid.setCellHorizontalInset(halfMargin);

		super.onViewCreated(view, savedInstanceState);
	}

    @Override
    protected View createHeadlineCell(int pageIndex, int pos, HeadlineLayoutPage.CellType type) {
        View cell = super.createHeadlineCell(pageIndex, pos, type);

        updateHeadlineCell(cell, pos, pageIndex);

        return cell;
    }

	@Override
	protected void updateHeadlineCell(View cell, int pos, int pageIndex) {
        // Cells at the top of a page get the translucent top padding on their action area and
        // remove button, and text-only layouts also push the title down. Every other cell is reset
        // to zero, so a cell that moves off the top loses the offset.
        int titleTopMargin = 0;
        int actionPadding = 0;

        int screenTopPadding = getBaseActivity().getTranslucentTopPadding();

        boolean isTopPosition = isCellAtTop(pos, pageIndex);

        if(shouldOffsetContentDown(cell, pos, pageIndex)) {
            titleTopMargin = screenTopPadding;
        }

        if(isTopPosition) {
            actionPadding = screenTopPadding;
        }

		gridCellFactory.setMargins(cell, titleTopMargin, 0);

        gridCellFactory.setActionPaddings(cell, actionPadding, 0);

        gridCellFactory.updateRemoveButtonTopMargin(cell, isTopPosition ? screenTopPadding : 0);
	}

	@Override
	protected Animator getUpdateCellAnimator(final View cell, CollectionView.GridIndex index) {
		View removeButton = gridCellFactory.getRemoveButton(cell);

		if (removeButton == null) {
			return null;
		}

        // updateHeadlineCell runs between the two reads, so the difference is how far the remove
        // button must move. Going from 0 to a 72 px top padding gives a 72 px slide down.
        int oldTopMargin = gridCellFactory.getRemoveButtonTopMargin(cell);

        updateHeadlineCell(cell, index.cellIndex, index.pageIndex);

        int newTopMargin = gridCellFactory.getRemoveButtonTopMargin(cell);

        int deltaTopMargin = newTopMargin - oldTopMargin;

        if (deltaTopMargin != 0) {
            // Top and bottom shift by the same amount, which moves the button without resizing it.
            ObjectAnimator animatorTop = ObjectAnimator.ofInt(removeButton, "top",
                    new int[] { removeButton.getTop(), removeButton.getTop() + deltaTopMargin });

            ObjectAnimator animatorBottom = ObjectAnimator.ofInt(removeButton, "bottom",
                    new int[] { removeButton.getBottom(), removeButton.getBottom() + deltaTopMargin });

            AnimatorSet set = new AnimatorSet();

            set.play(animatorTop);
            set.play(animatorBottom);

            return set;
        }

		return null;
	}

	@Override
	protected void updateActionPromoCellPaddings(View cell, int pos, int pageIndex) {
        // Top cells get the translucent top padding on inner_content. Other cells get a zero top
        // padding, with left, right and bottom kept.
        View containerView = getActionPromoPaddingContainer(cell);

        boolean isTopPosition = isCellAtTop(pos, pageIndex);

        if(isTopPosition) {
            getBaseActivity().setTranslucentTopPadding(containerView);
        } else {
            containerView.setPadding(containerView.getPaddingLeft(), 0,
                    containerView.getPaddingRight(), containerView.getPaddingBottom());
        }
	}

    private View getActionPromoPaddingContainer(View cell) {
        return cell.findViewById(R.id.inner_content);
    }

    @Override
    protected View getLoadingCell(int pageIndex, int pos) {
        View cell = super.getLoadingCell(pageIndex, pos);

        gridCellFactory.setMargins(cell, 0, 0);

        return cell;
    }

	@Override
	protected View getErrorCell() {
		View view = super.getErrorCell();

		// Only this error view is padded below the translucent top area.
		if (view instanceof UnauthorizedSavedEmptyErrorView) {
            getBaseActivity().setTranslucentTopPadding(view);
        }

		return view;
	}

    protected boolean shouldOffsetContentDown(View cell, int pos, int pageIndex) {
        // The cell must carry an Integer layout id tag; unboxing a missing tag throws.
        int layoutId = (Integer) cell.getTag(R.id.cell_layout_id);
        return layoutId == R.layout.headline_cell_text_only && isCellAtTop(pos, pageIndex);
    }

    protected boolean isCellAtTop(int pos, int pageIndex) {
        // A cell is at the top when its frame in the current orientation starts at y 0. pageIndex
        // must be a valid index into pagesArray.
        HeadlineLayoutPage page = pagesArray.get(pageIndex);
        boolean isLandscape = UIUtils.isLandscape(getContext());

        return page.getCellFrame(pos, isLandscape).top == 0;
    }

    @Override
    public void setImageParams(NewsImage image, HeadlineLayoutPage.CellType cellType, Size size) {
        ImageCommand.ImageSize imageSize = ImageCommand.ImageSize.MEDIUM;

        switch (cellType) {
            case Large:
            case LargeHorizontal:
            case LargeVertical:
                imageSize = ImageCommand.ImageSize.LARGE;
                break;
        }

        setImageParams(image, imageSize);
    }

    @Override
    protected int getImpressionsDelay() {
        return 750;
    }
}
