/*
 * Top-level helpers for HomeTabsRepository, exposed to Java under the class name
 * HomeTabsRepositoryKt. fetchHomeTabs sends the locale, client identifiers, device token and
 * config to DataProviderApi and waits on the returned future. getCachedHomeTabs and cacheHomeTabs
 * read and write the tab list as Gson JSON through NotificationHelper, and the write also stores a
 * timestamp. convertHomeTab and mapTabItem turn API tabs into HomeTab objects with HomeTabItem
 * entries.
 */
@file:JvmName("HomeTabsRepositoryKt")

package com.garlano.ituner.repositories.hometabs

import android.app.Application
import appstate.AppInfo
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.garlano.mytuner.dataprovider.api.PodcastOrRadioResponse
import com.garlano.mytuner.dataprovider.api.Tab
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import androidx.core.os.ConfigurationCompat
import hometab.HomeTab
import app.locale.LocaleUtils
import app.preference.dialog.UserPrefs
import helpers.NotificationHelper
import app.ui.styles.AdKeys
import java.util.concurrent.TimeUnit

fun fetchHomeTabs(application: Application, config: HomeTabsRepository.TopStationsType?): Result<List<Tab>> {
    // The !! throws if the configuration has no locale.
    val locale = ConfigurationCompat.getLocales(application.resources.configuration).get(0)!!
    val icyClientName = AppInfo.appCodename
    val clientId = UserPrefs.clientId
    val usedLocaleKey = LocaleUtils.toLocaleKey(locale)
    val deviceToken = UserPrefs.getDeviceToken()

    val configRawValue = config?.rawValue ?: HomeTabsRepository.TopStationsType.default.rawValue

    // An empty device token returns a failure without any network call.
    return if (deviceToken.isEmpty()) {
        Result.failure(Throwable("Device token is null, cannot request home tabs"))
    } else {
        FirebaseCrashlytics.getInstance().log("Will call getHomeTabs() (deviceToken.isEmpty=${deviceToken.isEmpty()}, appCodename.isEmpty=${icyClientName.isEmpty()})")
        val future = DataProviderApi.getHomeTabs(
            icyClientName,
            clientId,
            usedLocaleKey,
            deviceToken,
            configRawValue
        )
        try {
            // Waits at most 10 seconds; a timeout throws and is returned as a failure by the catch
            // below.
            val tabs = future.get(10, TimeUnit.SECONDS)
            if (tabs == null) {
                Result.failure(Throwable("Home tabs are null, reason unknown"))
            } else {
                Result.success(tabs.tabs)
            }
        } catch (t: Throwable) {
            // Only errors that isRequestError accepts are reported to Crashlytics, but every error
            // is returned as a failure.
            if (DataProviderApi.isRequestError(t)) {
                FirebaseCrashlytics.getInstance().recordException(RuntimeException("Error making home tabs request", t))
            }
            Result.failure(t)
        }
    }
}

fun getCachedHomeTabs(application: Application): MutableList<Tab>? {
    val json = NotificationHelper.getString(
        application,
        AdKeys.homeTabsCacheKey,
        ""
    )
    val gson = Gson()
    // The TypeToken keeps the generic list type so Gson can build Tab elements.
    val itemType = object : TypeToken<List<Tab?>?>() {}.type
    return gson.fromJson<MutableList<Tab>?>(json, itemType)
}

fun cacheHomeTabs(application: Application, data: List<Tab>?) {
    val json = Gson().toJson(data)
    NotificationHelper.putString(application, AdKeys.homeTabsCacheKey, json)
    // Stores the save time in milliseconds next to the JSON.
    NotificationHelper.putLong(application, AdKeys.homeTabsCacheTimeKey, System.currentTimeMillis())
}

fun convertHomeTab(input: Tab): HomeTab {
    return HomeTab(
        name = input.name,
        key = input.key,
        items = input.list?.mapNotNull { mapTabItem(it) } ?: emptyList()
    )
}

fun mapTabItem(response: PodcastOrRadioResponse): HomeTabItem? {
    val radioId = response.radio
    val podcast = response.podcast
    // The radio is checked first, so a response with both fields becomes RadioData, and one with
    // neither gives null.
    return when {
        radioId != null -> HomeTabItem.RadioData(radioId)
        podcast != null -> HomeTabItem.PodcastData(podcast)
        else -> null
    }
}
