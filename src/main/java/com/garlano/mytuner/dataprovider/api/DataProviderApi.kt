/*
 * Retrofit client for the catalog backend. Service declares the endpoints, and service() builds
 * the client and caches it for the current base URL. The public functions wrap the calls:
 * endpoints that return Guava futures run asynchronously, while the others use a blocking execute
 * and must run off the main thread. requestDatabaseUpdate applies a catalog delta to the local
 * database. sendStatistics uploads the usage records stored on the device.
 */
package com.garlano.mytuner.dataprovider.api

import android.content.res.Resources
import android.os.Build

import app.dataprovider.entity.DaoSession
import app.events.EventStore
import app.events.MetadataWrapper
import app.events.SessionWrapper
import app.events.SettingsExtensions
import app.events.SongEvent
import app.events.StoredRecord

import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

import java.io.IOException
import java.util.Locale

import okhttp3.OkHttpClient

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.guava.GuavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Client of the catalog backend. The base URL is the setting [BASE_URL_PROPERTY] (a system
 * property), so runs and tests point it at a server on this machine.
 */
object DataProviderApi {

    /**
     * The property is read on every service() call, so changing it takes effect with the next
     * request.
     */
    const val BASE_URL_PROPERTY = "dataprovider.baseUrl"
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8089/"

    /**
     * Paths are relative to the base URL. Methods that return ListenableFuture go through the
     * Guava call adapter; the ones that return retrofit2.Call are executed synchronously by the
     * wrappers below.
     */
    internal interface Service {
        @POST("api/v2/device-token")
        fun deviceToken(@Body body: DeviceTokenBody): ListenableFuture<DeviceTokenResponse>

        @POST("api/v2/register-device")
        fun registerDevice(@Body body: RegisterDeviceBody): ListenableFuture<ApiResponse>

        @POST("api/v2/register-push-token")
        fun registerPushToken(@Body body: RegisterPushTokenBody): ListenableFuture<ApiResponse>

        @POST("api/v2/home-tabs")
        fun homeTabs(@Body body: HomeBody): ListenableFuture<TabsResponse>

        @GET("api/v2/podcasts")
        fun podcastsByCountry(@Query("country_code") countryCode: String): retrofit2.Call<TopsResponse>

        @GET("api/v2/podcasts/{id}")
        fun podcastDetails(@Path("id") id: Long): retrofit2.Call<PodcastResponse>

        @GET("api/v2/podcasts/{id}/episodes")
        fun podcastEpisodes(@Path("id") id: Long): retrofit2.Call<EpisodesResponse>

        @GET("api/v2/ip-location")
        fun ipLocation(@Query("app_codename") appCodename: String): ListenableFuture<GeoLocation?>

        @POST("api/v2/database-update")
        fun databaseUpdate(@Body body: DatabaseUpdateBody): retrofit2.Call<JsonObject>

        @POST("api/v2/statistics")
        fun statistics(@Body body: SyncStatsBody): retrofit2.Call<ApiResponse>

        @POST("api/v2/search")
        fun search(@Body body: SearchBody): retrofit2.Call<SearchResponse>

        @POST("api/v2/search-feedback")
        fun searchFeedback(@Body body: SearchFeedbackBody): retrofit2.Call<ApiResponse>
    }

    /**
     * The JSON field names come from SerializedName, so the Kotlin property names can change
     * without changing the wire format.
     */
    class DeviceTokenBody(
        @SerializedName("app_codename") val appCodename: String,
        @SerializedName("app_version") val appVersion: String
    )

    /**
     * since carries the last stored server timestamp, which limits the reply to changes after it.
     */
    class DatabaseUpdateBody(
        @SerializedName("since") val since: Long,
        @SerializedName("app_codename") val appCodename: String,
        @SerializedName("app_version") val appVersion: String,
        @SerializedName("locale") val locale: String
    )

    /** Tables the database update may fill, with the columns it writes, in the table's order. */
    private val UPDATE_TABLES = linkedMapOf(
        "country" to listOf("id", "name", "code", "show_in_list"),
        "state" to listOf("id", "name", "country"),
        "city" to listOf("id", "name", "state", "country", "latitude", "longitude"),
        "genre" to listOf("id", "name"),
        "radio" to listOf("id", "ord", "name", "logo", "hidden", "featured", "premium", "regional_slug", "website", "logo_url", "country", "status"),
        "stream" to listOf("id", "radio", "url", "position", "bitrate", "quality", "params"),
        "radios_cities" to listOf("id", "radio", "city", "frequency"),
        "radios_genres" to listOf("id", "radio", "genre"),
        "radio_list_detail" to listOf("id", "radio", "radio_list", "rank")
    )

