// Stand-in for the Google Mobile Ads SDK (the served one needs basement 8.4.0): only the members this app calls.
package com.google.android.gms.ads;

/**
 * The ad slot sizes the app asks for, in dp.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
