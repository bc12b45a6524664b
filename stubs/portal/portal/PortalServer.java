// Stand-in for the web portal that the account and the dive sync talk to: a small HTTP server on
// loopback with the paths and JSON of the app's Retrofit interfaces, keeping dives in memory. Its
// sign-in is a plain stand-in: it accepts the one user and password it is started with.
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PortalServer {

    /** The port that R.string.PORTAL_URL names. */
    public static final int PORT = 18765;

    private static final Gson GSON = new Gson();

    private final String user;
    private final String password;
    private final HttpServer server;
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final List<JsonObject> dives = new ArrayList<>();

    private PortalServer(String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the portal on PORT for the one user given. */
    public static PortalServer start(String user, String password) throws IOException {
        PortalServer portal = new PortalServer(user, password);
        portal.server.start();
        return portal;
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores a dive given as the app's JSON, as a post would; returns the id given to it. */
    public synchronized String addDive(String json) {
        JsonObject dive = GSON.fromJson(json, JsonObject.class);
        dive.addProperty("id", Integer.toString(dives.size() + 1));
        dive.addProperty("loginUser", user);
        dives.add(dive);
        return dive.get("id").getAsString();
    }

    /** The dives held, as JSON objects. */
    public synchronized List<JsonObject> dives() {
        return new ArrayList<>(dives);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/oauth/token") && method.equals("POST")) {
            token(exchange, form(body));
        } else if (!accessTokens.contains(bearer(exchange))) {
            error(exchange, 401, "invalid_token", "Invalid access token");
        } else if (path.equals("/api/dives") && method.equals("GET")) {
            send(exchange, 200, GSON.toJson(dives()));
        } else if (path.equals("/api/dives") && method.equals("POST")) {
            String id = addDive(body);
            send(exchange, 201, find(id).toString());
        } else if (path.startsWith("/api/dives/") && method.equals("GET")) {
            JsonObject dive = find(path.substring("/api/dives/".length()));
            if (dive == null) {
                error(exchange, 404, "not_found", "No such dive");
            } else {
                send(exchange, 200, dive.toString());
            }
        } else {
            error(exchange, 405, "method_not_allowed", method + " " + path);
        }
    }

    /** The OAuth password and refresh_token grants. */
    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String grant = form.get("grant_type");
        boolean granted = ("password".equals(grant) && user.equals(form.get("username"))
                && password.equals(form.get("password")))
                || ("refresh_token".equals(grant) && refreshTokens.contains(form.get("refresh_token")));
        if (!granted) {
            error(exchange, 400, "invalid_grant", "Bad credentials");
            return;
        }
        JsonObject token = new JsonObject();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.add(access);
        refreshTokens.add(refresh);
        token.addProperty("access_token", access);
        token.addProperty("refresh_token", refresh);
        send(exchange, 200, token.toString());
    }

    private synchronized JsonObject find(String id) {
        for (JsonObject dive : dives) {
            if (dive.get("id").getAsString().equals(id)) {
                return dive;
            }
        }
        return null;
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void error(HttpExchange exchange, int status, String error, String description) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", status);
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        send(exchange, status, body.toString());
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the portal until stopped: arguments user and password. */
    public static void main(String[] args) throws IOException {
        start(args[0], args[1]);
        System.out.println("Portal on http://localhost:" + PORT + "/ for " + args[0]);
    }
}
