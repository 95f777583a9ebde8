/*
 * Builds the request address for one image and treats any non-null response body as success. The
 * constructor used fixes a Type, and url() appends query arguments only for image-CDN addresses.
 * These are width and height, those plus a mode, or a named size chosen from the requested
 * ImageSize, the screen density and the image's own dimensions, and then always a format. Other
 * addresses pass through unchanged.
 */
package com.torberel.news360app.model.command.binary;

import android.content.Context;

import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.UIUtils;

import java.util.Locale;

/**
 * Retrieves image data.
 */
public class ImageCommand extends Command {

    /**
     * Set only by the constructors and setType; WITHOUTSIZE adds no size arguments, only the
     * format.
     */
    public enum Type {
        WITHSIZE, WITHOUTSIZE, WITHMODE, WITH_MNEMONIC_SIZE
    }

    public enum ImageServerSize {
        SMALL, MEDIUM, LARGE, XLARGE, XXLARGE, ORIGINAL;

        /**
         * Indexes 0 to 5 map to the constants in declaration order; any other index returns null.
         */
        public static ImageServerSize imageServerSizeFromIndex(int index) {
            ImageServerSize result = null;
            switch (index) {
                case 0:
                    result = SMALL;
                    break;
                case 1:
                    result = MEDIUM;
                    break;
                case 2:
                    result = LARGE;
                    break;
                case 3:
                    result = XLARGE;
                    break;
                case 4:
                    result = XXLARGE;
                    break;
                case 5:
                    result = ORIGINAL;
                    break;
            }
            return result;
        }

        public String sizeName() {
            String result = "small";
            switch (this) {
                case SMALL:
                    result = "small";
                    break;
                case MEDIUM:
                    result = "medium";
                    break;
                case LARGE:
                    result = "large";
                    break;
                case XLARGE:
                    result = "xlarge";
                    break;
                case XXLARGE:
                    result = "xxlarge";
                    break;
                case ORIGINAL:
                    result = "original";
            }
            return result;
        }

        /**
         * ORIGINAL has no case and returns null, which shouldUseOriginalSize reads as no limit.
         */
        public Size sizeValue() {
            Size result = null;
            switch (this) {
                case SMALL:
                    result = new Size(100, 100);
                    break;
                case MEDIUM:
                    result = new Size(300, 300);
                    break;
                case LARGE:
                    result = new Size(600, 600);
                    break;
                case XLARGE:
                    result = new Size(1200, 1200);
                    break;
                case XXLARGE:
                    result = new Size(2400, 2400);
                    break;
            }
            return result;
        }
    }

    public enum ImageSize {
        SMALL, MEDIUM, LARGE, XLARGE, ORIGINAL;

        /**
         * Indexes 0 to 4 map in declaration order; other indexes return null.
         */
        public static ImageSize imageSizeFromIndex(int index) {
            ImageSize result = null;
            switch (index) {
                case 0:
                    result = SMALL;
                    break;
                case 1:
                    result = MEDIUM;
                    break;
                case 2:
                    result = LARGE;
                    break;
                case 3:
                    result = XLARGE;
                    break;
                case 4:
                    result = ORIGINAL;
                    break;
            }
            return result;
        }
    }

    private Type type;
    private Image image;
    private int width;
    private int height;
    private int mode;
    private ImageSize size;

    /**
     * The other constructors chain here and then overwrite type, so the last assignment decides
     * it.
     */
    public ImageCommand(Image image) {
        super();
        this.image = image;
        type = Type.WITHOUTSIZE;
    }

    public ImageCommand(Image image, int width, int height) {
        this(image);

        this.width = width;
        this.height = height;

        type = Type.WITHSIZE;
    }

    /**
     * Chains through the width/height constructor, so type is WITHSIZE first and then WITHMODE.
     */
    public ImageCommand(Image image, int width, int height, int mode) {
        this(image, width, height);

        this.mode = mode;

        type = Type.WITHMODE;
    }

    /**
     * width, height and mode stay 0; only size matters for this type.
     */
    public ImageCommand(Image image, ImageSize size) {
        this(image);

        this.size = size;

        type = Type.WITH_MNEMONIC_SIZE;
    }

    public Type getType() {
        return type;
    }

    protected void setType(Type type) {
        this.type = type;
    }

