// Stand-in for the app's real server, which cannot be had here: a small working replacement that
// serves every endpoint the app calls, from its own in-memory state. It is not the real service.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The HTTP side of the stand-in server: com.sun.net.httpserver on a small thread pool. Requests
 * are form-urlencoded POSTs, a JSON body (/api/circle/add), multipart uploads (/api/file/upload)
 * or GETs with query parameters; answers are JSON {status, msg, dat}, except /api/file/get, which
 * sends the stored bytes. All state lives in one {@link Api} per server, so several servers can
 * run side by side in one JVM, each with fresh state.
 */
public final class LcxServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;

    private LcxServer(HttpServer http, ExecutorService pool, Api api) {
        this.http = http;
        this.pool = pool;
        this.api = api;
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port (see {@link #port()}). */
    public static LcxServer start(int port) throws IOException {
        return start("127.0.0.1", port);
    }

    /** Starts a server bound to host ("0.0.0.0" for every interface). */
    public static LcxServer start(String host, int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        Api api = new Api(Seed.load());
        HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
        ThreadFactory daemons = r -> {
            Thread t = new Thread(r, "lcx-server");
            t.setDaemon(true);
            return t;
        };
        ExecutorService pool = Executors.newFixedThreadPool(4, daemons);
        LcxServer server = new LcxServer(http, pool, api);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Standalone: {@code LcxServer [port [host]]}, port 8080 and host 127.0.0.1 by default. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        LcxServer s = start(host, port);
        System.out.println("LcxServer (stand-in) listening on http://" + host + ":" + s.port());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Req req = parse(ex, path);
            if (path.equals("/api/file/get")) {
                Api.Blob b = api.file(req.s("fid"), req.i("thum", 0));
                if (b == null) {
                    send(ex, 404, "application/json; charset=utf-8", json(Api.err(0, "文件不存在")));
                } else {
                    ex.getResponseHeaders().set("Cache-Control", "max-age=86400");
                    send(ex, 200, b.type, b.bytes);
                }
                return;
            }
            Object answer = api.call(path, req);
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", json(Api.err(0, "接口不存在: " + path)));
            } else {
                send(ex, 200, "application/json; charset=utf-8", json(answer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=utf-8", json(Api.err(0, "服务器错误: " + e)));
            } catch (IOException | RuntimeException ignored) {
                // headers already sent
            }
        }
    }

    private static byte[] json(Object o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Query parameters, then the body's fields (form, JSON or multipart) over them. */
    static Req parse(HttpExchange ex, String path) throws IOException {
        Req r = new Req(path);
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (body.length == 0) {
            return r;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            Multipart.parse(body, type, r);
        } else if (lower.contains("json") || firstChar(body) == '{') {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                r.json = e.getAsJsonObject();
                for (Map.Entry<String, JsonElement> f : r.json.entrySet()) {
                    if (f.getValue().isJsonPrimitive()) {
                        r.p.put(f.getKey(), f.getValue().getAsString());
                    }
                }
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static char firstChar(byte[] body) {
        for (byte b : body) {
            if (!Character.isWhitespace(b)) {
                return (char) b;
            }
        }
        return 0;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** One request: its path, its string fields, the JSON body if any and the uploaded files. */
    static final class Req {
        final String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, Multipart.Part> files = new HashMap<>();
        JsonObject json;
        /** Set by Api when uid + token_id check out. */
        Api.User user;

        Req(String path) {
            this.path = path;
        }

        /** The field, or "" when it is missing. */
        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long l(String k, long def) {
            try {
                return Long.parseLong(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }
}
