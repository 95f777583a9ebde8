/*
 * Holds the current text formatting while the HTML is walked: a block-level text type, a link
 * target and a bit mask of inline formats. addStyle and removeStyle are called on each start and
 * end tag and report whether the tag was a style tag. Fragmentator copies the style into every
 * text fragment, and the getters decode the mask.
 */
package com.torberel.news360app.model.deprecated.fragments;

import com.torberel.news360app.tools.parser.html.HtmlResolver;

import org.xml.sax.Attributes;

public class TextStyle {

    /**
     * Bit layout of formatMask: bits 0 to 3 are bold, italic, underline and strike. Bits 4 and 5
     * hold the size (small 16, big 32), and bits 6 and 7 hold the baseline (subscript 64,
     * superscript 128).
     */
    private static final int FORMAT_BOLD_SHIFT = 0;
    private static final int FORMAT_ITALIC_SHIFT = 1;
    private static final int FORMAT_UNDERLINE_SHIFT = 2;
    private static final int FORMAT_STRIKE_SHIFT = 3;

    private static final int FORMAT_SIZE_SHIFT = 4;
    private static final int FORMAT_SIZE_SMALL = 1;
    private static final int FORMAT_SIZE_BIG = 2;

    private static final int FORMAT_BASELINE_SHIFT = 6;
    private static final int FORMAT_SUBSCRIPT = 1;
    private static final int FORMAT_SUPERSCRIPT = 2;

    public enum TextType {
        Plain,
        PrimaryHeader,
        SecondaryHeader,
        Preformatted,
        List
    }

    /**
     * Holds only one type at a time, so a nested type tag overwrites it rather than stacking.
     */
    public TextType textType = TextType.Plain;

    public String href;

    /**
     * Copies all three fields; a null original yields the default plain style.
     */
    public TextStyle(TextStyle original) {
        super();

        if (original != null) {
            this.href = original.href;
            this.textType = original.textType;
            this.formatMask = original.formatMask;
        }
    }

    public TextStyle() {
        this(null);
    }

    private int formatMask;

    public boolean isBold() {
        return (formatMask & (1 << FORMAT_BOLD_SHIFT)) != 0;
    }

    public boolean isItalic() {
        return (formatMask & (1 << FORMAT_ITALIC_SHIFT)) != 0;
    }

    public boolean isUnderline() {
        return (formatMask & (1 << FORMAT_UNDERLINE_SHIFT)) != 0;
    }

    public boolean isStrike() {
        return (formatMask & (1 << FORMAT_STRIKE_SHIFT)) != 0;
    }

    /**
     * Small is tested first, so a mask of 16 gives -1, 32 gives 1 and neither gives 0.
     * handleTextFormat clears both size bits before setting one.
     */
    public int getSizeModifier() {
        return (formatMask & (FORMAT_SIZE_SMALL << FORMAT_SIZE_SHIFT)) != 0
                ? -1
                : (formatMask & (FORMAT_SIZE_BIG << FORMAT_SIZE_SHIFT)) != 0
                ? 1
                : 0;
    }

    /**
     * The baseline uses the same scheme: 64 gives -1, 128 gives 1 and neither gives 0.
     */
    public int getBaselineModifier() {
        return (formatMask & (FORMAT_SUBSCRIPT << FORMAT_BASELINE_SHIFT)) != 0
                ? -1
                : (formatMask & (FORMAT_SUPERSCRIPT << FORMAT_BASELINE_SHIFT)) != 0
                ? 1
                : 0;
    }

    /**
     * The href is not considered, so a linked plain run still counts as default.
     */
    public boolean isDefault() {
        return textType == TextType.Plain && formatMask == 0;
    }

    // region TextStyle

    boolean addStyle(String tag, Attributes attributes) {
        // Any "a" start counts as a style tag; without attributes it leaves href unchanged.
        if ("a".equals(tag)) {
            if (attributes != null) {
                this.href = attributes.getValue("href");
            }
            return true;
        } else if (handleTextType(tag, true) || handleTextFormat(tag, true)) {
            return true;
        }
        return false;
    }

    boolean removeStyle(String tag) {
        if ("a".equals(tag)) {
            // Clears the link outright, so an outer link is not restored after a nested one ends.
            this.href = null;
            return true;
        } else if (handleTextType(tag, false) || handleTextFormat(tag, false)) {
            return true;
        }
        return false;
    }

