/*
 * Lays out tags as wrapping rows of SingleLineTextView children, at most lineCount rows. onMeasure
 * matches each tag in order to an existing child, or else to a pooled or newly created view. It
 * measures that view and starts a new row when the view does not fit. The tag that would open a
 * row past the limit, and every tag after it, is dropped, and unused children are recycled.
 * Measured sizes are stored in each child's LayoutParams, which onLayout reads to place children
 * by the same wrapping rule. The explicit setters define style overrides applied to reused views,
 * and the listener decides selection and receives clicks.
 */
package com.torberel.news360app.view.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.tools.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a set of tags
 */
public abstract class TagsPanel extends ViewGroup {

    private List<Tag> tags;

    public interface TagPanelListener {
        boolean isTagSelected(Tag tag);
        void onTagClick(Tag tag);
    }

    /**
     * Views removed from the layout, taken by getUnusedTextView before any new view is created.
     */
    private List<SingleLineTextView> reusableViews = new ArrayList<>();

    private int horizontalSpacing;
    private int verticalSpacing;

    private int lineCount = 1;
    private TagPanelListener listener;

    /**
     * Zero or null means no override for each of these; applyExplicitSettings applies only the
     * ones that are set.
     */
    private int explicitTextSize;
    private ColorStateList explicitTextColorStateList;
    private int explicitTextColor;
    private int explicitBackground;
    private Typeface explicitTypeface;
    protected int tagTopPadding;
    protected int tagBottonPadding;

    public TagsPanel(Context context) {
        super(context);
    }

    public TagsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index, each defaulting to the field's current value, so missing
        // ones leave spacing and padding at 0 and lineCount at 1.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TagsPanel);

        horizontalSpacing = styledAttrs.getDimensionPixelOffset(1, horizontalSpacing);
        verticalSpacing = styledAttrs.getDimensionPixelOffset(2, verticalSpacing);

        tagTopPadding = styledAttrs.getDimensionPixelOffset(3, tagTopPadding);
        tagBottonPadding = styledAttrs.getDimensionPixelOffset(4, tagBottonPadding);

        lineCount = styledAttrs.getInteger(0, lineCount);

