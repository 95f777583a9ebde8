package newsserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private static ServerSocket socket;
    /** Each request token: its secret, callback, verifier, then the access token and secret it was exchanged for. */
    private static final Map<String, String[]> requests = new HashMap<>();

    static synchronized void start(SSLContext context, ExecutorService pool) throws IOException {
        socket = context.getServerSocketFactory().createServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        NewsServer.listen(socket, pool, TwitterOAuth::serve);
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

    /** Reads one request (its line and headers; the OAuth steps send no body), answers it and closes the connection. */
    private static void serve(Socket client) {
        try (Socket connection = client) {
            connection.setSoTimeout(30000);
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.ISO_8859_1));
            URI target = URI.create(in.readLine().split(" ")[1]);
            // The oauth_ parameters, from the Authorization header and from the query.
            Map<String, String> oauth = new HashMap<>();
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                if (header.regionMatches(true, 0, "Authorization:", 0, 14)) {
                    Matcher m = PARAM.matcher(header);
                    while (m.find()) {
                        oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
                    }
                }
            }
            if (target.getRawQuery() != null) {
                for (String pair : target.getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    oauth.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            String[] reply = answer(target.getPath(), oauth);
            byte[] body = reply[2].getBytes(StandardCharsets.UTF_8);
            OutputStream out = connection.getOutputStream();
            out.write(("HTTP/1.1 " + reply[0] + "\r\nContent-Type: " + reply[1] + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            // a client that went away or failed the handshake
        }
    }

    /** The status line's code and text, the content type and the body. */
    private static synchronized String[] answer(String path, Map<String, String> oauth) {
        String form = "application/x-www-form-urlencoded";
        String[] request = requests.get(oauth.get("oauth_token"));
        switch (path) {
            case "/oauth/request_token":
                String token = fresh();
                String secret = fresh();
                requests.put(token, new String[]{secret, oauth.get("oauth_callback"), null, null, null});
                return new String[]{"200 OK", form, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true"};
            case "/oauth/authorize":
                if (request == null) {
                    return new String[]{"401 Unauthorized", "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>This page is no longer valid.</p></body></html>"};
                }
                // Approving follows the link to the app's callback with the verifier issued here.
                request[2] = fresh();
                String approve = request[1] + "?oauth_token=" + oauth.get("oauth_token") + "&oauth_verifier=" + request[2];
                return new String[]{"200 OK", "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>Authorize the app to use your account?</p>"
                        + "<a id=\"allow\" href=\"" + approve + "\">Authorize app</a> <a id=\"cancel\" href=\"twitter://cancel\">Cancel</a></body></html>"};
            case "/oauth/access_token":
                if (request == null || request[2] == null || !request[2].equals(oauth.get("oauth_verifier"))) {
                    return new String[]{"401 Unauthorized", "text/plain", "Invalid request token or verifier."};
                }
                request[3] = fresh();
                request[4] = fresh();
                return new String[]{"200 OK", form, "oauth_token=" + request[3] + "&oauth_token_secret=" + request[4]};
            default:
                return new String[]{"404 Not Found", "text/plain", "no such endpoint: " + path};
        }
    }

    private static String fresh() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
