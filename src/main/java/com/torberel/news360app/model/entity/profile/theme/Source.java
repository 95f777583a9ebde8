/*
 * A Tag subtype holding six boolean display and permission flags. The parcel constructor and
 * writeToParcel move the flags as single bytes after Tag's data, in the same fixed order, so a
 * reader and writer stay aligned only while both lists match. Everything outside parceling is
 * plain getter and setter access to the flags.
 */
package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;
import android.os.Parcelable;

public class Source extends Tag {
    
    private static final long serialVersionUID = 2079969892862424060L;

    private boolean fullTextAllowed;
    private boolean showFullText;
    private boolean saveFullTextAllowed; 
    private boolean showReaderWithArticle; 
    private boolean showReaderInWebView;
    private boolean featured;
    
    public static final Parcelable.Creator<Source> CREATOR = new Parcelable.Creator<Source>() {

        @Override
        public Source createFromParcel(Parcel parcel) {
            return new Source(parcel);
        }

        @Override
        public Source[] newArray(int size) {
            return new Source[size];
        }
    };        
    
    public Source() {
        super();
        
    }
    
    public Source(long id) {
        super(id);
    }
    
    /**
     * Any nonzero byte reads as true, and writeToParcel only writes 1 or 0. The six reads must
     * keep the order of the six writes below, because adding, removing or reordering one shifts
     * every later flag.
     */
    protected Source(Parcel parcel) {
        super(parcel);
        fullTextAllowed = parcel.readByte() != 0;
        showFullText = parcel.readByte() != 0;
        saveFullTextAllowed = parcel.readByte() != 0;
        showReaderWithArticle = parcel.readByte() != 0;
        showReaderInWebView = parcel.readByte() != 0;
        featured = parcel.readByte() != 0;    
    }
    
    /**
     * Tag's data goes first, then one byte per flag, true as 1 and false as 0, matching the reads
     * in the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte)(fullTextAllowed ? 1 : 0));
        dest.writeByte((byte)(showFullText ? 1 : 0));
        dest.writeByte((byte)(saveFullTextAllowed ? 1 : 0));
        dest.writeByte((byte)(showReaderWithArticle ? 1 : 0));
        dest.writeByte((byte)(showReaderInWebView ? 1 : 0));
        dest.writeByte((byte)(featured ? 1 : 0)); 
    }       
    
    public boolean isFullTextAllowed() {
        return fullTextAllowed;
    }

    public void setFullTextAllowed(boolean fullTextAllowed) {
        this.fullTextAllowed = fullTextAllowed;
    }

    public boolean isShowFullText() {
        return showFullText;
    }

    public void setShowFullText(boolean showFullText) {
        this.showFullText = showFullText;
    }

    public boolean isSaveFullTextAllowed() {
        return saveFullTextAllowed;
    }

    /**
     * Stores into saveFullTextAllowed, even though the parameter is named offlineAllowed.
     */
    public void setSaveFullTextAllowed(boolean offlineAllowed) {
        this.saveFullTextAllowed = offlineAllowed;
    }

    public boolean isShowReaderWithArticle() {
        return showReaderWithArticle;
    }

    public void setShowReaderWithArticle(boolean showReaderWithArticle) {
        this.showReaderWithArticle = showReaderWithArticle;
    }

    public boolean isShowReaderInWebView() {
        return showReaderInWebView;
    }

    public void setShowReaderInWebView(boolean showReaderInWebView) {
        this.showReaderInWebView = showReaderInWebView;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }       
}
