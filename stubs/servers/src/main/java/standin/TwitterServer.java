package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Twitter API: an HTTP server on loopback, port -Dstandin.twitter.port (5561 if
 * unset), for OAuth 1.0a with a PIN and for status updates. twitter4j is pointed at it by its own
 * twitter4j.* properties (stubs/local.args).
 * <pre>
 * POST /oauth/request_token               issues a request token
 * GET  /oauth/authorize?oauth_token=...   shows the PIN made for that request token
 * POST /oauth/access_token                issues an access token for a request token and its PIN
 * POST /1.1/statuses/update.json          records and prints a status sent with an access token it issued
 * </pre>
 * Refusals answer with a non-200 status and {"errors":[{"code":...,"message":"..."}]}. Signatures
 * are not checked.
 */
public class TwitterServer implements Closeable {

    public final List<String> statuses = new CopyOnWriteArrayList<>();

    private final Map<String, String> pins = new ConcurrentHashMap<>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public TwitterServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("standin.twitter.port", 5561)), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        // OAuth parameters come in the Authorization header and the form body (oauth_verifier).
        Map<String, String> params = form(exchange);
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher pair = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
        while (pair.find()) {
            params.put(pair.group(1), decode(pair.group(2)));
        }
        String token = params.get("oauth_token");
        switch (exchange.getRequestURI().getPath()) {
            case "/oauth/request_token":
                String requestToken = newToken();
                pins.put(requestToken, String.valueOf(1000000 + random.nextInt(9000000)));
                reply(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true");
                return;
            case "/oauth/authorize":
                String query = exchange.getRequestURI().getQuery();
                String pin = query == null ? null : pins.get(decode(query.replaceFirst("^oauth_token=", "")));
                if (pin == null) {
                    refuse(exchange, 401, 89, "Invalid or expired token.");
                } else {
                    reply(exchange, 200, "Authorized. Enter this PIN in the game: " + pin + "\n");
                }
                return;
            case "/oauth/access_token":
                if (token == null || !pins.containsKey(token) || !pins.get(token).equals(params.get("oauth_verifier"))) {
                    refuse(exchange, 401, 32, "Could not authenticate you.");
                    return;
                }
                pins.remove(token);
                String accessToken = newToken();
                accessTokens.add(accessToken);
                // The user id and screen name are fixed here for every token, whereas Twitter
                // returns the account that authorized it.
                reply(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + newToken() + "&user_id=1&screen_name=player");
                return;
            case "/1.1/statuses/update.json":
                String status = params.get("status");
                if (token == null || !accessTokens.contains(token)) {
                    refuse(exchange, 401, 89, "Invalid or expired token.");
                } else if (status == null || status.length() > 280) {
                    refuse(exchange, 403, 186, "Tweet needs to be a bit shorter.");
                } else {
                    // A status equal to an earlier one is recorded again, whereas Twitter refuses
                    // a duplicate status with error 187.
                    statuses.add(status);
                    System.out.println("[TWEET] " + status);
                    JsonObject json = new JsonObject();
                    // The id is the running count of recorded statuses starting at 1, not a
                    // Twitter id.
                    json.addProperty("id", statuses.size());
                    json.addProperty("text", status);
                    reply(exchange, 200, json.toString());
                }
                return;
            default:
                refuse(exchange, 404, 34, "Sorry, that page does not exist.");
        }
    }

    private String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(ModServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = field.split("=", 2);
            form.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
        }
        return form;
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }

    private static void refuse(HttpExchange exchange, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject json = new JsonObject();
        json.add("errors", errors);
        reply(exchange, status, json.toString());
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
