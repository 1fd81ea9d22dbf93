package com.garlano.mytuner.dataprovider.api.apple

import com.google.gson.annotations.SerializedName as c_2
import com.google.common.util.concurrent.ListenableFuture
import retrofit2.http.GET as f_2
import retrofit2.http.Query as t_2
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object AppleSongsApi {

    /** Setting (a system property) naming the track search server; by default the local stand-in. */
    const val BASE_URL_PROPERTY = "apple.baseUrl"

    private val sAppleRetrofit = retrofit2.Retrofit.Builder()
        .baseUrl(System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8090/"))
        .addCallAdapterFactory(retrofit2.adapter.guava.GuavaCallAdapterFactory.create())
        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
        .build()

    private val service = sAppleRetrofit.create(AppleSearchService::class.java)

    @JvmStatic
    fun searchTrack(keywords: String, countryCode: String): AppleTrack? {
        if (keywords.isEmpty()) {
            return null
        }

        // Requests for "pr" are sent to the "us" store, and the returned track records "us" as its
        // country.
        val requestCountry = if (countryCode.equals("pr", ignoreCase = true)) "us" else countryCode

        try {
            // Blocks the calling thread for up to 30 seconds, so this must not run on the main
            // thread.
            val response = service.searchTracks(keywords, requestCountry).get(30, TimeUnit.SECONDS)
            val topResult = response?.results?.firstOrNull()
            // Only the first result is considered; the non-null checks here make the !! below
            // safe.
            if (topResult != null && isValidTrack(topResult, topResult.artworkUrl60)) {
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
            timber.log.Timber.e(e, "Execution error while calling AppleSongsAPI")
        } catch (e: TimeoutException) {
            timber.log.Timber.e(e, "Timeout error while calling AppleSongsAPI")
        }

        return null
    }

    private fun isValidTrack(track: TrackResult, artworkUrl: String?): Boolean {
        return track.trackId != null && track.trackName != null && track.artistName != null && artworkUrl != null && track.previewUrl != null
    }

    private interface AppleSearchService {
        /**
         * limit=1 matches taking only the first result.
         */
        @f_2("search?media=music&entity=musicTrack&limit=1")
        fun searchTracks(@t_2("term") term: String, @t_2("country") country: String): ListenableFuture<SearchResponse?>
    }

    private class SearchResponse {
        @c_2("results")
        internal val results: List<TrackResult?>? = null
    }

    private class TrackResult {
        @c_2("artistName")
        val artistName: String? = null

        @c_2("trackName")
        val trackName: String? = null

        @c_2("artworkUrl60")
        val artworkUrl60: String? = null

        @c_2("trackId")
        val trackId: Long? = null

        @c_2("previewUrl")
        val previewUrl: String? = null
    }
}
