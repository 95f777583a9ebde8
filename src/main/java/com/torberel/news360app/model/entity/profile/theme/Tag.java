/*
 * An abstract Theme base with constants for tag type codes, type strings and link prefixes, plus a
 * parser that turns a link into a concrete tag. fromLink picks the subclass from the prefix,
 * parses the id from the text after it, and returns null whenever no tag can be built. isTagLink
 * is just a null check on that result.
 */
package com.torberel.news360app.model.entity.profile.theme;

import android.os.Parcel;

public abstract class Tag extends Theme {

    public static final String NEWS_OBJECT_TYPE_STRING = "object";    
    public static final String TOPIC_TYPE_STRING = "topic";
    public static final String SOURCE_TYPE_STRING = "source";
    
    public static final String OBJECT_LINK = "http://object";
    public static final String SOURCE_LINK = "http://source";
    public static final String TOPIC_LINK = "http://topic";    
    
    public static final int NEWS_OBJECT_TYPE = 2;
    public static final int TOPIC_TYPE = 1;
    public static final int SOURCE_TYPE = 3;
    public static final int CATEGORY_TYPE = 4;
    public static final int CATEGORY_CUSTOM_TYPE = 5;
    
    private static final long serialVersionUID = 5555113324140511638L;
    
    public Tag() {
        super();
    }

    public Tag(long id) {
        super(id);
    }

    protected Tag(Parcel parcel) {
        super(parcel);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }    
    
    // the id sits between the link prefix and the last character
    public static Tag fromLink(String link) {
    	Tag tag = null;
    	try {
	    	if (link.startsWith(SOURCE_LINK)) {	    		
	    		long id = Long.parseLong(link.substring(SOURCE_LINK.length(), link.length() - 1));
	    		if (id > 0) {
	    			tag = new Source(id); 
	    		}
	    	} else if (link.startsWith(OBJECT_LINK)) {	    		
	    		long id = Long.parseLong(link.substring(OBJECT_LINK.length(), link.length() - 1));
	    		if (id > 0) {
	    			// Builds the package's own Object tag with a long id, not java.lang.Object.
	    			tag = new Object(id); 
	    		}	    		
	    	} else if (link.startsWith(TOPIC_LINK)) {	    		
	    		long id = Long.parseLong(link.substring(TOPIC_LINK.length(), link.length() - 1));
	    		if (id > 0) {
	    			tag = new Topic(id); 
	    		}		    			    		
	    	}
    	} catch (Exception ex) {
    	}
    	return tag;
    }
    
    /**
     * Runs a full parse, so a link counts only if it yields a positive id under one of the three
     * prefixes.
     */
    public static boolean isTagLink(String link) {
    	return fromLink(link) != null;
    }
}
