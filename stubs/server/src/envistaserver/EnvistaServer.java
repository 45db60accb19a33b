/*
 * EnvistaServer: a stand-in for the Envista REST server that the app's data layer talks to
 * (daltara.max.apiadapter.network.EnviApiService) and the forecast screen (ForecastApi). The real
 * server cannot be had here; this one serves the same paths on 127.0.0.1 from the small Oregon data
 * set in stubs/server/data, plus storage/<path> (raw files of data/storage/) for the Firebase Storage
 * stand-in and v1/aria/graph (a forecast series at a point) for the charts' DataGraphApi.
 *
 * Every answer is computed from the data set and the request: hourly readings are made from a
 * per-pollutant daily profile and a per-monitor scale (readings.json) for the last hoursBack hours
 * before the server's clock, rounded to the hour (a reading is stamped at the end of its hour).
 * Latest values, series, daily/monthly averages and the US-AQI-like index (the worst PM2.5/O3/NO2
 * sub-index of a station; also the readings of its index monitor, pollutant 321) come from them.
 * Dates are written as "yyyy-MM-dd'T'HH:mm:ssZ" in the JVM's time zone, which also sets the days.
 * An "Authorization: Basic x" header whose x is not a user:password of users.json answers 401.
 *
 * Run: java -cp <classes>:gson-2.10.1.jar envistaserver.EnvistaServer [port=8089] [dataDir=stubs/server/data]
 */
package envistaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnvistaServer {
    static final int INDEX = 321;
    static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    static final String[] IN = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy/MM/dd'T'HH:mm", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd"};
    /** US-AQI breakpoints per pollutant id, {low, high} concentration of each AQI band; PM2.5 in µg/m³, O3 and NO2 in ppb. */
    static final Map<Integer, double[][]> BREAKPOINTS = Map.of(
            21, new double[][]{{0, 12}, {12.1, 35.4}, {35.5, 55.4}, {55.5, 150.4}, {150.5, 250.4}, {250.5, 500.4}},
            2, new double[][]{{0, 54}, {55, 70}, {71, 85}, {86, 105}, {106, 200}, {201, 604}},
            1, new double[][]{{0, 53}, {54, 100}, {101, 360}, {361, 649}, {650, 1249}, {1250, 2049}});
    static final int[][] AQI = {{0, 50}, {51, 100}, {101, 150}, {151, 200}, {201, 300}, {301, 500}};
    static final String[] COLORS = {"#00E400", "#FFFF00", "#FF7E00", "#FF0000", "#8F3F97", "#7E0023"};
    static final String[] LEVELS = {"Good", "Moderate", "Unhealthy for Sensitive Groups", "Unhealthy", "Very Unhealthy", "Hazardous"};

    /** The key under which a request's body is handed to a route with its query parameters. */
    static final String BODY = "<body>";
    /** The smell reports posted to the server, in its data folder. */
    static final String SMELL_REPORTS = "smell_reports.json";

    static class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        HttpError(int code, String message) { super(message); this.code = code; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ZoneId zone = ZoneId.systemDefault();
    private final File dataDir;
    private final JsonArray regions, users, layers;
    private final JsonObject readings, advisories, forecastData, smell;
    private final Map<Integer, JsonObject> regionById = new LinkedHashMap<>(), stationById = new LinkedHashMap<>();
    private final Map<Pattern, BiFunction<Matcher, Map<String, String>, Object>> routes = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    private EnvistaServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        regions = read("regions.json").getAsJsonObject().getAsJsonArray("regions");
        users = read("users.json").getAsJsonArray();
        layers = read("layers.json").getAsJsonObject().getAsJsonArray("layers");
        readings = read("readings.json").getAsJsonObject();
        advisories = read("advisories.json").getAsJsonObject();
        forecastData = read("forecast.json").getAsJsonObject();
        smell = read("smell.json").getAsJsonObject();
        for (JsonElement r : regions) {
            regionById.put(r.getAsJsonObject().get("regionId").getAsInt(), r.getAsJsonObject());
            for (JsonElement s : r.getAsJsonObject().getAsJsonArray("stationsList")) {
                stationById.put(s.getAsJsonObject().get("stationId").getAsInt(), s.getAsJsonObject());
            }
        }
        route("v1/envista/time", (m, q) -> timeServer());
        route("v1/envista/regions", (m, q) -> regionsAnswer(!"false".equals(q.get("withStations"))));
        route("v1/envista/stations/(\\d+)", (m, q) -> stationLatest(station(m)));
        route("v1/envista/index/latest", (m, q) -> indexDataSet(stationById.values().stream().map(s -> latestIndex(s, null)).toList()));
        route("v1/envista/(?:index/fast/stations/(\\d+)|stations/(\\d+)/index)/latest", (m, q) -> indexDataSet(List.of(latestIndex(station(m), null))));
        route("v1/envista/(?:index/fast/stations/(\\d+)|stations/(\\d+)/index)/daily", (m, q) -> dailyIndex(station(m), date(q.get("to"), nowHour())));
        route("v1/envista/(?:index/fast/regions/(\\d+)|regions/(\\d+)/index)/latest", (m, q) -> regionIndex(region(m), intParam(q.get("hoursBack"), 3)));
        route("v1/envista/regions/(\\d+)/data/latest", (m, q) -> regionDataLatest(region(m)));
        route("v1/envista/stations/(\\d+)/data/latest", (m, q) -> stationLatest(station(m)));
        route("v1/envista/stations/(\\d+)/data/(\\d+)/(?:daily|average)", (m, q) -> seriesAnswer(m, q, 60));
        route("v1/envista/stations/(\\d+)/data/monthly", (m, q) -> seriesAnswer(m, q, 1440));
        route("v1/envista/data/units", (m, q) -> units());
        route("v1/envista/factors/ranges", (m, q) -> factorsRanges());
        route("v1/envista/forecast/latest", (m, q) -> forecast());
        route("v1/envista/reports/(\\d+)", (m, q) -> report(Integer.parseInt(m.group(1)), intParam(q.get("pollutantId"), 0)));
        route("v1/envista/messages/alerts", (m, q) -> messagesAlerts(!"false".equals(q.get("active"))));
        route("v1/advisory", (m, q) -> advisory(q.get("regionId"), null));
        route("v1/advisory/active", (m, q) -> advisory(null, date(q.get("date"), nowHour())));
        route("v1/layers", (m, q) -> layers(q.get("site"), q.get("Host")));
        route("v1/layers/(\\d+)/queries", (m, q) -> boundaryQueries(layer(m)));
        route("v1/layers/(\\d+)/geojson", (m, q) -> boundaryGeoJson(layer(m)));
        route("storage/(.+)", (m, q) -> storageFile(m.group(1)));
        route("v1/aria/graph", (m, q) -> graph(q.get("variable"), doubleParam(q.get("lat")), doubleParam(q.get("lon"))));
        route("tiles/(\\d+)/(\\d+)/(\\d+)\\.png", (m, q) -> tile(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))));
        route("forecast\\.rss", (m, q) -> forecastRss());
        route("v1/envista/smell/cities", (m, q) -> cities(null));
        route("v1/envista/smell/cities/([^/]+)/streets", (m, q) -> cities(m.group(1)));
        route("v1/envista/smell/(strength|character|healthImpact)", (m, q) -> smellValues(m.group(1), q.get("language")));
        route("v1/envista/smell/post", (m, q) -> smellReport(q.get(BODY)));
    }

    public static EnvistaServer start(int port, File dataDir) throws IOException {
        EnvistaServer server = new EnvistaServer(dataDir);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "envista-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, dir);
        System.out.println("Envista stand-in server on http://127.0.0.1:" + port + "/ with data from " + dir.getAbsolutePath());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void route(String regex, BiFunction<Matcher, Map<String, String>, Object> handler) {
        routes.put(Pattern.compile(regex), handler);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8).replaceAll("^/+|/+$", "");
            // A smell report is posted with an Authorization that is not a user of users.json: it is not checked.
            if (!path.equals("v1/envista/smell/post")) checkAuth(ex.getRequestHeaders().getFirst("Authorization"));
            body = null;
            for (Map.Entry<Pattern, BiFunction<Matcher, Map<String, String>, Object>> r : routes.entrySet()) {
                Matcher m = r.getKey().matcher(path);
                if (m.matches()) {
                    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                    q.put("Host", ex.getRequestHeaders().getFirst("Host"));
                    q.put(BODY, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    body = r.getValue().apply(m, q);
                    break;
                }
            }
            if (body == null) throw new HttpError(404, "No such path: " + path);
        } catch (HttpError e) {
            code = e.code;
            body = message(e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            body = message(e.toString());
        }
        byte[] bytes = body instanceof byte[] b ? b : gson.toJson((JsonElement) body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        }
        ex.close();
    }

    private void checkAuth(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return;
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new HttpError(401, "Bad credentials");
        }
        for (JsonElement u : users) {
            JsonObject user = u.getAsJsonObject();
            if (pair.equals(user.get("user").getAsString() + ":" + user.get("password").getAsString())) return;
        }
        throw new HttpError(401, "Bad credentials");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            String[] kv = part.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dataDir, name).toPath(), StandardCharsets.UTF_8));
    }

    private byte[] storageFile(String path) {
        File root = new File(dataDir, "storage").getAbsoluteFile(), file = new File(root, path).getAbsoluteFile();
        if (!file.toPath().normalize().startsWith(root.toPath()) || !file.isFile()) throw new HttpError(404, "No object " + path);
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new HttpError(500, e.toString());
        }
    }

    // ---------------------------------------------------------------- lookups and parameters

    private JsonObject station(Matcher m) { return find(stationById, m, "station"); }

    private JsonObject region(Matcher m) { return find(regionById, m, "region"); }

    private JsonObject layer(Matcher m) {
        for (JsonElement l : layers) if (l.getAsJsonObject().get("id").getAsString().equals(m.group(1))) return l.getAsJsonObject();
        throw new HttpError(404, "No layer " + m.group(1));
    }

    /** The id is the first group that matched (a path can hold it at one of two places). */
    private static JsonObject find(Map<Integer, JsonObject> map, Matcher m, String what) {
        String id = m.group(1) != null ? m.group(1) : m.group(2);
        JsonObject o = map.get(Integer.parseInt(id));
        if (o == null) throw new HttpError(404, "No " + what + " " + id);
        return o;
    }

    private static int intParam(String s, int def) {
        try {
            return s == null || s.isEmpty() ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Not a number: " + s);
        }
    }

    private static double doubleParam(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NullPointerException | NumberFormatException e) {
            throw new HttpError(400, "Not a number: " + s);
        }
    }

    /** Epoch ms or one of the IN patterns; a text without a zone is in the server's zone. */
    private ZonedDateTime date(String s, ZonedDateTime def) {
        if (s == null || s.isEmpty()) return def;
        s = s.replaceFirst("(:\\d\\d) (\\d{4})$", "$1+$2"); // an unencoded '+' of the offset arrives as a space
        if (s.matches("\\d{9,}")) return Instant.ofEpochMilli(Long.parseLong(s)).atZone(zone);
        for (String p : IN) {
            DateTimeFormatter f = DateTimeFormatter.ofPattern(p);
            try {
                return ZonedDateTime.parse(s, f).withZoneSameInstant(zone);
            } catch (Exception ignored) {
            }
            try {
                return (p.contains("HH") ? LocalDateTime.parse(s, f) : LocalDate.parse(s, f).atStartOfDay()).atZone(zone);
            } catch (Exception ignored) {
            }
        }
        throw new HttpError(400, "Bad date: " + s);
    }

    private ZonedDateTime nowHour() { return ZonedDateTime.now(zone).truncatedTo(ChronoUnit.HOURS); }

    private String text(ZonedDateTime t) { return OUT.format(t); }

    private static double round4(double d) { return Math.round(d * 10000) / 10000.0; }

    // ---------------------------------------------------------------- readings and index

    /** The hourly reading of a monitor at hour t, or null outside the last hoursBack hours. */
    private Double reading(JsonObject station, JsonObject monitor, ZonedDateTime t) {
        ZonedDateTime now = nowHour();
        if (t.isAfter(now) || !t.isAfter(now.minusHours(readings.get("hoursBack").getAsInt()))) return null;
        if (monitor.get("pollutantId").getAsInt() == INDEX) {
            JsonObject entry = indexEntry(station, t);
            return entry == null ? null : entry.getAsJsonObject("worstIndex").get("indexValue").getAsDouble();
        }
        return modelled(station, monitor, t);
    }

    /** The reading that the profiles, scales and day waves make for hour t, past or coming; null for a pollutant without a profile. */
    private Double modelled(JsonObject station, JsonObject monitor, ZonedDateTime t) {
        int sid = station.get("stationId").getAsInt(), ch = monitor.get("channelId").getAsInt(), pid = monitor.get("pollutantId").getAsInt();
        JsonArray profile = readings.getAsJsonObject("profiles").getAsJsonArray(String.valueOf(pid));
        if (profile == null) return null;
        JsonElement scale = readings.getAsJsonObject("scale").get(sid + "/" + ch);
        JsonElement amp = readings.getAsJsonObject("amp").get(String.valueOf(pid));
        ZonedDateTime hour = t.minusHours(1); // the reading stamped t is the mean of the hour that ends at t
        double wave = 1 + (amp == null ? 0 : amp.getAsDouble()) * Math.sin(hour.toLocalDate().toEpochDay() * 2.1 + sid * 0.7 + ch);
        double v = profile.get(hour.getHour()).getAsDouble() * (scale == null ? 1 : scale.getAsDouble()) * wave;
        if (pid == 18) v = Math.min(v, 100);
        if (pid == 20) v = v % 360;
        return Math.round(v * 10) / 10.0;
    }

    /** The IndexValue (sub-index) of one pollutant reading, or null when the pollutant has no breakpoints. */
    private JsonObject indexValue(JsonObject monitor, double value) {
        double[][] bp = BREAKPOINTS.get(monitor.get("pollutantId").getAsInt());
        if (bp == null) return null;
        double c = bp == BREAKPOINTS.get(21) ? Math.floor(value * 10) / 10 : Math.floor(value);
        int i = 0;
        while (i < bp.length - 1 && c > bp[i][1]) i++;
        double index = Math.min(AQI[i][1], Math.round((AQI[i][1] - AQI[i][0]) / (bp[i][1] - bp[i][0]) * (Math.max(c, bp[i][0]) - bp[i][0]) + AQI[i][0]));
        JsonObject o = new JsonObject();
        o.addProperty("name", LEVELS[i]);
        o.addProperty("pollutantId", monitor.get("pollutantId").getAsInt());
        o.addProperty("pollutantName", monitor.get("name").getAsString());
        o.addProperty("value", index); // the app shows round(value) and moves the gauge to indexValue: both are the index
        o.addProperty("indexValue", index);
        o.addProperty("color", COLORS[i]);
        o.addProperty("description", LEVELS[i]);
        o.addProperty("indexTimeBase", 60);
        return o;
    }

    /** The station's index at hour t: every pollutant's IndexValue, the worst one as worstIndex; null if none. */
    private JsonObject indexEntry(JsonObject station, ZonedDateTime t) {
        JsonArray values = new JsonArray();
        JsonObject worst = null;
        for (JsonElement me : station.getAsJsonArray("monitors")) {
            JsonObject monitor = me.getAsJsonObject();
            if (monitor.get("pollutantId").getAsInt() == INDEX) continue;
            Double v = reading(station, monitor, t);
            JsonObject iv = v == null ? null : indexValue(monitor, v);
            if (iv == null) continue;
            values.add(iv);
            if (worst == null || iv.get("indexValue").getAsDouble() > worst.get("indexValue").getAsDouble()) worst = iv;
        }
        if (worst == null) return null;
        JsonObject entry = new JsonObject();
        entry.addProperty("stationId", station.get("stationId").getAsInt());
        entry.addProperty("date", text(t));
        entry.add("worstIndex", worst);
        entry.add("indexValues", values);
        return entry;
    }

    /** The newest index of the station within hoursBack hours (null = the whole stored span). */
    private JsonObject latestIndex(JsonObject station, Integer hoursBack) {
        ZonedDateTime now = nowHour();
        int span = hoursBack != null ? hoursBack : readings.get("hoursBack").getAsInt();
        for (int k = 0; k <= span; k++) {
            JsonObject entry = indexEntry(station, now.minusHours(k));
            if (entry != null) return entry;
        }
        if (hoursBack == null) throw new HttpError(404, "No index for station " + station.get("stationId"));
        return null;
    }

    private JsonObject indexDataSet(List<JsonObject> entries) {
        JsonArray list = new JsonArray();
        entries.stream().filter(e -> e != null).forEach(list::add);
        JsonObject o = new JsonObject();
        o.add("indexDateEntryList", list);
        return o;
    }

    /** The hourly index of the day that holds `to` (stamps 01:00 to 24:00, time-ending, so 00:00 closes the day before), up to now. */
    private JsonObject dailyIndex(JsonObject station, ZonedDateTime to) {
        List<JsonObject> entries = new ArrayList<>();
        ZonedDateTime day = to.minusSeconds(1).toLocalDate().atStartOfDay(zone);
        for (ZonedDateTime t = day.plusHours(1); !t.isAfter(day.plusDays(1)); t = t.plusHours(1)) entries.add(indexEntry(station, t));
        return indexDataSet(entries);
    }

    /** The region with each station's latest index (within hoursBack) and the worst of them as the region's latest. */
    private JsonObject regionIndex(JsonObject region, int hoursBack) {
        List<JsonObject> entries = new ArrayList<>();
        JsonObject worst = null;
        for (JsonElement s : region.getAsJsonArray("stationsList")) {
            JsonObject entry = latestIndex(s.getAsJsonObject(), hoursBack);
            if (entry == null) continue;
            entries.add(entry);
            if (worst == null || entry.getAsJsonObject("worstIndex").get("indexValue").getAsDouble()
                    > worst.getAsJsonObject("worstIndex").get("indexValue").getAsDouble()) worst = entry;
        }
        JsonObject o = new JsonObject();
        o.addProperty("regionId", region.get("regionId").getAsInt());
        o.addProperty("name", region.get("name").getAsString());
        o.add("indexDataSet", indexDataSet(entries));
        if (worst != null) o.add("indexDateEntryRegionLatest", worst);
        return o;
    }

    // ---------------------------------------------------------------- data

    /**
     * A copy of the station whose monitors (all, or only channelId) carry monitorValuesList: the hourly readings
     * stamped in (from, to] averaged per timeBase minutes, and monitorLatestValue: the last one. Hourly readings and
     * buckets shorter than a day are stamped at their end (00:00 closes the day before); daily (1440) buckets at
     * the day's start and longer ones at the month's start.
     */
    private JsonObject stationWithValues(JsonObject station, Integer channelId, ZonedDateTime from, ZonedDateTime to, int timeBase) {
        JsonObject copy = station.deepCopy();
        JsonArray monitors = new JsonArray();
        int tb = Math.max(timeBase, 60);
        for (JsonElement me : copy.getAsJsonArray("monitors")) {
            JsonObject monitor = me.getAsJsonObject();
            if (channelId != null && monitor.get("channelId").getAsInt() != channelId) continue;
            Map<ZonedDateTime, double[]> buckets = new TreeMap<>();
            for (ZonedDateTime t = from.truncatedTo(ChronoUnit.HOURS).plusHours(1); t.isBefore(to.plusHours(1)); t = t.plusHours(1)) {
                Double v = reading(station, monitor, t);
                if (v == null) continue;
                ZonedDateTime hourStart = t.minusHours(1), day = hourStart.toLocalDate().atStartOfDay(zone);
                ZonedDateTime key = tb > 1440 ? day.withDayOfMonth(1) : tb == 1440 ? day
                        : day.plusMinutes((hourStart.getHour() * 60L) / tb * tb + tb);
                double[] sum = buckets.computeIfAbsent(key, k -> new double[2]);
                sum[0] += v;
                sum[1]++;
            }
            JsonArray values = new JsonArray();
            buckets.forEach((t, sum) -> values.add(monitorValue(t, Math.round(sum[0] / sum[1] * 10) / 10.0)));
            if (!values.isEmpty()) monitor.add("monitorLatestValue", values.get(values.size() - 1));
            monitor.add("monitorValuesList", values);
            monitors.add(monitor);
        }
        if (channelId != null && monitors.isEmpty()) throw new HttpError(404, "No channel " + channelId);
        copy.add("monitors", monitors);
        return copy;
    }

    /** The station with each monitor's latest reading (monitorLatestValue only). */
    private JsonObject stationLatest(JsonObject station) {
        JsonObject copy = stationWithValues(station, null, nowHour().minusHours(1), nowHour(), 60);
        for (JsonElement m : copy.getAsJsonArray("monitors")) m.getAsJsonObject().remove("monitorValuesList");
        return copy;
    }

    private JsonObject monitorValue(ZonedDateTime t, double value) {
        JsonObject v = new JsonObject();
        v.addProperty("date", text(t));
        v.addProperty("value", value);
        v.addProperty("valid", true);
        return v;
    }

    /** stations/{id}/data/{channelId}/daily|average and stations/{id}/data/monthly: `from` defaults to the start of the day (month) of `to`. */
    private JsonObject seriesAnswer(Matcher m, Map<String, String> q, int defaultTimeBase) {
        JsonObject station = station(m);
        Integer channelId = m.groupCount() > 1 && m.group(2) != null ? Integer.valueOf(m.group(2)) : null;
        ZonedDateTime to = date(q.get("to"), nowHour());
        ZonedDateTime dayStart = to.minusSeconds(1).toLocalDate().atStartOfDay(zone);
        ZonedDateTime from = date(q.get("from"), defaultTimeBase >= 1440 ? dayStart.withDayOfMonth(1) : dayStart);
        return stationWithValues(station, channelId, from, to, intParam(q.get("timebase"), defaultTimeBase));
    }

    private JsonObject regionDataLatest(JsonObject region) {
        JsonObject copy = region.deepCopy();
        JsonArray stations = new JsonArray();
        for (JsonElement s : region.getAsJsonArray("stationsList")) {
            stations.add(stationLatest(s.getAsJsonObject()));
        }
        copy.add("stationsList", stations);
        return copy;
    }

    private JsonObject regionsAnswer(boolean withStations) {
        JsonArray list = new JsonArray();
        for (JsonElement r : regions) {
            JsonObject copy = r.getAsJsonObject().deepCopy();
            if (!withStations) copy.remove("stationsList");
            list.add(copy);
        }
        JsonObject o = new JsonObject();
        o.add("regions", list);
        return o;
    }

    private JsonArray units() {
        Map<Integer, String> units = new TreeMap<>();
        for (JsonObject s : stationById.values()) {
            for (JsonElement me : s.getAsJsonArray("monitors")) {
                units.put(me.getAsJsonObject().get("unitID").getAsInt(), me.getAsJsonObject().get("units").getAsString());
            }
        }
        JsonArray list = new JsonArray();
        units.forEach((id, description) -> {
            JsonObject u = new JsonObject();
            u.addProperty("id", id);
            u.addProperty("description", description);
            list.add(u);
        });
        return list;
    }

    /** The colour bands of the index (321) and of PM2.5, O3 and NO2, from the breakpoints; each band starts where the one before ends. */
    private JsonObject factorsRanges() {
        JsonArray items = new JsonArray();
        for (int pid : new int[]{INDEX, 21, 2, 1}) {
            JsonArray ranges = new JsonArray();
            for (int i = 0; i < AQI.length; i++) {
                JsonObject r = new JsonObject();
                r.addProperty("min", i == 0 ? 0 : pid == INDEX ? AQI[i - 1][1] : BREAKPOINTS.get(pid)[i - 1][1]);
                r.addProperty("max", pid == INDEX ? AQI[i][1] : BREAKPOINTS.get(pid)[i][1]);
                r.addProperty("color", COLORS[i]);
                ranges.add(r);
            }
            JsonObject item = new JsonObject();
            item.addProperty("polId", pid);
            item.addProperty("name", pid == INDEX ? "AQI" : pid == 21 ? "PM2.5" : pid == 2 ? "O3" : "NO2");
            item.addProperty("timebase", 60);
            item.add("factorPollutantRangeValues", ranges);
            items.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("factorRangePollutantItemList", items);
        return o;
    }

    /**
     * aria/graph: the forecast of a variable (a monitor's name without its dot, e.g. PM25) at a point: the hourly values that
     * the profile gives the nearest station's monitor of it for today and tomorrow, as one series of one model run.
     */
    private JsonObject graph(String variable, double lat, double lon) {
        JsonObject station = null, monitor = null;
        double nearest = Double.MAX_VALUE;
        for (JsonObject s : stationById.values()) {
            JsonObject loc = s.getAsJsonObject("location");
            double d = Math.pow(loc.get("latitude").getAsDouble() - lat, 2) + Math.pow(loc.get("longitude").getAsDouble() - lon, 2);
            for (JsonElement me : s.getAsJsonArray("monitors")) {
                if (d < nearest && me.getAsJsonObject().get("name").getAsString().replace(".", "").equalsIgnoreCase(variable)) {
                    nearest = d;
                    station = s;
                    monitor = me.getAsJsonObject();
                }
            }
        }
        if (monitor == null) throw new HttpError(404, "No variable " + variable);
        ZonedDateTime day = nowHour().toLocalDate().atStartOfDay(zone);
        JsonArray single = new JsonArray(), times = new JsonArray();
        for (int h = 1; h <= 48; h++) {
            single.add(modelled(station, monitor, day.plusHours(h)));
            times.add(day.plusHours(h).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }
        JsonObject values = new JsonObject(), run = new JsonObject(), runs = new JsonObject(), data = new JsonObject(), o = new JsonObject();
        values.add("single", single);
        run.add("values", values);
        run.add("times", times);
        runs.add("OREGON_" + day.toLocalDate().format(DateTimeFormatter.BASIC_ISO_DATE) + "000000", run);
        data.add(variable, runs);
        o.add("data", data);
        return o;
    }

    // ---------------------------------------------------------------- advisories, messages, time

    /**
     * The advisories in effect at `activeAt`, or (activeAt null) those not yet ended, of one region (regionId null = all);
     * their dates come from hours relative to now.
     */
    private JsonObject advisory(String regionId, ZonedDateTime activeAt) {
        JsonArray list = new JsonArray();
        ZonedDateTime now = nowHour();
        for (JsonElement e : advisories.getAsJsonArray("Advisory")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            ZonedDateTime start = now.plusHours(a.remove("StartHoursFromNow").getAsInt());
            ZonedDateTime end = now.plusHours(a.remove("EndHoursFromNow").getAsInt());
            String region = a.remove("regionId").getAsString();
            if (regionId != null && !regionId.isEmpty() && !regionId.equals(region)) continue;
            if (activeAt != null ? activeAt.isBefore(start) || activeAt.isAfter(end) : end.isBefore(now)) continue;
            a.addProperty("StartDate", text(start));
            a.addProperty("EndDate", text(end));
            list.add(a);
        }
        JsonObject o = new JsonObject();
        o.add("Advisory", list);
        return o;
    }

    /** One message per advisory: those in effect now (active) or those not yet ended. */
    private JsonArray messagesAlerts(boolean active) {
        JsonArray list = new JsonArray();
        for (JsonElement e : advisory(null, active ? ZonedDateTime.now(zone) : null).getAsJsonArray("Advisory")) {
            JsonObject a = e.getAsJsonObject(), msg = new JsonObject();
            msg.addProperty("title", a.get("AdvisoryPollutant").getAsString() + " advisory: " + a.get("AdvisoryLevel").getAsString());
            msg.addProperty("body", "From " + a.get("StartDate").getAsString() + " to " + a.get("EndDate").getAsString()
                    + " for " + a.get("Country").getAsString());
            list.add(msg);
        }
        return list;
    }

    private JsonObject timeServer() {
        ZonedDateTime now = ZonedDateTime.now(zone);
        JsonObject o = new JsonObject();
        o.addProperty("datetime", text(now));
        o.addProperty("systemdatetime", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return o;
    }

    // ---------------------------------------------------------------- reports

    /** The hours of each report's window, by reportId (the app's ConstAppollution.Reports); from 4 on, reports of the highest reading. */
    static final int[] REPORT_HOURS = {1, 1, 8, 24, 24, 24, 24};

    /**
     * Every station that measures the pollutant (0: every monitor), its monitors of it carrying as monitorLatestValue
     * the mean of the hourly readings of the report's window up to now, or for the "highest" reports the highest of
     * them, stamped at its hour.
     */
    private JsonArray report(int reportId, int pollutantId) {
        if (reportId >= REPORT_HOURS.length) throw new HttpError(404, "No report " + reportId);
        ZonedDateTime now = nowHour();
        JsonArray list = new JsonArray();
        for (JsonObject station : stationById.values()) {
            JsonObject copy = station.deepCopy();
            JsonArray monitors = new JsonArray();
            for (JsonElement me : copy.getAsJsonArray("monitors")) {
                JsonObject monitor = me.getAsJsonObject();
                if (pollutantId != 0 && monitor.get("pollutantId").getAsInt() != pollutantId) continue;
                double sum = 0;
                int n = 0;
                Double highest = null;
                ZonedDateTime highestAt = now;
                for (int k = 0; k < REPORT_HOURS[reportId]; k++) {
                    Double v = reading(station, monitor, now.minusHours(k));
                    if (v == null) continue;
                    sum += v;
                    n++;
                    if (highest == null || v > highest) {
                        highest = v;
                        highestAt = now.minusHours(k);
                    }
                }
                if (n == 0) continue;
                monitor.add("monitorLatestValue", reportId >= 4 ? monitorValue(highestAt, highest) : monitorValue(now, Math.round(sum / n * 10) / 10.0));
                monitors.add(monitor);
            }
            if (monitors.isEmpty()) continue;
            copy.add("monitors", monitors);
            list.add(copy);
        }
        return list;
    }

    // ---------------------------------------------------------------- forecast

    /**
     * The latest published forecast: the readings' model carried on into the coming days. Five days (weekdays,
     * 0 = Sunday) with the highest and lowest temperature and the worst AQI of all stations; the active advisories
     * as general alerts, and as fire registration those of its pollutant; the Penman evaporation of each region
     * over four days; each station's temperature range over three days with its region's precipitation.
     */
    private JsonObject forecast() {
        LocalDate today = LocalDate.now(zone);
        JsonArray all = new JsonArray();
        stationById.values().forEach(all::add);
        JsonArray days1 = new JsonArray(), descriptions = new JsonArray();
        for (int d = 0; d < 5; d++) {
            LocalDate day = today.plusDays(d);
            days1.add(day.getDayOfWeek().getValue() % 7);
            List<Double> temps = dayReadings(all, 15, day);
            JsonObject worst = null;
            for (JsonObject station : stationById.values()) {
                for (JsonElement me : station.getAsJsonArray("monitors")) {
                    for (int h = 1; h <= 24; h++) {
                        Double v = modelled(station, me.getAsJsonObject(), day.atStartOfDay(zone).plusHours(h));
                        JsonObject iv = v == null ? null : indexValue(me.getAsJsonObject(), v);
                        if (iv != null && (worst == null || iv.get("indexValue").getAsDouble() > worst.get("indexValue").getAsDouble())) worst = iv;
                    }
                }
            }
            JsonObject description = new JsonObject();
            description.addProperty("forecastDescription", String.format(Locale.ROOT, "Highs near %.0f°F, lows near %.0f°F. Air quality: %s (AQI up to %.0f, %s).",
                    Collections.max(temps), Collections.min(temps), worst.get("name").getAsString(),
                    worst.get("indexValue").getAsDouble(), worst.get("pollutantName").getAsString()));
            descriptions.add(description);
        }
        JsonObject perDay = new JsonObject();
        perDay.add("days1", days1);
        perDay.add("daysDescriptions", descriptions);
        JsonObject o = new JsonObject();
        o.add("forecastPerDay", perDay);

        JsonObject alerts = forecastData.getAsJsonObject("generalAlerts"), fire = forecastData.getAsJsonObject("fireRegistration");
        List<String> alertLines = new ArrayList<>(), fireLines = new ArrayList<>();
        for (JsonElement e : advisory(null, ZonedDateTime.now(zone)).getAsJsonArray("Advisory")) {
            JsonObject a = e.getAsJsonObject();
            Object[] args = {a.get("AdvisoryPollutant").getAsString(), a.get("AdvisoryLevel").getAsString(), a.get("Country").getAsString(), a.get("EndDate").getAsString()};
            alertLines.add(String.format(alerts.get("content").getAsString(), args));
            if (args[0].equals(fire.get("pollutant").getAsString())) fireLines.add(String.format(fire.get("content").getAsString(), args));
        }
        notice(o, "generalAlerts", alerts, alertLines);
        notice(o, "fireRegistration", fire, fireLines);

        JsonArray dates = new JsonArray(), evaporationAreas = new JsonArray(), tempDays = new JsonArray(), tempAreas = new JsonArray();
        for (int d = 0; d < 4; d++) dates.add(today.plusDays(d).toString());
        for (int d = 0; d < 3; d++) tempDays.add(today.plusDays(d).getDayOfWeek().getValue() % 7);
        for (JsonObject region : regionById.values()) {
            JsonArray stationsList = region.getAsJsonArray("stationsList"), values = new JsonArray(), stations = new JsonArray();
            for (int d = 0; d < 4; d++) {
                JsonObject value = new JsonObject();
                value.addProperty("value", penman(stationsList, today.plusDays(d)));
                values.add(value);
            }
            JsonObject area = new JsonObject();
            area.addProperty("forecastEvaporationArea", region.get("name").getAsString());
            area.add("values", values);
            evaporationAreas.add(area);
            for (JsonElement s : stationsList) {
                JsonArray one = new JsonArray(), days = new JsonArray();
                one.add(s);
                for (int d = 0; d < 3; d++) {
                    List<Double> temps = dayReadings(one, 15, today.plusDays(d));
                    if (temps.isEmpty()) break;
                    JsonObject range = new JsonObject(), day = new JsonObject();
                    range.addProperty("from", Math.round(Collections.min(temps)));
                    range.addProperty("to", Math.round(Collections.max(temps)));
                    day.add("value", range);
                    days.add(day);
                }
                if (days.isEmpty()) continue;
                JsonObject station = new JsonObject();
                station.addProperty("name", s.getAsJsonObject().get("name").getAsString() + " (°F)");
                station.add("days", days);
                station.add("precipitation", forecastData.getAsJsonObject("precipitation").get(region.get("regionId").getAsString()));
                stations.add(station);
            }
            JsonObject tempArea = new JsonObject();
            tempArea.addProperty("name", region.get("name").getAsString());
            tempArea.add("stations", stations);
            tempAreas.add(tempArea);
        }
        JsonObject evaporation = new JsonObject(), temp = new JsonObject();
        evaporation.add("daysDates", dates);
        evaporation.add("areas", evaporationAreas);
        temp.add("days", tempDays);
        temp.add("areas", tempAreas);
        o.add("forecastEvaporation", evaporation);
        o.add("forecastTemp", temp);
        return o;
    }

    /** A notice's title (empty when it has no lines: the app hides it), its lines and their colours. */
    private static void notice(JsonObject o, String key, JsonObject notice, List<String> lines) {
        o.addProperty(key + "Title", lines.isEmpty() ? "" : notice.get("title").getAsString());
        o.addProperty(key + "TitleColor", notice.get("titleColor").getAsString());
        o.addProperty(key + "Content", String.join("\n", lines));
        o.addProperty(key + "ContentColor", notice.get("contentColor").getAsString());
    }

    /** The modelled hourly readings of the day (stamps 01:00 to 24:00) of every monitor of this pollutant at these stations. */
    private List<Double> dayReadings(JsonArray stations, int pollutantId, LocalDate day) {
        List<Double> list = new ArrayList<>();
        for (JsonElement s : stations) {
            for (JsonElement me : s.getAsJsonObject().getAsJsonArray("monitors")) {
                if (me.getAsJsonObject().get("pollutantId").getAsInt() != pollutantId) continue;
                for (int h = 1; h <= 24; h++) list.add(modelled(s.getAsJsonObject(), me.getAsJsonObject(), day.atStartOfDay(zone).plusHours(h)));
            }
        }
        return list;
    }

    /**
     * Penman's open-water evaporation (mm/day, aerodynamic term) from the stations' mean temperature (°F),
     * humidity (%) and wind speed (mph) of the day: 0.26 (1 + 0.54 u) (es - ea), u in m/s, vapour pressures
     * in hPa; null when the stations measure one of them nowhere.
     */
    private Double penman(JsonArray stations, LocalDate day) {
        List<Double> temps = dayReadings(stations, 15, day), humidity = dayReadings(stations, 18, day), wind = dayReadings(stations, 19, day);
        if (temps.isEmpty() || humidity.isEmpty() || wind.isEmpty()) return null;
        double t = (mean(temps) - 32) * 5 / 9, es = 6.108 * Math.exp(17.27 * t / (t + 237.3));
        return Math.round(0.26 * (1 + 0.54 * mean(wind) * 0.44704) * es * (1 - mean(humidity) / 100) * 10) / 10.0;
    }

    private static double mean(List<Double> values) {
        return values.stream().mapToDouble(Double::doubleValue).average().orElse(Double.NaN);
    }

    // ---------------------------------------------------------------- layers

    /** The layers of the site (null = all); a url or Url on this server gets the host that was asked. */
    private JsonArray layers(String site, String host) {
        JsonArray list = new JsonArray();
        for (JsonElement l : layers) {
            if (site != null && !site.equalsIgnoreCase(l.getAsJsonObject().get("Site").getAsString())) continue;
            JsonObject layer = l.getAsJsonObject().deepCopy(), properties = layer.getAsJsonObject("Properties");
            for (String key : new String[]{"url", "Url"}) {
                if (properties.has(key) && !properties.get(key).getAsString().startsWith("http")) {
                    properties.addProperty(key, "http://" + host + "/" + properties.get(key).getAsString());
                }
            }
            list.add(layer);
        }
        return list;
    }

    /**
     * A 256 px PNG tile of the latest index between the stations (weighted by the inverse square of the distance),
     * in the colour of its AQI band, fading out a degree away from the nearest station.
     */
    private byte[] tile(int z, int x, int y) {
        List<double[]> stations = new ArrayList<>();
        for (JsonObject s : stationById.values()) {
            JsonObject entry = latestIndex(s, readings.get("hoursBack").getAsInt()), loc = s.getAsJsonObject("location");
            if (entry != null) stations.add(new double[]{loc.get("latitude").getAsDouble(), loc.get("longitude").getAsDouble(),
                    entry.getAsJsonObject("worstIndex").get("indexValue").getAsDouble()});
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        double n = 256 * Math.pow(2, z);
        for (int py = 0; py < 256; py++) {
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y * 256 + py + 0.5) / n))));
            for (int px = 0; px < 256; px++) {
                double lon = (x * 256 + px + 0.5) / n * 360 - 180, sum = 0, weights = 0, nearest = Double.MAX_VALUE;
                for (double[] s : stations) {
                    double d2 = (s[0] - lat) * (s[0] - lat) + (s[1] - lon) * (s[1] - lon);
                    nearest = Math.min(nearest, d2);
                    sum += s[2] / (d2 + 1e-4);
                    weights += 1 / (d2 + 1e-4);
                }
                int band = 0;
                while (band < AQI.length - 1 && weights > 0 && sum / weights > AQI[band][1]) band++;
                int alpha = (int) (0x90 * Math.max(0, 1 - Math.sqrt(nearest)));
                image.setRGB(px, py, alpha << 24 | Integer.parseInt(COLORS[band].substring(1), 16));
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new HttpError(500, e.toString());
        }
        return png.toByteArray();
    }

    /**
     * The RSS feed of the AQI forecast: per station its place in degrees, minutes and seconds and the forecast index
     * (1 to 10) of today and the next four days, from its latest index with a day-to-day swing.
     */
    private byte[] forecastRss() {
        ZonedDateTime now = ZonedDateTime.now(zone);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>AQI forecast</title>\n");
        for (JsonObject s : stationById.values()) {
            JsonObject loc = s.getAsJsonObject("location"), latest = latestIndex(s, readings.get("hoursBack").getAsInt());
            double aqi = latest == null ? 0 : latest.getAsJsonObject("worstIndex").get("indexValue").getAsDouble();
            StringBuilder days = new StringBuilder();
            for (int d = 0; d < 5; d++) {
                int level = (int) Math.max(1, Math.min(10, Math.ceil(aqi / 30) + (s.get("stationId").getAsInt() + d) % 3 - 1));
                days.append(d == 0 ? "" : " ").append(now.plusDays(d).getDayOfWeek().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.US))
                        .append(": ").append(level);
            }
            xml.append("<item><title>").append(s.get("name").getAsString()).append("</title><description><![CDATA[Location: ")
                    .append(dms(loc.get("latitude").getAsDouble(), 'N', 'S')).append("    ").append(dms(loc.get("longitude").getAsDouble(), 'E', 'W'))
                    .append("<br />index levels are forecast to be ").append(days).append("]]></description><pubDate>")
                    .append(DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss z", java.util.Locale.US).format(now)).append("</pubDate></item>\n");
        }
        return xml.append("</channel></rss>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String dms(double value, char positive, char negative) {
        long seconds = Math.round(Math.abs(value) * 3600);
        return seconds / 3600 + "&deg;" + seconds / 60 % 60 + "&acute;" + seconds % 60 + "&quot;" + (value >= 0 ? positive : negative);
    }

    /** A boundary layer (FormatTypeId 3) has one query per region; QID is the region id. */
    private JsonArray boundaryQueries(JsonObject layer) {
        JsonArray list = new JsonArray();
        if (layer.get("FormatTypeId").getAsInt() != 3) return list;
        for (int regionId : regionById.keySet()) {
            JsonObject style = new JsonObject(), query = new JsonObject();
            style.addProperty("Visible", true);
            style.addProperty("Color", regionId % 2 == 1 ? "rgba(0, 120, 200, 0.15)" : "rgba(0, 160, 80, 0.15)");
            style.addProperty("Border", "rgba(40, 40, 40, 0.8)");
            style.addProperty("Buffer", "0");
            query.addProperty("QID", regionId);
            query.addProperty("LayerID", layer.get("id").getAsInt());
            query.add("Style", style);
            list.add(query);
        }
        return list;
    }

    /** A FeatureCollection with one polygon per region: the box around its stations, 0.1° wider on each side. */
    private JsonObject boundaryGeoJson(JsonObject layer) {
        JsonArray features = new JsonArray();
        if (layer.get("FormatTypeId").getAsInt() == 3) {
            for (JsonObject region : regionById.values()) {
                double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
                for (JsonElement s : region.getAsJsonArray("stationsList")) {
                    JsonObject loc = s.getAsJsonObject().getAsJsonObject("location");
                    double lat = loc.get("latitude").getAsDouble(), lon = loc.get("longitude").getAsDouble();
                    minLat = Math.min(minLat, lat - 0.1); maxLat = Math.max(maxLat, lat + 0.1);
                    minLon = Math.min(minLon, lon - 0.1); maxLon = Math.max(maxLon, lon + 0.1);
                }
                double[] lats = {round4(minLat), round4(maxLat)}, lons = {round4(minLon), round4(maxLon)};
                double[][] ring = {{lons[0], lats[0]}, {lons[1], lats[0]}, {lons[1], lats[1]}, {lons[0], lats[1]}, {lons[0], lats[0]}};
                JsonObject geometry = new JsonObject(), properties = new JsonObject(), feature = new JsonObject();
                geometry.addProperty("type", "Polygon");
                geometry.add("coordinates", gson.toJsonTree(new double[][][]{ring}));
                properties.addProperty("QID", region.get("regionId").getAsInt());
                properties.addProperty("name", region.get("name").getAsString());
                feature.addProperty("type", "Feature");
                feature.add("geometry", geometry);
                feature.add("properties", properties);
                features.add(feature);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", "FeatureCollection");
        o.add("features", features);
        return o;
    }

    // ---------------------------------------------------------------- smell reports

    /** The cities of smell.json without their streets, or the streets of one city. */
    private JsonArray cities(String cityCode) {
        JsonArray list = new JsonArray();
        for (JsonElement c : smell.getAsJsonArray("cities")) {
            JsonObject city = c.getAsJsonObject();
            if (cityCode == null) {
                JsonObject o = new JsonObject();
                o.add("code", city.get("code"));
                o.add("name", city.get("name"));
                list.add(o);
            } else if (city.get("code").getAsString().equals(cityCode)) {
                return city.getAsJsonArray("streets").deepCopy();
            }
        }
        if (cityCode != null) throw new HttpError(404, "No city " + cityCode);
        return list;
    }

    /** One list of smell.json in the given language; English when there is none in it. */
    private JsonArray smellValues(String list, String language) {
        JsonObject byLanguage = smell.getAsJsonObject(list);
        JsonElement values = byLanguage.get(language == null ? "en" : language);
        return (values == null ? byLanguage.get("en") : values).getAsJsonArray().deepCopy();
    }

    /** Stores the posted report with a new id in SMELL_REPORTS and answers the id. */
    private synchronized JsonPrimitive smellReport(String json) {
        JsonElement report;
        try {
            report = JsonParser.parseString(json);
        } catch (RuntimeException e) {
            throw new HttpError(400, "Not JSON: " + e.getMessage());
        }
        if (!report.isJsonObject()) throw new HttpError(400, "A report is a JSON object");
        File file = new File(dataDir, SMELL_REPORTS);
        try {
            JsonArray reports = file.isFile() ? read(SMELL_REPORTS).getAsJsonArray() : new JsonArray();
            int id = reports.size() + 1;
            report.getAsJsonObject().addProperty("id", id);
            reports.add(report);
            Files.writeString(file.toPath(), gson.toJson(reports), StandardCharsets.UTF_8);
            return new JsonPrimitive(id);
        } catch (IOException e) {
            throw new HttpError(500, e.toString());
        }
    }
}
