/*
 * Builds the server request that reports an error in one article.
 */
package com.torberel.news360app.model.deprecated.model.reporterror;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

public class ReportArticleError extends AsyncServerCommand {
	
	private static final long serialVersionUID = 1984627919063628465L;
	
	static final String REPORT_ERROR_URL = "%s/%s/article/error/%d";
	
	long articleId;
	
	public ReportArticleError(long articleId) {
		super();
		this.articleId = articleId;
		this.setRequestMethod(2);
	}

	@Override
	public String getUrl(Context context) {
		// Fills the template with the server root, getUID's value and the id. Locale.US keeps %d
		// in ASCII digits on any device locale, so id 42 ends the URL in /article/error/42.
		return String.format(Locale.US, REPORT_ERROR_URL, GlobalDefs.getV3Server(), getUID(context), articleId);
	}


}
