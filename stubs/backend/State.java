// Stand-in for the app's backend service used by the tests and the start command: its state
// (accounts, linked devices, recordings) and the data file (channels, schedules, packages).
package backend;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;

public class State {

    // ---- The data file (bound by Jackson onto these public fields) ----

    public static class Programme {
        public String title, seriesID, type, text, image;
        public int minutes;
        public boolean recordable;
    }

    public static class Channel {
        public int id, number;
        public String name, logo, rating, description;
        public boolean free;
        public List<Programme> schedule;

        int cycleMinutes() { return schedule.stream().mapToInt(p -> p.minutes).sum(); }
    }

    public static class Pkg {
        public String id, name, description, type, price, logo;
        public List<Integer> channels;
    }

    public static class Data {
        public String customerCare, privacy;
        public List<String> ratings;
        public List<Channel> channels;
        public List<Pkg> packages;
        public Map<String, String> country;
        public List<Map<String, Object>> regions;   // {province, cities}
    }

    /** One showing of a programme; times are whole minutes since the epoch (UTC). */
    public static class Airing {
        public final Channel channel;
        public final Programme programme;
        public final long start;

        Airing(Channel channel, Programme programme, long start) {
            this.channel = channel; this.programme = programme; this.start = start;
        }

        public String id() { return channel.id + "-" + start; }
        public long end() { return start + programme.minutes; }
        boolean live(long nowMin) { return start <= nowMin && nowMin < end(); }
    }

    // ---- Accounts and recordings ----

    public static class Account {
        public int id;
        public String email, password, name, expires;
        public Map<String, String> details = new LinkedHashMap<>();
        public List<String> packages = new ArrayList<>();          // billing: set only by test code
        public List<String> cancelledPackages = new ArrayList<>();
        public int deviceLimit = 2, allowedRecordingMinutes = 600, recordedMinutes = 0;
        public String pin = "1234";
        public final List<Rec> recordings = new ArrayList<>();     // recorded (or recording now)
        public final List<Rec> scheduled = new ArrayList<>();      // waiting for their airing(s)
    }

    /**
     * A recording ("program": one airing; "series": its "episode"s) or a scheduled entry ("program":
     * one future airing; "series": every airing of seriesID on the channel from `start` on). Ids:
     * the airing id for programs and episodes, the series id for series.
     */
    public static class Rec {
        public String id, type;
        public Channel channel;
        public Programme programme;
        public long start;
        public int minutes;
        public boolean stopped;
        public final List<Rec> episodes = new ArrayList<>();
        public final Set<String> skipped = new HashSet<>();      // airings a series schedule leaves out

        Rec(String id, String type, Channel channel, Programme programme, long start, int minutes) {
            this.id = id; this.type = type; this.channel = channel; this.programme = programme;
            this.start = start; this.minutes = minutes;
        }

        public boolean recordingNow(long nowMin) {
            if (type.equals("series")) return episodes.stream().anyMatch(e -> e.recordingNow(nowMin));
            return !stopped && start <= nowMin && nowMin < start + minutes;
        }
    }

    public static class Alert {
        public int id;
        public boolean warning;
        public String title, message;
        public boolean tone = true;   // false: the alert comes without a tone address

        public Alert(int id, boolean warning, String title, String message) {
            this.id = id; this.warning = warning; this.title = title; this.message = message;
        }
    }

    public final Data data;
    public final Map<String, Account> accounts = new LinkedHashMap<>();   // by email
    private final Map<String, Account> links = new LinkedHashMap<>();      // device id -> account
    private final Map<String, String> tokens = new LinkedHashMap<>();      // device id -> token
    private int nextId = 1001;
    public volatile Alert weatherAlert;
    public volatile String latestAppVersion = "1.0";
    public volatile boolean invalidIsp;

