package si.valrinia.next.mobile.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the business server, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers the routes the app calls (/api/login, /api/refresh, /api/version/, /api/sqlserver/,
 * /api/dll/...) and the app's update folder (/latest/...). It keeps its state in memory, seeded from the JSON files in stubs/data, and
 * computes every reply from the request and that state. Each area of /api/dll (code lists, POS,
 * reports, documents, register post) is a {@link DllHandler} registered under its path.
 */
public class StubServer {

    /** An error reply: status code and body text. */
    public static class Fault extends Exception {
        final int status;
        public Fault(int status, String message) { super(message); this.status = status; }
    }

    /** One logged-in user: the token pair and whatever state the handlers keep per login. */
    public static class Session {
        public final JsonObject company;
        public String accessToken, refreshToken;
        public long expiresAt;
        volatile boolean restarted;
        public final Map<String, Object> state = new ConcurrentHashMap<>();
        Session(JsonObject company) { this.company = company; }
    }

    /** One /api/dll call. */
    public static class Call {
        public final Session session;
        public final String path;        // after /api/dll/, without the query
        public final String query;       // raw query string or null
        public final JsonElement json;   // parsed body, JsonNull when not JSON
        Call(Session session, String path, String query, JsonElement json) {
            this.session = session; this.path = path; this.query = query; this.json = json;
        }
        /** The request's DllMethod ("Method" in DllRequest, "method" elsewhere), or null. */
        public JsonObject method() {
            if (!json.isJsonObject()) return null;
            JsonObject o = json.getAsJsonObject();
            JsonElement m = o.has("Method") ? o.get("Method") : o.get("method");
            return m != null && m.isJsonObject() ? m.getAsJsonObject() : null;
        }
        public String methodField(String name) {
            JsonObject m = method();
            return m == null || !m.has(name) || m.get(name).isJsonNull() ? null : m.get(name).getAsString();
        }
        /** DllRequest's "Parameters" list (empty when absent). */
        public JsonArray parameters() {
            if (json.isJsonObject() && json.getAsJsonObject().has("Parameters") && json.getAsJsonObject().get("Parameters").isJsonArray())
                return json.getAsJsonObject().getAsJsonArray("Parameters");
            return new JsonArray();
        }
        /** Field code to value of every parameter that has both. */
        public Map<String, String> values() {
            Map<String, String> values = new HashMap<>();
            for (JsonElement e : parameters()) {
                if (!e.isJsonObject()) continue;
                JsonObject p = e.getAsJsonObject();
                if (p.has("code") && !p.get("code").isJsonNull() && p.has("value") && !p.get("value").isJsonNull())
                    values.put(p.get("code").getAsString(), p.get("value").getAsString());
            }
            return values;
        }
        /** The value of the parameter with this field code, or null. */
        public String parameter(String code) {
            for (JsonElement e : parameters())
                if (e.isJsonObject() && e.getAsJsonObject().has("code") && !e.getAsJsonObject().get("code").isJsonNull()
                        && code.equals(e.getAsJsonObject().get("code").getAsString()))
                    return e.getAsJsonObject().has("value") && !e.getAsJsonObject().get("value").isJsonNull()
                            ? e.getAsJsonObject().get("value").getAsString() : null;
            return null;
        }
    }

    /** Answers the calls of one /api/dll area; returns the reply body. */
    public interface DllHandler {
        String handle(StubServer server, Call call) throws Exception;
    }

    public static final Gson GSON = new Gson();

    private final HttpServer http;
    public final JsonObject data;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** State that all logins of a company share, by key (e.g. "pos:" + tax number). */
    public final Map<String, Object> shared = new ConcurrentHashMap<>();
    private final Map<String, DllHandler> handlers = new HashMap<>();
    /** Seconds a token lives; tests may shorten it. */
    public volatile int expiresIn;
    /** When false, /api/refresh refuses (tests of the refusal broadcast). */
    public volatile boolean refreshAllowed = true;
    /** The app version that GET /latest/<name>.txt names as the latest release; tests may raise it. */
    public volatile String latestVersion;

