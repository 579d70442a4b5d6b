/* Part of the stand-in for the app's back-end server: a small HTTP server (JDK httpserver + fastjson) on
 * 127.0.0.1 that answers every method and path of api/*.kt in the envelope of request/Result.java
 * ({"resultCode":200,"resultMessage":"success","systemTime":ms,"data":...}), with its state in memory (Db)
 * seeded from a JSON data file; the endpoint table is Api. Routes not marked open need the header
 * "Authorization: <token from log-in/register>", else resultCode 400. SMS codes are printed, not sent.
 * Uploads are kept in a temp folder and served at <baseUrl>files/<name>; "files/..." strings of the data
 * file become <baseUrl>files/..., and a missing files/seed/* image is answered with a grey PNG.
 * Tests: StubServer s = StubServer.start(0, dataFile); s.baseUrl(); s.lastSmsCode(phone); s.reset(); s.stop().
 * Command line: StubServer [dataFile] [port]. */
package com.zalrevo.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StubServer {

    interface Handler { Object handle(Req r) throws Exception; }

    static final class Route {
        final String method; final String[] segs; final boolean open; final Handler h;
        Route(String method, String path, boolean open, Handler h) {
            this.method = method; this.segs = path.split("/"); this.open = open; this.h = h;
        }
    }

    static final class Part { String name; String filename; byte[] bytes; }

    /** One request: path params, query, JSON body or multipart parts, and the logged-in user (me). */
    static final class Req {
        final Map<String, String> p = new HashMap<String, String>();
        final Map<String, String> q = new HashMap<String, String>();
        Object body;
        List<Part> parts = new ArrayList<Part>();
        JSONObject me;

        String s(String k) { String v = p.containsKey(k) ? p.get(k) : q.get(k); return Db.has(v) ? v : null; }
        Integer io(String k) {
            String v = s(k);
            if (v == null) return null;
            try { return (int) Double.parseDouble(v); } catch (NumberFormatException e) { return null; }
        }
        int i(String k, int def) { Integer v = io(k); return v == null ? def : v; }
        int i(String k) { return i(k, 0); }
        Double d(String k) { String v = s(k); try { return v == null ? null : Double.valueOf(v); } catch (NumberFormatException e) { return null; } }
        JSONObject b() { return body instanceof JSONObject ? (JSONObject) body : new JSONObject(); }
        JSONArray a() { return body instanceof JSONArray ? (JSONArray) body : new JSONArray(); }
        int meId() { return me == null ? 0 : me.getIntValue("userId"); }
        int pageNo() { return i("pageNo", 1); }
        int pageSize() { return i("pageSize", 10); }
    }

    private final HttpServer http;
    private final File dataFile;
    private final File uploadDir;
    private final List<Route> routes = new ArrayList<Route>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Random random = new Random();
    private final ExecutorService pool;
    private final String baseUrl;
    private byte[] placeholder;
    private int uploadCount;
    final Db db = new Db();

    private StubServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        this.uploadDir = Files.createTempDirectory("stubserver-files").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        new Api(this).routes();
        reset();
    }

    // ---------------------------------------------------------------- public API for tests and main()

    public static StubServer start(int port, File dataFile) throws IOException {
        StubServer s = new StubServer(port, dataFile);
        s.http.start();
        return s;
    }

    /** e.g. "http://127.0.0.1:8080/", ending in "/". */
    public String baseUrl() { return baseUrl; }

    /** Reseeds all state from the data file; tokens and SMS codes are forgotten too. */
    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
            db.data = (JSONObject) absolute(JSON.parseObject(text, Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + dataFile, e);
        }
        tokens.clear();
        smsCodes.clear();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code "sent" to this phone, or null. */
    public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }

    /** The live rows of a table (e.g. "users", "posts"), for assertions; hold the server's lock to change them. */
    public synchronized JSONArray table(String name) { return db.t(name); }

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/data/server-data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        StubServer s = start(port, data);
        System.out.println("Stub server for " + data + " at " + s.baseUrl());
    }

    // ---------------------------------------------------------------- used by Api

    void on(String method, String path, Handler h) { routes.add(new Route(method, path, false, h)); }

    void open(String method, String path, Handler h) { routes.add(new Route(method, path, true, h)); }

    String issueToken(int userId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, userId);
        return t;
    }

    String sendCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return code;
    }

    void checkCode(String phone, String code, boolean consume) {
        if (!Db.has(code) || !code.equals(smsCodes.get(phone))) throw new ApiError(1006, "验证码错误");
        if (consume) smsCodes.remove(phone);
    }

    String saveUpload(Part part) throws IOException {
        String name = (++uploadCount) + "_" + (part.filename == null ? "file" : part.filename.replaceAll("[^A-Za-z0-9._-]", "_"));
        Files.write(new File(uploadDir, name).toPath(), part.bytes);
        return baseUrl + "files/" + name;
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+", "");
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("files/")) { file(ex, URLDecoder.decode(path.substring(6), "UTF-8")); return; }
            Req r = new Req();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) r.q.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) r.parts = multipart(body, type);
            else if (body.length > 0) r.body = JSON.parse(new String(body, StandardCharsets.UTF_8));
            send(ex, answer(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("Authorization"), r));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, envelope(500, "服务器错误: " + e, null));
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject answer(String method, String path, String token, Req r) {
        String[] segs = path.split("/");
        Route best = null;
        int bestLiterals = -1;
        for (Route rt : routes) {
            if (!rt.method.equals(method) || rt.segs.length != segs.length) continue;
            int literals = 0;
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                if (rt.segs[i].startsWith("{")) continue;
                ok = rt.segs[i].equals(segs[i]);
                literals++;
            }
            if (ok && literals > bestLiterals) { best = rt; bestLiterals = literals; }
        }
        if (best == null) return envelope(404, "接口不存在: " + method + " " + path, null);
        try {
            for (int i = 0; i < segs.length; i++)
                if (best.segs[i].startsWith("{")) r.p.put(best.segs[i].substring(1, best.segs[i].length() - 1), URLDecoder.decode(segs[i], "UTF-8"));
            Integer uid = token == null ? null : tokens.get(token);
            if (uid != null) r.me = db.get("users", "userId", uid);
            if (!best.open && r.me == null) throw new ApiError(400, "登录已失效，请重新登录");
            return envelope(200, "success", best.h.handle(r));
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            return envelope(500, "服务器错误: " + e, null);
        }
    }

    private static JSONObject envelope(int code, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("resultCode", code);
        o.put("resultMessage", message);
        o.put("systemTime", System.currentTimeMillis());
        o.put("data", data);
        return o;
    }

    private static void send(HttpExchange ex, JSONObject o) throws IOException {
        // nulls are left out of payloads (Kotlin non-null setters would reject them); only "data":null is written
        SerializerFeature[] f = o.get("data") == null
                ? new SerializerFeature[]{SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect}
                : new SerializerFeature[]{SerializerFeature.DisableCircularReferenceDetect};
        byte[] bytes = JSON.toJSONString(o, f).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private void file(HttpExchange ex, String name) throws IOException {
        File f = new File(uploadDir, name);
        byte[] bytes = null;
        String type = "application/octet-stream";
        if (!name.contains("..") && f.isFile()) bytes = Files.readAllBytes(f.toPath());
        else if (name.startsWith("seed/")) bytes = placeholder();
        String n = name.toLowerCase();
        if (bytes == null) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
        if (name.startsWith("seed/") && !f.isFile() || n.endsWith(".png")) type = "image/png";
        else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) type = "image/jpeg";
        else if (n.endsWith(".gif")) type = "image/gif";
        else if (n.endsWith(".mp4")) type = "video/mp4";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private synchronized byte[] placeholder() throws IOException {
        if (placeholder == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xCCCCCC));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            placeholder = out.toByteArray();
        }
        return placeholder;
    }

    /** Seed strings "files/..." become "<baseUrl>files/...". */
    private Object absolute(Object o) {
        if (o instanceof JSONObject) for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) e.setValue(absolute(e.getValue()));
        else if (o instanceof JSONArray) { JSONArray a = (JSONArray) o; for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i))); }
        else if (o instanceof String && ((String) o).startsWith("files/")) return baseUrl + o;
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static List<Part> multipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<Part>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = param(head, "name");
            p.filename = param(head, "filename");
            p.bytes = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static String param(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
