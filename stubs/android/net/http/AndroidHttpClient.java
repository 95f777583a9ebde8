// Stand-in for android.net.http.AndroidHttpClient (removed from the Android SDK): only the members this app calls.
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.params.HttpClientParamConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/**
 * An HTTP client with a fixed user agent whose parameters (timeouts, redirects) the caller sets
 * through getParams(); each request is handed on to an Apache HttpClient with those parameters.
 */
public final class AndroidHttpClient extends CloseableHttpClient {
    private final CloseableHttpClient delegate;
    /**
     * The parameters start empty in this stub, so no timeouts are set and redirects are followed
     * unless the caller sets otherwise; the Android class starts with 60-second socket timeouts
     * and redirect handling turned off.
     */
    private final HttpParams params = new BasicHttpParams();

    private AndroidHttpClient(String userAgent) {
        delegate = HttpClientBuilder.create()
                .useSystemProperties()
                .setUserAgent(userAgent)
                .disableContentCompression()
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) throws IOException, ClientProtocolException {
        // A child context carries this client's parameters, so a context shared between clients
        // (its cookie store) is read but not changed.
        HttpClientContext requestContext = HttpClientContext.adapt(new BasicHttpContext(context));
        requestContext.setRequestConfig(HttpClientParamConfig.getRequestConfig(params));
        return delegate.execute(target, request, requestContext);
    }

    @Override
    public HttpParams getParams() {
        return params;
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }

    /**
     * Closes the connections; like the client it stands in for, it throws nothing.
     */
    @Override
    public void close() {
        try {
            delegate.close();
        } catch (IOException e) {
            // nothing to hand back: the connections are dropped either way
        }
    }
}
