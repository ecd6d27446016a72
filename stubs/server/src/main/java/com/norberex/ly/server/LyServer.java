// Stand-in for the app's backend, which can't be had here: a small HTTP server on the loopback
// address (the JDK's com.sun.net.httpserver and Gson) that serves the paths the app calls, with the
// envelopes it reads, from state kept in memory (State) and seeded from seed.json.
// Start: java -cp <classes>:<gson.jar> com.norberex.ly.server.LyServer [port]   (port 0 = any free port)
// The app reaches it through -Dly.baseUrl=http://127.0.0.1:<port>/app-api and
// -Dly.versionUrl=http://127.0.0.1:<port>/app/version.json.
package com.norberex.ly.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class LyServer {
    static final String API = "/app-api/2.0.0/";
    /** Writes what the app reads: amounts as numeric strings with two decimals, no server-only fields. */
    static final Gson OUT = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapter(BigDecimal.class, (JsonSerializer<BigDecimal>) (v, t, c) ->
                    new JsonPrimitive(v.setScale(2, RoundingMode.HALF_UP).toPlainString()))
            .addSerializationExclusionStrategy(new com.google.gson.ExclusionStrategy() {
                public boolean shouldSkipField(com.google.gson.FieldAttributes f) { return f.getAnnotation(State.Srv.class) != null; }
                public boolean shouldSkipClass(Class<?> c) { return false; }
            }).create();

    interface H { Object run(Req r) throws Exception; }

    /** A reply that is not JSON: an image, a page or a file. */
    static class Raw { final String type; final byte[] body; int status = 200; Raw(String type, byte[] body) { this.type = type; this.body = body; } }

    /** A failure the app is told of in its error envelope. */
    static class Fail extends RuntimeException { final int code; Fail(int code, String m) { super(m); this.code = code; } }

    static Fail fail(String m) { return new Fail(1, m); }

    private final HttpServer http;
    private final Map<String, Object[]> routes = new HashMap<>(); // path -> {kind, handler}
    public final State state;

    public LyServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        state = new State("http://127.0.0.1:" + getPort());
        http.createContext("/", this::serve);
        UserRoutes.add(this);
        MchRoutes.add(this);
        ShopRoutes.add(this);
        BookRoutes.add(this);
    }

    public LyServer start() { http.start(); return this; }

    public void stop() { http.stop(0); }

    public int getPort() { return http.getAddress().getPort(); }

    /** The value for the app's ly.baseUrl setting. */
    public String getBaseUrl() { return state.base + "/app-api"; }

    /** The last SMS code sent to phone (no SMS goes out; it is also printed to the log). */
    public String lastSmsCode(String phone) { synchronized (state) { return state.lastSmsCode.get(phone); } }

    /** The code in the last picture captcha made for phone. */
    public String lastImageCode(String phone) { synchronized (state) { return state.lastImageCode.get(phone); } }

    public static void main(String[] args) throws IOException {
        LyServer s = new LyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("LyServer listening on port " + s.getPort() + " (-Dly.baseUrl=" + s.getBaseUrl()
                + " -Dly.versionUrl=" + s.state.base + "/app/version.json)");
    }

    /**
     * Kinds: 'R' BasicResult {code,message,data}, 'L' BasicListResult (data a list), 'P' BasicPagedListResult
     * (a List is paged by pageNo/pageSize), 'B' the Response envelope {code,success,message,msg,data}, 'X' raw.
     */
    void on(String path, char kind, H h) { routes.put(path.startsWith("/") ? path : API + path, new Object[]{kind, h}); }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        char kind = 'R';
        try {
            Req r = new Req(this, ex);
            String path = ex.getRequestURI().getRawPath();
            Object[] route = routes.get(path);
            byte[] upload = path.startsWith("/img/") ? state.uploads.get(path.substring(5)) : null;
            if (route == null && path.startsWith("/img/")) route = new Object[]{'X', (H) q -> new Raw("image/png", upload != null ? upload : png(64, 64, color(path)))};
            if (route == null) throw fail("接口不存在: " + path);
            kind = (Character) route[0];
            Object data;
            synchronized (state) { data = ((H) route[1]).run(r); }
            if (kind == 'X') out = data;
            else if (kind == 'B') out = m("code", 0, "success", true, "message", "", "msg", "", "data", data);
            else out = m("code", 0, "message", "", "data", kind == 'P' && data instanceof List ? page(r, (List<?>) data)
                    : kind == 'L' && data == null ? new ArrayList<>() : data);
        } catch (Exception e) {
            int code = e instanceof Fail ? ((Fail) e).code : 1;
            String msg = e instanceof Fail ? e.getMessage() : "服务器异常: " + e;
            if (!(e instanceof Fail)) e.printStackTrace();
            out = kind == 'B' ? m("code", code, "success", false, "message", msg, "msg", msg)
                    : m("code", code, "message", msg, "data", kind == 'L' ? new ArrayList<>() : kind == 'P' ? page(null, new ArrayList<>()) : null);
        }
        Raw raw = out instanceof Raw ? (Raw) out : new Raw("application/json; charset=utf-8", OUT.toJson(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(raw.body); }
    }

    /** Parameters of a call: the query and a form body merged; the token names the user. */
    static class Req {
        final LyServer s;
        final State st;
        final Map<String, String> p = new HashMap<>();
        final String type;
        final byte[] body;

        Req(LyServer s, HttpExchange ex) throws IOException {
            this.s = s;
            st = s.state;
            parse(ex.getRequestURI().getRawQuery());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            type = ct == null ? "" : ct;
            body = ex.getRequestBody().readAllBytes();
            if (ct != null && ct.contains("form-urlencoded")) parse(new String(body, StandardCharsets.UTF_8));
        }

        /** The parts of a multipart/form-data body, by name. */
        Map<String, byte[]> parts() {
            Map<String, byte[]> out = new HashMap<>();
            int b = type.indexOf("boundary=");
            if (b < 0) return out;
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote("--" + type.substring(b + 9).replace("\"", "")))) {
                int head = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
                if (head < 0 || n < 0 || n > head) continue;
                out.put(part.substring(n + 6, part.indexOf('"', n + 6)), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
            return out;
        }

        private void parse(String q) {
            if (q == null) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
                if (v.matches(".*%[0-9A-Fa-f]{2}.*")) v = dec(v); // a value encoded twice
                if (v.equals("null") || v.matches("\\{\\w+}")) v = ""; // a null or unfilled path parameter
                if (!v.isEmpty() || !p.containsKey(k)) p.put(k, v);
            }
        }

        private static String dec(String x) {
            try { return URLDecoder.decode(x, "UTF-8"); } catch (Exception e) { return x; }
        }

        String s(String k) { return p.getOrDefault(k, "").trim(); }

        /** A parameter that must not be empty. */
        String need(String k, String name) {
            String v = s(k);
            if (v.isEmpty()) throw fail(name + "不能为空");
            return v;
        }

        int i(String k, int def) {
            try { return s(k).isEmpty() ? def : Integer.parseInt(s(k)); } catch (NumberFormatException e) { throw fail("参数" + k + "不正确"); }
        }

        /** A positive amount of money. */
        BigDecimal amount(String k) {
            try {
                BigDecimal v = new BigDecimal(s(k));
                if (v.signum() > 0) return v;
            } catch (NumberFormatException ignored) { }
            throw fail("金额不正确");
        }

        /** The user of the token, or code -300: the app then takes the login as timed out. */
        State.User user() {
            State.User u = st.byToken(s("token"));
            if (u == null) throw new Fail(-300, "登录已失效,请重新登录!");
            return u;
        }

        State.User userOrNull() { return st.byToken(s("token")); }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** One page of a list, in the wrapper the app reads (pages start at 1, pageNo is echoed). */
    static Map<String, Object> page(Req r, List<?> all) {
        int no = r == null ? 1 : Math.max(1, r.i("pageNo", 1)), size = r == null ? 20 : r.i("pageSize", 20);
        if (size <= 0) size = 20;
        int from = (int) Math.min(all.size(), (long) (no - 1) * size), to = Math.min(all.size(), from + size);
        return m("pageNo", no, "pageSize", size, "total", all.size(), "totalPage", (all.size() + size - 1) / size,
                "totalqueryAmount", BigDecimal.ZERO, "data", new ArrayList<>(all.subList(from, to)));
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static Raw html(String title, String body) {
        return new Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A solid colour for an image name: mid tones, so that placeholders differ and text on them stays readable. */
    static int color(String name) {
        int[] palette = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x90A4AE};
        return palette[(name.hashCode() & 0x7fffffff) % palette.length];
    }

    static byte[] png(int w, int h, int rgb) {
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, rgb);
        return png(w, h, px);
    }

    /** The four digits of a picture captcha, drawn as seven-segment figures. */
    static byte[] captcha(String code) {
        int w = 100, h = 40;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xf2f2f2);
        int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] seg = {{2, 0, 12, 3}, {13, 2, 3, 12}, {13, 15, 3, 12}, {2, 26, 12, 3}, {0, 15, 3, 12}, {0, 2, 3, 12}, {2, 13, 12, 3}};
        for (int i = 0; i < code.length(); i++)
            for (int k = 0; k < 7; k++)
                if ((masks[code.charAt(i) - '0'] >> k & 1) != 0)
                    for (int y = 0; y < seg[k][3]; y++)
                        for (int x = 0; x < seg[k][2]; x++) px[(5 + seg[k][1] + y) * w + 10 + i * 22 + seg[k][0] + x] = 0x1a3c8c;
        return png(w, h, px);
    }

    static byte[] png(int w, int h, int[] px) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) { int c = px[y * w + x]; z.write(c >> 16); z.write(c >> 8); z.write(c); }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
