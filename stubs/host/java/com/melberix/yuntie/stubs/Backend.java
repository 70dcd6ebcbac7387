/*
 * Stand-in for the app's backend (the HTTP API under /v3/ that every screen reads). It cannot be had here, so
 * this small server on a loopback port does the work of each endpoint the app calls, with state kept for its
 * run. The app reaches it through the system property "yuntie.server" (scheme and host, see HttpManager).
 * Replies are the envelope the app parses: {"status": 1, "msg": "...", "data": ...}.
 */
package com.melberix.yuntie.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each part registers its routes in the constructor. start binds port 0 and publishes baseUrl in
 * the property, so baseUrl needs start first. serve keeps the path after the first "/v3/" (or else
 * drops the leading slash). It then fills params from the query and, for a form or untyped body,
 * from the body, whose values replace same-named query ones. find tries the exact path, then the
 * longest "/"-ending route that prefixes it, so "a/b/" beats "a/" for "a/b/c". A null reply
 * becomes a 404 envelope and an exception a 500 one; Raw goes out as its bytes, anything else as
 * Gson JSON.
 */
public class Backend {

    public static final String PROPERTY = "yuntie.server";

    /** One endpoint: answers a request with an envelope (see ok/fail), or raw bytes (Raw) for files. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** Bytes served as they are (images, app and firmware files, web pages). */
    public static class Raw {
        public final String type;
        public final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    public static class Request {
        public String method;
        /** path after /v3/, e.g. "scoregoods/info/id/7" */
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public byte[] body;

        public String param(String name) {
            return params.get(name);
        }

        public String token() {
            return headers.get("token");
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private HttpServer server;

    public final Accounts accounts = new Accounts(this);
    public final SocketServer socket = new SocketServer(this);
    public final AppEndpoints app = new AppEndpoints(this);
    public final ProgrammeEndpoints programmes = new ProgrammeEndpoints(this);
    public final PersonEndpoints person = new PersonEndpoints(this);
    public final RecordEndpoints records = new RecordEndpoints(this);
    public final DeviceEndpoints devices = new DeviceEndpoints(this);

    public Backend() {
        accounts.register();
        socket.register();
        app.register();
        programmes.register();
        person.register();
        records.register();
        devices.register();
    }

    /** Registers an endpoint; a path ending in "/" also answers every path below it. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        m.put("msg", "成功");
        m.put("data", data);
        return m;
    }

    public static Map<String, Object> fail(int status, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        return m;
    }

    /** Starts on a free loopback port and points the app at it. */
    public Backend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        System.setProperty(PROPERTY, baseUrl());
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        socket.stop();
    }

    private void serve(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        int v3 = path.indexOf("/v3/");
        r.path = v3 >= 0 ? path.substring(v3 + 4) : path.substring(1);
        for (String h : ex.getRequestHeaders().keySet()) r.headers.put(h, ex.getRequestHeaders().getFirst(h));
        parse(ex.getRequestURI().getRawQuery(), r.params);
        r.body = read(ex.getRequestBody());
        String type = r.headers.get("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(r.body, StandardCharsets.UTF_8), r.params);
        }
        Object reply;
        int code = 200;
        try {
            Route route = find(r.path);
            reply = route == null ? null : route.handle(r);
            if (reply == null) {
                code = 404;
                reply = fail(404, "not found: " + r.path);
            }
        } catch (Exception e) {
            code = 500;
            reply = fail(500, String.valueOf(e));
        }
        byte[] out;
        String contentType;
        if (reply instanceof Raw) {
            out = ((Raw) reply).bytes;
            contentType = ((Raw) reply).type;
        } else {
            out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Route find(String path) {
        Route exact = routes.get(path);
        if (exact != null) return exact;
        String best = null;
        for (String p : routes.keySet()) {
            if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        }
        return best == null ? null : routes.get(best);
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception ignored) {
                into.put(k, v);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
