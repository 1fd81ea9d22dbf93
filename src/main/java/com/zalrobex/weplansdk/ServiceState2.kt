/*
 * Snapshot of the phone's service state for KPIs. JSON reading and writing go through one lazily
 * built, Gson-backed serializer, and an Unknown constant covers the case where nothing is known.
 * isEmpty treats a state as empty only when both radio technologies and both coverage levels are
 * unknown; roaming, NR, channel and the other fields do not affect the result.
 */
package com.zalrobex.weplansdk

/** The phone's service state when a KPI was taken: radio, coverage and roaming of data and voice, NR and the serving channel. */
interface ServiceState2 {
    val nrState: NrState
    val dataNrInfo: NrInfo
    val dataRoaming: RoamingState
    val voiceRoaming: RoamingState
    val voiceCoverage: CoverageLevel
    val dataCoverage: CoverageLevel
    val carrierAggregation: Boolean
    val bandwidthList: List<Int>
    fun getRadioTechnology(): RadioTechnology
    fun getVoiceRadioTechnology(): RadioTechnology
    val duplexMode: DuplexMode
    val channel: Int
    val dataNrFrequency: NrFrequencyRange

    /** True when neither the data nor the voice network is known. */
    fun isEmpty(): Boolean = getRadioTechnology() == RadioTechnology.RIL_RADIO_TECHNOLOGY_UNKNOWN &&
        getVoiceRadioTechnology() == RadioTechnology.RIL_RADIO_TECHNOLOGY_UNKNOWN &&
        dataCoverage == CoverageLevel.COVERAGE_UNKNOWN && voiceCoverage == CoverageLevel.COVERAGE_UNKNOWN

    /**
     * Each call goes through the one shared serializer, which is built on first use by either this
     * method or deserialize.
     */
    fun toJsonString(): String = serializer.serialize(this)

    companion object {
        private val serializer: Serializer<ServiceState2> by lazy { GsonFactory.serializer(ServiceState2::class.java) }

        // The nullable result lets a caller use Unknown when the text yields no state.
        fun deserialize(text: String): ServiceState2? = serializer.deserialize(text)

        /** No service state known. */
        val Unknown: ServiceState2 = object : ServiceState2 {
            override val nrState: NrState = NrState.None
            override val dataNrInfo: NrInfo = NrInfo.Default
            override val dataRoaming: RoamingState = RoamingState.Unknown
            override val voiceRoaming: RoamingState = RoamingState.Unknown
            override val voiceCoverage: CoverageLevel = CoverageLevel.COVERAGE_UNKNOWN
            override val dataCoverage: CoverageLevel = CoverageLevel.COVERAGE_UNKNOWN
            override val carrierAggregation: Boolean = false
            override val bandwidthList: List<Int> = emptyList()
            // Both radio technologies and both coverage levels are the unknown values, so
            // Unknown.isEmpty() returns true.
            override fun getRadioTechnology(): RadioTechnology = RadioTechnology.RIL_RADIO_TECHNOLOGY_UNKNOWN
            override fun getVoiceRadioTechnology(): RadioTechnology = RadioTechnology.RIL_RADIO_TECHNOLOGY_UNKNOWN
            override val duplexMode: DuplexMode = DuplexMode.Unknown
            // This constant's channel is -1; isEmpty does not check the channel.
            override val channel: Int = -1
            override val dataNrFrequency: NrFrequencyRange = NrFrequencyRange.Unknown
        }
    }
}
