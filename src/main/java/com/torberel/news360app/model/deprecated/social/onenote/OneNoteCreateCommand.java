/*
 * Posts an HTML page body to the OneNote pages endpoint, authorized by a bearer access token given
 * at construction.
 */
package com.torberel.news360app.model.deprecated.social.onenote;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class OneNoteCreateCommand extends AsyncServerCommand {

    static final String CREATE_PAGE_END_POINT = "https://www.onenote.com/api/v1.0/pages";

    private static final long serialVersionUID = 3414782264784107865L;

    private String accessToken;

    public OneNoteCreateCommand(String accessToken, String httpBody) {
        super();

        this.accessToken = accessToken;
        setContentType("text/html");
        // Request method code 2 is set here and also returned by the getRequestMethod override
        // below, so both paths agree.
        setRequestMethod(2);
        setHttpBody(httpBody);
    }

    @Override
    public Header[] getHttpHeaders(Context context) {
        super.getHttpHeaders(context);

        // The returned array holds only the Authorization header; the base call's headers are not
        // added to it.
        List<Header> result = new ArrayList<Header>();
        result.add(new BasicHeader("Authorization", "Bearer " + accessToken));

        return result.toArray(new Header[result.size()]);
    }


	@Override
	public int getRequestMethod() {
		return 2;
	}
	
    @Override
    public String getUrl(Context context) {
        return CREATE_PAGE_END_POINT;
    }

}
