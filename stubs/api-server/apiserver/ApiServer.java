// Stand-in for the app's REST server, which can't be had: serves every endpoint of the app's
// OrderApi under /providerapi/web/ from in-memory state seeded from seed.json.
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP side of the stand-in server: binds 127.0.0.1, decodes query, form and JSON bodies,
 * hands each call to {@link Routes} and writes its answer or its error as JSON. Calls are served
 * one at a time.
 */
public final class ApiServer {

    static final String PREFIX = "/providerapi/web/";

    /** A 24x24 solid PNG served for every image URL in the seed (images/...). */
    private static final byte[] IMAGE = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAIAAABvFa"
            + "qvAAAAH0lEQVR42mOI7j1JFcQwatCoQaMGjRo0atCoQQNvEACVo85uyNATlgAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final Routes routes = new Routes(this);
    private JsonObject state;

    private ApiServer(HttpServer http) {
        this.http = http;
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with the state from the seed. */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ApiServer server = new ApiServer(http);
            http.createContext(PREFIX, server::handle);
            server.reset();
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    /** Puts the state back to the seed; dates in it are laid out from today. */
    public synchronized void reset() {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("apiserver/seed.json is not on the class path");
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", baseUrl());
            state = Seed.expand(new JsonParser().parse(text).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** The live state tree; tests read (or change) it to see what a call did. */
    public JsonObject state() {
        return state;
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] body;
        String type = "application/json; charset=UTF-8";
        try {
            String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
            byte[] raw = exchange.getRequestBody().readAllBytes();
            if (name.startsWith("images/")) {
                body = IMAGE;
                type = "image/png";
            } else {
                Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                String text = new String(raw, StandardCharsets.UTF_8);
                Map<String, String> form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                        ? decode(text) : new HashMap<>();
                JsonObject json = contentType != null && contentType.startsWith("application/json") && !text.isBlank()
                        ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
                JsonElement answer;
                synchronized (this) {
                    answer = routes.call(exchange.getRequestMethod(), name, query, form, json);
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            code = e.status;
            body = e.toJson().toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 500;
            body = new ApiError(500, "Internal Server Error", String.valueOf(e)).toJson().toString()
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Decodes an application/x-www-form-urlencoded string (query or form body). */
    private static Map<String, String> decode(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** An error answer: its status and a {name, message, code, status} body. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String name;

        ApiError(int status, String name, String message) {
            super(message);
            this.status = status;
            this.name = name;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("name", name);
            o.addProperty("message", getMessage());
            o.addProperty("code", status);
            o.addProperty("status", status);
            return o;
        }
    }
}
