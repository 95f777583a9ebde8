/*
 * Base type for embedded media. Subclasses fill themselves from tag attributes and report whether
 * they are usable, and the factory picks the subclass by tag name.
 */
package com.torberel.news360app.model.deprecated.fragments;

import org.xml.sax.Attributes;

public abstract class InsertionFragment extends Fragment {

    public String href;
    public boolean isPromo;

    public abstract void fill(Attributes atts);

    public abstract boolean isValid();

    protected InsertionFragment() {
        super();
    }

    /**
     * An absent attribute reads as 0, and a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    protected int getIntValue(Attributes atts, String param) {
        int result = 0;
        String value = atts.getValue(param);
        if (value != null) {
            result = Integer.parseInt(value);
        }
        return result;
    }

    public static InsertionFragment createInsertionFragment(String tag) {
        if ("img".equals(tag)) {
            return new ImageFragment();
        } else if ("video".equals(tag)) {
            return new VideoFragment();
        }
        return null;
    }
}
