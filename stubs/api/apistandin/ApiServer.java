// Stand-in for the taxi service's API server, which can't be had here. It answers the client app's
// calls (startup data, orders, ratings, news, phone verification, coupons) from memory and from the
// files in stubs/api/data. The dispatch that hands orders to drivers and commands them is not
// rebuilt: POST driver/{oid} lets a test (or a person with curl) set what a driver's app would set.
//
// Run it by itself from the repo root:  java stubs/api/apistandin/ApiServer.java 8080
// Addresses are <host>/<en|tc|v2>/<call>; the language comes from the Accept-Language header.
// Answers: 200 {"status":1,"data":...}; failures 4xx {"status":<code>,"msg":"..."}.
package apistandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ApiServer {

    /** How long a new (or reused) order waits for a driver before it reads as expired. */
    static final long WAIT_MILLIS = 5 * 60 * 1000L;

    private final HttpServer server;
    private final ExecutorService pool;
    private final File dataDir;
    private final Map<String, Object> startup;
    private final List<Object> news;
    private final List<Object> coupons;

    // State, guarded by this.
    private String clientVersion;
    private final List<Order> orders = new ArrayList<Order>();
    private int nextOrderId = 1;
    private int nextCoupon = 0;
    private final Map<String, String> deviceLang = new HashMap<String, String>();
    private final Set<String> verified = new HashSet<String>();          // deviceId + "\n" + phone
    private final Map<String, Set<String>> ownedCoupons = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> usedCoupons = new HashMap<String, Set<String>>();

    @SuppressWarnings("unchecked")
    private ApiServer(int port) throws IOException {
        dataDir = new File(System.getProperty("apistandin.data", "stubs/api/data"));
        startup = (Map<String, Object>) readJson("startup.json");
        news = (List<Object>) readJson("news.json");
        coupons = (List<Object>) readJson("coupons.json");
        clientVersion = String.valueOf(((Map<String, Object>) startup.get("version")).get("aosClientAppVersion"));
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-standin");
                t.setDaemon(true);
                return t;
            }
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    /** Starts a stand-in on the port (0 = a free one) and returns it. */
    public static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String host = "http://127.0.0.1:" + s.getPort() + "/";
        System.out.println("API stand-in listening on " + host);
        System.out.println("Point the app at it with -Dtaxi.api.host=" + host);
    }

    // ---- requests ----

    /** A request: method, path segments after the en/tc/v2 prefix, query + form fields. */
    static class Req {
        String method, prefix, lang, base, path;
        List<String> segs = new ArrayList<String>();
        Map<String, String> params = new HashMap<String, String>();

        String seg(int i) {
            return segs.get(i);
        }

        String param(String name) {
            return params.get(name);
        }
    }

    /** A failure answer: HTTP code and message. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A non-JSON answer (the notice page, coupon images). */
    static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            Req q = parse(ex);
            Object data;
            synchronized (this) {
                data = route(q);
            }
            answer = data instanceof Raw ? data : map("status", 1, "data", data);
        } catch (ApiError e) {
            code = e.code;
            answer = map("status", e.code, "msg", e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            answer = map("status", 500, "msg", String.valueOf(e));
        }
        Raw raw = answer instanceof Raw ? (Raw) answer
                : new Raw("application/json; charset=utf-8", toJson(answer).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(code, raw.body.length == 0 ? -1 : raw.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(raw.body);
        out.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.method = ex.getRequestMethod();
        q.path = ex.getRequestURI().getPath();
        for (String s : q.path.split("/")) {
            if (!s.isEmpty()) q.segs.add(s);
        }
        if (q.segs.isEmpty() || !(q.seg(0).equals("en") || q.seg(0).equals("tc") || q.seg(0).equals("v2"))) {
            throw new ApiError(404, "No such address: " + q.path);
        }
        q.prefix = q.segs.remove(0);
        String header = ex.getRequestHeaders().getFirst("Accept-Language");
        String h = header == null ? "" : header.trim().toLowerCase();
        q.lang = h.startsWith("en") ? "en" : (h.startsWith("tc") || h.startsWith("zh")) ? "tc"
                : q.prefix.equals("tc") ? "tc" : "en";
        String host = ex.getRequestHeaders().getFirst("Host");
        q.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
        decodeForm(ex.getRequestURI().getRawQuery(), q.params);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        decodeForm(new String(body.toByteArray(), StandardCharsets.UTF_8), q.params);
        return q;
    }

    private static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        try {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new ApiError(400, "Badly encoded form: " + e.getMessage());
        }
    }

    private static boolean is(Req q, String method, String name, int segCount) {
        return q.method.equals(method) && q.segs.size() == segCount && q.seg(0).equals(name);
    }

    private Object route(Req q) {
        if (!q.segs.isEmpty()) {
            if (is(q, "GET", "startup", 1)) return getStartup(q);
            if (is(q, "POST", "startup", 1)) return setClientVersion(q);
            if (is(q, "GET", "notice.html", 1)) return notice(q);
            if (is(q, "GET", "images", 2)) return image(q.seg(1));
            if (is(q, "POST", "order", 1)) return newOrder(q);
            if (is(q, "GET", "order", 2)) return listOrders(q);
            if (is(q, "PUT", "order", 2)) return updateOrder(q);
            if (is(q, "POST", "cancelOrder", 2)) return cancelOrder(q);
            if (is(q, "POST", "reuseOrder", 2)) return reuseOrder(q);
            if (is(q, "POST", "deleteRecord", 2)) return deleteRecord(q);
            if (is(q, "POST", "deleteRecord", 1)) return deleteAllRecords(q);
            if (is(q, "POST", "driver", 2)) return driverUpdate(q);
            if (is(q, "GET", "driverLocation", 2)) return driverLocation(q);
            if (is(q, "POST", "complaint", 2)) return complaint(q);
            if (is(q, "GET", "comment", 3)) return comment(q);
            if (is(q, "GET", "news", 1)) return localize(news, q.lang);
            if (is(q, "POST", "updateLang", 1)) return updateLang(q);
            if (is(q, "POST", "requestVerify", 1)) return verify(q, true);
            if (is(q, "POST", "getVerifyStatus", 1)) return verify(q, false);
            if (is(q, "POST", "couponHandler.php", 1)) return coupon(q);
        }
        throw new ApiError(404, "No such address: " + q.method + " " + q.path);
    }

    // ---- startup, notice page, news, language ----

    @SuppressWarnings("unchecked")
    private Object getStartup(Req q) {
        Map<String, Object> d = (Map<String, Object>) localize(startup, q.lang);
        ((Map<String, Object>) d.get("version")).put("aosClientAppVersion", clientVersion);
        d.put("clientStartUpWebView", q.base + q.prefix + "/notice.html");
        return d;
    }

    /** The operator's side: makes a newer (or older) client version appear in startup. */
    private Object setClientVersion(Req q) {
        String v = required(q, "aosClientAppVersion");
        try {
            Float.parseFloat(v);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "aosClientAppVersion must be a number: " + v);
        }
        clientVersion = v;
        return map("aosClientAppVersion", v);
    }

    private Object notice(Req q) {
        String html = q.lang.equals("tc")
                ? "<html><head><meta charset=\"utf-8\"><title>通告</title></head><body>"
                  + "<h1>通告</h1><p>歡迎使用召車服務。這是測試用的服務通告。</p></body></html>"
                : "<html><head><meta charset=\"utf-8\"><title>Notice</title></head><body>"
                  + "<h1>Notice</h1><p>Welcome. This is the service notice of the test server.</p></body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Object updateLang(Req q) {
        deviceLang.put(orEmpty(q.param("deviceId")), q.lang);
        return new LinkedHashMap<String, Object>();
    }

    // ---- orders ----

    /** One order as the service keeps it. Driver fields stay null until a driver takes it. */
    static class Order {
        int id;
        String deviceId;
        boolean deleted;                                // removed from the client's history only
        String status = "0", orderStatus = "", arriveTime = "";
        String clientPhone, startPoint, endPoint, secondEndPoint, timeNeeded, remarks;
        String longitude, latitude;                     // where the client ordered from
        int flags, tips, stops, paymentMethod, paymentMethodForDriver;
        boolean standardPrice, isAdmin, allowDriverLocationFetch;
        String name, phone, licensePlate;               // the driver
        Double driverLatitude, driverLongitude;
        String createDate;
        long waitingSince;
        Integer rating;
        String comment;

        /** A waiting order whose window has passed without a driver reads as expired. */
        void expire(long now) {
            if (status.equals("0") && now - waitingSince >= WAIT_MILLIS) status = "1";
        }

        void waitAgain(long now) {
            status = "0";
            orderStatus = "";
            waitingSince = now;
        }

        Map<String, Object> toJson(long now) {
            expire(now);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("oID", id);
            m.put("status", status);
            m.put("orderStatus", orderStatus);
            m.put("startPoint", startPoint);
            m.put("endPoint", endPoint);
            m.put("secondEndPoint", secondEndPoint);
            m.put("name", name);
            m.put("phone", phone);
            m.put("licensePlate", licensePlate);
            m.put("flags", flags);
            m.put("isAdmin", isAdmin);
            m.put("timeLeft", status.equals("0") ? Math.max(0L, waitingSince + WAIT_MILLIS - now) : 0L);
            m.put("remarks", remarks);
            m.put("Stops", stops);
            m.put("standardPrice", standardPrice);
            m.put("paymentMethod", paymentMethod);
            m.put("paymentMethodForDriver", paymentMethodForDriver);
            m.put("allowDriverLocationFetch", allowDriverLocationFetch);
            m.put("clientPhone", clientPhone);
            m.put("timeNeeded", timeNeeded);
            m.put("arriveTime", arriveTime);
            m.put("createDate", createDate);
            m.put("tips", tips);
            m.put("longitude", longitude);
            m.put("latitude", latitude);
            return m;
        }
    }

    private Object newOrder(Req q) {
        long now = System.currentTimeMillis();
        Order o = new Order();
        o.clientPhone = required(q, "clientPhone");
        o.startPoint = required(q, "startPoint");
        o.endPoint = required(q, "endPoint");
        o.deviceId = orEmpty(q.param("deviceId"));
        o.secondEndPoint = q.param("secondEndPoint");
        o.timeNeeded = q.param("timeNeeded");
        o.remarks = q.param("remarks");
        o.longitude = q.param("longitude");
        o.latitude = q.param("latitude");
        o.flags = intParam(q, "flags", 0);
        o.tips = intParam(q, "tips", 0);
        o.stops = intParam(q, "stops", 0);
        o.paymentMethod = intParam(q, "paymentMethod", 0);
        o.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now));
        o.waitAgain(now);
        o.id = nextOrderId++;
        orders.add(o);
        return o.toJson(now);
    }

    /** That device's orders, newest first, from start, at most limit (absent = all). */
    private Object listOrders(Req q) {
        long now = System.currentTimeMillis();
        int start = intParam(q, "start", 0);
        int limit = intParam(q, "limit", Integer.MAX_VALUE);
        if (start < 0 || limit < 0) throw new ApiError(400, "start and limit must not be negative");
        List<Object> list = new ArrayList<Object>();
        int skipped = 0;
        for (int i = orders.size() - 1; i >= 0 && list.size() < limit; i--) {
            Order o = orders.get(i);
            if (o.deleted || !o.deviceId.equals(q.seg(1))) continue;
            if (skipped++ < start) continue;
            list.add(o.toJson(now));
        }
        return list;
    }

    /** The order with that id; 404 if there is none, or if a deviceId is sent and it isn't theirs. */
    private Order find(String oid, String deviceId) {
        for (Order o : orders) {
            if (!o.deleted && String.valueOf(o.id).equals(oid)
                    && (deviceId == null || deviceId.equals(o.deviceId))) {
                o.expire(System.currentTimeMillis());
                return o;
            }
        }
        throw new ApiError(404, "No such order: " + oid);
    }

    private Object updateOrder(Req q) {
        Order o = find(q.seg(1), q.param("deviceId"));
        int tips = intParam(q, "tips", o.tips);
        fullPayIfAsked(q, o);
        o.tips = tips;
        return o.toJson(System.currentTimeMillis());
    }

    /** standardPrice sent true makes the order full pay: the flag 0x01 that the app reads. */
    private static void fullPayIfAsked(Req q, Order o) {
        if (boolParam(q, "standardPrice", false)) {
            o.standardPrice = true;
            o.flags |= 0x01;
        }
    }

    private Object cancelOrder(Req q) {
        Order o = find(q.seg(1), q.param("deviceId"));
        o.status = "4";
        return o.toJson(System.currentTimeMillis());
    }

    private Object reuseOrder(Req q) {
        Order o = find(q.seg(1), q.param("deviceId"));
        long now = System.currentTimeMillis();
        int tips = intParam(q, "tips", 0);
        fullPayIfAsked(q, o);
        o.tips = tips;
        o.waitAgain(now);
        return o.toJson(now);
    }

    private Object deleteRecord(Req q) {
        find(q.seg(1), q.param("deviceId")).deleted = true;
        return new LinkedHashMap<String, Object>();
    }

    private Object deleteAllRecords(Req q) {
        String device = required(q, "deviceId");
        for (Order o : orders) {
            if (o.deviceId.equals(device)) o.deleted = true;
        }
        return new LinkedHashMap<String, Object>();
    }

    // ---- the driver's side ----

    /** Sets what a driver's app would set; any of the fields may be sent. Checks all before setting any. */
    private Object driverUpdate(Req q) {
        Order o = find(q.seg(1), null);
        long now = System.currentTimeMillis();
        String status = q.param("status");
        if (status != null && !status.matches("[0-4]")) throw new ApiError(400, "status must be 0 to 4");
        int payment = intParam(q, "paymentMethodForDriver", o.paymentMethodForDriver);
        boolean admin = boolParam(q, "isAdmin", o.isAdmin);
        boolean allowFetch = boolParam(q, "allowDriverLocationFetch", o.allowDriverLocationFetch);
        Double latitude = doubleParam(q, "latitude", o.driverLatitude);
        Double longitude = doubleParam(q, "longitude", o.driverLongitude);

        if (status != null) {
            if (status.equals("0")) o.waitAgain(now);  // waiting again: the window restarts
            o.status = status;
        }
        if (q.param("orderStatus") != null) o.orderStatus = q.param("orderStatus");
        if (q.param("name") != null) o.name = q.param("name");
        if (q.param("phone") != null) o.phone = q.param("phone");
        if (q.param("licensePlate") != null) o.licensePlate = q.param("licensePlate");
        if (q.param("arriveTime") != null) o.arriveTime = q.param("arriveTime");
        o.paymentMethodForDriver = payment;
        o.isAdmin = admin;
        o.allowDriverLocationFetch = allowFetch;
        o.driverLatitude = latitude;
        o.driverLongitude = longitude;
        return o.toJson(now);
    }

    private Object driverLocation(Req q) {
        Order o = find(q.seg(1), null);
        if (o.driverLatitude == null || o.driverLongitude == null) {
            throw new ApiError(404, "The driver has not given a location yet");
        }
        return map("latitude", o.driverLatitude, "longitude", o.driverLongitude);
    }

    // ---- ratings ----

    private Object complaint(Req q) {
        Order o = find(q.seg(1), null);
        int rating = intParam(q, "rating", -1);
        if (rating < 1 || rating > 5) throw new ApiError(400, "rating must be 1 to 5");
        o.rating = rating;
        o.comment = orEmpty(q.param("content"));
        return new LinkedHashMap<String, Object>();
    }

    /** The order's own rating, and the mean over the rated orders of the same driver. */
    private Object comment(Req q) {
        Order o = find(q.seg(2), q.seg(1));
        int sum = 0, count = 0;
        for (Order x : orders) {   // deleted records still count for the driver
            boolean sameDriver = x == o || (o.name != null && o.name.equals(x.name)
                    && String.valueOf(o.phone).equals(String.valueOf(x.phone)));
            if (sameDriver && x.rating != null) {
                sum += x.rating;
                count++;
            }
        }
        return map("showRating", count >= 3,
                "driveRating", count == 0 ? 0.0 : (double) sum / count,
                "ratingCount", count,
                "orderRating", o.rating == null ? 0 : o.rating,
                "orderComment", orEmpty(o.comment));
    }

    // ---- phone verification (the SMS round trip is not rebuilt) ----

    private Object verify(Req q, boolean markVerified) {
        String phone = required(q, "phone");
        String device = orEmpty(q.param("deviceId"));
        if (markVerified) verified.add(device + "\n" + phone);
        boolean ok = verified.contains(device + "\n" + phone);
        int count = 0;
        for (Order o : orders) {
            if (!o.deleted && o.deviceId.equals(device)) count++;
        }
        return map("orderCount", count, "deviceID", device, "verified", ok ? "1" : "0", "type", "sms",
                "needVerify", !ok, "phone", phone, "countryCode", "852");
    }

    // ---- coupons ----

    @SuppressWarnings("unchecked")
    private Object coupon(Req q) {
        String option = orEmpty(q.param("option"));
        if (option.equals("getcoupon")) {
            if (coupons.isEmpty()) throw new ApiError(404, "No coupons");
            Map<String, Object> c = (Map<String, Object>) localize(coupons.get(nextCoupon++ % coupons.size()), q.lang);
            return map("coupon_id", c.get("coupon_id"), "hascoupon", "1", "type", "image",
                    "url", q.base + "v2/images/" + c.get("url"), "url2", q.base + "v2/images/" + c.get("url2"),
                    "title", c.get("title"), "detail", c.get("detail"),
                    "startdate", c.get("startdate"), "expirydate", c.get("expirydate"));
        }
        if (option.equals("owncoupon") || option.equals("usecoupon")) {
            String device = required(q, "deviceID");
            String id = required(q, "couponID");
            boolean known = false;
            for (Object c : coupons) known |= id.equals(String.valueOf(((Map<String, Object>) c).get("coupon_id")));
            if (!known) throw new ApiError(404, "No such coupon: " + id);
            Map<String, Set<String>> kept = option.equals("owncoupon") ? ownedCoupons : usedCoupons;
            if (!kept.containsKey(device)) kept.put(device, new HashSet<String>());
            kept.get(device).add(id);
            return new LinkedHashMap<String, Object>();
        }
        throw new ApiError(404, "No such coupon option: " + option);
    }

    private Object image(String name) {
        File f = new File(dataDir, name);
        if (!name.matches("[A-Za-z0-9_-]+\\.png") || !f.isFile()) throw new ApiError(404, "No such image: " + name);
        try {
            return new Raw("image/png", Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- form fields ----

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String required(Req q, String name) {
        String v = q.param(name);
        if (v == null || v.trim().isEmpty()) throw new ApiError(400, name + " is required");
        return v;
    }

    private static int intParam(Req q, String name, int absent) {
        String v = q.param(name);
        if (v == null || v.isEmpty()) return absent;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, name + " must be a whole number: " + v);
        }
    }

    private static boolean boolParam(Req q, String name, boolean absent) {
        String v = q.param(name);
        if (v == null || v.isEmpty()) return absent;
        if (v.equals("true") || v.equals("1")) return true;
        if (v.equals("false") || v.equals("0")) return false;
        throw new ApiError(400, name + " must be true or false: " + v);
    }

    private static Double doubleParam(Req q, String name, Double absent) {
        String v = q.param(name);
        if (v == null || v.isEmpty()) return absent;
        try {
            return Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, name + " must be a number: " + v);
        }
    }

    // ---- JSON ----

    /** An ordered map from alternating keys and values. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * A deep copy in which every object holding exactly the keys "en" and "tc" (a text in both
     * languages, as the data files write them) is replaced by the text in lang.
     */
    @SuppressWarnings("unchecked")
    static Object localize(Object node, String lang) {
        if (node instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) node;
            if (m.size() == 2 && m.containsKey("en") && m.containsKey("tc")) return m.get(lang);
            Map<String, Object> copy = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : m.entrySet()) copy.put(e.getKey(), localize(e.getValue(), lang));
            return copy;
        }
        if (node instanceof List) {
            List<Object> copy = new ArrayList<Object>();
            for (Object o : (List<Object>) node) copy.add(localize(o, lang));
            return copy;
        }
        return node;
    }

    static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(v, sb);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    static void writeJson(Object v, StringBuilder sb) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    case '\b': sb.append("\\b"); break;
                    case '\f': sb.append("\\f"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);  // non-ASCII goes out as is (UTF-8)
                }
            }
            sb.append('"');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(e.getKey(), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<Object>) v) {
                if (!first) sb.append(',');
                first = false;
                writeJson(o, sb);
            }
            sb.append(']');
        } else {
            throw new IllegalArgumentException("Not JSON: " + v.getClass());
        }
    }

    private Object readJson(String file) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, file).toPath()), StandardCharsets.UTF_8);
        JsonReader r = new JsonReader(text);
        Object v = r.value();
        r.skipSpace();
        if (r.pos != text.length()) throw r.error("trailing text");
        return v;
    }

    /** A small reader for the data files: objects, arrays, strings, numbers, true/false/null. */
    static class JsonReader {
        final String s;
        int pos;

        JsonReader(String s) {
            this.s = s;
        }

        IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at offset " + pos);
        }

        void skipSpace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        char peek() {
            skipSpace();
            if (pos >= s.length()) throw error("unexpected end");
            return s.charAt(pos);
        }

        void expect(char c) {
            if (peek() != c) throw error("expected '" + c + "'");
            pos++;
        }

        Object value() {
            char c = peek();
            if (c == '{') {
                pos++;
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                if (peek() == '}') {
                    pos++;
                    return m;
                }
                do {
                    String key = string();
                    expect(':');
                    m.put(key, value());
                } while (comma('}'));
                return m;
            }
            if (c == '[') {
                pos++;
                List<Object> list = new ArrayList<Object>();
                if (peek() == ']') {
                    pos++;
                    return list;
                }
                do {
                    list.add(value());
                } while (comma(']'));
                return list;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, pos)) {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = pos;
            while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
            String num = s.substring(start, pos);
            if (num.isEmpty()) throw error("unexpected '" + c + "'");
            if (num.matches("-?\\d+")) return Long.valueOf(num);
            return Double.valueOf(num);
        }

        /** After an element: true on ',', false on the closing bracket. */
        boolean comma(char close) {
            char c = peek();
            pos++;
            if (c == ',') return true;
            if (c == close) return false;
            pos--;
            throw error("expected ',' or '" + close + "'");
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (pos >= s.length()) throw error("unterminated string");
                char c = s.charAt(pos++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(pos++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: sb.append(e);  // \" \\ \/
                }
            }
        }
    }
}
