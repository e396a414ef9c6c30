/*
 * Stand-in for the app's backend (which cannot be had): a small HTTP server on 127.0.0.1 with in-memory state
 * (State, seeded from seed.json) that serves the API of shared/API.md (routes in Api) plus the upload address
 * the Uploadcare stand-in uses. Tests: server = StandInServer.start(); System.setProperty("riders.api.base", server.baseUrl()).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** One request as the handlers see it. */
    static final class Req {
        String method, path, rawQuery; String[] seg; final Map<String, String> query = new LinkedHashMap<>();
        byte[] raw; String contentType; State.User me; Map<String, Part> parts;

        String q(String k) { return query.get(k); }

        long id(int i) {
            try {
                return Long.parseLong(seg[i]);
            } catch (NumberFormatException e) {
                throw new Fail(404, "Not found.");
            }
        }

        JSONObject body() {
            try {
                return raw.length == 0 ? new JSONObject() : new JSONObject(new String(raw, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new Fail(400, "JSON parse error.");
            }
        }

        State.User auth() {
            if (me == null) throw new Fail(401, "Authentication credentials were not provided.");
            return me;
        }
    }

    static final class Part { String name, filename, type; byte[] data; }

    static final class Res {
        final int status; final byte[] body; final String type;
        Res(int status, byte[] body, String type) { this.status = status; this.body = body; this.type = type; }
    }

    /** A failed request: its status and JSON body. */
    static final class Fail extends RuntimeException {
        final int status; final JSONObject body;
        Fail(int status, JSONObject body) { super(body.toString()); this.status = status; this.body = body; }
        Fail(int status, String detail) { this(status, obj("detail", detail)); }
    }

    interface Handler { Object handle(Req r) throws Exception; }

    private static final class Route { String method; String[] pattern; Handler h; }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    final State st;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            st = new State(this::baseUrl);
        } catch (JSONException e) {
            throw new IOException("Bad seed data: " + e.getMessage(), e);
        }
        new Api(this, st).register();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Binds 127.0.0.1 on a free port with fresh seeded state. */
    public static StandInServer start() throws IOException { return new StandInServer(0); }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The answer to a captcha this server has asked for (the picture shows it; tests read it here). */
    public String captchaKey(String sid) { synchronized (st) { return st.captchas.get(sid); } }

    /** For a test's own setup only: verification of purchases (POST profile/purchases) accepts them from now on. */
    public void acceptPurchases(boolean accept) { synchronized (st) { st.acceptPurchases = accept; } }

    /** How many purchases were sent for verification (tests read it here). */
    public int purchasesReceived() {
        synchronized (st) {
            int n = 0;
            for (State.User u : st.users.values()) n += u.purchases.size();
            return n;
        }
    }
    /** The feedback codes of opened pushes (PUT push_notifications/feedback/{code}) in order. */
    public List<String> pushFeedback() { synchronized (st) { return new ArrayList<>(st.pushFeedback); } }

    /** The CDN reports posted to hello's network_report_url. */
    public List<String> cdnReports() { synchronized (st) { List<String> out = new ArrayList<>(); for (Object o : st.cdnReports) out.add(o.toString()); return out; } }

    /** Starts the server on the port given (default: a free one) and prints its address. */
    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in backend at " + s.baseUrl() + " (use -Driders.api.base=" + s.baseUrl() + ")");
    }

    void route(String method, String pattern, Handler h) {
        Route r = new Route();
        r.method = method; r.pattern = pattern.split("/"); r.h = h;
        routes.add(r);
    }

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            r.seg = r.path.isEmpty() ? new String[0] : r.path.split("/");
            for (int i = 0; i < r.seg.length; i++) r.seg[i] = URLDecoder.decode(r.seg[i], "UTF-8");
            r.rawQuery = ex.getRequestURI().getRawQuery();
            if (r.rawQuery != null) for (String kv : r.rawQuery.split("&")) {
                if (kv.isEmpty()) continue;
                int eq = kv.indexOf('=');
                r.query.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
            r.raw = State.readAll(ex.getRequestBody());
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (r.contentType != null && r.contentType.startsWith("multipart/form-data")) r.parts = multipart(r.raw, r.contentType);
            synchronized (st) {
                String token = ex.getRequestHeaders().getFirst("X-Access-Token");
                if (token != null) {
                    Long uid = st.tokens.get(token);
                    if (uid == null) throw new Fail(401, "Invalid token.");
                    r.me = st.users.get(uid);
                }
                res = dispatch(r);
            }
        } catch (Fail f) {
            res = json(f.status, f.body);
        } catch (Exception e) {
            res = json(500, obj("detail", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        boolean empty = res.status == 204 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(res.status, empty ? -1 : res.body.length);
        if (!empty) try (OutputStream out = ex.getResponseBody()) { out.write(res.body); }
        ex.close();
    }

    private Res dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            if (route.pattern.length != r.seg.length) continue;
            boolean match = true;
            for (int i = 0; i < r.seg.length && match; i++)
                match = route.pattern[i].startsWith("{") || route.pattern[i].equals(r.seg[i]);
            if (!match) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            Object out = route.h.handle(r);
            return out instanceof Res ? (Res) out : json(200, out);
        }
        throw pathKnown ? new Fail(405, "Method \"" + r.method + "\" not allowed.") : new Fail(404, "Not found.");
    }

    // ---- helpers for the handlers ----

    static Res json(int status, Object body) {
        return new Res(status, String.valueOf(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    static Res empty() { return new Res(204, new byte[0], "application/json"); }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** The field error the client shows: {field:[message]}. */
    static Fail fieldError(String field, String message) { return new Fail(400, obj(field, new JSONArray().put(message))); }

    /** This request's URL with the query parameter set to value (the "next" link of a page). */
    String urlWith(Req r, String key, String value) {
        StringBuilder sb = new StringBuilder(baseUrl()).append('/').append(r.path).append('/');
        String sep = "?";
        try {
            for (Map.Entry<String, String> e : r.query.entrySet()) {
                if (e.getKey().equals(key)) continue;
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = "&";
            }
            sb.append(sep).append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    interface Render<T> { JSONObject apply(T t) throws JSONException; }

    /** {count, next, previous, results} over page=N (20 a page); next is the full URL of the next page or endValue. */
    <T> JSONObject page(Req r, List<T> items, Render<T> render, Object endValue) throws JSONException {
        int size = 20, page = r.q("page") == null ? 1 : Math.max(1, Integer.parseInt(r.q("page")));
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) results.put(render.apply(items.get(i)));
        boolean more = page * size < items.size();
        return obj("count", items.size(), "next", more ? urlWith(r, "page", Integer.toString(page + 1)) : endValue,
                "previous", page > 1 ? urlWith(r, "page", Integer.toString(page - 1)) : null, "results", results);
    }

    interface Stamp<T> { double of(T t); }

    /** Newest first; before_timestamp gives older ones, since_timestamp newer ones, at most limit. */
    static <T> List<T> byTimestamp(Req r, List<T> items, Stamp<T> stamp, int limit) {
        List<T> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> Double.compare(stamp.of(b), stamp.of(a)));
        String before = r.q("before_timestamp"), since = r.q("since_timestamp");
        List<T> out = new ArrayList<>();
        for (T t : sorted) {
            if (before != null && stamp.of(t) >= Double.parseDouble(before) || since != null && stamp.of(t) <= Double.parseDouble(since)) continue;
            out.add(t);
        }
        if (since != null) return out.subList(Math.max(0, out.size() - limit), out.size());
        return out.subList(0, Math.min(limit, out.size()));
    }

    private static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            p.filename = head.matches("(?is).*filename=\"[^\"]*\".*") ? head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1") : null;
            p.type = head.matches("(?is).*content-type:.*") ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : "application/octet-stream";
            int end = next - 2 >= headEnd + 4 ? next - 2 : next;
            p.data = Arrays.copyOfRange(body, headEnd + 4, end);
            parts.put(p.name, p);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
