/*
 * Looks up one music track by keywords through a Retrofit client that uses a Gson converter and a
 * Guava future adapter; the client is built once, when the object is first used. searchTrack
 * blocks the calling thread on the returned future for up to 30 seconds and takes the first
 * result. It turns that result into an AppleTrack only when every field the track needs is
 * present. Empty keywords, a missing or incomplete top result, a timeout, an interruption or an
 * execution error all end in null.
 */
package com.garlano.mytuner.dataprovider.api.apple

import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.annotations.SerializedName
import retrofit2.Retrofit
import retrofit2.adapter.guava.GuavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import timber.log.Timber
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object AppleSongsApi {

    /** The setting that points the lookups at a server; runs and tests point it at this machine. */
    const val BASE_URL_PROPERTY = "apple.baseUrl"

    /**
     * The base address is read from the system property once, when the object initialises, so
     * changing the property later has no effect on this client.
     */
    private val sAppleRetrofit = Retrofit.Builder()
        .baseUrl(System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8089/"))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(GuavaCallAdapterFactory.create())
        .build()

    private val service = sAppleRetrofit.create(AppleSearchService::class.java)

    @JvmStatic
    fun searchTrack(keywords: String, countryCode: String): AppleTrack? {
        if (keywords.isEmpty()) {
            return null
        }

        // A country of "pr", in any case, is sent as "us"; any other code is passed through
        // unchanged. The code actually sent is the one stored in the returned AppleTrack.
        val requestCountry = if (countryCode.equals("pr", ignoreCase = true)) "us" else countryCode

        try {
            // get blocks the caller until the response arrives or 30 seconds pass. With limit=1 in
            // the request path, the first result is the only one expected.
            val response = service.searchTracks(keywords, requestCountry).get(30, TimeUnit.SECONDS)
            val topResult = response?.results?.firstOrNull()
            if (topResult != null && isValidTrack(topResult, topResult.artworkUrl60)) {
                // The !! assertions hold because isValidTrack has just checked each of these
                // fields for null.
                return AppleTrack(
                    topResult.trackId!!,
                    topResult.trackName!!,
                    topResult.artistName!!,
                    topResult.artworkUrl60!!,
                    requestCountry,
                    topResult.previewUrl!!,
                )
            }
        } catch (e: InterruptedException) {
            // Ignore
        } catch (e: ExecutionException) {
            Timber.e(e, "Execution error while calling AppleSongsAPI")
        } catch (e: TimeoutException) {
            Timber.e(e, "Timeout error while calling AppleSongsAPI")
        }

        return null
    }

    /**
     * Requires every value that the AppleTrack constructor takes to be non-null.
     */
    private fun isValidTrack(track: TrackResult, artworkUrl: String?): Boolean {
        return track.trackId != null && track.trackName != null && track.artistName != null && artworkUrl != null && track.previewUrl != null
    }

    private interface AppleSearchService {
        @GET("search?media=music&entity=musicTrack&limit=1")
        fun searchTracks(@Query("term") term: String, @Query("country") country: String): ListenableFuture<SearchResponse?>
    }

    /**
     * Gson fills these fields by reflection, which is why they are declared as vals initialised to
     * null.
     */
    private class SearchResponse {
        @SerializedName("results")
        internal val results: List<TrackResult?>? = null
    }

    private class TrackResult {
        @SerializedName("artistName")
        val artistName: String? = null

        @SerializedName("trackName")
        val trackName: String? = null

        @SerializedName("artworkUrl60")
        val artworkUrl60: String? = null

        @SerializedName("trackId")
        val trackId: Long? = null

        @SerializedName("previewUrl")
        val previewUrl: String? = null
    }
}
