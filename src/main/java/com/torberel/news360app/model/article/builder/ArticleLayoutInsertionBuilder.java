/*
 * Turns article media fragments into layout insertions sized to fit the available width.
 * sliceInsertion receives the remaining fragment list and removes from its front what it consumes:
 * a promo image, a run of small images, a media collection, or a single image, video or banner.
 * Images and videos are first shrunk so their width fits both maxInsertionWidth and the value of
 * UIUtils.getMaximumTextureSize, and their height fits that texture value; a single image may then
 * be shown enlarged up to twice its width. Items in a row are scaled to one shared height so they
 * line up.
 */
package com.torberel.news360app.model.article.builder;

import android.content.Context;
import android.content.res.Resources;

import com.torberel.news360app.R;
import com.torberel.news360app.managers.textcore.LayoutInsertionBuilder;
import com.torberel.news360app.managers.textcore.insertions.ImageInsertion;
import com.torberel.news360app.managers.textcore.insertions.PromoInsertion;
import com.torberel.news360app.managers.textcore.insertions.VideoInsertion;
import com.torberel.news360app.model.article.BannerInsertion;
import com.torberel.news360app.model.article.MediaCollectionInsertion;
import com.torberel.news360app.model.article.ScrollableMediaCollectionInsertion;
import com.torberel.news360app.model.article.SmallImagesInsertion;
import com.torberel.news360app.model.article.layoutmanager.BannerFragment;
import com.torberel.news360app.model.deprecated.fragments.ImageFragment;
import com.torberel.news360app.model.deprecated.fragments.InsertionFragment;
import com.torberel.news360app.model.deprecated.fragments.VideoFragment;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.model.helper.V5ParseHelper;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.view.textcore.Insertion;

import java.util.ArrayList;
import java.util.List;

public class ArticleLayoutInsertionBuilder extends LayoutInsertionBuilder {

    /**
     * Limit on enlarging a single image: its view width may at most double, and never beyond
     * maxInsertionWidth.
     */
    private final static float MAX_IMAGE_SCALE = 2.0f;
    /**
     * Floor on a media collection's row height after it is shrunk to fit.
     */
    private static final int MEDIA_MIN_SIZE = 200;
    /**
     * An image is small when, on either axis, the larger of its size and max size is below this
     * value.
     */
    private static final int SMALL_IMAGE_MAX_SIZE = 150;

    /**
     * Widest that insertion content may be; narrower than layoutWidth when the article builder
     * subtracts text insets.
     */
    private final int maxInsertionWidth;

    private Context context;

    public ArticleLayoutInsertionBuilder(int layoutWidth, int maxInsertionWidth, Context context) {
        super(layoutWidth);

        this.maxInsertionWidth = maxInsertionWidth;

        this.context = context;
    }

    private Resources getResources() {
        return context.getResources();
    }

    @Override
    protected Insertion sliceInsertion(List<InsertionFragment> fragments) {
        Insertion insertion = null;
        // The list must be non-empty, since its first element is read without a check. Promo is
        // tested first, so a small promo image is never pulled into a small-image group.
        if (isPromoFragment(fragments.get(0))) {
            insertion = getPromoInsertion((ImageFragment) fragments.remove(0));
        } else if (hasSmallImageGroup(fragments)) {
            insertion = handleSmallImageGroup(fragments);
        } else if (hasMediaCollection(fragments)) {
            insertion = handleMediaCollection(fragments);
        } else {
            // Any other fragment is consumed alone; a fragment that is not an image, video or
            // banner is dropped, and null is returned.
            InsertionFragment fragment = fragments.remove(0);
            if (fragment instanceof ImageFragment) {
                insertion = getImageInsertion((ImageFragment) fragment);
            } else if (fragment instanceof VideoFragment) {
                insertion = getVideoInsertion((VideoFragment) fragment);
            } else if (fragment instanceof BannerFragment) {
                insertion = getBannerInsertion((BannerFragment)fragment);
            }
        }

        return insertion;
    }

    private MediaCollectionInsertion handleSmallImageGroup(List<InsertionFragment> fragments) {
        List<ImageFragment> smallImages = sliceSmallImageFragments(fragments);
        return getSmallImagesInsertion(smallImages);
    }

    private boolean hasMediaCollection(List<InsertionFragment> fragments) {
        // Media collections are currently never detected
        return false;
    }

    private MediaCollectionInsertion handleMediaCollection(List<InsertionFragment> fragments) {
        List<InsertionFragment> mediaFragments = sliceMediaFragments(fragments);
        return getMediaCollectionInsertion(mediaFragments);
    }

    private boolean hasSmallImageGroup(List<InsertionFragment> fragments) {
        // Only the head is tested; one small image already forms a group of one.
        if (fragments.size() > 0) {
            InsertionFragment fragment = fragments.get(0);
            return isSmallImageFragment(fragment);
        }

        return false;
    }

