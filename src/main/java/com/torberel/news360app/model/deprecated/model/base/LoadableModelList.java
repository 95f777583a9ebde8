/*
 * Base for server-loaded lists with paging data. Items sit in a synchronized list. loadFromJSON
 * reads the total count and the next-page flag, and derives the flag from the current list size
 * when the server omits it. Page and page size are plain values kept for callers.
 */
package com.torberel.news360app.model.deprecated.model.base;

import android.util.Log;

import com.torberel.news360app.model.exception.InvalidServerObjectError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoadableModelList extends LoadableModelObjectBase implements
		Serializable {

	private static final long serialVersionUID = 4830598713847606189L;

	private final List<LoadableModelObjectBase> list = Collections
			.synchronizedList(new ArrayList<LoadableModelObjectBase>());

	protected int totalCount;

	protected boolean isNextResultAvailable;

	private int page;

	private int pageSize;

	@Override
	public void loadFromJSON(JSONObject json) {
		try {
			if (json.has("TotalCount")) {
				totalCount = json.getInt("TotalCount");
			}

			if (json.has("IsNextResultAvailable")) {
				isNextResultAvailable = json
						.getBoolean("IsNextResultAvailable");
			} else {
				// The fallback compares the total against the items already held, e.g. a total of
				// 50 with 20 items gives true. With no TotalCount key the total from an earlier
				// load is used.
				isNextResultAvailable = totalCount > list.size();
			}

		} catch (JSONException e) {
			Log.e("com.torberel.model", e.getMessage());
			throw new InvalidServerObjectError(e);
		}

	}

	public int getTotalCount() {
		return totalCount;
	}

	public boolean getIsNextResultAvailable() {
		return isNextResultAvailable;
	}

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<LoadableModelObjectBase> getList() {
		return list;
	}

	public void setList(List<LoadableModelObjectBase> newList) {
		// Clearing and refilling happen under the list's own lock, so other synchronized users
		// never see a half-replaced list.
		synchronized (list) {
			list.clear();
			list.addAll(newList);
		}
	}

}
