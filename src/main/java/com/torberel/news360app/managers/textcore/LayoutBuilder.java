/*
 * Turns a list of parsed fragments into a WrappingLayout. build walks the fragments in order. Runs
 * of consecutive text fragments become one Spannable through a subclass's LayoutTextBuilder, and
 * runs of insertion fragments become Insertions through a LayoutInsertionBuilder. Group fragments
 * are processed recursively with wider insets, and block fragments become sized blank-line
 * margins. Subclasses supply the spacing, the insets, the block offsets and both sub-builders.
 * Along the way the builder finds the point after which no top-level text remains, and there it
 * adds a margin and calls onTextEnd once per build. isTopLevelFragments and isTextEndProcessed are
 * shared across the recursion, so one builder must not run build on two threads at once.
 */
package com.torberel.news360app.managers.textcore;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

import com.torberel.news360app.model.deprecated.fragments.BlockFragment;
import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.model.deprecated.fragments.GroupFragment;
import com.torberel.news360app.model.deprecated.fragments.InsertionFragment;
import com.torberel.news360app.model.deprecated.fragments.MarkerTextFragment;
import com.torberel.news360app.model.deprecated.fragments.TextFragment;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.ui.view.textcore.Insertion;
import com.torberel.news360app.ui.view.textcore.Layout;
import com.torberel.news360app.ui.view.textcore.WrappingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class LayoutBuilder {

    private final TextPaint textPaint;

    /**
     * May be null, in which case build returns a layout with no content.
     */
    private List<Fragment> fragments;

    /**
     * Passed to every layout this builder creates, so the setters below affect all later builds.
     */
    protected final Layout.LayoutParams layoutParams;
    protected int leftTextInset;
    protected int rightTextInset;

    /**
     * True only while the top-level list is being processed; text-end detection is limited to that
     * level.
     */
    private boolean isTopLevelFragments;
    /**
     * Guarantees the text-end margin and onTextEnd happen at most once per build call.
     */
    private boolean isTextEndProcessed;

    public LayoutBuilder(List<Fragment> fragments, int layoutWidth, TextPaint textPaint) {
        layoutParams = new Layout.LayoutParams(layoutWidth);

        this.fragments = fragments;
        this.textPaint = textPaint;
    }

    protected abstract int getInsertionSpacing();
    protected abstract int getInsertionCaptionSpacing();

    protected abstract LayoutTextBuilder getTextBuilder();
    protected abstract LayoutInsertionBuilder getInsertionBuilder(int layoutWidth);

    protected abstract int getLeftGroupInset(GroupFragment groupFragment);
    protected abstract int getRightGroupInset(GroupFragment groupFragment);

    protected abstract int getBlockOffsetSize(BlockFragment.Block block, Set<BlockFragment.Block> blocks);

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public void setAlignment(android.text.Layout.Alignment alignment) {
        layoutParams.alignment = alignment;
    }

    public void setLineSpacing(float add, float multiplier) {
        layoutParams.spacingAdd = add;
        layoutParams.spacingMult = multiplier;
    }

    public void setTextInsets(int leftInset, int rightInset) {
        this.leftTextInset = leftInset;
        this.rightTextInset = rightInset;
    }

    public Layout build() {
        // Reset on every build so that a reused builder detects the text end again.
        isTextEndProcessed = false;

        WrappingLayout layout = new WrappingLayout(textPaint, layoutParams);
        layout.setTextInset(leftTextInset, rightTextInset);

        if (fragments != null) {
            isTopLevelFragments = true;
            processFragments(fragments, layout);
        }

        layout.releaseTemporaryResources();

        return layout;
    }

    private void processFragments(List<Fragment> fragments, WrappingLayout layout) {
        // Works on a copy because the slicing helpers remove fragments from its front, which
        // leaves the caller's list untouched.
        List<Fragment> toProcess = new ArrayList<>(fragments);
        // Checked before the loop as well, so a list that holds no text at all, such as a single
        // insertion, reaches its text end at once.
        checkTextEnd(layout, toProcess);

        // Every branch removes at least the first fragment, because the slice helpers start on a
        // matching fragment, so the loop always ends.
        while (toProcess.size() > 0) {
            Fragment fragment = toProcess.get(0);

            if (fragment instanceof TextFragment) {
                List<TextFragment> textFragments = sliceSerialTextFragments(toProcess);
                appendText(textFragments, layout);
            } else if (fragment instanceof InsertionFragment) {
                // Insertions and groups always begin on their own line.
                startNewLine(layout);

                List<InsertionFragment> insertionFragments = sliceSerialInsertionFragments(toProcess);
                appendInsertions(insertionFragments, layout);
            } else if (fragment instanceof GroupFragment) {
                startNewLine(layout);
                toProcess.remove(0);
                processGroupFragment((GroupFragment) fragment, layout);
            } else if (fragment instanceof BlockFragment) {
                toProcess.remove(0);
                processBlockFragment((BlockFragment) fragment, layout);
            } else if (fragment instanceof MarkerTextFragment) {
                toProcess.remove(0);
                processMarkerTextFragment((MarkerTextFragment) fragment, layout);
            } else {
                toProcess.remove(0);
            }

            checkTextEnd(layout, toProcess);
        }

        // On Amazon builds, a layout that is empty or ends in a newline gets a trailing space
        // appended.
        if (GlobalDefs.MARKET == GlobalDefs.Market.AmazonAppStore) {
            if (isNewLine(layout)) {
                layout.append(new SpannableString(" "));
            }
        }
    }

    /*
        True if there is no text in the layout or its last char is a newline.
     */
    private boolean isNewLine(WrappingLayout layout) {
        int lastIndex = layout.getText().length();
        boolean isNewLine = lastIndex == 0 || layout.getText().charAt(lastIndex - 1) == '\n';
        return isNewLine;
    }

    /*
        Make new line.
        Passing new line char appending to layout.
     */
    private void startNewLine(WrappingLayout layout) {
        // Skipped when already at a line start, which avoids a doubled blank line.
        if (!isNewLine(layout)) {
            layout.append(new SpannableString("\n"));
        }
    }

    private void processMarkerTextFragment(MarkerTextFragment markerTextFragment, WrappingLayout layout) {
        LayoutTextBuilder textBuilder = getTextBuilder();
        textBuilder.setHrefListener(layout);
        textBuilder.setStyleListener(layout);
        textBuilder.append(markerTextFragment.fragments);

        Spannable spannable = textBuilder.build();

        layout.append(markerTextFragment.marker, spannable);
    }

    private void processBlockFragment(BlockFragment blockFragment, WrappingLayout layout) {
        // Uses the private overload, which never returns less than 1.
        int offsetSize = getBlockOffsetSize(blockFragment.outerBlocks);

        addMargin(offsetSize, layout);
    }

    private void addMargin(int size, WrappingLayout layout) {
        // The margin line always follows a line break, so it never joins the end of a text line.
        startNewLine(layout);

        if (size > 0) {
            // An extra newline sized by the span forms the margin
            SpannableString spanString = new SpannableString("\n");
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and dip=false makes size a pixel value; for
            // example, size 12 gives a blank line sized by 12px text.
            spanString.setSpan(new AbsoluteSizeSpan(size, false), 0, 1, 33);
            layout.append(spanString);
        }
    }

    private void processGroupFragment(GroupFragment groupFragment, WrappingLayout layout) {
        int savedLeftInset = layout.getLeftInset();
        int savedRightInset = layout.getRightInset();

        // Group insets add to the current ones, so nested groups accumulate. For example, an outer
        // left inset of 10 plus a group inset of 20 gives 30, and the old value is restored after
        // the group.
        int leftInset = savedLeftInset + getLeftGroupInset(groupFragment);
        int rightInset = savedRightInset + getRightGroupInset(groupFragment);
        layout.setTextInset(leftInset, rightInset);

        // Nested content is never treated as top level; the flag goes back to true only when this
        // group sits at the top.
        boolean isSavedTopLevelFragments = isTopLevelFragments;
        isTopLevelFragments = false;

        processFragments(groupFragment.fragments, layout);

        if (isSavedTopLevelFragments) {
            isTopLevelFragments = true;
        }

        layout.setTextInset(savedLeftInset, savedRightInset);
    }

    /**
     * Removes the leading run of TextFragments from target and stops at the first fragment of
     * another type.
     */
    private List<TextFragment> sliceSerialTextFragments(List<Fragment> target) {
        List<TextFragment> textFragments = new ArrayList<>();

        while (target.size() > 0) {
            if (target.get(0) instanceof TextFragment) {
                textFragments.add((TextFragment) target.remove(0));
            } else {
                break;
            }
        }

        return textFragments;
    }

    private List<InsertionFragment> sliceSerialInsertionFragments(List<Fragment> target) {
        List<InsertionFragment> insertionFragments = new ArrayList<>();

        while (target.size() > 0) {
            if (target.get(0) instanceof InsertionFragment) {
                insertionFragments.add((InsertionFragment) target.remove(0));
            } else {
                break;
            }
        }

        return insertionFragments;
    }

    private void appendText(List<TextFragment> fragments, WrappingLayout layout) {
        LayoutTextBuilder textBuilder = getTextBuilder();
        textBuilder.setHrefListener(layout);
        textBuilder.setStyleListener(layout);
        textBuilder.append(fragments);

        Spannable spannable = textBuilder.build();

        layout.append(spannable);
    }

    private void appendInsertions(List<InsertionFragment> fragments, WrappingLayout layout) {
        // A new insertion builder is requested for every run and gets the full layout width, not
        // the width reduced by the insets.
        LayoutInsertionBuilder insertionBuilder = getInsertionBuilder(layoutParams.width);
        insertionBuilder.append(fragments);

        List<Insertion> insertions = insertionBuilder.build();

        if (insertions.size() > 0) {
            boolean isFirst = true;

            for (Insertion insertion : insertions) {
                // Spacing goes only between insertions, never before the first; a caption follows
                // its insertion after its own spacing.
                if (!isFirst) {
                    addMargin(getInsertionSpacing(), layout);
                }

                layout.append(insertion);

                Spannable caption = getInsertionCaption(insertion);
                if (caption != null) {
                    addMargin(getInsertionCaptionSpacing(), layout);
                    layout.append(caption);
                }

                isFirst = false;
            }
        }
    }

    /**
     * A hook that subclasses override to add captions; returning null adds nothing.
     */
    protected Spannable getInsertionCaption(Insertion insertion) {
        return null;
    }

    /**
     * Starts at 1, so an empty set still gives a 1px margin; otherwise the result is the largest
     * subclass offset among the outer blocks.
     */
    private int getBlockOffsetSize(Set<BlockFragment.Block> blocks) {
        int result = 1;

        for (BlockFragment.Block block : blocks) {
            result = Math.max(result, getBlockOffsetSize(block, blocks));
        }

        return result;
    }

    /**
     * Runs once the top-level text is over; the default only marks the current layout position as
     * the bottom of the text.
     */
    protected void onTextEnd(WrappingLayout layout, List<Fragment> fragments) {
        layout.markTextBottom();
    }

    private void checkTextEnd(WrappingLayout layout, List<Fragment> fragments) {
        if (!isTextEndProcessed && isTextEnd(fragments)) {
            isTextEndProcessed = true;

            // The order is: finish the line, add a 1px margin, then call the hook.
            startNewLine(layout);
            addMargin(1, layout);

            onTextEnd(layout, fragments);
        }
    }

    /**
     * Text has ended when this is the top level, the list does not open by closing a block, and no
     * remaining fragment, including those inside groups, is text or marker text. For example,
     * [Insertion, Group[Insertion]] gives true, [Insertion, Text] gives false, and an empty list
     * gives true.
     */
    private boolean isTextEnd(List<Fragment> fragments) {
        if (!isTopLevelFragments || isStartsWithClosingBlock(fragments)) {
            return false;
        }

        for (int index = fragments.size() - 1; index >= 0; --index) {
            Fragment fragment = fragments.get(index);

            if (fragment instanceof GroupFragment) {
                if (!isTextEnd(((GroupFragment) fragment).fragments)) {
                    return false;
                }
            } else if (isTextFragment(fragment)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Follows the first fragment down into nested groups; a leading block without a start counts
     * as closing.
     */
    private boolean isStartsWithClosingBlock(List<Fragment> fragments) {
        if (fragments.size() > 0) {
            Fragment fragment = fragments.get(0);

            if (fragment instanceof BlockFragment) {
                // A block fragment without a start closes a block
                return !((BlockFragment) fragment).containsStart();
            } else if (fragment instanceof GroupFragment) {
                return isStartsWithClosingBlock(((GroupFragment) fragment).fragments);
            }
        }

        return false;
    }

    private boolean isTextFragment(Fragment fragment) {
        return fragment instanceof TextFragment || fragment instanceof MarkerTextFragment;
    }
}