    private boolean isPromoFragment(InsertionFragment fragment) {
        return fragment instanceof ImageFragment && fragment.isPromo;
    }

    private boolean isMediaFragment(InsertionFragment fragment) {
        return fragment instanceof ImageFragment || fragment instanceof VideoFragment;
    }

    private boolean isSmallImageFragment(InsertionFragment fragment) {
        // Fragments that are not images are never small.
        if (fragment instanceof ImageFragment) {
            ImageFragment image = (ImageFragment) fragment;
            return isSmallImageFragment(image);
        }

        return false;
    }

    private boolean isSmallImageFragment(ImageFragment fragment) {
        // E.g. width 120 and maxWidth 0 with height 400 is small because its width is under 150,
        // while 300x300 with zero max sizes is not.
        int width = Math.max(fragment.width, fragment.maxWidth);
        int height = Math.max(fragment.height, fragment.maxHeight);
        return width < SMALL_IMAGE_MAX_SIZE || height < SMALL_IMAGE_MAX_SIZE;
    }

    /**
     * Consumes consecutive small images from the front; stops at the first non-small or promo
     * fragment or an empty list, where null fails the instanceof check.
     */
    private List<ImageFragment> sliceSmallImageFragments(List<InsertionFragment> fragments) {
        List<ImageFragment> smallImages = new ArrayList<ImageFragment>();

        InsertionFragment fragment = fragments.get(0);

        while (isSmallImageFragment(fragment) && !isPromoFragment(fragment)) {
            smallImages.add((ImageFragment) fragment);
            fragments.remove(0);

            fragment = fragments.size() > 0 ? fragments.get(0) : null;
        }

        return smallImages;
    }

    /**
     * Same front-consuming loop as the small-image slicer but takes any image or video; when the
     * list runs out, null fails the instanceof test and the loop ends.
     */
    private List<InsertionFragment> sliceMediaFragments(List<InsertionFragment> fragments) {
        List<InsertionFragment> mediaFragments = new ArrayList<InsertionFragment>();

        InsertionFragment fragment = fragments.get(0);

        while (isMediaFragment(fragment)) {
            mediaFragments.add(fragment);
            fragments.remove(0);

            fragment = fragments.size() > 0 ? fragments.get(0) : null;
        }

        return mediaFragments;
    }

    /**
     * Row height starts as the shortest item; width is the sum of the unscaled widths plus the
     * gaps. A fixed row wider than maxInsertionWidth has its height reduced by the overflow ratio,
     * then floored. E.g. items 400x300 and 600x200 with spacing 10 give height 200 and width 1010;
     * with maxInsertionWidth 800 the ratio 1.2625 gives 158, raised to 200.
     */
    private MediaCollectionInsertion getMediaCollectionInsertion(List<InsertionFragment> fragments) {
        List<Object> mediaContent = getMediaContent(fragments);

        int height = getMediaContentMinHeight(mediaContent);
        int spacing = getMediaContentSpacing(MediaCollectionInsertion.class);

        int width = getMediaContentWidth(mediaContent, spacing);
        boolean scrollable = isScrollableCollection(mediaContent, width);

        if (!scrollable) {
            float contentScale = width / (float) maxInsertionWidth;
            if (contentScale > 1.0f) {
                height = (int) (height / contentScale);
            }
        }

        // The floor is applied after shrinking, so it can override the fit-to-width height, as in
        // the example above.
        height = Math.max(height, MEDIA_MIN_SIZE);
        scaleContentToHeight(mediaContent, height);

        MediaCollectionInsertion insertion;

        Insertion.Frame frame = new Insertion.Frame(layoutWidth, height, false);
        if (scrollable) {
            insertion = new ScrollableMediaCollectionInsertion(mediaContent, frame);
        } else {
            insertion = new MediaCollectionInsertion(mediaContent, frame);
        }
        insertion.setHorizontalSpacing(spacing);

        return insertion;
    }

    /**
     * Order is kept and each fragment goes through the same shrink-to-fit as single media;
     * fragments that are neither image nor video are skipped.
     */
    private List<Object> getMediaContent(List<InsertionFragment> fragments) {
        List<Object> mediaContent = new ArrayList<Object>();
        for (InsertionFragment fragment : fragments) {
            if (fragment instanceof ImageFragment) {
                NewsImage image = getImage((ImageFragment) fragment);
                mediaContent.add(image);
            } else if (fragment instanceof VideoFragment) {
                Video video = getVideo((VideoFragment) fragment);
                mediaContent.add(video);
            }
        }

        return mediaContent;
    }

