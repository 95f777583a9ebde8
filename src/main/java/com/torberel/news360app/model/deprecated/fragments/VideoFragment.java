/*
 * Video insertion holding its size, its source URL and its poster image URL.
 */
package com.torberel.news360app.model.deprecated.fragments;

import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;

import org.xml.sax.Attributes;

public class VideoFragment extends InsertionFragment {

    public int width;
    public int height;
    public String url;
    public String posterUrl;

    public void fill(Attributes atts) {
        this.width = getIntValue(atts, "width");
        this.height = getIntValue(atts, "height");
        // If either size is missing or zero, both are replaced by 320 by 240 dip converted to
        // pixels, so a given width without a height is discarded.
        if(width == 0 || height == 0){
            width = (int)UIUtils.convertDipToPixels(320);
            height = (int)UIUtils.convertDipToPixels(240);
        }
        this.url = atts.getValue("src");
        this.posterUrl = atts.getValue("poster");
    }

    /**
     * A video is usable whenever it has a non-empty src.
     */
    public boolean isValid(){
        return !StringUtil.isNullOrEmpty(url);
    }
}
