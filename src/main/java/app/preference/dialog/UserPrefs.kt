/*
 * Stores the country code, the device token and the registered push token in the application's
 * shared preferences. The country code is worked out from telephony or the locale on demand, so
 * the first getCountryCode call stores one when none exists.
 */
package app.preference.dialog

import android.content.Context
import android.content.SharedPreferences
import android.telephony.TelephonyManager
import app.application.BaseApplication
import app.events.CountryItem
import java.util.Locale

/**
 * The user's stored settings that the catalog requests carry: the country whose radios are shown
 * and the device token the backend handed out (sent as device id and user id too).
 */
object UserPrefs {

    private const val KEY_COUNTRY_CODE = "user_prefs.country_code"
    private const val KEY_DEVICE_TOKEN = "user_prefs.device_token"
    private const val KEY_REGISTERED_TOKEN = "user_prefs.registered_push_token"

    /**
     * A getter, not a field, so each read asks BaseApplication for the preferences again.
     */
    private val prefs: SharedPreferences get() = BaseApplication.getInstance().sharedPreferences

    /** The stored country code (lower case), "" while none is stored. */
    val countryCode: String get() = prefs.getString(KEY_COUNTRY_CODE, null) ?: ""

    /** The country code sent as client id with the home tabs request. */
    val clientId: String get() = getCountryCode(false)

    /** The stored country code, calculated first when asked to or when none is stored yet. */
    fun getCountryCode(recalculate: Boolean): String {
        // A stored empty code counts as none. So when no source yields a country, the lookup runs
        // again on every call.
        if (recalculate || countryCode.isEmpty()) recalculateCountryCode()
        return countryCode
    }

    /** Null when the stored code names no country of the database. */
    fun getCountryItem(): CountryItem? {
        // Also null when no database session is available.
        val session = BaseApplication.getInstance().getDatabase() ?: return null
        return CountryItem.findByCode(session, getCountryCode(false))
    }

    /** Stores the country of the mobile network, else of the SIM card, else of the device locale. */
    fun recalculateCountryCode() {
        // Tries the network country first, then the SIM, then the locale. For a null network code
        // and a SIM code of "FR", "fr" is stored. A missing telephony service leaves only the
        // locale.
        val telephony = BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val code = listOf(telephony?.networkCountryIso, telephony?.simCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrBlank() } ?: ""
        // Lowercased with Locale.US so the result does not follow the default locale's case rules.
        // apply writes in the background.
        prefs.edit().putString(KEY_COUNTRY_CODE, code.lowercase(Locale.US)).apply()
    }

    /** The device token from the backend, "" until one was fetched. */
    var deviceToken: String
        /**
         * JvmName keeps the Java getter named deviceToken, so it does not clash with the
         * getDeviceToken function below.
         */
        @JvmName("deviceToken") get() = prefs.getString(KEY_DEVICE_TOKEN, null) ?: ""
        set(value) = prefs.edit().putString(KEY_DEVICE_TOKEN, value).apply()

    fun getDeviceToken(): String = deviceToken

    /**
     * Device id and user id are the same token, so all three getters return one value.
     */
    fun getDeviceId(): String = deviceToken

    fun getUserId(): String = deviceToken

    /** Keeps the push token once the backend has accepted it. */
    fun setRegisteredToken(token: String) {
        prefs.edit().putString(KEY_REGISTERED_TOKEN, token).apply()
    }
}
