// Part of the stand-in of the app's backend: routes REST requests to handlers, checks tokens, writes replies.
package weddingserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

final class Router implements HttpHandler {

    interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** One request: path variables by name, query parameters, JSON body ({} when empty), the caller. */
    static final class Request {
        String method;
        String path;
        final Map<String, String> vars = new HashMap<>();
        final Map<String, String> query = new HashMap<>();
        JSONObject body = new JSONObject();
        String token;
        Guest guest;

        String var(String name) {
            return vars.get(name);
        }

        /** The body as sent, and its Content-Type header (for multipart forms). */
        byte[] raw = new byte[0];
        String contentType;
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Reply json(int status, JSONObject body) {
            return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(int status, JSONArray body) {
            return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply empty() {
            return new Reply(204, null, new byte[0]);
        }
    }

    /** Thrown by a handler to answer an error: status and {"message": ...}. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean needsToken;
        final Handler handler;

        Route(String method, String template, boolean needsToken, Handler handler) {
            this.method = method;
            this.parts = template.substring(1).split("/");
            this.needsToken = needsToken;
            this.handler = handler;
        }

        boolean matches(String[] segments, Map<String, String> vars) {
            if (segments.length != parts.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    vars.put(parts[i].substring(1, parts[i].length() - 1), segments[i]);
                } else if (!parts[i].equals(segments[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    Router(Store store) {
        this.store = store;
    }

    /** Adds a route; a template is a path like /api/apps/{appId}/users/me. Every /api/ path needs a token. */
    void add(String method, String template, boolean needsToken, Handler handler) {
        routes.add(new Route(method, template, needsToken || template.startsWith("/api/"), handler));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            synchronized (store) {
                store.requests.add(request.method + " " + request.path);
                if (store.failNext != null && request.path.startsWith(store.failNext)) {
                    store.failNext = null;
                    throw new Failure(503, "Service unavailable");
                }
                reply = route(request);
            }
        } catch (Failure f) {
            reply = Reply.json(f.status, Json.obj("message", f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Json.obj("message", "Server error: " + e));
        }
        write(exchange, reply);
    }

    private Reply route(Request request) throws Exception {
        String[] segments = request.path.substring(1).split("/");
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> vars = new HashMap<>();
            if (!route.matches(segments, vars)) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(request.method)) {
                continue;
            }
            request.vars.putAll(vars);
            if (route.needsToken && request.guest == null) {
                throw new Failure(401, "Unauthorized");
            }
            return route.handler.handle(request);
        }
        if (request.path.startsWith("/api/") && request.guest == null) {
            throw new Failure(401, "Unauthorized");
        }
        throw new Failure(404, pathKnown ? "Method not allowed here" : "Not found");
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod().toUpperCase();
        request.path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                request.query.put(decode(key), decode(value));
            }
        }
        request.raw = exchange.getRequestBody().readAllBytes();
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(request.raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                request.body = new JSONObject(text);
            } catch (Exception e) {
                throw new Failure(400, "Invalid JSON body");
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            auth = auth.trim();
            if (auth.startsWith("Bearer ")) {
                auth = auth.substring(7).trim();
            }
            request.token = auth;
            request.guest = store.guestForToken(auth);
        }
        return request;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void write(HttpExchange exchange, Reply reply) throws IOException {
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        if (reply.status == 204) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.bytes);
            }
        }
        exchange.close();
    }
}
