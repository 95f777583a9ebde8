/*
 * Reads a raw resource as UTF-8 text through FileUtil and closes the stream on every path. It then
 * returns the text as is, or parses it as HTML into a SpannableString.
 */
package com.torberel.news360app.tools;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableString;

import java.io.InputStream;

public final class RawUtil {
	public static SpannableString getHtmlSannableFromRaw(Context context, int resId) {
		Resources res = context.getResources();
        String resourceString = null;
        InputStream is = res.openRawResource(resId);
        try {
        	resourceString = FileUtil.readStream(is).toString();
        } finally {
        	FileUtil.closeStream(is);
		}
        CharSequence sequence = Html.fromHtml(resourceString);
        return new SpannableString(sequence);		
	}
	
	public static String getTextFromRaw(Context context, int resId) {
		Resources res = context.getResources();
        InputStream is = res.openRawResource(resId);
        try {
        	return FileUtil.readStream(is).toString();
        } finally {
        	FileUtil.closeStream(is);
		}
	}
}
