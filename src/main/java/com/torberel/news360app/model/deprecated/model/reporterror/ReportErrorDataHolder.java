/*
 * Tracks which articles the user has reported as wrong, keeping an in-memory set in step with
 * persistent storage and sending each report to the server. loadReportedErrorsList must run first,
 * since the set is only created there.
 */
package com.torberel.news360app.model.deprecated.model.reporterror;

import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.storage.AppStorage;

import java.util.HashSet;
import java.util.Set;

public class ReportErrorDataHolder extends BaseDataHolder {

	Set<Long> reportedIds;
	
	public void loadReportedErrorsList() {
		reportedIds = new HashSet<Long>(AppStorage.getInstance(context).getReportErrorStorage().load());
	}
	
	public boolean isArticleErrorReported(long articleId) {
		return reportedIds.contains(articleId);
	}
	
	/**
	 * The article is marked as reported locally as soon as the request is queued, without waiting
	 * for the server's answer.
	 */
	public void reportArticleError(long articleId) {
		getLoader().doLoad(new ReportArticleError(articleId));
		reportedIds.add(articleId);
		AppStorage.getInstance(context).getReportErrorStorage().add(articleId);
	}
	

}
