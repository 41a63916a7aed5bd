/*
 * StubStore: the in-memory data of StubServer, the stand-in for the app's web service, for running
 * and testing the app here. It is seeded from the data file (stubs/accounts.json) and keeps what the
 * app sends (teams, seasons, players, games, events), handing it back as the app asks for it.
 * Every public method is synchronized: one lock for the whole store.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

final class StubStore {

    /** A failed call: HTTP status, message and the request field it is about (may be null). */
    static final class ApiException extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String field;

        ApiException(int status, String message, String field) {
            super(message);
            this.status = status;
            this.field = field;
        }
    }

    /** One stored object: its server id, owner (teams only), the JSON the app reads, last change. */
    private static final class Rec {
        final long id;
        final String owner;
        JsonObject json;
        long updated;

        Rec(long id, String owner, JsonObject json, long updated) {
            this.id = id;
            this.owner = owner;
            this.json = json;
            this.updated = updated;
        }
    }

    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";
    private static final String[] TEAM_FIELDS = {"Sport", "TeamName", "TeamAcronym", "Gender", "Reason",
            "Level", "TeamType", "IsMyTeam", "Logo", "DeviceId"};
    private static final String[] SEASON_FIELDS = {"SeasonYear", "SeasonName", "SeasonActiveStartDTTM",
            "SeasonActiveEndDTTM", "SeasonStartDTTM", "SeasonEndDTTM"};
    private static final String[] PLAYER_FIELDS = {"FirstName", "LastName", "JerseyNumber",
            "AlternateJerseyNumber", "DeviceId"};
    private static final String[] GAME_FIELDS = {"HomeTeamSeasonId", "AwayTeamSeasonId", "GameType",
            "StartDateTime", "LocalStartDateTime", "TimeZone", "OnBehalfOfTeamSeasonId", "DeviceId"};
    private static final int SEARCH_LIMIT = 50;

    /** Lower-case e-mail to {e-mail, password}. */
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final Map<String, String> authTokens = new HashMap<>();
    private final TreeMap<Long, Rec> teams = new TreeMap<>();
    private final TreeMap<Long, Rec> seasons = new TreeMap<>();
    private final TreeMap<Long, Rec> players = new TreeMap<>();
    private final TreeMap<Long, Rec> games = new TreeMap<>();
    private final TreeMap<Long, Rec> events = new TreeMap<>();
    private final Map<String, Rec> eventsByGuid = new HashMap<>();
    private final List<JsonObject> versions = new ArrayList<>();
    private final long loadedAt = System.currentTimeMillis();
    // team season ids have four digits or more, as the app's access-error pattern requires
    private long nextTeamId = 101, nextSeasonId = 10001, nextPlayerId = 200001, nextGameId = 300001,
            nextEventId = 5000001;

    StubStore(JsonObject seed) {
        // the seeded rows were made before the server started: a day before, so that what the app
        // creates later is always newer
        long now = loadedAt - 24 * 60 * 60 * 1000L;
        for (JsonElement a : array(seed, "Accounts")) {
            JsonObject account = a.getAsJsonObject();
            String email = str(account, "Email");
            accounts.put(email.toLowerCase(Locale.US), new String[]{email, str(account, "Password")});
            if (str(account, "DeviceToken") != null) deviceTokens.put(str(account, "DeviceToken"), email);
            for (JsonElement t : array(account, "Teams")) {
                JsonObject teamSeed = t.getAsJsonObject();
                if (!teamSeed.has("IsMyTeam")) teamSeed.addProperty("IsMyTeam", 1);
                Rec team = addTeam(email, teamSeed, seedGuid(teamSeed, "team", nextTeamId), now);
                for (JsonElement s : array(teamSeed, "Seasons")) {
                    JsonObject seasonSeed = s.getAsJsonObject();
                    Rec season = addSeason(team, seasonSeed, seedGuid(seasonSeed, "season", nextSeasonId), now);
                    for (JsonElement p : array(seasonSeed, "Players")) {
                        JsonObject playerSeed = p.getAsJsonObject();
                        addPlayer(season, playerSeed, seedGuid(playerSeed, "player", nextPlayerId), now);
                    }
                }
            }
        }
        for (JsonElement v : array(seed, "Versions")) versions.add(v.getAsJsonObject());
    }

    // ---- accounts and tokens ----

    synchronized String authorizeDevice(JsonObject req) throws ApiException {
        String[] account = accounts.get(String.valueOf(str(req, "Username")).toLowerCase(Locale.US));
        if (account == null || !account[1].equals(str(req, "Password")))
            throw new ApiException(401, "Invalid e-mail address or password", null);
        String token = newToken();
        deviceTokens.put(token, account[0]);
        return token;
    }

    synchronized String authenticate(JsonObject req) throws ApiException {
        String email = deviceTokens.get(String.valueOf(str(req, "DeviceToken")));
        if (email == null || !email.equalsIgnoreCase(str(req, "Username")))
            throw new ApiException(401, "Device is not authorized for this user", null);
        String token = newToken();
        authTokens.put(token, email);
        return token;
    }

    /** The e-mail of the user an auth token was handed to, or null. */
    synchronized String userForAuthToken(String token) {
        return token == null ? null : authTokens.get(token.trim());
    }

    // ---- teams ----

    /** user/teams: the teams the user owns (of the sport, changed since). */
    synchronized List<JsonObject> myTeams(String user, JsonObject req) {
        List<JsonObject> out = new ArrayList<>();
        for (Rec team : teams.values())
            if (team.owner.equals(user) && teamWanted(team, req)) out.add(teamOut(team, user, true));
        return out;
    }

    /**
     * teams/{ids}: each id names a team season, whose team is returned (the app sends team season
     * ids here, as to teams/{id}: SyncUtilities.loadOrPullTeam, the opponents of pullAllFromApi).
     */
    synchronized List<JsonObject> teamsByIds(String user, List<Long> ids, JsonObject req) {
        Set<Rec> found = new LinkedHashSet<>();
        for (Long id : ids) {
            Rec season = find(seasons, id);
            Rec team = season != null ? find(teams, num(season.json, "TeamId")) : null;
            if (team != null && teamWanted(team, req)) found.add(team);
        }
        List<JsonObject> out = new ArrayList<>();
        for (Rec team : found) out.add(teamOut(team, user, true));
        return out;
    }

    /** teams/new: creates a team (and its season for this year) or updates one; the season holding it. */
    synchronized JsonObject saveTeam(String user, JsonObject req) throws ApiException {
        require(req, "CreatorGuid");
        require(req, "TeamName");
        long now = System.currentTimeMillis();
        Long teamId = num(req, "TeamId");
        Rec team = null;
        if (teamId != null && teamId > 0) {
            team = find(teams, teamId);
            if (team == null) throw new ApiException(404, "Team " + teamId + " not found", "TeamId");
        } else {
            for (Rec t : teams.values())
                if (guid(req, "CreatorGuid").equals(guid(t.json, "CreatorGuid"))) team = t;
        }
        if (team == null) {
            team = addTeam(user, req, guid(req, "CreatorGuid"), now);
            addSeason(team, thisYear(), newGuid(), now);
        } else {
            if (!team.owner.equals(user)) throw forbidden(user, latestSeason(team).id);
            copy(req, team.json, TEAM_FIELDS);
            touch(team, now);
        }
        Rec season = latestSeason(team);
        JsonObject out = seasonOut(season, team);
        out.add("Team", teamOut(team, user, false));
        return out;
    }

    // ---- players ----

    /** teams/{id}/players; null when the team season is unknown. */
    synchronized List<JsonObject> playersOfSeason(long seasonId, JsonObject req) {
        if (!has(seasons, seasonId)) return null;
        return playersOf(Collections.singletonList(seasonId), req);
    }

    /** teams/players */
    synchronized List<JsonObject> playersOf(Collection<Long> seasonIds, JsonObject req) {
        long since = since(req);
        List<JsonObject> out = new ArrayList<>();
        for (Rec player : players.values())
            if (seasonIds.contains(num(player.json, "TeamSeasonId")) && player.updated >= since)
                out.add(player.json.deepCopy());
        return out;
    }

    /** players/new: adds a player to a team season, or updates the one with that CreatorGuid there. */
    synchronized JsonObject savePlayer(JsonObject req) throws ApiException {
        require(req, "CreatorGuid");
        Long seasonId = num(req, "TeamSeasonId");
        Rec season = find(seasons, seasonId);
        if (season == null) throw new ApiException(400, "Unknown team season " + seasonId, "TeamSeasonId");
        long now = System.currentTimeMillis();
        String guid = guid(req, "CreatorGuid");
        for (Rec p : players.values()) {
            if (guid.equals(guid(p.json, "CreatorGuid")) && seasonId.equals(num(p.json, "TeamSeasonId"))) {
                copy(req, p.json, PLAYER_FIELDS);
                touch(p, now);
                return p.json.deepCopy();
            }
        }
        return addPlayer(season, req, guid, now).json.deepCopy();
    }

    // ---- games ----

    /** teams/games: the games the team seasons play in (changed since). */
    synchronized List<JsonObject> gamesOf(String user, List<Long> seasonIds, JsonObject req) throws ApiException {
        for (Long id : seasonIds) checkAccess(user, id);
        long since = since(req);
        List<JsonObject> out = new ArrayList<>();
        for (Rec game : games.values())
            if ((seasonIds.contains(num(game.json, "HomeTeamSeasonId")) || seasonIds.contains(num(game.json, "AwayTeamSeasonId")))
                    && game.updated >= since)
                out.add(gameOut(game));
        return out;
    }

    /** games/new: stores a game (or updates the one with that CreatorGuid) with its server id. */
    synchronized JsonObject saveGame(String user, JsonObject req) throws ApiException {
        require(req, "CreatorGuid");
        Rec home = seasonFor(req, "HomeTeamSeasonId");
        Rec away = seasonFor(req, "AwayTeamSeasonId");
        Long onBehalfOf = num(req, "OnBehalfOfTeamSeasonId");
        if (onBehalfOf != null) {
            seasonFor(req, "OnBehalfOfTeamSeasonId");
            checkAccess(user, onBehalfOf);
        } else if (!owns(user, home.id) && !owns(user, away.id)) throw forbidden(user, home.id);
        long now = System.currentTimeMillis();
        String guid = guid(req, "CreatorGuid");
        Rec game = null;
        for (Rec g : games.values()) if (guid.equals(guid(g.json, "CreatorGuid"))) game = g;
        if (game == null) {
            game = new Rec(nextGameId++, null, new JsonObject(), now);
            game.json.addProperty("GameId", game.id);
            game.json.addProperty("CreatorGuid", guid);
            game.json.addProperty("CreatedOn", format(now));
            games.put(game.id, game);
        }
        copy(req, game.json, GAME_FIELDS);
        normalizeDate(game.json, "StartDateTime");
        game.json.addProperty("HomeTeamCreatorGuid", str(home.json, "CreatorGuid"));
        game.json.addProperty("AwayTeamCreatorGuid", str(away.json, "CreatorGuid"));
        touch(game, now);
        return gameOut(game);
    }

    // ---- events ----

    /** teams/events: the events recorded on behalf of the team seasons (changed since), deleted ones too. */
    synchronized List<JsonObject> eventsOf(String user, List<Long> seasonIds, JsonObject req) throws ApiException {
        for (Long id : seasonIds) checkAccess(user, id);
        long since = since(req);
        List<Rec> found = new ArrayList<>();
        for (Rec event : events.values())
            if (seasonIds.contains(onBehalfOfSeason(event.json)) && event.updated >= since) found.add(event);
        found.sort(Comparator.comparing((Rec e) -> orZero(num(e.json, "GameId")))
                .thenComparing(e -> dbl(e.json, "PlayNumberInGame"))
                .thenComparing(e -> orZero(num(e.json, "EventNumberInPlay")))
                .thenComparing(e -> e.id));
        List<JsonObject> out = new ArrayList<>();
        for (Rec event : found) out.add(event.json.deepCopy());
        return out;
    }

    /**
     * events/new: stores each event (a new one, or the one with its CreatorGuid; deleted ones are
     * kept with their DeletedOn) and returns the stored copies. Events that cannot be stored are
     * named in {@code errors}; an event for a team season the user does not own fails the call.
     */
    synchronized List<JsonObject> saveEvents(String user, List<JsonObject> sent, List<ApiException> errors) throws ApiException {
        List<JsonObject> incoming = new ArrayList<>();
        for (JsonObject raw : sent) {
            JsonObject event = new JsonObject();
            // keys as the app reads them (tacklerId -> TacklerId); a repeated key keeps its last value
            for (Map.Entry<String, JsonElement> e : raw.entrySet()) event.add(upperCamel(e.getKey()), e.getValue());
            Rec game = find(games, num(event, "GameId"));
            Long onBehalfOf = num(event, "OnBehalfOfTeamSeasonId");
            // no on-behalf team (sent as 0): the game's on-behalf team
            if (game != null && (onBehalfOf == null || onBehalfOf == 0) && num(game.json, "OnBehalfOfTeamSeasonId") != null)
                event.addProperty("OnBehalfOfTeamSeasonId", num(game.json, "OnBehalfOfTeamSeasonId"));
            if (game != null) checkAccess(user, onBehalfOfSeason(event));
            incoming.add(event);
        }
        long now = System.currentTimeMillis();
        List<JsonObject> stored = new ArrayList<>();
        for (JsonObject event : incoming) {
            String guid = guid(event, "CreatorGuid");
            String problem = guid == null ? "CreatorGuid"
                    : str(event, "EventType") == null ? "EventType"
                    : !has(games, num(event, "GameId")) ? "GameId"
                    : num(event, "QuarterNumber") == null ? "QuarterNumber"
                    : num(event, "QuarterSecondsRemaining") == null ? "QuarterSecondsRemaining"
                    : !has(seasons, onBehalfOfSeason(event)) ? "OnBehalfOfTeamSeasonId" : null;
            if (problem != null) {
                errors.add(new ApiException(400, "Event " + guid + ": missing or unknown " + problem, problem));
                continue;
            }
            for (Map.Entry<String, JsonElement> e : new ArrayList<>(event.entrySet())) {
                String key = e.getKey();
                if ((key.endsWith("Guid") || key.equals("DeviceId")) && e.getValue().isJsonPrimitive())
                    event.addProperty(key, e.getValue().getAsString().toUpperCase(Locale.US));
            }
            normalizeDate(event, "DeletedOn");
            Rec game = find(games, num(event, "GameId"));
            Rec teamSeason = find(seasons, num(event, "TeamSeasonId"));
            event.addProperty("GameCreatorGuid", str(game.json, "CreatorGuid"));
            if (teamSeason != null) event.addProperty("TeamCreatorGuid", str(teamSeason.json, "CreatorGuid"));
            Rec rec = eventsByGuid.get(guid);
            if (rec == null) {
                rec = new Rec(nextEventId++, null, event, now);
                event.addProperty("CreatedOn", format(now));
                events.put(rec.id, rec);
                eventsByGuid.put(guid, rec);
            } else {
                event.add("CreatedOn", rec.json.get("CreatedOn"));
                rec.json = event;
            }
            event.addProperty("Id", rec.id);
            touch(rec, now);
            touch(game, now);
            stored.add(event.deepCopy());
        }
        return stored;
    }

    // ---- search and versions ----

    /** Teams of the sport whose name or short name holds the text, each as its latest season. */
    synchronized List<JsonObject> searchTeams(String text, String sport) {
        List<JsonObject> nodes = new ArrayList<>();
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.US);
        if (needle.isEmpty()) return nodes;
        for (Rec team : teams.values()) {
            if (nodes.size() >= SEARCH_LIMIT) break;
            String name = String.valueOf(str(team.json, "TeamName")), acronym = String.valueOf(str(team.json, "TeamAcronym"));
            Rec season = latestSeason(team);
            if (season == null || team.json.has("DeletedOn") || (sport != null && !sport.equals(str(team.json, "Sport")))
                    || !(name.toLowerCase(Locale.US).contains(needle) || acronym.toLowerCase(Locale.US).contains(needle)))
                continue;
            JsonObject node = new JsonObject();
            node.addProperty("Identifier", season.id);
            node.addProperty("Title", name);
            node.addProperty("IsTeamResult", true);
            node.addProperty("Url", "teams/" + season.id);
            StringBuilder detail = new StringBuilder();
            for (String part : new String[]{str(team.json, "TeamAcronym"), str(team.json, "Gender"),
                    str(team.json, "Level"), str(season.json, "SeasonName")})
                if (part != null && !part.isEmpty()) detail.append(detail.length() > 0 ? ", " : "").append(part);
            node.addProperty("Detail", detail.toString());
            node.addProperty("Disclosure", false);
            nodes.add(node);
        }
        return nodes;
    }

    /** The version record with the highest VersionCode for product, platform version and channel. */
    synchronized JsonObject latestVersion(String product, String platform, int platformVersion, String channel) {
        JsonObject best = null;
        for (JsonObject v : versions) {
            if (!matches(v, "Product", product) || !matches(v, "Platform", platform) || !matches(v, "Channel", channel))
                continue;
            Long min = num(v, "MinPlatformVersion");
            if (min != null && min > platformVersion) continue;
            if (best == null || orZero(num(v, "VersionCode")) > orZero(num(best, "VersionCode"))) best = v;
        }
        return best;
    }

    /** When a version record was published (the data file's load time if it does not say). */
    long publishedOn(JsonObject version) {
        Long at = parseDate(str(version, "PublishedOn"));
        return at == null ? loadedAt : at;
    }

    // ---- helpers: stored objects ----

    private Rec addTeam(String owner, JsonObject fields, String guid, long now) {
        Rec team = new Rec(nextTeamId++, owner, new JsonObject(), now);
        team.json.addProperty("TeamId", team.id);
        copy(fields, team.json, TEAM_FIELDS);
        team.json.addProperty("CreatorGuid", guid);
        team.json.addProperty("CreatedOn", format(now));
        team.json.addProperty("UpdatedOn", format(now));
        teams.put(team.id, team);
        return team;
    }

    private Rec addSeason(Rec team, JsonObject fields, String guid, long now) {
        Rec season = new Rec(nextSeasonId++, null, new JsonObject(), now);
        season.json.addProperty("TeamSeasonId", season.id);
        season.json.addProperty("TeamId", team.id);
        copy(fields, season.json, SEASON_FIELDS);
        season.json.addProperty("Revoked", 0);
        season.json.addProperty("CreatorGuid", guid);
        season.json.addProperty("CreatedOn", format(now));
        season.json.addProperty("UpdatedOn", format(now));
        seasons.put(season.id, season);
        return season;
    }

    private Rec addPlayer(Rec season, JsonObject fields, String guid, long now) {
        Rec player = new Rec(nextPlayerId++, null, new JsonObject(), now);
        player.json.addProperty("PlayerId", player.id);
        player.json.addProperty("TeamSeasonId", season.id);
        player.json.addProperty("TeamCreatorGuid", str(season.json, "CreatorGuid"));
        copy(fields, player.json, PLAYER_FIELDS);
        player.json.addProperty("CreatorGuid", guid);
        player.json.addProperty("CreatedOn", format(now));
        player.json.addProperty("UpdatedOn", format(now));
        players.put(player.id, player);
        return player;
    }

    private static Rec find(TreeMap<Long, Rec> map, Long id) {
        return id == null ? null : map.get(id);
    }

    private static boolean has(TreeMap<Long, Rec> map, Long id) {
        return id != null && map.containsKey(id);
    }

    /** Copies the given fields that are present; guids (DeviceId) in upper case. */
    private static void copy(JsonObject from, JsonObject to, String[] fields) {
        for (String field : fields) {
            if (!from.has(field)) continue;
            JsonElement value = from.get(field);
            if (field.endsWith("DeviceId") && value.isJsonPrimitive())
                to.addProperty(field, value.getAsString().toUpperCase(Locale.US));
            else
                to.add(field, value);
        }
    }

    private static JsonObject thisYear() {
        int year = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR);
        JsonObject season = new JsonObject();
        season.addProperty("SeasonYear", year);
        season.addProperty("SeasonName", Integer.toString(year));
        return season;
    }

    private static void touch(Rec rec, long now) {
        rec.updated = Math.max(now, rec.updated);
        rec.json.addProperty("UpdatedOn", format(rec.updated));
    }

    private List<Rec> seasonsOf(Rec team) {
        List<Rec> out = new ArrayList<>();
        for (Rec season : seasons.values()) if (team.id == orZero(num(season.json, "TeamId"))) out.add(season);
        return out;
    }

    private Rec latestSeason(Rec team) {
        Rec latest = null;
        for (Rec season : seasonsOf(team))
            if (latest == null || orZero(num(season.json, "SeasonYear")) >= orZero(num(latest.json, "SeasonYear")))
                latest = season;
        return latest;
    }

    private boolean teamWanted(Rec team, JsonObject req) {
        String sport = str(req, "Sport");
        if (sport != null && !sport.equals(str(team.json, "Sport"))) return false;
        long since = since(req);
        if (team.updated >= since) return true;
        for (Rec season : seasonsOf(team)) if (season.updated >= since) return true;
        return false;
    }

    /** A team as the user sees it: IsMyTeam only for its owner; with its seasons when asked. */
    private JsonObject teamOut(Rec team, String user, boolean withSeasons) {
        JsonObject out = team.json.deepCopy();
        if (!team.owner.equals(user)) out.addProperty("IsMyTeam", 0);
        if (withSeasons) {
            JsonArray list = new JsonArray();
            for (Rec season : seasonsOf(team)) list.add(seasonOut(season, team));
            out.add("Seasons", list);
        }
        return out;
    }

    private static JsonObject seasonOut(Rec season, Rec team) {
        JsonObject out = season.json.deepCopy();
        out.add("TeamCreatorGuid", team.json.get("CreatorGuid"));
        out.add("TeamName", team.json.get("TeamName"));
        out.add("TeamAcronym", team.json.get("TeamAcronym"));
        return out;
    }

    /** A game with its current quarter and time left, taken from its latest event that is not deleted. */
    private JsonObject gameOut(Rec game) {
        JsonObject out = game.json.deepCopy();
        JsonObject latest = null;
        for (Rec event : events.values()) {
            if (event.json.has("DeletedOn") || !Long.valueOf(game.id).equals(num(event.json, "GameId"))) continue;
            if (latest == null || dbl(event.json, "PlayNumberInGame") > dbl(latest, "PlayNumberInGame")
                    || (dbl(event.json, "PlayNumberInGame") == dbl(latest, "PlayNumberInGame")
                    && orZero(num(event.json, "EventNumberInPlay")) >= orZero(num(latest, "EventNumberInPlay"))))
                latest = event.json;
        }
        if (latest != null) {
            out.add("CurrentQuarter", latest.get("QuarterNumber"));
            out.add("QuarterSecondsLeft", latest.get("QuarterSecondsRemaining"));
        }
        return out;
    }

    /** The team season an event is recorded for; -1 stands for the game's home team. */
    private Long onBehalfOfSeason(JsonObject event) {
        Long id = num(event, "OnBehalfOfTeamSeasonId");
        if (id != null && id == -1) {
            Rec game = find(games, num(event, "GameId"));
            return game == null ? null : num(game.json, "HomeTeamSeasonId");
        }
        return id;
    }

    private Rec seasonFor(JsonObject req, String field) throws ApiException {
        Long id = num(req, field);
        Rec season = find(seasons, id);
        if (season == null) throw new ApiException(400, "Unknown team season " + id, field);
        return season;
    }

    private boolean owns(String user, long seasonId) {
        Rec season = find(seasons, seasonId);
        Rec team = season == null ? null : find(teams, num(season.json, "TeamId"));
        return team != null && team.owner.equals(user);
    }

    /** A team season that exists and that another user owns answers 403 (unknown ones are left to the caller). */
    private void checkAccess(String user, Long seasonId) throws ApiException {
        if (has(seasons, seasonId) && !owns(user, seasonId)) throw forbidden(user, seasonId);
    }

    private static ApiException forbidden(String user, long seasonId) {
        return new ApiException(403, "User " + user + " does not have access to team season " + seasonId, "TeamSeasonId");
    }

    // ---- helpers: JSON values ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A whole number, sent as a number or as text; null when absent or not a number. */
    static Long num(JsonObject o, String key) {
        return number(str(o, key));
    }

    static Long number(String s) {
        if (s == null) return null;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    private static double dbl(JsonObject o, String key) {
        try {
            String s = str(o, key);
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long orZero(Long value) {
        return value == null ? 0 : value;
    }

    /** A list of ids: a JSON array of numbers or strings, or comma-separated text. */
    static List<Long> ids(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return new ArrayList<>();
        if (!e.isJsonArray()) return ids(e.getAsString());
        List<Long> out = new ArrayList<>();
        for (JsonElement item : e.getAsJsonArray()) {
            Long id = item.isJsonNull() ? null : number(item.getAsString());
            if (id != null) out.add(id);
        }
        return out;
    }

    static List<Long> ids(String commaSeparated) {
        List<Long> out = new ArrayList<>();
        for (String part : commaSeparated.split(",")) {
            Long id = number(part);
            if (id != null) out.add(id);
        }
        return out;
    }

    private static Iterable<JsonElement> array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String guid(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.trim().isEmpty() ? null : s.trim().toUpperCase(Locale.US);
    }

    private static void require(JsonObject req, String key) throws ApiException {
        String s = str(req, key);
        if (s == null || s.trim().isEmpty()) throw new ApiException(400, key + " is required", key);
    }

    private static boolean matches(JsonObject record, String key, String value) {
        String want = str(record, key);
        return want == null || want.equalsIgnoreCase(value);
    }

    private static String upperCamel(String key) {
        return key.isEmpty() ? key : key.substring(0, 1).toUpperCase(Locale.US) + key.substring(1);
    }

    private static String seedGuid(JsonObject seed, String kind, long id) {
        String given = guid(seed, "CreatorGuid");
        // the same seed gives the same guids on every start, so the app matches what it already has
        return given != null ? given
                : UUID.nameUUIDFromBytes((kind + ":" + id).getBytes(StandardCharsets.UTF_8)).toString().toUpperCase(Locale.US);
    }

    private static String newGuid() {
        return UUID.randomUUID().toString().toUpperCase(Locale.US);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
    }

    // ---- helpers: dates ("yyyy-MM-dd HH:mm:ss Z" in GMT out; Z, X and "+00" forms in) ----

    static String format(long time) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(time);
    }

    static Long parseDate(String text) {
        if (text == null) return null;
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss X", DATE_FORMAT, "yyyy-MM-dd HH:mm:ss"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                return f.parse(text.trim()).getTime();
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    private static long since(JsonObject req) {
        Long at = parseDate(str(req, "ModifiedAfter"));
        return at == null ? Long.MIN_VALUE : at;
    }

    /** A date in the form the app reads; a null one is dropped, one that cannot be read is kept as sent. */
    private static void normalizeDate(JsonObject o, String key) {
        Long at = parseDate(str(o, key));
        if (at != null) o.addProperty(key, format(at));
        else if (str(o, key) == null) o.remove(key);
    }

    /** The "Events" value of events/new: text holding one event object or an array of them. */
    static List<JsonObject> parseEvents(JsonElement value) throws ApiException {
        List<JsonObject> out = new ArrayList<>();
        try {
            JsonElement parsed = value == null || value.isJsonNull() ? null
                    : value.isJsonPrimitive() ? JsonParser.parseString(value.getAsString()) : value;
            if (parsed == null || parsed.isJsonNull()) throw new ApiException(400, "Events is required", "Events");
            if (parsed.isJsonObject()) out.add(parsed.getAsJsonObject());
            else for (JsonElement e : parsed.getAsJsonArray()) out.add(e.getAsJsonObject());
        } catch (JsonParseException | IllegalStateException e) {
            throw new ApiException(400, "Events could not be read: " + e.getMessage(), "Events");
        }
        return out;
    }
}
