/*
 * Checks the settings converters. Each test reads a partial or full JSON object, sometimes writes
 * it back and reads it again, and then asserts both the values given and the defaults used for
 * missing keys. Types converted by a hierarchy adapter get their own GsonBuilder; the rest go
 * through GsonFactory.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.weplansdk.ActivityStatus
import com.zalrobex.weplansdk.LocationGroupSettings
import com.zalrobex.weplansdk.CallDimension
import com.zalrobex.weplansdk.CallStatus
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.KpiSyncPolicy
import com.zalrobex.weplansdk.LocationProfile
import com.zalrobex.weplansdk.NetworkSettings
import com.zalrobex.weplansdk.ProfileThroughputSettingsSource
import com.zalrobex.weplansdk.RssiRangeDefaults
import com.zalrobex.weplansdk.SerializationMethod
import com.zalrobex.weplansdk.WebAnalysisSettings
import com.zalrobex.weplansdk.WebSettings
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test

class SettingsSerializerTest {

    /**
     * Built once from the four settings types the first tests read. Tests for other types create
     * their own Gson.
     */
    private val gson = GsonFactory.create(listOf(KpiSyncPolicy::class.java, WebSettings::class.java, RssiRangeDefaults::class.java,
        ProfileThroughputSettingsSource::class.java))

    @Test
    fun kpiSyncPolicyRoundTripKeepsValuesAndDropsUnsetCollectionLimit() {
        // serializationMethod 2 is expected to read as AsArrayEvents and to be written back as the
        // same number.
        val json = """{"timeNetwork":3600000,"timeWifi":600000,"itemLimit":50,"collectionLimit":0,"serializationMethod":2}"""
        val policy = gson.fromJson(json, KpiSyncPolicy::class.java)
        assertEquals(SerializationMethod.AsArrayEvents, policy.getSerializationMethod())

        val written = JsonParser.parseString(gson.toJson(policy, KpiSyncPolicy::class.java)).asJsonObject
        assertEquals(3600000L, written["timeNetwork"].asLong)
        assertEquals(50, written["itemLimit"].asInt)
        // A collectionLimit of 0 counts as unset, so the writer leaves the key out, while the
        // other values are written unchanged.
        assertEquals(false, written.has("collectionLimit"))
        assertEquals(2, written["serializationMethod"].asInt)
    }

    @Test
    fun webSettingsWithoutProfilesFallBackToDefaults() {
        // With an empty object, both the 4G profile and the ban time fall back to the defaults the
        // asserts compare against.
        val settings = gson.fromJson("{}", WebSettings::class.java)
        assertEquals(WebAnalysisSettings.Default.maxWaitMillis, settings.getProfile4g().maxWaitMillis)
        assertEquals(WebSettings.Defaults.getBanTimeMinutes(), settings.getBanTimeMinutes())
    }

    @Test
    fun cellDbmRangesSplitByASingleBoundAndMissingListsCoverEverything() {
        // The single bound -100 splits the integer line in two: everything below it, up to -101,
        // and everything from -100 upward. The bound itself therefore belongs to the upper range.
        val settings = gson.fromJson("""{"lteDbmRanges":[-100]}""", RssiRangeDefaults::class.java)
        assertEquals(listOf(Int.MIN_VALUE..-101, -100..Int.MAX_VALUE), settings.lteDbmRanges.toList())
        // nrDbmRanges is absent, so it is expected as one range spanning every Int value.
        assertEquals(listOf(Int.MIN_VALUE..Int.MAX_VALUE), settings.nrDbmRanges.toList())
    }

    @Test
    fun throughputProfilesRoundTripAndMissingProfilesUseDefaults() {
        // profile4G sets only two values and profileWifi is absent altogether. Every other value
        // is expected from NetworkSettings.Default.
        val json = """{"base":{"saveBytesHistogram":true},"profile4G":{"thresholdDownload":2048,"maxSnapshots":30}}"""
        val settings = gson.fromJson(json, ProfileThroughputSettingsSource::class.java)
        val back = gson.fromJson(gson.toJson(settings, ProfileThroughputSettingsSource::class.java),
            ProfileThroughputSettingsSource::class.java)

        assertEquals(true, back.base.saveBytesHistogram)
        assertEquals(2048L, back.profile4G.thresholdDownload)
        assertEquals(30, back.profile4G.maxSnapshots)
        assertEquals(NetworkSettings.Default.thresholdUpload, back.profile4G.thresholdUpload)
        assertEquals(NetworkSettings.Default.maxSnapshots, back.profileWifi.maxSnapshots)
    }

    @Test
    fun locationGroupSettingsRoundTripAndMissingKeysUseDefaults() {
        // Registered as a hierarchy adapter, so Gson uses it for implementations of
        // LocationGroupSettings as well as for the interface type itself.
        val groupGson = GsonBuilder().registerTypeHierarchyAdapter(LocationGroupSettings::class.java, LocationGroupSettingsSerializer()).create()
        // Only two keys are given, so maxAccuracy must come from LocationGroupSettings.Default
        // after the round trip.
        val settings = groupGson.fromJson("""{"maxDistance":150,"minTimeTriggerWifiScan":60000}""", LocationGroupSettings::class.java)
        val back = groupGson.fromJson(groupGson.toJson(settings, LocationGroupSettings::class.java), LocationGroupSettings::class.java)

        assertEquals(150, back.maxDistance)
        assertEquals(60000L, back.minTimeTriggerWifiScan)
        assertEquals(LocationGroupSettings.Default.maxAccuracy, back.maxAccuracy)
    }

    @Test
    fun callDimensionKeepsDateAndCallStatusAndMissingCellIsTheDefault() {
        val callGson = GsonBuilder().registerTypeHierarchyAdapter(CallDimension::class.java, CallDimensionSerializer()).create()
        // call_status 2 is expected to read as CallStatus.Offhook. There is no cell key, so the
        // default cell is used.
        val call = callGson.fromJson("""{"date":1500,"call_status":2}""", CallDimension::class.java)
        assertEquals(1500L, call.date.millis)
        assertEquals(CallStatus.Offhook, call.callStatus)
        assertEquals(CallDimension.Default.cell, call.cell)

        // Inspects the written tree to confirm that both values are written under the same keys
        // and as the same numbers they were read from.
        val written = JsonParser.parseString(callGson.toJson(call, CallDimension::class.java)).asJsonObject
        assertEquals(2, written["call_status"].asInt)
        assertEquals(1500L, written["date"].asLong)
    }

    @Test
    fun locationProfileRoundTripKeepsLevelsAndConfigAndFillsTheRestWithDefaults() {
        // priority 104 reads as LowPower and sdkMaxElapsedTime becomes maxElapsedTime. The config
        // sets only inVehicle, and no high level is given.
        val json = """{"config":{"inVehicle":"high"},"low":{"priority":104,"interval":300000,"sdkMaxElapsedTime":90000}}"""
        // Reads, writes and reads again in one expression, so the asserts cover both directions of
        // the converter.
        val profile = GsonFactory.create(listOf(LocationProfile.Settings::class.java)).let { g ->
            g.fromJson(g.toJson(g.fromJson(json, LocationProfile.Settings::class.java), LocationProfile.Settings::class.java),
                LocationProfile.Settings::class.java)
        }

        assertEquals(ActivityStatus.High, profile.config.inVehicle)
        assertEquals(LocationProfile.ProfileConfig.Default.still, profile.config.still)
        assertEquals(WeplanLocationSettings.LocationPriority.LowPower, profile.low.priority)
        assertEquals(300000L, profile.low.intervalInMillis)
        assertEquals(90000L, profile.low.maxElapsedTime)
        assertEquals(WeplanLocationSettings.Default.minIntervalInMillis, profile.low.minIntervalInMillis)
        // The high level is missing from the input and is expected to come back with HighAccuracy
        // priority.
        assertEquals(WeplanLocationSettings.LocationPriority.HighAccuracy, profile.high.priority)
    }
}
