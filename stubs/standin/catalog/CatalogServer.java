// Stand-in for the catalog backend that DataProviderApi and API call (device token, device and
// push registration, home tabs, podcasts, episodes, IP location, database update, statistics,
// search), for the now-playing metadata API that ApiClient calls and for the iTunes track search
// that AppleSongsApi calls. The real servers can't be had; this one answers on loopback from a
// JSON data file it is given, computing every answer from that data.
package standin.catalog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Data file: a JSON object with arrays "country", "state", "city", "genre", "radio", "stream",
 * "radios_cities", "radios_genres", "radio_list_detail" (rows named by column, each with an
 * "updated" time in seconds; a region's radios are the radio list of the state's id),
 * "podcasts" (podcast_id, name, artist_name, artwork_url, description, country_code) and
 * "episodes" (id, podcast_id, title, media_url, parsed_date), "now_playing" (radio_id, start in
 * seconds, track_name, artist_name, metadata, itunes_song_id, artwork_url_large, preview_url),
 * "tracks" (trackId, trackName, artistName, artworkUrl60, previewUrl, country) and
 * "metadata_secret" (the key metadata requests must be signed with) and "home_tabs" (key, name; see
 * {@link #homeTabs}). Start: {@code start(dataFile, port)}
 * (port 0 picks a free one) or {@code main(dataFile, port)}.
 */
public final class CatalogServer {

    private static final String[] TABLES = {"country", "state", "city", "genre", "radio", "stream", "radios_cities", "radios_genres", "radio_list_detail"};

    /** The key string of the catalog's stored stream URL form. */
    private static final String URL_KEY = "EjM93GIyMehKgi8ZZW8NZiee6WfOoadlH6vmBfXMNUehIazzpXaJBJxEAOAdF4d5mJd6Dn8tmoSSNFUATnMl206Ro3zxrqKq9uHaKp1ZQuiG42GKcMVwIvvODRbGIxsfAIgUkfVv2rjZYkDCpJAHzShCBibvzXSIgvptQsW3cqsyH8vhUjlSfxhtOMSSl2F4f4zpLg7zxMEcuxWIbJKS4WkeYt7yP2xEopf55zUfpdH6tAzPwmXA0HD7D2KAc0QLPoo7kr2OJ7GILek9yH73EBXIL1FVEZ42czXqp7cESITtPuCyLVAUR4dJ6snfGUHdvpBb4RYqVEmgyicMHnW03kJfXCCzHgxHWJQk1nYVlJTpJQzYKdD1f1hPHYV1Ux3bKAn1FbbNqmy8pEIMdxpcXFEcKNKMOgoaTO4zN1unxCPXAQ2p4pSR5j7GSc2Q1RDRQVAageQYOfEFXgCObaazXYNu3LDC4a4nPVxyKABGaXqAq1ndKqDwbKnZBCvasE71WYI0sPIkpVAcUpfsM6VKY6miJc3Ua8EuJMYSSBUqce4O3yGOpKtUqvWEtHOtFJNlxjNM7fulrjkFxhc5fCaAfSwJ8jyrDQi3p0yqvQpuHXrd3LvEEwdKpTK0pu8oEO8MkJ5FRLq1TZXVg0WPBuwmAtdBspXLWE3cERyf2bA6Om1VvIvOeVXvPFzbqLeb67VjL4P1VvK2SOWAqZfkHmCK0Q6s7vn0yfI2E1mKC92ysDjQGz8wja4R65LkjLQHOgTjL65P1cTCKI9G0Lctz9lof3t5QlRGWqKnGxRNWR3VhfsEf1jWsBmLaEGvYg9WJqeTIGndZ4DPiG2bfG97xOGj3a8RCN5qXa6b2WDm7DzI752lOQykcSdrtkJTAgO6TWwsJDsSUIWbu7ptdeDrG7yaMbKJvt5xlkjWEYpHJ89p7WgO4zcRmyJxp3L3HHiVNXJtehN26gDFrymp2KMJRwydPnJoNrxqrSk5J7cBbuAYXYnO5OJss0oUsnW7AHWIF4iq";

    private final JsonObject data;
    private final HttpServer server;
    private long serverTime;
    private final List<JsonObject> statistics = new CopyOnWriteArrayList<>();

    private CatalogServer(JsonObject data, int port) throws IOException {
        this.data = data;
        for (String table : TABLES) {
            for (JsonElement row : array(table)) {
                serverTime = Math.max(serverTime, row.getAsJsonObject().has("updated") ? row.getAsJsonObject().get("updated").getAsLong() : 0);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static CatalogServer start(Path dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            return new CatalogServer(JsonParser.parseReader(reader).getAsJsonObject(), port);
        }
    }

    public static void main(String[] args) throws IOException {
        CatalogServer s = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("Catalog stand-in on " + s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The statistics uploads accepted so far, in the order they came. */
    public List<JsonObject> statisticsReceived() {
        return statistics;
    }

    public void stop() {
        server.stop(0);
    }

    private JsonArray array(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        JsonObject body = new JsonObject();
        if ("POST".equals(ex.getRequestMethod())) {
            try (Reader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonElement e = JsonParser.parseReader(r);
                if (e.isJsonObject()) body = e.getAsJsonObject();
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("error_code", 0);
        int status = 200;
        String[] parts = path.split("/");
        if (path.equals("/api/v2/device-token")) {
            out.addProperty("device_token", UUID.nameUUIDFromBytes(body.toString().getBytes(StandardCharsets.UTF_8)).toString());
        } else if (path.equals("/api/v2/register-device") || path.equals("/api/v2/register-push-token")) {
            if (!body.has("app_codename")) out.addProperty("error_code", 1);
        } else if (path.equals("/api/v2/statistics")) {
            if (!body.has("app_codename")) {
                out.addProperty("error_code", 1);
            } else {
                statistics.add(body);
            }
        } else if (path.equals("/api/v2/database-update")) {
            long since = body.has("since") ? body.get("since").getAsLong() : 0;
            for (String table : TABLES) {
                JsonArray rows = new JsonArray();
                for (JsonElement row : array(table)) {
                    JsonObject o = row.getAsJsonObject();
                    if (o.has("updated") && o.get("updated").getAsLong() <= since) continue;
                    if (table.equals("stream")) {
                        o = o.deepCopy();
                        o.addProperty("url", storedUrl(str(o, "url"), o.get("id").getAsLong(), o.get("quality").getAsLong()));
                    }
                    rows.add(o);
                }
                out.add(table, rows);
            }
            out.addProperty("server_timestamp", Math.max(since, serverTime));
        } else if (path.equals("/api/v2/search")) {
            out.add("search_results", search(body));
            out.addProperty("search_uuid", UUID.randomUUID().toString());
        } else if (path.equals("/api/v2/home-tabs")) {
            out.add("tabs", homeTabs(body));
        } else if (path.equals("/api/v2/podcasts")) {
            String cc = query(uri, "country_code");
            JsonArray tops = new JsonArray();
            for (JsonElement p : array("podcasts")) {
                if (cc == null || cc.equalsIgnoreCase(str(p.getAsJsonObject(), "country_code"))) tops.add(p);
            }
            out.add("tops", tops);
        } else if (parts.length >= 5 && parts[3].equals("podcasts")) {
            long id = Long.parseLong(parts[4]);
            JsonObject podcast = null;
            for (JsonElement p : array("podcasts")) {
                if (p.getAsJsonObject().get("podcast_id").getAsLong() == id) podcast = p.getAsJsonObject();
            }
            if (podcast == null) {
                status = 404;
                out.addProperty("error_code", 404);
            } else if (parts.length == 6 && parts[5].equals("episodes")) {
                JsonArray eps = new JsonArray();
                for (JsonElement e : array("episodes")) {
                    if (e.getAsJsonObject().get("podcast_id").getAsLong() == id) eps.add(e);
                }
                out.add("episodes", eps);
            } else {
                out.add("podcast", podcast);
            }
        } else if (path.equals("/api/v1/metadata-api/apps/metadata")) {
            if (!signedWith(ex, uri, str(data, "metadata_secret"))) {
                status = 401;
                out.addProperty("error_code", 401);
            } else {
                out.add("radios_metadata", nowPlaying(query(uri, "radio_ids"), Long.parseLong(query(uri, "time"))));
            }
        } else if (path.equals("/search")) {
            // Unlike the iTunes Search API, which defaults limit to 50 and country to US, both
            // must be given here: with no limit the parse throws, and with no country no track
            // matches; the reply also carries error_code and no resultCount.
            out.add("results", tracks(query(uri, "term"), query(uri, "country"), Integer.parseInt(query(uri, "limit"))));
        } else if (path.equals("/api/v2/ip-location")) {
            // The first listed country stands for this machine's address.
            JsonObject country = array("country").size() > 0 ? array("country").get(0).getAsJsonObject() : new JsonObject();
            out.addProperty("country_code", str(country, "code"));
            for (JsonElement c : array("city")) {
                JsonObject city = c.getAsJsonObject();
                if (country.has("id") && city.get("country").getAsLong() == country.get("id").getAsLong()) {
                    out.addProperty("latitude", city.get("latitude").getAsDouble());
                    out.addProperty("longitude", city.get("longitude").getAsDouble());
                    break;
                }
            }
        } else {
            status = 404;
            out.addProperty("error_code", 404);
        }
        byte[] bytes = new Gson().toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * True when the Authorization header is "HMAC codename:token:signature" for the asked
     * app_codename, the signature being the HmacSHA256 of "codename:token:path?query" with the
     * secret, URL-safe Base64 without padding.
     */
    private static boolean signedWith(HttpExchange ex, URI uri, String secret) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("HMAC ")) return false;
        String[] parts = auth.substring(5).split(":", 3);
        if (parts.length != 3 || !parts[0].equals(query(uri, "app_codename"))) return false;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String text = parts[0] + ':' + parts[1] + ':' + uri.getRawPath() + '?' + uri.getRawQuery();
            String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(parts[2]);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * A stream's plain URL (as the data file holds it) in the catalog's stored form, as the app's
     * Stream.decodeUrl reads it back: Base64, each character XORed with a character of the format's
     * key string (start, step and XOR byte from the stream id and quality), then Base64 again.
     */
    private static String storedUrl(String url, long streamId, long quality) {
        String inner = Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8));
        int index = (int) (Math.abs(quality * 3 + streamId * 5) % 1024);
        int key = (int) (Math.abs(streamId * 11) % (1 << 8));
        int offset = (int) (Math.abs(quality - streamId) % 1024);
        byte[] out = new byte[inner.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (inner.charAt(i) ^ URL_KEY.charAt(index) ^ key);
            index = (index + offset) % 1024;
        }
        return Base64.getEncoder().encodeToString(out);
    }

    /** For each asked radio, the latest track started by the asked time, or no metadata. */
    private JsonArray nowPlaying(String radioIds, long time) {
        JsonArray out = new JsonArray();
        for (String id : radioIds.split(",")) {
            long radioId = Long.parseLong(id.trim());
            JsonObject latest = null;
            for (JsonElement e : array("now_playing")) {
                JsonObject track = e.getAsJsonObject();
                long start = track.get("start").getAsLong();
                if (track.get("radio_id").getAsLong() == radioId && start <= time
                        && (latest == null || start > latest.get("start").getAsLong())) latest = track;
            }
            JsonObject item = latest != null ? latest.deepCopy() : new JsonObject();
            item.remove("start");
            item.addProperty("radio_id", radioId);
            item.addProperty("no_metadata_available", latest == null);
            out.add(item);
        }
        return out;
    }

    /** Tracks of the asked store country whose artist and title hold every term word, up to limit. */
    private JsonArray tracks(String term, String country, int limit) {
        String[] words = term.toLowerCase(Locale.ROOT).trim().split("\\s+");
        JsonArray out = new JsonArray();
        for (JsonElement e : array("tracks")) {
            JsonObject track = e.getAsJsonObject();
            if (out.size() < limit && str(track, "country").equalsIgnoreCase(country)
                    && matches(str(track, "artistName") + " " + str(track, "trackName"), words)) out.add(track);
        }
        return out;
    }

    /** Radios of the asked country and podcasts whose name holds every search word. */
    private JsonArray search(JsonObject body) {
        String[] words = str(body, "search_terms").toLowerCase(Locale.ROOT).trim().split("\\s+");
        Long countryId = null;
        for (JsonElement c : array("country")) {
            if (str(c.getAsJsonObject(), "code").equalsIgnoreCase(str(body, "country_code"))) countryId = c.getAsJsonObject().get("id").getAsLong();
        }
        JsonArray results = new JsonArray();
        for (JsonElement r : array("radio")) {
            JsonObject radio = r.getAsJsonObject();
            boolean hidden = radio.has("hidden") && radio.get("hidden").getAsBoolean();
            boolean inCountry = countryId == null || (radio.has("country") && radio.get("country").getAsLong() == countryId);
            if (!hidden && inCountry && matches(str(radio, "name"), words)) {
                results.add(item("radio", radio.get("id").getAsLong(), str(radio, "name"), "", str(radio, "logo_url")));
            }
        }
        for (JsonElement p : array("podcasts")) {
            JsonObject podcast = p.getAsJsonObject();
            if (matches(str(podcast, "name"), words)) {
                results.add(item("podcast", podcast.get("podcast_id").getAsLong(), str(podcast, "name"), str(podcast, "artist_name"), str(podcast, "artwork_url")));
            }
        }
        return results;
    }

    /**
     * The data file's home tabs (key, name) in order: a top tab (key ending in COUNTRY_TOP) lists
     * the asked country's visible radios in list order, the PODCASTS tab its podcasts; the app
     * fills the others (NEAR_ME) itself.
     */
    private JsonArray homeTabs(JsonObject body) {
        String cc = str(body, "country_code");
        Long countryId = null;
        for (JsonElement c : array("country")) {
            if (str(c.getAsJsonObject(), "code").equalsIgnoreCase(cc)) countryId = c.getAsJsonObject().get("id").getAsLong();
        }
        JsonArray tabs = new JsonArray();
        for (JsonElement t : array("home_tabs")) {
            JsonObject tab = t.getAsJsonObject().deepCopy();
            String key = str(tab, "key");
            JsonArray list = new JsonArray();
            if (key.endsWith("COUNTRY_TOP")) {
                for (JsonElement r : array("radio")) {
                    JsonObject radio = r.getAsJsonObject();
                    boolean hidden = radio.has("hidden") && radio.get("hidden").getAsBoolean();
                    if (!hidden && countryId != null && radio.has("country") && radio.get("country").getAsLong() == countryId) {
                        JsonObject item = new JsonObject();
                        item.addProperty("radio", radio.get("id").getAsLong());
                        list.add(item);
                    }
                }
            } else if (key.equals("PODCASTS")) {
                for (JsonElement p : array("podcasts")) {
                    if (str(p.getAsJsonObject(), "country_code").equalsIgnoreCase(cc)) {
                        JsonObject item = new JsonObject();
                        item.add("podcast", p);
                        list.add(item);
                    }
                }
            }
            tab.add("list", list);
            tabs.add(tab);
        }
        return tabs;
    }

    private static boolean matches(String name, String[] words) {
        String n = name.toLowerCase(Locale.ROOT);
        for (String w : words) {
            if (!w.isEmpty() && !n.contains(w)) return false;
        }
        return true;
    }

    private static JsonObject item(String type, long id, String name, String artist, String artwork) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("artist_name", artist);
        o.addProperty("artwork_url", artwork);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String query(URI uri, String key) {
        if (uri.getRawQuery() == null) return null;
        for (String kv : uri.getRawQuery().split("&")) {
            String[] p = kv.split("=", 2);
            if (p[0].equals(key) && p.length == 2) return URLDecoder.decode(p[1], StandardCharsets.UTF_8);
        }
        return null;
    }
}
