/*
 * Records which block-level tags open or close at one point in the fragment stream, as a set of
 * (block type, start-or-end) pairs. Fragmentator adds pairs as tags arrive and emits the whole
 * fragment before the next text or insertion. One BlockFragment can therefore carry several
 * boundaries at once, such as the end of a paragraph and the start of a list. parseBlockType maps
 * HTML tag names to block types, and queries and removals rely on Block equality.
 */
package com.torberel.news360app.model.deprecated.fragments;

import com.torberel.news360app.tools.parser.html.HtmlResolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BlockFragment extends Fragment {

    public enum BlockType {
        Default,
        Header,
        Preformatted,
        Paragraph,
        List,
        ListItem,
        Insertion
    }

    /**
     * Immutable pair whose equality and hash cover both the type and the start flag, so the set
     * holds at most one start and one end per type.
     */
    public static class Block {
        public final BlockType type;
        public final boolean isBlockStart;

        public Block(BlockType type, boolean isStart) {
            this.type = type;
            this.isBlockStart = isStart;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Block block = (Block) o;

            if (isBlockStart != block.isBlockStart) return false;
            if (type != block.type) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Uses the usual 31-multiplier combination, so for the same type a start hashes one
            // higher than an end.
            int result = type.hashCode();
            result = 31 * result + (isBlockStart ? 1 : 0);
            return result;
        }
    }

    /**
     * Adding an equal pair twice keeps a single entry, so repeated boundaries of the same kind
     * collapse into one.
     */
    public final Set<Block> outerBlocks = new HashSet<Block>();

    public BlockFragment() {
        super();
    }

    public BlockFragment(BlockFragment original) {
        super();

        // Blocks have only final fields, so the copy can share them with the original set.
        outerBlocks.addAll(original.outerBlocks);
    }

    /**
     * Tags that map to no block type, such as inline tags, leave the set unchanged.
     */
    void addBlock(String tag, boolean isStart) {
        BlockType type = parseBlockType(tag);
        if (type != null) {
            addBlock(type, isStart);
        }
    }

    public void addBlock(BlockType type, boolean isStart) {
        Block block = new Block(type, isStart);
        outerBlocks.add(block);
    }

    public boolean remove(BlockType type, boolean isStart) {
        return outerBlocks.remove(new Block(type, isStart));
    }

    public boolean containsStart(BlockType type) {
        return contains(type, true);
    }

    public boolean containsEnd(BlockType type) {
        return contains(type, false);
    }

    private boolean contains(BlockType type, boolean isStart) {
        return outerBlocks.contains(new Block(type, isStart));
    }

    public boolean containsStart() {
        return contains(true);
    }

    public boolean containsEnd() {
        return contains(false);
    }

    /**
     * True if any pair of the given direction exists, whatever its type.
     */
    private boolean contains(boolean isStart) {
        for (Block block : outerBlocks) {
            if (block.isBlockStart == isStart) {
                return true;
            }
        }
        return false;
    }

    public void removeAllStart() {
        removeAll(true);
    }

    public void removeAllEnd() {
        removeAll(false);
    }

    private void removeAll(boolean isStart) {
        // Iterates over a copy because removing from a HashSet while iterating over it directly
        // throws ConcurrentModificationException.
        List<Block> blocks = new ArrayList<Block>(this.outerBlocks);
        for (Block block : blocks) {
            if (block.isBlockStart == isStart) {
                outerBlocks.remove(block);
            }
        }
    }

    /**
     * Order decides overlaps: "h1" to "h6", "p", "img" and "video" get their specific type before
     * the generic block test is reached. A null result means the tag is not a block tag.
     */
    private BlockType parseBlockType(String tag) {
        if (isHeader(tag)) {
            return BlockType.Header;
        }
        if (HtmlResolver.getInstance().isPreformattedTag(tag)) {
            return BlockType.Preformatted;
        }
        if (isParagraph(tag)) {
            return BlockType.Paragraph;
        }
        if (HtmlResolver.getInstance().isListTag(tag)) {
            return BlockType.List;
        }
        if (HtmlResolver.getInstance().isListItemTag(tag)) {
            return BlockType.ListItem;
        }
        if (isInsertion(tag)) {
            return BlockType.Insertion;
        }
        if (HtmlResolver.getInstance().isBlockTag(tag)) {
            return BlockType.Default;
        }
        return null;
    }

    private boolean isInsertion(String tag) {
        return "img".equals(tag) || "video".equals(tag);
    }

    private boolean isParagraph(String tag) {
        return "p".equals(tag);
    }

    /**
     * Accepts exactly two characters, 'h' followed by a digit from 1 to 6: "h3" passes, while
     * "h0", "h7" and "hr" do not.
     */
    private boolean isHeader(String tag) {
        if (tag == null || tag.length() != 2) {
            return false;
        }
        if (tag.charAt(0) != 'h') {
            return false;
        }
        char t1 = tag.charAt(1);
        return t1 > '0' && t1 < '7';
    }
}