    public StubServer(int port) throws IOException {
        data = load("server.json");
        expiresIn = data.get("expiresIn").getAsInt();
        latestVersion = data.get("latestVersion").getAsString();
        handlers.put("navigation", (s, c) -> navigation(c));
        handlers.put("action", (s, c) -> action(c));
        handlers.put("logout", (s, c) -> logout(c));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Registers the handler of an /api/dll area (the first path segment, lower case). */
    public StubServer register(String area, DllHandler handler) {
        handlers.put(area.toLowerCase(), handler);
        return this;
    }

    /** Starts serving, and announcing the server for local mode until stop(). */
    public StubServer start() {
        http.start();
        announcer.setDaemon(true);
        announcer.start();
        return this;
    }

    public void stop() { http.stop(0); announcer.interrupt(); }

    public int port() { return http.getAddress().getPort(); }

    public String address() { return "http://127.0.0.1:" + port(); }

    /** Reads a JSON file of stubs/data from the class path. */
    public static JsonObject load(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name)) {
            if (in == null) throw new IOException("no stub data " + name);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Makes each open session's next DLL call answer "Restart", as after the server restarts its DLL. */
    public void restartSessions() {
        for (Session s : sessions.values()) s.restarted = true;
    }

    /**
     * Announces "ip:port" over UDP every 200 ms, as the local server does, to the app's local
     * service port (the default of its PREF_LOCAL_SERVICE_PORT) on the loopback address.
     */
    private final Thread announcer = new Thread(() -> {
        byte[] msg = ("127.0.0.1:" + port()).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            while (true) {
                socket.send(new DatagramPacket(msg, msg.length, InetAddress.getLoopbackAddress(), 19255));
                Thread.sleep(200);
            }
        } catch (Exception e) { } // stop() interrupts it
    });

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            String path = ex.getRequestURI().getPath();
            String body = read(ex.getRequestBody());
            if (path.startsWith("/latest/")) { latest(ex, path.substring("/latest/".length())); return; }
            if (path.equals("/api/login")) reply = login(body);
            else if (path.equals("/api/refresh")) reply = refresh(ex, body);
            else if (path.startsWith("/api/version")) reply = data.get("version").getAsString();
            else if (path.startsWith("/api/sqlserver")) reply = data.get("sqlServer").getAsString();
            else if (path.startsWith("/api/dll/")) reply = dll(ex, path.substring("/api/dll/".length()), body);
            else throw new Fault(404, "Unknown route " + path);
        } catch (Fault f) {
            status = f.status;
            reply = f.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /**
     * The update folder the app's "updateAddress" setting points at: "<app>.txt" holds the latest
     * version, "<app>.apk" the package of that version (here a small archive naming it).
     */
    private void latest(HttpExchange ex, String file) throws IOException {
        byte[] bytes;
        if (file.endsWith(".txt")) bytes = latestVersion.getBytes(StandardCharsets.UTF_8);
        else if (file.endsWith(".apk")) {
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(apk)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
                zip.write(latestVersion.getBytes(StandardCharsets.UTF_8));
            }
            bytes = apk.toByteArray();
            ex.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
        } else bytes = new byte[0];
        ex.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** Global login names a company by tax number and password; local login uses the first company. */
    private String login(String body) throws Fault {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        JsonArray companies = data.getAsJsonArray("companies");
        JsonObject company = null;
        String tax = str(req, "taxNumber");
        if (tax == null) company = companies.get(0).getAsJsonObject();
        else for (JsonElement c : companies)
            if (tax.equals(str(c.getAsJsonObject(), "taxNumber"))) company = c.getAsJsonObject();
        if (company == null || (tax != null && !str(company, "password").equals(str(req, "companyPassword"))))
            throw new Fault(401, "Napačna davčna številka ali geslo podjetja.");
        for (JsonElement u : company.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (str(user, "username").equals(str(req, "username")) && str(user, "password").equals(str(req, "password"))) {
                Session s = new Session(company);
                return token(s);
            }
        }
        throw new Fault(401, "Napačno uporabniško ime ali geslo.");
    }

    private String token(Session s) {
        if (s.accessToken != null) sessions.remove(s.accessToken);
        s.accessToken = UUID.randomUUID().toString();
        s.refreshToken = UUID.randomUUID().toString();
        s.expiresAt = System.currentTimeMillis() + expiresIn * 1000L;
        sessions.put(s.accessToken, s);
        JsonObject t = new JsonObject();
        t.addProperty("access_token", s.accessToken);
        t.addProperty("expires_in", expiresIn);
        t.addProperty("token_type", "Bearer");
        t.addProperty("refresh_token", s.refreshToken);
        return t.toString();
    }

    private Session session(HttpExchange ex) throws Fault {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Session s = auth == null ? null : sessions.get(auth.substring(auth.indexOf(' ') + 1));
        if (s == null || s.expiresAt < System.currentTimeMillis()) throw new Fault(401, "Seja je potekla.");
        return s;
    }

    /** The refresh token of the session must match; the session gets a new token pair. */
    private String refresh(HttpExchange ex, String body) throws Fault {
        Session s = session(ex);
        String given = str(JsonParser.parseString(body).getAsJsonObject(), "refreshToken");
        if (!refreshAllowed || !s.refreshToken.equals(given)) throw new Fault(401, "Osvežitev žetona zavrnjena.");
        return token(s);
    }

    private String dll(HttpExchange ex, String path, String body) throws Exception {
        Session s = session(ex);
        if (s.restarted) { s.restarted = false; return "Restart"; }
        JsonElement json;
        try { json = body.isEmpty() ? com.google.gson.JsonNull.INSTANCE : JsonParser.parseString(body); }
        catch (Exception e) { json = com.google.gson.JsonNull.INSTANCE; }
        String area = path.split("/")[0].toLowerCase();
        DllHandler h = handlers.get(area);
        if (h == null) throw new Fault(404, "Unknown DLL area " + area);
        return h.handle(this, new Call(s, path, ex.getRequestURI().getQuery(), json));
    }

    /** Echoes the request's method in a reply object. */
    public static JsonObject reply(Call c) {
        JsonObject r = new JsonObject();
        JsonObject m = c.method();
        if (m != null) r.add("method", m);
        return r;
    }

    /** One cell of a DllData grid; Header and Sum cells are bold. */
    public static JsonObject cell(String type, String value, String align, String foreground, String background) {
        JsonObject c = new JsonObject();
        c.addProperty("horizontalAlignment", align);
        c.addProperty("verticalAlignment", "center");
        c.addProperty("fontBold", !type.equals("Normal"));
        c.addProperty("foregroundColor", foreground);
        c.addProperty("backgroundColor", background);
        c.addProperty("type", type);
        c.addProperty("value", value);
        return c;
    }

    /** One DllData row of cells. */
    public static JsonObject row(JsonArray cells) {
        JsonObject r = new JsonObject();
        r.add("columns", cells);
        return r;
    }

    private String navigation(Call c) {
        JsonObject r = reply(c);
        r.add("navigation", c.session.company.get("navigation"));
        return r.toString();
    }

    /** "PUB_Akcija|<name>": counts the action on the session's company. */
    private String action(Call c) {
        String raw = c.json.getAsJsonObject().get("RawRequest").getAsString();
        JsonObject counts = c.session.company.has("actions") ? c.session.company.getAsJsonObject("actions") : new JsonObject();
        String name = raw.substring(raw.indexOf('|') + 1);
        counts.addProperty(name, (counts.has(name) ? counts.get(name).getAsInt() : 0) + 1);
        c.session.company.add("actions", counts);
        return "OK";
    }

    private String logout(Call c) {
        sessions.remove(c.session.accessToken);
        return "OK";
    }
}
