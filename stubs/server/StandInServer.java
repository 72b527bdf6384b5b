// Stand-in for the app's server (the one all *WS classes talk to), for tests and local runs.
// Takes UTF-8 form POSTs at /<Module>/<function> and answers {"status": true|false, "msg": "...", "data": ...}.
// Starting data is read from stubs/server/data.json (system property "standin.data"); what users create lives in memory.
// Also serves by GET what it hands out: uploaded files, placeholder pictures and article pages.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class StandInServer {

    public static final int DEFAULT_PORT = 8765;

    interface Handler {
        JsonElement handle(Params p) throws Fail;
    }

    /** A refused request: its message goes back as "msg" with status false. */
    static class Fail extends Exception {
        Fail(String msg) {
            super(msg);
        }
    }

    /** Form fields; a missing field reads as "". */
    static class Params {
        final Map<String, String> map = new HashMap<>();

        void parse(String form) {
            if (form == null || form.isEmpty())
                return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(decode(k), decode(v));
            }
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        String get(String key) {
            String v = map.get(key);
            return v == null ? "" : v.trim();
        }

        /** The first non-empty of several spellings of one field. */
        String any(String... keys) {
            for (String k : keys)
                if (!get(k).isEmpty())
                    return get(k);
            return "";
        }
    }

    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final Map<String, Handler> routes = new HashMap<>();
    final JsonObject data;
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, String> phoneCodes = new HashMap<>();
    final List<String[]> sms = new ArrayList<>();
    final MemberApi members;
    final TrafficApi traffic;
    private int seq = 1000;
    private HttpServer http;
    private ExecutorService pool;

    StandInServer(JsonObject data) {
        this.data = data;
        members = new MemberApi(this);
        traffic = new TrafficApi(this);
        new InfoApi(this);
    }

    /** Starts a server on 127.0.0.1 with fresh starting data; port 0 picks a free port. */
    public static StandInServer start(int port) throws IOException {
        String path = System.getProperty("standin.data", "stubs/server/data.json");
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        StandInServer s = new StandInServer(data);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", DEFAULT_PORT);
        StandInServer s = start(port);
        System.out.println("Stand-in server listening at " + s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the base the app's Constants.SERVER_URL_* should hold. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- for tests: what happens outside the app (the bank, the phones) ----

    /** The bank reports the order paid; false when there is no unpaid order with that id. */
    public synchronized boolean markPaid(String orderId) {
        return traffic.markPaid(orderId);
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String lastPhoneCode(String phone) {
        return phoneCodes.get(phone);
    }

    /** Texts of the SMS sent to the phone (codes and move-car notices), oldest first. */
    public synchronized List<String> smsTo(String phone) {
        List<String> out = new ArrayList<>();
        for (String[] m : sms)
            if (m[0].equals(phone))
                out.add(m[1]);
        return out;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", ""), rest = path.replaceFirst("^[^/]*/?", "");
        Params p = new Params();
        p.parse(ex.getRequestURI().getRawQuery());
        p.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        synchronized (this) {
            String page = path.startsWith("article/") ? InfoApi.articlePage(this, rest) : null;
            if (path.startsWith("files/") && files.containsKey(rest))
                send(ex, 200, rest.endsWith(".png") ? "image/png" : rest.endsWith(".gif") ? "image/gif" : "image/jpeg", files.get(rest));
            else if (path.startsWith("pic/"))
                send(ex, 200, "image/png", png(placeholder(rest)));
            else if (page != null)
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            else {
                Handler h = routes.get(path);
                JsonObject reply = new JsonObject();
                JsonElement data = JsonNull.INSTANCE;
                String msg = null;
                int code = h == null ? 404 : 200;
                try {
                    if (h == null)
                        throw new Fail("没有这项服务：" + path);
                    data = h.handle(p);
                } catch (Fail f) {
                    msg = f.getMessage();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    msg = "服务器内部错误";
                    code = 500;
                }
                reply.addProperty("status", msg == null);
                reply.addProperty("msg", msg == null ? "操作成功" : msg);
                reply.add("data", data);
                send(ex, code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- shared helpers for the three API classes ----

    void route(String code, Handler h) {
        routes.put(code, h);
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A string member, "" when missing or null. */
    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull())
            return "";
        return o.get(key).getAsString();
    }

    /** An object of string members from key, value pairs. */
    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2)
            o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    /** The app's JsonUtil.fromJson(json, X.class) reads data as an array and parses element 0. */
    static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static double dec(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 200.0 -> "200", 12.5 -> "12.5". */
    static String money(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
    }

    /** One photo address of a comma-joined list, as the app cuts them from data.url (quotes, brackets, backslashes left over). */
    static String clean(String url) {
        return url.replaceAll("[\"\\[\\]\\\\\\s]", "");
    }

    /** A list of the data file (or of what users made), created empty when missing. */
    JsonArray list(String key) {
        if (!data.has(key))
            data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    List<JsonObject> all(String key, Predicate<JsonObject> test) {
        return all(list(key), test);
    }

    static List<JsonObject> all(JsonArray arr, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr)
            if (test.test(e.getAsJsonObject()))
                out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject first(String key, Predicate<JsonObject> test) {
        List<JsonObject> l = all(key, test);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The licence on record with that number, or null. */
    JsonObject licence(String jszh) {
        return jszh.isEmpty() ? null : first("licences", x -> s(x, "jszh").equalsIgnoreCase(jszh));
    }

    JsonObject member(String id) {
        return id.isEmpty() ? null : first("members", x -> s(x, "id").equals(id));
    }

    /** The name of an entry of a dictionary of fetchTypeDetail, "" when unknown. */
    String typeName(String type, String id) {
        JsonObject types = data.getAsJsonObject("types");
        if (types.has(type))
            for (JsonElement e : types.getAsJsonArray(type))
                if (s(e.getAsJsonObject(), "id").equals(id))
                    return s(e.getAsJsonObject(), "name");
        return "";
    }

    /** Page pageNo (from 1; 0 counts as 1) of size rows, and the page count (at least 1) in {"currentPage","pageCount"}. */
    static JsonObject page(List<JsonObject> rows, String pageNo, String pageSize, JsonArray into) {
        int size = Math.max(1, num(pageSize, 10)), no = Math.max(1, num(pageNo, 1));
        for (int i = (no - 1) * size; i < Math.min(rows.size(), no * size); i++)
            into.add(rows.get(i));
        return obj("currentPage", String.valueOf(no), "pageCount", String.valueOf(Math.max(1, (rows.size() + size - 1) / size)));
    }

    /** Records a text message to a phone (the stand-in's SMS gateway). */
    void sendSms(String phone, String text) {
        sms.add(new String[]{phone, text, now()});
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid picture whose colour follows the name, for the articles' pic_url. */
    static BufferedImage placeholder(String name) {
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.8f));
        g.fillRect(0, 0, 160, 100);
        g.dispose();
        return img;
    }
}
