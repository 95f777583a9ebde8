/*
 * Image insertion filled from img tag attributes: its size and size limits, its alignment as a
 * Gravity value, and an optional content-hash UUID.
 */
package com.torberel.news360app.model.deprecated.fragments;

import android.view.Gravity;

import com.torberel.news360app.tools.StringUtil;

import java.util.UUID;

import org.xml.sax.Attributes;

public class ImageFragment extends InsertionFragment {

    public int width;
    public int height;
    public int maxWidth;
    public int maxHeight;

    public String mimeType;
    public String alt;

    public String src;
    public String srcSelected;

    public int gravity = Gravity.LEFT;

    public UUID duplicateId;

    public void fill(Attributes atts) {
        this.width = getIntValue(atts, "width");
        this.height = getIntValue(atts, "height");
        this.maxWidth = getIntValue(atts, "maxwidth");
        this.maxHeight = getIntValue(atts, "maxheight");

        this.mimeType = atts.getValue("mimetype");
        this.alt = atts.getValue("alt");

        this.src = atts.getValue("src");
        this.srcSelected = atts.getValue("data-selected");

        String contentHash = atts.getValue("data-content-hash");
        if(contentHash != null){
            // UUID.fromString throws IllegalArgumentException on a value that is not in UUID form.
            this.duplicateId = UUID.fromString(contentHash);
        }

        String sAlign = atts.getValue("align");
        // An absent align keeps LEFT, and any value other than center or right also gives LEFT.
        if (sAlign != null) {
            if ("center".equals(sAlign)) {
                this.gravity = Gravity.CENTER;
            } else if ("right".equals(sAlign)) {
                this.gravity = Gravity.RIGHT;
            } else {
                this.gravity = Gravity.LEFT;
            }
        }
    }

    public boolean isValid(){
        // Needs a source and one complete size pair. Width 300 with height 200 passes, but width
        // 300 alone fails unless both max sizes are positive.
        return !StringUtil.isNullOrEmpty(src) && ((width > 0 && height > 0) || (maxWidth > 0 && maxHeight > 0));
    }
}
