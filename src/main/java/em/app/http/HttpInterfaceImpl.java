/*
 * Sends one GET to a URI with the tracker's user agent, runs it through the Firebase Performance
 * wrapper, and turns the status into either a return or an exception.
 */
package em.app.http;

import com.google.firebase.perf.network.FirebasePerfHttpClient;

import em.app.log.EmLog;
import em.app.tracker.TrackerUtil;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class HttpInterfaceImpl {

	DefaultHttpClient client = new DefaultHttpClient();

	public void sendgetRequest(final String uri) throws IOException{

		HttpGet httpget = new HttpGet(uri);
		client.getParams().setParameter (CoreProtocolPNames.USER_AGENT, TrackerUtil.getUserAgent(null));
		HttpResponse response= FirebasePerfHttpClient.execute(client, httpget);
		int status = response.getStatusLine().getStatusCode();
		// Only 204 No Content counts as success; a 404 is logged and raised as
		// FileNotFoundException, and any other status, including 200, as a plain IOException.
		if (status == HttpStatus.SC_NO_CONTENT) {
			EmLog.info("Success response");
		} else {
			final String msg = "Bad response: " + status;
			if (status == HttpStatus.SC_NOT_FOUND) {
				EmLog.error(msg);
				throw new FileNotFoundException(msg);
			} else {
				throw new IOException(msg);
			}
		}
	}
}