    /**
     * Both conditions must hold: more items than an integer resource threshold, and total width
     * above maxInsertionWidth times a fraction resource. Protected so subclasses can change the
     * rule.
     */
    protected boolean isScrollableCollection(List<Object> mediaContent, int width) {
        boolean sizeCondition = mediaContent.size() > getResources()
                .getInteger(R.integer.article_scrollable_collection_size_threshold);
        boolean widthCondition = width > maxInsertionWidth
                * getResources().getFraction(R.fraction.article_scrollable_collection_width_threshold, 1, 1);
        return sizeCondition && widthCondition;
    }

    /**
     * A list with no images or videos returns Integer.MAX_VALUE.
     */
    private int getMediaContentMinHeight(List<Object> mediaContent) {
        int minHeight = Integer.MAX_VALUE;
        for (Object media : mediaContent) {
            if (media instanceof NewsImage) {
                NewsImage image = (NewsImage) media;
                minHeight = Math.min(minHeight, image.getHeight());
            } else if (media instanceof Video) {
                Video video = (Video) media;
                minHeight = Math.min(minHeight, video.getHeight());
            }
        }

        return minHeight;
    }

    /**
     * Compares exact classes, so only SmallImagesInsertion itself gets the tighter spacing; any
     * other class, subclasses included, gets the default.
     */
    protected int getMediaContentSpacing(Class<? extends MediaCollectionInsertion> clazz) {
        if (clazz.equals(SmallImagesInsertion.class)) {
            return getResources().getDimensionPixelSize(R.dimen.article_insertions_horizontal_spacing_small);
        }

        return getResources().getDimensionPixelSize(R.dimen.article_insertions_horizontal_spacing);
    }

    protected int getMediaContentWidth(List<Object> mediaContent, int spacing) {
        int width = 0;
        for (Object media : mediaContent) {
            if (media instanceof NewsImage) {
                NewsImage image = (NewsImage) media;
                width += image.getWidth();
            } else if (media instanceof Video) {
                Video video = (Video) media;
                width += video.getWidth();
            }
        }

        // Spacing is added once per gap: widths 100, 120 and 80 with spacing 10 give 300 + 20 =
        // 320.
        if (mediaContent.size() > 1) {
            width += spacing * (mediaContent.size() - 1);
        }

        return width;
    }

    /**
     * Every image is scaled to the shortest image's height, which also becomes the frame height;
     * the slicer always supplies at least one image, so height never stays at Integer.MAX_VALUE.
     */
    private SmallImagesInsertion getSmallImagesInsertion(List<ImageFragment> fragments) {
        List<NewsImage> images = new ArrayList<NewsImage>();
        int height = Integer.MAX_VALUE;
        for (ImageFragment fragment : fragments) {
            NewsImage image = getImage(fragment);
            height = Math.min(height, image.getHeight());
            images.add(image);
        }
        scaleContentToHeight(images, height);

        Insertion.Frame frame = new Insertion.Frame(layoutWidth, height, false);
        SmallImagesInsertion insertion = new SmallImagesInsertion(images, frame);
        insertion.setHorizontalSpacing(getMediaContentSpacing(insertion.getClass()));

        return insertion;
    }

    /**
     * Changes each image or video in place to the target height, scaling width by the same factor
     * and rounding up; e.g. 300x200 at height 150 gives scale 0.75 and 225x150. Other object types
     * are left unchanged.
     */
    private void scaleContentToHeight(List<? extends Object> mediaContent, int height) {
        for (Object media : mediaContent) {
            if (media instanceof NewsImage) {
                NewsImage image = (NewsImage) media;
                float scale = height / (float) image.getHeight();
                int width = (int) Math.ceil(image.getWidth() * scale);
                int imageHeight = (int) Math.ceil(image.getHeight() * scale);
                image.setSize(width, imageHeight);
            } else if (media instanceof Video) {
                Video video = (Video) media;
                float scale = height / (float) video.getHeight();
                int width = (int) Math.ceil(video.getWidth() * scale);
                int videoHeight = (int) Math.ceil(video.getHeight() * scale);
                video.setSize(width, videoHeight);
            }
        }
    }

    private PromoInsertion getPromoInsertion(ImageFragment imageFragment) {
        // Promo sizes are converted from dip to pixels; the frame takes the converted height, and
        // the converted width goes to setPromoImageWidth.
        NewsImage image = NewsImage.fromFragment(imageFragment, false);
        int width = (int) UIUtils.convertDipToPixels(image.getWidth() / 1);
        int height = (int) UIUtils.convertDipToPixels(image.getHeight() / 1);

        Insertion.Frame frame = new Insertion.Frame(layoutWidth, height, false);
        PromoInsertion insertion = new PromoInsertion(image, imageFragment.href, frame);
        insertion.setPromoImageWidth(width);
        insertion.setGravity(imageFragment.gravity);

        // A second image built with the flag set to true is attached through setSelectedImage only
        // when it is non-null.
        NewsImage selectedImage = NewsImage.fromFragment(imageFragment, true);
        if (selectedImage != null) {
            insertion.setSelectedImage(selectedImage);
        }

        return insertion;
    }

