/*
 * StubServer: a stand-in for the app's web service, for running and testing the app here. It answers
 * the calls of app.network.RestMethods (and FootballEventSender) on 127.0.0.1, keeping what the app
 * sends in memory (StubStore, seeded from stubs/accounts.json) and giving it back as the app asks.
 * From a test: StubServer server = StubServer.start(0); ... server.getRestUrl() ... server.stop();
 * Alone: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.server.StubServer [-Dexec.args=PORT]
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    public static final int DEFAULT_PORT = 8089;
    /** The data file read when none is named (relative to the repository root, where Maven runs). */
    public static final String DEFAULT_DATA_FILE = "stubs/accounts.json";
    /** The API version the app puts at the end of its REST URL (R.string.rest_url_apiversion). */
    public static final String APP_API_VERSION = "1.2";

    private static final Pattern VERSION_PREFIX = Pattern.compile("^/v\\d+(\\.\\d+)*(?=/|$)", Pattern.CASE_INSENSITIVE);
    private static final String HTTP_DATE = "EEE, dd MMM yyyy HH:mm:ss zzz";

    private final HttpServer http;
    private final ExecutorService executor;
    private final StubStore store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private StubServer(HttpServer http, ExecutorService executor, StubStore store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the default data file. */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stubs.data", DEFAULT_DATA_FILE)));
    }

    /** Starts on 127.0.0.1:port (0 = a free port), seeded from the given data file. */
    public static StubServer start(int port, Path dataFile) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer server = new StubServer(http, executor, new StubStore(seed));
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port: the base of the versions call (pref gamecenter.rest_url_cached). */
    public String getRootUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** http://127.0.0.1:port/v1.2: the REST URL the app keeps (pref gamecenter.rest_url). */
    public String getRestUrl() {
        return getRootUrl() + "/v" + APP_API_VERSION;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stub web service on " + server.getRestUrl() + " (versions under " + server.getRootUrl() + ")");
        Thread.currentThread().join();
    }

    // ---- one request ----

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonObject reply;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Matcher prefix = VERSION_PREFIX.matcher(path);
            if (prefix.find()) path = path.substring(prefix.end());
            List<String> parts = new ArrayList<>();
            for (String part : path.split("/"))
                if (!part.isEmpty()) parts.add(URLDecoder.decode(part, StandardCharsets.UTF_8.name()));
            JsonObject req = readRequest(exchange);
            if (!parts.isEmpty() && parts.get(0).equalsIgnoreCase("versions")) {
                versions(exchange, parts);
                return;
            }
            reply = route(parts, req, exchange.getRequestHeaders().getFirst("Authorization"));
            // a reply that carries a ResponseStatus (events/new with events it could not store) goes with its code
            status = reply.has("ResponseStatus")
                    ? Integer.parseInt(reply.getAsJsonObject("ResponseStatus").get("ErrorCode").getAsString()) : 200;
        } catch (StubStore.ApiException e) {
            status = e.status;
            reply = failure(e.status, Collections.singletonList(e));
        } catch (RuntimeException e) {
            status = 500;
            reply = failure(500, Collections.singletonList(new StubStore.ApiException(500, String.valueOf(e), null)));
            e.printStackTrace();
        }
        send(exchange, status, gson.toJson(reply), null);
    }

    private JsonObject route(List<String> parts, JsonObject req, String authorization) throws StubStore.ApiException {
        String path = String.join("/", parts).toLowerCase(Locale.US);
        JsonObject out = new JsonObject();
        if (path.equals("authenticate/authorizedevice")) {
            out.addProperty("DeviceToken", store.authorizeDevice(req));
            return out;
        }
        if (path.equals("authenticate")) {
            out.addProperty("AuthToken", store.authenticate(req));
            return out;
        }
        String user = store.userForAuthToken(authorization);
        if (user == null) throw new StubStore.ApiException(401, "Not authenticated", null);

        if (path.equals("user/teams")) {
            out.add("Teams", gson.toJsonTree(store.myTeams(user, req)));
        } else if (path.equals("teams/new")) {
            out.add("Team", store.saveTeam(user, req));
        } else if (path.equals("players/new")) {
            out.add("Player", store.savePlayer(req));
        } else if (path.equals("games/new")) {
            out.add("Game", store.saveGame(user, req));
        } else if (path.equals("events/new")) {
            List<StubStore.ApiException> errors = new ArrayList<>();
            List<JsonObject> stored = store.saveEvents(user, StubStore.parseEvents(req.get("Events")), errors);
            if (!errors.isEmpty()) out = failure(400, errors);
            out.add("GameEvents", wrapEvents(stored));
        } else if (path.equals("teams/players")) {
            out = page("Players", store.playersOf(StubStore.ids(req, "TeamSeasonIds"), req), req);
        } else if (path.equals("teams/games")) {
            out = page("Games", store.gamesOf(user, StubStore.ids(req, "TeamSeasonId"), req), req);
        } else if (path.equals("teams/events")) {
            JsonObject paged = page("GameEvents", store.eventsOf(user, StubStore.ids(req, "SeasonIds"), req), req);
            paged.add("GameEvents", wrapEvents(paged.get("GameEvents").getAsJsonArray()));
            out = paged;
        } else if (path.equals("search/teams")) {
            JsonObject results = new JsonObject();
            results.addProperty("Title", "Teams");
            results.add("Nodes", gson.toJsonTree(store.searchTeams(StubStore.str(req, "Query"), StubStore.str(req, "Sport"))));
            results.addProperty("SearchBarWatermark", "Team name");
            out.add("Results", results);
        } else if (path.matches("teams/\\d+/players")) {
            List<JsonObject> list = store.playersOfSeason(Long.parseLong(parts.get(1)), req);
            if (list == null) throw new StubStore.ApiException(404, "Team season " + parts.get(1) + " not found", null);
            out.add("Players", gson.toJsonTree(list));
        } else if (path.matches("teams/[\\d,]+")) {
            out.add("Teams", gson.toJsonTree(store.teamsByIds(user, StubStore.ids(parts.get(1)), req)));
        } else {
            throw new StubStore.ApiException(404, "No such call: " + String.join("/", parts), null);
        }
        return out;
    }

    /** versions/{product}/{platform}/{platformVersion}/{channel}: the latest version record. */
    private void versions(HttpExchange exchange, List<String> parts) throws IOException, StubStore.ApiException {
        if (parts.size() != 5 || StubStore.number(parts.get(3)) == null)
            throw new StubStore.ApiException(404, "Use versions/{product}/Android/{platformVersion}/{channel}", null);
        JsonObject version = store.latestVersion(parts.get(1), parts.get(2), StubStore.number(parts.get(3)).intValue(), parts.get(4));
        if (version == null) throw new StubStore.ApiException(404, "No version for " + String.join("/", parts), null);
        long published = store.publishedOn(version);
        SimpleDateFormat httpDate = new SimpleDateFormat(HTTP_DATE, Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        String lastModified = httpDate.format(published);
        try {
            if (since != null && httpDate.parse(since).getTime() >= published / 1000 * 1000) {
                send(exchange, 304, null, lastModified);
                return;
            }
        } catch (ParseException ignored) {
            // a date that cannot be read asks for the record
        }
        JsonObject out = new JsonObject();
        for (String key : new String[]{"Version", "VersionCode", "FriendlyName", "Sport", "Platform", "PackageName",
                "LinkUrl", "TextMessage", "HtmlMessage"})
            if (version.has(key)) out.add(key, version.get(key));
        send(exchange, 200, gson.toJson(out), lastModified);
    }

    // ---- helpers ----

    /** The query parameters and the JSON body together (the body wins). */
    private static JsonObject readRequest(HttpExchange exchange) throws IOException, StubStore.ApiException {
        JsonObject req = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8.name());
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name());
                req.addProperty(key, value);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                    req.add(e.getKey(), e.getValue());
            } catch (JsonParseException | IllegalStateException e) {
                throw new StubStore.ApiException(400, "The body is not a JSON object", null);
            }
        }
        return req;
    }

    private static JsonArray wrapEvents(Iterable<? extends JsonElement> events) {
        JsonArray out = new JsonArray();
        for (JsonElement event : events) {
            JsonObject wrapper = new JsonObject();
            wrapper.add("GameEvent", event);
            out.add(wrapper);
        }
        return out;
    }

    /** One page of a list, with Page, PageSize, PageCount and TotalCount as the request asked. */
    private JsonObject page(String key, List<JsonObject> items, JsonObject req) {
        Long askedPage = StubStore.num(req, "Page"), askedSize = StubStore.num(req, "PageSize");
        int page = askedPage == null || askedPage < 1 ? 1 : askedPage.intValue();
        int size = askedSize == null || askedSize < 1 ? 100 : askedSize.intValue();
        int total = items.size();
        int from = (int) Math.min((long) (page - 1) * size, total), to = (int) Math.min((long) from + size, total);
        JsonObject out = new JsonObject();
        out.add(key, gson.toJsonTree(items.subList(from, to)));
        out.addProperty("Page", page);
        out.addProperty("PageSize", size);
        out.addProperty("PageCount", (total + size - 1) / size);
        out.addProperty("TotalCount", total);
        return out;
    }

    /** {"ResponseStatus":{"ErrorCode","Message","Errors":[{"ErrorCode","FieldName","Message"}]}} */
    private static JsonObject failure(int status, List<StubStore.ApiException> errors) {
        JsonObject responseStatus = new JsonObject();
        responseStatus.addProperty("ErrorCode", Integer.toString(status));
        responseStatus.addProperty("Message", errors.get(0).getMessage());
        JsonArray list = new JsonArray();
        for (StubStore.ApiException e : errors) {
            JsonObject error = new JsonObject();
            error.addProperty("ErrorCode", Integer.toString(e.status));
            error.addProperty("FieldName", e.field);
            error.addProperty("Message", e.getMessage());
            list.add(error);
        }
        responseStatus.add("Errors", list);
        JsonObject out = new JsonObject();
        out.add("ResponseStatus", responseStatus);
        return out;
    }

    private static void send(HttpExchange exchange, int status, String json, String lastModified) throws IOException {
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        if (json != null) exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (lastModified != null) exchange.getResponseHeaders().set("Last-Modified", lastModified);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
        System.out.println("stub-server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + status);
    }
}
