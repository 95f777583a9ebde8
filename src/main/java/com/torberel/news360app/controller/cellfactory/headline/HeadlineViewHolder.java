/*
 * Holds the child views of one headline list cell and copies their visual state onto another
 * holder of the same kind. The constructor looks up every view by id once. The action panel's
 * buttons are bound there when the panel is already in the layout, or later through
 * onActionPanelInflated once the stub is inflated. copyCoverState pushes this holder's state into
 * a target holder field by field through the private copy helpers, each of which does nothing when
 * either side is null. The holder also caches a screen layout size so that size-dependent
 * dimensions are reapplied only when that value changes, and it keeps a reusable rectangle for the
 * cell's on-screen bounds.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.view.CompressLayout;
import com.torberel.news360app.ui.view.image.AlignedImageView;
import com.torberel.news360app.view.article.TagsPanel;
import com.torberel.news360app.view.headline.ActionPanel;

import java.util.ArrayList;
import java.util.List;

public class HeadlineViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout root;

    public View tagsContainer;
    public View background;
    public TagsPanel tags;
    public TextView promo;
    public TextView title;
    public TextView time;
    public TextView more;
    public AlignedImageView image;
    public TextView text;
    public CompressLayout bottomContainer;
    public View textLayer;
    public View textContainer;
    public View imageOverlay;
    public View removeButton;

    public View actionContainer;
    public View topActionContainerView;
    public ViewStub actionPanelStub;
    public ActionPanel actionPanel;
    public ImageView share;
    public ImageView save;
    public ImageView like;
    public ImageView dislike;

    /**
     * Allocated on the first updateVisibleRect call and reused after that; null until then.
     */
    private Rect visibleRect;

    /**
     * Screen layout size seen at construction or at the last configuration update; compared with
     * the current value to decide whether dimensions must be reapplied.
     */
    private int screenLayoutSize;

    public HeadlineViewHolder(View itemView) {
        super(itemView);

        this.root = (FrameLayout)itemView;

        this.tagsContainer = itemView.findViewById(R.id.tags_container);
        this.background = itemView.findViewById(R.id.background);
        this.tags = (TagsPanel) itemView.findViewById(R.id.tags);
        this.promo = (TextView) itemView.findViewById(R.id.promo);
        this.title = (TextView) itemView.findViewById(R.id.title);
        this.time = (TextView) itemView.findViewById(R.id.time);
        this.more = (TextView) itemView.findViewById(R.id.more);
        this.image = (AlignedImageView) itemView.findViewById(R.id.image);
        this.text = (TextView) itemView.findViewById(R.id.text);
        this.bottomContainer = (CompressLayout) itemView.findViewById(R.id.bottom_container);
        this.textLayer = itemView.findViewById(R.id.text_content);
        this.textContainer = itemView.findViewById(R.id.text_content_container);
        this.imageOverlay = itemView.findViewById(R.id.overlay);
        this.removeButton = itemView.findViewById(R.id.remove_button);
        this.actionContainer = itemView.findViewById(R.id.action_container);
        this.topActionContainerView = itemView.findViewById(R.id.action_container_top_view);
        this.actionPanelStub = (ViewStub) itemView.findViewById(R.id.action_panel_stub);

        // Some layouts hold the action panel inline rather than behind the stub. In that case its
        // buttons are bound now; otherwise actionPanel, share, save, like and dislike stay null
        // until onActionPanelInflated is called.
        View actionPanelView = itemView.findViewById(R.id.action_panel);
        if (actionPanelView != null)
            this.onActionPanelInflated(actionPanelView);

        // Records the starting value, so the first updateLayoutByConfigurationIfNeeded call does
        // nothing unless the screen layout size changed since construction.
        updateScreenLayoutSize();
    }

    /**
     * Must be called with the view produced by inflating actionPanelStub, or with the inline
     * panel; the cast requires that view to be an ActionPanel.
     */
    public void onActionPanelInflated(View actionPanelView) {
        this.actionPanel = (ActionPanel)actionPanelView;
        this.share = (ImageView) actionPanelView.findViewById(R.id.share);
        this.save = (ImageView) actionPanelView.findViewById(R.id.save);
        this.like = (ImageView) actionPanelView.findViewById(R.id.like);
        this.dislike = (ImageView) actionPanelView.findViewById(R.id.dislike);
    }

    /**
     * Copies from this holder into holder, so this is the source and the argument is the target.
     * Only views present in both holders are touched; background, imageOverlay, the action
     * containers and the action panel are not copied.
     */
    public void copyCoverState(HeadlineViewHolder holder){
        if (this.tagsContainer != null && holder.tagsContainer != null) {
            copyViewState(tagsContainer, holder.tagsContainer);
        }
        copyTextViewState(promo, holder.promo);
        copyTags(holder);
        copyTextViewState(title, holder.title);
        copyTextViewState(time, holder.time);
        copyTextViewState(more, holder.more);
        copyAlignedImageViewState(image, holder.image);
        copyViewState(bottomContainer, holder.bottomContainer);
        copyViewState(textLayer, holder.textLayer);
        copyViewState(textContainer, holder.textContainer);
        copyViewState(removeButton, holder.removeButton);
        copyPreviewState(holder.text);
    }

    private void copyViewState(View from, View to){
        if(from != null && to != null){
            to.setVisibility(from.getVisibility());
            // The target receives the same Drawable object that the source returns, not a separate
            // copy of it.
            to.setBackgroundDrawable(from.getBackground());
            to.setPadding(from.getPaddingLeft(), from.getPaddingTop(), from.getPaddingRight(), from.getPaddingBottom());
        }
    }

    public void copyImageGradientState(View from, View to){
        if(from != null && to != null){
            HeadlineViewHolder.this.copyViewState(from, to);
            // Sets the target's layout height from the source's current measured height, so the
            // source must already be laid out; before layout its height reads 0.
            to.getLayoutParams().height = from.getHeight();
        }
    }

    private void copyTextViewState(TextView from, TextView to){
        if(from != null && to != null){
            copyViewState(from, to);
            to.setText(from.getText());
            // getTextSize returns pixels, so the unit is given as pixels; with the default scaled
            // unit a 42 px size would be scaled a second time on the target.
            to.setTextSize(TypedValue.COMPLEX_UNIT_PX, from.getTextSize());
            to.setTextColor(from.getCurrentTextColor());
            to.setTypeface(from.getTypeface());
        }
    }

    private void copyImageViewState(ImageView copyFrom, ImageView paste) {
        if(copyFrom != null && paste != null) {
            copyViewState(copyFrom, paste);

            paste.setScaleType(copyFrom.getScaleType());
            // mutate() gives the drawable its own state, so later changes such as alpha or tint do
            // not spread to other drawables loaded from the same resource.
            paste.setImageDrawable(copyFrom.getDrawable() != null
                    ? copyFrom.getDrawable().mutate()
                    : null);
        }
    }

    private void copyAlignedImageViewState(AlignedImageView copyFrom, AlignedImageView paste) {
        if(copyFrom != null && paste != null) {
            copyImageViewState(copyFrom, paste);

            List rects = copyFrom.getRects();

            if (rects != null) {
                // A new list is made so the two views do not share one list of rectangles.
                paste.setRects(new ArrayList<>(rects));
            }
        }
    }

    private void copyTags(HeadlineViewHolder child){
        if(tags != null && child.tags != null){
            copyViewState(tags, child.tags);
            child.tags.setTags(tags.getTags());
            child.tags.setExplicitBackground(tags.getExplicitBackground());
            child.tags.setExplicitTextColor(tags.getExplicitTextColor());
            child.tags.setExplicitTextColor(tags.getExplicitTextColorStateList());
            child.tags.setExplicitTextSize(tags.getExplicitTextSize());
            child.tags.setExplicitTypeface(tags.getExplicitTypeface());
        }
    }

    private void copyPreviewState(TextView paste){
        // The preview text is copied only when it sits under the same parent as the text layer;
        // otherwise the target's text view is left as it is.
        if(text != null && textLayer != null && text.getParent() == textLayer.getParent()){
            copyTextViewState(text, paste);
        }
    }

    /**
     * The cached size is refreshed before the resources are reapplied, so a repeated call with no
     * further change does nothing.
     */
    public void updateLayoutByConfigurationIfNeeded() {
        if (isScreenLayoutInvalid()) {
            updateScreenLayoutSize();
            updateLayoutByConfiguration();
        }
    }

    private void updateScreenLayoutSize(){
        screenLayoutSize = currentScreenLayoutSize();
    }
    private int currentScreenLayoutSize(){
        return UIUtils.getScreenLayoutSizeParam(root.getContext());
    }
    private boolean isScreenLayoutInvalid(){
        return screenLayoutSize != currentScreenLayoutSize();
    }

    private void updateLayoutByConfiguration() {
        Resources resources = root.getContext().getResources();
        updateBottomContainerLayout(resources);
        updateTextLayoutIfNeeded(resources);
    }

    private void updateBottomContainerLayout(Resources resources) {
        // The same bottom inset goes on both the time and more views, keeping their other
        // paddings.
        int bottomPadding = resources.getDimensionPixelSize(R.dimen.headline_text_bottom_inset);
        updatePaddingBottom(time, bottomPadding);
        updatePaddingBottom(more, bottomPadding);
    }

    private void updatePaddingBottom(View view, int padding){
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding);
    }

    private void updateTextLayoutIfNeeded(Resources resources) {
        if (text != null) {
            updateTextLayout(resources);
        }
    }

    /**
     * The text view's layout params must support margins, or the cast fails; the margins are
     * changed on the existing params object.
     */
    private void updateTextLayout(Resources resources) {
        int bottomMargin = resources.getDimensionPixelSize(R.dimen.headline_cell_text_margin_bottom);
        int horizontalMargins = resources.getDimensionPixelSize(R.dimen.headline_cell_text_margin_horizontal);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) text.getLayoutParams();

        layoutParams.bottomMargin = bottomMargin;
        layoutParams.leftMargin = horizontalMargins;
        layoutParams.rightMargin = horizontalMargins;
    }

    /**
     * Fills the reused rectangle with the part of the root that is visible on screen, in global
     * coordinates.
     */
    public void updateVisibleRect(){
        if(visibleRect == null){
            visibleRect = new Rect();
        }
        root.getGlobalVisibleRect(visibleRect);
    }

    /**
     * Returns null until updateVisibleRect has run, and afterwards the same object, holding the
     * bounds from the most recent update.
     */
    public Rect getVisibleRect() {
        return visibleRect;
    }
}
