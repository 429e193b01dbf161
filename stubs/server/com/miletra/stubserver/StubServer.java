/*
 * Stand-in for the app's backend servers (every *.example host the app names, and the map web API of
 * the location pickers). The app reaches it through the JVM proxy settings http.proxyHost/http.proxyPort,
 * so it sees absolute URLs and answers by path, with repeated slashes folded. The store is in memory,
 * seeded from seed.json beside this file. Request bodies come AES-encoded (the project's own AES), as plain
 * JSON, or as the form field "param" of the Retrofit calls; query parameters count too.
 */
package com.miletra.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miletra.citybaobase.base.codedecode.AES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    /** One endpoint: answers the whole response body. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A parsed request: its path, raw body, and its parameters as one JSON object. */
    public static class Req {
        public String path;
        public String body;
        public boolean aes;
        public JsonObject json = new JsonObject();
        public byte[] rawBytes;

        public String str(String key) {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        public int num(String key, int dflt) {
            String s = str(key);
            try {
                return s.isEmpty() ? dflt : Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    /** A finished response with its own content type (files, pages). */
    public static class Raw {
        final byte[] bytes;
        final String type;

        public Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    public final Store store;
    // CircleApi adds a route for each picture uploaded while requests are served
    private final Map<String, Handler> routes = java.util.Collections.synchronizedMap(new HashMap<>());
    private HttpServer server;

    public StubServer(Store store) {
        this.store = store;
        // each area of the app registers its endpoints here
        new CoreApi(this).register();
        new StartApi(this).register();
        new LoginApi(this).register();
        new HomeApi(this).register();
        new RegisterApi(this).register();
        new NewsApi(this).register();
        new CircleApi(this).register();
        new ActivitiesApi(this).register();
        new MeApi(this).register();
        new ServicesApi(this).register();
        new VoteApi(this).register();
        new PlacesApi(this).register();
    }

    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(Store.seeded());
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::serve);
        s.server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        try {
            Req req = parse(ex);
            Handler h = routes.get(req.path);
            if (h == null) {
                h = StartApi.imageRoute(store, req.path);
            }
            if (h == null) {
                status = 404;
                out = "no endpoint " + req.path;
            } else {
                synchronized (store) {
                    out = h.handle(req);
                }
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e);
        }
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (out instanceof Raw) {
            bytes = ((Raw) out).bytes;
            type = ((Raw) out).type;
        } else {
            bytes = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        URI uri = ex.getRequestURI();
        r.path = uri.getRawPath().replaceAll("/{2,}", "/");
        if (r.path.length() > 1 && r.path.endsWith("/")) {
            r.path = r.path.substring(0, r.path.length() - 1);
        }
        addForm(r.json, uri.getRawQuery());
        r.rawBytes = readAll(ex.getRequestBody());
        r.body = new String(r.rawBytes, StandardCharsets.UTF_8).trim();
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (r.body.isEmpty() || ctype.startsWith("multipart/")) {
            return r;
        }
        String text = r.body;
        if (ctype.startsWith("application/x-www-form-urlencoded") && !text.startsWith("{")) {
            JsonObject form = new JsonObject();
            addForm(form, text);
            if (!form.has("param")) {
                merge(r.json, form);
                return r;
            }
            text = form.get("param").getAsString();
        }
        if (text.length() % 4 == 0 && text.matches("[A-Za-z0-9+/]+=*")) {
            String plain = AES.decode(text);
            if (plain != null && plain.trim().startsWith("{")) {
                r.aes = true;
                text = plain.trim();
            }
        }
        if (text.startsWith("{")) {
            merge(r.json, JsonParser.parseString(text).getAsJsonObject());
        }
        return r;
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
    }

    private static void addForm(JsonObject into, String raw) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.addProperty(k, v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    // ---- the three answer envelopes the app reads ----

    /** {"code":1,"data":…,"message":"成功"}: the Config.LOGIN_URL calls. */
    public static String ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.add("data", Store.GSON.toJsonTree(data));
        o.addProperty("message", "成功");
        return o.toString();
    }

    public static String fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o.toString();
    }

    /** {"errCode":0,"data":"<AES of the JSON of data>"}: the older hosts. */
    public static String aesOk(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", 0);
        o.addProperty("data", AES.encode(data instanceof String ? (String) data : Store.GSON.toJson(data)));
        return o.toString();
    }

    public static String aesFail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", code);
        o.addProperty("errMsg", message);
        return o.toString();
    }

    /** {"flag":0,"data":…}: where BusinessActivitiesFragment reads it. */
    public static String flagOk(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", 0);
        o.add("data", Store.GSON.toJsonTree(data));
        return o.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8062;
        StubServer s = start(port);
        System.out.println("backend stand-in on 127.0.0.1:" + s.port()
                + " (start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
    }
}
