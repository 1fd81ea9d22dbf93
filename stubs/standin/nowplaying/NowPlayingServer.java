// Stand-in for the now-playing metadata API and the iTunes track search that ApiClient and
// AppleSongsApi call; it answers on loopback from a data file.
package standin.nowplaying;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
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
import java.util.Locale;

/**
 * Data file: a JSON object with "metadata" (rows of radio_id, start in epoch seconds, artist_name,
 * track_name, artwork_url_large, preview_url, itunes_song_id, metadata) and "tracks" (iTunes rows
 * of trackId, trackName, artistName, artworkUrl60, previewUrl).
 * <ul>
 * <li>{@code GET /api/v1/metadata-api/apps/metadata?app_codename&radio_ids&time}: for each asked
 * radio the row with the latest start not after {@code time}, or {@code no_metadata_available};
 * a request without an "HMAC codename:…" Authorization header gets error_code 401.</li>
 * <li>{@code GET /search?term&country&limit}: the tracks whose artist and title hold every word of
 * the term (punctuation-only words are skipped).</li>
 * </ul>
 * Start: {@code start(dataFile, port)} (port 0 picks a free one) or {@code main(dataFile, port)};
 * point the app at it with the system properties {@code metadata.baseUrl} ({@link #metadataBaseUrl})
 * and {@code apple.baseUrl} ({@link #appleBaseUrl}).
 */
public final class NowPlayingServer {

    private final JsonObject data;
    private final HttpServer server;

    private NowPlayingServer(JsonObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static NowPlayingServer start(Path dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            return new NowPlayingServer(JsonParser.parseReader(reader).getAsJsonObject(), port);
        }
    }

    public static void main(String[] args) throws IOException {
        NowPlayingServer s = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("Now-playing stand-in on " + s.appleBaseUrl());
    }

    public String metadataBaseUrl() {
        return appleBaseUrl() + "api/";
    }

    public String appleBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private JsonArray array(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        JsonObject out = new JsonObject();
        int status = 200;
        if (uri.getPath().equals("/api/v1/metadata-api/apps/metadata")) {
            String codename = query(uri, "app_codename");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (codename == null || auth == null || !auth.startsWith("HMAC " + codename + ":")) {
                out.addProperty("error_code", 401);
            } else {
                out.addProperty("error_code", 0);
                out.add("radios_metadata", metadata(query(uri, "radio_ids"), parseLong(query(uri, "time"))));
            }
        } else if (uri.getPath().equals("/search")) {
            JsonArray results = search(query(uri, "term"), (int) parseLong(query(uri, "limit")));
            out.addProperty("resultCount", results.size());
            out.add("results", results);
        } else {
            status = 404;
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonArray metadata(String radioIds, long time) {
        JsonArray result = new JsonArray();
        for (String id : radioIds == null ? new String[0] : radioIds.split(",")) {
            JsonObject playing = null;
            for (JsonElement e : array("metadata")) {
                JsonObject row = e.getAsJsonObject();
                long start = row.has("start") ? row.get("start").getAsLong() : 0;
                if (row.get("radio_id").getAsString().equals(id.trim()) && start <= time
                        && (playing == null || start > playing.get("start").getAsLong())) {
                    playing = row;
                }
            }
            if (playing == null) {
                playing = new JsonObject();
                playing.addProperty("radio_id", Long.parseLong(id.trim()));
                playing.addProperty("no_metadata_available", true);
            }
            result.add(playing);
        }
        return result;
    }

    private JsonArray search(String term, int limit) {
        JsonArray result = new JsonArray();
        String[] words = term == null ? new String[0] : term.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (JsonElement e : array("tracks")) {
            JsonObject row = e.getAsJsonObject();
            String text = (row.get("artistName").getAsString() + " " + row.get("trackName").getAsString()).toLowerCase(Locale.ROOT);
            boolean all = words.length > 0 && !words[0].isEmpty();
            for (String w : words) all &= !w.matches(".*[\\p{L}\\p{N}].*") || text.contains(w);
            if (all && (limit <= 0 || result.size() < limit)) result.add(row);
        }
        return result;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String query(URI uri, String name) {
        String raw = uri.getRawQuery();
        if (raw == null) return null;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }
}
