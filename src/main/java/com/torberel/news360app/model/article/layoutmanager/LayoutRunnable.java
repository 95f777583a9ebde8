/*
 * Extends the textcore layout runnable to rework the parsed article fragments in place before
 * layout. When a cover is wanted and the headline has a valid image, fragments duplicating that
 * image are removed, including inside lists, and a leading insertion run is moved below the first
 * paragraph. When a banner is wanted, a BannerFragment wrapped in insertion block markers is
 * inserted near the second paragraph, preformatted or list block end. BlockFragment markers bound
 * blocks throughout, and trimBlocks clears markers left dangling at list edges after each edit.
 */
package com.torberel.news360app.model.article.layoutmanager;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.managers.textcore.LayoutBuilder;
import com.torberel.news360app.model.deprecated.fragments.BlockFragment;
import com.torberel.news360app.model.deprecated.fragments.BlockFragment.BlockType;
import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.model.deprecated.fragments.ImageFragment;
import com.torberel.news360app.model.deprecated.fragments.InsertionFragment;
import com.torberel.news360app.model.deprecated.fragments.ListFragment;
import com.torberel.news360app.model.deprecated.fragments.MarkerTextFragment;
import com.torberel.news360app.model.deprecated.fragments.TextFragment;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LayoutRunnable extends com.torberel.news360app.managers.textcore.LayoutRunnable {

    /**
     * Both flags are set by LayoutManager from the request's options before the runnable runs.
     */
    private boolean isNeedCover;
    private boolean isNeedBanner;

    public LayoutRunnable(Headline headline, LayoutBuilder builder) {
        super(headline, builder);
    }

    public boolean isNeedCover() {
        return isNeedCover;
    }

    public void setNeedCover(boolean needCover) {
        isNeedCover = needCover;
    }

    public boolean isNeedBanner() {
        return isNeedBanner;
    }

    public void setNeedBanner(boolean needBanner) {
        isNeedBanner = needBanner;
    }

    @Override
    protected void afterParsing(List<Fragment> fragments) {
        super.afterParsing(fragments);

        // Null or empty results skip all article edits.
        if (fragments != null && !fragments.isEmpty()) {
            Headline headline = getHeadline();

            if (isNeedCover() && headline.getImage() != null && headline.getImage().isValid()) {
                removeDuplicateImages(fragments);
                moveFirstParagraph(fragments);
            }

            if (isNeedBanner()) {
                addBannerFragment(fragments);
            }
        }
    }

    private void removeDuplicateImages(List<Fragment> fragments) {
        removeDuplicateImages(fragments, getHeadline().getImage());
    }

    /**
     * The loop walks a copy so removeImageFragment can delete from fragments without breaking
     * iteration. List fragments are handled recursively, and trimBlocks runs at every nesting
     * level.
     */
    private void removeDuplicateImages(List<Fragment> fragments, NewsImage image) {
        List<Fragment> items = new ArrayList<>(fragments);

        for (Fragment fragment : items) {
            if (fragment instanceof ImageFragment) {
                ImageFragment imageFragment = (ImageFragment) fragment;

                if (image.isDuplicate(GApp.instance, imageFragment)) {
                    removeImageFragment(fragments, imageFragment);
                }
            }
            else if (fragment instanceof ListFragment) {
                ListFragment listFragment = (ListFragment) fragment;

                removeDuplicateImages(listFragment.fragments, image);
            }
        }

        trimBlocks(fragments);
    }

    /**
     * When the image is bounded on both sides by block markers or list edges, the Insertion marker
     * is removed from each neighbouring block so no empty insertion block is left. For example, in
     * [B1, Image, B2, T], index 1 has blocks on both sides, so B1 loses its Insertion start, B2
     * its Insertion end, and the image is dropped.
     */
    private void removeImageFragment(List<Fragment> fragments, ImageFragment fragment) {
        int index = fragments.indexOf(fragment);

        if (index != -1) {
            BlockFragment startFragment = getBlockFragment(fragments, index - 1);
            BlockFragment endFragment = getBlockFragment(fragments, index + 1);

            boolean firstIndex = (startFragment != null) || (index == 0);
            boolean lastIndex = (endFragment != null) || (index == fragments.size() - 1);

            if (firstIndex && lastIndex) {
                if (startFragment != null) {
                    startFragment.remove(BlockType.Insertion, true);
                }
                if (endFragment != null) {
                    endFragment.remove(BlockType.Insertion, false);
                }
            }

            fragments.remove(index);
        }
    }

    /**
     * Returns null for an out-of-range index or a non-block fragment, which lets callers treat
     * list edges specially.
     */
    private BlockFragment getBlockFragment(List<Fragment> fragments, int index) {
        if (index >= 0 && index < fragments.size()) {
            Fragment fragment = fragments.get(index);

            if (fragment instanceof BlockFragment) {
                return (BlockFragment) fragment;
            }
        }

        return null;
    }

    private void moveFirstParagraph(List<Fragment> fragments) {
        if (fragments != null && !fragments.isEmpty()) {
            Fragment first = fragments.get(0);

            if (first instanceof InsertionFragment && !((InsertionFragment) first).isPromo) {
                int start = getFirstTextFragmentIndex(fragments);

                if (start != -1) {
                    int end = getNextNonTextFragment(fragments, start);

                    // Works on a copy so that trimming the moved run does not alter fragments
                    // itself.
                    List<Fragment> items = new ArrayList<>(fragments.subList(0, start));
                    trimBlocks(items);

                    Fragment next = null;
                    // With no terminator after the first paragraph, the run is appended at the
                    // end.
                    int index = fragments.size();

                    if (end != -1) {
                        next = fragments.get(end);
                        index = end;
                    }

                    // All moved items lie before the target, so removing them shifts it left by
                    // their count; items.size() is read before wrapping adds a marker.
                    index -= items.size();

                    wrapInsertionFragments(items, next);

                    fragments.removeAll(items);
                    fragments.addAll(index, items);
                }

                // Cleans markers left at the list edges, even when no text fragment was found.
                trimBlocks(fragments);
            }
        }
    }

    private void addBannerFragment(List<Fragment> fragments) {
        int index = getBannerInsertionIndex(fragments);

        BannerFragment bannerFragment = new BannerFragment("Article");
        // A mutable list is needed because wrapInsertionFragments prepends to it.
        List<Fragment> items = new ArrayList<>(Arrays.asList(new Fragment[]{bannerFragment}));

        // When index equals the size, there is no following fragment, and the banner gets fresh
        // start and finish markers.
        Fragment fragment = (index < fragments.size()) ? fragments.get(index) : null;

        wrapInsertionFragments(items, fragment);
        fragments.addAll(index, items);
    }

    /**
     * If the following fragment is a block marker, it is split: a copy passed through
     * removeAllStart and given an Insertion start goes before the inserted items, and the original
     * passed through removeAllEnd and given an Insertion end stays after them. Otherwise new start
     * and finish markers surround the items.
     */
    private void wrapInsertionFragments(List<Fragment> fragments, Fragment fragment) {
        if (fragment instanceof BlockFragment) {
            BlockFragment blockFragment = (BlockFragment) fragment;
            BlockFragment startFragment = new BlockFragment(blockFragment);

            blockFragment.removeAllEnd();
            blockFragment.addBlock(BlockType.Insertion, false);

            startFragment.removeAllStart();
            startFragment.addBlock(BlockType.Insertion, true);

            fragments.add(0, startFragment);
        }
        else {
            addStartBlock(fragments);
            addFinishBlock(fragments);
        }
    }

    private void addStartBlock(List<Fragment> fragments) {
        BlockFragment fragment = new BlockFragment();
        fragment.addBlock(BlockType.Insertion, true);

        fragments.add(0, fragment);
    }

    private void addFinishBlock(List<Fragment> fragments) {
        BlockFragment fragment = new BlockFragment();
        fragment.addBlock(BlockType.Insertion, false);

        fragments.add(fragment);
    }

    /**
     * Returns the index of the second block ending a paragraph, preformatted block or list. For
     * example, such ends at 3, 7 and 12 give 7, a single end at 5 gives 5, and none gives 0.
     */
    private int getBannerInsertionIndex(List<Fragment> fragments) {
        int index = 0;
        int counter = 2;

        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);

            if (fragment instanceof BlockFragment) {
                BlockFragment blockFragment = (BlockFragment) fragment;

                if (blockFragment.containsEnd(BlockType.Paragraph) || blockFragment.containsEnd(BlockType.Preformatted) || blockFragment.containsEnd(BlockType.List)) {
                    index = i;
                    counter--;

                    if (counter == 0) {
                        break;
                    }
                }
            }
        }

        return index;
    }

    private int getFirstTextFragmentIndex(List<Fragment> fragments) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);

            if (isTextFragment(fragment)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Stops at the first block or insertion after index, or at text containing a newline, and
     * returns -1 if the list runs out first.
     */
    private int getNextNonTextFragment(List<Fragment> fragments, int index) {
        for (int i = index + 1; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);

            if (!isTextFragment(fragment) || containsLineSeparator(fragment)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Anything that is neither an insertion nor a block counts as text here, including list
     * fragments.
     */
    private boolean isTextFragment(Fragment fragment) {
        return !(fragment instanceof InsertionFragment) && !(fragment instanceof BlockFragment);
    }

    private boolean containsLineSeparator(Fragment fragment) {
        boolean result = false;

        if (fragment instanceof TextFragment) {
            TextFragment textFragment = (TextFragment) fragment;

            result = textFragment.text.contains("\n");
        }

        return result;
    }

    private void trimBlocks(List<Fragment> fragments) {
        trimStartBlocks(fragments);
        trimFinishBlocks(fragments);
        removeEmptyMarker(fragments);
    }

    /**
     * Counts leading markers and empty lists, then removes them back to front so the remaining
     * indices stay valid.
     */
    private void trimStartBlocks(List<Fragment> fragments) {
        int index = 0;

        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);

            if (fragment instanceof BlockFragment || isEmptyListFragment(fragment)) {
                index++;
            }
            else {
                break;
            }
        }

        for (int i = index - 1; i >= 0; i--) {
            fragments.remove(i);
        }
    }

    /**
     * index ends on the last element to keep, and everything after it is removed from the end.
     */
    private void trimFinishBlocks(List<Fragment> fragments) {
        int index = fragments.size() - 1;

        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);

            if (fragment instanceof BlockFragment || isEmptyListFragment(fragment)) {
                index--;
            }
            else {
                break;
            }
        }

        for (int i = fragments.size() - 1; i > index; i--) {
            fragments.remove(i);
        }
    }

    /**
     * A list reduced to a single MarkerTextFragment is emptied entirely.
     */
    private void removeEmptyMarker(List<Fragment> fragments) {
        if (fragments.size() == 1) {
            Fragment fragment = fragments.get(0);

            if (fragment instanceof MarkerTextFragment) {
                fragments.clear();
            }
        }
    }

    private boolean isEmptyListFragment(Fragment fragment) {
        return (fragment instanceof ListFragment && ((ListFragment) fragment).fragments.size() == 0);
    }
}
