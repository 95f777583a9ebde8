/*
 * Looks up the header line, outer container and logo inside an inflated partner header view, and
 * forwards clicks anywhere on the root to an optional listener. updateLayout reapplies the line's
 * height and bottom margin, the container's bottom padding and the logo's left margin from
 * dimension resources.
 */
package com.torberel.news360app.view.article;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torberel.news360app.R;

public class PartnerHeaderViewHolder {

    public View root;
    public View headerLine;
    public FrameLayout outerContainer;
    public ImageView logo;

    private PartnerHeaderViewHolderListener listener;

    /**
     * root must contain header_line, a FrameLayout with id outer_container and an ImageView with
     * id logo; the casts here and updateLayout rely on them.
     */
    public PartnerHeaderViewHolder(View root, PartnerHeaderViewHolderListener listener) {
        this.root = root;
        this.listener = listener;
        headerLine = root.findViewById(R.id.header_line);
        outerContainer = (FrameLayout) root.findViewById(R.id.outer_container);
        logo = (ImageView) root.findViewById(R.id.logo);

        this.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, a click on the root does nothing.
                if (PartnerHeaderViewHolder.this.listener != null) {
                    PartnerHeaderViewHolder.this.listener.onPartnerRootClick();
                }
            }
        });
    }

    public void updateLayout() {
        updateHeaderLineLayout();
        updateOuterContainerLayout();
        updateLogoLayout();
    }

    private void updateHeaderLineLayout() {
        // The existing params are changed in place without calling setLayoutParams, so the new
        // values take effect at the next layout pass. The parent must supply MarginLayoutParams
        // for the cast to hold.
        ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) headerLine.getLayoutParams();
        // getDimensionPixelSize rounds to at least 1 px for a nonzero size, while
        // getDimensionPixelOffset truncates the margin.
        lineParams.height = root.getResources().getDimensionPixelSize(R.dimen.article_partner_header_height);
        lineParams.bottomMargin = root.getResources().getDimensionPixelOffset(R.dimen.article_partner_header_bottom_margin);
    }

    private void updateOuterContainerLayout() {
        int padding = root.getResources().getDimensionPixelSize(R.dimen.article_partner_header_button_container_padding);
        // Only the bottom padding is replaced; the other three sides keep their current values.
        outerContainer.setPadding(outerContainer.getPaddingLeft(), outerContainer.getPaddingTop(), outerContainer.getPaddingRight(), padding);
    }

    private void updateLogoLayout() {
        ViewGroup.MarginLayoutParams logoParams = (ViewGroup.MarginLayoutParams) logo.getLayoutParams();
        logoParams.leftMargin = root.getResources().getDimensionPixelOffset(R.dimen.article_partner_header_logo_left_margin);
    }

    public interface PartnerHeaderViewHolderListener {
        public void onPartnerRootClick();
    }
}
