/*
 * Holds a copy of the image list and a start index, set by setImages or restored from saved state,
 * and feeds them to a pager. Its adapter inflates one page per image, tagged with that image.
 * Pages whose image has data bind at once; the others start a load on a data holder created with
 * the view. Its imageLoaded callback finds the page by its tag and binds it. The page on screen is
 * what gets saved, and the loader is shut down with the view.
 */
package com.torberel.news360app.controller.article.gallery;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.ui.view.gif.GIFView;
import com.torberel.news360app.view.article.GalleryViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the article's images, starting at the one that was tapped. Images without a bitmap
 * are loaded through a data holder of its own, like the article loads them.
 */
public class ArticleImageGalleryFragment extends ArticleGalleryFragment implements BaseDataHolder.ImageLoadedListener {

    private static final String IMAGES_KEY = "images";
    private static final String INDEX_KEY = "index";

    /**
     * Starts empty, so without setImages the pager has zero pages.
     */
    private ArrayList<NewsImage> images = new ArrayList<NewsImage>();
    private int index;

    private GalleryViewPager viewPager;
    private BaseDataHolder imageLoader;

    /**
     * An index outside the list, as for a cover that is not in it by identity, opens the first
     * image.
     */
    public void setImages(List<NewsImage> images, int index) {
        // The list is copied, so later changes to the caller's list do not reach the pager.
        this.images = new ArrayList<NewsImage>(images);
        // Example: index 5 with three images opens image 0, and so does -1.
        this.index = index >= 0 && index < images.size() ? index : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // After recreation the saved list and index replace whatever setImages gave.
            images = savedInstanceState.getParcelableArrayList(IMAGES_KEY);
            index = savedInstanceState.getInt(INDEX_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(IMAGES_KEY, images);
        // While the pager exists its current page is saved, so recreation returns to the image
        // being viewed rather than the one first opened.
        outState.putInt(INDEX_KEY, viewPager != null ? viewPager.getCurrentItem() : index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_image_gallery, null);
        viewPager = (GalleryViewPager) view.findViewById(R.id.view_pager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An anonymous subclass gives this gallery its own loader, made per view and shut down in
        // onDestroyView.
        imageLoader = new BaseDataHolder() {};
        imageLoader.setImageLoadedListener(this);

        viewPager.setAdapter(new ImagePagerAdapter());
        // Passing false jumps to the start image without a scroll animation.
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (imageLoader != null) {
            // With the loader and pager dropped, late results bind nothing and new pages start no
            // loads.
            imageLoader.shutdown();
            imageLoader = null;
        }
        viewPager = null;
    }

    private void bindImage(View page, NewsImage image) {
        ImageView imageView = (ImageView) page.findViewById(R.id.image);
        GIFView gifView = (GIFView) page.findViewById(R.id.gif_view);

        // A GIF plays in the GIF view; otherwise the bitmap is shown.
        if (image.getGif() != null) {
            imageView.setVisibility(View.INVISIBLE);
            gifView.setVisibility(View.VISIBLE);
            gifView.setGifImage(image.getGif());
        } else {
            gifView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(image.getImage());
        }
        // The progress view is hidden once either view has been given content.
        page.findViewById(R.id.progress).setVisibility(View.GONE);
    }

    // BaseDataHolder.ImageLoadedListener
    @Override
    public void imageLoaded(BaseDataHolder dataHolder, NewsImage image, Exception e) {
        // Pages are tagged with their image, so a result for a page already destroyed is dropped.
        View page = viewPager != null ? viewPager.findViewWithTag(image) : null;
        if (page != null) {
            bindImage(page, image);
        }
        // Runs for every result, including errors and images whose page is no longer shown.
        image.clearImageIfMixedSoftReferenceImage();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NewsImage image = images.get(position);

            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.view_article_gallery_image, container, false);
            // imageLoaded finds pages by this tag, so the same NewsImage instance must be the one
            // handed to the loader.
            page.setTag(image);
            // The page is added to the container here, as PagerAdapter requires, and returned as
            // the key matched in isViewFromObject.
            container.addView(page);

            // With neither a bitmap nor a GIF, the page keeps its progress view until the load
            // result arrives. If the loader is already gone, the page stays that way.
            if (image.getImage() != null || image.getGif() != null) {
                bindImage(page, image);
            } else if (imageLoader != null) {
                // As in the article, the loaded bitmap is kept softly once it has been shown.
                image.setUseMixedSoftReferenceImage(true);
                imageLoader.loadImage(image);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view itself, so it is removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