        // The typed array must not be used after it is recycled.
        styledAttrs.recycle();
    }

    public void setLineCount(int n) {
        if(lineCount != n) {
            lineCount = n;
            requestLayout();
        }
    }

    public void setSpacing(int horizontal, int vertical) {
        if(horizontalSpacing != horizontal || verticalSpacing != vertical) {

            horizontalSpacing = horizontal;
            verticalSpacing = vertical;

            requestLayout();
        }
    }

    public void setExplicitTextSize(int size) {
        if(explicitTextSize != size) {
            explicitTextSize = size;

            requestLayout();
        }
    }

    public int getExplicitTextSize() {
        return explicitTextSize;
    }

    public void setExplicitTextColor(ColorStateList textColor) {
        // A null list always passes, so clearing the override still requests layout and lets the
        // int colour apply.
        if(textColor == null || !textColor.equals(explicitTextColorStateList)) {
            explicitTextColorStateList = textColor;

            requestLayout();
        }
    }

    public ColorStateList getExplicitTextColorStateList() {
        return explicitTextColorStateList;
    }

    public void setExplicitTextColor(int textColor) {
        if(explicitTextColor != textColor) {
            explicitTextColor = textColor;

            requestLayout();
        }
    }

    public int getExplicitTextColor() {
        return explicitTextColor;
    }

    public void setExplicitBackground(int resourceId) {
        if(explicitBackground != resourceId) {
            explicitBackground = resourceId;

            requestLayout();
        }
    }

    public int getExplicitBackground() {
        return explicitBackground;
    }

    public void setExplicitTypeface(Typeface explicitTypeface) {
        this.explicitTypeface = explicitTypeface;

        requestLayout();
    }

    public Typeface getExplicitTypeface() {
        return explicitTypeface;
    }

    /**
     * The list is kept by reference; later changes to it show only after another layout request.
     */
    public void setTags(List<Tag> tags) {
        this.tags = tags;

        requestLayout();
    }

    public List<Tag> getTags() {
        return tags;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Snapshot of the children taken before this pass adds or removes any; entries used by a
        // tag are set to null so the rest can be recycled at the end.
        SingleLineTextView[] registeredTextViews = new SingleLineTextView[getChildCount()];

        for(int i = 0; i < getChildCount(); i++) {
            registeredTextViews[i] = (SingleLineTextView)getChildAt(i);
        }

        int viewIndex = 0;

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // E.g. width 400 with padding 16 on each side leaves 368 for tags.
        int totalWidth = widthSize - getPaddingLeft() - getPaddingRight();

        int totalHeight = 0;

        if(totalWidth > 0 && tags != null && tags.size() > 0) {

            int currentLine = 0;
            int currentHeight = 0;
            int remainingWidth = totalWidth;
            for (final Tag tag : tags) {
                SingleLineTextView textView;

                // Children are reused in order, so tag i goes into child i when that child exists;
                // new views are added without triggering another layout.
                if (viewIndex < registeredTextViews.length) {
                    textView = registeredTextViews[viewIndex];
                    registeredTextViews[viewIndex] = null;
                    viewIndex++;

                    applyExplicitSettings(textView);
                }
                else {
                    textView = getUnusedTextView();
                    addViewInLayout(textView, -1, generateDefaultLayoutParams(), true);
                }

                String text = textView.getText();

                // The text is reset only when it differs, and the width goes back to WRAP_CONTENT
                // because an earlier pass fixed it to a measured value.
                if(!tag.getName().equals(text)) {
                    textView.setText(tag.getName());

                    LayoutParams layoutParams = textView.getLayoutParams();
                    if(layoutParams.width != LayoutParams.WRAP_CONTENT) {
                        layoutParams.width = LayoutParams.WRAP_CONTENT;

                        textView.requestLayout();
                    }
                }

                // A tag may use at most the full row width; a longer name is ellipsized by the
                // text view.
                textView.measure(MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, 0));

                // E.g. 50 remaining for a 70-wide tag opens a new row; if lineCount is 2 and this
                // is already row 1, the tag is recycled and the loop stops, hiding it and all
                // later tags.
                if(remainingWidth < textView.getMeasuredWidth()) {
                    if(currentLine + 1 >= lineCount) {
                        recycleTextView(textView);
                        break;
                    }
                    currentLine++;

                    // The finished row adds the height of its tallest tag.
                    totalHeight += currentHeight;

                    currentHeight = 0;
                    remainingWidth = totalWidth;
                }

                currentHeight = Math.max(currentHeight, textView.getMeasuredHeight());
                // Selection sets the view's state, which drives its selector colour.
                final boolean isTagSelected = isTagSelected(tag);
                textView.setSelected(isTagSelected);

                if(listener != null) {
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checked again at click time because the listener may be set to null
                            // after this pass.
                            if (listener != null) {
                                listener.onTagClick(tag);
                            }
                        }
                    });
                }

                // The measured size is stored in the layout params so onLayout can place the child
                // without measuring again.
                textView.setLayoutParams(new ViewGroup.LayoutParams(textView.getMeasuredWidth(), textView.getMeasuredHeight()));

                // Spacing is subtracted after every tag; e.g. widths 100 and 80 with spacing 10
                // leave 368 − 200 = 168.
                remainingWidth -= textView.getMeasuredWidth() + horizontalSpacing;
            }

            // Adds the last row, one vertical gap per extra row and the vertical padding; with no
            // tags or no usable width the height stays 0.
            totalHeight += currentHeight + verticalSpacing * currentLine + getPaddingTop() + getPaddingBottom();
        }

        // The width is always the spec size, whatever the mode.
        setMeasuredDimension(widthSize, totalHeight);

        // Children no tag claimed in this pass are removed after measuring.
        for(SingleLineTextView textView : registeredTextViews) {
            if(textView != null) {
                recycleTextView(textView);
            }
        }
    }

    private boolean isTagSelected(Tag tag) {
        return listener != null && listener.isTagSelected(tag);
    }

    private void recycleTextView(SingleLineTextView textView) {
        // Removed views go into the pool only when this flag is set; otherwise they are just
        // removed.
        if (Constants.SUPPORT_JELLY_BEAN) {
            reusableViews.add(textView);
        }

        removeViewInLayout(textView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places children in order using the sizes stored during measure, moving to a new row when
        // the right edge is passed and stopping at the child that would open row lineCount.
        int x = getPaddingLeft();
        int right = r - l - getPaddingRight();

        int y = getPaddingTop();

        int currentLine = 0;
        int currentHeight = 0;
        for(int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            int width = child.getLayoutParams().width;
            int height = child.getLayoutParams().height;

            currentHeight = Math.max(currentHeight, height);

            if(x + width > right) {
                currentLine++;
                if(currentLine >= lineCount) {
                    break;
                }

                // The next row starts below the current row plus the vertical gap.
                y += currentHeight + verticalSpacing;
                x = getPaddingLeft();

                currentHeight = 0;
            }

            child.layout(x, y, x + width, y + height);

            x += width + horizontalSpacing;
        }
    }

    /**
     * Returns free text view for display the tag name.
     * If the number of text views was exceeded,
     * the method will create the new view
     * @return SingleLineTextView
     */
    public SingleLineTextView getUnusedTextView() {
        SingleLineTextView textView;
        // Pooled views are taken oldest first, and overrides are applied in both cases.
        if (reusableViews.size() > 0) {
            textView = reusableViews.remove(0);
        } else {
            textView = createTextView();
        }

        applyExplicitSettings(textView);

        return textView;
    }

    /**
     * A ColorStateList override takes priority over the single colour; each override is applied
     * only when set.
     */
    void applyExplicitSettings(SingleLineTextView textView) {
        if(explicitTextSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, explicitTextSize);
        }
        if(explicitTextColorStateList != null) {
            textView.setTextColor(explicitTextColorStateList);
        }
        else if(explicitTextColor != 0) {
            textView.setTextColor(explicitTextColor);
        }
        if(explicitBackground > 0) {
            textView.setBackgroundResource(explicitBackground);
        }
        if(explicitTypeface != null) {
            textView.setTypeface(explicitTypeface);
        }
    }

    public void setListener(TagPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Called only when neither an existing child nor a pooled view is available.
     */
    protected abstract SingleLineTextView createTextView();
}
