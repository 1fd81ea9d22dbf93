/*
 * Maps the platform's codes for roaming, 5G NR state, NR frequency range, duplex mode and radio
 * technology to enums. Unlike the fromValue functions elsewhere, each mapOrNull returns null for
 * an unlisted code instead of a default, so callers choose their own fallback. An Unknown entry is
 * returned only for its own code.
 */
package com.zalrobex.weplansdk

/** The roaming state of a network, stored by its code. */
enum class RoamingState(val value: Int) {
    Unknown(-1), NotRoaming(0), Domestic(2), International(3);

    companion object {
        /**
         * Code 1 has no entry, so mapOrNull(1) is null while mapOrNull(-1) is Unknown.
         */
        fun mapOrNull(value: Int): RoamingState? = values().firstOrNull { it.value == value }
    }
}

/** The 5G NR state of the serving cell, by the platform's NR state value. */
enum class NrState(val value: Int) {
    None(0), Restricted(1), NotRestricted(2), Connected(3);

    companion object {
        /**
         * Codes 0 to 3 map directly; mapOrNull(4) is null.
         */
        fun mapOrNull(value: Int): NrState? = values().firstOrNull { it.value == value }
    }
}

/** The 5G NR frequency range of the serving cell, by the platform's frequency range value. */
enum class NrFrequencyRange(val value: Int) {
    Unknown(-1), Low(1), Mid(2), High(3), MmWave(4);

    companion object {
        /**
         * Code 0 has no entry: mapOrNull(0) is null, not Unknown.
         */
        fun mapOrNull(value: Int): NrFrequencyRange? = values().firstOrNull { it.value == value }
    }
}

/** The duplex mode of the serving cell, by the platform's duplex mode value. */
enum class DuplexMode(val value: Int) {
    Unknown(-1), Fdd(1), Tdd(2);

    companion object {
        /**
         * Only -1, 1 and 2 map; mapOrNull(0) is null.
         */
        fun mapOrNull(value: Int): DuplexMode? = values().firstOrNull { it.value == value }
    }
}

/** The radio technology of a network, by the platform's RIL radio technology value. */
enum class RadioTechnology(val value: Int) {
    RIL_RADIO_TECHNOLOGY_UNKNOWN(0), RIL_RADIO_TECHNOLOGY_GPRS(1), RIL_RADIO_TECHNOLOGY_EDGE(2),
    RIL_RADIO_TECHNOLOGY_UMTS(3), RIL_RADIO_TECHNOLOGY_IS95A(4), RIL_RADIO_TECHNOLOGY_IS95B(5),
    RIL_RADIO_TECHNOLOGY_1xRTT(6), RIL_RADIO_TECHNOLOGY_EVDO_0(7), RIL_RADIO_TECHNOLOGY_EVDO_A(8),
    RIL_RADIO_TECHNOLOGY_HSDPA(9), RIL_RADIO_TECHNOLOGY_HSUPA(10), RIL_RADIO_TECHNOLOGY_HSPA(11),
    RIL_RADIO_TECHNOLOGY_EVDO_B(12), RIL_RADIO_TECHNOLOGY_EHRPD(13), RIL_RADIO_TECHNOLOGY_LTE(14),
    RIL_RADIO_TECHNOLOGY_HSPAP(15), RIL_RADIO_TECHNOLOGY_GSM(16), RIL_RADIO_TECHNOLOGY_TD_SCDMA(17),
    RIL_RADIO_TECHNOLOGY_IWLAN(18), RIL_RADIO_TECHNOLOGY_LTE_CA(19), RIL_RADIO_TECHNOLOGY_NR(20);

    companion object {
        /**
         * Codes 0 to 20 have no gaps, so any value outside that range, such as 21, gives null.
         */
        fun mapOrNull(value: Int): RadioTechnology? = values().firstOrNull { it.value == value }
    }
}
