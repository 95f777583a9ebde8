/*
 * Holds a promo entry for the Insertion base class: a default image and an action href, both fixed
 * at construction, plus a selected image, a gravity and an image width that callers may change
 * later. The getters only return what is stored. No fallback from the selected image to the
 * default image happens here.
 */
package com.torberel.news360app.managers.textcore.insertions;

import android.view.Gravity;

import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.ui.view.textcore.Insertion;

public class PromoInsertion extends Insertion {

    private final NewsImage defaultImage;
    private final String actionHref;

    /**
     * Null until setSelectedImage is called; it is kept apart from defaultImage.
     */
    private NewsImage selectedImage;
    /**
     * Starts as Gravity.CENTER, so a promo whose gravity is never set still has a valid Android
     * gravity value.
     */
    private int gravity = Gravity.CENTER;
    /**
     * Stays 0 until setPromoImageWidth is called.
     */
    private int promoImageWidth;

    public PromoInsertion(NewsImage defaultImage, String actionHref, Frame frame) {
        super(frame);
        this.defaultImage = defaultImage;
        this.actionHref = actionHref;
    }


    public String getActionHref() {
        return actionHref;
    }

    public NewsImage getDefaultImage() {
        return defaultImage;
    }

    public void setSelectedImage(NewsImage selectedImage) {
        this.selectedImage = selectedImage;
    }

    public NewsImage getSelectedImage() {
        return selectedImage;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    public void setPromoImageWidth(int promoImageWidth) {
        this.promoImageWidth = promoImageWidth;
    }

    public int getPromoImageWidth() {
        return promoImageWidth;
    }
}
