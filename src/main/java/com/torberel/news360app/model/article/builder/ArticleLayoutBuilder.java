/*
 * Adapts the shared layout builder to article pages. It supplies the article text and insertion
 * builders, reads spacing and block offsets from resources, and appends continue-in-reader and
 * open-web button blocks once the text ends. The list inset and the two button flags come from
 * setters and are read only when the base class calls the hooks, so they must be set before
 * building. Insertion width is narrowed by the text insets when a boolean resource asks for it.
 * Image captions get an italic, colored, scaled span.
 */
package com.torberel.news360app.model.article.builder;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;

import com.torberel.news360app.R;
import com.torberel.news360app.managers.textcore.LayoutBuilder;
import com.torberel.news360app.managers.textcore.LayoutInsertionBuilder;
import com.torberel.news360app.managers.textcore.LayoutTextBuilder;
import com.torberel.news360app.managers.textcore.insertions.ImageInsertion;
import com.torberel.news360app.model.article.ContinueInReaderInsertion;
import com.torberel.news360app.model.article.OpenWebInsertion;
import com.torberel.news360app.model.deprecated.fragments.BlockFragment;
import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.model.deprecated.fragments.GroupFragment;
import com.torberel.news360app.model.deprecated.fragments.ListFragment;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.span.TextStyleSpan;
import com.torberel.news360app.ui.view.textcore.Insertion;
import com.torberel.news360app.ui.view.textcore.WrappingLayout;

import java.util.List;
import java.util.Set;

public class ArticleLayoutBuilder extends LayoutBuilder {

    private Context context;

    /**
     * Indent applied only to list groups; right group insets are always zero.
     */
    private int leftListInset;
    private boolean showContinueInReader;
    private boolean showOpenWeb;

    public ArticleLayoutBuilder(List<Fragment> fragments, int layoutWidth, TextPaint textPaint, Context context) {
        super(fragments, layoutWidth, textPaint);

        this.context = context;
    }

    private Resources getResources() {
        return context.getResources();
    }

    /**
     * Uses Resources.getDimensionPixelSize, which rounds to whole pixels and gives at least 1 for
     * a nonzero dimension.
     */
    private int getDimension(int resourceId) {
        return getResources().getDimensionPixelSize(resourceId);
    }

    private float getFraction(int resourceId) {
        return getResources().getFraction(resourceId, 1, 1);
    }

    public void setLeftListInset(int leftListInset) {
        this.leftListInset = leftListInset;
    }

    public void setShowContinueInReader(boolean showContinueInReader) {
        this.showContinueInReader = showContinueInReader;
    }

    public void setShowOpenWeb(boolean showOpenWeb) {
        this.showOpenWeb = showOpenWeb;
    }

    @Override
    protected LayoutTextBuilder getTextBuilder() {
        return getArticleLayoutTextBuilder();
    }

    @Override
    protected LayoutInsertionBuilder getInsertionBuilder(int layoutWidth) {
        // Chosen by a boolean resource: e.g. layout width 1080 with text insets 48 and 48 gives
        // 984 when insets count, or 1080 otherwise.
        int maximumInsertionWidth;
        if (getResources().getBoolean(R.bool.article_insertions_include_text_insets)) {
            maximumInsertionWidth = layoutWidth - (leftTextInset + rightTextInset);
        } else {
            maximumInsertionWidth = layoutWidth;
        }

        // Each call creates a fresh insertion builder that keeps this builder's context for its
        // resource lookups.
        return new ArticleLayoutInsertionBuilder(layoutWidth, maximumInsertionWidth, context);
    }

    /**
     * Protected so subclasses can supply a different text builder; getTextBuilder delegates here.
     */
    protected ArticleLayoutTextBuilder getArticleLayoutTextBuilder(){
        return new ArticleLayoutTextBuilder();
    }

    @Override
    protected int getLeftGroupInset(GroupFragment group) {
        // Only ListFragment groups are indented, by leftListInset; every other group gets 0.
        int leftGroupInset = 0;
        if (group instanceof ListFragment) {
            leftGroupInset = leftListInset;
        }

        return leftGroupInset;
    }

    @Override
    protected int getRightGroupInset(GroupFragment group) {
        return 0;
    }

    @Override
    protected void onTextEnd(WrappingLayout layout, List<Fragment> fragments) {
        // The base handling runs first, then the reader block, then the open-web block, so when
        // both flags are set the reader button sits above the open-web button.
        super.onTextEnd(layout, fragments);

        if (showContinueInReader) {
            addContinueReaderButton(layout);
        }
        if (showOpenWeb) {
            addOpenWebButton(layout);
        }
    }