    public State() {
        try {
            Path file = Path.of("stubs/backend/data.json");
            // Read from the project root (tests, start command), else from backend/data.json on the class path.
            InputStream in = Files.exists(file) ? Files.newInputStream(file) : State.class.getResourceAsStream("data.json");
            if (in == null) throw new IOException("no stubs/backend/data.json under " + Path.of("").toAbsolutePath());
            data = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(in, Data.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the backend data file", e);
        }
    }

    static long nowMinutes() { return System.currentTimeMillis() / 60000; }

    // ---- Accounts and device links ----

    public synchronized Account addAccount(String email, String password, String name) {
        Account a = new Account();
        a.id = nextId++; a.email = email; a.password = password; a.name = name;
        a.expires = LocalDate.now(ZoneOffset.UTC).plusDays(30).toString();
        accounts.put(email.toLowerCase(), a);
        return a;
    }

    public synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    public synchronized void link(String deviceId, Account a) {
        unlink(deviceId);
        links.put(deviceId, a);
        tokens.put(deviceId, UUID.randomUUID().toString().replace("-", ""));
    }

    public synchronized void unlink(String deviceId) {
        links.remove(deviceId);
        tokens.remove(deviceId);
    }

    public synchronized Account linkedAccount(String deviceId) {
        return deviceId == null ? null : links.get(deviceId);
    }

    synchronized String token(String deviceId) { return tokens.get(deviceId); }

    synchronized long deviceCount(Account a) {
        return links.values().stream().filter(x -> x == a).count();
    }

    /** The account behind a device token, or null. */
    synchronized Account byToken(String token) {
        for (Map.Entry<String, String> e : tokens.entrySet())
            if (e.getValue().equals(token)) return links.get(e.getKey());
        return null;
    }

    static boolean paid(Account a) { return a != null && !a.packages.isEmpty(); }

    // ---- Channels and airings ----

    Channel channel(int id) {
        return data.channels.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    Pkg pkg(String id) {
        return data.packages.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    /** The channels of the account's packages, by number. */
    List<Channel> channelsOf(Account a) {
        List<Channel> out = new ArrayList<>();
        for (Channel c : data.channels)
            if (a.packages.stream().map(this::pkg).anyMatch(p -> p != null && p.channels.contains(c.id))) out.add(c);
        out.sort((x, y) -> x.number - y.number);
        return out;
    }

    /** Airings of a channel that end after `from` and start before `to`; the cycle repeats from the epoch. */
    List<Airing> airings(Channel c, long from, long to) {
        List<Airing> out = new ArrayList<>();
        long start = from - Math.floorMod(from, c.cycleMinutes());
        for (int i = 0; start < to; i = (i + 1) % c.schedule.size()) {
            Programme p = c.schedule.get(i);
            if (start + p.minutes > from) out.add(new Airing(c, p, start));
            start += p.minutes;
        }
        return out;
    }

    /** The airing with this id ("<channelId>-<startMinute>"), or null. */
    Airing airing(Channel c, String airingId) {
        String[] parts = airingId.split("-");
        if (parts.length != 2 || !parts[0].equals(String.valueOf(c.id)) || !parts[1].matches("\\d{1,12}")) return null;
        long start = Long.parseLong(parts[1]);
        return airings(c, start, start + 1).stream().filter(a -> a.start == start).findFirst().orElse(null);
    }

    /** "program"/"series" when a recording or schedule covers the airing, else null. */
    synchronized String coverage(Account a, Airing ar) {
        for (Rec r : a.scheduled) {
            if (r.type.equals("program") && r.id.equals(ar.id())) return "program";
            if (r.type.equals("series") && r.channel == ar.channel && r.id.equals(ar.programme.seriesID)
                    && ar.end() > r.start && !r.skipped.contains(ar.id())) return "series";
        }
        for (Rec r : a.recordings) {
            if (r.type.equals("program") && r.id.equals(ar.id()) && !r.stopped) return "program";
            for (Rec e : r.episodes) if (e.id.equals(ar.id()) && !e.stopped) return "series";
        }
        return null;
    }

    // ---- Recordings ----

    /** Turns schedules whose airings have started into recordings. */
    synchronized void tick() {
        long now = nowMinutes();
        for (Account a : accounts.values()) {
            for (Rec s : new ArrayList<>(a.scheduled)) {
                if (s.type.equals("program") && s.start <= now) {
                    a.scheduled.remove(s);
                    a.recordings.add(new Rec(s.id, "program", s.channel, s.programme, s.start, s.minutes));
                    a.recordedMinutes += s.minutes;
                } else if (s.type.equals("series")) {
                    for (Airing ar : airings(s.channel, s.start, now + 1))
                        if (ar.start >= s.start && ar.start <= now && s.id.equals(ar.programme.seriesID)
                                && ar.programme.recordable && !s.skipped.contains(ar.id()))
                            recordEpisode(a, ar);
                    s.start = now + 1;
                }
            }
        }
    }

    private void recordEpisode(Account a, Airing ar) {
        if (find(a.recordings, ar.id()) != null || find(a.scheduled, ar.id()) != null) return;
        Rec series = find(a.recordings, ar.programme.seriesID);
        if (series == null) {
            series = new Rec(ar.programme.seriesID, "series", ar.channel, ar.programme, ar.start, 0);
            a.recordings.add(series);
        }
        if (find(series.episodes, ar.id()) != null) return;
        series.episodes.add(new Rec(ar.id(), "episode", ar.channel, ar.programme, ar.start, ar.programme.minutes));
        series.minutes += ar.programme.minutes;
        a.recordedMinutes += ar.programme.minutes;
    }

    private static Rec find(List<Rec> list, String id) {
        return list.stream().filter(r -> r.id.equals(id)).findFirst().orElse(null);
    }

    /** The create call: records a live airing now, schedules a future one; false when refused. */
    public synchronized boolean record(Account a, int channelId, String airingId, String type) {
        tick();
        Channel c = channel(channelId);
        if (!paid(a) || c == null || !channelsOf(a).contains(c) || a.recordedMinutes > a.allowedRecordingMinutes) return false;
        Airing ar = airing(c, airingId);
        long now = nowMinutes();
        if (ar == null || ar.end() <= now || !ar.programme.recordable) return false;
        if (type.equals("program")) {
            if (coverage(a, ar) != null) return true;
            if (ar.live(now)) {
                a.recordings.add(new Rec(ar.id(), "program", c, ar.programme, ar.start, ar.programme.minutes));
                a.recordedMinutes += ar.programme.minutes;
            } else {
                a.scheduled.add(new Rec(ar.id(), "program", c, ar.programme, ar.start, ar.programme.minutes));
            }
            return true;
        }
        if (!type.equals("series") || ar.programme.seriesID == null) return false;
        Rec s = find(a.scheduled, ar.programme.seriesID);
        if (s == null) {
            s = new Rec(ar.programme.seriesID, "series", c, ar.programme, now, ar.programme.minutes);
            a.scheduled.add(s);
        }
        s.skipped.clear();
        for (Airing live : airings(c, now, now + 1))
            if (live.live(now) && s.id.equals(live.programme.seriesID) && live.programme.recordable) recordEpisode(a, live);
        s.start = now + 1;
        return true;
    }

    /** For tests: the create call for the airing with this id, or for the one live now when airingId is null. */
    public synchronized boolean recordNow(Account a, int channelId, String airingId, String type) {
        Channel c = channel(channelId);
        if (airingId == null && c != null) airingId = airings(c, nowMinutes(), nowMinutes() + 1).get(0).id();
        return record(a, channelId, airingId, type);
    }

    /** The stop call: ends the coverage of one airing ("program") or of a whole series ("series"). */
    synchronized boolean stop(Account a, String id, String type) {
        tick();
        boolean changed = false;
        if (type.equals("program")) {
            changed = a.scheduled.removeIf(r -> r.type.equals("program") && r.id.equals(id));
            for (Rec s : a.scheduled) {
                Airing ar = s.type.equals("series") ? airing(s.channel, id) : null;
                if (ar != null && s.id.equals(ar.programme.seriesID) && s.skipped.add(id)) changed = true;
            }
        } else {
            changed = a.scheduled.removeIf(r -> r.type.equals("series") && r.id.equals(id));
        }
        long now = nowMinutes();
        for (Rec r : new ArrayList<>(a.recordings)) {
            List<Rec> parts = r.type.equals("program") ? List.of(r) : new ArrayList<>(r.episodes);
            for (Rec p : parts) {
                boolean hit = type.equals("program") ? p.id.equals(id) : r.type.equals("series") && r.id.equals(id);
                if (!hit || !p.recordingNow(now)) continue;
                int kept = (int) (now - p.start);
                a.recordedMinutes -= p.minutes - kept;
                r.minutes -= p.minutes - kept;
                p.minutes = kept;
                p.stopped = true;
                if (kept == 0) r.episodes.remove(p);
                if (kept == 0 && (p == r || r.episodes.isEmpty())) a.recordings.remove(r);
                changed = true;
            }
        }
        return changed;
    }

    /** The delete call: removes a recording or scheduled entry by id (a series id removes both). */
    synchronized boolean delete(Account a, String id) {
        tick();
        Rec r = find(a.recordings, id);
        if (r != null) {
            a.recordings.remove(r);
            a.recordedMinutes -= r.minutes;
        }
        return a.scheduled.removeIf(s -> s.id.equals(id)) || r != null;
    }

    /** A recording or episode by id, of any account (for the recording playlists). */
    synchronized Rec recordingById(String id) {
        for (Account a : accounts.values())
            for (Rec r : a.recordings) {
                if (r.id.equals(id) && r.type.equals("program")) return r;
                Rec e = find(r.episodes, id);
                if (e != null) return e;
            }
        return null;
    }
}
