/*
 * A value describing one layout request: width, insets, font size and four feature flags. It
 * serves as the key in LayoutContainer's map, so equals and hashCode use every field, and requests
 * that differ in any field get separately cached layouts.
 */
package com.torberel.news360app.model.article.layoutmanager;

import com.torberel.news360app.settings.FontSize;

public class LayoutOptions {

    private int width;
    private int leftInset;
    private int rightInset;

    private FontSize fontSize;

    private boolean isNeedCover;
    private boolean isNeedOpenWeb;
    private boolean isNeedContinueReading;
    private boolean isNeedBanner;

    /**
     * The single inset value is used for both the left and the right inset.
     */
    public LayoutOptions(int width, int inset, FontSize fontSize, boolean isNeedCover, boolean isNeedOpenWeb, boolean isNeedContinueReading, boolean isNeedBanner) {
        this.width = width;
        this.leftInset = inset;
        this.rightInset = inset;
        this.fontSize = fontSize;
        this.isNeedCover = isNeedCover;
        this.isNeedOpenWeb = isNeedOpenWeb;
        this.isNeedContinueReading = isNeedContinueReading;
        this.isNeedBanner = isNeedBanner;
    }

    //**********************************************************************************************
    // Getters & Setters
    //**********************************************************************************************

    public int getWidth() {
        return width;
    }

    public int getLeftInset() {
        return leftInset;
    }

    public int getRightInset() {
        return rightInset;
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public boolean isNeedCover() {
        return isNeedCover;
    }

    public boolean isNeedOpenWeb() {
        return isNeedOpenWeb;
    }

    public boolean isNeedContinueReading() {
        return isNeedContinueReading;
    }

    public boolean isNeedBanner() {
        return isNeedBanner;
    }

    //**********************************************************************************************
    // Object
    //**********************************************************************************************

    @Override
    public boolean equals(Object object) {
        // Two options are equal only when all ints and flags match and both refer to the same
        // FontSize object, since fontSize is compared with == rather than equals.
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        LayoutOptions that = (LayoutOptions) object;

        if (width != that.width) return false;
        if (leftInset != that.leftInset) return false;
        if (rightInset != that.rightInset) return false;
        if (isNeedCover != that.isNeedCover) return false;
        if (isNeedOpenWeb != that.isNeedOpenWeb) return false;
        if (isNeedContinueReading != that.isNeedContinueReading) return false;
        if (isNeedBanner != that.isNeedBanner) return false;
        return fontSize == that.fontSize;

    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash over the same fields as equals, with each flag adding
        // 1 or 0. fontSize must be non-null here because its hashCode is called directly.
        int result = width;
        result = 31 * result + leftInset;
        result = 31 * result + rightInset;
        result = 31 * result + fontSize.hashCode();
        result = 31 * result + (isNeedCover ? 1 : 0);
        result = 31 * result + (isNeedOpenWeb ? 1 : 0);
        result = 31 * result + (isNeedContinueReading ? 1 : 0);
        result = 31 * result + (isNeedBanner ? 1 : 0);

        return result;
    }
}
