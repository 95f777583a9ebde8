/*
 * Builds the User-Agent value for tracking requests.
 */
package em.app.tracker;

import android.content.Context;
import android.os.Build;

/**
 * Values sent with every tracking request.
 */
public class TrackerUtil {

	/**
	 * The platform's HTTP agent, with the app's package name in front when a context is given.
	 */
	public static String getUserAgent(Context context) {
		String agent = System.getProperty("http.agent");
		if (agent == null) {
			// Used when the JVM reports no http.agent, and built from the device release and
			// model.
			agent = "Dalvik (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
		}
		// With a null context only the agent is returned.
		return context != null ? context.getPackageName() + " " + agent : agent;
	}
}
