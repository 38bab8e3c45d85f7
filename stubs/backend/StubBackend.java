// Stand-in for the app's backend service used by the tests and the start command: an HTTP server on
// 127.0.0.1 that answers every call of the app's service interface from State and the data file.
package backend;

import backend.State.Account;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;

public class StubBackend {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final List<String> SIGNUP_REQUIRED = Arrays.asList(
            "country", "firstName", "emailID", "password", "phone", "gender", "addressLine1", "city", "postalCode", "province");

    private final HttpServer server;
    private final State state = new State();
    private final ObjectMapper json = new ObjectMapper();
    private final List<String> requestLines = new ArrayList<>();
    private final List<Map.Entry<String, Map<String, String>>> requestHeaders = new ArrayList<>();

    private StubBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static StubBackend start() throws IOException {
        StubBackend backend = new StubBackend();
        backend.server.start();
        return backend;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); }

    public State state() { return state; }

    /** "METHOD /path?query [form body]" of every request so far, oldest first. */
    public synchronized List<String> requestLines() { return new ArrayList<>(requestLines); }

    /** The headers (names case-insensitive) of the latest request whose path starts with the prefix, or null. */
    public synchronized Map<String, String> lastHeaders(String pathPrefix) {
        for (int i = requestHeaders.size() - 1; i >= 0; i--)
            if (requestHeaders.get(i).getKey().startsWith(pathPrefix)) return requestHeaders.get(i).getValue();
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = params(ex.getRequestURI().getRawQuery(), body);
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
            synchronized (this) {
                requestLines.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
                requestHeaders.add(Map.entry(path, headers));
                if (requestLines.size() > 2000) { requestLines.remove(0); requestHeaders.remove(0); }
            }
            synchronized (state) {
                state.tick();
                route(ex, path, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        Account a = state.byToken(p.getOrDefault("token", ""));
        switch (path) {
            case "/config.php", "/devicelinkstatus" -> sendJson(ex, config(p.get("deviceID"), null));
            case "/signin" -> signIn(ex, p);
            case "/signup" -> signUp(ex, p);
            case "/signout" -> {
                state.unlink(p.get("DeviceID"));
                sendJson(ex, config(p.get("DeviceID"), null));
            }
            case "/guide", "/recordings/list", "/recordings/schedule" -> {
                if (!State.paid(a)) send(ex, 401, null, null);
                else if (path.equals("/guide")) sendJson(ex, map("channels", channels(a, state.channelsOf(a))));
                else sendJson(ex, map("success", true, "recordedDuration", a.recordedMinutes, "allowedRecordingDuration", a.allowedRecordingMinutes,
                        path.endsWith("list") ? "recordings" : "recordingschedule", path.endsWith("list")
                                ? a.recordings.stream().map(this::recording).collect(Collectors.toList())
                                : a.scheduled.stream().map(this::scheduled).collect(Collectors.toList())));
            }
            case "/freebies" -> sendJson(ex, map("channels", channels(null, state.data.channels.stream().filter(c -> c.free)
                    .sorted((x, y) -> x.number - y.number).collect(Collectors.toList()))));
            case "/stream" -> stream(ex, p, a);
            case "/recordings/start", "/recordings/stop", "/recordings/delete" -> recordingCall(ex, path, p, a);
            case "/packages/list" -> sendJson(ex, map("success", true, "packages", state.data.packages.stream()
                    .map(k -> pkg(k, state.linkedAccount(p.get("deviceID")))).collect(Collectors.toList())));
            case "/packages/details" -> packageDetails(ex, p);
            case "/privacy" -> send(ex, 200, "text/html; charset=utf-8", state.data.privacy.getBytes(StandardCharsets.UTF_8));
            case "/regions" -> {
                Map<String, Object> country = new LinkedHashMap<>(state.data.country);
                country.put("serviceRegions", state.data.regions);
                sendJson(ex, map("success", true, "countries", country));
            }
            case "/update.apk" -> send(ex, 200, "application/vnd.android.package-archive", Media.updateArchive(state.latestAppVersion));
            case "/tone.wav" -> send(ex, 200, "audio/wav", Media.tone());
            default -> {
                if (path.startsWith("/images/")) send(ex, 200, "image/png", Media.png(path.substring(8)));
                else if (path.startsWith("/hls/")) hls(ex, path.substring(5).split("/"));
                else send(ex, 404, null, null);
            }
        }
    }

    // ---- Config, sign-in, sign-up ----

    /** The config for a device: from its link, or the refusal for an account past its device limit. */
    private Map<String, Object> config(String deviceId, Account overLimit) {
        Account a = overLimit != null ? overLimit : state.linkedAccount(deviceId);
        boolean linked = a != null && overLimit == null;
        Map<String, Object> c = map("success", linked && State.paid(a) && !state.invalidIsp, "invalidISP", state.invalidIsp,
                "isCustomer", a != null, "isDeviceLimitExceeded", overLimit != null, "token", linked ? state.token(deviceId) : null,
                "latestAppVersion", state.latestAppVersion, "ratings", state.data.ratings, "pin", linked ? a.pin : null);
        c.put("customer", a == null ? null : map("id", a.id, "name", a.name, "email", a.email, "subscriptionExpiresOn", a.expires,
                "packages", a.packages, "recordedDuration", a.recordedMinutes, "allowedRecordingDuration", a.allowedRecordingMinutes,
                "customercareno", state.data.customerCare));
        c.put("services", services());
        return map("config", c);
    }

    private Map<String, Object> services() {
        String b = baseUrl(), images = b + "images/";
        Map<String, Object> s = map("signin", b + "signin", "packages", b + "packages/list",
                "channels", map("list", b + "guide", "stream", b + "stream", "icon", images, "logo", images),
                "guide", map("data", b + "guide", "programlogo", images), "devicelinkstatus", b + "devicelinkstatus",
                "recordings", map("schedule", b + "recordings/schedule", "list", b + "recordings/list",
                        "start", b + "recordings/start", "stop", b + "recordings/stop", "delete", b + "recordings/delete"),
                "signout", b + "signout", "freebies", b + "freebies", "signup", b + "signup", "privacy", b + "privacy",
                "purchase", map("list", b + "packages/list", "buy", b + "packages/buy", "details", b + "packages/details",
                        "cancel", b + "packages/cancel"),
                "serviceRegions", b + "regions", "updates", map("android", b + "update.apk"));
        State.Alert w = state.weatherAlert;
        if (w != null) s.put("weather", map("id", w.id, "warning", w.warning, "title", w.title, "message", w.message, "toneURL", w.tone ? b + "tone.wav" : null));
        return s;
    }

    private void signIn(HttpExchange ex, Map<String, String> p) throws IOException {
        Account a = state.account(p.get("Email"));
        String device = p.get("DeviceID");
        if (a == null || !a.password.equals(p.get("Password")) || device == null) {
            sendJson(ex, map("success", false, "message", "The email or password is not correct."));
        } else if (state.linkedAccount(device) != a && state.deviceCount(a) >= a.deviceLimit) {
            sendJson(ex, config(device, a));
        } else {
            if (state.linkedAccount(device) != a) state.link(device, a);
            sendJson(ex, config(device, null));
        }
    }

    private void signUp(HttpExchange ex, Map<String, String> p) throws IOException {
        String status;
        if (SIGNUP_REQUIRED.stream().anyMatch(k -> p.getOrDefault(k, "").trim().isEmpty())) {
            status = "failed";
        } else if (state.account(p.get("emailID")) != null) {
            status = "exists";
        } else {
            Account a = state.addAccount(p.get("emailID"), p.get("password"),
                    (p.get("firstName") + " " + p.getOrDefault("lastName", "")).trim());
            a.details.putAll(p);
            a.details.remove("password");
            status = "created";
        }
        sendJson(ex, map("success", status.equals("created"), "status", status));
    }

    // ---- Guide and streams ----

    /** Channel JSON with airings from the one on now to about 12 hours ahead; `a` null for the free guide. */
    private List<Object> channels(Account a, List<State.Channel> list) {
        long now = State.nowMinutes();
        List<Object> out = new ArrayList<>();
        for (State.Channel c : list) {
            List<Object> airings = new ArrayList<>();
            for (State.Airing ar : state.airings(c, now, now + 12 * 60)) {
                String covered = a == null ? null : state.coverage(a, ar);
                State.Programme pr = ar.programme;
                airings.add(map("airingID", ar.id(), "programID", c.id + "-" + c.schedule.indexOf(pr), "seriesID", pr.seriesID,
                        "title", pr.title, "airingType", pr.type, "time", time(ar.start), "image", pr.image, "duration", pr.minutes,
                        "text", pr.text, "recordingInitiated", a == null || !pr.recordable ? null : covered == null ? "no" : covered,
                        "isCurrentlyRecording", covered != null && ar.live(now) ? "yes" : "no"));
            }
            out.add(map("id", c.id, "name", c.name, "no", c.number, "image", c.logo, "rating", c.rating, "airings", airings));
        }
        return out;
    }

    private void stream(HttpExchange ex, Map<String, String> p, Account a) throws IOException {
        State.Channel c = state.channel(parseInt(p.get("ID")));
        String token = p.getOrDefault("token", "");
        boolean ok = c != null && (token.isEmpty() ? c.free : State.paid(a) && state.channelsOf(a).contains(c));
        sendJson(ex, map("channel", map("success", ok, "url", ok ? baseUrl() + "hls/ch" + c.id + "/index.m3u8" : "")));
    }

    /** /hls/ch<id>/index.m3u8 and <seq>.ts (live), /hls/rec/<id>/index.m3u8 and <n>.ts (recordings). */
    private void hls(HttpExchange ex, String[] parts) throws IOException {
        boolean live = parts.length == 2 && parts[0].startsWith("ch") && state.channel(parseInt(parts[0].substring(2))) != null;
        State.Rec r = parts.length == 3 && parts[0].equals("rec") ? state.recordingById(parts[1]) : null;
        String file = parts[parts.length - 1];
        if (!live && r == null) {
            send(ex, 404, null, null);
        } else if (file.equals("index.m3u8")) {
            long nowMillis = System.currentTimeMillis();
            String list = live ? Media.livePlaylist(nowMillis) : r.recordingNow(State.nowMinutes())
                    ? Media.recordingPlaylist((int) ((nowMillis - r.start * 60000) / 1000), false)
                    : Media.recordingPlaylist(r.minutes * 60, true);
            send(ex, 200, "application/vnd.apple.mpegurl", list.getBytes(StandardCharsets.UTF_8));
        } else if (file.endsWith(".ts")) {
            long n = Long.parseLong(file.substring(0, file.length() - 3));
            int seconds = live ? Media.LIVE_SEGMENT_SECONDS : Media.VOD_SEGMENT_SECONDS;
            send(ex, 200, "video/mp2t", Media.segment(n * seconds, seconds));
        } else {
            send(ex, 404, null, null);
        }
    }

    // ---- Recordings ----

    private void recordingCall(HttpExchange ex, String path, Map<String, String> p, Account a) throws IOException {
        boolean ok = false;
        String recordingNow = "no";
        if (State.paid(a) && path.endsWith("start")) {
            State.Channel c = state.channel(parseInt(p.get("cid")));
            ok = c != null && state.record(a, c.id, p.getOrDefault("aid", ""), p.getOrDefault("type", ""));
            State.Airing ar = ok ? state.airing(c, p.get("aid")) : null;
            if (ar != null && ar.live(State.nowMinutes()) && state.coverage(a, ar) != null) recordingNow = "yes";
        } else if (State.paid(a) && path.endsWith("stop")) {
            ok = state.stop(a, p.getOrDefault("airingOrSeriesID", ""), p.getOrDefault("stopType", ""));
        } else if (State.paid(a)) {
            ok = state.delete(a, p.getOrDefault("id", ""));
        }
        sendJson(ex, map("recording", map("success", ok, "recordedDuration", a == null ? 0 : a.recordedMinutes,
                "isCurrentlyRecording", recordingNow)));
    }

    private Map<String, Object> recording(State.Rec r) {
        long now = State.nowMinutes();
        boolean series = r.type.equals("series");
        Map<String, Object> m = map("id", r.id, "recordingType", r.type, "isCurrentlyRecording", r.recordingNow(now) ? "yes" : "no",
                "created", time(series ? r.episodes.get(r.episodes.size() - 1).start : r.start),
                "channel", r.channel.name, "duration", r.minutes, "title", r.programme.title, "text", r.programme.text,
                "logo", r.programme.image);
        if (series) {
            m.put("episodes", r.episodes.stream().map(e -> map("created", time(e.start), "source", source(e), "logo", e.programme.image,
                    "id", e.id, "text", e.programme.text, "title", e.programme.title, "channel", e.channel.name,
                    "isCurrentlyRecording", e.recordingNow(now) ? "yes" : "no", "duration", e.minutes, "recordingType", "series"))
                    .collect(Collectors.toList()));
        } else {
            m.put("source", source(r));
        }
        return m;
    }

    private Map<String, Object> scheduled(State.Rec r) {
        return map("id", r.id, "recordingType", r.type, "channel", r.channel.name, "duration", r.minutes,
                "seriesid", r.programme.seriesID == null ? "" : r.programme.seriesID, "title", r.programme.title,
                "text", r.programme.text, "logo", r.programme.image);
    }

    private String source(State.Rec r) { return baseUrl() + "hls/rec/" + r.id + "/index.m3u8"; }

    // ---- Packages ----

    private Map<String, Object> pkg(State.Pkg k, Account a) {
        String status = a != null && a.cancelledPackages.contains(k.id) ? "Cancelled"
                : a != null && a.packages.contains(k.id) ? "Active" : "Not Subscribed";
        return map("id", k.id, "name", k.name, "description", k.description, "type", k.type, "channelsCount", k.channels.size(),
                "price", k.price, "subscriptionStatus", status, "logo", k.logo);
    }

    private void packageDetails(HttpExchange ex, Map<String, String> p) throws IOException {
        State.Pkg k = state.pkg(p.getOrDefault("packageID", ""));
        if (k == null) { send(ex, 404, null, null); return; }
        Map<String, Object> detail = pkg(k, state.linkedAccount(p.get("deviceID")));
        detail.put("channels", k.channels.stream().map(state::channel).map(c -> map("id", String.valueOf(c.id), "name", c.name,
                "description", c.description, "logo", c.logo, "rating", c.rating)).collect(Collectors.toList()));
        sendJson(ex, map("success", true, "package", detail));
    }

    // ---- Helpers ----

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static String time(long epochMinutes) { return TIME.format(Instant.ofEpochSecond(epochMinutes * 60)); }

    private static int parseInt(String s) { return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1; }

    /** Query and form fields together. */
    private static Map<String, String> params(String query, String form) {
        Map<String, String> p = new HashMap<>();
        for (String part : new String[] {query, form}) {
            if (part == null || part.isEmpty()) continue;
            for (String kv : part.split("&")) {
                int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private void sendJson(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.writeValueAsBytes(body));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
