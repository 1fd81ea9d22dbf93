/*
 * Fetches chart entries and single-track details from a JSON web API and turns them into Music
 * objects. One Retrofit instance, built once and shared by every call, turns AppleApiService into
 * HTTP requests. Gson maps the response bodies onto the nested response classes, and the results
 * arrive as Guava ListenableFutures. Each public method blocks on its future for up to
 * NETWORK_TIMEOUT_SECONDS, then copies the needed fields into new Music objects and rewrites
 * artwork URLs to the 400x400 size. Interruption, request failure and timeout are printed and give
 * a null return.
 */
package com.garlano.mytuner.dataprovider.api;

import com.garlano.mytuner.dataprovider.db.objects.Music;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import retrofit2.Retrofit;
import retrofit2.adapter.guava.GuavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class AppleSongsAPI {
    /**
     * Read from the apple.baseUrl system property, falling back to a local address; Retrofit
     * requires it to end with a slash so the relative paths below resolve.
     */
    private static final String BASE_URL = System.getProperty("apple.baseUrl", "http://127.0.0.1:8089/");

    /**
     * Matches a size token inside an artwork URL; replaceAll swaps every match for SIZE_TARGET, so
     * .../60x60bb.jpg becomes .../400x400bb.jpg.
     */
    private static final String SIZE_REGEX = "\\d+x\\d+b";
    private static final String SIZE_TARGET = "400x400b";
    /**
     * Chart size used when the caller gives none; it autoboxes to the Long path parameter.
     */
    private static final long DEFAULT_LIMIT = 25;
    private static final int NETWORK_TIMEOUT_SECONDS = 30;

    private final static Retrofit sAppleRetrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addCallAdapterFactory(GuavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * Proxy that Retrofit generates from the interface below, shared by all calls.
     */
    private final static AppleApiService sAppleService = sAppleRetrofit.create(AppleApiService.class);

    /**
     * One track from a search or lookup response; Gson fills the fields by their serialized names
     * and leaves absent ones null.
     */
    public static class AppleSearchResult {
        @SerializedName("trackId")
        public Long trackId;

        @SerializedName("artistName")
        public String artistName;

        @SerializedName("previewUrl")
        public String previewUrl;

        @SerializedName("trackName")
        public String trackName;

        @SerializedName("artworkUrl60")
        public String artwork;

        private AppleSearchResult() {}
    }

    public static class AppleSearch {
        @SerializedName("results")
        public List<AppleSearchResult> results;

        private AppleSearch() {}
    }

    /**
     * Chart node holding a text label and an attribute map; image entries carry their URL in
     * label.
     */
    public static class Label {
        @SerializedName("label")
        public String label;
        @SerializedName("attributes")
        public HashMap<String, String> attributes;

        private Label() {}
    }

    /**
     * Chart entry ID; the numeric track ID sits in its attributes under im:id.
     */
    public static class Id {
        @SerializedName("attributes")
        public IdAttributes attributes;

        private Id() {}
    }

    public static class IdAttributes {
        @SerializedName("im:id")
        public Long value;

        private IdAttributes() {}
    }

    /**
     * Chart link whose attribute map is checked for an im:assetType of preview and read for its
     * href.
     */
    public static class Link {
        @SerializedName("attributes")
        public HashMap<String, String> attributes;

        private Link() {}
    }

    /**
     * One chart entry; getCharts reads its first image, links, ID, name and artist.
     */
    public static class Song {
        @SerializedName("im:artist")
        public Label artist;

        @SerializedName("im:name")
        public Label name;

        @SerializedName("im:image")
        public List<Label> images;

        @SerializedName("id")
        public Id id;

        @SerializedName("link")
        public List<Link> links;

        private Song() {}
    }

    public static class Feed {
        @SerializedName("entry")
        public List<Song> entry;

        private Feed() {}
    }

    public static class AppleChart {
        @SerializedName("feed")
        public Feed feed;

        private AppleChart() {}
    }

    /**
     * Same as getCharts(countryCode, limit) with 25 entries.
     */
    public static List<Music> getCharts(String countryCode) {
       return getCharts(countryCode, DEFAULT_LIMIT);
    }

    /**
     * Searches by free-text keywords and maps only the first hit, since the endpoint asks for one
     * result. Returns null when there are no hits, when a required field is missing, or when the
     * request fails or times out.
     */
    public static Music getSongInfo(String keywords, String countryCode) {
        try {
            AppleSearch search = sAppleService.search(
                    keywords,
                    countryCode
            ).get(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS);

            if (search != null && search.results != null && !search.results.isEmpty()) {

                AppleSearchResult result = search.results.get(0);
                // A missing artwork URL becomes an empty string rather than null.
                String imageUrl = result.artwork != null ? result.artwork.replaceAll(SIZE_REGEX, SIZE_TARGET) : "";

                // Validation
                if ( isSongInfoValid(result, imageUrl, countryCode) ) {
                    Music music = new Music();
                    music.setId(result.trackId);
                    music.setName(result.trackName);
                    music.setArtist(result.artistName);
                    music.setImageUrl(imageUrl);
                    music.setCountryCode(countryCode);
                    music.setStreamUrl(result.previewUrl);

                    return music;
                }
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True only when every field Music needs for display and playback is present; an empty image
     * URL still passes.
     */
    private static boolean isSongInfoValid(AppleSearchResult result,
                                           String imageUrl,
                                           String countryCode) {
        return  result.trackId != null &&
                result.trackName != null &&
                result.artistName != null &&
                imageUrl != null &&
                countryCode != null &&
                result.previewUrl != null;
    }

    public interface AppleApiService {

        /**
         * Country and limit fill path segments, e.g. us and 25 give us/rss/topsongs/limit=25/json
         * relative to the base URL.
         */
        @GET("{country}/rss/topsongs/limit={limit}/json")
        ListenableFuture<AppleChart> getCharts(@Path("country") String country,
                                               @Path("limit") Long limit);

        @GET("{country}/rss/topsongs/limit={limit}/genre={genre}/json")
        ListenableFuture<AppleChart> getChartsForGenre(@Path("country") String country,
                                                       @Path("genre") String genre,
                                                       @Path("limit") Long limit);

        /**
         * Fixed query parameters restrict results to music tracks, at most one; term and country
         * are appended.
         */
        @GET("search?media=music&entity=musicTrack&limit=1")
        ListenableFuture<AppleSearch> search(@Query("term") String query,
                                             @Query("country") String country);

        /**
         * Lookup by track ID under a country path, sharing the search response shape.
         */
        @GET("{country}/lookup")
        ListenableFuture<AppleSearch> search(@Path("country") String country,
                                             @Query("id") Long id);
    }

    /**
     * Returns an empty list when the response has no feed or entries, and null when the request
     * fails, is interrupted or times out; entries keep the feed's order.
     */
    public static List<Music> getCharts(String countryCode, Long limit) {
        try {
            AppleChart charts = sAppleService.getCharts(countryCode, limit).get(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            List<Music> tops = new ArrayList<>();

            if (charts != null && charts.feed != null && charts.feed.entry != null) {
                for (Song song : charts.feed.entry) {
                    // Only the first image label is used; without one the image URL stays empty.
                    String imageUrl = null;
                    if (song.images != null && !song.images.isEmpty())
                        imageUrl = song.images.get(0).label;
                    String imgUrl = "";
                    if (imageUrl != null)
                        imgUrl = imageUrl.replaceAll(SIZE_REGEX, SIZE_TARGET);

                    // Stays empty unless a link is tagged as a preview; the first such link wins.
                    String previewUrl = "";
                    if (song.links != null) {
                        for (Link link : song.links) {
                            if (link.attributes != null) {
                                String assetType = link.attributes.get("im:assetType");
                                if (assetType != null && assetType.equals("preview")) {
                                    previewUrl = link.attributes.get("href");
                                    break;
                                }
                            }
                        }
                    }

                    Music radio = new Music();
                    radio.setId(song.id.attributes.value);
                    radio.setName(song.name.label);
                    radio.setArtist(song.artist.label);
                    radio.setImageUrl(imgUrl);
                    radio.setCountryCode(countryCode);
                    radio.setStreamUrl(previewUrl);

                    tops.add(radio);
                }
            }

            return tops;

        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Looks up a track by ID and maps it like the keyword search, with the same null cases.
     */
    public static Music getSongInfo(Long id, String countryCode) {
        try {
            AppleSearch search = sAppleService.search(
                    countryCode, id
            ).get(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS);

            if (search != null && search.results != null && !search.results.isEmpty()) {

                AppleSearchResult result = search.results.get(0);
                String imageUrl = result.artwork != null ? result.artwork.replaceAll(SIZE_REGEX, SIZE_TARGET) : "";

                // Validation
                if ( isSongInfoValid(result, imageUrl, countryCode) ) {
                    Music music = new Music();
                    music.setId(result.trackId);
                    music.setName(result.trackName);
                    music.setArtist(result.artistName);
                    music.setImageUrl(imageUrl);
                    music.setCountryCode(countryCode);
                    music.setStreamUrl(result.previewUrl);

                    return music;
                }
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
        }

        return null;
    }

}