    public Image getImage() {
        return image;
    }

    protected void setImage(Image image) {
        this.image = image;
    }

    public int getWidth() {
        return width;
    }

    protected void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    protected void setHeight(int height) {
        this.height = height;
    }

    public int getMode() {
        return mode;
    }

    protected void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Any non-null payload, even an empty array, counts as success; the bytes are not examined.
     */
    @Override
    public boolean processData(byte[] data) {
        return data != null;
    }

    /**
     * Final, so subclasses change the address by overriding url(); the statistics action uses the
     * same string.
     */
    @Override
    public final String url(Context context) {
        return url();
    }

    @Override
    public String getStatisticsAction() {
        return url();
    }

    @Override
    public void onExecuted(long timeSpent) {
    }

    @Override
    public float getCacheInterval() {
        return 3600;
    }

    @Override
    public String getStatisticsGroup() {
        return "image";
    }

    /**
     * A null image URL is returned as null. For a CDN URL the arguments are joined with "&", e.g.
     * WITHSIZE 320x240 yields url + "&width=320&height=240&format=webp" when
     * SUPPORT_JELLY_BEAN_MR2 is set.
     */
    protected String url() {
        String url = getImage().getUrl();
        if (url != null) {
            // if image cdn, generate url with arguments, otherwise don't change url
            if (GlobalDefs.isImageCDN(url)) {
                switch (getType()) {
                    case WITHMODE:
                        // Locale.US keeps the %d digits in ASCII whatever the device locale.
                        url = String.format(Locale.US, "%s&width=%d&height=%d&mode=%d", url, width, height, mode);
                        break;
                    case WITHSIZE:
                        url = String.format(Locale.US, "%s&width=%d&height=%d", url, width, height);
                        break;
                    case WITH_MNEMONIC_SIZE:
                        url = String.format(Locale.US, "%s&size=%s", url, sizeName(size));
                        break;
                }
                url += "&format=" + getFormat();
            }
        }
        return url;
    }

    private String getFormat() {
        // webp when SUPPORT_JELLY_BEAN_MR2 is set, otherwise jpeg; logos switch to png only in the
        // jpeg case.
        String format = !Constants.SUPPORT_JELLY_BEAN_MR2 ? "jpeg" : "webp";
        if (image.getType() == Image.Type.LOGO && !Constants.SUPPORT_JELLY_BEAN_MR2) {
            format = "png";
        }
        return format;
    }

    /**
     * Falls back to ORIGINAL when the image already fits the chosen bucket, e.g. a 250x200 image
     * mapped to MEDIUM (300x300) requests "original".
     */
    private String sizeName(ImageSize size) {
        ImageServerSize imageSize = serverSize(size);
        if (shouldUseOriginalSize(imageSize)) {
            imageSize = ImageServerSize.ORIGINAL;
        }
        return imageSize.sizeName();
    }

    public static ImageServerSize serverSize(ImageSize size) {
        // The SMALL start value is replaced in every case.
        ImageServerSize result = ImageServerSize.SMALL;

        // True when one dip is at least 1.5 pixels; then each size moves one bucket up. For
        // example, LARGE (ordinal 2) becomes index 3, XLARGE, and XLARGE becomes XXLARGE, so the
        // computed index stays within 0 to 4.
        boolean retinaFlag = UIUtils.convertDipToPixels(1) >= 1.5;

        // size must not be null, since switching on a null enum throws NullPointerException.
        switch (size) {
            case SMALL:
            case MEDIUM:
            case LARGE:
            case XLARGE:
                result = ImageServerSize.imageServerSizeFromIndex(size.ordinal() + (retinaFlag ? 1 : 0));
                break;
            case ORIGINAL:
                result = ImageServerSize.ORIGINAL;
                break;
        }

        return result;
    }

    private boolean shouldUseOriginalSize(ImageServerSize imageServerSize) {
        Size size = imageServerSize.sizeValue();
        // original size has no size limit
        if (size == null) {
            return false;
        }
        // Both dimensions must be known (above 0) and fit; an image with a width or height of 0
        // keeps the bucket.
        return (image.getWidth() > 0 && image.getWidth() <= size.getWidth()) &&
                (image.getHeight() > 0 && image.getHeight() <= size.getHeight());
    }
}
