/*
 * Converts a ServiceState2 to and from a Gson JsonObject keyed by the companion's fixed names.
 * Serializing reads every property at once and stores enum values as their int codes.
 * Deserializing does no parsing up front: it wraps the object in ServiceStateSnapshot, whose
 * getters each read one key on first use. Both directions share the same key constants, the list
 * type token and one lazily built Gson instance, so a key renamed on one side must be renamed on
 * the other.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CoverageLevel
import com.zalrobex.weplansdk.DuplexMode
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.NrFrequencyRange
import com.zalrobex.weplansdk.NrInfo
import com.zalrobex.weplansdk.NrState
import com.zalrobex.weplansdk.RadioTechnology
import com.zalrobex.weplansdk.RoamingState
import com.zalrobex.weplansdk.ServiceState2
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class ServiceStateSnapshotSerializer : ItemSerializer<ServiceState2> {

    /**
     * A null element gives null, and any element that is not a JsonObject makes the cast throw.
     * Missing or bad fields only show up later, when the snapshot's getters are read.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ServiceState2? =
        json?.let { ServiceStateSnapshot(it as JsonObject) }


    override fun serialize(
        src: ServiceState2?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? = src?.let {
        // Every key written here is read back by ServiceStateSnapshot under the same constant,
        // with matching int codes for each enum.
        JsonObject().apply {
            addProperty(DUPLEX_MODE_KEY, it.duplexMode.value)
            addProperty(CHANNEL_KEY, it.channel)
            addProperty(DATA_RADIO_KEY, it.getRadioTechnology().value)
            addProperty(VOICE_RADIO_KEY, it.getVoiceRadioTechnology().value)
            // The bandwidth list is written as a JSON array through the shared type token, for
            // example [20, 10].
            add(BANDWIDTH_KEY, Companion.gson.toJsonTree(it.bandwidthList, bandwidthListType))
            addProperty(CA_KEY, it.carrierAggregation)
            addProperty(DATA_COVERAGE_KEY, it.dataCoverage.value)
            addProperty(VOICE_COVERAGE_KEY, it.voiceCoverage.value)
            addProperty(VOICE_ROAMING_KEY, it.voiceRoaming.value)
            addProperty(DATA_ROAMING_KEY, it.dataRoaming.value)
            addProperty(DATA_NR_STATE_KEY, it.nrState.value)
            addProperty(NR_FREQUENCY_KEY, it.dataNrFrequency.value)
            // Unknown NR info is left out of the json
            val nrInfo = it.dataNrInfo
            if (!nrInfo.isUnknown()) {
                add(DATA_NR_INFO_KEY, Companion.gson.toJsonTree(nrInfo, NrInfo::class.java))
            }
        }
    }

    /**
     * Most properties are lazy and read their key once, then cache the result. When a key is
     * absent or its int code has no match in mapOrNull, the getter returns a fixed default. For
     * example, a missing data_roaming gives RoamingState.Unknown, and an unmapped data_nr_state
     * gives NrState.None.
     */
    class ServiceStateSnapshot(private val json: JsonObject): ServiceState2 {

        override val nrState: NrState by lazy {
            json.get(DATA_NR_STATE_KEY)?.asInt?.let {
                NrState.mapOrNull(it)
            } ?: NrState.None
        }

        /**
         * When serialize left out unknown NR info, the key is absent, so this snapshot reports
         * NrInfo.Default instead.
         */
        override val dataNrInfo: NrInfo by lazy {
            json.get(DATA_NR_INFO_KEY)?.asJsonObject?.let {
                Companion.gson.fromJson(it, NrInfo::class.java)
            } ?: NrInfo.Default
        }

        override val dataRoaming: RoamingState by lazy {
            json.get(DATA_ROAMING_KEY)?.asInt?.let {
                RoamingState.mapOrNull(it)
            } ?: RoamingState.Unknown
        }

        override val voiceRoaming: RoamingState by lazy {
            json.get(VOICE_ROAMING_KEY)?.asInt?.let {
                RoamingState.mapOrNull(it)
            } ?: RoamingState.Unknown
        }

        override val voiceCoverage: CoverageLevel by lazy {
            json.get(VOICE_COVERAGE_KEY)?.asInt?.let {
                CoverageLevel.mapOrNull(it)
            } ?: CoverageLevel.COVERAGE_UNKNOWN
        }

        override val dataCoverage: CoverageLevel by lazy {
            json.get(DATA_COVERAGE_KEY)?.asInt?.let {
                CoverageLevel.mapOrNull(it)
            } ?: CoverageLevel.COVERAGE_UNKNOWN
        }

        override val carrierAggregation: Boolean by lazy {
            // An absent key reads as false, so a missing flag cannot be told apart from a stored
            // false.
            json.get(CA_KEY)?.asBoolean ?: false
        }

        /**
         * Unlike the other properties, this one is computed when the snapshot is constructed. Any
         * failure reading the array therefore surfaces inside deserialize. An absent key gives an
         * empty list.
         */
        override val bandwidthList: List<Int> =
            if (json.has(BANDWIDTH_KEY)) {
                Companion.gson.fromJson(json.getAsJsonArray(BANDWIDTH_KEY), bandwidthListType)
            } else emptyList()

        /**
         * The two radio values are private lazy fields exposed through getRadioTechnology and
         * getVoiceRadioTechnology. Those are methods rather than properties in ServiceState2.
         */
        private val dataRadio: RadioTechnology by lazy {
            json.get(DATA_RADIO_KEY)?.asInt?.let {
                RadioTechnology.mapOrNull(it)
            } ?: RadioTechnology.RIL_RADIO_TECHNOLOGY_UNKNOWN
        }

        private val voiceRadio: RadioTechnology by lazy {
            json.get(VOICE_RADIO_KEY)?.asInt?.let {
                RadioTechnology.mapOrNull(it)
            } ?: RadioTechnology.RIL_RADIO_TECHNOLOGY_UNKNOWN
        }

        override fun getRadioTechnology(): RadioTechnology =
            dataRadio

        override fun getVoiceRadioTechnology(): RadioTechnology =
            voiceRadio

        override val duplexMode: DuplexMode by lazy {
            json.get(DUPLEX_MODE_KEY)?.asInt?.let {
                DuplexMode.mapOrNull(it)
            } ?: DuplexMode.Unknown
        }

        override val channel: Int by lazy {
            // An absent channel reads as -1.
            json.get(CHANNEL_KEY)?.asInt ?: -1
        }

        override val dataNrFrequency: NrFrequencyRange by lazy {
            json.get(NR_FREQUENCY_KEY)?.asInt?.let {
                NrFrequencyRange.mapOrNull(it)
            } ?: NrFrequencyRange.Unknown
        }

    }

    companion object {
        private const val DUPLEX_MODE_KEY = "duplex_mode"
        private const val CHANNEL_KEY = "channel"
        private const val DATA_RADIO_KEY = "data_radio"
        private const val VOICE_RADIO_KEY = "voice_radio"
        private const val BANDWIDTH_KEY = "bandwidth_list"
        private const val CA_KEY = "carrier_aggregation"
        private const val DATA_COVERAGE_KEY = "data_coverage"
        private const val VOICE_COVERAGE_KEY = "voice_coverage"
        private const val VOICE_ROAMING_KEY = "voice_roaming"
        private const val DATA_ROAMING_KEY = "data_roaming"
        private const val DATA_NR_STATE_KEY = "data_nr_state"
        private const val DATA_NR_INFO_KEY = "data_nr_info"
        private const val NR_FREQUENCY_KEY = "nr_frequency_range"

        /**
         * The TypeToken keeps the generic List<Int> type, which erasure would otherwise lose. This
         * lets Gson convert the array in both serialize and bandwidthList.
         */
        private val bandwidthListType: Type = object : TypeToken<List<Int>>(){}.type

        /**
         * The Gson instance is built on first use by GsonFactory with NrInfo in its type list. It
         * handles both the bandwidth list and NrInfo in each direction.
         */
        private val gson: Gson by lazy {
            GsonFactory.create(listOf(NrInfo::class.java))
        }
    }
}
