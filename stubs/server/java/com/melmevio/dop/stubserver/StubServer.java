/*
 * Stands in for the app's REST server: a small in-memory server for trying the app on this
 * machine only. It binds 127.0.0.1, keeps all state in memory for the run and forgets it on exit.
 * Paths and JSON shapes follow services/*.kt and models/DOPServicesModel.kt.
 *
 * Uses only the JDK's com.sun.net.httpserver and Gson. Run:
 *   java -cp <classes>:<gson.jar>:stubs/server/resources com.melmevio.dop.stubserver.StubServer [port]
 */
package com.melmevio.dop.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int DEFAULT_PORT = 18765;

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final String MSG_BAD_TOKEN = "ไม่พบข้อมูลผู้ใช้ กรุณาเข้าสู่ระบบใหม่";
    private static final String MSG_SAVED = "บันทึกข้อมูลเรียบร้อยแล้ว";

    /** Prefix codes sent by the register screen, mapped to the title text. */
    private static final Map<String, String> PREFIXES = Map.of("3", "นาย", "4", "นางสาว", "5", "นาง");

    private static final List<String> PROFILE_KEYS = List.of("tel", "help_request", "address_no", "moo",
            "soi", "road", "tumbol", "ampur", "province", "postal_code", "latitude", "longitude");
    private static final List<String> HEALTH_TEXT = List.of("drug_allergy", "disabled_explain",
            "right_etc_specify", "congenital_disease", "hospital", "contact_name", "contact_lastname",
            "contact_relationship", "contact_tel");
    private static final List<String> HEALTH_FLAGS = List.of("is_disabled", "right_own_treatment",
            "right_kharatchakan", "right_ratwisahakit", "right_pakansukaparb", "right_social_security",
            "right_etc");

    /** The four programmes, in the order the app expects (icon1..icon4). */
    private static final String[][] WELFARE = {
            {"การสงเคราะห์ผู้สูงอายุในภาวะยากลำบาก", "ช่วยเหลือผู้สูงอายุที่ยากจนหรือถูกทอดทิ้ง"},
            {"การปรับสภาพที่อยู่อาศัยให้ปลอดภัย", "ปรับปรุงบ้านของผู้สูงอายุที่มีฐานะยากจน"},
            {"การสนับสนุนการจัดการศพตามประเพณี", "ค่าใช้จ่ายในการจัดการศพผู้สูงอายุ"},
            {"บริการศูนย์พัฒนาการจัดสวัสดิการสังคม", "ที่พักและการดูแลสำหรับผู้สูงอายุที่ประสบปัญหา"},
    };

    /** One registered person; guarded by its own monitor. */
    private static final class User {
        final String id, laserId, prefixCode, prefix, name, lastname, birthdate;
        String password;
        final Map<String, String> profile = new HashMap<>();
        final Map<String, String> healthText = new HashMap<>();
        final Map<String, Boolean> healthFlags = new HashMap<>();
        final Set<Integer> claims = new LinkedHashSet<>();

        User(Map<String, String> f) {
            id = f.get("id");
            laserId = val(f, "laser_id");
            prefixCode = val(f, "prefix");
            prefix = PREFIXES.getOrDefault(prefixCode, "");
            name = val(f, "name");
            lastname = val(f, "lastname");
            birthdate = val(f, "birthdate");
            password = f.get("password");
            profile.put("tel", val(f, "tel"));
        }

        synchronized boolean passwordIs(String candidate) {
            return password.equals(candidate);
        }

        boolean isSenior() {
            LocalDate born = parseBuddhistDate(birthdate);
            return born != null && Period.between(born, LocalDate.now()).getYears() >= 60;
        }

        String status(int welfareId) {
            if (claims.contains(welfareId)) return "processing";
            return isSenior() ? "eligible" : "non-eligible";
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();   // by citizen ID
    private final Map<String, User> sessions = new ConcurrentHashMap<>(); // by token
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Binds 127.0.0.1:port (0 picks a free port) and returns the running server. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    /** The port actually bound. */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("StubServer listening on http://127.0.0.1:" + s.port() + " (Ctrl-C to stop)");
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String route = ex.getRequestMethod() + " " + path;
            switch (route) {
                case "POST /login/api-mobile-register" -> json(ex, register(body(ex)));
                case "POST /api/auth/login" -> json(ex, login(body(ex)));
                case "POST /api/profile/personal_get" -> withUser(ex, this::profileGet);
                case "POST /api/profile/personal_update" -> withUser(ex, this::profileUpdate);
                case "POST /api/profile/health_get" -> withUser(ex, this::healthGet);
                case "POST /api/profile/health_update" -> withUser(ex, this::healthUpdate);
                case "POST /api/auth/change_password" -> withUser(ex, this::changePassword);
                case "GET /api/welfare" -> welfare(ex);
                case "POST /api/welfare/claim" -> withUser(ex, this::claim);
                case "POST /api/welfare/history" -> history(ex);
                case "GET /backend/web/index.php" -> {
                    if ("r=api/banner/get-banner2".equals(ex.getRequestURI().getQuery())) banners(ex);
                    else notFound(ex);
                }
                default -> {
                    if (ex.getRequestMethod().equals("GET") && path.matches("/stubserver/banner\\d+\\.png")) image(ex, path);
                    else notFound(ex);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(result(false, "เกิดข้อผิดพลาดภายในระบบ")));
        } finally {
            ex.close();
        }
    }

    private interface UserCall {
        Map<String, Object> apply(User u, Map<String, String> fields);
    }

    /** Finds the user from the body's token or the Bearer header, then runs the call under the user's lock. */
    private void withUser(HttpExchange ex, UserCall call) throws IOException {
        Map<String, String> fields = body(ex);
        User u = userFor(ex, fields);
        if (u == null) {
            json(ex, result(false, MSG_BAD_TOKEN));
            return;
        }
        synchronized (u) {
            json(ex, call.apply(u, fields));
        }
    }

    private User userFor(HttpExchange ex, Map<String, String> fields) {
        String token = fields.get("token");
        if (token == null || token.isEmpty()) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) token = auth.substring(7).trim();
        }
        return token == null || token.isEmpty() ? null : sessions.get(token);
    }

    // ------------------------------------------------------------------ calls

    private Map<String, Object> register(Map<String, String> f) {
        String id = val(f, "id");
        if (id.isEmpty() || val(f, "password").isEmpty()) return registerResult(0, "กรุณากรอกเลขประจำตัวประชาชนและรหัสผ่าน");
        if (parseBuddhistDate(val(f, "birthdate")) == null) return registerResult(0, "รูปแบบวันเกิดไม่ถูกต้อง");
        if (users.putIfAbsent(id, new User(f)) != null) return registerResult(0, "เลขประจำตัวประชาชนนี้ได้ลงทะเบียนไว้แล้ว");
        return registerResult(1, "ลงทะเบียนเรียบร้อยแล้ว");
    }

    private Map<String, Object> login(Map<String, String> f) {
        User u = users.get(val(f, "id"));
        if (u == null || !u.passwordIs(val(f, "password"))) return result(false, "เลขประจำตัวประชาชนหรือรหัสผ่านไม่ถูกต้อง");
        byte[] raw = new byte[24];
        RANDOM.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte b : raw) token.append(String.format("%02x", b));
        sessions.put(token.toString(), u);
        Map<String, Object> r = result(true, null);
        r.put("token", token.toString());
        r.put("name", u.name);
        r.put("lastname", u.lastname);
        return r;
    }

    private Map<String, Object> profileGet(User u, Map<String, String> f) {
        Map<String, Object> r = result(true, null);
        r.put("prefix", u.prefix);
        r.put("name", u.name);
        r.put("lastname", u.lastname);
        r.put("id", u.id);
        for (String k : PROFILE_KEYS) r.put(k, u.profile.getOrDefault(k, ""));
        r.put("birth_date", u.birthdate);
        return r;
    }

    private Map<String, Object> profileUpdate(User u, Map<String, String> f) {
        Map<String, String> in = new HashMap<>(f);
        if (in.containsKey("tambol")) in.put("tumbol", in.get("tambol"));
        if (in.containsKey("amper")) in.put("ampur", in.get("amper"));
        for (String k : PROFILE_KEYS) if (in.containsKey(k)) u.profile.put(k, in.get(k));
        return result(true, MSG_SAVED);
    }

    private Map<String, Object> healthGet(User u, Map<String, String> f) {
        Map<String, Object> r = result(true, null);
        for (String k : HEALTH_TEXT) r.put(k, u.healthText.getOrDefault(k, ""));
        for (String k : HEALTH_FLAGS) r.put(k, u.healthFlags.getOrDefault(k, false));
        return r;
    }

    private Map<String, Object> healthUpdate(User u, Map<String, String> f) {
        for (String k : HEALTH_TEXT) if (f.containsKey(k)) u.healthText.put(k, f.get(k));
        for (String k : HEALTH_FLAGS) if (f.containsKey(k)) u.healthFlags.put(k, Boolean.parseBoolean(f.get(k)));
        return result(true, MSG_SAVED);
    }

    private Map<String, Object> changePassword(User u, Map<String, String> f) {
        if (!u.passwordIs(val(f, "old_password"))) return result(false, "รหัสผ่านเดิมไม่ถูกต้อง");
        if (val(f, "new_password").isEmpty()) return result(false, "กรุณากรอกรหัสผ่านใหม่");
        u.password = f.get("new_password");
        return result(true, "เปลี่ยนรหัสผ่านเรียบร้อยแล้ว");
    }

    private void welfare(HttpExchange ex) throws IOException {
        User u = userFor(ex, Map.of());
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> r = result(u != null, u == null ? MSG_BAD_TOKEN : null);
        if (u != null) {
            synchronized (u) {
                for (int i = 1; i <= WELFARE.length; i++) {
                    Map<String, Object> w = new LinkedHashMap<>();
                    w.put("welfare_id", i);
                    w.put("icon", "icon" + i);
                    w.put("name", WELFARE[i - 1][0]);
                    w.put("description", WELFARE[i - 1][1]);
                    w.put("more_detail_url", "");
                    w.put("status", u.status(i));
                    w.put("detail", null);
                    list.add(w);
                }
            }
        }
        r.put("welfare", list);
        json(ex, r);
    }

    private Map<String, Object> claim(User u, Map<String, String> f) {
        int id;
        try {
            id = Integer.parseInt(val(f, "welfare_id").trim());
        } catch (NumberFormatException e) {
            id = -1;
        }
        if (id < 1 || id > WELFARE.length) return result(false, "ไม่พบสวัสดิการที่ระบุ");
        if (u.claims.contains(id)) return result(false, "ท่านได้ยื่นคำขอรับสิทธินี้ไว้แล้ว");
        if (!u.isSenior()) return result(false, "ท่านยังไม่มีสิทธิรับสวัสดิการนี้");
        u.claims.add(id);
        return result(true, "ส่งคำขอรับสิทธิเรียบร้อยแล้ว");
    }

    private void history(HttpExchange ex) throws IOException {
        User u = userFor(ex, body(ex));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>ประวัติการขอรับสิทธิ</title></head><body><h2>ประวัติการขอรับสิทธิ</h2>");
        if (u == null) {
            html.append("<p>").append(MSG_BAD_TOKEN).append("</p></body></html>");
            send(ex, 401, "text/html; charset=utf-8", html.toString());
            return;
        }
        synchronized (u) {
            if (u.claims.isEmpty()) {
                html.append("<p>ยังไม่มีรายการขอรับสิทธิ</p>");
            } else {
                html.append("<table border=\"1\" cellpadding=\"6\"><tr><th>สวัสดิการ</th><th>สถานะ</th></tr>");
                for (int id : u.claims) {
                    html.append("<tr><td>").append(escape(WELFARE[id - 1][0])).append("</td><td>")
                            .append(u.status(id).equals("processing") ? "กำลังดำเนินการ (processing)" : escape(u.status(id)))
                            .append("</td></tr>");
                }
                html.append("</table>");
            }
        }
        send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    private void banners(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) host = "127.0.0.1:" + port();
        JsonArray data;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/banners.json")) {
            if (in == null) throw new IllegalStateException("stubserver/banners.json is not on the classpath");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        }
        List<Map<String, Object>> datas = new ArrayList<>();
        for (JsonElement e : data) {
            JsonObject b = e.getAsJsonObject();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("tital", b.get("tital").getAsString());
            m.put("url", "http://" + host + "/stubserver/" + b.get("image").getAsString());
            JsonElement redirect = b.get("redirect_url");
            m.put("redirect_url", redirect == null || redirect.isJsonNull() ? null : redirect.getAsString());
            datas.add(m);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", 1);
        r.put("datas", datas);
        json(ex, r);
    }

    private void image(HttpExchange ex, String path) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(path)) {
            if (in == null) {
                notFound(ex);
                return;
            }
            send(ex, 200, "image/png", in.readAllBytes());
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> result(boolean success, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", success);
        r.put("message", message);
        return r;
    }

    private static Map<String, Object> registerResult(int success, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", success);
        r.put("message", message);
        return r;
    }

    private static String val(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v;
    }

    /** "2533-03-15" (Buddhist era) -> 1990-03-15, or null when malformed. */
    static LocalDate parseBuddhistDate(String s) {
        String[] p = s == null ? new String[0] : s.trim().split("-");
        if (p.length != 3) return null;
        try {
            return LocalDate.of(Integer.parseInt(p[0]) - 543, Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Reads a form-urlencoded or JSON object body into string fields. */
    private static Map<String, String> body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ((type != null && type.contains("json")) || text.trim().startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
                    if (e.getValue().isJsonPrimitive()) fields.put(e.getKey(), e.getValue().getAsString());
            } catch (RuntimeException ignored) {
                // malformed JSON: no fields, so the call fails on the missing token
            }
            return fields;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.put(k, v);
        }
        return fields;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "application/json; charset=utf-8", GSON.toJson(result(false, "ไม่พบบริการที่เรียก")));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
