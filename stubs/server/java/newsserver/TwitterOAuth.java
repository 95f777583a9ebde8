/*
 * Answers the three OAuth steps from an in-memory table keyed by request token: request_token
 * creates an entry, authorize issues its verifier, and access_token checks that verifier and
 * records the access pair that accessFor returns; start and stop own the listening socket.
 */
package newsserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for Twitter's OAuth 1.0a endpoints at https://api.twitter.com: request_token,
 * authorize (the page the sign-in dialog loads) and access_token. The news server starts it on
 * port 443 of this machine with its own certificate, which names api.twitter.com too; the tests'
 * hosts file (stubs/server/hosts) points that host here. Signatures are not checked: the app's
 * consumer key and secret are empty placeholders.
 */
public final class TwitterOAuth {

    public static final int PORT = 443;

    private static ServerSocket socket;
    /** Each request token: its secret, callback, verifier, then the access token and secret it was exchanged for. */
    private static final Map<String, String[]> requests = new HashMap<>();

    /** Listens on port 443, where the news server's serve reads each request and hands the OAuth steps to answer. */
    static synchronized void start(SSLContext context, ExecutorService pool, Consumer<Socket> serve) throws IOException {
        socket = context.getServerSocketFactory().createServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        NewsServer.listen(socket, pool, serve);
    }

    static synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            socket = null;
        }
    }

    /** The access token and secret issued for a request token, null before the exchange; for tests. */
    public static synchronized String[] accessFor(String requestToken) {
        String[] request = requests.get(requestToken);
        return request == null || request[3] == null ? null : new String[]{request[3], request[4]};
    }

    /** The status code, the content type and the body for a step and its oauth_ parameters (header and query). */
    static synchronized String[] answer(String path, Map<String, String> oauth) {
        String form = "application/x-www-form-urlencoded";
        String[] request = requests.get(oauth.get("oauth_token"));
        switch (path) {
            case "/oauth/request_token":
                String token = fresh();
                String secret = fresh();
                requests.put(token, new String[]{secret, oauth.get("oauth_callback"), null, null, null});
                return new String[]{"200", form, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true"};
            case "/oauth/authorize":
                if (request == null) {
                    return new String[]{"401", "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>This page is no longer valid.</p></body></html>"};
                }
                // Approving follows the link to the app's callback with the verifier issued here.
                request[2] = fresh();
                String approve = request[1] + "?oauth_token=" + oauth.get("oauth_token") + "&oauth_verifier=" + request[2];
                return new String[]{"200", "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>Authorize the app to use your account?</p>"
                        + "<a id=\"allow\" href=\"" + approve + "\">Authorize app</a> <a id=\"cancel\" href=\"twitter://cancel\">Cancel</a></body></html>"};
            case "/oauth/access_token":
                if (request == null || request[2] == null || !request[2].equals(oauth.get("oauth_verifier"))) {
                    return new String[]{"401", "text/plain", "Invalid request token or verifier."};
                }
                request[3] = fresh();
                request[4] = fresh();
                // Twitter's access_token reply also carries user_id and screen_name, which this
                // stub leaves out.
                return new String[]{"200", form, "oauth_token=" + request[3] + "&oauth_token_secret=" + request[4]};
            default:
                return new String[]{"404", "text/plain", "no such endpoint: " + path};
        }
    }

    private static String fresh() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