    /**
     * The cached client and the base URL it was built for; both are only touched inside the
     * synchronized block in service().
     */
    private var service: Service? = null
    private var serviceBaseUrl: String? = null

    /**
     * Reuses the cached client while the property is unchanged. A new base URL builds a fresh
     * client with its own OkHttpClient, so a test that sets the property gets its own server on
     * the next call.
     */
    internal fun service(): Service = synchronized(this) {
        val baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL)
        // takeIf yields null when the URL differs, so the elvis branch builds a new service and
        // caches it.
        service?.takeIf { serviceBaseUrl == baseUrl } ?: Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(GuavaCallAdapterFactory.create())
            .build()
            .create(Service::class.java)
            .also { service = it; serviceBaseUrl = baseUrl }
    }

    fun fetchDeviceToken(appCodename: String, appVersion: String): ListenableFuture<DeviceTokenResponse>? =
        service().deviceToken(DeviceTokenBody(appCodename, appVersion))

    /**
     * Registers the device and its push token. The caller passes no version, so the body carries an
     * empty app_version.
     */
    fun registerDevice(appCodename: String, deviceId: String?, pushToken: String?, countryCode: String?): ListenableFuture<ApiResponse> {
        // The size comes from the system resources, in pixels of the default display.
        val metrics = Resources.getSystem().displayMetrics
        val appVersion = ""
        // A null device id becomes an empty token for the push token call, while the registration
        // body carries the id exactly as passed.
        val deviceToken = deviceId ?: ""
        val registration = service().registerDevice(
            RegisterDeviceBody(deviceId, "android", Build.VERSION.RELEASE, LocaleHelper.toLocaleCode(Locale.getDefault()),
                Build.MODEL, metrics.widthPixels, metrics.heightPixels, countryCode, appCodename, appVersion)
        )
        // The push token call starts only after registration succeeds; a failed registration fails
        // the returned future without making it. directExecutor runs the chaining on whichever
        // thread completes the first future.
        return Futures.transformAsync(registration, AsyncFunction<ApiResponse, ApiResponse> {
            service().registerPushToken(RegisterPushTokenBody(appCodename, deviceToken, firebasePushToken = pushToken))
        }, MoreExecutors.directExecutor())
    }

    fun getHomeTabs(appCodename: String, countryCode: String, locale: String, deviceToken: String, topType: String): ListenableFuture<TabsResponse> =
        service().homeTabs(HomeBody(appCodename, countryCode, locale, "", deviceToken, topType))

    /** Returns null when the request fails. */
    fun getPodcastsByCountry(countryCode: String): List<PodcastItem>? = runCatching {
        // A failed call and a missing body both give null, so null does not tell the two apart.
        @Suppress("UNCHECKED_CAST")
        service().podcastsByCountry(countryCode).execute().body()?.tops as List<PodcastItem>?
    }.getOrNull()

    /**
     * Same pattern: any exception or a missing body gives null.
     */
    fun getPodcastDetails(id: Long): PodcastDetails? = runCatching {
        service().podcastDetails(id).execute().body()?.podcast
    }.getOrNull()

    fun getPodcastEpisodes(id: Long): List<Episode>? = runCatching {
        @Suppress("UNCHECKED_CAST")
        service().podcastEpisodes(id).execute().body()?.episodes as List<Episode>?
    }.getOrNull()

    fun fetchLocationSingleShot(appCodename: String): ListenableFuture<GeoLocation?> =
        service().ipLocation(appCodename)

    /**
     * Asks for the catalog rows changed since [serverTimestamp] and writes them in one transaction:
     * each table's rows are inserted or replaced, the deleted ids removed, and the new server
     * timestamp, locale and receive time stored in settings. Throws when the request fails.
     */
    fun requestDatabaseUpdate(session: DaoSession, serverTimestamp: Long, appCodename: String, appVersion: String, locale: String) {
        // The request time is stored, in seconds, before the call, so it is recorded even when the
        // call fails; the receive time is written only at the end of the successful transaction.
        SettingsExtensions.setString(session, "setting_key.network_requests.last_requested", (System.currentTimeMillis() / 1000).toString())
        val response = service().databaseUpdate(DatabaseUpdateBody(serverTimestamp, appCodename, appVersion, locale)).execute()
        // A status that is not 2xx leaves the body null, so this throws before anything is
        // written.
        val update = response.body() ?: throw IOException("Database update failed: HTTP ${response.code()}")
        val db = session.database
        // Everything runs in one transaction. If any statement or the timestamp read throws, all
        // deletes, inserts and settings of this update are rolled back, so the stored server
        // timestamp never gets ahead of the data.
        session.runInTx {
            // Tables are processed in the map's insertion order: country before state and city,
            // and radio before the link tables.
            for ((table, columns) in UPDATE_TABLES) {
                // A table's deletions run before its inserts, so a row that is both deleted and
                // sent again ends up present.
                update.getAsJsonObject("deleted")?.getAsJsonArray(table)?.forEach {
                    db.execSQL("DELETE FROM $table WHERE id = ?", arrayOf<Any>(it.asLong))
                }
                // A table missing from the response is skipped, but only after its deletions have
                // run.
                val rows = update.getAsJsonArray(table) ?: continue
                // Table and column names come only from UPDATE_TABLES, and values go in as bound
                // parameters. Example for genre: INSERT OR REPLACE INTO genre (id, name) VALUES
                // (?, ?).
                val sql = "INSERT OR REPLACE INTO $table (${columns.joinToString()}) VALUES (${columns.joinToString { "?" }})"
                for (row in rows) {
                    val rowObject = row.asJsonObject
                    // A column absent from the row binds as NULL, and the replaced row loses any
                    // value the server left out.
                    val args = columns.map { col ->
                        val value = rowObject.get(col)
                        when {
                            value == null || value.isJsonNull -> null
                            // Booleans are stored as 1 or 0. A nested object or array fails in
                            // asJsonPrimitive and throws, which rolls back the whole update.
                            value.asJsonPrimitive.isBoolean -> if (value.asBoolean) 1L else 0L
                            // Whole numbers bind as Long and others as Double; e.g. 52.0 becomes
                            // 52, while 52.37 stays 52.37.
                            value.asJsonPrimitive.isNumber -> value.asNumber.let { n -> if (n.toDouble() % 1.0 == 0.0) n.toLong() else n.toDouble() }
                            else -> value.asString
                        }
                    }
                    db.execSQL(sql, args.toTypedArray())
                }
            }
            // A response without server_timestamp throws here, undoing the whole transaction.
            SettingsExtensions.setString(session, "setting_key.server_timestamp", update.get("server_timestamp").asLong.toString())
            SettingsExtensions.setString(session, "setting_key.current_locale", locale)
            SettingsExtensions.setString(session, "setting_key.network_requests.last_received", (System.currentTimeMillis() / 1000).toString())
        }
    }

    /**
     * Sends the usage records stored on the device (radio and podcast plays, song events, sessions,
     * volume fades) and deletes them once the server accepts them. Nothing is sent when no record
     * is stored. Returns true when the records were sent; a failed request keeps them for the next
     * try.
     */
    @Suppress("UNCHECKED_CAST")
    fun sendStatistics(session: DaoSession, appCodename: String, appVersion: String, deviceToken: String, userToken: String?): Boolean {
        val plays = PlaybackStatsMapper.mapRadioHistory(session)
        val songs = PlaybackStatsMapper.mapSongHistory(session)
        val usage = PlaybackStatsMapper.mapRadioSessions(session)
        val podcasts = PlaybackStatsMapper.mapPodcastHistory(session)
        val volumeChanges = PlaybackStatsMapper.mapVolumeFades(session)
        // Only when all five mappings are null is nothing sent and false returned; otherwise each
        // list goes into the body as it is, null included.
        if (plays == null && songs == null && usage == null && podcasts == null && volumeChanges == null) return false
        // The casts are unchecked and only retype the lists for the body.
        val body = SyncStatsBody(appCodename, appVersion, deviceToken, userToken,
            plays as List<HashMap<String, Any>>?, songs as List<HashMap<String, Any>>?, usage as List<HashMap<String, Any>>?,
            podcasts as List<HashMap<String, Any>>?, volumeChanges as List<HashMap<String, Any>>?)
        val response = runCatching { service().statistics(body).execute() }.getOrNull()
        // Only a body whose errorCode is 0 counts as accepted. A thrown call, a missing body or
        // any other code returns false, and every record is kept.
        if (response?.body()?.errorCode != 0) return false
        // The deletes and the session end share one transaction, so the stored records are all
        // cleared together or not at all.
        session.runInTx {
            MetadataWrapper.deleteAll(session)
            SongEvent.deleteAll(session)
            SessionWrapper.deleteAll(session)
            StoredRecord.deleteAll(session)
            EventStore.endSession(session)
        }
        return true
    }

    /** True for failures of the request itself: no connection, timeouts or an HTTP error status. */
    fun isRequestError(t: Throwable): Boolean {
        // Futures wrap failures in ExecutionException, so its cause is checked instead, one level
        // deep. Example: a timeout inside a future is an IOException cause and gives true.
        val cause = if (t is java.util.concurrent.ExecutionException) t.cause else t
        return cause is IOException || cause is HttpException
    }
}
