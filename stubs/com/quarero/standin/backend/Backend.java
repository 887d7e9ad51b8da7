package com.quarero.standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, the hosts that kit.TimaConfig names (it can't be had): a small
 * HTTP server on 127.0.0.1 that keeps in memory what it is sent and answers from it, in the
 * backend's reply shape {returnSuccess, returnErrCode, returnErrMsg, ...data at top level}.
 * Each area's endpoints are registered by a class of this package listed in AREAS.
 *
 * Run alone: java -cp ... com.quarero.standin.backend.Backend [port]  (default 18080, the port
 * that TimaConfig's default host names).
 */
public class Backend {

    /** The classes whose static register(Backend) adds their area's endpoints. */
    private static final String[] AREAS = {
            "com.quarero.standin.backend.LoginEndpoints",
            "com.quarero.standin.backend.MainEndpoints",
            "com.quarero.standin.backend.ForumEndpoints",
            "com.quarero.standin.backend.VtEndpoints",
            "com.quarero.standin.backend.OldEndpoints",
            "com.quarero.standin.backend.MonitorEndpoints",
    };

    public static final int DEFAULT_PORT = 18080;

    public interface Handler {
        /** Returns the reply: a Map or bean (sent as JSON), a String, or a byte[]; null is 404. */
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String body() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, or an empty one when it is not JSON. */
        public JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body());
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }

        /** A form-encoded body's fields. */
        public Map<String, String> form() {
            return parse(body());
        }

        /** A value from the query, then the form or JSON body, then the headers; null if none. */
        public String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            JsonObject j = json();
            if (j.has(name) && !j.get(name).isJsonNull()) {
                return j.get(name).isJsonPrimitive() ? j.get(name).getAsString() : j.get(name).toString();
            }
            Map<String, String> f = form();
            if (f.containsKey(name)) {
                return f.get(name);
            }
            return headers.get(name.toLowerCase());
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** What the backend holds: one list of records per table name. */
    private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Starts a backend on 127.0.0.1:port (0 picks a free port) with every area's endpoints. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend();
        for (String area : AREAS) {
            try {
                Class.forName(area).getMethod("register", Backend.class).invoke(null, backend);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area, e);
            }
        }
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend::serve);
        backend.server.setExecutor(Executors.newCachedThreadPool());
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** method is GET, POST, PUT or DELETE, or * for any; path is matched exactly, or as a prefix when it ends in *. */
    public void on(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** The table of that name, created empty on first use. */
    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** The backend's success reply with data's entries at top level. */
    public static Map<String, Object> ok(Map<String, ?> data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("returnSuccess", true);
        reply.put("returnErrCode", "");
        reply.put("returnErrMsg", "");
        if (data != null) {
            reply.putAll(data);
        }
        return reply;
    }

    public static Map<String, Object> ok() {
        return ok(null);
    }

    /** The backend's failure reply: HTTP 200 with returnSuccess false. */
    public static Map<String, Object> fail(String code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("returnSuccess", false);
        reply.put("returnErrCode", code);
        reply.put("returnErrMsg", message);
        return reply;
    }

    /** A map from alternating keys and values. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private Handler route(String method, String path) {
        Handler h = routes.get(method + " " + path);
        if (h == null) {
            h = routes.get("* " + path);
        }
        if (h == null) {
            String best = null;
            int bestLength = -1;
            for (String key : routes.keySet()) {
                if (!key.endsWith("*")) {
                    continue;
                }
                String m = key.substring(0, key.indexOf(' '));
                String prefix = key.substring(key.indexOf(' ') + 1, key.length() - 1);
                if ((m.equals(method) || m.equals("*")) && path.startsWith(prefix) && prefix.length() > bestLength) {
                    best = key;
                    bestLength = prefix.length();
                }
            }
            h = best == null ? null : routes.get(best);
        }
        return h;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        // Paths are matched without doubled slashes, which "host" + "/path" joins can make.
        request.path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
        request.query.putAll(parse(exchange.getRequestURI().getRawQuery()));
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        request.body = readAll(exchange.getRequestBody());
        Object reply;
        int status = 200;
        try {
            Handler handler = route(request.method, request.path);
            reply = handler == null ? null : handler.handle(request);
            if (reply == null) {
                status = 404;
                reply = fail("404", "no such endpoint: " + request.method + " " + request.path);
            }
        } catch (Exception e) {
            status = 500;
            reply = fail("500", String.valueOf(e));
        }
        byte[] out;
        String type;
        if (reply instanceof byte[]) {
            out = (byte[]) reply;
            type = "application/octet-stream";
        } else if (reply instanceof String) {
            out = ((String) reply).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        if (query == null || query.isEmpty() || query.trim().startsWith("{")) {
            return m;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in backend on http://127.0.0.1:" + b.port());
    }
}