    private BannerInsertion getBannerInsertion(BannerFragment fragment) {
        // Banner size comes from resources, not the fragment; the frame spans the layout width
        // while the banner width is passed separately.
        int width = getResources().getDimensionPixelSize(R.dimen.article_banner_width);
        int height = getResources().getDimensionPixelSize(R.dimen.article_banner_height);

        Insertion.Frame frame = new Insertion.Frame(layoutWidth, height, false);
        return new BannerInsertion(frame, width, fragment.getPosno());
    }

    private VideoInsertion getVideoInsertion(VideoFragment fragment) {
        // Frame height is the video height after getVideo shrinks it; videos are never enlarged.
        Video video = getVideo(fragment);
        Insertion.Frame frame = new Insertion.Frame(layoutWidth, video.getHeight(), false);
        VideoInsertion insertion = new VideoInsertion(video, frame);

        return insertion;
    }

    private ImageInsertion getImageInsertion(ImageFragment fragment) {
        // After getImage shrinks the image to fit, only the view width and frame height may grow;
        // the NewsImage keeps its size. E.g. 300x200 with maxInsertionWidth 800 gets scale
        // min(600, 800) / 300 = 2, giving 600x400.
        NewsImage image = getImage(fragment);
        int width = image.getWidth();
        int height = image.getHeight();

        float scale = getViewScaleX(width);
        // A scale at or below 1 leaves the size unchanged.
        if (scale > 1.0f) {
            width = (int) Math.ceil(width * scale);
            height = (int) Math.ceil(height * scale);
        }

        Insertion.Frame frame = new Insertion.Frame(layoutWidth, height, false);
        ImageInsertion insertion = new ImageInsertion(image, frame);
        insertion.setViewWidth(width);

        return insertion;
    }

    private float getViewScaleX(int width) {
        float scaledWidth = width * MAX_IMAGE_SCALE;
        int maxWidth = maxInsertionWidth;
        return Math.min(scaledWidth, maxWidth) / width;
    }

    private Video getVideo(VideoFragment fragment) {
        // The fragment URL is set as both url and stream url; a poster, when the fragment has one,
        // gets the same shrunk size as the video.
        Video video = new Video();

        int width = fragment.width;
        int height = fragment.height;

        float scale = getMediaScaleFactor(width, height);
        if (scale < 1.0f) {
            width = (int) Math.ceil(width * scale);
            height = (int) Math.ceil(height * scale);
        }

        video.setSize(width, height);
        video.setUrl(fragment.url);
        video.setStreamUrl(fragment.url);
        video.setTypeFromUrl();

        if (fragment.posterUrl != null) {
            String posterUrl = V5ParseHelper.fixImageSchemeIfNeeded(fragment.posterUrl);
            VideoPoster videoPoster = new VideoPoster(posterUrl);
            videoPoster.setSize(width, height);

            video.addPoster(videoPoster);
        }

        return video;
    }

    private NewsImage getImage(ImageFragment fragment) {
        NewsImage image = NewsImage.fromFragment(fragment, false);

        int width = image.getWidth();
        int height = image.getHeight();

        float scale = getMediaScaleFactor(width, height);
        // Unlike getVideo, setSize is called only when shrinking, so an image that fits keeps the
        // size fromFragment gave it.
        if (scale < 1.0f) {
            width = (int) Math.ceil(width * scale);
            height = (int) Math.ceil(height * scale);

            image.setSize(width, height);
        }

        return image;
    }

    private float getMediaScaleFactor(int w, int h) {
        // The height limit is checked on the height after width scaling, and the two factors
        // multiply. E.g. with maxInsertionWidth 1000 and a texture value of 2048, a 2000x6000
        // image gets scaleX 0.5, height 3000, scaleY about 0.683 and a total near 0.341, about
        // 683x2048.
        float scaleX = getMediaScaleX(w);

        int newHeight = (int) Math.ceil(h * scaleX);
        float scaleY = getMediaScaleY(newHeight);

        return scaleX * scaleY;
    }

    private float getMediaScaleX(int width) {
        // The cap is at most the width itself, so this factor never exceeds 1.
        int bitmapWidth = Math.min(Math.min(width, maxInsertionWidth), UIUtils.getMaximumTextureSize());
        return bitmapWidth / (float) width;
    }

    private float getMediaScaleY(int height) {
        // Only the texture value limits height, so this factor also never exceeds 1.
        float bitmapHeight = Math.min(height, UIUtils.getMaximumTextureSize());
        return bitmapHeight / (float) height;
    }

}
