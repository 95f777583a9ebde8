/*
 * Turns an HTML string into a tree of fragments by acting as the listener of an HtmlParser. The
 * stack starts with one root list, and each list tag pushes the child list of a new ListFragment
 * that its end tag pops, so nested lists become nested groups. Text receives a copy of the current
 * TextStyle, pending block boundaries are flushed just before the next text or insertion, and list
 * item text is buffered until the item ends.
 */
package com.torberel.news360app.model.deprecated.fragments;

import android.util.Log;

import com.torberel.news360app.tools.parser.Parser;
import com.torberel.news360app.tools.parser.html.HtmlParser;
import com.torberel.news360app.tools.parser.html.HtmlResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;

public class Fragmentator implements Parser.ParserListener {

    private static final boolean DEBUG = false;

    private final static String LIST_ITEM_MARKER = "  " + '\u2022' + "  ";

    /**
     * Set by the first header start and the first footer start, and cleared by any header or
     * footer end. startDocument does not reset the handled flags, so they carry over to later
     * parses on the same instance.
     */
    private boolean isPromo;
    private boolean isHeaderHandled;
    private boolean isFooterHandled;

    private TextStyle style;
    /**
     * Boundaries collected since the last text or insertion; it is replaced by a fresh instance
     * each time it is emitted.
     */
    private BlockFragment blockFragment = new BlockFragment();

    private MarkerTextFragment markerTextFragment;

    private final Stack<List<Fragment>> fragmentsStack = new Stack<List<Fragment>>();

    /**
     * Returns the list on top of the stack, which is the root list once every list tag has closed,
     * or null after error has cleared the stack.
     */
    public List<Fragment> getHtmlFragments(String data) {
        Parser parser = new HtmlParser(this);
        parser.parse(data);

        return getFragments();
    }

    private List<Fragment> getFragments() {
        return fragmentsStack.size() > 0
                ? fragmentsStack.peek()
                : null;
    }

    // region ParserListener

    @Override
    public void startDocument() {
        fragmentsStack.clear();
        fragmentsStack.add(new ArrayList<Fragment>());

        this.style = new TextStyle();
    }

    @Override
    public void startElement(String tag, Attributes attributes) {
        handleStartElement(tag, attributes);
    }

    @Override
    public void characters(String ch) {
        handleText(ch);
    }

    /**
     * Null or empty text adds nothing and does not flush pending blocks.
     */
    private void handleText(String text) {
        if(text == null || text.length() <= 0){
            return;
        }

        handleBlockFragment();
        TextFragment fragment = createTextFragment(text);
        if (markerTextFragment != null) {
            markerTextFragment.fragments.add(fragment);
        } else {
            getFragments().add(fragment);
        }
    }

    private TextFragment createTextFragment(String text){
        // The style is copied so that later tag changes to the shared style do not alter fragments
        // already emitted.
        return new TextFragment(text, new TextStyle(style));
    }

    private void handleBlockFragment() {
        // An empty block set is not emitted, so consecutive text runs without boundaries get no
        // BlockFragment between them.
        if (blockFragment.outerBlocks.size() > 0) {
            getFragments().add(blockFragment);
            blockFragment = new BlockFragment();
        }
    }

    @Override
    public void endElement(String tag) {
        // End tags are lowercased before matching, while start tags are passed on as received.
        handleEndElement(tag.toLowerCase());
    }

    @Override
    public void endDocument() {
        postProcessFragments();
    }

    @Override
    public void error(Exception e) {
        Log.w("Parser", "error()", e);
        fragmentsStack.clear();
    }

    // endregion

    void postProcessFragments() {}

