/*
 * Loads one image from a fixed URL and decodes the returned stream into a bitmap.
 * getCacheUniqueHash returns the URL's MD5 only when caching was requested, and null otherwise.
 */
package com.torberel.news360app.model.deprecated.model.images;

import android.content.Context;
import android.graphics.Bitmap;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.Loadable;
import com.torberel.news360app.tools.ImageUtil;
import com.torberel.news360app.tools.StringUtil;

import java.io.InputStream;

public class SimpleImage extends AsyncServerCommand implements Loadable  {

	private static final long serialVersionUID = 136085909039946518L;

	private final String url;

	private boolean addToCache;
	
	protected transient Bitmap image;
	
	public SimpleImage(String url) {
		this(url, false);
	}
	
	public SimpleImage(String url, boolean addToCache) {
		this.url = url;
		this.addToCache = addToCache;
	}
	
	@Override
	public String getUrl(Context context) {
		return url;
	}
	
	@Override
	public void loadFromStream(InputStream stream) {
		// Decodes without a sample rate; the bitmap stays null until a load finishes.
		image = ImageUtil.loadFromStream(stream);
	}

	public Bitmap getImage() {
		return image;
	}

	@Override
	public String getCacheUniqueHash(Context context) {
		return addToCache ? StringUtil.md5(getUrl(context)) : null;
	}

}
