/*
 * Runs one command's request with HttpURLConnection and returns the response unread.
 * processCommand works on the calling thread. cancelRequest may come from another thread: it sets
 * a volatile flag and disconnects the connection stored under the object lock. Any failure,
 * including one caused by that disconnect, comes back as a response holding the exception, which
 * becomes an ActionCancelledException once the flag is set.
 */
package com.torberel.news360app.model.deprecated.net;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.ActionCancelledException;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;

/**
 * HttpURLConnection client for the commands of the model layer: the command gives the URL, method,
 * headers, body and socket timeout (in seconds).
 */
public class Android22HttpClient implements HttpClient {

    private final Context context;
    private HttpURLConnection connection;
    /**
     * This flag is never reset, so after one cancel every later processCommand on this instance
     * also reports cancellation.
     */
    private volatile boolean isCancelled;

    public Android22HttpClient(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public HttpClientResponse processCommand(AsyncServerCommand command, String userAgent, boolean useCompression) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(command.getUrl(context)).openConnection();
            // The connection is stored under the lock before the flag check. A cancel that arrives
            // after this point finds the connection to disconnect, and one that came earlier is
            // caught by the check.
            synchronized (this) {
                this.connection = connection;
            }
            if (isCancelled) {
                throw new ActionCancelledException();
            }

            // getSoTimeout is in seconds. For example, 15 gives 15000 ms, used both for connecting
            // and for each read.
            int timeout = (int) (command.getSoTimeout() * 1000);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(getMethod(command.getRequestMethod()));
            connection.setRequestProperty("User-Agent", userAgent);
            if (useCompression) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }

            Header[] headers = command.getHttpHeaders(context);
            if (headers != null) {
                for (Header header : headers) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }

            command.prepareRequest(connection);

            String body = command.getHttpBody();
            // The body is sent only for POST; with GET or DELETE it is ignored.
            if (body != null && command.getRequestMethod() == AsyncServerCommand.POST) {
                // Content-Type names the same charset the bytes are encoded with, for example
                // application/json; charset=UTF-8.
                String charset = command.getCharset() != null ? command.getCharset() : "UTF-8";
                if (command.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", command.getContentType() + "; charset=" + charset);
                }
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes(charset));
                } finally {
                    out.close();
                }
            }

            int code = connection.getResponseCode();
            // For status 400 and above the error stream is used, since getInputStream throws for
            // those codes; the error body can still be read.
            InputStream data = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            // Only notes whether the body is gzip; decompressing it is left to the caller.
            boolean gzip = "gzip".equalsIgnoreCase(connection.getContentEncoding());

            // The connection stays open, and the caller must close the response to release the
            // stream and disconnect.
            return new HttpClientResponse(connection, code, data, gzip);
        } catch (Exception e) {
            if (isCancelled) {
                e = new ActionCancelledException();
            }
            return new HttpClientResponse(e);
        }
    }

    @Override
    public void cancelRequest() {
        isCancelled = true;
        HttpURLConnection connection;
        synchronized (this) {
            connection = this.connection;
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    private static String getMethod(int requestMethod) {
        switch (requestMethod) {
            case AsyncServerCommand.POST:
                return "POST";
            case AsyncServerCommand.DELETE:
                return "DELETE";
            default:
                return "GET";
        }
    }
}
