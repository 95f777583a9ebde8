/*
 * Holds the views of one soccer match row and sizes its fonts, margins, widths and paddings from
 * two flags. One flag is whether the team images show, read from leftImage's visibility. The other
 * is whether bottomInfo holds goal text or time text. The constructor finds every view and applies
 * the full styling once. After that, setImagesVisible, setGoalInfo and setTimeInfo restyle only
 * the parts that depend on the flag that changed, and only when it actually flips.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

public class SoccerMatchCellViewHolder extends RecyclerView.ViewHolder {

    public View root;
    public View content;
    public View topDivider;
    public TextView leftTeam;
    public ImageView leftImage;
    public TextView rightTeam;
    public ImageView rightImage;
    public ViewGroup infoContainer;
    public TextView topInfo;
    public TextView bottomInfo;

    /**
     * Starts false, so a new holder is styled for time info until setGoalInfo is called.
     */
    private boolean isGoalInfoVisible = false;

    public SoccerMatchCellViewHolder(View itemView) {
        super(itemView);

        this.root = itemView;

        content = this.root.findViewById(R.id.content);
        topDivider = this.root.findViewById(R.id.top_divider);

        leftTeam = (TextView) this.root.findViewById(R.id.left_team);
        leftImage = (ImageView) this.root.findViewById(R.id.left_image);

        rightTeam = (TextView) this.root.findViewById(R.id.right_team);
        rightImage = (ImageView) this.root.findViewById(R.id.right_image);

        infoContainer = (ViewGroup) this.root.findViewById(R.id.info_container);
        topInfo = (TextView) this.root.findViewById(R.id.top_info);
        bottomInfo = (TextView) this.root.findViewById(R.id.bottom_info);

        // All three calls read areImagesVisible(), so they reflect whatever visibility the
        // inflated layout gave leftImage.
        updateTypeFace();
        updateLayout();
        updateHorizontalPaddings();
    }

    private void updateTypeFace() {
        boolean areImagesVisible = areImagesVisible();

        FontsManager fontsManager = FontsManager.getInstance(root.getContext());
        // Team names use Regular when images show and SemiBold when they are hidden.
        Typeface teamTypeface = fontsManager
                .getDefaultTypeface(areImagesVisible() ? FontsManager.FontStyle.Regular : FontsManager.FontStyle.SemiBold);

        leftTeam.setTypeface(teamTypeface);
        rightTeam.setTypeface(teamTypeface);

        // topInfo uses Quantico Regular when images show and Quantico Bold when they are hidden.
        FontsManager.FontStyle tStyle = areImagesVisible ? FontsManager.FontStyle.Regular : FontsManager.FontStyle.Bold;
        Typeface typeface = fontsManager.getTypeface(FontsManager.FontFamily.Quantico, tStyle);
        topInfo.setTypeface(typeface);
    }

    private void updateHorizontalPaddings() {
        // Uses the small padding dimension when images show, and the regular one otherwise.
        int paddingId = areImagesVisible() ? R.dimen.ap_soccer_match_cell_horizontal_padding_small : R.dimen.ap_soccer_match_cell_horizontal_padding;
        int padding = getResources().getDimensionPixelSize(paddingId);
        content.setPadding(padding, 0, padding, 0);
    }

    /**
     * Covers font sizes, the info container and team margins only; typefaces and horizontal
     * paddings are applied separately.
     */
    public void updateLayout() {
        updateFontSize();
        updateInfoContainer();
        updateTeamTopMargins();
    }

    private void updateFontSize() {
        int sizeId = areImagesVisible() ? R.dimen.ap_soccer_match_cell_team_small : R.dimen.ap_soccer_match_cell_team;
        // The dimension is already converted to pixels, so it is passed with COMPLEX_UNIT_PX to
        // avoid setTextSize scaling it a second time.
        float size = getResources().getDimensionPixelSize(sizeId);
        leftTeam.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        rightTeam.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        size = getResources().getDimensionPixelSize(R.dimen.ap_soccer_match_cell_info_top);
        topInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        updateBottomInfoFont();
    }

    private void updateBottomInfoFont() {
        boolean areImagesVisible = areImagesVisible();

        int goalInfoSmallSmallSize = R.dimen.ap_soccer_match_cell_info_goals_small;
        int goalInfoSmallSize = R.dimen.ap_soccer_match_cell_info_goals;
        // Time info always uses the time size. Goal info uses goals_small when images show and
        // goals when they are hidden.
        int sizeId = !isGoalInfoVisible ? R.dimen.ap_soccer_match_cell_info_time :
                ((areImagesVisible) ? goalInfoSmallSmallSize : goalInfoSmallSize);
        float size = getResources().getDimensionPixelSize(sizeId);
        bottomInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        FontsManager fontsManager = FontsManager.getInstance(root.getContext());
        // Bold only in one case: time info is shown and the images are hidden.
        FontsManager.FontStyle tStyle = (isGoalInfoVisible || areImagesVisible) ? FontsManager.FontStyle.Regular: FontsManager.FontStyle.Bold;
        Typeface typeface = fontsManager.getTypeface(FontsManager.FontFamily.Quantico, tStyle);
        bottomInfo.setTypeface(typeface);
    }

    private void updateInfoContainer() {
        // The layout params are changed in place, with no setLayoutParams or requestLayout here,
        // so the new width applies on the next layout pass. The cast requires the parent to supply
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) infoContainer.getLayoutParams();
        int smallWidth = R.dimen.ap_soccer_match_cell_info_width_small;
        int largeWidth = R.dimen.ap_soccer_match_cell_info_width;
        int widthId = areImagesVisible() ? smallWidth : largeWidth;
        vlp.width = getResources().getDimensionPixelSize(widthId);

        updateInfoVerticalSpace();
    }

    private void updateInfoVerticalSpace() {
        ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) bottomInfo.getLayoutParams();
        int timeInfoSpaceId = R.dimen.ap_soccer_match_cell_info_time_space;
        int goalInfoSpaceId = R.dimen.ap_soccer_match_cell_info_goals_space;
        // The goal spacing applies only when goal info is shown and the images are hidden; every
        // other case uses the time spacing.
        int infoSpaceId = (isGoalInfoVisible && !areImagesVisible()) ? goalInfoSpaceId : timeInfoSpaceId;
        vlp.topMargin = getResources().getDimensionPixelOffset(infoSpaceId);
    }

    private void updateTeamTopMargins() {
        updateTeamTopMargin(leftTeam);
        updateTeamTopMargin(rightTeam);
    }

    /**
     * These margins do not depend on either flag, which is why onImagesVisibilityChanged does not
     * reapply them.
     */
    private void updateTeamTopMargin(TextView teamView) {
        int topId = R.dimen.ap_soccer_match_cell_team_top_margin;
        int bottomId = R.dimen.ap_soccer_match_cell_team_bottom_margin;
        int top = getResources().getDimensionPixelOffset(topId);
        int bottom = getResources().getDimensionPixelOffset(bottomId);
        ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) teamView.getLayoutParams();
        vlp.topMargin = top;
        vlp.bottomMargin = bottom;
    }

    public void setGoalInfo(String goalInfo) {
        bottomInfo.setText(goalInfo);
        updateGoalInfoVisibility(true);
    }

    public void setTimeInfo(String timeInfo) {
        bottomInfo.setText(timeInfo);
        updateGoalInfoVisibility(false);
    }

    protected void updateGoalInfoVisibility(boolean isGoalInfoVisible) {
        // Calling setGoalInfo repeatedly changes only the text; restyling happens only when the
        // flag flips between goal and time.
        if (this.isGoalInfoVisible != isGoalInfoVisible) {
            this.isGoalInfoVisible = isGoalInfoVisible;
            updateBottomInfoFont();
            updateInfoVerticalSpace();
        }
    }

    public void setImagesVisible(boolean visible) {
        int visibility = (visible) ? View.VISIBLE : View.GONE;

        // Only leftImage is compared, and rightImage is set to the same value, so the two images
        // are kept in step.
        if (leftImage.getVisibility() != visibility) {
            leftImage.setVisibility(visibility);
            rightImage.setVisibility(visibility);

            onImagesVisibilityChanged();
        }
    }

    /**
     * updateFontSize also refreshes bottomInfo's font, and updateInfoContainer also refreshes its
     * top margin. Together they cover everything that depends on image visibility.
     */
    private void onImagesVisibilityChanged() {
        updateTypeFace();
        updateFontSize();
        updateInfoContainer();
        updateHorizontalPaddings();
    }

    /**
     * The whole holder's image state is read from leftImage alone.
     */
    public boolean areImagesVisible() {
        return leftImage.getVisibility() == View.VISIBLE;
    }

    private Resources getResources() {
        return root.getResources();
    }
}
