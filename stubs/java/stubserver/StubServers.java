package stubserver;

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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for every server the app and its SDKs call, none of which can be had here: one HTTP
 * server on 127.0.0.1 that routes by path (the hosts' paths don't overlap) to the app's backend
 * ({@link Backend}), the content server ({@link Content}), the licence servers ({@link Licences})
 * and the download SDK's backplane ({@link Backplane}). The app and the SDKs reach it when the
 * system property {@code stub.url} holds its URL: they then replace the scheme://host[:port]
 * of each URL they build by it and keep the path. Data files are read from {@code stubs/data}
 * (or the folder in the property {@code stub.data}).
 */
public class StubServers {

    private static HttpServer server;

    /** Starts the servers on the port given as first argument (default 8080) and prints their URL. */
    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts the servers on a free port once, points {@code stub.url} at them and returns it. */
    public static String start() {
        try {
            return start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StubServers::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("stub.url", url);
        return url;
    }

    static Path data(String name) {
        return Paths.get(System.getProperty("stub.data", "stubs/data"), name);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            if (!(Licences.serve(call) || Backplane.serve(call) || Content.serve(call) || Backend.serve(call))) {
                call.reply(404, "text/plain", "no stand-in serves " + call.path);
            }
        } catch (RuntimeException e) {
            call.reply(500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** One request: its path, query, headers and body, and the reply. */
    static class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            body = out.toByteArray();
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The URL that reached this server, for links to itself. */
        String base() {
            return "http://" + header("Host");
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The JSON body, or an empty object when there is none. */
        JsonObject json() {
            JsonElement e = body.length == 0 ? null : new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        void reply(int code, String type, String text) throws IOException {
            reply(code, type, text.getBytes(StandardCharsets.UTF_8));
        }

        void reply(int code, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            if (method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            }
            exchange.sendResponseHeaders(code, bytes.length == 0 || method.equals("HEAD") ? -1 : bytes.length);
            if (bytes.length > 0 && !method.equals("HEAD")) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }

        void json(JsonElement json) throws IOException {
            reply(200, "application/json; charset=utf-8", json.toString());
        }
    }
}