    private void addContinueReaderButton(WrappingLayout layout) {
        // Block height is button height plus top padding, plus either the space between buttons
        // when an open-web block follows or bottom padding when it does not. E.g. height 48,
        // padding 16 and space 8 give 72 with open-web, or 80 alone.
        int height = context.getResources().getDimensionPixelOffset(R.dimen.article_button_height);
        int offset = context.getResources().getDimensionPixelOffset(R.dimen.article_button_padding);

        int blockHeight = height + offset;

        if (showOpenWeb) {
            blockHeight += context.getResources().getDimensionPixelOffset(R.dimen.article_buttons_space);
        } else {
            blockHeight += offset;
        }

        Insertion.Frame frame = new Insertion.Frame(layoutParams.width, blockHeight, false);
        ContinueInReaderInsertion insertion = new ContinueInReaderInsertion(frame);
        insertion.setTopPadding(offset);
        layout.append(insertion);
    }

    private void addOpenWebButton(WrappingLayout layout) {
        int height = context.getResources().getDimensionPixelOffset(R.dimen.article_button_height);
        int offset = context.getResources().getDimensionPixelOffset(R.dimen.article_button_padding);

        // The top offset is zero after a reader block because that block already ends with the
        // space between buttons; bottom padding is always added. E.g. height 48 and padding 16
        // give 64 after the reader block, or 80 alone.
        int topOffset = 0;
        int blockHeight = height;

        if (showContinueInReader) {
            topOffset = 0;
        } else {
            topOffset = offset;
        }
        blockHeight += topOffset + offset;

        Insertion.Frame frame = new Insertion.Frame(layoutParams.width, blockHeight, false);
        OpenWebInsertion insertion = new OpenWebInsertion(frame);
        insertion.setTopPadding(topOffset);
        layout.append(insertion);
    }

    @Override
    protected int getInsertionSpacing() {
        return getResources().getDimensionPixelSize(R.dimen.article_insertions_vertical_spacing);
    }

    @Override
    protected int getInsertionCaptionSpacing() {
        return getResources().getDimensionPixelSize(R.dimen.article_insertions_caption_spacing);
    }

    @Override
    protected int getBlockOffsetSize(BlockFragment.Block block, Set<BlockFragment.Block> blocks) {
        // If any block in the set is not a paragraph, paragraphs contribute 0 and only the other
        // blocks get offsets; e.g. {Paragraph, Header} gives the paragraph 0. A set made only of
        // paragraphs gives each one its own offset.
        if (hasNonParagraphBlock(blocks)) {
            if (block.type != BlockFragment.BlockType.Paragraph) {
                return getBlockOffset(block);
            }

            return 0;
        }

        return getBlockOffset(block);
    }

    private int getBlockOffset(BlockFragment.Block block) {
        // Maps block type to a dimension resource; headers use different values at the start and
        // at the end, list items get an offset only at their end, and unmatched types give 0.
        int size = 0;
        switch (block.type) {
            case Header:
                size = block.isBlockStart ? getDimension(R.dimen.article_text_header_before_block_offset)
                        : getDimension(R.dimen.article_text_header_after_block_offset);
                break;
            case List:
                size = getDimension(R.dimen.article_text_list_block_offfset);
                break;
            case ListItem:
                if (!block.isBlockStart) {
                    size = getDimension(R.dimen.article_text_list_item_after_offset);
                }
                break;
            case Paragraph:
                size = getDimension(R.dimen.article_text_preformatted_block_offset);
                break;
            case Preformatted:
                size = getDimension(R.dimen.article_text_preformatted_block_offset);
                break;
            case Insertion:
                size = getDimension(R.dimen.article_text_insertion_offset);
                break;
            default:
                break;
        }

        return size;
    }

    private boolean hasNonParagraphBlock(Set<BlockFragment.Block> blocks) {
        // Stops at the first non-paragraph block; an empty set yields false.
        boolean result = false;
        for (BlockFragment.Block block : blocks) {
            if (block.type != BlockFragment.BlockType.Paragraph) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    protected Spannable getInsertionCaption(Insertion insertion) {
        // Only image insertions get captions; every other insertion type returns null.
        Spannable spannable = null;
        if (insertion instanceof ImageInsertion) {
            spannable = getImageCaption((ImageInsertion) insertion);
        }

        return spannable;
    }

    private Spannable getImageCaption(ImageInsertion insertion) {
        Spannable spannable = null;
        String caption = insertion.getImage().getCaption();
        // A null or empty caption returns null, so no caption text is laid out.
        if (!StringUtil.isNullOrEmpty(caption)) {
            spannable = new SpannableString(caption);
            spannable.setSpan(getCaptionStyleSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    private TextStyleSpan getCaptionStyleSpan() {
        // A new span is built per caption, with the default italic typeface, the caption color and
        // text scaled to 85 percent.
        TextStyleSpan span = new TextStyleSpan();
        span.setTypeface(FontsManager.getInstance(context).getDefaultTextTypeface(FontsManager.FontStyle.Italic));
        span.setTextColor(getResources().getColor(R.color.article_text_caption_normal));
        span.setTextScaleFactor(0.85f);

        return span;
    }

}
