/*
 * Persists sync state in private SharedPreferences and exposes the shared GtDatabase. Absent
 * booleans and longs read back as null. Timestamps are keyed per DelayKind, and structured values
 * are stored as JSON strings. Every write uses commit, so it blocks and returns whether the write
 * succeeded. Preferences open lazily on first use, while the database is fetched at construction.
 */
package app.background

import android.content.Context
import android.content.SharedPreferences
import de.geo.truth.components.room.GtDatabase

class SettingsStore(
    context: Context
) : TruthStateStore {
    private val database: GtDatabase = GtDatabaseHolder.instance.get(context)
    /**
     * Lazy, so the preferences file is opened only on the first read or write.
     */
    private val preferences: Lazy<SharedPreferences> = lazy {
        context.getSharedPreferences("de-prefs-filename", Context.MODE_PRIVATE)
    }

    override fun getEnabled(): Boolean? {
        return readBoolean(ENABLED_KEY)
    }

    override fun setEnabled(enabled: Boolean): Boolean {
        return putBoolean(ENABLED_KEY, enabled)
    }

    override fun getLastSentAt(kind: DelayKind): Long? {
        return readLong(lastSentKey(kind))
    }

    override fun saveLastSentAt(timestampMs: Long, kind: DelayKind): Boolean {
        return putLong(lastSentKey(kind), timestampMs)
    }

    override fun saveGeoResult(result: GeoResult): Boolean {
        return putJson(GEO_RESULT_KEY, result)
    }

    override fun loadSettings(): SyncSettings? {
        val stored = getPreferences().getString(SETTINGS_KEY, null) ?: return null
        // The subject is always SyncSettings, so SyncSettingsCodec decodes the string; a decoded
        // value of another type gives null.
        return when (SyncSettings::class) {
            SyncSettings::class -> SyncSettingsCodec.decode(stored) as? SyncSettings
            GeoResult::class -> GeoResultCodec.decode(stored) as? SyncSettings
            GeoFix::class -> throw IllegalArgumentException("${GeoFix::class} is not supported")
            SettingRecord::class -> SettingCodec.decode(stored) as? SyncSettings
            else -> throw IllegalArgumentException("Unknown type ${SyncSettings::class}")
        }
    }

    override fun saveSettings(settings: SyncSettings): Boolean {
        return putJson(SETTINGS_KEY, settings)
    }

    fun readLong(key: String): Long? {
        val value = getPreferences().getLong(key, INVALID_VALUE.toLong())
        // -1 doubles as the missing marker, so a stored value of -1 also reads as null.
        return if (value == INVALID_VALUE.toLong()) null else value
    }

    override fun getDatabase(): GtDatabase {
        return database
    }

    fun getPreferences(): SharedPreferences {
        return preferences.value
    }

    fun lastSentKey(kind: DelayKind): String {
        // Appends the kind's value to the prefix, so each DelayKind gets its own timestamp slot.
        return "$LAST_SENT_KEY${kind.value}"
    }

    fun putLong(key: String, value: Long): Boolean {
        return getPreferences().edit().putLong(key, value).commit()
    }

    fun putJson(key: String, value: StoredValue): Boolean {
        return getPreferences().edit().putString(key, JsonCodec.encode(value).toString()).commit()
    }

    fun readBoolean(key: String): Boolean? {
        // The contains check tells a missing key apart from a stored false, which getBoolean alone
        // cannot.
        return if (getPreferences().contains(key)) {
            getPreferences().getBoolean(key, false)
        } else {
            null
        }
    }

    fun putBoolean(key: String, value: Boolean): Boolean {
        return getPreferences().edit().putBoolean(key, value).commit()
    }

    companion object {
        private const val INVALID_VALUE: Int = -1
        private const val ENABLED_KEY = "pub-enable-geo-truth-key"
        private const val LAST_SENT_KEY = "last-sent-key"
        private const val SETTINGS_KEY = "settings-key"
        private const val GEO_RESULT_KEY = "geo-result-key"
    }
}
