/*
 * Lets an object fill itself from storage using an Android Context.
 */
package com.torberel.news360app.model.deprecated.model.base;

import android.content.Context;

public interface StorageLoadable {

	public boolean loadFromStorage(Context context);
	
}