    void handleStartElement(String tag, Attributes attributes) {
        // Line-break tags become a newline text fragment and receive no other handling.
        if (HtmlResolver.getInstance().isNewLineTag(tag)) {
            handleText("\n");
            return;
        }

        // checkPromoTag returns false in every case, so the block, list and style steps below
        // always run.
        if (checkPromoTag(tag, true)) {
            return;
        }

        checkBlockTag(tag, true);
        checkListTag(tag, true);
        checkListItemTag(tag, true);

        // Style tags such as "b" or "a" stop here; any other tag is offered as an image or video
        // insertion.
        if (style.addStyle(tag, attributes)) {
            return;
        }

        handleInsertion(tag, attributes);
    }

    boolean checkPromoTag(String tag, boolean isStart) {
        boolean isHeader = isHeaderTag(tag);
        boolean isFooter = isFooterTag(tag);
        if (isHeader || isFooter) {
            if (isStart) {
                if (isHeader) {
                    if (!isHeaderHandled) {
                        isHeaderHandled = true;
                        isPromo = true;
                    }
                } else if (isFooter) {
                    if (!isFooterHandled) {
                        isFooterHandled = true;
                        isPromo = true;
                    }
                }
            } else {
                isPromo = false;
            }

            return false;
        }
        return false;
    }


    boolean isHeaderTag(String tag) {
        return "header".equals(tag);
    }

    boolean isFooterTag(String tag) {
        return "footer".equals(tag);
    }


    void checkBlockTag(String tag, boolean isStart) {
        if (isPromo) {
            return;
        }

        if (isStart) {
            // A block start at the very beginning of the root list is dropped, so the output does
            // not open with a boundary. Inside a nested list the start is always kept.
            if (fragmentsStack.size() > 1 || getFragments().size() > 0) {
                blockFragment.addBlock(tag, true);
            }
        } else {
            blockFragment.addBlock(tag, false);
        }
    }

    void checkListItemTag(String tag, boolean isStart) {
        if (HtmlResolver.getInstance().isListItemTag(tag)) {
            if (isStart) {
                // A new item start replaces any open item object; only endListItem adds an item to
                // the output.
                markerTextFragment = new MarkerTextFragment(LIST_ITEM_MARKER);
            } else {
                endListItem();
            }
        }
    }

    /**
     * A list item ends with a newline fragment; without an open marker there is nothing to end.
     */
    private void endListItem() {
        if (markerTextFragment != null) {
            markerTextFragment.fragments.add(createTextFragment("\n"));
            getFragments().add(markerTextFragment);
            markerTextFragment = null;
        }
    }

    void checkListTag(String tag, boolean isStart) {
        if (HtmlResolver.getInstance().isListTag(tag)) {
            if (isStart) {
                // An open list item is emitted before its nested list so its text keeps its place.
                endListItem();
                // The group is added to the current list before its child list is pushed, so it
                // sits where the list started.
                GroupFragment fragment = new ListFragment();
                getFragments().add(fragment);
                fragmentsStack.push(fragment.fragments);

            } else {
                fragmentsStack.pop();
            }
        }
    }

    void handleEndElement(final String tag) {
        if (checkPromoTag(tag, false)) {
            return;
        }

        checkBlockTag(tag, false);
        checkListItemTag(tag, false);
        checkListTag(tag, false);

        style.removeStyle(tag);
    }

    private void handleInsertion(String tag, Attributes atts) {
        InsertionFragment insertion = InsertionFragment.createInsertionFragment(tag);
        if (insertion == null) {
            return;
        }

        // While promo tracking is on, insertions are flagged, and an image inside a link takes
        // that link's href.
        insertion.isPromo = this.isPromo;
        insertion.href = style.href;
        if (atts != null) {
            insertion.fill(atts);
        }

        // Invalid results are dropped, for example an image with no src.
        if (insertion.isValid()) {
            // Pending boundaries are flushed only before the first of several consecutive
            // insertions, so a run of images stays adjacent with no BlockFragment between them.
            if (getFragments().size() == 0 || !(getFragments().get(getFragments().size() - 1) instanceof InsertionFragment)) {
                handleBlockFragment();
            }

            getFragments().add(insertion);
        }
    }
}