    private boolean handleTextFormat(String tag, boolean isStart) {
        if (isBoldTag(tag)) {
            applyFormatMask(1 << FORMAT_BOLD_SHIFT, isStart);
        } else if (isItalicTag(tag)){
            applyFormatMask(1 << FORMAT_ITALIC_SHIFT, isStart);
        } else if (isUnderlineTag(tag)) {
            applyFormatMask(1 << FORMAT_UNDERLINE_SHIFT, isStart);
        } else if (isStrikeTag(tag)) {
            applyFormatMask(1 << FORMAT_STRIKE_SHIFT, isStart);
        } else if (isBigTextTag(tag)) {
            // Sizes are exclusive. For big then small then the end of small, the mask goes 32,
            // then cleared by 48 to 0 and set to 16, then cleared back to 0, leaving no size.
            int sizeMask = (FORMAT_SIZE_SMALL | FORMAT_SIZE_BIG) << FORMAT_SIZE_SHIFT;
            applyFormatMask(sizeMask, false);
            if (isStart) {
                applyFormatMask(FORMAT_SIZE_BIG << FORMAT_SIZE_SHIFT, true);
            }
        } else if (isSmallTextTag(tag)) {
            int sizeMask = (FORMAT_SIZE_SMALL | FORMAT_SIZE_BIG) << FORMAT_SIZE_SHIFT;
            applyFormatMask(sizeMask, false);
            if (isStart) {
                applyFormatMask(FORMAT_SIZE_SMALL << FORMAT_SIZE_SHIFT, true);
            }
        } else if (isSubscriptTag(tag)) {
            // The baseline works the same way: starting sup inside sub replaces 64 with 128.
            int baselineMask = (FORMAT_SUBSCRIPT | FORMAT_SUPERSCRIPT) << FORMAT_BASELINE_SHIFT;
            applyFormatMask(baselineMask, false);
            if (isStart) {
                applyFormatMask(FORMAT_SUBSCRIPT << FORMAT_BASELINE_SHIFT, true);
            }
        } else if (isSuperscriptTag(tag)) {
            int baselineMask = (FORMAT_SUBSCRIPT | FORMAT_SUPERSCRIPT) << FORMAT_BASELINE_SHIFT;
            applyFormatMask(baselineMask, false);
            if (isStart) {
                applyFormatMask(FORMAT_SUPERSCRIPT << FORMAT_BASELINE_SHIFT, true);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Setting ORs the bits in, and clearing ANDs with their complement, so a mask of 5 cleared by
     * 4 leaves 1.
     */
    private void applyFormatMask(int mask, boolean isSet) {
        if(isSet){
            formatMask |= mask;
        } else {
            formatMask &= ~mask;
        }
    }

    private boolean handleTextType(String tag, boolean isStart) {
        TextType type = parseTextType(tag);
        if (type != null) {
            // An end tag returns to Plain, not to the type that was active before the tag started.
            textType = isStart
                    ? type
                    : TextType.Plain;
            return true;
        }
        return false;
    }

    /**
     * h1 is tested before the h2 to h6 range, so only h1 becomes PrimaryHeader.
     */
    private TextType parseTextType(String tag) {
        if (isPrimaryHeader(tag)) {
            return TextType.PrimaryHeader;
        }
        if (isSecondaryHeader(tag)) {
            return TextType.SecondaryHeader;
        }
        if (isPreformattedTag(tag)) {
            return TextType.Preformatted;
        }
        if (isListTag(tag)) {
            return TextType.List;
        }
        return null;
    }

    private boolean isPrimaryHeader(String tag) {
        return "h1".equals(tag);
    }

    private boolean isSecondaryHeader(String tag) {
        if (tag == null || tag.length() != 2) {
            return false;
        }
        if (tag.charAt(0) != 'h') {
            return false;
        }
        char t1 = tag.charAt(1);
        // The second character must be 2 to 6: "h2" and "h6" match, while "h1" and "h7" do not.
        return t1 > '1' && t1 < '7';
    }

    private boolean isPreformattedTag(String tag) {
        return HtmlResolver.getInstance().isPreformattedTag(tag);
    }

    private boolean isListTag(String tag) {
        return HtmlResolver.getInstance().isListTag(tag);
    }

    private boolean isBoldTag(String tag) {
        return "b".equals(tag) || "strong".equals(tag);
    }

    private boolean isItalicTag(String tag) {
        return "i".equals(tag) || "em".equals(tag) || "dfn".equals(tag) || "var".equals(tag);
    }

    private boolean isUnderlineTag(String tag) {
        return "u".equals(tag) || "ins".equals(tag);
    }

    private boolean isStrikeTag(String tag) {
        return "s".equals(tag) || "del".equals(tag) || "strike".equals(tag);
    }

    private boolean isBigTextTag(String tag) {
        return "big".equals(tag);
    }

    private boolean isSmallTextTag(String tag) {
        return "small".equals(tag);
    }

    private boolean isSubscriptTag(String tag) {
        return "sub".equals(tag);
    }

    private boolean isSuperscriptTag(String tag) {
        return "sup".equals(tag);
    }

    // endregion
}
